package obnorix;

import java.util.EventObject;

/**
 *  Information about errors during data processing.
 */
public class IMAPClientErrorEvent extends EventObject {

/**
 * errorCode starts at 0 and description at null until they are filled in.
 */
public int errorCode = 0;
/**
 *  Provides the error code (if applicable).
 */

public String description = null;
/**
 *  A text description of the error.
 */


    public IMAPClientErrorEvent(Object source) {
    super(source);
    }

}
