package obnorix;

import java.util.EventObject;

/**
 *  Reports start of authentication.
 */
public class IMAPClientAuthStartEvent extends EventObject {

public String usableAuths = null;
/**
 *  Contains a list of authentication methods that can be used for authentication.
 */


    public IMAPClientAuthStartEvent(Object source) {
    // EventObject rejects a null source with IllegalArgumentException.
    super(source);
    }

}
