/*
 * Launches the app's launcher activity the way the home screen would, under Robolectric, and
 * prints Log output and the native calls recorded during launch to standard output.
 */
package rjr.heron.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as the launcher does, with Robolectric as the Android host: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    @Test
    public void start() throws Exception
    {
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        // The intent comes from the manifest's launcher entry; without one it is null and the next
        // line throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> activity = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);

        Robolectric.buildActivity(activity, launch).setup();

        System.out.println("Launched " + launch.getComponent().flattenToShortString() + "; reached the native side: " + ShadowJavaNatives.calls);
    }
}
