/*
 * Public mutable fields carrying a chain element download, each starting at zero or null, with the
 * source kept by EventObject.
 */
package obnorix;

import java.util.EventObject;

public class OfficeSignerChainElementDownloadEvent extends EventObject {

    public int kind = 0;
    public String certRDN = null;
    public String CACertRDN = null;
    public String location = null;
    public int action = 0;

    public OfficeSignerChainElementDownloadEvent(Object source) {
        super(source);
    }
}
