package obnorix;

import java.util.EventObject;

/**
 * Is fired when a new timestamp is about to be added to a signature.
 */
public class PDFSignerTimestampRequestEvent extends EventObject {

    /**
     * Target time-stamping authority URL.
     */
    public String TSA = null;
    /**
     * Time-stamping request content.
     */
    public String timestampRequest = null;
    /**
     * Time-stamping response content.
     */
    public String timestampResponse = null;
    /**
     * Set to true to suppress the default action.
     */
    public boolean suppressDefault = false;

    /**
     * The TSA, request and response are Strings. timestampResponse starts null and suppressDefault
     * starts false.
     */
    public PDFSignerTimestampRequestEvent(Object source) {
        super(source);
    }
}
