/*
 * Stand-in for Qt for Android's QtActivity, which no registry serves: a plain Activity, so that
 * HeronAndroid runs without the Qt app around it.
 */
package org.qtproject.qt5.android.bindings;

import android.app.Activity;

public class QtActivity extends Activity
{
}
