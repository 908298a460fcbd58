package obnorix;

import java.util.EventObject;

/**
 *  Reports a discovered mailbox.
 */
public class IMAPClientMailboxFoundEvent extends EventObject {

/**
 * delimiter starts null and, per its doc, applies only when there is a hierarchy.
 */
public String name = null;
/**
 *  Mailbox name.
 */

public String delimiter = null;
/**
 *  Hierarchy delimiter, if applicable.
 */

public int attributes = 0;
/**
 *  Mailbox attributes.
 */


    public IMAPClientMailboxFoundEvent(Object source) {
    super(source);
    }

}
