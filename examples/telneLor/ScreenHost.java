// The test screen's start: plays Android's part under Robolectric. It opens MainActivity, shows
// the log, and clicks the buttons whose ids (button1, button3, ...) come one a line on standard
// input. Run it with: mvn -q test-compile exec:java@screen
package telneLor;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenHost {

    @Test
    public void run() throws Exception {
        ExConsts.DEBUG = Boolean.getBoolean("debug");
        ShadowLog.stream = System.out;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String name = line.trim();
            if (name.isEmpty()) continue;
            int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
            if (id == 0) {
                System.out.println("no button " + name);
                continue;
            }
            int volumeBefore = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            System.out.println("> click " + name);
            activity.findViewById(id).performClick();

            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            System.out.println("music volume " + volume + "/" + audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                    + (audioManager.isStreamMute(AudioManager.STREAM_MUSIC) ? ", muted" : ""));
            // As Android does when a volume changes, tell the Settings.System observers.
            if (volume != volumeBefore) {
                activity.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
                shadowOf(activity.getMainLooper()).idle();
            }
        }
        controller.pause().stop().destroy();
    }
}
