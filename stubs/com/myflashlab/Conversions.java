// Stand-in for the conversion helpers that come with the extension's licensed dependency: turns
// the values that FREObject carries into Java values and back.
package com.myflashlab;

import com.adobe.fre.FREObject;

import java.util.ArrayList;

public class Conversions {

    public static String AirToJava_String(FREObject obj) {
        return (String) obj.getValue();
    }

    public static double AirToJava_Double(FREObject obj) {
        return ((Number) obj.getValue()).doubleValue();
    }

    public static int AirToJava_Integer(FREObject obj) {
        return ((Number) obj.getValue()).intValue();
    }

    public static ArrayList<Integer> AirToJava_Array_Type_Integer(FREObject obj) {
        ArrayList<Integer> list = new ArrayList<>();
        for (FREObject item : (FREObject[]) obj.getValue()) {
            list.add(AirToJava_Integer(item));
        }
        return list;
    }

    public static FREObject JavaToAir_Boolean(boolean value) {
        return new FREObject(value);
    }

    public static FREObject JavaToAir_Double(double value) {
        return new FREObject(value);
    }

    public static FREObject JavaToAir_Integer(int value) {
        return new FREObject(value);
    }
}
