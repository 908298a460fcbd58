/*
 * Registers the SOAP and WS-Security signature handler classes with SBXMLSOAP when this class is
 * loaded, and offers the matching unregistration. The static block calls initialize, which checks
 * the Initialized flag so that registration through initialize happens once however often it is
 * called. internalFinalize removes both handlers in the same order they were added.
 */
package obnorix.SOAP.Security;

import obnorix.SOAP.SBXMLSOAP;

public final class SBXMLSOAPSecurity {
	static boolean Initialized;

	static {
		initialize();
	};

	private static final void finalizeUnit() {
		internalFinalize();
	}

	public static final void initialize() {
		if (!Initialized) {
			// The flag is set before registering, so a call to initialize made during registration
			// returns at once instead of registering twice.
			Initialized = true;
			internalInitialize();
		}
	}

	public static final void internalFinalize() {
		SBXMLSOAP.unregisterSecurityHandler(TElXMLSOAPSignatureHandler.class);
		SBXMLSOAP.unregisterSecurityHandler(TElXMLWSSSignatureHandler.class);
	}

	public static final void internalInitialize() {
		SBXMLSOAP.registerSecurityHandler(TElXMLSOAPSignatureHandler.class);
		SBXMLSOAP.registerSecurityHandler(TElXMLWSSSignatureHandler.class);
	}

	static final String SSOAPInvalidParametersCombination = "This combination of parameters could not be used for this signature handler";
	static final String SSOAPFailedToChangeSecurityHeaderBlock = "Failed to change security header block for calculated signature";
	static final String SSOAPFailedToModifySignatureElement = "Failed to modify signature element";
	static final String SSOAPSignatureHandlerNotAttached = "The signature handler is not attached to the envelope";

	public SBXMLSOAPSecurity() {
	}

}
