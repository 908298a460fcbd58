/*
 * Models a SAML ArtifactResponse as the inherited status-response content plus one extra element.
 * Loading lets the superclass read its children, then keeps the first child element it does not
 * own. Saving appends a copy of that element after the superclass output.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLArtifactResponseElement  extends TElSAMLStatusResponseType  
{

	protected TElXMLDOMElement FOptional;

	static
	{
		fpc_init_typed_consts_helper();
	}

	private void cleanup()
	{
		FOptional = null;
	}

	 public TElSAMLArtifactResponseElement()
	{
		super();
		FElementName = "ArtifactResponse";	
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
		boolean s;
		TElXMLDOMNode n = element.getFirstChild();
		// Text and other non-element nodes are skipped, and elements whose local name appears in
		// FBaseElementNames count as superclass content whatever their namespace. The first other
		// element ends the scan: if Issuer and Status were listed, children Issuer, Status,
		// Response would select Response.
		while((n != null))
		{
			if (n instanceof TElXMLDOMElement) 
			{
				s = false;
				{
					int stop = (FBaseElementNames != null ? FBaseElementNames.length : 0) - 1;
					if (stop >= 0)
						for(int i = 0; i <= stop; i++)
							if (SBStrUtils.stringEquals(n.getLocalName(), FBaseElementNames[i]))
							{
								s = true;
								break;
							}
				}
				if (!s)
				{
					// the first child that is not a base element is the optional content
					FOptional = (TElXMLDOMElement)n;
					break;
				}
			}
			n = n.getNextSibling();	
		}

		// Error 725009 is raised when FOptional is still null after the scan.
		if (FOptional == null)
			throw new EElSAMLError(725009,"Invalid XML element.");
		
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result;
		result = super.saveToXML(document, formatter);
		if (FOptional != null)
			result.appendChild(document.importNode(FOptional, true));

		this.doAfterSave(document, result);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
		{
			String[] tempString = new String[1];
			ArrayHelper.initStringElement(tempString, 0);
			tempString[0] = "";
			ArrayHelper.concatStrings(tempString, "Result: ", result.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLArtifactResponseElement", "SaveToXML", 
				tempString[0]); 
		}

		return result;
	}

	 public TElXMLDOMElement getOptional(){ return FOptional; }
	
	 public void setOptional(TElXMLDOMElement Value){ FOptional = Value; }

}
