/*
 * Maps a keyData element of the encryption namespace to salt bytes, four integer sizes and three
 * algorithm names, and back. loadFromXML clears every field and validates the element's name and
 * namespace. It then parses the integers with a fallback of zero and decodes the salt from Base64.
 * saveToXML builds a new element in the same namespace and writes all eight attributes from the
 * current fields. Both methods record the element in FXMLElement. The setters store values without
 * checking them against each other, so keyBits and saltSize need not agree with the salt's actual
 * length.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/*
<keyData saltSize="16" blockSize="16" keyBits="128" hashSize="20" cipherAlgorithm="AES" cipherChaining="ChainingModeCBC" hashAlgorithm="SHA1" saltValue="zbB0VDrly0lKVlk4Cu4iXw==" />
 */

public class TElOfficeXMLKeyData extends TElXMLCustomElement
{
	byte[] FSaltValue = new byte[0];
	int FHashSize;
	int FKeyBits;
	int FSaltSize;
	int FBlockSize;
	
	String FHashAlgorithm;
	String FCipherAlgorithm;
	String FCipherChaining;
	
	
	public TElOfficeXMLKeyData()
	{
		FHashSize = 0;
		FKeyBits = 0;
		FSaltSize = 0;
		FBlockSize = 0;
		
		FHashAlgorithm = SBXMLDefs.EmptyXMLString;
		FCipherAlgorithm = SBXMLDefs.EmptyXMLString;
		FCipherChaining = SBXMLDefs.EmptyXMLString;
		
		
	}
	
	@Override
	public void  Destroy()
	{
		// Each field is passed through a one-element array so the release helper can replace it,
		// and the field is then read back from that slot; the salt and the three strings all
		// follow this pattern.
		byte[][] btempObject_ = new byte[1][];
		ArrayHelper.nullByteArrayElement(btempObject_, 0);
		btempObject_[0] = FSaltValue;
		SBUtils.releaseArray(btempObject_);
		FSaltValue = btempObject_[0];
		
		String[] stempVar0 = new String[1];
		ArrayHelper.nullStringElement(stempVar0, 0);
		stempVar0[0] = FHashAlgorithm;
		SBUtils.releaseString(stempVar0);
		FHashAlgorithm = stempVar0[0];
		
		String[] stempVar1 = new String[1];
		ArrayHelper.nullStringElement(stempVar1, 0);
		stempVar1[0] = FCipherAlgorithm;
		SBUtils.releaseString(stempVar1);
		FCipherAlgorithm = stempVar1[0];
		
		String[] stempVar2 = new String[1];
		ArrayHelper.nullStringElement(stempVar2, 0);
		stempVar2[0] = FCipherChaining;
		SBUtils.releaseString(stempVar2);
		FCipherChaining = stempVar2[0];
		
		super.Destroy();
		
	}
		
	@Override
	public void  clear()
	{
		super.clear();
		// Resets every field to its constructor value, so a later load keeps no value from an
		// earlier one.
		FSaltValue = new byte[0];
		FHashSize = 0;
		FKeyBits = 0;
		FSaltSize = 0;
		FBlockSize = 0;
		FHashAlgorithm = SBXMLDefs.EmptyXMLString;
		FCipherAlgorithm = SBXMLDefs.EmptyXMLString;
		FCipherChaining = SBXMLDefs.EmptyXMLString;
		
	}
	
	public int getBlockSize()
	{
		return 	FBlockSize;
	}
	
	public void setBlockSize(int Value)
	{
		FBlockSize = Value;
	}
	
	public String getCipherAlgorithm()
	{
		return FCipherAlgorithm;
	}
	
	public void setCipherAlgorithm(String Value)
	{
		FCipherAlgorithm = Value;
	}
	
	public String getCipherChaining()
	{
		return FCipherChaining;
	}
	
	public void setCipherChaining(String Value)
	{
		FCipherChaining = Value;
	}
	
	public String getHashAlgorithm()
	{
		return FHashAlgorithm;
	}
	
