/*
 * Keeps a watched package's main window in the foreground and relaunches it when it drops out.
 * Command extras arrive through onStartCommand, which records the package name and starts a
 * WatchdogThread that polls the running process list. When the watched process is found missing
 * from the foreground often enough, the thread leaves its loop and calls killAndRelaunch. The
 * allowance is two failed checks with no phone call, or nine during one. A screen-state receiver
 * shares screenLock and screenOff with the thread, so polling parks while the screen is off and
 * resumes with cleared counters when it turns on. Other commands pause or resume checks, stop the
 * service, or shut down the companion accessibility service.
 */
package app.voice;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import androidx.core.app.NotificationCompat;

import com.elreria.lili.common.LiliPhoneAccessibilityService;

import java.util.List;

public class WatchdogService extends Service {
    /**
     * Multiplied by the character index inside decodeString.
     */
    private static long decodeKey = -3509957396841051632L;
    /**
     * Shared counters that many methods advance modulo 128; the parity of the new value picks
     * between branches in several places.
     */
    private static int noiseSeedA = 0;
    private static int noiseSeedB = 1;
    /**
     * Read only by decodeString, starting at its offset argument; offset plus length must not
     * exceed these nine entries.
     */
    private static char[] encodedChars = {'\u6fad', '\ua5b8', '\ufb8d', '\u3198', '\u47f1', '\u9df9', '\ud3ce', '\ue9df',
            '\u3f24'};
    /**
     * Polled by the watchdog loop on every pass; modes 1, 2 and 3 (ringtone, in call, in
     * communication) suspend the foreground checks.
     */
    AudioManager audioManager;
    /**
     * Monitor shared by the receiver and the watchdog thread. The thread waits on it while
     * screenOff is true, and the receiver calls notifyAll on it after clearing the flag.
     */
    private Object screenLock;
    /**
     * Null until a START_SERVICE command sets it. It is both the process name matched in
     * isAppRunning and the prefix of the MainWindow activity class that gets launched.
     */
    String packageName;
    /**
     * Pid of the watched process from the latest scan that found it; a later scan that misses it
     * leaves the old value in place.
     */
    int appPid;
    /**
     * Volatile because command handling writes it on the main thread while the watchdog loop reads
     * it.
     */
    private volatile boolean stopRequested;
    TelephonyManager telephonyManager;
    /**
     * Rewritten from the INSTALL_PACKAGE extra by each command that reaches the end of
     * onStartCommand, so a command without that extra clears it. While true, isAppRunning reports
     * the app as running.
     */
    private boolean installingPackage;
    /**
     * Guarded by screenLock so the thread's wait loop sees changes made by the receiver.
     */
    private boolean screenOff;
    BroadcastReceiver screenReceiver = null;
    /**
     * Null until START_SERVICE; each START_SERVICE command replaces it with a fresh thread.
     */
    WatchdogThread watchdogThread;

    @Override
    public IBinder onBind(Intent intent) {
        int i = noiseSeedA + 101;
        noiseSeedB = i % 128;
        int i2 = noiseSeedA + 61;
        noiseSeedB = i2 % 128;
        if ((i2 % 2 == 0 ? 'G' : '+') != 'G') {
            // Binding is not offered; the service is only started.
            return null;
        }
        Object obj = null;
        obj.hashCode();
        return null;
    }

    @Override
    public void onCreate() {
        // Sets flags and looks up system services before any command arrives. The receiver is
        // created here but is only registered on START_SERVICE.
        super.onCreate();
        this.screenOff = false;
        this.stopRequested = false;
        this.installingPackage = false;
        this.telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        this.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        this.screenReceiver = new ScreenStateReceiver();
        this.screenLock = new Object();
        int i = noiseSeedA + 67;
        noiseSeedB = i % 128;
        if ((i % 2 != 0 ? (char) 7 : 'F') == 'F') {
            Object[] objArr = null;
            int length = objArr.length;
        }
    }

