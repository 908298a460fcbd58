package obnorix;

import java.util.EventObject;

/**
 *  Reports a reply to the command.
 */
public class IMAPClientCommandReplyEvent extends EventObject {

/**
 * cmd is the tag of the command this reply answers.
 */
public String cmd = null;
/**
 *  Command tag.
 */

public String reply = null;
/**
 *  Command reply.
 */


    public IMAPClientCommandReplyEvent(Object source) {
    super(source);
    }

}
