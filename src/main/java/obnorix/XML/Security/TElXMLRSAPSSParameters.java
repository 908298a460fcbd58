/*
 * Holds the RSA-PSS signature parameters (digest method, mask generation function, salt length and
 * trailer field) and maps them to and from a pss:RSAPSSParams element. Every field starts at its
 * SBXMLSec default, both on construction and after clear. loadFromXML first resets to those
 * defaults and then overwrites only what the element supplies. saveToXML does the reverse: it
 * writes only the values that differ from the defaults, and it returns null when none do, so
 * callers must expect a missing element.
 */
package obnorix.XML.Security;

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
	public static void initTypedConsts()
	{
	}

	protected short FDigestMethod;
	protected int FMaskGenerationFunction;
	protected int FSaltLength;
	protected int FTrailerField;

	static
	{
		initTypedConsts();
	}

	{
		FDigestMethod = SBXMLSec.DefaultDigestMethod;
		FMaskGenerationFunction = SBXMLSec.DefaultMaskGenerationFunction;
		FSaltLength = SBXMLSec.DefaultSaltLength;
		FTrailerField = SBXMLSec.DefaultTrailerField;
	}

	/**
	 * Loads the parameters from XML element.
	 */
	@Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		// Resetting first means any child missing from the element leaves its default in place
		// rather than a value from an earlier load.
		clear();
		if (element != null)
		{
			String tempStr = element.getLocalName();
			int state = ArrayHelper.state;
			// Both the local name and the namespace must match; a correctly named element in
			// another namespace is still rejected.
			if (!tempStr.equals("RSAPSSParams") || !element.getNamespaceURI().equals("http://www.w3.org/2007/05/xmldsig-more#"))
				throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", "pss", "RSAPSSParams");

			FXMLElement = element;
			TElXMLDOMElement digestMethod = SBXMLUtils.findChildElement(element, "DigestMethod", "http://www.w3.org/2000/09/xmldsig#", "ds");
			if (digestMethod != null)
			{
				if (digestMethod.hasAttribute("Algorithm"))
					FDigestMethod = SBXMLSec.uriToDigestMethod(digestMethod.getAttribStrings("Algorithm"));

			}
			TElXMLDOMElement maskGenFunction = SBXMLUtils.findChildElement(element, "MaskGenerationFunction", "http://www.w3.org/2007/05/xmldsig-more#", "pss");
			if (maskGenFunction != null)
			{
				if (maskGenFunction.hasAttribute("Algorithm"))
					FMaskGenerationFunction = SBXMLSec.uriToMaskGenerationFunction(maskGenFunction.getAttribStrings("Algorithm"));

				// A DigestMethod nested inside MaskGenerationFunction is read after the top-level
				// one and overwrites it, because both share FDigestMethod. saveToXML writes the
				// same digest in both places to match.
				digestMethod = SBXMLUtils.findChildElement(maskGenFunction, "DigestMethod", "http://www.w3.org/2000/09/xmldsig#", "ds");
				if (digestMethod != null)
				{
					if (digestMethod.hasAttribute("Algorithm"))
						FDigestMethod = SBXMLSec.uriToDigestMethod(digestMethod.getAttribStrings("Algorithm"));

				}
			}
			// The salt length and the trailer field are taken from the element's trimmed text
			// content, converted with strToInt.
			TElXMLDOMElement saltLength = SBXMLUtils.findChildElement(element, "SaltLength", "http://www.w3.org/2007/05/xmldsig-more#", "pss");
			if (saltLength != null)
				FSaltLength = SBStrUtils.strToInt(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(saltLength)));

			TElXMLDOMElement trailerField = SBXMLUtils.findChildElement(element, "TrailerField", "http://www.w3.org/2007/05/xmldsig-more#", "pss");
			if (trailerField != null)
				FTrailerField = SBStrUtils.strToInt(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(trailerField)));

		}
		else
			throw new EElXMLError(725003, "No XML element available.");
	}

	/**
	 * Clears the parameters.
	 */
	@Override
	public void clear()
	{
		FDigestMethod = SBXMLSec.DefaultDigestMethod;
		FMaskGenerationFunction = SBXMLSec.DefaultMaskGenerationFunction;
		FSaltLength = SBXMLSec.DefaultSaltLength;
		FTrailerField = SBXMLSec.DefaultTrailerField;
		// The fields are reset before delegating to the base clear.
		super.clear();
	}

	/**
	 * Creates and returns a copy of the parameters.
	 */
	@Override
	public TElXMLAlgorithmParameters clone_2()
	{
		// The new instance starts from the initializer defaults, and then all four PSS fields are
		// copied over.
		TElXMLRSAPSSParameters result = new TElXMLRSAPSSParameters();
		result.FDigestMethod = FDigestMethod;
		result.FMaskGenerationFunction = FMaskGenerationFunction;
		result.FSaltLength = FSaltLength;
		result.FTrailerField = FTrailerField;
		return result;
	}

	@Override
	public TElCPParameters getCryptoProviderParameters()
	{
		return null;
	}

	/**
	 * Returns the digest method.
	 */
	public short getDigestMethod()
	{
		return FDigestMethod;
	}

	/**
	 * Returns the mask generation function.
	 */
	public int getMaskGenerationFunction()
	{
		return FMaskGenerationFunction;
	}

	/**
	 * Returns the salt length.
	 */
	public int getSaltLength()
	{
		return FSaltLength;
	}

	/**
	 * Returns the trailer field.
	 */
	public int getTrailerField()
	{
		return FTrailerField;
	}

	/**
	 * Saves the parameters as an XML element.
	 */
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result = null;
		// An element is built only if at least one field differs from its default. Otherwise
		// result stays null and nothing is added to the document.
		if ((SBXMLSec.DefaultDigestMethod != FDigestMethod) || (SBXMLSec.DefaultMaskGenerationFunction != FMaskGenerationFunction) || (SBXMLSec.DefaultSaltLength != FSaltLength) || (SBXMLSec.DefaultTrailerField != FTrailerField))
		{
			result = document.createElementNS("http://www.w3.org/2007/05/xmldsig-more#", "pss:RSAPSSParams");
			// The created element is remembered in FXMLElement, just as loadFromXML stores the
			// element it parsed.
			FXMLElement = result;
			TElXMLDOMElement digestAlgorithm;
			if (FDigestMethod != SBXMLSec.DefaultDigestMethod)
			{
				digestAlgorithm = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "DigestMethod");
				digestAlgorithm.setAttribStrings("Algorithm", SBXMLSec.digestMethodToURI(FDigestMethod));
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, digestAlgorithm);
			}

			if (FMaskGenerationFunction != SBXMLSec.DefaultMaskGenerationFunction)
			{
				TElXMLDOMElement maskGenFunction = document.createElementNS("http://www.w3.org/2007/05/xmldsig-more#", "MaskGenerationFunction");
				maskGenFunction.setAttribStrings("Algorithm", SBXMLSec.maskGenerationFunctionToURI(FMaskGenerationFunction));
				// The nested DigestMethod is written only when the digest is non-default, so a
				// non-default mask function with the default digest produces an empty
				// MaskGenerationFunction with only its Algorithm attribute.
				if (FDigestMethod != SBXMLSec.DefaultDigestMethod)
				{
					digestAlgorithm = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "DigestMethod");
					digestAlgorithm.setAttribStrings("Algorithm", SBXMLSec.digestMethodToURI(FDigestMethod));
					TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, maskGenFunction, digestAlgorithm);
				}

				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, maskGenFunction);
			}

			// The salt length is compared with the digest's output size in bytes (bits shifted
			// right by 3), not with DefaultSaltLength. For example, a 256-bit digest gives 32: a
			// salt of 32 is omitted, while a salt of 20 is written. This means a salt equal to the
			// digest size is never emitted, even when it differs from the default.
			if (SBUtils.getDigestSizeBits(SBXMLSec.digestMethodToHashAlgorithm(FDigestMethod)) >>> 3 != FSaltLength)
			{
				TElXMLDOMElement saltLength = document.createElementNS("http://www.w3.org/2007/05/xmldsig-more#", "SaltLength");
				String tempStr = SBStrUtils.intToStr(FSaltLength);
				TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, saltLength, tempStr, (short)0);
				String[] tmpStrings = new String[1];
				ArrayHelper.initialize(tmpStrings, 0);
				tmpStrings[0] = tempStr;
				SBUtils.releaseString(tmpStrings);
			}

			// Unlike the salt length, the trailer field is emitted only when it differs from
			// DefaultTrailerField.
			if (FTrailerField != SBXMLSec.DefaultTrailerField)
			{
				TElXMLDOMElement trailerField = document.createElementNS("http://www.w3.org/2007/05/xmldsig-more#", "TrailerField");
				String tempStr = SBStrUtils.intToStr(FTrailerField);
				TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, trailerField, tempStr, (short)0);
				String[] tmpStrings = new String[1];
				ArrayHelper.initialize(tmpStrings, 0);
				tmpStrings[0] = tempStr;
				SBUtils.releaseString(tmpStrings);
			}

		}

		return result;
	}

	/**
	 * Sets the digest method.
	 */
	public void setDigestMethod(short value)
	{
		FDigestMethod = value;
	}

	/**
	 * Sets the mask generation function.
	 */
	public void setMaskGenerationFunction(int value)
	{
		FMaskGenerationFunction = value;
	}

	/**
	 * Sets the salt length.
	 */
	public void setSaltLength(int value)
	{
		FSaltLength = value;
	}

	/**
	 * Sets the trailer field.
	 */
	public void setTrailerField(int value)
	{
		FTrailerField = value;
	}

}
