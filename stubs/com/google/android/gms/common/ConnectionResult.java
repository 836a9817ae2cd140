// Stand-in for Google Play services (common): result codes; SUCCESS is what the availability check gives here.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