	public void setHashAlgorithm(String Value)
	{
		FHashAlgorithm = Value;
	}
	
	public int getHashSize()
	{
		return 	FHashSize;
	}
	
	public void setHashSize(int Value)
	{
		FHashSize = Value;
	}
	
	public int getKeyBits()
	{
		return 	FKeyBits;
	}
	
	public void setKeyBits(int Value)
	{
		FKeyBits = Value;
	}
	
	public int getSaltSize()
	{
		return 	FSaltSize;
	}
	
	public void setSaltSize(int Value)
	{
		FSaltSize = Value;
	}
	
	public final void setSaltValue(byte[] Value)
	{
		FSaltValue = SBBufferUtils.cloneArray(Value);
	}
	
	/**
	 * Returns the stored array itself, not a copy, so writing into the result changes the salt
	 * that this object saves.
	 */
	public byte[] getSaltValue()
	{
		byte[] Result = null;
		Result = FSaltValue;
		return Result;
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument ParentDocument, TElXMLCustomFormatter Formatter)  
	{
		TElXMLDOMElement Result;
		
		if (ParentDocument == null)
			throw new EElOfficeXMLError(734212, "No XML document available");
		
		// This namespace string must match the one checked in loadFromXML, or a saved element
		// could not be loaded back.
		Result = ParentDocument.createElementNS("http://schemas.microsoft.com/office/2006/encryption", "keyData");
		FXMLElement = Result;
		
		// Integers are written in decimal; with the sample values, keyBits 128 becomes "128" and
		// saltSize 16 becomes "16".
		Result.setAttribStrings("hashSize", SBStrUtils.intToStr(FHashSize));
		Result.setAttribStrings("keyBits", SBStrUtils.intToStr(FKeyBits));
		Result.setAttribStrings("saltSize", SBStrUtils.intToStr(FSaltSize));
		Result.setAttribStrings("blockSize", SBStrUtils.intToStr(FBlockSize));
		
		Result.setAttribStrings("hashAlgorithm", FHashAlgorithm);
		Result.setAttribStrings("cipherAlgorithm", FCipherAlgorithm);
		Result.setAttribStrings("cipherChaining", FCipherChaining);
		// The salt is the only binary field, so it alone is stored as Base64 text.
		Result.setAttribStrings("saltValue", SBXMLUtils.convertToBase64String(FSaltValue));
		
		return Result;
	}
	
	
	@Override
	public void loadFromXML(TElXMLDOMElement Element)  
	{
		// Clearing first leaves every field at its empty default if the validation below throws.
		clear();
		if (Element == null)
			throw new EElOfficeXMLParseError(734211, "No XML element available");
		if (!(Element instanceof TElXMLDOMElement) || !Element.getLocalName().equals("keyData") || !Element.getNamespaceURI().equals("http://schemas.microsoft.com/office/2006/encryption"))
			throw new EElOfficeXMLParseError(734210, "Invalid XML element");
		FXMLElement = Element;
		
		// A missing or non-numeric attribute falls back to 0, so keyBits="128" gives 128 while
		// keyBits="abc" gives 0 without raising an error.
		FHashSize = SBStrUtils.strToIntDef(Element.getAttribStrings("hashSize"), 0);
		FKeyBits = SBStrUtils.strToIntDef(Element.getAttribStrings("keyBits"), 0);
		FSaltSize = SBStrUtils.strToIntDef(Element.getAttribStrings("saltSize"), 0);
		FBlockSize = SBStrUtils.strToIntDef(Element.getAttribStrings("blockSize"), 0);		
		
		FHashAlgorithm = Element.getAttribStrings("hashAlgorithm");
		FCipherAlgorithm = Element.getAttribStrings("cipherAlgorithm");
		FCipherChaining = Element.getAttribStrings("cipherChaining");
		
		FSaltValue = SBXMLUtils.convertFromBase64String(Element.getAttribStrings("saltValue"));
	}


	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		;
	}
}
