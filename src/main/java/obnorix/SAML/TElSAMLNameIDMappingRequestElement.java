/*
 * Models a SAML 2.0 protocol request that carries one identifier and one NameIDPolicy on top of
 * the fields TElSAMLRequestAbstractType handles. loadFromXML lets the base class read the common
 * request content. It then picks the identifier class from the first child found, in the order
 * BaseID, NameID, EncryptedID, and reads the required NameIDPolicy child. saveToXML appends the
 * two children, identifier first, to the element the base class builds. cleanup, shared by clear
 * and Destroy, releases FID and frees the policy.
 */
package obnorix.SAML;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLNameIDMappingRequestElement extends TElSAMLRequestAbstractType {
    protected TElSAMLID FNameID;
    protected TElSAMLNameIDPolicyElement FNameIDPolicy;

    static {
        fpc_init_typed_consts_helper();
    }

    private void cleanup() {
        String [] __dummy = new String[1];
__dummy[0] = FID;
        SBUtils.releaseString(__dummy);
FID = __dummy[0];
// freeAndNil gets the policy in a one-element array so it can reset the reference, which is then
// copied back into the field.
TElSAMLNameIDPolicyElement [] __dummy1 = new TElSAMLNameIDPolicyElement[1];
__dummy1[0] = FNameIDPolicy;
SBUtils.freeAndNil(__dummy1);
FNameIDPolicy = __dummy1[0];
    }

    public TElSAMLNameIDMappingRequestElement() {
        super();
        FElementName = "NameIDMappingRequest";
    }

    
    public static void fpc_init_typed_consts_helper() {
    }


    /* Destructor */
    @Override
    public void Destroy() {
        cleanup();
        super.Destroy();
    }

    @Override
    public void clear() {
        cleanup();
        super.clear();
    }


	public TElSAMLID  getNameID() {
        return FNameID;
    }


	public TElSAMLNameIDPolicyElement  getNameIDPolicy() {
        return FNameIDPolicy;
    }

    @Override
    public void loadFromXML(TElXMLDOMElement elem) {
        TElSAMLID id;
        TElXMLDOMElement child;
        super.loadFromXML(elem);
        // The field is reset here so the null check below reports a missing identifier instead of
        // keeping one from a previous load.
        FNameID = null;
        // Children are searched in the assertion namespace in a fixed order and the first match
        // wins, so an element with both BaseID and NameID yields a TElSAMLBaseIDElement.
        child = SBXMLSAMLCore.samlFindChildElement(elem, "BaseID", "urn:oasis:names:tc:SAML:2.0:assertion");
        if (child == null) {
            child = SBXMLSAMLCore.samlFindChildElement(elem, "NameID", "urn:oasis:names:tc:SAML:2.0:assertion");
            if (child == null) {
                child = SBXMLSAMLCore.samlFindChildElement(elem, "EncryptedID", "urn:oasis:names:tc:SAML:2.0:assertion");
                if (child != null) {
                    id = new TElSAMLEncryptedIDElement();
                    // FNameID is set before the child is parsed, so if parsing throws, the field
                    // still holds the partly loaded object.
                    FNameID = id;
                    id.loadFromXML(child);
                }
            } else {
                id = new TElSAMLNameIDElement();
                FNameID = id;
                id.loadFromXML(child);
            }
        } else {
            id = new TElSAMLBaseIDElement();
            FNameID = id;
            id.loadFromXML(child);
        }
        if (FNameID == null) {
            throw new EElSAMLError(725009, "Invalid XML element.: NameID element not found");
        }
        // The policy is looked up in the protocol namespace, not the assertion one, and it is
        // mandatory just like the identifier.
        child = SBXMLSAMLCore.samlFindChildElement(elem, "NameIDPolicy", "urn:oasis:names:tc:SAML:2.0:protocol");
        if (child == null) {
            throw new EElSAMLError(725009, "Invalid XML element.: NameIDPolicy element not found");
        }
        FNameIDPolicy = new TElSAMLNameIDPolicyElement();
        FNameIDPolicy.loadFromXML(child);
    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) {
        TElXMLDOMElement result;
        result = super.saveToXML(doc, formatter);
        // Both FNameID and FNameIDPolicy must be set before saving; the identifier is appended
        // before the policy.
        result.appendChild(FNameID.saveToXML(doc, formatter));
        result.appendChild(FNameIDPolicy.saveToXML(doc, formatter));
        // doAfterSave runs only after both children are attached, so it receives the complete
        // element.
        doAfterSave(doc, result);
        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() > 0) {
                String[] ss = new String[1];
                ss[0] = "";
                ArrayHelper.concat("Result: ", result.getInnerXML(), ss);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLNameIDMappingRequestElement", "SaveToXML",
                        ss[0]);
            }
        }
        return result;
    }

    /**
     * The caller chooses the TElSAMLID subclass, and saveToXML writes whichever one is stored.
     */
    public void setNameID(TElSAMLID  value) {
        FNameID = value;
        
    }

    public void setNameIDPolicy(TElSAMLNameIDPolicyElement  value) {
        FNameIDPolicy = value;
        
    }
}
