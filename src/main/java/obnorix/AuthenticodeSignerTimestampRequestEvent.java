/*
 * Event data with TSA, request and response strings, all null at first, and a suppressDefault flag
 * starting false; every field is public and writable.
 */
package obnorix;

import java.util.EventObject;

public class AuthenticodeSignerTimestampRequestEvent extends java.util.EventObject {
    public String TSA;
    public String timestampRequest;
    public String timestampResponse;
    public boolean suppressDefault;

    public AuthenticodeSignerTimestampRequestEvent(Object source) {
        super(source);
        TSA = null;
        timestampRequest = null;
        timestampResponse = null;
        suppressDefault = false;
    }
}
