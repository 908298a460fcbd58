/*
 * Holds a reference to a WS-Security signature handler, null until assigned.
 */
package obnorix.SOAP.Security;

import app.crypto.support.Copyable;

final class SBXMLSOAPSecurityContext extends Copyable {

	public TElXMLWSSSignatureHandler self;

	public SBXMLSOAPSecurityContext() {
		self = null;
	}

}
