/*
 * Models an XML Encryption CipherData element, which carries either inline cipher bytes or a
 * CipherReference. loadFromXML clears the object, checks the element's name and namespace or
 * prefix, then base64-decodes a CipherValue child and loads a CipherReference child if either is
 * present. saveToXML writes CipherValue when there are bytes, otherwise writes the reference, and
 * throws when neither has content. getCipherReference creates the reference on first use.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLEncryptedDataStructureError;
import obnorix.XML.EElXMLEncryptionError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLCipherData 
	extends TElXMLCustomElement
{
	protected byte[] FCipherValue;
	protected TElXMLCipherReference FCipherReference;
		
	static
	{
		fpc_init_typed_consts_helper();
	}
	
 	public static void fpc_init_typed_consts_helper ()
	{
	}
		
	{
		FCipherValue = new byte[0];
		FCipherReference = null;
	}
	
	
    @Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		
		clear();
		if (element == null)
		{
        	throw new EElXMLEncryptedDataStructureError(725003,  "No XML element available."); 
		}
		
		// Accepted when the local name is CipherData and either the namespace is the xmlenc URI or
		// the prefix is "xenc". For example, CipherData with prefix xenc under another namespace
		// still passes.
		if (!element.getLocalName().equals("CipherData") ||
			(!element.getNamespaceURI().equals("http://www.w3.org/2001/04/xmlenc#") &&
			!element.getPrefix().equals("xenc")))
		{
        	throw new EElXMLEncryptedDataStructureError(725009,  "Invalid XML element.");
		}
		
		FXMLElement = element;
		
		TElXMLDOMElement cipherValue = (TElXMLDOMElement) SBXMLSec.findChildElementEnc(element, "CipherValue");
		if (cipherValue != null)
		{
			// The text is read strictly, then base64-decoded; a CipherReference is still looked
			// for afterwards, so both children can be loaded.
			FCipherValue = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement(cipherValue));
		}
		TElXMLDOMElement cipherReference = (TElXMLDOMElement) SBXMLSec.findChildElementEnc(element, "CipherReference");
		if (cipherReference != null)
		{
			getCipherReference().loadFromXML(cipherReference);
		}
	}
		
    @Override
	public void Destroy()
	{
		Object[] tmp = {FCipherReference};
		SBUtils.freeAndNil(tmp);
		FCipherReference = (TElXMLCipherReference) tmp[0];
		byte[][] tmpArr = new byte[1][];
		ArrayHelper.initByteArrays(tmpArr, 0);
		tmpArr[0] = FCipherValue;
		SBUtils.releaseArray(tmpArr);
		FCipherValue = tmpArr[0];
		super.Destroy();
	}
		
    @Override
    public void clear()
	{
		super.clear();
		
		// The value is reset to an empty array rather than null, so isEmpty and saveToXML see
		// length 0.
		FCipherValue = new byte[0];
		Object[] tmp = {FCipherReference};
		SBUtils.freeAndNil(tmp);
		FCipherReference = (TElXMLCipherReference) tmp[0];
	}
		
    public final boolean isEmpty()
	{
		return (FCipherValue == null || FCipherValue.length == 0) &&
	           (FCipherReference == null || FCipherReference.isEmpty());
	}
		
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		String s = "";
		if (document == null)
		{
        	throw new EElXMLEncryptionError(725002, "No XML document available.");
		}
	
		TElXMLDOMElement result = document.createElementNS("http://www.w3.org/2001/04/xmlenc#", "CipherData");
		FXMLElement = result;
		
		TElXMLDOMElement tmpElem;
		
		try
		{
			// Inline bytes take priority: when both the value and the reference are set, only
			// CipherValue is written.
			if (FCipherValue != null && FCipherValue.length > 0)
			{
				tmpElem = document.createElementNS("http://www.w3.org/2001/04/xmlenc#", "CipherValue");
				s = SBXMLUtils.convertToBase64String(FCipherValue);
				TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter,   result,   tmpElem,   s,   (short) 1);
			}
			else if (FCipherReference == null || FCipherReference.isEmpty())
			{
				// The new element is freed before the error is thrown, so a failed save returns
				// nothing.
				Object[] tmp = {result};
				SBUtils.freeAndNil(tmp);
	        	throw new EElXMLEncryptionError(726041,  "CipherValue is missing");
			}
			else
			{
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter,   result,   FCipherReference, document);
			}
		}
		finally
		{
			// Runs whether or not an error was thrown, releasing the base64 string s.
			String[] tmpS = new String[1];
			ArrayHelper.initStrings(tmpS, 0);
			tmpS[0] = s;
			SBUtils.releaseString(tmpS);
			s = tmpS[0];
		}

		return result;
	}
		
	public final TElXMLCipherReference getCipherReference()
	{
        if (FCipherReference == null)
        {
			// Created with the no-argument constructor on first access; setCipherReference can
			// replace it.
			FCipherReference = new TElXMLCipherReference();
		}
		return FCipherReference;
	}
		
    public void setCipherReference(TElXMLCipherReference value)
	{
		FCipherReference = value;
	}
		
	public byte[] getCipherValue()
	{
		return FCipherValue;
	}
		
    public void setCipherValue(byte[] value)
	{
		FCipherValue = value;
	}
		
}
