/*
 * Callback that receives the new boolean checked state when it changes.
 */
package com.jalvirel.injuries.view.slipbutton;

public abstract interface OnChangedListener {
	public abstract void OnChanged(boolean CheckState);
}
