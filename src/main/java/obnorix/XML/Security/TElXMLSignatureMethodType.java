/*
 * Holds the algorithm identifier, optional HMAC output length and optional algorithm parameters of
 * an XML signature method, and converts them to and from a SignatureMethod DOM element.
 * loadFromXML clears the object and checks the element. It then reads the Algorithm attribute, an
 * HMACOutputLength child and a parameter child. saveToXML builds a new element in the XML
 * Signature namespace from the same three values. Both methods record the element they used in the
 * inherited FXMLElement field, and clear and Destroy free the parameters object held here.
 */
package obnorix.XML.Security;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLError;
import obnorix.XML.EElXMLSecurityError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLSignatureMethodType extends TElXMLCustomElement
{
	static public void fpc_init_typed_consts_helper()
	{
	}

	static
	{

		fpc_init_typed_consts_helper();
	}

	/**
	 * Algorithm identifier as read from or written to the Algorithm attribute; an empty value
	 * means the attribute is omitted on save.
	 */
	protected String FAlgorithm;
	protected TElXMLAlgorithmParameters FParameters;
	/**
	 * Output length taken from HMACOutputLength; zero or less means absent, so no child is written
	 * and isEmpty treats it as unset.
	 */
	protected int FHMACOutputLength;

	public TElXMLSignatureMethodType()
	{
		super();
		this.FAlgorithm = SBXMLDefs.EmptyXMLString;
		this.FParameters = null;
		this.FHMACOutputLength = 0;
	}

	public void Destroy()
	{
		Object[] tempobj_ = new Object[1];
		tempobj_[0] = FParameters;
		SBUtils.freeAndNil(tempobj_);
		FParameters = (TElXMLAlgorithmParameters) tempobj_[0];
		String[] tempstr_ = new String[1];
		tempstr_[0] = FAlgorithm;
		SBUtils.releaseString(tempstr_);
		FAlgorithm = tempstr_[0];
		super.Destroy();
	}

	public void clear()
	{
		super.clear();
		this.FAlgorithm = SBXMLDefs.EmptyXMLString;
		this.FHMACOutputLength = 0;
		Object[] tempobj_ = new Object[1];
		tempobj_[0] = FParameters;
		SBUtils.freeAndNil(tempobj_);
		FParameters = (TElXMLAlgorithmParameters) tempobj_[0];
	}

	public String getAlgorithm()
	{
		return this.FAlgorithm;
	}

	public int getHMACOutputLength()
	{
		return this.FHMACOutputLength;
	}

	public TElXMLAlgorithmParameters getParameters()
	{
		return this.FParameters;
	}

	public final boolean isEmpty()
	{
		// Parameters are not consulted, so an object holding only FParameters still reports empty;
		// an empty algorithm with length 160 is not empty, while an empty algorithm with length 0
		// is.
		return ((this.FAlgorithm == null || (this.FAlgorithm).length() == 0) && this.FHMACOutputLength <= 0);
	}

	public void loadFromXML(final TElXMLDOMElement Element)
	{
		// Clearing first means values missing from the element stay at their defaults instead of
		// keeping earlier data.
		clear();
		if (Element == null)
			throw new EElXMLSecurityError(725006, "No XML element available.");
		// The element passes when its local name is SignatureMethod and either its namespace is
		// the XML Signature namespace or its prefix is ds.
		if ((!Element.getLocalName().equals("SignatureMethod")) || (!Element.getNamespaceURI().equals("http://www.w3.org/2000/09/xmldsig#") && !Element.getPrefix().equals("ds")))
			throw new EElXMLSecurityError(725009, "Invalid XML element: expected %s:%s element", "ds", "SignatureMethod");
		FXMLElement = Element;
		this.FAlgorithm = Element.getAttribStrings("Algorithm");
		TElXMLDOMElement ElementHMAC = SBXMLSec.findChildElementSig(Element, "HMACOutputLength");
		if (ElementHMAC != null)
		{
			// Surrounding whitespace is trimmed before conversion, so text such as " 128 " yields
			// 128.
			String s = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(ElementHMAC));
			this.FHMACOutputLength = SBStrUtils.strToInt(s);
		}
		Object TempAlgorithm = null;
		TempAlgorithm = SBXMLUtils.findChildElement(Element, "ParametersR3411", "urn:ietf:params:xml:ns:cpxmlsec", "cpxmlsec");
		if (TempAlgorithm != null)
		{
			if (this.FParameters != null)
			{
				if (this.FParameters instanceof TElXMLGOSTR3411Parameters)
				{
					((TElXMLGOSTR3411Parameters) this.FParameters).loadFromXML((TElXMLDOMElement) TempAlgorithm);
				}
				else
					throw new EElXMLError(725009, "Invalid XML element.");
			}
			else
			{
				this.FParameters = new TElXMLGOSTR3411Parameters();
				this.FParameters.loadFromXML((TElXMLDOMElement) TempAlgorithm);
			}
		}
		// If a ParametersR3411 child was found above, FParameters already holds a GOST parameters
		// object, which this block rejects with an error unless it is also a
		// TElXMLRSAPSSParameters.
		TempAlgorithm = SBXMLUtils.findChildElement(Element, "RSAPSSParams", "http://www.w3.org/2007/05/xmldsig-more#", "pss");
		if (TempAlgorithm != null)
		{
			if (this.FParameters != null)
			{
				if (this.FParameters instanceof TElXMLRSAPSSParameters)
				{
					((TElXMLRSAPSSParameters) this.FParameters).loadFromXML((TElXMLDOMElement) TempAlgorithm);
				}
				else
					throw new EElXMLError(725009, "Invalid XML element.");
			}
			else
			{
				this.FParameters = new TElXMLRSAPSSParameters();
				this.FParameters.loadFromXML((TElXMLDOMElement) TempAlgorithm);
			}
		}
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter)
	{
		TElXMLDOMElement result = null;
		String s = "";
		if (Document == null)
			throw new EElXMLSecurityError(725002, "No XML document available.");
		result = Document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "SignatureMethod");
		FXMLElement = result;
		if ((this.FAlgorithm) != null && (this.FAlgorithm).length() > 0)
		{
			result.setAttribStrings("Algorithm", this.FAlgorithm);
		}
		TElXMLDOMElement ElementHMAC = null;
		try
		{
			// A length of zero or less writes no HMACOutputLength child.
			if (this.FHMACOutputLength > 0)
			{
				ElementHMAC = Document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "HMACOutputLength");
				s = SBStrUtils.intToStr(this.FHMACOutputLength);
				TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, Formatter, result, ElementHMAC, s, (short) 0);
			}
		}
		finally
		{
			// Releases the temporary string whether or not appending the child threw.
			String[] tempstr_ = new String[1];
			tempstr_[0] = s;
			SBUtils.releaseString(tempstr_);
		}
		// Appended after the HMAC child, so HMACOutputLength always precedes the parameters
		// element in the output.
		if (this.FParameters != null)
		{
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, result, this.FParameters, Document);
		}
		return result;
	}

	public void setAlgorithm(String value)
	{
		this.FAlgorithm = value;
	}

	public void setHMACOutputLength(int value)
	{
		this.FHMACOutputLength = value;
	}

	/**
	 * Stores the reference as given; whatever is held here is later freed by clear and Destroy.
	 */
	public void setParameters(TElXMLAlgorithmParameters value)
	{
		this.FParameters = value;
	}
}
