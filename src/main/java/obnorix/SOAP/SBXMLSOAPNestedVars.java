/*
 * Mutable holder with a single public field referencing a SOAP message.
 */
package obnorix.SOAP;

import app.crypto.support.Copyable;

final class SBXMLSOAPNestedVars extends Copyable
{
	public SBXMLSOAPNestedVars() { }

	public TElXMLSOAPMessage self;
}
