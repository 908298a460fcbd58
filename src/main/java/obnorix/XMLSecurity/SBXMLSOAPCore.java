/*
 * Holds SOAP version numbers and error texts, maps a version to its envelope namespace URI, and
 * reads or writes an element's identifier attribute. The getter and setter share one matching
 * rule: an attribute node whose local name is Id, ID or id and whose namespace is the 2000-12 SOAP
 * security URI or empty. The setter falls back to adding an Id attribute in that same security
 * namespace, so a value it writes can be read back by the getter.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public final class SBXMLSOAPCore
{
    public static final short SOAP_v1_1 = 0x0001;
    public static final short SOAP_v1_2 = 0x0002;
    public static final String SSOAPDocumentElementExists = "The XML document already contains a DocumentElement";
    public static final String SSOAPEnvelopeHeaderElementExists = "SOAP envelope already contain a Header element";
    public static final String SSOAPEnvelopeBodyElementExists = "SOAP envelope already contain a Body element";
    public static final String SSOAPBodyElementNotLoaded = "Body element is not loaded";
    public static final String SSOAPHeaderElementNotLoaded = "Header element is not loaded";
    public static final String SSOAPHeaderBlockNotLoaded = "Header block is not loaded";
    public static final String SSOAPUnsupportedOperation = "This operation is not supported";
    /**
     * Only a Version of exactly 2 passes all three tests (at least 1, not 1, and one less than it
     * equals 1) and yields the SOAP 1.2 namespace. Values 0, 1, 3 or any other fall through to the
     * SOAP 1.1 URI.
     */
    public static final String getSOAPNamespaceURI(short Version)
    {
        if ((Version >= SOAP_v1_1) && (Version != SOAP_v1_1) && ((short)(Version - 1) == SOAP_v1_1))
        {
            return SBXMLDefs.xmlSOAPEnvelopeNamespace_v1_2.getDefaultVersion();
        }
        else
        {
            return "http://schemas.xmlsoap.org/soap/envelope/";
        }
    }

    /**
     * Scans attributes in order and returns the value of the first match. An attribute with a
     * matching name but a different namespace is passed over, and the scan continues. Returns an
     * empty string when nothing matches, and throws EElXMLSOAPError 725003 for a null element.
     */
    public static final String soapSecGetElementId(TElXMLDOMElement element)
    {
        TElXMLDOMNode attr = null;
        int i = 0;
        if (element == null)
        {
            throw new EElXMLSOAPError(725003, "No XML element available.");
        }
        for (i = 0 ; i < element.getAttributes().getCount(); ++i)
        {
            attr = element.getAttributes().getItem_2(i);
            // node type 2 is an attribute node
            if ((attr.getNodeType() == 2) && 
                ((ArrayHelper.compareStrings(attr.getLocalName(), "Id") == 0) || (ArrayHelper.compareStrings(attr.getLocalName(), "ID") == 0) 
                                        || (ArrayHelper.compareStrings(attr.getLocalName(), "id") == 0)))
            {
                if ((ArrayHelper.compareStrings(attr.getNamespaceURI(), "http://schemas.xmlsoap.org/soap/security/2000-12") == 0) || 
                        (SBStrUtils.stringIsEmpty(attr.getNamespaceURI())))
                {
                    return attr.getNodeValue();
                }
            }
        }   
        return "";
    }

    /**
     * Overwrites only the first attribute that satisfies the getter's rule, leaving any later
     * matches unchanged. A null element throws the same 725003 error as the getter.
     */
    public static final void soapSecSetElementId(TElXMLDOMElement element, String id)
    {
        if (element == null)
        {
            throw new EElXMLSOAPError(725003, "No XML element available.");
        }

        for (int i = 0; i < element.getAttributes().getCount(); ++i)
         {
            TElXMLDOMNode tmpAttr = element.getAttributes().getItem_2(i);
            if ((tmpAttr.getNodeType() == 2) && ((ArrayHelper.compareStrings(tmpAttr.getLocalName(), "Id") == 0) 
                                || (ArrayHelper.compareStrings(tmpAttr.getLocalName(), "ID") == 0) 
                                || (ArrayHelper.compareStrings(tmpAttr.getLocalName(), "id") == 0)))
            {

                if ((ArrayHelper.compareStrings(tmpAttr.getNamespaceURI(), "http://schemas.xmlsoap.org/soap/security/2000-12") == 0)
                         || (SBStrUtils.stringIsEmpty(tmpAttr.getNamespaceURI())))
                {
                    tmpAttr.setNodeValue(id);
                    return;
                }
            }
         }
         // Reached only when no attribute matched. The new attribute is placed in the security
         // namespace, so the getter's namespace test accepts it.
         element.setAttributeNS("http://schemas.xmlsoap.org/soap/security/2000-12", "Id", id);

    }

}
