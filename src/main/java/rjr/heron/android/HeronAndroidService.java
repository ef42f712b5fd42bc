package rjr.heron.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import org.qtproject.qt5.android.bindings.QtService;

/**
 * Classe de serviço do HeronAndroid, executada em background.
 */

public class HeronAndroidService extends QtService
{
    /**
     * Set by the constructor; the static methods below need the service to have been created.
     */
    private static HeronAndroidService m_instance;
    private static PowerManager.WakeLock m_wakeLock;
    private static SoundPool soundPool;

    /**
     * Classe de construção do serviço.
     */

    public HeronAndroidService()
    {
        Log.d("Heron", "Starting service");
        m_instance = this;
    }

    /**
     * Chamado na criação do serviço.
     */

    @Override
    public void onCreate()
    {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();

            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .build();
        }
        else
        {
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (soundPool != null)
        {
            soundPool.release();
        }
    }

    /**
     * Chamada remota para iniciar o serviço.
     *
     * @param intent Intenção.
     * @param flags Flags.
     * @param startId ID de início.
     * @return START_STICKY.
     */

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_STICKY makes the system recreate the service after it is killed, calling this
        // again with a null intent.
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    /**
     * Exibe serviço em modo foreground. Necessário a partir do Android 8.0 (API 26).
     */

    public static void startForeground()
    {
        // Cria notificação para foreground.

        android.app.Notification.Builder builder = new Notification.Builder(m_instance);
        // On Android 8.0+ this must follow startMyService quickly, because startForegroundService
        // requires startForeground within a few seconds or the system stops the app.
        builder.setContentTitle("Heron Service");
        builder.setContentText("Em execução...");
        builder.setSmallIcon(R.drawable.ic_stat_notify);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setOngoing(true);
        builder.setWhen(System.currentTimeMillis());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder.setShowWhen(true);

        NotificationManager mNotificationService = (NotificationManager)m_instance.getSystemService(Context.NOTIFICATION_SERVICE);

        // Android 26 precisa de um canal.

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // The user-visible name of the channel.

            CharSequence name = "Heron Service";

            // The importance of the channel.

            int importance = NotificationManager.IMPORTANCE_MAX;

            // Create a notification channel

            String mChannelID = "HERON_SERVICE";
            // Creating a channel that already exists keeps its importance, so IMPORTANCE_MAX
            // applies only when the channel is first created.
            NotificationChannel mChannel = new NotificationChannel(mChannelID, name, importance);

            mNotificationService.createNotificationChannel(mChannel);

            // Set the Notification Channel for the Notification Builder.

            builder.setChannelId(mChannelID);
        }

        // Build notification, notify, and start as foreground service.

        String ACTION_SVCCOMMAND = "HERON_SVCCOMMAND";
        Intent i = new Intent (m_instance, HeronAndroid.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // An empty command, which HeronAndroid.onNewIntent forwards to native code when the
        // notification is tapped.
        i.putExtra(ACTION_SVCCOMMAND, "");
        // The same number is the request code and the notification ID, so repeated calls update
        // one PendingIntent and one notification.
        PendingIntent contentIntent = PendingIntent.getActivity(m_instance, 201904011, i, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(contentIntent);

        Notification notification = builder.build();

        // Below Android 8.0 the notification is only posted and the service is not made
        // foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            m_instance.startForeground(201904011, notification);

        mNotificationService.notify(201904011, notification);

    }

    /**
     * Faz iniciar o servico.
     */

    public static void startMyService (Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // From 8.0 a background app may not call startService, and startForegroundService
            // obliges the service to call startForeground.
            context.startForegroundService(new Intent(context, HeronAndroidService.class));
        }
        else
            context.startService (new Intent(context, HeronAndroidService.class));
    }

    /**
     * Faz parar o servico.
     */

    public static void stopMyService (Context context)
    {
        context.stopService(new Intent(context, HeronAndroidService.class));
    }

    /**
     * Toca um arquivo de som dado.
     *
     * @param filepath Caminho do arquivo tipo aiff.
     */

    public static void sound(String filepath)
    {
        if (soundPool != null)
        {
            // Each call replaces the listener, which plays every sample that finishes loading,
            // once, and then unloads it.
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
            {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
                {
                    soundPool.play(sampleId, 1, 1, 0, 0, 1F);
                    soundPool.unload(sampleId);
                }
            });
            soundPool.load(filepath, 1);
        }
    }

    /**
     * Envia comando para a activity, que pode estar em foreground ou não.
     *
     * @param context Contexto de chamada.
     * @param command Comando.
     * @param value Valor associado.
     */

    public static void sendCommandToActivity(Context context, String command, String value)
    {
        // Command "scan" with value "12" gives the extra "\bscan\b12\b", which
        // HeronAndroid.onNewIntent passes unchanged to native code.
        Intent i = new Intent(context, HeronAndroid.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Usa \b para não degenerar a string em outras mais como preenchimento quando passa para native

        i.putExtra("HERON_SVCCOMMAND", "\b" + command + "\b" + value + "\b");
        context.startActivity(i);
    }

    /**
     * Coloca CPU em modo ativo.
     */

    public static void cpuonAcquire()
    {
        // Same scheme as HeronAndroid.cpuonAcquire with a separate lock; releasing one class's
        // lock does not release the other's.
        if (m_wakeLock == null)
            m_wakeLock = ((PowerManager)m_instance.getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "HERON_WAKE_LOCK");
        else
        {
            if (m_wakeLock.isHeld())
                m_wakeLock.release();
        }

        m_wakeLock.acquire();
    }

    /**
     * Libera CPU de modo ativo.
     */

    public static void cpuonRelease()
    {
        if (m_wakeLock != null)
        {
            if (m_wakeLock.isHeld())
                m_wakeLock.release();
        }
    }
}
