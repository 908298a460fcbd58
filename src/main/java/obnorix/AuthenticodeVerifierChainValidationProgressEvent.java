/*
 * Event data in public fields: the eventKind, certRDN and CACertRDN strings start null and the int
 * action starts at 0.
 */
package obnorix;

import java.util.EventObject;

public class AuthenticodeVerifierChainValidationProgressEvent extends java.util.EventObject {
    public String eventKind;
    public String certRDN;
    public String CACertRDN;
    public int action;

    public AuthenticodeVerifierChainValidationProgressEvent(Object source) {
        super(source);
        eventKind = null;
        certRDN = null;
        CACertRDN = null;
        action = 0;
    }
}
