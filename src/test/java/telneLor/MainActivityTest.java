/*
 * Presses MainActivity's buttons under Robolectric and checks their effect on the shadowed
 * AudioManager and on the messages logged under ExConsts.TAG. Each test starts from a fully set-up
 * activity. Volume changes reach the Settings.System observer only when a test sends the change
 * notice itself through notifySettingsChanged.
 */
package telneLor;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.ixranex.volume.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> _controller;
    private MainActivity _activity;
    private AudioManager _audioManager;

    @Before
    public void setUp() {
        _controller = Robolectric.buildActivity(MainActivity.class).setup();
        _activity = _controller.get();
        _audioManager = (AudioManager) _activity.getSystemService(Context.AUDIO_SERVICE);
    }

    @After
    public void tearDown() {
        // DEBUG is a static flag shared by every test, so a test that turns it on must not leave
        // it on for the next.
        ExConsts.DEBUG = false;
    }

    private void click(int id) {
        _activity.findViewById(id).performClick();
    }

    private List<String> log() {
        // Keeps only the message text of the entries logged under the activity's tag.
        return ShadowLog.getLogsForTag(ExConsts.TAG).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private int musicVolume() {
        return _audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /** Does what Android does when a volume changes, then lets the main looper run the observer. */
    private void notifySettingsChanged() {
        _activity.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        // The observer is called back through the main looper, so its onChange runs only once the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void musicActiveIsLoggedOnlyInDebugAndButton2StaysHidden() {
        assertEquals(View.INVISIBLE, _activity.findViewById(R.id.button2).getVisibility());
        // With DEBUG off, button1 logs nothing.
        click(R.id.button1);
        assertTrue(log().isEmpty());

        ExConsts.DEBUG = true;
        shadowOf(_audioManager).setIsMusicActive(true);
        click(R.id.button1);
        assertEquals(Arrays.asList("manager.isMusicActive() = true"), log());
    }

    @Test
    public void focusIsRequestedAndAbandonedWithOneListener() {
        ShadowAudioManager shadow = shadowOf(_audioManager);
        // button2_2 requests transient music focus, and button2_21 must abandon it with the same
        // listener.
        click(R.id.button2_2);
        ShadowAudioManager.AudioFocusRequest request = shadow.getLastAudioFocusRequest();
        assertEquals(AudioManager.STREAM_MUSIC, request.streamType);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, request.durationHint);

        click(R.id.button2_21);
        assertSame(request.listener, shadow.getLastAbandonedAudioFocusListener());
    }

    @Test
    public void volumeStepsATenthDownAndUp() {
        _audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // The expected values fit a step of a tenth of the range with the result truncated: 7/15 ≈
        // 0.467 less 0.1 is ≈ 0.367, and times 15 that gives 5.5, kept as 5; plus 0.1 gives ≈
        // 0.567, and times 15 that gives 8.5, kept as 8.
        click(R.id.button3);
        assertEquals(5, musicVolume());

        _audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        click(R.id.button4);
        assertEquals(8, musicVolume());
    }

    @Test
    public void volumeStepsAreClampedAtBothEnds() {
        _audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        click(R.id.button3);
        assertEquals(0, musicVolume());

        _audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
        click(R.id.button4);
        assertEquals(15, musicVolume());
        // The fraction is clamped to 0.0 and 1.0 and logged, and these are the only tagged entries
        // even with DEBUG off.
        assertEquals(Arrays.asList(">>>>>0.0", ">>>>>1.0"), log());
    }

    @Test
    public void muteButtonTogglesTheMusicStream() {
        // Each press flips the mute state of the music stream.
        click(R.id.button5);
        assertTrue(_audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
        click(R.id.button5);
        assertFalse(_audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void ringerModeIsLogged() {
        for (int mode : new int[]{AudioManager.RINGER_MODE_NORMAL, AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE}) {
            _audioManager.setRingerMode(mode);
            click(R.id.button6);
        }
        // Each ringer mode yields its own log line, in the order the modes were set.
        assertEquals(Arrays.asList("Normal mode", "Silent mode", "Vibrate mode"), log());
    }

    @Test
    public void observerLogsVolumeChangesUntilDestroyed() {
        // Volume starts at 0 here, as the expected log shows; button4 raises it to 1 and button3
        // lowers it back to 0.
        click(R.id.button4);
        notifySettingsChanged();
        click(R.id.button3);
        notifySettingsChanged();
        notifySettingsChanged();
        // The third notice comes with no volume change and logs nothing, so only two entries are
        // expected; other tagged lines, such as a clamped fraction, are filtered out.
        assertEquals(Arrays.asList("Volume increased to 1", "Volume decreased to 0"),
                log().stream().filter(msg -> msg.startsWith("Volume")).collect(Collectors.toList()));

        _controller.pause().stop().destroy();
        // Destroying the activity is expected to unregister the observer from Settings.System.
        assertTrue(shadowOf(_activity.getApplicationContext().getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).isEmpty());
    }
}
