/*
 * Provides static WS-Security helpers over the XML DOM: reading and writing an element's Id
 * attribute, and mapping a security token type to its X.509 token profile value-type URI.
 * wsuGetElementId and wsuSetElementId share the same attribute match, so the attribute the getter
 * reports is the one the setter overwrites. The class also holds the error message texts and the
 * reference-type codes used by the WS-Security code.
 */
package obnorix.SOAP.Security;

import obnorix.Base.SBStrUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public final class SBXMLWSSCore {
	static final String SWSSNoHeaderBlockAvailable = "No header block available.";
	static final String SWSSUsernameTokenUsernameElementExists = "UsernameToken element already contains a Username element";
	static final String SWSSUsernameTokenPasswordElementExists = "UsernameToken element already contains a Password element";
	static final String SWSSUsernameTokenNonceElementExists = "UsernameToken element already contains a Nonce element";
	static final String SWSSUsernameTokenCreatedElementExists = "UsernameToken element already contains a Created element";
	static final String SWSSTimestampCreatedElementExists = "Timestamp element already contains a Created element";
	static final String SWSSTimestampExpiresElementExists = "Timestamp element already contains a Expires element";
	static final String SWSSNonceNotLoaded = "Nonce is not loaded";
	static final String SWSSDateTimeNotLoaded = "DateTime is not loaded";
	static final String SWSSPasswordNotLoaded = "Password is not loaded";
	static final String SWSSBinarySecurityTokenNotLoaded = "BinarySecurityToken is not loaded";
	static final String SWSSElementNotLoaded = "Element is not loaded";
	static final String SWSSTokenNotLoaded = "Token is not loaded";
	static final String SWSSInvalidValueType = "Invalid value type";
	static final String SWSSFailedToAddToken = "Cannot add/move token element";
	public static final short wsrtNone = 0;
	public static final short wsrtReference = 1;
	public static final short wsrtKeyIdentifier = 2;
	public static final short wsrtEmbeddedReference = 3;

	public static final String wsuGetElementId(
			TElXMLDOMElement element) {
		int i;
		int clpSrc1;
		TElXMLDOMNode attr;

		// A null element is rejected with error code 725003 before any attribute is read.
		if (element == null) {
			throw new EElXMLWSSError(725003, "No XML element available.");

		} else {
			// With no attributes the bound is -1, the loop is skipped and the empty string is
			// returned.
			clpSrc1 = element.getAttributes().getCount() - 1;
			for (i = 0; (i <= (clpSrc1)); i++) {
				attr = element.getAttributes().getItem_2(i);

				// node type 2 is an attribute node
				if (attr.getNodeType() == 2) {
					// Matches Id, ID or id in the wsu utility namespace, the wsse secext namespace
					// or no namespace; the first match in attribute order wins, so for
					// wsu:Id="body-1" the result is body-1, while an id in any other namespace is
					// ignored.
					if (((attr.getLocalName().equals("Id")) || (attr.getLocalName().equals("ID"))
							|| (attr.getLocalName().equals("id")))
							&& ((attr.getNamespaceURI().equals(
									"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd"))
									|| (SBStrUtils.stringIsEmpty(attr.getNamespaceURI()))
									|| (attr.getNamespaceURI().equals(
											"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd")))) {
						return attr.getNodeValue();
					}
				}
			}
			return "";
		}
	}

	public static final void wsuSetElementId(
			TElXMLDOMElement element, String s) {
		int i;
		int clpSrc1;
		TElXMLDOMNode attr;

		if (element == null) {
			throw new EElXMLWSSError(725003, "No XML element available.");
		} else {
			clpSrc1 = element.getAttributes().getCount() - 1;
			for (i = 0; (i <= (clpSrc1)); i++) {
				attr = element.getAttributes().getItem_2(i);
				// node type 2 is an attribute node
				if (attr.getNodeType() == 2) {
					if (((attr.getLocalName().equals("Id")) || (attr.getLocalName().equals("ID"))
							|| (attr.getLocalName().equals("id")))
							&& ((attr.getNamespaceURI().equals(
									"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd"))
									|| (SBStrUtils.stringIsEmpty(attr.getNamespaceURI()))
									|| (attr.getNamespaceURI().equals(
											"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd")))) {
						// Only the first matching attribute is changed, so a plain id="a" with no
						// namespace is overwritten rather than a new wsu:Id being added.
						attr.setNodeValue(s);
						return;
					}
				}
			}

			// Reached only when no attribute matched; the new attribute uses the wsu prefix and
			// utility namespace, so wsuGetElementId finds it afterwards.
			element.setAttributeNS(
					"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd",
					"wsu:Id", s);
		}
	}

	public static final String wsseTokenTypeToURI(
			TSBXMLWSSETokenType tokenType) {
		// Ordinals 0, 1 and 2 map to the X509v3, PKCS7 and X509PKIPathv1 URIs; any other ordinal
		// yields SBXMLDefs.EmptyXMLString. A null tokenType fails with NullPointerException at
		// this call.
		switch (tokenType.fpcOrdinal()) {
		case 0:
			return "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509v3";
		case 1:
			return "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#PKCS7";
		case 2:
			return "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509PKIPathv1";
		default:
			return SBXMLDefs.EmptyXMLString;
		}
	}

	public SBXMLWSSCore() {
	}

}
