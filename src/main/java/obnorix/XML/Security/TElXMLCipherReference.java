/*
 * Models an XML Encryption CipherReference, made of a URI attribute and an optional Transforms
 * chain. loadFromXML clears the object, checks the element name, reads the URI attribute and loads
 * a Transforms child into a chain bound to the xmlenc namespace. saveToXML writes the URI only
 * when it is not empty and appends the chain only when it has content. If appending throws, the
 * new element is freed and the error is rethrown.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLEncryptedDataStructureError;
import obnorix.XML.EElXMLEncryptionError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLCipherReference 
	extends TElXMLCustomElement
{
	protected String FURI;
	protected byte[] FCipherValue;
	protected TElXMLTransformChain FTransformChain;
		
	static
	{
		fpc_init_typed_consts_helper();
	}
	
 	public static void fpc_init_typed_consts_helper ()
	{
	}
		
	{
		FURI = SBXMLDefs.EmptyXMLString;
		FCipherValue = new byte[0];
		FTransformChain = null;
	}
	
    @Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		clear();
		
		if (element == null)
		{
        	throw new EElXMLEncryptedDataStructureError(725003, "No XML element available.");
		}
		
		// && binds tighter than ||, so the element is rejected when the local name differs, or
		// when the namespace is not xmlenc and the prefix is not xenc; this is the same test
		// CipherData uses.
		if (!element.getLocalName().equals("CipherReference") ||
			!element.getNamespaceURI().equals("http://www.w3.org/2001/04/xmlenc#") &&
			!element.getPrefix().equals("xenc"))
		{
        	throw new EElXMLEncryptedDataStructureError(725009,  "Invalid XML element.");
		}
		
		FXMLElement = element;
		
		// The URI is stored exactly as getAttribStrings returns it.
		FURI = element.getAttribStrings("URI") ;
		
		TElXMLDOMElement transformsElement = (TElXMLDOMElement) SBXMLSec.findChildElementEnc(element, "Transforms");
		if (transformsElement != null)
		{
			getTransformChain().loadFromXML(transformsElement);
		}
	}
		
    @Override
	public void Destroy()
	{
		Object[] tmp = {FTransformChain};
		SBUtils.freeAndNil(tmp);
		FTransformChain = (TElXMLTransformChain) tmp[0];
		byte[][] tmpArr = new byte[1][];
		ArrayHelper.initByteArrays(tmpArr, 0);
		tmpArr[0] = FCipherValue;
		SBUtils.releaseArray(tmpArr);
		FCipherValue = tmpArr[0];
		String[] tmpS = new String[1];
		ArrayHelper.initStrings(tmpS, 0);
		tmpS[0] = FURI;
		SBUtils.releaseString(tmpS);
		FURI = tmpS[0];
		super.Destroy();
	}
		
    @Override
    public void clear()
	{
		super.clear();
		
		FURI = SBXMLDefs.EmptyXMLString;
		FCipherValue = new byte[0];
		Object[] tmp = {FTransformChain};
		SBUtils.freeAndNil(tmp);
		FTransformChain = (TElXMLTransformChain) tmp[0];
	}
		
    public final boolean isEmpty()
	{
		// Example: an empty URI with no chain gives true; a URI with no transforms gives false.
		return (FURI == null || FURI.length() == 0) &&
	           (FTransformChain == null || FTransformChain.isEmpty());
	}
		

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		if (document == null)
		{
        	throw new EElXMLEncryptionError(725002,  "No XML document available.");
		}
		
		TElXMLDOMElement result = document.createElementNS("http://www.w3.org/2001/04/xmlenc#", "CipherReference");
		FXMLElement = result;
		
		// The URI attribute is omitted when it is null or empty.
		if (FURI != null && FURI.length() > 0)
		{
			result.setAttribStrings("URI",  FURI);
		}
		
		try
		{
			if (FTransformChain != null && !FTransformChain.isEmpty())
			{
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter,   result,   FTransformChain, document);
			}
		} catch (Throwable e) {
			// The partly built element is freed before the error is rethrown.
			Object[] tmp = {result};
			SBUtils.freeAndNil(tmp);
			throw e;
		}

		
		return result;
	}
		
	public final TElXMLTransformChain getTransformChain()
	{
        if (FTransformChain == null)
        {
			// The chain is created in the xmlenc namespace, matching where loadFromXML finds
			// Transforms.
			FTransformChain = new TElXMLTransformChain("http://www.w3.org/2001/04/xmlenc#");
		}
		return FTransformChain;
	}
		
    public void setTransformChain(TElXMLTransformChain value)
	{
		FTransformChain = value;
	}
		
	public String getURI() { return FURI; }
	public void setURI(String value) {FURI = value; }
    	
	public byte[] getCipherValue() {return FCipherValue; }
	public final void setCipherValue(byte[] val) { FCipherValue = SBBufferUtils.cloneArray(val); }
		
}
