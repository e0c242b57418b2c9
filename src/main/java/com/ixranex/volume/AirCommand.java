/*
 * Runs native audio commands sent from ActionScript: the first argument names a command, which
 * `call` maps to the `commands` enum and routes to an audio-manager or sound-pool action. Some
 * commands return a converted value. Others leave the result null, and the mute state and
 * sound-load completion are reported later as asynchronous status events on
 * `MyExtension.AS3_CONTEXT`. The `SoundPool`, its load listener and the sample-ID-to-label map are
 * shared between calls. `initSoundPool` must run before `loadSound`, `playSound`, `stopSound` or
 * any unload command, because those dereference `mSoundPool`, which is null until then.
 */
package com.ixranex.volume;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.myflashlab.Conversions;

import java.util.ArrayList;
import java.util.HashMap;

import static telneLor.ExConsts.DEBUG;
import static telneLor.ExConsts.ECODE_isDeviceMute;
import static telneLor.ExConsts.SOUND_LOADED;
import static telneLor.ExConsts.TAG;

public class AirCommand implements FREFunction {

    /**
     * Null until `initSoundPool` runs; each `initSoundPool` releases the previous pool and
     * replaces it.
     */
    private SoundPool mSoundPool;
    public FREObject call(FREContext ctx, FREObject[] args) {

        // `args[0]` is always the command name; how many further arguments are read, and their
        // types, depends on the command.
        String command = Conversions.AirToJava_String(args[0]);
        FREObject result = null;

        // The activity is refreshed on every call, but the `AudioManager` is looked up once and
        // then reused.
        _activity = ctx.getActivity();
        if(_audioManager == null) _audioManager = (AudioManager) _activity.getSystemService(Context.AUDIO_SERVICE);

        if(DEBUG)Log.i(TAG, "command = " + command);

        // `Enum.valueOf` needs the exact constant name, so an unknown command string throws
        // `IllegalArgumentException` instead of being ignored.
        switch (commands.valueOf(command)){
            case isTestVersion:
                showTestVersionDialog(ctx);
                break;

            case isDeviceMute:
                // Check the current mode of phone volume
                int audioMode = _audioManager.getRingerMode();

                // Silent and vibrate both report "1" and normal reports "0"; any other mode
                // dispatches nothing, and `result` stays null in every case.
                switch (audioMode){
                    case AudioManager.RINGER_MODE_NORMAL:
                        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ECODE_isDeviceMute, "0");
                        break;

                    case AudioManager.RINGER_MODE_SILENT:
                        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ECODE_isDeviceMute, "1");
                        break;

                    case AudioManager.RINGER_MODE_VIBRATE:
                        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ECODE_isDeviceMute, "1");
                        break;
                }
                break;

            case requestFocus:
                // A transient gain on the music stream; a return value that is neither granted nor
                // failed leaves `result` null.
                int r = _audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                if(r == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    result = Conversions.JavaToAir_Boolean(true);
                }else if(r == AudioManager.AUDIOFOCUS_REQUEST_FAILED){
                    result = Conversions.JavaToAir_Boolean(false);
                }
                break;

            case abandonFocus:
                // Works because `focusChangeListener` is a field, the same instance that
                // `requestFocus` registered.
                _audioManager.abandonAudioFocus(focusChangeListener);
                if(DEBUG)Log.d(TAG, "abandonAudioFocus");
                result = Conversions.JavaToAir_Boolean(true);
                break;

            case toSetVolume:
                double fraction = Conversions.AirToJava_Double(args[1]);
                // Scales the 0..1 fraction to a stream index, with the cast truncating: 0.5 with a
                // maximum of 15 gives 7.5, which becomes 7.
                int index = (int) (fraction * _audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                _audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, AudioManager.FLAG_SHOW_UI);
                break;

            case toGetVolume:
                // Float division keeps the fraction, so index 7 of 15 returns about 0.467; integer
                // division would give 0 below the maximum.
                float volume = (float) _audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) _audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                result = Conversions.JavaToAir_Double(volume);
                break;

            case initSoundPool:
                int maxStream = Conversions.AirToJava_Integer(args[1]);
                initSoundPool(maxStream);
                break;

            case loadSound:
                String path = Conversions.AirToJava_String(args[1]);
                String label = Conversions.AirToJava_String(args[2]);

                // Every sound is loaded with a fixed priority of 1.
                loadSound(path, label, 1);

                // The load listener is attached once per pool and stays attached until an
                // unloadSound command detaches it.
                if(_soundPoolLoadListener == null){
                    _soundPoolLoadListener = new SoundPoolLoadListener();
                    mSoundPool.setOnLoadCompleteListener(_soundPoolLoadListener);
                }
                break;

            case unloadSound:
                int soundId = Conversions.AirToJava_Integer(args[1]);
                // The label is dropped from `_soundsObj` before the pool unloads; the pool's
                // boolean result is what is returned.
                result = Conversions.JavaToAir_Boolean(unloadSound(soundId));

                if(_soundPoolLoadListener != null) {
                    _soundPoolLoadListener = null;
                    mSoundPool.setOnLoadCompleteListener(null);
                }
                break;

            case playSound:
                int soundID = Conversions.AirToJava_Integer(args[1]);
                float leftVolume = (float) Conversions.AirToJava_Double(args[2]);
                float rightVolume = (float) Conversions.AirToJava_Double(args[3]);
                int priority = Conversions.AirToJava_Integer(args[4]);
                int loop = Conversions.AirToJava_Integer(args[5]);
                float rate = (float) Conversions.AirToJava_Double(args[6]);

                // The value returned is a stream ID, not the sound ID; `SoundPool.play` gives 0
                // when playback fails.
                int streamId = playSound(soundID, leftVolume, rightVolume, priority, loop, rate);
                result = Conversions.JavaToAir_Integer(streamId);
                break;

            case stopSound:
                int streamID = Conversions.AirToJava_Integer(args[1]);
                // Expects a stream ID returned by `playSound`, not a sample ID from `loadSound`.
                mSoundPool.stop(streamID);
                break;

            case stopAllNativeSounds:
                ArrayList<Integer> streamsID = Conversions.AirToJava_Array_Type_Integer(args[1]);
                stopAllNativeSounds(streamsID);
                break;

            case disposeAllNativeSounds:
                ArrayList<Integer> soundsID = Conversions.AirToJava_Array_Type_Integer(args[1]);
                disposeAllNativeSounds(soundsID);
                break;
        }

        return result;
    }

    /**
     * Stops each stream ID in list order; an empty list does nothing.
     */
    private void stopAllNativeSounds(ArrayList<Integer> arr){
        for (int i=0; i<arr.size(); i++){
            mSoundPool.stop(arr.get(i));
        }
    }

    /**
     * Goes through `unloadSound` so each sample's label is also removed from `_soundsObj`.
     */
    private void disposeAllNativeSounds(ArrayList<Integer> arr){
        for (int i=0; i<arr.size(); i++){
            unloadSound(arr.get(i));
        }
    }

    private int playSound(int soundId, float leftVolume, float rightVolume, int priority, int loop, float rate){
        return mSoundPool.play(soundId, leftVolume, rightVolume, priority, loop, rate);
    }

    /**
     * The `int` is boxed to an `Integer`, so `remove` deletes by key; an ID that is not in the map
     * is simply skipped.
     */
    private boolean unloadSound(int soundId) {
        _soundsObj.remove(soundId);
        return mSoundPool.unload(soundId);
    }

    /**
     * Constant names must match the command strings sent from ActionScript exactly.
     */
    private static enum commands{
        isTestVersion,
        isDeviceMute,
        requestFocus,
        abandonFocus,
        toSetVolume,
        toGetVolume,
        initSoundPool,
        loadSound,
        unloadSound,
        playSound,
        stopSound,
        stopAllNativeSounds,
        disposeAllNativeSounds
    }

    /**
     * Sends one event per finished load carrying the sample ID, the load status and the stored
     * label.
     */
    public class SoundPoolLoadListener implements SoundPool.OnLoadCompleteListener{
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            if(DEBUG){
                Log.i(TAG, "name = " + _soundsObj.get(sampleId));
            }

            // Sample 3 loaded with status 0 and label "click" produces "3|||0|||click"; a sample
            // with no stored label sends the text "null".
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(SOUND_LOADED, sampleId + "|||" + status + "|||" + _soundsObj.get(sampleId));
        }
    }

    private void loadSound(String path, String label, int priority){
        // `SoundPool.load` returns the sample ID later passed to the load listener. The label is
        // stored under that ID so the event can carry it, and a negative ID stores nothing.
        int id = mSoundPool.load(path, priority);

        if(id >= 0){
            if(DEBUG) Log.i(TAG, label + id);
            _soundsObj.put(id, label);
        }else{
            if(DEBUG) Log.i(TAG, "WTF!");
        }
    }

    private void initSoundPool(int maxStreams) {
        // A pool made earlier is released, and the next loadSound attaches the load listener to
        // the new one.
        releaseSoundPool();
        _soundPoolLoadListener = null;

        // `SoundPool.Builder` exists only from API 21 onward; older devices use the constructor
        // with the music stream and a source quality of 0.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            mSoundPool = new SoundPool.Builder()
                    .setAudioAttributes(attributes)
                    .setMaxStreams(maxStreams)
                    .build();
        } else {
            mSoundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
        }
    }

    /**
     * Frees the pool's native resources, if a pool was made. The context calls it when it is
     * disposed.
     */
    void releaseSoundPool() {
        if(mSoundPool != null) mSoundPool.release();
    }

    /**
     * Null means no load listener is attached to the current pool.
     */
    private SoundPoolLoadListener _soundPoolLoadListener;
    private Activity _activity;
    private AudioManager _audioManager;

    /**
     * Shows a non-cancelable notice only when both license checks return false; the OK button
     * dismisses it.
     */
    private void showTestVersionDialog(FREContext ctx) {
        if(
            !com.myflashlab.dependency.overrideAir.MyExtension.isAneLabIdAlreadyCompared() &&
            !com.myflashlab.dependency.overrideAir.MyExtension.doesAneLabIdMatch()
        ){
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctx.getActivity());
            dialogBuilder.setTitle("This is a DEMO");
            dialogBuilder.setMessage("You are using the demo license of IxraNex.com Products.");
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            isDialogClicked = true;
                        }
                    });

            // create alert dialog
            AlertDialog myAlert = dialogBuilder.create();
            // show it
            myAlert.show();
            isDialogCalled = true;
        }
    }

    private boolean isDialogCalled = false;
    private boolean isDialogClicked = false;

    /**
     * Maps sample IDs to labels. `loadSound` fills it, the load listener reads it, and unloading
     * removes entries.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, String> _soundsObj = new HashMap<>();

    /**
     * OnAudioFocusChangeListener
     */
    private AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        // Only logs the focus change; the playing sounds are not paused or ducked.
        public void onAudioFocusChange(int i) {
            if(DEBUG)Log.d(TAG, "onAudioFocusChange = " + i);
        }
    };
}
