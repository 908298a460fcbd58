package obnorix;

import java.util.EventObject;

/**
 * Carries one received chunk of a binary message.
 */
public class WebSocketClientBinaryDataEvent extends EventObject {

public byte[] buffer = null;

/**
 * Information about whether the received chunk is at the end of message 
 */
public boolean last = false;

public WebSocketClientBinaryDataEvent(Object source) {
 super(source);
 }


}
