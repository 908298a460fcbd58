/*
 * Plain data holder: five public String fields, all null at start, that any holder of the event
 * may read or overwrite.
 */
package obnorix;

public class DTLSClientExternalSignEvent extends java.util.EventObject {
public String operationId = null;
public String hashAlgorithm = null;
public String pars = null;
public String data = null;
public String signedData = null;

    public DTLSClientExternalSignEvent(Object source) {
	super(source);
    }

}
