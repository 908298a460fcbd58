package obnorix;

import java.util.EventObject;

/**
 Carries the data of an Rnd Error event.
 */
public class RndErrorEvent extends EventObject {
    
    /// <summary>
    /// Creates an instance of the class.
    /// </summary>
    public RndErrorEvent(Object source) {
        // The source is the Rnd component raising the event; EventObject rejects a null source.
        super (source);
    }

    /**
     * Contains the ObnoRix error code.
     */
    public int errorCode = 0;

    /**
     * Contains the error message text.
     */
    public String description = null;

}
