/*
 * Public fields reporting one validated signature, with an int validation result starting at zero
 * and a cancel flag starting false.
 */
package obnorix;

import java.util.EventObject;

public class OfficeSignerSignatureValidatedEvent extends EventObject {

    public int index = 0;
    public String entityLabel = null;
    public String issuerRDN = null;
    public byte[] serialNumber = null;
    public byte[] subjectKeyID = null;
    public int validationResult = 0;
    public boolean cancel = false;

    public OfficeSignerSignatureValidatedEvent(Object source) {
        super(source);
    }
}
