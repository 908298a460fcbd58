/*
 * Holds a reference to a binary security token, null until assigned.
 */
package obnorix.SOAP.Security;

import app.crypto.support.Copyable;

final class SBXMLWSSCoreContext extends Copyable {

	public TElXMLWSSEBinarySecurityToken self;

	public SBXMLWSSCoreContext() {
		self = null;
	}

}
