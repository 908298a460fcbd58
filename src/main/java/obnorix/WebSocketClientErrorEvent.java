package obnorix;

import java.util.EventObject;

/**
 * Reports errors in the client operation. 
 */
public class WebSocketClientErrorEvent extends EventObject {

/**
 * Error code  
 */
public int errorCode = 0;

/**
 * Indicates whether the error is fatal or not 
 */
public boolean fatal = false;

/**
 * Indicates which party caused the error 
 */
public boolean remote = false;

/**
 * Description of the error 
 */
public String description = null;

/**
 * Error reports for failing handlers leave fatal and remote false; only fireError sets them.
 */
public WebSocketClientErrorEvent(Object source) {
 super(source);
 }


}
