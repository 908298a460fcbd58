/*
 * Passed to resolveReference with a reference index and URI, and fireResolveReference reads
 * nothing back from it.
 */
package obnorix;

import java.util.EventObject;

public class XMLVerifierResolveReferenceEvent extends EventObject  {

    public int referenceIndex = 0;

    public String URI = null;


    public XMLVerifierResolveReferenceEvent(Object aSource) { super(aSource); }

}
