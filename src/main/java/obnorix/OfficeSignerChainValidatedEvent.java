/*
 * Reports one validated chain through public fields. cancel starts false and, being public, can be
 * set by whoever handles the event.
 */
package obnorix;

import java.util.EventObject;

public class OfficeSignerChainValidatedEvent extends EventObject {

    public int index = 0;
    public String entityLabel = null;
    public String subjectRDN = null;
    public int validationResult = 0;
    public int validationDetails = 0;
    public boolean cancel = false;

    public OfficeSignerChainValidatedEvent(Object source) {
        super(source);
    }
}
