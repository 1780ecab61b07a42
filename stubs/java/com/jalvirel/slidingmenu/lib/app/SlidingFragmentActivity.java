// Stand-in for the SlidingMenu library's SlidingFragmentActivity: the app uses no sliding-menu
// member, so a plain FragmentActivity is enough.
package com.jalvirel.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;

public class SlidingFragmentActivity extends FragmentActivity {
}
