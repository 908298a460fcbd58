package obnorix.Base;

import app.crypto.support.Copyable;

/**
 * Frame of TElCertificatePoliciesExtension.setValue, handed to readUserNotice; it reads nothing
 * from it.
 */
final class SBX509ExtNestedVars extends Copyable {

	public SBX509ExtNestedVars() { }
}
