/*
 * Exercises InstructionSoundPlayer under Robolectric, checking which sound it picks, whether it
 * loops, and whether it vibrates. Each MediaPlayer the player creates is caught by a
 * ShadowMediaPlayer create listener, so the assertions see exactly the players made during one
 * test. A sound can only be played once its URI has been registered with media info. The alarm
 * test stops playback, while the notification test only checks that a single non-looping player is
 * started.
 */
package de.quavatra.realtime.app.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstructionSoundPlayerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every MediaPlayer created while a test runs is added here by the create listener; JUnit
     * builds a new test instance per test, so the list starts empty each time.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private AudioManager audioManager;

    @Before
    public void setUp() {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Each test starts with the notification stream at volume 5, a non-zero level.
        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private static void register(Context context, Uri uri) {
        // MediaInfo(1000, 0) gives the source a duration of 1000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void alarmLoopsAndVibratesUntilStopped() {
        register(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        // With the ringer in vibrate mode, the alarm is expected to vibrate as well as play a
        // looping sound.
        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        InstructionSoundPlayer player = new InstructionSoundPlayer();
        player.playAlarmSound(context);
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        assertTrue(players.get(0).isLooping());
        assertTrue(shadowOf(vibrator).isVibrating());

        player.stopSound();
        // The END state shows the player was released, not just paused, when the sound was
        // stopped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void notificationPlaysAnInternalSoundOnce() {
        Uri external = Uri.parse("content://media/external/audio/media/1");
        Uri internal = Uri.parse("content://media/internal/audio/media/2");
        // The notification setting points at an external media URI and the alarm setting at an
        // internal one; only the internal URI is registered, and it is the one expected to play.
        Settings.System.putString(context.getContentResolver(), Settings.System.NOTIFICATION_SOUND, external.toString());
        Settings.System.putString(context.getContentResolver(), Settings.System.ALARM_ALERT, internal.toString());
        register(context, internal);

        new InstructionSoundPlayer().playNotificationSound(context);
        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(context, internal), shadowOf(players.get(0)).getDataSource());
        assertFalse(players.get(0).isLooping());
        assertTrue(players.get(0).isPlaying());
    }
}
