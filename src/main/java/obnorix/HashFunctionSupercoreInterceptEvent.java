package obnorix;

import java.util.EventObject;

/**
 *  Fired every time a SBSP message is sent to or received from the SBSC1000 server. If you are not sending SBSP commands yourself, most of this event's parameters can be ignored.
 */
public class HashFunctionSupercoreInterceptEvent extends EventObject {

/**
 * No initializers here. HashFunction.fireSupercoreIntercept sets all three fields before calling
 * the listener.
 */
public int opId;
/**
 *  ID of the command processed.
 */

public String id;
/**
 *  ID string.
 */

public Object obj;
/**
 *  Reserved for future use. The format and datatype of this parameter may change in future versions of the class.
 */


    public HashFunctionSupercoreInterceptEvent(Object source) {
    super(source);
    }

}
