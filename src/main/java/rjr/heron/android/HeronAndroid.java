package rjr.heron.android;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.symbol.scanning.BarcodeManager;
import com.symbol.scanning.ScanDataCollection;
import com.symbol.scanning.Scanner;
import com.symbol.scanning.ScannerConfig;
import com.symbol.scanning.ScannerException;
import com.symbol.scanning.ScannerInfo;
import com.symbol.scanning.StatusData;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.qtproject.qt5.android.bindings.QtActivity;

/**
 * Activity hosting the Qt app. Its static methods all go through m_instance, so they throw
 * NullPointerException if called before an instance has been constructed.
 */
public class HeronAndroid extends QtActivity
{
    private static HeronAndroid m_instance;
    private static android.os.PowerManager.WakeLock m_wakeLock;

    public BarcodeManager mBarcodeManager = null;
    public ScannerInfo mInfo = null;
    public Scanner mScanner = null;
    public Scanner.DataListener mDataListener = null;
    public Scanner.StatusListener mStatusListener = null;
    public ScannerConfig mScannerConfig = null;

    public boolean scanKeyDown = false;
    public boolean canDecode = false;
    public boolean isScanning = false;

    private static SoundPool soundPool;

    /**
     * Construtor
     */

    public HeronAndroid ()
    {
        Log.d("Heron", "Starting Main");
        // The most recently constructed instance serves every static call.
        m_instance = this;
    }

    /**
     * Chamada na criação da activity. Inicia modulo de leitura de códigos de barras.
     *
     * @param savedInstanceState State of activity.
     */

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Inicia modulo de leitura de barcodes.

