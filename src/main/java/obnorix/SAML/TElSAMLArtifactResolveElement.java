/*
 * Reads and writes an ArtifactResolve request that adds one Artifact text child to the fields
 * handled by the base request type. loadFromXML lets the base class read the shared content first
 * and then requires the Artifact child. saveToXML appends Artifact to the element the base class
 * builds, then runs doAfterSave and an optional trace dump.
 */
package obnorix.SAML;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLArtifactResolveElement extends TElSAMLRequestAbstractType
{
    protected String FArtifact;

    private final void cleanup()
    {
        // The string goes through a one-element array so that releaseString can replace the
        // reference, and the field takes back whatever it returns.
        String[] ref = new String[] { FArtifact };
        SBUtils.releaseString(ref);
        FArtifact = ref[0];
    }

    public String getArtifact()
    {
        return FArtifact;
    }

    public void setArtifact(String value)
    {
        FArtifact = value;
    }

    @Override
    public void loadFromXML(TElXMLDOMElement XML)
    {
        super.loadFromXML(XML);
        
        // Reading the artifact
        String xmlns = "urn:oasis:names:tc:SAML:2.0:protocol";
        // The lookup uses the SAML 2.0 protocol namespace, so an Artifact child in any other
        // namespace is not found.
        TElXMLDOMElement artifactElem = SBXMLSAMLCore.samlFindChildElement(XML, "Artifact", xmlns);
        // A missing Artifact raises error 725009, because the request is not valid without it.
        if (artifactElem == null)
            throw new EElSAMLError(725009, "Invalid XML element.: Artifact element not found");
        
        FArtifact = artifactElem.getTextContent();
    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument XML, TElXMLCustomFormatter formatter)
    {
        TElXMLDOMElement res;
        TElXMLDOMElement e;
        String sf = "urn:oasis:names:tc:SAML:2.0:protocol";
        
        res = super.saveToXML(XML, formatter);
        
        // An empty artifact, which is the constructor default, adds no Artifact child at all.
        if (FArtifact.equals(SBStrUtils.EmptyString) == false)
        {
            e = SBXMLSAMLCore.createElementNS(XML, sf, "Artifact", FCustomPrefix);
            e.setTextContent(FArtifact);
            res.appendChild(e);
        }
        
        doAfterSave(XML, res);
        
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && res != null)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLArtifactResolveElement", "SaveToXML", "" + "Result: " + res.getInnerXML());
        
        return res;
    }


    public TElSAMLArtifactResolveElement()
    {
        super();
        FElementName = "ArtifactResolve";
        FArtifact = SBStrUtils.EmptyString;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }



    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public void Destroy()
    {
        cleanup();
        super.Destroy();
    }

    @Override
    public void clear()
    {
        // The artifact is released before the base class clears its own fields.
        cleanup();
        super.clear();
    }
}
