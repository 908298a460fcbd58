/*
 * Two public Strings, host and CANames, stay null until someone assigns them.
 */
package obnorix;

public class DTLSClientTLSCertNeededEvent extends java.util.EventObject {
public String host = null;
public String CANames = null;

    public DTLSClientTLSCertNeededEvent(Object source) {
	super(source);
    }

}
