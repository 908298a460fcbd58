/*
 * Same fields and defaults as OfficeSignerChainElementNeededEvent, kept as a separate verifier
 * class.
 */
package obnorix;

import java.util.EventObject;

public class OfficeVerifierChainElementNeededEvent extends EventObject {

    public int kind = 0;
    public String certRDN = null;
    public String CACertRDN = null;

    public OfficeVerifierChainElementNeededEvent(Object source) {
        super(source);
    }
}
