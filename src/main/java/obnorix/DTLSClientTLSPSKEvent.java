/*
 * host and hint are public Strings, both null until assigned.
 */
package obnorix;

public class DTLSClientTLSPSKEvent extends java.util.EventObject {
public String host = null;
public String hint = null;

    public DTLSClientTLSPSKEvent(Object source) {
	super(source);
    }

}
