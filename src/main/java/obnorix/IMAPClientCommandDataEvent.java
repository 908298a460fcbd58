package obnorix;

import java.util.EventObject;

/**
 *  Reports raw data for the sent command.
 */
public class IMAPClientCommandDataEvent extends EventObject {

/**
 * cmd carries the command tag, not the command text.
 */
public String cmd = null;
/**
 *  Command tag.
 */

public String data = null;
/**
 *  Raw (unparsed) data for the command.
 */


    public IMAPClientCommandDataEvent(Object source) {
    super(source);
    }

}
