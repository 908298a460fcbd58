package obnorix;

import java.util.EventObject;

/**
* Contains details on the occurred error.
*
*/
public class PDFEncryptorErrorEvent extends EventObject {

    /**
     * An error code.
     */
    public int errorCode = 0;

    /**
     * A textual error description.
     */
    public String description = null;


    /**
     * Also raised for exceptions thrown by the other event handlers.
     */
    public PDFEncryptorErrorEvent(Object source) {
        super(source);
    }
}
