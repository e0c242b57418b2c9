/*
 * Test screen that wires buttons to music-stream actions: logging whether music is active,
 * requesting and abandoning transient audio focus, moving the volume down or up by a tenth,
 * toggling mute and logging the ringer mode. A `SettingsContentObserver` is registered on the
 * system settings URI in `onCreate` and unregistered in `onDestroy`. `_audioManager` is assigned
 * in `onCreate`, before any click can run, so every handler relies on that order.
 */
package telneLor;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.ixranex.volume.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import static telneLor.ExConsts.DEBUG;
import static telneLor.ExConsts.TAG;

public class MainActivity extends Activity {

    /**
     * Created with the activity and released in `onDestroy`; no handler shown here plays through
     * it.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();

    private View.OnClickListener checkMusicActive = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if(DEBUG){
                Log.d(TAG, "manager.isMusicActive() = " + _audioManager.isMusicActive());
            }
        }
    };

    /**
     * Has no body, and its button is made invisible in `onCreate`.
     */
    private View.OnClickListener toggleBgMusic = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
        }
    };

    private View.OnClickListener requestFocus = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Requests the same transient music-stream focus that `AirCommand` does, but only logs
            // the outcome.
            int result = _audioManager.requestAudioFocus(focusChangeListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                if(DEBUG)Log.d(TAG, "AudioManager.AUDIOFOCUS_REQUEST_GRANTED");
            }else if(result == AudioManager.AUDIOFOCUS_REQUEST_FAILED){
                if(DEBUG)Log.d(TAG, "AudioManager.AUDIOFOCUS_REQUEST_FAILED");
            }
        }
    };

    private View.OnClickListener abandonFocus = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            _audioManager.abandonAudioFocus(focusChangeListener);
            if(DEBUG)Log.d(TAG, "abandonAudioFocus");
        }
    };

    private AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int i) {
            if(DEBUG)Log.d(TAG, "onAudioFocusChange = " + i);
        }
    };

    private View.OnClickListener muteVolume = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Defaults to false, so if the reflective lookup fails, the branch below mutes the
            // stream.
            Boolean isMuted = false;
            try {
                // `isStreamMute(int)` is looked up by reflection at click time; if it is missing,
                // `NoSuchMethodException` is caught and `isMuted` stays false.
                Method m = AudioManager.class.getMethod("isStreamMute", Integer.TYPE);
                isMuted = (Boolean) m.invoke(_audioManager, AudioManager.STREAM_MUSIC);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            // Flips the state: a muted stream is unmuted, and anything else is muted.
            if(isMuted)
                _audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            else
                _audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }
    };

    private View.OnClickListener checkIfSilenced = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Unlike the other handlers, these logs print regardless of `DEBUG`.
            switch( _audioManager.getRingerMode() ){
                case AudioManager.RINGER_MODE_NORMAL:
                    Log.d(TAG, "Normal mode");
                    break;

                case AudioManager.RINGER_MODE_SILENT:
                    Log.d(TAG, "Silent mode");
                    break;

                case AudioManager.RINGER_MODE_VIBRATE:
                    Log.d(TAG, "Vibrate mode");
                    break;
            }
        }
    };

    private AudioManager _audioManager;
    private SettingsContentObserver mSettingsContentObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Button b1 = findViewById(R.id.button1);
        b1.setOnClickListener(checkMusicActive);

        Button b2 = findViewById(R.id.button2);
        b2.setVisibility(View.INVISIBLE);
        b2.setOnClickListener(toggleBgMusic);

        Button b2_2 = findViewById(R.id.button2_2);
        b2_2.setOnClickListener(requestFocus);

        Button b2_21 = findViewById(R.id.button2_21);
        b2_21.setOnClickListener(abandonFocus);

        Button b3 = findViewById(R.id.button3);
        b3.setOnClickListener(decreaseVolume);

        Button b4 = findViewById(R.id.button4);
        b4.setOnClickListener(increaseVolume);

        Button b5 = findViewById(R.id.button5);
        b5.setOnClickListener(muteVolume);

        Button b6 = findViewById(R.id.button6);
        b6.setOnClickListener(checkIfSilenced);
        
        _audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        mSettingsContentObserver = new SettingsContentObserver( new Handler(), getApplicationContext() );
        // Passing true for descendants means changes under any child URI of system settings also
        // notify the observer.
        this.getApplicationContext().getContentResolver().registerContentObserver(
                android.provider.Settings.System.CONTENT_URI,
                true,
                mSettingsContentObserver );
    }

    private View.OnClickListener decreaseVolume = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // With index 7 of 15: 0.467 minus 0.1 is 0.367, times 15 is 5.5, and truncation gives
            // 5, so a single press can drop two steps.
            float curVolume = (float)_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float)_audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            curVolume -= 0.1;
            // Clamps at 0 so `setStreamVolume` never gets a negative index.
            if(curVolume < 0) curVolume = 0;
            int vlm = (int) (_audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * curVolume);
            // These flags leave the volume change silent, with no vibration.
            _audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vlm, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            Log.d(TAG, ">>>>>" + curVolume);
        }
    };

    private View.OnClickListener increaseVolume = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // With index 7 of 15: 0.467 plus 0.1 is 0.567, times 15 is 8.5, and truncation gives
            // 8.
            float curVolume = (float) _audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) _audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            curVolume += 0.1;
            // Clamps at 1 so the index never exceeds the stream maximum.
            if(curVolume > 1) curVolume = 1;
            int vlm = (int) (_audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * curVolume);
            // Shows the volume UI and plays the feedback sound.
            _audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vlm, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            Log.d(TAG, ">>>>>" + curVolume);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        /**
         * dont forget to unregister the listener to avoid leaks ;)
         */
        this.getApplicationContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
        mMediaPlayer.release();
    }

    public static final String SERVICECMD = "com.android.music.musicservicecommand";
    public static final String CMDNAME = "command";
    public static final String CMDTOGGLEPAUSE = "togglepause";
    public static final String CMDSTOP  = "stop";
    public static final String CMDPAUSE = "pause";
    public static final String CMDPREVIOUS = "previous";
    public static final String CMDNEXT = "next";
}
