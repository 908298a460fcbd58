/*
 * Asks a listener for a key's passphrase; PGPWriter copies passphrase and skip back once the
 * handler runs.
 */
package obnorix;

import java.util.EventObject;

public class PGPWriterKeyPassphraseNeededEvent extends EventObject {

	  public String keyID = null;
	  public String userID = null;
	  public boolean mainKey = false;
	  public String passphrase = null;
	  public boolean skip = false;

	  public PGPWriterKeyPassphraseNeededEvent(Object source) {
	    super(source);
	  }
	  
}
