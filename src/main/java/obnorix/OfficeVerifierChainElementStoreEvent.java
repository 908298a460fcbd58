/*
 * Same fields and defaults as OfficeSignerChainElementStoreEvent, kept as a separate verifier
 * class.
 */
package obnorix;

import java.util.EventObject;

public class OfficeVerifierChainElementStoreEvent extends EventObject {

    public int kind = 0;
    public byte[] body = null;
    public String URI = null;

    public OfficeVerifierChainElementStoreEvent(Object source) {
        super(source);
    }
}
