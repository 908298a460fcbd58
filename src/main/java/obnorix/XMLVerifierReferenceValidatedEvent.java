/*
 * Reports one checked reference: its index, id, URI and type, plus the digest result that
 * fireReferenceValidated copies from its aValid argument.
 */
package obnorix;

import java.util.EventObject;

public class XMLVerifierReferenceValidatedEvent extends EventObject  {

    public int referenceIndex = 0;

    public String ID = null;

    public String URI = null;

    public String refType = null;

    public boolean digestValid = false;


    public XMLVerifierReferenceValidatedEvent(Object aSource) { super(aSource); }

}
