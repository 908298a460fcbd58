package obnorix;

import java.util.EventObject;

/**
 Carries the data of an Rnd SupercoreIntercept event.
 */
public class RndSupercoreInterceptEvent extends EventObject {

    /**
     * Filled by Rnd.fireSupercoreIntercept from its opId, id and obj arguments.
     */
    public int opId = 0;

    public String id = null;

    public Object obj;

    /// <summary>
    /// Creates an instance of the class.
    /// </summary>
    public RndSupercoreInterceptEvent(Object source) {
        super (source);
    }



}
