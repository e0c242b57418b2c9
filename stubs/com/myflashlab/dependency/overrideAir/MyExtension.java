// Stand-in for the licence check of the extension's licensed dependency. It stands for a licence
// server that can't be had here, so it always refuses: the licence was never compared and never
// matches, and isTestVersion shows the demo dialog.
package com.myflashlab.dependency.overrideAir;

public class MyExtension {

    public static boolean isAneLabIdAlreadyCompared() {
        return false;
    }

    public static boolean doesAneLabIdMatch() {
        return false;
    }
}
