/*
 * Carries a TSA, request and response strings, all null at first, plus a suppressDefault flag that
 * starts false.
 */
package obnorix;

import java.util.EventObject;

public class OfficeSignerTimestampRequestEvent extends EventObject {

    public String TSA = null;
    public String timestampRequest = null;
    public String timestampResponse = null;
    public boolean suppressDefault = false;

    public OfficeSignerTimestampRequestEvent(Object source) {
        super(source);
    }
}
