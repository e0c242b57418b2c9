// The extension's start: plays the AIR runtime's part, and the Android device's, under Robolectric.
// Each line of standard input is one call of the "command" function: the command, then its
// arguments (a whole number is an int, another number a Number, a word with commas such as "1,2",
// "3," or "," an array of ints, anything else a String).
// Run it with: mvn -q test-compile exec:java@extension
package com.ixranex.volume;

import android.app.Activity;
import android.app.AlertDialog;
import android.media.SoundPool;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExtensionHost {

    @Test
    public void run() throws Exception {
        telneLor.ExConsts.DEBUG = Boolean.getBoolean("debug");
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyExtension extension = new MyExtension();
        extension.initialize();
        FREContext context = extension.createContext("");
        context.setActivity(activity);
        context.setStatusListener((code, level) -> System.out.println("event " + code + ": " + level));
        FREFunction command = context.getFunctions().get("command");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty()) continue;
            FREObject[] args = new FREObject[words.length];
            args[0] = new FREObject(words[0]);
            for (int i = 1; i < words.length; i++) args[i] = toAir(words[i]);

            System.out.println("> " + line.trim());
            // Like the runtime, report a failing call to ActionScript and go on.
            try {
                FREObject result = command.call(context, args);
                System.out.println("returned " + (result == null ? null : result.getValue()));
            } catch (RuntimeException e) {
                System.out.println("failed: " + e);
                continue;
            }

            // A person reads the dialog and presses OK.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage() + " [OK]");
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The device finishes the load: it succeeds when the file exists.
            if (words[0].equals("loadSound")) {
                SoundPool pool = ReflectionHelpers.getField(command, "mSoundPool");
                shadowOf(pool).notifyPathLoaded(words[1], new File(words[1]).isFile());
            }
        }
        extension.dispose();
    }

    private static FREObject toAir(String word) {
        if (word.contains(",")) {
            String[] items = word.split(",");
            FREObject[] array = new FREObject[items.length];
            for (int i = 0; i < items.length; i++) array[i] = new FREObject(Integer.parseInt(items[i]));
            return new FREObject(array);
        }
        if (word.matches("-?\\d+")) return new FREObject(Integer.parseInt(word));
        if (word.matches("-?\\d*\\.\\d+")) return new FREObject(Double.parseDouble(word));
        return new FREObject(word);
    }
}
