/*
 * Drives the AIR "command" function under Robolectric the way the runtime would, and checks both
 * its return values and the status events it dispatches. Each test gets a fresh activity and
 * context from setUp and sends commands through call. Where the device would answer later, such as
 * a sound finishing loading or a dialog's OK press, the test plays that part itself through
 * Robolectric shadows. Answers that reach ActionScript as events are read back from _events as
 * "code level" strings.
 */
package com.ixranex.volume;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AirCommandTest {

    private final MyExtension _extension = new MyExtension();
    /**
     * JUnit makes a new instance for each test, so the event list starts empty in every one.
     */
    private final List<String> _events = new ArrayList<>();
    private FREContext _context;
    private FREFunction _command;
    private AudioManager _audioManager;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        _extension.initialize();
        _context = _extension.createContext("");
        _context.setActivity(activity);
        // Records each status event as "code level", the form the assertions compare against.
        _context.setStatusListener((code, level) -> _events.add(code + " " + level));
        _command = _context.getFunctions().get("command");
        _audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Wraps every word in an FREObject, with the command name first, and unwraps the result,
     * giving null when the command returns none.
     */
    private Object call(Object... words) {
        FREObject[] args = new FREObject[words.length];
        for (int i = 0; i < words.length; i++) args[i] = new FREObject(words[i]);
        FREObject result = _command.call(_context, args);
        return result == null ? null : result.getValue();
    }

    /**
     * Builds an ActionScript array of ints; call wraps it once more, so the command receives one
     * FREObject holding an FREObject[].
     */
    private static FREObject[] ints(int... values) {
        FREObject[] array = new FREObject[values.length];
        for (int i = 0; i < values.length; i++) array[i] = new FREObject(values[i]);
        return array;
    }

    private ShadowSoundPool soundPool() {
        // The command keeps its pool in a private field; the pool's shadow lets a test finish a
        // load as the device would.
        SoundPool pool = ReflectionHelpers.getField(_command, "mSoundPool");
        return shadowOf(pool);
    }

    @Test
    public void contextHandsOutCommandAndDisposeDropsIt() {
        assertTrue(_command instanceof AirCommand);
        // createContext is expected to publish the context in the static MyExtension.AS3_CONTEXT,
        // and dispose to clear it.
        assertSame(_context, MyExtension.AS3_CONTEXT);
        _extension.dispose();
        assertNull(MyExtension.AS3_CONTEXT);
    }

    @Test
    public void isTestVersionShowsDemoDialogThatOkDismisses() {
        // The licence stub never matches, so the demo dialog appears; the command itself returns
        // nothing.
        assertNull(call("isTestVersion"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("This is a DEMO", shadowOf(dialog).getTitle().toString());
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The OK click posts the dismissal to the main looper, so the looper must run before the
        // dialog stops showing.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void isDeviceMuteReportsOnlyNormalModeAsUnmuted() {
        for (int mode : new int[]{AudioManager.RINGER_MODE_NORMAL, AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE}) {
            _audioManager.setRingerMode(mode);
            // The answer comes as a status event, not a return value: the expected list maps
            // normal mode to 0 and both silent and vibrate to 1.
            assertNull(call("isDeviceMute"));
        }
        assertEquals(Arrays.asList("isDeviceMute 0", "isDeviceMute 1", "isDeviceMute 1"), _events);
    }

    @Test
    public void focusIsRequestedAndAbandonedWithOneListener() {
        ShadowAudioManager shadow = shadowOf(_audioManager);
        assertEquals(true, call("requestFocus"));
        ShadowAudioManager.AudioFocusRequest request = shadow.getLastAudioFocusRequest();
        assertEquals(AudioManager.STREAM_MUSIC, request.streamType);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, request.durationHint);

        // A refused second request must yield false, and abandoning must still hand back the
        // listener from the first request, so one listener serves every request.
        shadow.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        assertEquals(false, call("requestFocus"));

        assertEquals(true, call("abandonFocus"));
        assertSame(request.listener, shadow.getLastAbandonedAudioFocusListener());
    }

    @Test
    public void volumeIsSetAsTruncatedFractionAndReadBack() {
        // With the maximum music volume of 15 that the read-back assumes, 0.5 × 15 = 7.5 is
        // truncated to 7, and toGetVolume then gives 7/15 ≈ 0.467.
        call("toSetVolume", 0.5);
        assertEquals(7, _audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(7 / 15f, (double) call("toGetVolume"), 1e-6);
    }

    @Test
    public void soundsLoadReportTheirLabelPlayAndStop() {
        call("initSoundPool", 4);
        call("loadSound", "/sounds/click.wav", "click");
        soundPool().notifyPathLoaded("/sounds/click.wav", true);
        // The event joins sound id 1, status 0 and the label given to loadSound with "|||".
        assertEquals(Arrays.asList("onSoundLoaded 1|||0|||click"), _events);

        // The arguments follow SoundPool.play: sound id 1, left 0.5, right 0.25, priority 2, loop
        // -1 and rate 1.5, as the Playback comparison shows.
        Object streamId = call("playSound", 1, 0.5, 0.25, 2, -1, 1.5);
        ShadowSoundPool.Playback playback = soundPool().getPathPlaybacks("/sounds/click.wav").get(0);
        assertEquals(new ShadowSoundPool.Playback(1, 0.5f, 0.25f, 2, -1, 1.5f), playback);

        assertNull(call("stopSound", streamId));
        // stopAllNativeSounds takes an array of stream ids and must also accept an empty one.
        assertNull(call("stopAllNativeSounds", ints((Integer) streamId)));
        assertNull(call("stopAllNativeSounds", ints()));
    }

    @Test
    public void unloadSoundDetachesLoadListenerUntilTheNextLoad() {
        call("initSoundPool", 4);
        call("loadSound", "/sounds/a.wav", "a");
        assertTrue(call("unloadSound", 1) instanceof Boolean);
        soundPool().notifyPathLoaded("/sounds/a.wav", true);
        // After an unload, a finished load dispatches nothing until the next loadSound.
        assertTrue(_events.isEmpty());

        call("loadSound", "/sounds/b.wav", "b");
        soundPool().notifyPathLoaded("/sounds/b.wav", false);
        // Sound ids keep counting, so the second load is sound 2, and the failed load reports
        // status 1.
        assertEquals(Arrays.asList("onSoundLoaded 2|||1|||b"), _events);
    }

    @Test
    public void disposeAllNativeSoundsDropsLabelsButKeepsLoadListener() {
        call("initSoundPool", 4);
        call("loadSound", "/sounds/a.wav", "a");
        call("disposeAllNativeSounds", ints(1));
        soundPool().notifyPathLoaded("/sounds/a.wav", true);
        // The label is gone, but the listener still reports the load and shows the missing label
        // as null.
        assertEquals(Arrays.asList("onSoundLoaded 1|||0|||null"), _events);
    }

    @Test(expected = IllegalArgumentException.class)
    public void misspeltCommandFails() {
        // Command names match case by case, so "isdevicemute" is unknown and throws
        // IllegalArgumentException.
        call("isdevicemute");
    }
}
