/*
 * Adds a long connectionID, 0 by default, to five String fields that all start null and are
 * publicly writable.
 */
package obnorix;

public class DTLSServerExternalSignEvent extends java.util.EventObject {
public long connectionID = 0;
public String operationId = null;
public String hashAlgorithm = null;
public String pars = null;
public String data = null;
public String signedData = null;

    public DTLSServerExternalSignEvent(Object source) {
	super(source);
    }

}
