/*
 * Models a SAML 2.0 name-identifier mapping response: the status response content handled by
 * TElSAMLStatusResponseType plus one identifier. loadFromXML reads the base content, then a NameID
 * child or, failing that, an EncryptedID child, and fails if neither exists. saveToXML appends the
 * identifier to the base element. cleanup, shared by clear and Destroy, frees the identifier.
 */
package obnorix.SAML;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLNameIDMappingResponseElement extends TElSAMLStatusResponseType
{
    protected TElSAMLID FNameID;

    static
    {
        fpc_init_typed_consts_helper();
    }

    private void cleanup()
    {
        // The identifier goes through an Object array so freeAndNil can reset the reference, which
        // is why it is cast back to TElSAMLID.
        Object[] __dummy = new Object[1];
        __dummy[0] = FNameID;
        SBUtils.freeAndNil(__dummy);
        FNameID = (TElSAMLID) __dummy[0];
    }

    public TElSAMLNameIDMappingResponseElement()
    {
        super();
        FElementName = "NameIDMappingResponse";
    }


    public static void fpc_init_typed_consts_helper()
    {
    }


    /* Destructor */
    @Override
    public void Destroy()
    {
        cleanup();
        super.Destroy();
    }

    @Override
    public void clear()
    {
        cleanup();
        super.clear();
    }


    public TElSAMLID getNameID()
    {
        return FNameID;
    }

    @Override
    public void loadFromXML(TElXMLDOMElement elem)
    {
        TElXMLDOMElement nameid;
        super.loadFromXML(elem);
        // No BaseID child is looked for here; NameID is tried before EncryptedID, both in the
        // assertion namespace.
        nameid = SBXMLSAMLCore.samlFindChildElement(elem, "NameID", "urn:oasis:names:tc:SAML:2.0:assertion");
        if (nameid == null)
        {
            // elem is reused to hold the EncryptedID child, since the original element is not
            // needed after this point.
            elem = SBXMLSAMLCore.samlFindChildElement(elem, "EncryptedID", "urn:oasis:names:tc:SAML:2.0:assertion");
            if (elem != null)
            {
                FNameID = new TElSAMLEncryptedIDElement();
                FNameID.loadFromXML(elem);
            }
        }
        else
        {
            FNameID = new TElSAMLNameIDElement();
            FNameID.loadFromXML(nameid);
        }
        if (FNameID == null)
        {
            throw new EElSAMLError(725009, "Invalid XML element.: NameID element not found");
        }
    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
    {
        TElXMLDOMElement result;
        result = super.saveToXML(doc, formatter);
        // FNameID must be set before saving. The identifier follows whatever the base class
        // already wrote, and doAfterSave runs only once it is attached.
        result.appendChild(FNameID.saveToXML(doc, formatter));
        doAfterSave(doc, result);
        if (SBDumper.Dumper != null)
        {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() > 0)
            {
                String[] ss = new String[1];
                ss[0] = "";
                ArrayHelper.concat("Result: ", result.getInnerXML(), ss);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLNameIDMappingResponseElement", "SaveToXML",
                        ss[0]);
            }
        }
        return result;
    }

    public void setNameID(TElSAMLID value)
    {
        FNameID = value;

    }
}
