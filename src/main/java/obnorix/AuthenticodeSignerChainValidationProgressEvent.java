/*
 * Event data in public, writable fields; unlike the download event, its kind is the string
 * eventKind, starting null, beside action at 0.
 */
package obnorix;

import java.util.EventObject;

public class AuthenticodeSignerChainValidationProgressEvent extends java.util.EventObject {
    public String eventKind;
    public String certRDN;
    public String CACertRDN;
    public int action;

    public AuthenticodeSignerChainValidationProgressEvent(Object source) {
        super(source);
        eventKind = null;
        certRDN = null;
        CACertRDN = null;
        action = 0;
    }
}
