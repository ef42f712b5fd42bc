package rjr.heron.android;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Process;

public class HeronAndroidUtils
{
    /**
     * Verifica se o HeronAndroid é o launcher padrão.
     *
     * @param context Contexto.
     * @return true se a activity padrão de HOME é deste pacote.
     */

    public static boolean isLauncherDefault(Context context)
    {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

        return resolveInfo != null && context.getPackageName().equals(resolveInfo.activityInfo.packageName);
    }

    /**
     * Verifica se o app tem acesso aos dados de uso.
     *
     * @param context Contexto.
     * @return true se o acesso é permitido.
     */

    public static boolean isUsageDataAccess(Context context)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return false;

        AppOpsManager appOps = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());

        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Agenda o próximo alarme em um minuto.
     *
     * @param context Contexto.
     */

    public static void startAlarmManager(Context context)
    {
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        // Request code 0 and FLAG_UPDATE_CURRENT give the same PendingIntent on every call, so the
        // new alarm replaces the one pending.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, pendingIntent);
    }
}
