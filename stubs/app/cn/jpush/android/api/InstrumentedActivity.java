/*
 * Stand-in for the JPush push-notification SDK (cn.jpush.android.api), which cannot be had here:
 * JPush's activity base class; with no push service it is a plain Activity.
 */
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
