/*
 * Tests the device helpers on Robolectric: locale profile choice, battery reports, the ringer and
 * music volume tables, network and SIM state, raising the volume for the beep, the quoting
 * Tokenizer, the media wrappers that write to parcels, and the mail authenticator. app and audio
 * are the shared Application and its AudioManager, and each test sets up system state through them
 * or through Robolectric shadows. Several tested classes keep static state, among them
 * LocaleSelector.activeProfile, the BatteryMonitor status, PhoneStateMonitor.simReady and the
 * index in VolumeStore. Within a test, each assertion therefore depends on the calls made before
 * it.
 */
package app.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.PlaybackState;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Parcel;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Properties;

import javax.mail.Session;

@RunWith(RobolectricTestRunner.class)
public class DevicePartsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = app.getSystemService(AudioManager.class);

    /**
     * Sends a sticky battery broadcast, then idles the main looper so the registered receiver runs
     * before the method returns; without the idle, describeStatus would still report the previous
     * values.
     */
    private void battery(int level, int status) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_STATUS, status));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void profileAndBatteryStatus() {
        // A bare Italian language and Italy as a country both select LocaleProfileF, while US gets
        // exactly the base class, not a subclass.
        LocaleSelector.selectProfile(Locale.ITALIAN);
        assertTrue(LocaleSelector.activeProfile instanceof LocaleProfileF);
        LocaleSelector.selectProfile(Locale.US);
        assertSame(LocaleProfile.class, LocaleSelector.activeProfile.getClass());
        LocaleSelector.selectProfile(Locale.ITALY);
        assertTrue(LocaleSelector.activeProfile instanceof LocaleProfileF);
        // A language told only by hidden strings still gets a profile.
        LocaleSelector.selectProfile(new Locale("xx", "YY"));
        assertSame(LocaleProfile.class, LocaleSelector.activeProfile.getClass());

        LocaleProfile p = LocaleSelector.activeProfile;
        // Monitoring starts before the first broadcast, so every broadcast below reaches the
        // monitor.
        new BatteryMonitor(app).startMonitoring();
        battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING);
        battery(80, BatteryManager.BATTERY_STATUS_CHARGING);
        // While charging, the status is the formatted level followed by the charging message.
        assertEquals(String.format(p.batteryFormat, 80) + ". " + p.chargingMessage, BatteryMonitor.describeStatus());
        // Unplugged: no longer charging; a one-point change of level is not news.
        battery(79, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals(String.format(p.batteryFormat, 80), BatteryMonitor.describeStatus());
        // Status FULL is not reported as charging, while the drop from 80 to 77 is reported as the
        // new level.
        battery(77, BatteryManager.BATTERY_STATUS_FULL);
        assertEquals(String.format(p.batteryFormat, 77), BatteryMonitor.describeStatus());
    }

    @Test
    public void volumeLevelsStepThroughTheTables() {
        // The ring stream's maximum comes from the shadow AudioManager, so the expected half and
        // full levels follow it.
        int ringMax = audio.getStreamMaxVolume(AudioManager.STREAM_RING);
        // Stored level 2 (the default) steps down 5, 2 and stays at the bottom.
        assertEquals(1, VolumeController.applyRingerVolume(app));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(0, VolumeController.applyRingerVolume(app));
        assertEquals(0, VolumeController.applyRingerVolume(app));
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
        // Music follows the stored index, giving 8 at index 0 and 15 at index 2 further down.
        VolumeController.applyMusicVolume(app);
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Stepping up: half the ringer range, then all of it.
        assertEquals(1, VolumeController.setRingerVolume(app));
        assertEquals(ringMax / 2, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(2, VolumeController.setRingerVolume(app));
        assertEquals(2, VolumeController.setRingerVolume(app));
        assertEquals(ringMax, audio.getStreamVolume(AudioManager.STREAM_RING));
        VolumeController.applyMusicVolume(app);
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A stored level out of range is brought back into the tables.
        VolumeStore.saveIndex(app, 7);
        VolumeController.resetRingerVolume(app);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(2, VolumeStore.getStoredIndex(app));

        // Volume keys: music moves one step within 1..max, notifications follow and never reach 0.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        // Lowering from 2 gives 1 and then holds at 1, the floor, while notifications follow music
        // down to 1.
        assertEquals(1, VolumeController.lowerMusicVolume(app));
        assertEquals(1, VolumeController.lowerMusicVolume(app));
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        // From music at 1, syncMusicVolume reports 2, and getMusicVolume then reads the same 2.
        assertEquals(2, VolumeController.syncMusicVolume(app));
        assertEquals(2, VolumeController.getMusicVolume(app));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
        // At music 15, syncing returns 15 and sets notifications to their own maximum.
        assertEquals(15, VolumeController.syncMusicVolume(app));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
    }

    @Test
    public void networkSimAndRinger() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Connected Wi-Fi or mobile counts as online; a connection still being set up, or no
        // active network at all, counts as offline.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkStatus.isInternetAvailable(app));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkStatus.isInternetAvailable(app));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertFalse(NetworkStatus.isInternetAvailable(app));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetworkStatus.isInternetAvailable(app));

        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        PhoneStateMonitor monitor = new PhoneStateMonitor();
        // startListening reads the SIM state each time it is called, so the static simReady flag
        // is false while a PIN is required and true once the state reads ready.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED);
        monitor.startListening(app);
        assertFalse(PhoneStateMonitor.simReady);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        monitor.startListening(app);
        assertTrue(PhoneStateMonitor.simReady);
        monitor.stopListening();

        // getRingerMode passes on whatever mode the AudioManager holds.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, PhoneStateMonitor.getRingerMode(app));
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertEquals(AudioManager.RINGER_MODE_SILENT, PhoneStateMonitor.getRingerMode(app));
        // No context to ask: ring as normal.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, PhoneStateMonitor.getRingerMode(null));
    }

    @Test
    public void beepRaisesMusicThenGivesItBack() {
        TonePlayer tones = new TonePlayer(app.getResources());
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // The beep raises music from 5 to 12 while it plays.
        tones.playWithStreamVolume(app);
        assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The marker callback on the beep's own track puts the music volume back to 5; until it
        // fires, music stays raised.
        tones.onMarkerReached(tones.audioTrack);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * Drains the tokenizer into a list, asking hasMoreTokens before every nextToken.
     */
    private static List<String> tokens(String text) {
        Tokenizer tokenizer = new Tokenizer(text);
        List<String> out = new ArrayList<>();
        while (tokenizer.hasMoreTokens()) out.add(tokenizer.nextToken());
        return out;
    }

    @Test
    public void tokenizerQuotingAndEscapes() {
        // An equals sign is a token of its own, quotes around a value are removed, escaped quotes
        // and backslashes lose their escape, and spaces inside quotes stay.
        assertEquals(List.of("name", "=", "Mario \"Bros\"", "path", "=", "C:\\lili\\", "x", "=", "a b"),
                tokens(" name=\"Mario \\\"Bros\\\"\"  path = \"C:\\\\lili\\\\\" x=\"a b\""));
        // An unclosed quote keeps the rest as it is, even when it ends on a backslash.
        assertEquals(List.of("k", "=", "\"open end"), tokens("k=\"open end"));
        assertEquals(List.of("\"tail\\"), tokens("\"tail\\"));
        // Blank input gives no tokens, and asking for one anyway throws NoSuchElementException.
        assertEquals(List.of(), tokens("   "));
        assertThrows(NoSuchElementException.class, () -> new Tokenizer(" ").nextToken());
    }

    @Test
    public void mediaHelpersAndMailAuthenticator() {
        // The description builder is handled as a plain Object and passed to the static wrapper
        // methods.
        Object builder = MediaDescriptionApi.Builder.newBuilder();
        MediaDescriptionApi.Builder.setMediaId(builder, "id7");
        MediaDescriptionApi.Builder.setTitle(builder, "Title");
        MediaDescriptionHelper.MediaDescriptionBuilderHelper.writeMediaUri(builder, Uri.parse("content://media/7"));
        Parcel parcel = Parcel.obtain();
        MediaDescriptionApi.writeToParcel(MediaDescriptionApi.Builder.build(builder), parcel, 0);
        // The parcel is rewound to position 0 before reading; without that, reading would start
        // after the data just written.
        parcel.setDataPosition(0);
        Object description = MediaDescriptionApi.createFromParcel(parcel);
        assertEquals("id7 Title content://media/7", MediaDescriptionApi.getMediaId(description) + " "
                + MediaDescriptionApi.getTitle(description) + " " + MediaDescriptionHelper.readMediaUri(description));

        parcel = Parcel.obtain();
        MediaMetadataApi.writeToParcel(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Song").build(), parcel, 0);
        parcel.setDataPosition(0);
        // Metadata written by the wrapper reads back through the platform's own CREATOR.
        assertEquals("Song", MediaMetadata.CREATOR.createFromParcel(parcel).getString(MediaMetadata.METADATA_KEY_TITLE));

        Object state = new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 1500, 1.5f)
                .addCustomAction("like", "Like", 17).build();
        assertEquals(PlaybackState.STATE_PLAYING, PlaybackStateHelper.readState(state));
        assertEquals(1500, PlaybackStateHelper.readPosition(state));
        // No extras were set on the state, so the extras read back as null.
        assertNull(PlaybackExtras.getExtras(state));
        assertEquals("like", PlaybackStateHelper.CustomActionHelper.readAction(PlaybackStateHelper.readCustomActions(state).get(0)));

        MailSender sender = new MailSender();
        sender.username = "lili";
        sender.password = "secret";
        // The session asks the authenticator for a login, which hands over the username and
        // password set on the MailSender.
        Session session = Session.getInstance(new Properties(), new MailAuthenticator(sender));
        javax.mail.PasswordAuthentication login = session.requestPasswordAuthentication(null, 587, "smtp", null, null);
        assertEquals("lili/secret", login.getUserName() + "/" + login.getPassword());
    }
}
