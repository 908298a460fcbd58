/*
 * Holds the data of one chain-element download in public fields kind, action, certRDN, CACertRDN
 * and location.
 */
package obnorix;

import java.util.EventObject;

public class JAdESSignerChainElementDownloadEvent extends EventObject {
	public int kind = 0;
	public String certRDN = null;
    public String CACertRDN = null;
	public String location = null;
	public int action = 0;

	public JAdESSignerChainElementDownloadEvent(Object source) {
	    super(source);
	}

}
