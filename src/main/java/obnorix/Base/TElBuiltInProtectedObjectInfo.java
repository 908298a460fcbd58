/*
 * Pairs a protection-info object with an encapsulated container element. Both references are
 * stored exactly as passed and returned unchanged by the getters. The no-argument constructor
 * leaves both null.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

class TElBuiltInProtectedObjectInfo extends DestructibleObject {
	protected TElBuiltInCryptoKeyContainerFileProtectionInfo FProtection;
	protected TElBuiltInCryptoKeyContainerFileEncapsulatedElement FElement;

	public TElBuiltInProtectedObjectInfo(
			TElBuiltInCryptoKeyContainerFileProtectionInfo Protection,
			TElBuiltInCryptoKeyContainerFileEncapsulatedElement Element) {
		super();
		this.FProtection = Protection;
		this.FElement = Element;
	}

	public TElBuiltInProtectedObjectInfo() {
		super();
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {

	}

	public TElBuiltInCryptoKeyContainerFileEncapsulatedElement getElement() {
		return this.FElement;
	}

	public TElBuiltInCryptoKeyContainerFileProtectionInfo getProtection() {
		return this.FProtection;
	}
}
