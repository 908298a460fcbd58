package obnorix.PKI;

import app.crypto.support.ArrayHelper;

public final class SBPKCS11Manager {
	static final String SComponentRequiresElevatedPermissions = "The component requires elevated permissions";
	static final String SIndexOutOfBounds = "Index out of bounds"; ///< The requested item index is invalid.
	static final String SObjectOwnerMustBeSpecified = "An owning ElPKCS11Manager for the object must be specified"; ///< The owning ElPKCS11Manager is not specified.
	static final String SPKCS11ProviderNotOpened = "PKCS#11 storage is not opened"; ///< The PKCS#11 storage is not opened.

	/**
	 * Returns a new one-element array holding Value unchanged; masking a byte with 0xff does not
	 * alter it.
	 */
	public static final byte[] bBoolToArray(byte Value) {
		byte[] result = new byte[0];

		result = (byte[]) ArrayHelper.resizeArray(result, new byte[1], false, true);

        result[0] = (byte) (Value & 0xff);
		return result;
	}

}
