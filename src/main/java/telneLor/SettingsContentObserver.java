package telneLor;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;

import static telneLor.ExConsts.TAG;

/**
 * Hears every Settings.System change and logs when the music volume went up or down.
 */
public class SettingsContentObserver extends ContentObserver {

    private AudioManager _audioManager;
    private int _previousVolume;

    public SettingsContentObserver(Handler handler, Context context) {
        super(handler);
        _audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        _previousVolume = _audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        int currentVolume = _audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Any other setting that changes leaves the volume as it was, and logs nothing.
        if (currentVolume < _previousVolume) {
            Log.d(TAG, "Volume decreased to " + currentVolume);
        } else if (currentVolume > _previousVolume) {
            Log.d(TAG, "Volume increased to " + currentVolume);
        }
        _previousVolume = currentVolume;
    }
}
