/*
 * Tests the app's system hooks: the shutdown receiver's logging, the key service that rebroadcasts
 * hardware keys, the crash reporter installed as the default uncaught handler, and the watchdog
 * service with its background thread. A shadow that throws intercepts process kills, so the
 * reporter can be followed up to the kill without ending the JVM. Thread crashes are collected in
 * a list, so failures on the watchdog thread surface as assertions. The @After method stops any
 * live watchdog thread and clears the default handler, so neither leaks into the next test.
 */
package app.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import app.voice.stubs.PhoneHost;
import com.elreria.lili.MainWindow;
import com.elreria.lili.ShutdownReceiver;
import com.elreria.lili.common.LiliPhoneAccessibilityService;

@RunWith(RobolectricTestRunner.class)
public class SystemServicesTest {
    /**
     * Extra name and broadcast action shared by the key service checks.
     */
    static final String RUNNING = "com.elreria.lili.IS_RUNNING", KEYS = "com.elreria.lili.key_event_broadcast";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the handler that catchThreadCrashes installs; tests assert it stays empty.
     */
    final List<Throwable> threadCrashes = new ArrayList<>();
    /**
     * Held as a field so that stopWatchdog can stop a thread a test leaves running.
     */
    WatchdogService watchdog;

    /** Stands for the end of the process: CrashReporter stops here, before its System.exit. */
    static class ProcessKilled extends RuntimeException {
        /**
         * The pid passed to killProcess, returned by crash() for comparison with the own pid.
         */
        final int pid;

        ProcessKilled(int pid) {
            this.pid = pid;
        }
    }

    @Implements(Process.class)
    public static class KillingStopsHere extends ShadowProcess {
        @Implementation
        protected static void killProcess(int pid) {
            throw new ProcessKilled(pid);
        }
    }

    /**
     * Sends STOP_SERVICE with start id 2 and waits up to 3 s for the thread; clearing the handler
     * also removes the CrashReporter that MainWindow installs.
     */
    @After
    public void stopWatchdog() throws InterruptedException {
        if (watchdog != null && watchdog.watchdogThread != null && watchdog.watchdogThread.isAlive()) {
            watchdog.onStartCommand(new Intent().putExtra("STOP_SERVICE", true), 0, 2);
            watchdog.watchdogThread.join(3000);
        }
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** The watchdog thread must never reach the app's CrashReporter (its System.exit would end the run). */
    void catchThreadCrashes() {
        // Replaces whatever handler is installed, CrashReporter included, which is why the
        // relaunch test calls it after start().
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> threadCrashes.add(e));
    }

    /** The key broadcasts sent so far, as "code/action". */
    List<String> keyBroadcasts() {
        List<String> keys = new ArrayList<>();
        // Defaults of 0 and -1 make a missing extra visible; a volume-up press, for example, gives
        // "24/0" then "24/1", key code 24 with ACTION_DOWN 0 and ACTION_UP 1.
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if (KEYS.equals(intent.getAction()))
                keys.add(intent.getIntExtra("KEY_EVENT_CODE", 0) + "/" + intent.getIntExtra("KEY_EVENT_ACTION", -1));
        return keys;
    }

    /** The shutdown broadcast is logged with its action; other actions do not reach the receiver. */
    @Test
    public void shutdownIsLogged() {
        // Only the SHUTDOWN broadcast reaches the receiver; the direct onReceive call supplies the
        // second log line.
        app.sendBroadcast(new Intent(Intent.ACTION_REBOOT));
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        new ShutdownReceiver().onReceive(app, new Intent(Intent.ACTION_SHUTDOWN));
        // Idling the main looper delivers the queued broadcasts before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(""))
            if (item.msg.contains("android.intent.action"))
                logged.add(item.msg);
        assertEquals(Collections.nCopies(2, Intent.ACTION_SHUTDOWN), logged);
    }

    /** Volume and centre keys become key broadcasts, other keys do not; IS_RUNNING false stops that
     *  only with OPERATION 2. */
    @Test
    public void keyServiceBroadcastsKeysUntilToldToStop() {
        PhoneHost phone = new PhoneHost().start();
        // Home produces nothing, so there are four entries: down and up for each of the other two
        // keys.
        phone.press(KeyEvent.KEYCODE_VOLUME_UP).press(KeyEvent.KEYCODE_DPAD_CENTER).press(KeyEvent.KEYCODE_HOME);
        assertEquals(Arrays.asList("24/0", "24/1", "23/0", "23/1"), keyBroadcasts());
        // Without OPERATION 2 the false flag is ignored, and the press adds two more, 6 in all.
        app.startService(new Intent(app, LiliPhoneAccessibilityService.class).putExtra(RUNNING, false));
        phone.pump().press(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(6, keyBroadcasts().size());
        app.startService(new Intent(app, LiliPhoneAccessibilityService.class).putExtra(RUNNING, false).putExtra("OPERATION", 2));
        phone.pump().press(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(6, keyBroadcasts().size());
    }

    /** Each uncaught exception is appended to liliphone_log.txt after a timestamp, the key service is told
     *  to stop and the window finishes, up to the process kill; with no storage the rest still happens. */
    @Test
    @Config(shadows = KillingStopsHere.class)
    public void crashIsLoggedAndStopsTheApp() throws Exception {
        PhoneHost phone = new PhoneHost().start();
        MainWindow window = (MainWindow) phone.top();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashReporter);
        File log = new File(Environment.getExternalStorageDirectory(), "liliphone_log.txt");
        // crash() returns the pid the reporter tried to kill, which must be the test's own
        // process.
        assertEquals(Process.myPid(), crash(handler, "first fault"));
        crash(handler, "second fault");
        String text = new String(Files.readAllBytes(log.toPath()));
        // Each entry is a two-two-four digit date and an hh:mm time, CRLF, the exception text, and
        // then an empty CRLF line; the second crash is appended after the first.
        assertTrue(text, text.matches("(?s)\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d\r\njava.lang.IllegalStateException: first fault.*"
                + "\r\n\r\n\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d\r\njava.lang.IllegalStateException: second fault.*\r\n\r\n"));
        assertTrue(window.isFinishing());
        // No key broadcasts at all after the crash, so the key service was told to stop.
        phone.pump().press(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(Collections.emptyList(), keyBroadcasts());
        // With the storage directory gone there is nowhere to write, yet the third crash still
        // reaches the kill and creates no file.
        assertTrue(log.delete() && Environment.getExternalStorageDirectory().delete());
        assertEquals(Process.myPid(), crash(handler, "third fault"));
        assertFalse(log.exists());
    }

    /**
     * Fails if the handler returns without trying to kill the process.
     */
    static int crash(Thread.UncaughtExceptionHandler handler, String message) {
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException(message));
        } catch (ProcessKilled killed) {
            return killed.pid;
        }
        throw new AssertionError("the process was not killed");
    }

