/*
 * Plays a one-shot notification sound or a looping alarm sound, with optional vibration, keeping
 * at most one MediaPlayer and one Vibrator in fields until they are released. Both public play
 * methods pick a sound URI through a fallback chain; playSoundFromUri then plays it only when the
 * notification stream volume is above zero and vibrates only when the ringer is in vibrate mode. A
 * one-shot sound releases its own player on completion, while a looping alarm sound or vibration
 * runs until stopSound is called.
 */
package de.quavatra.realtime.app.alarm;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import de.quavatra.realtime.app.util.Log;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays the notification and alarm sound and vibration.
 */
public class InstructionSoundPlayer {

    private static final String TAG = InstructionSoundPlayer.class.getSimpleName();

    public static final int VIBRATE_DURATION_IN_MILLIS = 500;

    /**
     * The pattern starts at once, vibrates for 500 ms and then pauses for 500 ms.
     */
    private static final long VIBRATE_PATTERN[] = {0L,
            VIBRATE_DURATION_IN_MILLIS,
            VIBRATE_DURATION_IN_MILLIS};

    private MediaPlayer mediaPlayer;

    private Vibrator vibrator;

    public void playNotificationSound(final Context context) {
        if (Log.D) {
            Log.d(TAG, "playNotificationSound()");
        }
        final Uri notificationSoundUri = getNotificationSoundUri(context);
        playSoundFromUri(context, notificationSoundUri, false);
    }

    public void playAlarmSound(final Context context) {
        if (Log.D) {
            Log.d(TAG, "playAlarmSound()");
        }
        final Uri alarmSoundUri = getAlarmSoundUri();
        playSoundFromUri(context, alarmSoundUri, true);
    }

    /**
     * Plays the sound from the given uri and vibrates if the ringer mode asks for it
     */
    private void playSoundFromUri(final Context context, final Uri soundUri, final boolean isSoundLooping) {
        if (Log.D) {
            Log.d(TAG, "playSoundFromUri()");
        }
        final AudioManager am =
                (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // With the notification stream muted, no sound is played, but vibration may still run.
        final int notifyingVolume = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

        // Play sound
        if (soundUri != null && notifyingVolume != 0) {
            try {
                doPlaySoundFromUri(context, soundUri, isSoundLooping);
            } catch (IOException e) {
                if (Log.E) {
                    Log.e(TAG, "playSoundFromUri()", e);
                }
                // The player was never prepared, so it is released without stop.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        // Trigger vibration if ringer mode asks for it
        final int ringerMode = am.getRingerMode();

        if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            doPlayVibration(context, isSoundLooping);
        }
    }

    private void doPlaySoundFromUri(final Context context, final Uri soundUri, final boolean isInLoop) throws IOException {
        if (Log.D) {
            Log.d(TAG, "doPlaySoundFromUri()");
        }
        // Any earlier player is stopped and released first, so the field never holds two players
        // at once.
        if (mediaPlayer != null) {
            // should not really happen
            if (Log.W) {
                Log.w(TAG, "doPlaySoundFromUri() - MediaPlayer already exists. Stopping!");
            }
            doStopSound();
        }

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(context, soundUri);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
        mediaPlayer.setLooping(isInLoop);
        mediaPlayer.prepare();
        mediaPlayer.start();

        // Fires only when a non-looping sound ends, and releases the player without waiting for
        // stopSound.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer mediaPlayer) {
                if (Log.D) {
                    Log.d(TAG + ".OnCompletionListener", "onCompletion()");
                }
                doStopSound();
            }
        });
    }

    private void doPlayVibration(final Context context, boolean isInLoop) {
        if (Log.D) {
            Log.d(TAG, "doPlayVibration()");
        }
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A repeat index of 0 loops the pattern from its start until cancel is called, while -1
        // plays it once, for example one 500 ms buzz for a notification.
        int repeat = isInLoop ? 0 : -1;
        vibrator.vibrate(VIBRATE_PATTERN, repeat);
    }

    public void stopSound() {
        if (Log.D) {
            Log.d(TAG, "stopSound()");
        }
        doStopSound();
        doStopVibration();
    }

    private void doStopSound() {
        if (Log.D) {
            Log.d(TAG, "doStopSound()");
        }
        if (mediaPlayer == null) {
            return;
        }
        // The listener is cleared first so that stopping cannot trigger another completion call on
        // a player being released.
        mediaPlayer.setOnCompletionListener(null);
        mediaPlayer.stop();
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
    }

    private void doStopVibration() {
        if (Log.D) {
            Log.d(TAG, "doStopVibration()");
        }
        if (vibrator == null) {
            return;
        }
        vibrator.cancel();
        vibrator = null;
    }

    private Uri getNotificationSoundUri(final Context context) {
        if (Log.D) {
            Log.d(TAG, "getNotificationSoundUri()");
        }
        Uri result = null;
        final ArrayList<Integer> ringTones = new ArrayList<>();
        //Add ringtone types in preferred order
        ringTones.add(RingtoneManager.TYPE_NOTIFICATION);
        ringTones.add(RingtoneManager.TYPE_ALARM);
        ringTones.add(RingtoneManager.TYPE_RINGTONE);

        for (final Integer currentRingToneType : ringTones) {
            final Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, currentRingToneType);
            if (isRingtoneInternal(ringtoneUri)) {
                result = ringtoneUri;
                break;
            }
        }

        if (result == null) {
            // If every default is null or external, the first valid ringtone RingtoneManager can
            // find is used instead, which may itself be null, in which case no sound plays.
            result = RingtoneManager.getValidRingtoneUri(context);
        }

        return result;
    }

    private boolean isRingtoneInternal(final Uri ringtoneUri) {
        if (ringtoneUri == null) {
            return false;
        }

        final String externalStoragePrefix = "content://media/external";
        return !ringtoneUri.toString().startsWith(externalStoragePrefix);
    }

    private Uri getAlarmSoundUri() {
        if (Log.D) {
            Log.d(TAG, "getAlarmSoundUri()");
        }
        // The fallback goes from alarm to notification to ringtone default, and unlike the
        // notification path it does not filter out external storage.
        Uri result =
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        if (result == null) {
            result = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        if (result == null) {
            result = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        }
        return result;
    }

}