        try
        {
            // Any failure here leaves mScanner null, which makes every scanner method below do
            // nothing.
            mBarcodeManager = new BarcodeManager();
            mInfo = new ScannerInfo("se4710_cam_builtin", "DECODER_2D");
            if (mInfo != null)
            {
                mScanner = mBarcodeManager.getDevice(mInfo);
                enableScanner();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Coloca no último volume

        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // Flag 0 sets the music stream to its maximum without showing the volume UI; the SoundPool
        // plays on this stream.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume (AudioManager.STREAM_MUSIC), 0);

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
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The scanner is released while the activity is not in front; onResume enables it again.
        disableScanner();
    }

    @Override
    public void onUserLeaveHint ()
    {
        super.onUserLeaveHint();
        // Tells native code, when the user leaves, whether this app is the default launcher and
        // has usage-data access.
        JavaNatives.onPause(HeronAndroidUtils.isLauncherDefault(m_instance), HeronAndroidUtils.isUsageDataAccess(m_instance));
    }

    @Override
    public void onResume()
    {
        super.onResume();
        JavaNatives.onResume();
        enableScanner();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        disableScanner();

        if (soundPool != null)
            soundPool.release();
    }

    /*
     * Responde ao servico.
     */

    @Override
    protected void onNewIntent(Intent intent)
    {
        Bundle extras = intent.getExtras();
        if (extras != null)
        {
            // The service notification sends an empty string under this key, so tapping it
            // forwards "" to native code.
            String r = extras.getString("HERON_SVCCOMMAND");
            if(r != null)
            {
                JavaNatives.getSvcCommand(r);
            }
        }
    }

    /**
     * Inicia modulo de captura de códido de barras, se não iniciado.
     */

    public static void enableScanner()
    {
        // Does nothing unless a scanner exists and is disabled, so repeated calls never add the
        // listeners twice.
        if (m_instance.mScanner != null)
        {
            if (!m_instance.mScanner.isEnable ())
            {
                try
                {
                    // Habilita o scanner

                    m_instance.mScanner.enable();

                    // Cria configuração do scanner na primeira vez

                    if (m_instance.mScannerConfig == null)
                    {
                        // Built once and reused on every later enable. Interleaved 2 of 5 accepts
                        // lengths 1 to 20, and the LED signals each decode.
                        m_instance.mScannerConfig = m_instance.mScanner.getConfig();
                        m_instance.mScannerConfig.decoderParams.i2of5.length1 = 1;
                        m_instance.mScannerConfig.decoderParams.i2of5.length2 = 20;
                        m_instance.mScannerConfig.decoderParams.i2of5.enabled = true;
                        m_instance.mScannerConfig.scanParams.decodeAudioFeedbackUri = "";
                        m_instance.mScannerConfig.scanParams.decodeLEDFeedback = true;
                        m_instance.mScannerConfig.readerParams.readerSpecific.laserSpecific.beamTimer = 10000;
                    }

                    m_instance.mScanner.setConfig(m_instance.mScannerConfig);

                    // Cria listener para tratar a leitura.

                    if (m_instance.mDataListener == null)
                    {
                        // Listeners are created once, so disableScanner removes the same objects
                        // that were added.
                        m_instance.mDataListener = new Scanner.DataListener()
                        {
                            @Override
                            public void onData(ScanDataCollection scanDataCollection)
                            {
                                String scan = "";
                                // Only the last item of the collection is kept; an empty
                                // collection sends "".
                                for (ScanDataCollection.ScanData d : scanDataCollection.getScanData())
                                    scan = d.getData();

                                JavaNatives.scanRead (scan);
                            }
                        };
                    }

                    m_instance.mScanner.addDataListener(m_instance.mDataListener);

                    // Cria listener para tratar o modo de leitura contínua

                    if (m_instance.mStatusListener == null)
                    {
                        m_instance.mStatusListener = new Scanner.StatusListener()
                        {
                            @Override
                            public void onStatus(StatusData statusData)
                            {
                                // While canDecode is set, every return to IDLE starts a new read,
                                // giving continuous reading until cancelRead or disableScanner
                                // clears it.
                                if (statusData.getState() == StatusData.ScannerStates.IDLE)
                                {
                                    if (m_instance.canDecode)
                                    {
                                        try
                                        {
                                            m_instance.mScanner.read();
                                        }
                                        catch (ScannerException e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                else if (statusData.getState() == StatusData.ScannerStates.SCANNING)
                                {
                                    // handsfreeRead checks this flag to see whether its read
                                    // actually started.
                                    m_instance.isScanning = true;
                                }
                            }
                        };
                    }

                    m_instance.mScanner.addStatusListener(m_instance.mStatusListener);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Finaliza modulo de captura de códigos de barras.
     */

    public static void disableScanner()
    {
        // Terminou a rotina, volta ao estado idle

        m_instance.canDecode = false;

        if (m_instance.mScanner != null)
        {
            if (m_instance.mScanner.isEnable ())
            {
                try
                {
                    // Listeners come off before disable. canDecode was cleared first, so the
                    // status listener cannot start a read meanwhile.
                    m_instance.mScanner.removeDataListener(m_instance.mDataListener);
                    m_instance.mScanner.removeStatusListener(m_instance.mStatusListener);
                    m_instance.mScanner.disable();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Trata comando de leitura de códigos de barras. Ele tenta ativar o modo handsfree
     * da leitura e se não houver nova leitura, desabilita e reabilita novamente o
     * módulo. O objetivo é manter o modulo ativo mesmo quando não estiver em processo
     * de leitura.
     */

    public static void handsfreeRead ()
    {
        try
        {
            // Set before reading so the status listener keeps starting new reads on IDLE.
            m_instance.canDecode = true;

            if (m_instance.mScanner != null)
            {
                // Cleared here; only a SCANNING status from the listener sets it again.
                m_instance.isScanning = false;

                if (m_instance.mScanner.isEnable ())
                {
                    // Tenta iniciar readmode

                    m_instance.mScanner.read();

                    // Espera 200 ms para o readmode iniciar.

                    try
                    {
                        // Blocks the calling thread 200 ms so the status listener has time to
                        // report SCANNING.
                        Thread.sleep(200);
                    }
                    catch (InterruptedException e)
                    {
                    }
                }

                // Se não iniciou a varredura sozinho, reabilita o scanner.

                if (!m_instance.isScanning)
                {
                    // Also runs when the scanner was disabled and no read was tried.
                    // disableScanner clears canDecode, so after this cycle the status listener
                    // starts no reads.
                    disableScanner();
                    enableScanner();
                }
            }
        }
        catch (ScannerException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Para leitura de códigos de barras.
     */

    public static void cancelRead ()
    {
        try
        {
            // Cleared before cancelRead so the IDLE that follows does not start a new read.
            m_instance.canDecode = false;
            if (m_instance.mScanner != null)
                m_instance.mScanner.cancelRead();
        }
        catch (ScannerException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Trata eventos de pressionar botões.
     *
     * @param keyCode Código da tecla.
     * @param event Evento do teclado.
     * @return true se o evento foi tratado.
     */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean rtn = false;

        // These three key codes are taken as the scan trigger and consumed. Key repeats report
        // true again, and every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BUTTON_L1 || keyCode == KeyEvent.KEYCODE_BUTTON_R1 || keyCode == KeyEvent.KEYCODE_BUTTON_L2)
        {
            scanKeyDown = true;
            rtn = true;
            JavaNatives.keyTriggerState(scanKeyDown);
        }

        // Chama o método padrão, caso não processado

        return !rtn ? super.onKeyDown(keyCode, event) : rtn;
    }

    /**
     * Trata eventos de soltar botões.
     *
     * @param keyCode Código da tecla.
     * @param event Evento do teclado.
     * @return true se o evento foi tratado.
     */

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean rtn = false;

        if (keyCode == KeyEvent.KEYCODE_BUTTON_L1 || keyCode == KeyEvent.KEYCODE_BUTTON_R1 || keyCode == KeyEvent.KEYCODE_BUTTON_L2)
        {
            scanKeyDown = false;
            rtn = true;
            JavaNatives.keyTriggerState(scanKeyDown);
        }

        // Chama o método padrão, caso não processado

        return !rtn ? super.onKeyUp(keyCode, event) : rtn;
    }

    /**
     * Verifica se algum botão de leitura de código de barras está sendo pressionado.
     *
     * @return true se algum botão de leitura está pressionado.
     */

    public static boolean isKeyDown()
    {
        return m_instance.scanKeyDown;
    }

    /**
     * Coloca CPU em modo ativo.
     */

    public static void cpuonAcquire()
    {
        // Created once. A held lock is released before acquiring again, so it is held at most once
        // and one cpuonRelease frees it. SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, besides
        // the CPU.
        if (m_wakeLock == null)
            m_wakeLock = ((android.os.PowerManager)m_instance.getSystemService(POWER_SERVICE)).newWakeLock(android.os.PowerManager.SCREEN_DIM_WAKE_LOCK, "HERON_WAKE_LOCK");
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

    /**
     * Muda o nível de brilho da tela, para economia de energia.
     */

    public static void brightnessDown()
    {
        // The system setting ranges 0 to 255, so 1 is near the minimum, and writing it needs
        // WRITE_SETTINGS. The window value below is a 0 to 1 fraction for this window only.
        Settings.System.putInt(m_instance.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 1);

        WindowManager.LayoutParams lp = m_instance.getWindow().getAttributes();
        lp.screenBrightness = 0.2f;
        m_instance.getWindow().setAttributes(lp);

        m_instance.startActivity(new Intent(m_instance, HeronAndroid.class));
    }

    public static int getBattery()
    {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver registers nothing and only returns the sticky battery intent.
        Intent batteryStatus = m_instance.registerReceiver(null, ifilter);

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        return level * 100 / scale;
    }

    /**
     * Faz o Heron se reiniciar em 20 segundos.
     */

    public static void selfRestart()
    {
        Intent mStartActivity = new Intent(m_instance, HeronAndroid.class);
        AlarmManager mAlarmManager = (AlarmManager)m_instance.getSystemService(Context.ALARM_SERVICE);
        PendingIntent mPendingIntent = PendingIntent.getActivity(m_instance, 0, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
        // RTC does not wake a sleeping device, so the start may wait until it wakes.
        // FLAG_CANCEL_CURRENT with request code 0 replaces any restart already pending. This only
        // schedules the start and does not stop the app.
        mAlarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 20000, mPendingIntent);
    }

    /**
     * Faz uma ligação ping para testar conexão com um servidor.
     *
     * @param ip Endereço IP.
     * @param port Porta de conexção.
     * @return true se o servidor enviou algum dado.
     */

    public static boolean ping (String ip, int port)
    {
        boolean rtn = false;

        try (Socket sock = new Socket())
        {
            InetAddress addr = InetAddress.getByName (ip);
            SocketAddress sockaddr = new InetSocketAddress (addr, port);
            // Connect and the first read each wait up to 1000 ms. A server that accepts but sends
            // nothing in that time gives false; unknown hosts and timeouts are IOExceptions and
            // also give false.
            sock.connect (sockaddr, 1000);
            sock.setSoTimeout (1000);
            BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream()));
            if (in.read() > -1)
                rtn = true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return rtn;
    }

    /**
     * Configura o sistema para hora UTC.
     *
     * @param year Ano.
     * @param month Mês.
     * @param day Dia.
     * @param hour Hora.
     * @param min Minuto.
     * @param sec Segundo.
     * @param utca Offset UTC (±HHMM) da data/hora informada.
     * @param utcs Offset UTC (±HHMM) usado para escolher o timezone.
     */

    public static void setDateTimeUTC(int year, int month, int day, int hour, int min, int sec, String utca, String utcs)
    {
        AlarmManager alarm = (AlarmManager)m_instance.getSystemService(Context.ALARM_SERVICE);
        // Set first, so the zone stays UTC if the parsing below fails.
        alarm.setTimeZone("UTC");

        try
        {
            // utca and utcs must be at least five characters, sign first, as "+HHMM" or "-HHMM".
            // Otherwise the exception is swallowed and only the UTC zone change remains.
            int tzh = Integer.parseInt(utca.substring(1, 3));
            int tzm = Integer.parseInt(utca.substring(3, 5));

            // Horários negativos são subtraídos por conta da inversão do offset

            if (utca.charAt(0) == '-')
            {
                tzh = -tzh;
                tzm = -tzm;
            }

            // Subtracting the offset turns local time into UTC: utca "+0200" with hour 10 gives
            // hour 8, and "-0300" with hour 10 gives 13; the lenient calendar carries into the day.
            // Runs as root through su and waits for it to finish.
            Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            utc.set(year, month - 1, day, hour + (-tzh), min + (-tzm), sec);
            String command = String.format("date -s %1$tY%1$tm%1$td.%1$tH%1$tM%1$tS", utc);
            Runtime.getRuntime().exec(new String[] {"su","-c",command}).waitFor();

            tzh = Integer.parseInt(utcs.substring(1, 3)) * 60;  // Hora para minutos
            tzm = Integer.parseInt(utcs.substring(3, 5));
            // utcs "+0530" gives (300 + 30) * 60 * 1000 = 19800000 ms, with utcs's sign.
            int tzt = (tzh + tzm) * 60 * 1000;                  // Minutos para milissegundos

            if (utcs.charAt(0) == '-')
                tzt = -tzt;                                     // Aplica sinal negativo

            // Sincroniza timezone pelo offset

            // Takes the first zone ID with that raw offset; if none matches, the zone stays UTC.
            String[] ids = TimeZone.getAvailableIDs(tzt);
            if (ids.length > 0)
                alarm.setTimeZone(ids[0]);
        }
        catch (Exception ignored)
        {

        }
    }

    public static void lockOrientationLandscape()
    {
        m_instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public static void lockOrientationPortrait()
    {
        m_instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void unlockOrientation()
    {
        m_instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Exibe um prompt de alerta com botão OK para fechar o aplicativo.
     *
     * @param auxTitle Título.
     * @param auxMessage Mensagem.
     */

    public static void showAlertDialog(final String auxTitle, final String auxMessage)
    {
        // Posted to the UI thread, so it may be called from any thread.
        m_instance.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(m_instance);
                builder.setMessage(auxMessage).setTitle(auxTitle).setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                m_instance.finish();
                                // The dialog cannot be cancelled, so OK is the only way out, and
                                // it ends the whole process.
                                System.exit(0);
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    public static void sound(String filepath)
    {
        if (soundPool != null)
        {
            // Each call replaces the load listener, which plays whatever sample finishes loading,
            // once, at full volume and normal rate, and then unloads it.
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

    public static void installApp(String filepath)
    {
        File file = new File(filepath);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N )
        {
            file.setReadable(true, false);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            m_instance.startActivity(intent);
        }
        else
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            // The authority must match the FileProvider the app registers. The read grant lets the
            // installer open the content URI.
            Uri apkURI = FileProvider.getUriForFile(m_instance, "rjr.heron.android.provider", file);

            intent.setDataAndType(apkURI, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            m_instance.startActivity(intent);
        }
    }
}
