package obnorix;

import java.util.EventObject;

/**
 *  Reports sending of a new command to the server.
 */
public class IMAPClientCommandEvent extends EventObject {

/**
 * Only the command tag is carried; raw data comes in IMAPClientCommandDataEvent.
 */
public String cmd = null;
/**
 *  Command tag.
 */


    public IMAPClientCommandEvent(Object source) {
    super(source);
    }

}
