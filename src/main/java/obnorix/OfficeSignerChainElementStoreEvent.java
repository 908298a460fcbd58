/*
 * Carries a chain element's kind, body bytes and URI in public fields, all zero or null until set.
 */
package obnorix;

import java.util.EventObject;

public class OfficeSignerChainElementStoreEvent extends EventObject {

    public int kind = 0;
    public byte[] body = null;
    public String URI = null;

    public OfficeSignerChainElementStoreEvent(Object source) {
        super(source);
    }
}
