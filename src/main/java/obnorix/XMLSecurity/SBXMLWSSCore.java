/*
 * Static helpers for WS-Security markup. wsseTokenTypeToURI maps a token type's ordinal to an
 * X.509 token profile URI. wsuGetElementId and wsuSetElementId read and write an element's Id
 * attribute. The getter and the setter use the same matching rule: an attribute node whose local
 * name is Id, ID or id, and whose namespace is the wsu utility URI, the secext URI or empty.
 * Because of this, a value the setter writes into an existing attribute is the one the getter
 * returns. The class keeps no state; besides the methods it holds package-level message texts and
 * four reference-type codes.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public final class SBXMLWSSCore
{
    /**
     * Message texts are package-private, so only classes in obnorix.XMLSecurity can reach them.
     */
    static final String SWSSTokenNotLoaded = "Token is not loaded";
    static final String SWSSFailedToAddToken = "Cannot add/move token element";
    static final String SWSSInvalidValueType = "Invalid value type";
    static final String SWSSBinarySecurityTokenNotLoaded = "BinarySecurityToken is not loaded";
    static final String SWSSNonceNotLoaded = "Nonce is not loaded";
    static final String SWSSPasswordNotLoaded = "Password is not loaded";
    static final String SWSSDateTimeNotLoaded = "DateTime is not loaded";
    static final String SWSSElementNotLoaded = "Element is not loaded";
    static final String SWSSUsernameTokenUsernameElementExists = "UsernameToken element already contains a Username element";
    static final String SWSSUsernameTokenPasswordElementExists = "UsernameToken element already contains a Password element";
    static final String SWSSUsernameTokenNonceElementExists = "UsernameToken element already contains a Nonce element";
    static final String SWSSUsernameTokenCreatedElementExists = "UsernameToken element already contains a Created element";
    static final String SWSSTimestampExpiresElementExists = "Timestamp element already contains a Expires element";
    static final String SWSSTimestampCreatedElementExists = "Timestamp element already contains a Created element";
    static final String SWSSNoHeaderBlockAvailable = "No header block available.";

    /**
     * The reference-type codes are the distinct values 0 to 3. Code that passes a bare short sees
     * only the number, so renumbering a constant changes what existing values mean.
     */
    public static final short wsrtNone = 0x00;
    public static final short wsrtReference = 0x01;
    public static final short wsrtKeyIdentifier = 0x02;
    public static final short wsrtEmbeddedReference = 0x03;

    /**
     * Returns the URI associated with the specified WSSE token type.
     */
    public static final String wsseTokenTypeToURI(TSBXMLWSSETokenType tokenType)
    {
        // Dispatch is on the ordinal, not on the constant itself. Ordinal 0 yields the X509v3 URI,
        // 1 the PKCS7 URI and 2 the X509PKIPathv1 URI. A null tokenType fails here with
        // NullPointerException.
        switch (tokenType.fpcOrdinal())
        {
            case 0x00:
                return "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509v3";

            case 0x01:
                return "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#PKCS7";

            case 0x02:
                return "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509PKIPathv1";

            // Any other ordinal returns SBXMLDefs.EmptyXMLString instead of throwing, so an
            // unmapped token type raises no error.
            default:
                return SBXMLDefs.EmptyXMLString;
        }
    }

    /**
     * Returns the contents of the Id attribute of the WSU element.
     */
    public static final String wsuGetElementId(TElXMLDOMElement oWSUElement)
    {
        // A null element is rejected before any attribute is read.
        if (oWSUElement == null)
            throw new EElXMLWSSError(725003, "No XML element available.");

        int nAttributeIndex;
        TElXMLDOMNode oAttribute;

        // Attributes are checked in list order and the first match wins. If an element carries
        // both id and wsu:Id, only the earlier one in the list is seen.
        for (nAttributeIndex = 0; nAttributeIndex < oWSUElement.getAttributes().getCount(); nAttributeIndex++)
        {
            oAttribute = oWSUElement.getAttributes().getItem_2(nAttributeIndex);
            // node type 2 is an attribute node
            if (oAttribute.getNodeType() == 2)
            {
                // Only these three exact spellings match; another casing such as iD is ignored.
                if ((ArrayHelper.compareStrings(oAttribute.getLocalName(),"Id") == 0) || (ArrayHelper.compareStrings(oAttribute.getLocalName(),"ID") == 0) || (ArrayHelper.compareStrings(oAttribute.getLocalName(),"id") == 0))
                {
                    // An attribute with an empty namespace is accepted as well as the two WSS
                    // namespaces, so a plain id="x" is returned as the element's Id.
                    if ((ArrayHelper.compareStrings(oAttribute.getNamespaceURI(),"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd") == 0) || (SBStrUtils.stringIsEmpty(oAttribute.getNamespaceURI())) || (ArrayHelper.compareStrings(oAttribute.getNamespaceURI(),"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd") == 0))
                    {
                        return oAttribute.getNodeValue();
                    }
                }
            }
        }

        // When no attribute matches, the result is an empty string rather than null, so an absent
        // Id and an empty Id look the same to callers.
        return "";
    }

    /**
     * Sets the contents of the Id attribute of the WSU element.
     */
    public static final void wsuSetElementId(TElXMLDOMElement oWSUElement, String sIdValue)
    {
        if (oWSUElement == null)
            throw new EElXMLWSSError(725003, "No XML element available.");

        int nAttributeIndex;
        TElXMLDOMNode oAttribute;

        for (nAttributeIndex = 0; nAttributeIndex < oWSUElement.getAttributes().getCount(); nAttributeIndex++)
        {
            oAttribute = oWSUElement.getAttributes().getItem_2(nAttributeIndex);
            // node type 2 is an attribute node
            if (oAttribute.getNodeType() == 2)
            {
                if ((ArrayHelper.compareStrings(oAttribute.getLocalName(),"Id") == 0) || (ArrayHelper.compareStrings(oAttribute.getLocalName(),"ID") == 0) || (ArrayHelper.compareStrings(oAttribute.getLocalName(),"id") == 0))
                {
                    if ((ArrayHelper.compareStrings(oAttribute.getNamespaceURI(),"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd") == 0) || (SBStrUtils.stringIsEmpty(oAttribute.getNamespaceURI())) || (ArrayHelper.compareStrings(oAttribute.getNamespaceURI(),"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd") == 0))
                    {
                        // A matching attribute is overwritten in place and keeps its own name and
                        // namespace. For example, a plain id="a" becomes id="b"; no second wsu:Id
                        // is added.
                        oAttribute.setNodeValue(sIdValue);
                        return;
                    }
                }
            }
        }

        // A new attribute is created only when nothing matched. It goes into the utility namespace
        // with the prefix wsu fixed in the qualified name.
        oWSUElement.setAttributeNS("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd","wsu:Id",sIdValue);
    }
}
