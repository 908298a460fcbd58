/*
 * Public fields describing one found timestamp, with certFound and both validate flags starting
 * false. The fields mirror OfficeSignerSignatureFoundEvent, with validateTimestamp in place of
 * validateSignature.
 */
package obnorix;

import java.util.EventObject;

public class OfficeSignerTimestampFoundEvent extends EventObject {

    public int index = 0;
    public String entityLabel = null;
    public String issuerRDN = null;
    public byte[] serialNumber = null;
    public byte[] subjectKeyID = null;
    public boolean certFound = false;
    public boolean validateTimestamp = false;
    public boolean validateChain = false;

    public OfficeSignerTimestampFoundEvent(Object source) {
        super(source);
    }
}
