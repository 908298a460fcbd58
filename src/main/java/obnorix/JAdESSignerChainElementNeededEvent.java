/*
 * Holds the data of a chain-element-needed event: kind, certRDN and CACertRDN, all public.
 */
package obnorix;

import java.util.EventObject;

public class JAdESSignerChainElementNeededEvent extends EventObject {
	public int kind = 0;
	public String certRDN = null;
    public String CACertRDN = null;

	public JAdESSignerChainElementNeededEvent(Object source) {
	    super(source);
	}

}
