/*
 * Event data in public, writable fields: kind starts at 0 and both RDN strings start null.
 */
package obnorix;

import java.util.EventObject;

public class AuthenticodeSignerChainElementNeededEvent extends java.util.EventObject {
    public int kind;
    public String certRDN;
    public String CACertRDN;

    public AuthenticodeSignerChainElementNeededEvent(Object source) {
        super(source);
        kind = 0;
        certRDN = null;
        CACertRDN = null;
    }
}
