/*
 * Same fields and starting values as the signer's download event: kind and action at 0, the two
 * RDN strings and location at null, all public.
 */
package obnorix;

import java.util.EventObject;

public class AuthenticodeVerifierChainElementDownloadEvent extends java.util.EventObject {
    public int kind;
    public String certRDN;
    public String CACertRDN;
    public String location;
    public int action;

    public AuthenticodeVerifierChainElementDownloadEvent(Object source) {
        super(source);
        kind = 0;
        certRDN = null;
        CACertRDN = null;
        location = null;
        action = 0;
    }
}
