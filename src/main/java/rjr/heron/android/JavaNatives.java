package rjr.heron.android;

/**
 * Chamadas para o código nativo do Qt app, que registra as implementações ao ser carregado.
 */

public class JavaNatives
{
    public static native void scanRead(String data);

    public static native void keyTriggerState(boolean state);

    public static native void onPause(boolean isLauncherDefault, boolean isUsageDataAccess);

    public static native void onResume();

    public static native void getSvcCommand(String command);
}
