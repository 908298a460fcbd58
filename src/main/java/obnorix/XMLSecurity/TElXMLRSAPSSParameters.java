/*
 * Holds the four RSA-PSS signature parameters: digest method, mask generation function, salt
 * length and trailer field. They start at the SBXMLSec defaults, and clear resets them to those
 * defaults. loadFromXML resets first, checks that the element is RSAPSSParams in the xmldsig-more
 * namespace, and then overwrites only the fields whose child elements are present. saveToXML is
 * its inverse: it writes only values that differ from the defaults and returns null when none
 * differ. clone_2 copies the four fields into a new instance, and getCryptoProviderParameters
 * supplies no provider parameters.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCPParameters;
import obnorix.XML.EElXMLError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLRSAPSSParameters extends TElXMLAlgorithmParameters
{
	
	/**
	 * The digest method and mask generation function are codes that SBXMLSec maps to and from
	 * algorithm URIs. FSaltLength is compared against the digest size in bytes when saving.
	 */
	protected short FDigestMethod;
	protected int FMaskGenerationFunction;
	protected int FSaltLength;
	protected int FTrailerField;
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	public TElXMLRSAPSSParameters() {
		super();
		FDigestMethod = SBXMLSec.DefaultDigestMethod;
		FMaskGenerationFunction = SBXMLSec.DefaultMaskGenerationFunction;
		FSaltLength = SBXMLSec.DefaultSaltLength;
		FTrailerField = SBXMLSec.DefaultTrailerField;
	}
	
	@Override
	public void clear() {
		FDigestMethod = SBXMLSec.DefaultDigestMethod;
		FMaskGenerationFunction = SBXMLSec.DefaultMaskGenerationFunction;
		FSaltLength = SBXMLSec.DefaultSaltLength;
		FTrailerField = SBXMLSec.DefaultTrailerField;
		super.clear();
	}
	
	@Override
	public TElXMLAlgorithmParameters clone_2() {
		// Only the four parameter fields are copied here; the new object's FXMLElement is not set
		// by this method.
		TElXMLAlgorithmParameters result = new TElXMLRSAPSSParameters();
		((TElXMLRSAPSSParameters)(result)).FDigestMethod = FDigestMethod;
		((TElXMLRSAPSSParameters)(result)).FMaskGenerationFunction = FMaskGenerationFunction;
		((TElXMLRSAPSSParameters)(result)).FSaltLength = FSaltLength;
		((TElXMLRSAPSSParameters)(result)).FTrailerField = FTrailerField;
		return result;
	}
	
	@Override
	public TElCPParameters getCryptoProviderParameters() {
		return null;
		
	}
	
	public short getDigestMethod() {
		return FDigestMethod;
	}
	
	public int getMaskGenerationFunction() {
		return FMaskGenerationFunction;
	}
	
	public int getSaltLength() {
		return FSaltLength;
	}
	
	public int getTrailerField() {
		return FTrailerField;
	}
	
	@Override
	public void loadFromXML(TElXMLDOMElement el) {
		TElXMLDOMElement el2 = null;
		// Clearing comes first, so even a call that throws below leaves the default values in
		// place.
		clear();
		if (el == null)
			throw new EElXMLError(725003, "No XML element available.");
		// Both the local name and the namespace must match; the prefix is not checked.
		if ((ArrayHelper.compareStrings(el.getLocalName(),"RSAPSSParams") == 0) && (ArrayHelper.compareStrings(el.getNamespaceURI(),"http://www.w3.org/2007/05/xmldsig-more#") == 0))
		{
		}
		else
			throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", "pss", "RSAPSSParams");
		
		FXMLElement = el;
		// This top-level ds:DigestMethod is read first. A DigestMethod nested inside
		// MaskGenerationFunction is read later and replaces it.
		el2 = SBXMLUtils.findChildElement(el, "DigestMethod", "http://www.w3.org/2000/09/xmldsig#", "ds");
		if (el2 != null)
		{
			if (el2.hasAttribute("Algorithm"))
				FDigestMethod = SBXMLSec.uriToDigestMethod(el2.getAttribStrings("Algorithm"));
		}
		
		el2 = SBXMLUtils.findChildElement(el, "MaskGenerationFunction", "http://www.w3.org/2007/05/xmldsig-more#", "pss");
		if (el2 != null)
		{
			if (el2.hasAttribute("Algorithm"))
				FMaskGenerationFunction = SBXMLSec.uriToMaskGenerationFunction(el2.getAttribStrings("Algorithm"));
			// The search now runs inside the MaskGenerationFunction element rather than in el.
			el2 = SBXMLUtils.findChildElement(el2, "DigestMethod", "http://www.w3.org/2000/09/xmldsig#", "ds");
			if (el2 != null)
			{
				if (el2.hasAttribute("Algorithm"))
					FDigestMethod = SBXMLSec.uriToDigestMethod(el2.getAttribStrings("Algorithm"));
			}
		}
		
		el2 = SBXMLUtils.findChildElement(el, "SaltLength", "http://www.w3.org/2007/05/xmldsig-more#", "pss");
		if (el2 != null)
			FSaltLength = SBStrUtils.strToInt(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(el2)));
		
		el2 = SBXMLUtils.findChildElement(el, "TrailerField", "http://www.w3.org/2007/05/xmldsig-more#", "pss");
		if (el2 != null)
			FTrailerField = SBStrUtils.strToInt(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(el2)));
		
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter fmt) {
		TElXMLDOMElement el1 = null;
		TElXMLDOMElement el2 = null;
		TElXMLDOMElement el3 = null;
		TElXMLDOMElement result = null;
		result = null;
		// When all four fields equal their defaults, no element is built and the caller receives
		// null.
		if ((SBXMLSec.DefaultDigestMethod != FDigestMethod) || (SBXMLSec.DefaultMaskGenerationFunction != FMaskGenerationFunction) || (SBXMLSec.DefaultSaltLength != FSaltLength) || (SBXMLSec.DefaultTrailerField != FTrailerField))
		{
			el1 = doc.createElementNS("http://www.w3.org/2007/05/xmldsig-more#", "pss:RSAPSSParams");
			FXMLElement = el1;
			result = el1;
			if (FDigestMethod != SBXMLSec.DefaultDigestMethod)
			{
				el2 = doc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "DigestMethod");
				el2.setAttribStrings("Algorithm", SBXMLSec.digestMethodToURI(FDigestMethod));
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, fmt, el1, el2);
			}
			
			if (FMaskGenerationFunction != SBXMLSec.DefaultMaskGenerationFunction)
			{
				el2 = doc.createElementNS("http://www.w3.org/2007/05/xmldsig-more#", "MaskGenerationFunction");
				el2.setAttribStrings("Algorithm", SBXMLSec.maskGenerationFunctionToURI(FMaskGenerationFunction));
				// If both the digest and the mask function are non-default, the digest is written
				// twice: at the top level and nested here. When loaded back, both copies give the
				// same value.
				if (FDigestMethod != SBXMLSec.DefaultDigestMethod)
				{
					el3 = doc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "DigestMethod");
					el3.setAttribStrings("Algorithm", SBXMLSec.digestMethodToURI(FDigestMethod));
					TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, fmt, el2, el3);
				}
				
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, fmt, el1, el2);
			}
			
			// Salt length is omitted when it equals the digest length in bytes, not when it equals
			// DefaultSaltLength. For example, a 256-bit digest gives 256 >>> 3 = 32, so a salt of
			// 32 is left out and a salt of 20 is written. If the salt is the only non-default
			// field but matches the digest length, the returned element has no SaltLength child.
			if ((SBUtils.getDigestSizeBits(SBXMLSec.digestMethodToHashAlgorithm(FDigestMethod)) >>> 3) != FSaltLength)
			{
				el2 = doc.createElementNS("http://www.w3.org/2007/05/xmldsig-more#", "SaltLength");
				String s = SBStrUtils.intToStr(FSaltLength);
				TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, fmt, el1, el2, s, (short)0);
				// The text is wrapped in a one-slot array because releaseString takes a string
				// array.
				String[] ss = new String[1];
				ArrayHelper.initStrings(ss, 0);
				ss[0] = s;
				SBUtils.releaseString(ss);
			}
			
			// The trailer field is written only when it differs from DefaultTrailerField, and it
			// is stored as decimal text.
			if (FTrailerField != SBXMLSec.DefaultTrailerField)
			{
				el2 = doc.createElementNS("http://www.w3.org/2007/05/xmldsig-more#", "TrailerField");
				String s1 = SBStrUtils.intToStr(FTrailerField);
				TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, fmt, el1, el2, s1, (short)0);
				String[] ss1 = new String[1];
				ArrayHelper.initStrings(ss1, 0);
				ss1[0] = s1;
				SBUtils.releaseString(ss1);
			}
			
		}
		
		return result;
	}
	
	public void setDigestMethod(short value) {
		FDigestMethod = value;
	}
	
	public void setMaskGenerationFunction(int value) {
		FMaskGenerationFunction = value;
	}
	
	/**
	 * The value is stored as given. saveToXML later compares it with the digest byte length.
	 */
	public void setSaltLength(int value) {
		FSaltLength = value;
	}
	
	public void setTrailerField(int value) {
		FTrailerField = value;
	}
	
}
