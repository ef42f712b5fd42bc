/*
 * Stand-in for the Qt app's native library, which implements JavaNatives and can't be had here: a
 * Robolectric shadow (registered in robolectric.properties) that records each call with its
 * arguments, in order, in calls, and answers nothing.
 */
package rjr.heron.android;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JavaNatives.class)
public class ShadowJavaNatives
{
    /**
     * Each call as its name followed by its arguments.
     */
    public static final List<List<Object>> calls = new ArrayList<>();

    private static void record(Object... call)
    {
        calls.add(Arrays.asList(call));
    }

    @Implementation
    protected static void scanRead(String data)
    {
        record("scanRead", data);
    }

    @Implementation
    protected static void keyTriggerState(boolean state)
    {
        record("keyTriggerState", state);
    }

    @Implementation
    protected static void onPause(boolean isLauncherDefault, boolean isUsageDataAccess)
    {
        record("onPause", isLauncherDefault, isUsageDataAccess);
    }

    @Implementation
    protected static void onResume()
    {
        record("onResume");
    }

    @Implementation
    protected static void getSvcCommand(String command)
    {
        record("getSvcCommand", command);
    }
}
