/*
 * Sets the naming defaults for XML signature properties: name prefix "Signature", the XML-DSig
 * namespace, and the "ds" element prefix.
 */
package obnorix.XML.Security;

public class TElXMLSignatureProperties extends TElXMLProperties {
	static {
		fpc_init_typed_consts_helper();
	}

	public TElXMLSignatureProperties()  {
		super();
		FNamePrefix = "Signature";
		FNamespaceURI = "http://www.w3.org/2000/09/xmldsig#";
		FPrefix = "ds";
	}
	public static void fpc_init_typed_consts_helper() {
	} // fpc_init_typed_consts_helper

} // TElXMLSignatureProperties class
