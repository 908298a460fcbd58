/*
 * Holds the KMIP provider's switches: which kinds of operations it is used for, whether it always
 * checks the server, and whether it creates public key objects. init sets the defaults, and assign
 * copies every switch from another KMIP options object after the base class copies its own
 * settings.
 */
package obnorix.KMIPClient;

import obnorix.Base.TElCustomCryptoProviderOptions;

public class TElKMIPCryptoProviderOptions extends TElCustomCryptoProviderOptions {
	protected boolean FUseForPublicKeyOperations;
	protected boolean FUseForSymmetricKeyOperations;
	protected boolean FUseForHashingOperations;
	protected boolean FUseForNonPrivateOperations;
	protected boolean FAlwaysCheckServer;
	protected boolean FCreatePublicKeyObjects;

	public void assign(TElCustomCryptoProviderOptions AOptions) {
		super.assign(AOptions);
		// When AOptions is only a base-class options object, just the inherited settings are
		// copied and the six KMIP switches keep their current values.
		if (AOptions instanceof TElKMIPCryptoProviderOptions) {
			TElKMIPCryptoProviderOptions tmp = (TElKMIPCryptoProviderOptions)AOptions;
			FUseForPublicKeyOperations = tmp.FUseForPublicKeyOperations;
			FUseForSymmetricKeyOperations = tmp.FUseForSymmetricKeyOperations;
			FUseForHashingOperations = tmp.FUseForHashingOperations;
			FUseForNonPrivateOperations = tmp.FUseForNonPrivateOperations;
			FAlwaysCheckServer = tmp.FAlwaysCheckServer;
			FCreatePublicKeyObjects = tmp.FCreatePublicKeyObjects;
		}
	}

	public boolean getAlwaysCheckServer() {
		return FAlwaysCheckServer;
	}

	public boolean getCreatePublicKeyObjects() {
		return FCreatePublicKeyObjects;
	}

	public boolean getUseForHashingOperations() {
		return FUseForHashingOperations;
	}

	public boolean getUseForNonPrivateOperations() {
		return FUseForNonPrivateOperations;
	}

	public boolean getUseForPublicKeyOperations() {
		return FUseForPublicKeyOperations;
	}

	public boolean getUseForSymmetricKeyOperations() {
		return FUseForSymmetricKeyOperations;
	}

	/**
	 * Calls the base init first, then turns on all four UseFor switches and CreatePublicKeyObjects
	 * and turns off AlwaysCheckServer. A fresh options object therefore starts with five of its
	 * six switches on.
	 */
	public void init() {
		super.init();
		FUseForPublicKeyOperations = true;
		FUseForSymmetricKeyOperations = true;
		FUseForHashingOperations = true;
		FUseForNonPrivateOperations = true;
		FAlwaysCheckServer = false;
		FCreatePublicKeyObjects = true;
	}

	public void setAlwaysCheckServer(boolean AValue) {
		FAlwaysCheckServer = AValue;
	}

	public void setCreatePublicKeyObjects(boolean AValue) {
		FCreatePublicKeyObjects = AValue;
	}

	public void setUseForHashingOperations(boolean AValue) {
		FUseForHashingOperations = AValue;
	}

	public void setUseForNonPrivateOperations(boolean AValue) {
		FUseForNonPrivateOperations = AValue;
	}

	public void setUseForPublicKeyOperations(boolean AValue) {
		FUseForPublicKeyOperations = AValue;
	}

	public void setUseForSymmetricKeyOperations(boolean AValue) {
		FUseForSymmetricKeyOperations = AValue;
	}

	public static void fpc_init_typed_consts_helper() {
	}


	static {
		fpc_init_typed_consts_helper();
	}
}
