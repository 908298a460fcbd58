/*
 * Same public fields and defaults as OfficeSignerChainElementDownloadEvent, kept as a separate
 * verifier class.
 */
package obnorix;

import java.util.EventObject;

public class OfficeVerifierChainElementDownloadEvent extends EventObject {

    public int kind = 0;
    public String certRDN = null;
    public String CACertRDN = null;
    public String location = null;
    public int action = 0;

    public OfficeVerifierChainElementDownloadEvent(Object source) {
        super(source);
    }
}
