/*
 * Public fields naming a needed chain element, starting at zero or null; EventObject keeps the
 * source.
 */
package obnorix;

import java.util.EventObject;

public class OfficeSignerChainElementNeededEvent extends EventObject {

    public int kind = 0;
    public String certRDN = null;
    public String CACertRDN = null;

    public OfficeSignerChainElementNeededEvent(Object source) {
        super(source);
    }
}
