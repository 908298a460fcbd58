// A plain stand-in for Play services' status codes (not served).
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
    public static final int API_NOT_CONNECTED = 17;
    public static final int NETWORK_ERROR = 7;
    public static final int ERROR = 13;
    public static final int TIMEOUT = 15;
}
