/*
 * Holds an error code and description, filled by fireError or after another handler threw.
 */
package obnorix;

import java.util.EventObject;

public class XMLVerifierErrorEvent extends EventObject  {

    public int errorCode = 0;

    public String description = null;


    public XMLVerifierErrorEvent(Object aSource) { super(aSource); }

}
