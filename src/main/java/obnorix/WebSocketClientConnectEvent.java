package obnorix;

import java.util.EventObject;

/**
 * Carries the key, subprotocol and extensions of an established connection.
 */
public class WebSocketClientConnectEvent extends EventObject {

public String key = null;

/**
 * Selected protocol, if any 
 */
public String subProtocol = null;

/**
 * Extensions, if any 
 */
public String extensions = null;

public WebSocketClientConnectEvent(Object source) {
 super(source);
 }


}