    private void showForegroundNotification() {
        boolean evenCounter;
        int i = noiseSeedA + 53;
        noiseSeedB = i % 128;
        evenCounter = i % 2 == 0;
        if (!evenCounter ? Build.VERSION.SDK_INT < 26 : Build.VERSION.SDK_INT < 102) {
            // Before API 26 notification channels do not exist, so a plain builder is used; id
            // 2000 is shared with the branch below.
            startForeground(2000, new Notification.Builder(this).setContentTitle("Liliphone").setContentText("Whatchdog Service").build());
        } else {
            // From API 26 a foreground notification needs a channel, so one is created with
            // IMPORTANCE_NONE and private lockscreen visibility.
            NotificationChannel notificationChannel = new NotificationChannel("whatchdog_service_channel", "LiliphoneChannel", NotificationManager.IMPORTANCE_NONE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
            startForeground(2000, new NotificationCompat.Builder(this, "whatchdog_service_channel").setOngoing(true).setContentTitle("Liliphone").setContentText("Whatchdog Service").setPriority(NotificationCompat.PRIORITY_HIGH).setCategory(NotificationCompat.CATEGORY_SERVICE).build());
            int i2 = noiseSeedB + 81;
            noiseSeedA = i2 % 128;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean booleanExtra;
        int i3 = noiseSeedB + 3;
        noiseSeedA = i3 % 128;
        // The log tag is built at runtime and interned, and then reused for every log call in this
        // method.
        String tag = decodeString((char) (28641 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)), getPackageName().length() + -10, Color.argb(0, 0, 0, 0)).intern();
        Log.w(tag, "WhatchDog Service  onStartCommand");
        // START_STICKY makes the system restart the service with a null intent, which lands here
        // and changes nothing.
        if (intent == null) {
            return START_STICKY;
        }
        try {
            // Extras are checked in a fixed order. PIN_REQUIRED and STOP_SERVICE return at once;
            // the later flags are independent, so one intent can trigger several of them.
            booleanExtra = intent.getBooleanExtra("PIN_REQUIRED", false);
            Log.d(tag, "Pin reqired=" + booleanExtra);
            if (booleanExtra) {
                stopLiliphone();
                return START_STICKY;
            }
            if (intent.getBooleanExtra("STOP_SERVICE", false)) {
                int i5 = noiseSeedA + 101;
                noiseSeedB = i5 % 128;
                if (i5 % 2 == 0) {
                    this.watchdogThread.interrupt();
                    this.stopRequested = false;
                    unregisterReceiver(this.screenReceiver);
                    stopSelf();
                    return 0;
                }
                // The interrupt makes the thread's sleep or wait throw, which also sets
                // stopRequested. Setting it here too ends the loop even if the thread is between
                // blocking calls.
                this.watchdogThread.interrupt();
                this.stopRequested = true;
                unregisterReceiver(this.screenReceiver);
                stopSelf();
                return START_STICKY;
            }
            if (intent.getBooleanExtra("START_SERVICE", false)) {
                // The thread starts before the receiver is registered, so if registration or the
                // foreground notification throws, the error is only logged and polling continues.
                this.packageName = intent.getStringExtra("PACKAGE_NAME");
                this.watchdogThread = new WatchdogThread();
                this.watchdogThread.start();
                try {
                    // SCREEN_ON and SCREEN_OFF are delivered only to receivers registered at
                    // runtime, which is why registration happens here and not in the manifest.
                    IntentFilter intentFilter = new IntentFilter("android.intent.action.SCREEN_ON");
                    intentFilter.addAction("android.intent.action.SCREEN_OFF");
                    registerReceiver(this.screenReceiver, intentFilter);
                    showForegroundNotification();
                } catch (Exception e) {
                    Log.e(tag, "Error=" + e.getMessage());
                }
            }
            // A PAUSE or RESTART command that comes before any START_SERVICE meets a null thread.
            // The catch below then returns START_STICKY without reading the later extras.
            if (intent.getBooleanExtra("PAUSE_SERVICE", false)) {
                Log.d(tag, "WhatchDog Service Paused");
                this.watchdogThread.pauseChecks();
            }
            if (intent.getBooleanExtra("RESTART_SERVICE", false)) {
                Log.d(tag, "WhatchDog Service Restarted");
                // isProgramClosed looks at this application's own task list, not at the watched
                // process.
                boolean isProgramClosed = isProgramClosed();
                Log.e(tag, "Program is closed=" + isProgramClosed);
                if (isProgramClosed) {
                    startProgram();
                } else {
                    // Resuming resets lastCheckTime, so the next foreground check waits a full
                    // 1200 ms.
                    this.watchdogThread.resumeChecks();
                    int i5 = noiseSeedB + 51;
                    noiseSeedA = i5 % 128;
                }
            }
            if (intent.getBooleanExtra("START_PROGRAM", false)) {
                int i5 = noiseSeedB + 43;
                noiseSeedA = i5 % 128;
                startProgram();
            }
            this.installingPackage = intent.getBooleanExtra("INSTALL_PACKAGE", false);
            return START_STICKY;
        } catch (Exception unused) {
            return START_STICKY;
        }
    }

    /**
     * On SCREEN_OFF it sets the flag so the watchdog parks at its next wait. On SCREEN_ON it
     * clears the blocked counters, then clears the flag and wakes the thread.
     */
    public class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
                synchronized (WatchdogService.this.screenLock) {
                    WatchdogService.this.screenOff = true;
                }
            } else if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
                // The try covers a watchdogThread that is still null when no START_SERVICE has
                // come yet. Clearing blocked does not restart a thread that has already finished.
                try {
                    WatchdogService.this.watchdogThread.blockedTime = 0L;
                    WatchdogService.this.watchdogThread.blocked = false;
                } catch (Exception unused) {
                }
                synchronized (WatchdogService.this.screenLock) {
                    // The flag changes under the lock before notifyAll, so the woken thread
                    // rechecks screenOff and leaves its wait loop.
                    WatchdogService.this.screenOff = false;
                    WatchdogService.this.screenLock.notifyAll();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        int i = noiseSeedA + 29;
        noiseSeedB = i % 128;
        try {
            unregisterReceiver(this.screenReceiver);
        } catch (Exception unused) {
            return;
        }
        int i2 = noiseSeedA + 25;
        noiseSeedB = i2 % 128;
    }

