package com.ixranex.volume;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * The extension's context. ActionScript reaches every command through the one function
 * "command", whose args[0] names the command.
 */
public class MyContext extends FREContext {

    private final AirCommand _command = new AirCommand();

    @Override
    public Map<String, FREFunction> getFunctions() {
        Map<String, FREFunction> functions = new HashMap<>();
        functions.put("command", _command);
        return functions;
    }

    @Override
    public void dispose() {
        // Releases the sound pool that the command may hold.
        _command.releaseSoundPool();
    }
}