    /** Started by the main window, the watchdog relaunches it once the app stops running (two misses). */
    @Test
    public void watchdogRelaunchesTheAppWhenItStopsRunning() throws Exception {
        PhoneHost phone = new PhoneHost().start();
        catchThreadCrashes();
        Intent start = null;
        // Picks the watchdog start intent out of the services the main window started; the last
        // match wins.
        for (Intent intent : phone.services)
            if (intent.getComponent().getClassName().equals(WatchdogService.class.getName()))
                start = intent;
        // A fake process under the watched package, pid 4242, marked cached, so every check finds
        // the app not running.
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(start.getStringExtra("PACKAGE_NAME"), 4242, null);
        app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(this.app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(app));
        watchdog = Robolectric.buildService(WatchdogService.class, start).create().get();
        // 1 is START_STICKY, and starting also puts the service in the foreground.
        assertEquals(1, watchdog.onStartCommand(start, 0, 1));
        assertNotNull(shadowOf(watchdog).getLastForegroundNotification());
        // The thread ends by itself after relaunching; the join caps the wait at 10 s.
        watchdog.watchdogThread.join(10000);
        assertFalse(watchdog.watchdogThread.isAlive());
        // The relaunch kills the cached process first and then starts MainWindow, which shows once
        // the looper is pumped.
        assertTrue(ShadowProcess.wasKilled(4242));
        int before = phone.events.size();
        phone.pump();
        assertEquals("screen MainWindow", phone.events.get(before));
        assertEquals(Collections.emptyList(), threadCrashes);
    }

    /** Pause, restart (relaunch when no task is left, else resume), start program, stop, PIN required;
     *  a pause before any start is caught. */
    @Test
    public void watchdogCommands() throws Exception {
        catchThreadCrashes();
        watchdog = Robolectric.buildService(WatchdogService.class).create().get();
        // PAUSE before any START and a null intent both return 1 without crashing, as the empty
        // list at the end confirms.
        assertEquals(1, watchdog.onStartCommand(new Intent().putExtra("PAUSE_SERVICE", true), 0, 1));
        assertEquals(1, watchdog.onStartCommand(null, 0, 2));
        Intent start = new Intent().putExtra("START_SERVICE", true).putExtra("PACKAGE_NAME", app.getPackageName());
        // START and PAUSE in one intent create the thread with checking off.
        watchdog.onStartCommand(new Intent(start).putExtra("PAUSE_SERVICE", true), 0, 3);
        assertFalse(watchdog.watchdogThread.checking);
        // With no app task left, RESTART launches MainWindow and keeps checking off.
        watchdog.onStartCommand(new Intent().putExtra("RESTART_SERVICE", true), 0, 4);
        assertEquals(MainWindow.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(watchdog.watchdogThread.checking);
        // With one task present, RESTART turns checking back on and starts nothing.
        shadowOf(app.getSystemService(ActivityManager.class)).setAppTasks(Collections.singletonList(ShadowAppTask.newInstance()));
        watchdog.onStartCommand(new Intent().putExtra("RESTART_SERVICE", true), 0, 5);
        assertTrue(watchdog.watchdogThread.checking);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        watchdog.onStartCommand(new Intent().putExtra("START_PROGRAM", true), 0, 6);
        assertEquals(MainWindow.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Kept because a later START creates a new thread, so this reference proves STOP ended the
        // first one.
        Thread first = watchdog.watchdogThread;
        assertEquals(1, watchdog.onStartCommand(new Intent().putExtra("STOP_SERVICE", true), 0, 7));
        first.join(3000);
        assertFalse(first.isAlive());
        assertTrue(shadowOf(watchdog).isStoppedBySelf());
        // Cleared so that the next started service is the one PIN_REQUIRED sends.
        shadowOf(app).clearStartedServices();
        watchdog.onStartCommand(start, 0, 8);
        // PIN_REQUIRED tells the key service to stop with OPERATION 2 and kills the own process,
        // which the default shadow records.
        watchdog.onStartCommand(new Intent().putExtra("PIN_REQUIRED", true), 0, 9);
        Intent stopKeys = shadowOf(app).getNextStartedService();
        assertFalse(stopKeys.getBooleanExtra(RUNNING, true));
        assertEquals(2, stopKeys.getIntExtra("OPERATION", 0));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        watchdog.watchdogThread.join(3000);
        assertFalse(watchdog.watchdogThread.isAlive());
        assertEquals(Collections.emptyList(), threadCrashes);
    }
}
