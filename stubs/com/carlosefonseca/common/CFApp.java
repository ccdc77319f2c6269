// Stand-in for the carlosefonseca common utility library: the application context it keeps.
package com.carlosefonseca.common;

import android.content.Context;

public class CFApp {

    public static Context storedContext;

    public static Context getStoredContext() {
        return storedContext;
    }
}
