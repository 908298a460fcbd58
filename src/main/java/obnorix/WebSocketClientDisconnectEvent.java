/*
 * Carries a disconnect notification whose only data is its source object.
 */
package obnorix;

import java.util.EventObject;

public class WebSocketClientDisconnectEvent extends EventObject {

public WebSocketClientDisconnectEvent(Object source) {
 super(source);
 }


}
