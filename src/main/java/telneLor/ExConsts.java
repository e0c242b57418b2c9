package telneLor;

public class ExConsts {
    /**
     * Change this to see the native log messages about the ANE.
     * Turn it to "true" for development and "false" for distribution.
     */
    public static String TAG = "Ex-Volume";
    public static Boolean DEBUG = false;


    /**
     * A unique code to name events for listening
     * to them at the ActionScript side.
     */
    public static String ECODE_isDeviceMute = "isDeviceMute";
    public static String ECODE_onError = "onError";
    /**
     * Event code sent when SoundPool finishes loading a sample, carrying id, status and label.
     */
    public static String SOUND_LOADED = "onSoundLoaded";
}
