/*
 * Public fields describing one found signature. certFound and the two validate flags start false,
 * and the byte array fields hold whatever arrays are assigned to them, with no copying.
 */
package obnorix;

import java.util.EventObject;

public class OfficeSignerSignatureFoundEvent extends EventObject {

    public int index = 0;
    public String entityLabel = null;
    public String issuerRDN = null;
    public byte[] serialNumber = null;
    public byte[] subjectKeyID = null;
    public boolean certFound = false;
    public boolean validateSignature = false;
    public boolean validateChain = false;

    public OfficeSignerSignatureFoundEvent(Object source) {
        super(source);
    }
}
