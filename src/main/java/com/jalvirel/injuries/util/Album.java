/*
 * Plain holder with three public string fields, mName, mCoverUrl and mNum, and no behavior.
 */
package com.jalvirel.injuries.util;

public class Album {
	public String mName;
	public String mCoverUrl;
	public String mNum;
}
