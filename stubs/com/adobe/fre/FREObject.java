// Stand-in for the AIR runtime's FREObject, which only the AIR SDK ships: it carries one
// ActionScript value, a String, an Integer, a Double, a Boolean or an FREObject[] array of them.
package com.adobe.fre;

public class FREObject {
    private final Object _value;

    public FREObject(Object value) {
        _value = value;
    }

    public Object getValue() {
        return _value;
    }
}
