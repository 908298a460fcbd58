package obnorix.SOAP.Client;

/**
 * What the last SOAP call returned: nothing yet, a SOAP message, another XML document or a plain stream.
 */
public enum TSBXMLSOAPResponseType {
	None, SOAPMessage, XMLDocument, Stream;

	public final int fpcOrdinal() {
		return ordinal();
	}
}
