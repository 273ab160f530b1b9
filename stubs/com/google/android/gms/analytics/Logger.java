// Stand-in for Google Play services' analytics Logger: there is nothing to log.
package com.google.android.gms.analytics;

public interface Logger {
    void setLogLevel(int level);

    interface LogLevel {
        int VERBOSE = 0;
    }
}
