package com.ZenneZo.colorsketch.main;

import android.app.Activity;

/**
 * The app's home activity, the launcher; the share screen's home button returns to it.
 */
public class MainActivity extends Activity {
}
