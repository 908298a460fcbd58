package obnorix;

import java.util.EventObject;

/**
 *  Reports a parsed mailbox info.
 */
public class IMAPClientMailboxInfoEvent extends EventObject {

/**
 * Every count and UID field is an int starting at 0; name starts null.
 */
public String name = null;
/**
 *  Mailbox name.
 */

public int totalMessages = 0;
/**
 *  Total number of messages in the mailbox.
 */

public int recentMessages = 0;
/**
 *  Number of recent messages.
 */

public int unseenMessages = 0;
/**
 *  Unseen messages count.
 */

public int nextUID = 0;
/**
 *  Next UID (unique identifier) number for the mailbox.
 */

public int UIDValidity = 0;
/**
 *  UID validity value.
 */


    public IMAPClientMailboxInfoEvent(Object source) {
    super(source);
    }

}
