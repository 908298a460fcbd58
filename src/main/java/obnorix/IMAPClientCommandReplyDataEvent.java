package obnorix;

import java.util.EventObject;

/**
 *  Reports raw data for the sent command with a reply.
 */
public class IMAPClientCommandReplyDataEvent extends EventObject {

/**
 * data holds the unparsed reply; the parsed form comes through IMAPClientCommandReplyEvent.
 */
public String cmd = null;
/**
 *  Command tag.
 */

public String data = null;
/**
 *  Raw (unparsed) data of the command reply.
 */


    public IMAPClientCommandReplyDataEvent(Object source) {
    super(source);
    }

}
