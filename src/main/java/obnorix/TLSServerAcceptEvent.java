package obnorix;

import java.util.EventObject;

/**
 * This event is fired when a new connection is coming in. To reject the connection, set the <code>Accept</code> parameter to <code>false</code>.
 */
public class TLSServerAcceptEvent extends EventObject {
    /** Represents the Address of the incoming connection.
     */
    public String remoteAddress = null;
    /** The port number of the incoming connection.
     */
    public int remotePort = 0;
    /** Set this to true to accept the connection and to false to reject it.
     */
    public boolean accept = false;

    /**
     * The source is the TLSServer firing the event. That server sets accept from the engine's
     * value before the handler runs.
     */
    public TLSServerAcceptEvent(Object source) {
        super(source);
    }
}
