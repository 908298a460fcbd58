/*
 * Reports one validated timestamp through public fields. It has the identity fields of
 * OfficeSignerTimestampFoundEvent, the time as a string, three int result codes starting at zero
 * and a cancel flag starting false.
 */
package obnorix;

import java.util.EventObject;

public class OfficeSignerTimestampValidatedEvent extends EventObject {

    public int index = 0;
    public String entityLabel = null;
    public String issuerRDN = null;
    public byte[] serialNumber = null;
    public byte[] subjectKeyID = null;
    public String time = null;
    public int validationResult = 0;
    public int chainValidationResult = 0;
    public int chainValidationDetails = 0;
    public boolean cancel = false;

    public OfficeSignerTimestampValidatedEvent(Object source) {
        super(source);
    }
}
