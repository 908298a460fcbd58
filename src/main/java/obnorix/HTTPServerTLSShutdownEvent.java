package obnorix;

import java.util.EventObject;

/**
 *  Reports SSL shutdown by the client.
 */
public class HTTPServerTLSShutdownEvent extends EventObject {

public long connectionID = 0;
/**
 *  Identifies the connection.
 */


    public HTTPServerTLSShutdownEvent(Object source) {
    // EventObject rejects a null source with IllegalArgumentException.
    super(source);
    }

}
