/*
 * Event passed to the error handler, holding a code and description that start as 0 and null.
 */
package obnorix;

import java.util.EventObject;

/**
 * Information about errors during key/certificate processing.
 */
public class CryptoKeyStorageErrorEvent extends EventObject {
    public int errorCode;

	public String description;

	public CryptoKeyStorageErrorEvent(Object source) {
		super(source);

		errorCode = 0;
		description = null;
	}

}
