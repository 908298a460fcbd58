/*
 * Public fields describing one step of chain validation progress, each null or zero until filled
 * in.
 */
package obnorix;

import java.util.EventObject;

public class OfficeSignerChainValidationProgressEvent extends EventObject {

    public String eventKind = null;
    public String certRDN = null;
    public String CACertRDN = null;
    public int action = 0;

    public OfficeSignerChainValidationProgressEvent(Object source) {
        super(source);
    }
}