    /**
     * Called from the watchdog thread itself, so the interrupt only marks that thread. It then
     * kills the last recorded pid, closes system dialogs and launches MainWindow in a fresh task.
     * Any exception is swallowed.
     */
    void killAndRelaunch() {
        int i = noiseSeedA + 83;
        noiseSeedB = i % 128;
        try {
            if (this.watchdogThread != null) {
                int i2 = noiseSeedB + 89;
                noiseSeedA = i2 % 128;
                this.watchdogThread.interrupt();
            }
            Process.killProcess(this.appPid);
            sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
            Intent intent = new Intent();
            // NEW_TASK is required when starting an activity from a service, and CLEAR_TASK
            // together with CLEAR_TOP discards any existing activity stack of that task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setClassName(this.packageName, this.packageName + ".MainWindow");
            startActivity(intent);
        } catch (Exception unused) {
        }
        int i3 = noiseSeedB + 15;
        noiseSeedA = i3 % 128;
        if (i3 % 2 != 0) {
            Object[] objArr = new Object[50 / 0];
        }
    }

    /**
     * First tells the accessibility service to stop, using IS_RUNNING false and OPERATION 2. It
     * then looks up this app's process by package name and kills it.
     */
    void stopLiliphone() {
        Intent intent = new Intent(this, LiliPhoneAccessibilityService.class);
        intent.putExtra("com.elreria.lili.IS_RUNNING", false);
        intent.putExtra("OPERATION", 2);
        startService(intent);
        int myPid = Process.myPid();
        int ownPid = getOwnPid();
        Log.i(decodeString((char) (getApplicationInfo().targetSdkVersion + 28613), 8 - ExpandableListView.getPackedPositionChild(0L), TextUtils.getCapsMode("", 0, 0)).intern(), "processPID=" + myPid + " liliphone PID=" + ownPid);
        // If ownPid is the process running this service, execution ends here; the later steps only
        // run when it names another process or is 0 because no match was found.
        Process.killProcess(ownPid);
        sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
        this.watchdogThread.interrupt();
        this.stopRequested = true;
        unregisterReceiver(this.screenReceiver);
        stopSelf();
        int i = noiseSeedB + 35;
        noiseSeedA = i % 128;
        if (!(i % 2 == 0)) {
            Object[] objArr = null;
            int length = objArr.length;
        }
    }

