// Stand-in for the AIR runtime's FREContext. The host (the runtime, here the example under
// examples/ or a test) sets the activity and receives the status events.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;
import java.util.function.BiConsumer;

public abstract class FREContext {
    private Activity _activity;
    private BiConsumer<String, String> _statusListener;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return _activity;
    }

    public void setActivity(Activity activity) {
        _activity = activity;
    }

    public void setStatusListener(BiConsumer<String, String> statusListener) {
        _statusListener = statusListener;
    }

    /**
     * Hands the event (code, level) to the host.
     */
    public void dispatchStatusEventAsync(String code, String level) {
        if (_statusListener != null) _statusListener.accept(code, level);
    }
}
