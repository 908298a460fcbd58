package obnorix;

import java.util.EventObject;

/**
 *  Reports successful authentication.
 */
public class IMAPClientAuthSucceededEvent extends EventObject {

/**
 * auth names the method that succeeded and starts null.
 */
public String auth = null;
/**
 *  Authentication method used.
 */


    public IMAPClientAuthSucceededEvent(Object source) {
    super(source);
    }

}
