/*
 * Models a SAML 2.0 ArtifactResolve request whose one extra field is the artifact string, read
 * from and written to an Artifact child element in the protocol namespace. Loading and saving
 * first let the superclass handle the inherited request content, then handle Artifact.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLArtifactResolveElement  extends TElSAMLRequestAbstractType  
{

	protected String FArtifact;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Releases the artifact string and stores back what releaseString leaves; Destroy and clear
	 * both call it before the superclass.
	 */
	private void cleanup()
	{
		String[] ArtifactRef = new String[1];
		ArrayHelper.initStringElement(ArtifactRef, 0);
		ArtifactRef[0] = FArtifact;
		SBUtils.releaseString(ArtifactRef);
		FArtifact = ArtifactRef[0];
	}

	public TElSAMLArtifactResolveElement()
	{
		super();
		
		FElementName = "ArtifactResolve";	
		FArtifact = SBStrUtils.EmptyString;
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
		cleanup();
		super.clear();
	}	

	@Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		super.loadFromXML(element);
		// A missing Artifact child raises error 725009 instead of leaving the previous or an empty
		// artifact.
		TElXMLDOMElement n = SBXMLSAMLCore.samlFindChildElement(element, "Artifact", "urn:oasis:names:tc:SAML:2.0:protocol");
		if (n != null)
		{
			FArtifact = (n.getTextContent());
		}
		else
			throw new EElSAMLError(725009,"Invalid XML element.");
		
	}

	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result;
		result = super.saveToXML(document, formatter);

		// An empty artifact is left out, so saving a new object produces no Artifact element.
		if (ArrayHelper.compareStrings(FArtifact, SBStrUtils.EmptyString) != 0)
		{
			TElXMLDOMElement n = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:protocol", "Artifact");
	
			n.setTextContent(FArtifact);
			result.appendChild(n);
		}

		// doAfterSave runs before the trace dump, so the logged XML shows the element after that
		// step.
		this.doAfterSave(document, result);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
		{
			String[] tempString = new String[1];
			ArrayHelper.initStringElement(tempString, 0);
			tempString[0] = "";
			ArrayHelper.concatStrings(tempString, "Result: ", result.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLArtifactResolveElement", "SaveToXML", 
				tempString[0]); 
		}

		return result;
	}	

	 public String getArtifact()	{ return FArtifact; }
	
	 public void setArtifact(String Value)	{ FArtifact = Value; }

}