    /**
     * Launches the watched package's MainWindow the same way as killAndRelaunch, without killing
     * anything first. A failure is only logged.
     */
    void startProgram() {
        try {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getRunningAppProcesses();
            activityManager.getRunningServices(100);
            sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setClassName(this.packageName, this.packageName + ".MainWindow");
            startActivity(intent);
        } catch (Exception e) {
            Log.e(decodeString((char) (getApplicationInfo().targetSdkVersion + 28613), 8 - ImageFormat.getBitsPerPixel(0), Drawable.resolveOpacity(0, 0)).intern(), "Start program error:" + e.getMessage());
        }
        int i = noiseSeedB + 19;
        noiseSeedA = i % 128;
    }

    // True while the watched package runs in the foreground (IMPORTANCE_FOREGROUND) or a package is being installed.
    boolean isAppRunning() {
        int i = noiseSeedA + 125;
        noiseSeedB = i % 128;
        // The scan stops at the first process whose name equals packageName and records its
        // importance and pid.
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        boolean found = false;
        int index = 0;
        int importance = 0;
        while (!found) {
            int i7 = noiseSeedA + 57;
            noiseSeedB = i7 % 128;
            if (i7 % 2 == 0) {
                int size = runningAppProcesses.size();
                Object[] objArr = new Object[27 / 0];
            }
            if (index >= runningAppProcesses.size()) {
                break;
            }
            if (runningAppProcesses.get(index).processName.equals(this.packageName)) {
                int i8 = noiseSeedB + 97;
                noiseSeedA = i8 % 128;
                importance = runningAppProcesses.get(index).importance;
                int reasonCode = runningAppProcesses.get(index).importanceReasonCode;
                this.appPid = runningAppProcesses.get(index).pid;
                found = true;
            }
            index++;
        }
        // The installing check comes after the scan so that appPid is still refreshed during
        // installs.
        if (this.installingPackage) {
            int i6 = noiseSeedB + 43;
            noiseSeedA = i6 % 128;
            return true;
        }
        // When no process matches, importance stays 0, which never equals IMPORTANCE_FOREGROUND
        // (100), so the result is false.
        return importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /**
     * Logs every process it walks past and returns the pid of the process named after this
     * package, or 0 if none has that name. A later match overwrites an earlier one.
     */
    int getOwnPid() {
        int i = noiseSeedB + 35;
        noiseSeedA = i % 128;
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        boolean found = false;
        int index = 0;
        int ownPid = 0;
        while (!found && index < runningAppProcesses.size()) {
            String processName = runningAppProcesses.get(index).processName;
            int pid = runningAppProcesses.get(index).pid;
            String tag = decodeString((char) (getResources().getString(R.string.watchdog_state).substring(2, 3).codePointAt(0) + 28563), 8 + getResources().getString(R.string.watchdog_state).substring(2, 3).length(), getApplicationInfo().targetSdkVersion - 28).intern();
            StringBuilder sb = new StringBuilder();
            sb.append("Description ");
            sb.append(processName);
            sb.append(" pid=");
            sb.append(pid);
            Log.i(tag, sb.toString());
            if (runningAppProcesses.get(index).processName.equals(getPackageName())) {
                int i6 = noiseSeedB + 39;
                noiseSeedA = i6 % 128;
                ownPid = runningAppProcesses.get(index).pid;
                // An odd counter keeps scanning after a match.
                found = i6 % 2 == 0;
            }
            index++;
            int i8 = noiseSeedA + 37;
            noiseSeedB = i8 % 128;
        }
        return ownPid;
    }

    /**
     * True when ActivityManager lists no tasks for this application.
     */
    boolean isProgramClosed() {
        int i = noiseSeedA + 33;
        noiseSeedB = i % 128;
        if (i % 2 == 0) {
            int size = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getAppTasks().size();
            Object[] objArr = new Object[32 / 0];
            if (size != 0) {
                return false;
            }
        } else if (((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getAppTasks().size() != 0) {
            return false;
        }
        int i2 = noiseSeedB + 39;
        noiseSeedA = i2 % 128;
        return true;
    }

    /**
     * Polls the watched package until stopRequested or blocked is set, then relaunches if blocked.
     * It runs once, so a new check cycle needs another START_SERVICE.
     */
    class WatchdogThread extends Thread {
        private static int sleepInterval = 1;
        private static int sleepCounter = 0;
        private static char[] decodeTable = {'=', 'x', 'x', 'x', 'z', 'z', 'y', '|', 'w'};
        boolean running = true;
        /**
         * Gates checks so that at least 1200 ms pass between two isAppRunning calls.
         */
        long lastCheckTime = System.currentTimeMillis();
        /**
         * Milliseconds counted as not in the foreground, added in 1200 ms steps and reset by any
         * successful check.
         */
        long blockedTime = 0;
        boolean blocked = false;
        /**
         * Volatile because pauseChecks and resumeChecks run on the command thread.
         */
        volatile boolean checking = true;

        public WatchdogThread() {
        }

        /**
         * Resets the counters as well as stopping checks, so a later resume starts from zero
         * rather than from a half-used allowance.
         */
        public void pauseChecks() {
            int i = sleepInterval + 15;
            sleepCounter = i % 128;
            if (!(i % 2 != 0)) {
                this.checking = false;
                this.blockedTime = 0L;
                this.blocked = false;
                this.lastCheckTime = System.currentTimeMillis();
            } else {
                this.checking = false;
                this.blockedTime = 0L;
                this.blocked = false;
                this.lastCheckTime = System.currentTimeMillis();
            }
            int i2 = sleepCounter + 31;
            sleepInterval = i2 % 128;
        }

        public void resumeChecks() {
            int i = sleepInterval + 57;
            sleepCounter = i % 128;
            this.lastCheckTime = System.currentTimeMillis();
            this.checking = true;
            int i2 = sleepCounter + 95;
            sleepInterval = i2 % 128;
        }

        @Override
        public void run() {
            while (!WatchdogService.this.stopRequested && !this.blocked) {
                int mode = WatchdogService.this.audioManager.getMode();
                // During a ring or a call the counters reset on every pass, so time spent in a
                // call never counts toward a relaunch.
                if (mode == 2 || mode == 3 || mode == 1) {
                    this.blockedTime = 0L;
                    this.lastCheckTime = System.currentTimeMillis();
                    try {
                        if (!WatchdogService.this.stopRequested) {
                            Thread.sleep(1000L);
                            synchronized (WatchdogService.this.screenLock) {
                                while (WatchdogService.this.screenOff) {
                                    WatchdogService.this.screenLock.wait();
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        WatchdogService.this.stopRequested = true;
                    }
                } else {
                    if (this.checking && System.currentTimeMillis() - this.lastCheckTime >= 1200) {
                        this.running = WatchdogService.this.isAppRunning();
                        if (this.running) {
                            this.blockedTime = 0L;
                        } else {
                            // Each failed check adds 1200, whatever time actually passed since the
                            // last one.
                            this.blockedTime += 1200;
                        }
                        // Call state 0 is CALL_STATE_IDLE. Idle, the limit of 2000 is reached
                        // after two failed checks (2400). Otherwise the limit of 10000 needs nine
                        // (10800).
                        if (WatchdogService.this.telephonyManager.getCallState() == 0) {
                            if (this.blockedTime >= 2000) {
                                this.blocked = true;
                            }
                        } else if (this.blockedTime >= 10000) {
                            this.blocked = true;
                        }
                        this.lastCheckTime = System.currentTimeMillis();
                        try {
                            if (!WatchdogService.this.stopRequested) {
                                Thread.sleep(1000L);
                                synchronized (WatchdogService.this.screenLock) {
                                    while (WatchdogService.this.screenOff) {
                                        WatchdogService.this.screenLock.wait();
                                    }
                                }
                            }
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                            WatchdogService.this.stopRequested = true;
                        }
                    }
                }
            }
            // Relaunches only when the loop ended because of blocked, not when a stop was
            // requested.
            if (this.blocked) {
                long j = this.blockedTime;
                // The log tag is built at runtime by decodeChars and interned.
                Log.e(decodeChars(new byte[]{0, 1, 1, 1, 1, 0, 1, 1, 1}, false, new int[]{0, 9, 46, 9}).intern(), "LILIPHONE IS BLOCKED. Not Running Time=" + j + " InstallingPackage=" + WatchdogService.this.installingPackage);
                WatchdogService.this.killAndRelaunch();
            }
        }

        /**
         * It copies length chars of decodeTable from offset, then applies up to four steps in
         * order. With bits, each output is twice its input plus the bit minus the previous output
         * (inputs 10 and 20 with bits 1 and 0 give 21, then 19). Then comes a left rotation, an
         * optional reversal, and the subtraction of params[2] from every char.
         */
        private static String decodeChars(byte[] bits, boolean reverse, int[] params) {
            String result;
            // The lock guards the shared static ByteDecodeScratch.index used as the loop counter.
            synchronized (ByteDecodeScratch.lock) {
                int offset = params[0];
                int length = params[1];
                int subtract = params[2];
                int rotation = params[3];
                char[] table = decodeTable;
                char[] chars = new char[length];
                System.arraycopy(table, offset, chars, 0, length);
                if (bits != null) {
                    char[] shifted = new char[length];
                    ByteDecodeScratch.index = 0;
                    char c = 0;
                    while (ByteDecodeScratch.index < length) {
                        if (bits[ByteDecodeScratch.index] == 1) {
                            shifted[ByteDecodeScratch.index] = (char) ((chars[ByteDecodeScratch.index] << 1) + 1 - c);
                        } else {
                            shifted[ByteDecodeScratch.index] = (char) ((chars[ByteDecodeScratch.index] << 1) - c);
                        }
                        c = shifted[ByteDecodeScratch.index];
                        ByteDecodeScratch.index++;
                    }
                    chars = shifted;
                }
                if (rotation > 0) {
                    char[] copy = new char[length];
                    System.arraycopy(chars, 0, copy, 0, length);
                    // Rotates left by rotation; for length 5 and rotation 2, abcde becomes cdeab.
                    int split = length - rotation;
                    System.arraycopy(copy, 0, chars, split, rotation);
                    System.arraycopy(copy, rotation, chars, 0, split);
                }
                if (reverse) {
                    char[] reversed = new char[length];
                    ByteDecodeScratch.index = 0;
                    while (ByteDecodeScratch.index < length) {
                        reversed[ByteDecodeScratch.index] = chars[(length - ByteDecodeScratch.index) - 1];
                        ByteDecodeScratch.index++;
                    }
                    chars = reversed;
                }
                if (subtract > 0) {
                    ByteDecodeScratch.index = 0;
                    while (ByteDecodeScratch.index < length) {
                        chars[ByteDecodeScratch.index] = (char) (chars[ByteDecodeScratch.index] - params[2]);
                        ByteDecodeScratch.index++;
                    }
                }
                result = new String(chars);
            }
            return result;
        }
    }

    // Decodes a string from the XOR-encoded character table.
    private static String decodeString(char c, int length, int offset) {
        // Each char i is encodedChars[i + offset] XOR the low 16 bits of i times decodeKey XOR c.
        // A length below zero or past the table end throws.
        String result;
        // The lock protects SequenceLock.sequence, a shared static used as the loop index.
        synchronized (SequenceLock.lock) {
            char[] chars = new char[length];
            SequenceLock.sequence = 0;
            while (SequenceLock.sequence < length) {
                chars[SequenceLock.sequence] = (char) (int) (encodedChars[SequenceLock.sequence + offset] ^ SequenceLock.sequence * decodeKey ^ c);
                SequenceLock.sequence++;
            }
            result = new String(chars);
        }
        return result;
    }
}
