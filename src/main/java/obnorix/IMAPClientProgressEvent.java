package obnorix;

import java.util.EventObject;

/**
 *  Reports the progress of IMAP operations.
 */
public class IMAPClientProgressEvent extends EventObject {

/**
 * total and current are longs starting at 0; cancel starts false until a handler sets it.
 */
public long total = 0;
/**
 *  Total number of messages to be processed, if applicable.
 */

public long current = 0;
/**
 *  The number of last processed message.
 */

public boolean cancel = false;
/**
 *  Set this parameter to 'true' to cancel the operation.
 */


    public IMAPClientProgressEvent(Object source) {
    super(source);
    }

}
