package obnorix;

import java.util.EventObject;

/**
 *  Reports an error that occurred during the hashing operation.
 */
public class HashFunctionErrorEvent extends EventObject {

/**
 * errorCode starts at 0, which the field's doc treats as no error.
 */
public int errorCode = 0;
/**
 *  The error code (0 for no error).
 */

public String description = null;
/**
 *  The error description text.
 */


    public HashFunctionErrorEvent(Object source) {
    super(source);
    }

}
