/*
 * Holds an issuer distinguished name and a binary certificate serial number for an
 * X509IssuerSerial-style element. The name, namespace and prefix default to ds:X509IssuerSerial in
 * the XML-DSig namespace but can be given to the constructor. loadFromXML checks the element, then
 * parses the X509SerialNumber child into bytes and the X509IssuerName child into FIssuerRDN.
 * saveToXML writes both children back in the XML-DSig namespace. The object owns FIssuerRDN, which
 * Destroy frees.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.XML.EElXMLError;
import obnorix.XML.EElXMLSecurityError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLIssuerSerial extends TElXMLCustomElement
{
	
	protected String FName;
	protected String FNamespaceURI;
	protected String FPrefix;
	protected TElRelativeDistinguishedName FIssuerRDN;
	/**
	 * An empty array means no serial number; isEmpty and clear rely on this.
	 */
	protected byte[] FSerialNumber;
	/**
	 * Affects only saveToXML; loadFromXML always converts the text through convertBigIntToBinary.
	 */
	protected boolean FHexSerialNumber;
	

	public TElXMLIssuerSerial()
	{
		super();
		
		FIssuerRDN = new TElRelativeDistinguishedName();
		FName = "X509IssuerSerial";
		FNamespaceURI = "http://www.w3.org/2000/09/xmldsig#";
		FPrefix = "ds";
		FSerialNumber = new byte[0];
		FHexSerialNumber = false;
	}

	public TElXMLIssuerSerial(String AName, String ANamespaceURI, String APrefix) 
	{
		super();
		FIssuerRDN = new TElRelativeDistinguishedName();
		FName = AName;
		FNamespaceURI = ANamespaceURI;
		FPrefix = APrefix;
		FSerialNumber = new byte[0];
		FHexSerialNumber = false;
	}


	@Override
    public void Destroy()
	{
		Object[] tmpRef_rdn = {FIssuerRDN};
		SBUtils.freeAndNil(tmpRef_rdn);
		FIssuerRDN = (TElRelativeDistinguishedName) tmpRef_rdn[0];
		byte[][] tmpRef_serial = new byte[1][];
		ArrayHelper.initByteArrays(tmpRef_serial, 0);
		tmpRef_serial[0] = FSerialNumber;
		SBUtils.releaseArray(tmpRef_serial);
		FSerialNumber = tmpRef_serial[0];
		String[] tmpRef_name = new String[1];
		ArrayHelper.initStrings(tmpRef_name, 0);
		tmpRef_name[0] = FName;
		SBUtils.releaseString(tmpRef_name);
		FName = tmpRef_name[0];
		String[] tmpRef_ns = new String[1];
		ArrayHelper.initStrings(tmpRef_ns, 0);
		tmpRef_ns[0] = FNamespaceURI;
		SBUtils.releaseString(tmpRef_ns);
		FNamespaceURI = tmpRef_ns[0];
		String[] tmpRef_prefix = new String[1];
		ArrayHelper.initStrings(tmpRef_prefix, 0);
		tmpRef_prefix[0] = FPrefix;
		SBUtils.releaseString(tmpRef_prefix);
		FPrefix = tmpRef_prefix[0];
		super.Destroy();
	}

	@Override
    public void 	clear()
	{
		super.clear();
		// The RDN is cleared in place rather than replaced, so an object returned earlier by
		// getIssuerRDN stays in use. The name, namespace, prefix and hex flag are kept.
		FIssuerRDN.clear();
		FSerialNumber = new byte[0];
	}

	public final boolean isEmpty()
	{
		// True only when the RDN has no items and the serial number is empty at the same time.
		return (FIssuerRDN.getCount() == 0) && ((FSerialNumber != null ? FSerialNumber.length : 0) == 0);
	}

	@Override
	public void 	loadFromXML(TElXMLDOMElement Element)
	{
		TElXMLDOMElement child;
		// Clears before validating, so a rejected or null element leaves the object empty rather
		// than holding old values.
		clear();
		if (Element == null)
			throw new EElXMLSecurityError(725003, "No XML element available.");
		else
		{
			// The local name must equal FName, and either the namespace or the prefix must match.
			// For example, an element with the right name and a "ds" prefix is accepted even under
			// another namespace.
			if (!(Element instanceof TElXMLDOMElement) ||
				ArrayHelper.compareStrings(Element.getLocalName(), FName) != 0 ||
				(ArrayHelper.compareStrings(Element.getNamespaceURI(), FNamespaceURI) != 0 && ArrayHelper.compareStrings(Element.getPrefix(), FPrefix) != 0))
				throw new EElXMLSecurityError(725009, "Invalid XML element: expected %s:%s element", FPrefix, FName);
		}
		
		FXMLElement = Element;
		// A missing child is skipped, leaving the cleared empty serial or RDN in place.
		child = SBXMLSec.findChildElementSig(Element, "X509SerialNumber");
		if (child != null)
			FSerialNumber = SBXMLUtils.convertBigIntToBinary(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(child)), true);
		child = SBXMLSec.findChildElementSig(Element, "X509IssuerName");
		if (child != null)
			SBXMLSec.extractRDN(SBXMLUtils.getStrictTextFromXMLElement(child), FIssuerRDN);
	}

	@Override
	public TElXMLDOMElement 	saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter AFormatter)
	{
		TElXMLDOMElement result;
		String num;
		
		num = "";
		// A null document fails with 725002 before any element is created.
		if (Document == null)
			throw new EElXMLError(725002, "No XML document available.");

		// The outer element uses FNamespaceURI and FName, but both children below are always
		// created in the XML-DSig namespace.
		result = Document.createElementNS(FNamespaceURI, FName);
		// FXMLElement points at the new element even if appending a child throws afterwards.
		FXMLElement = result;
		try
		{
			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, AFormatter, result, 
				Document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "X509IssuerName"), 
				SBXMLSec.formatRDN(FIssuerRDN), (short) 0);
			
			// In hex mode the whole array goes through SBUtils.binaryToString; otherwise
			// convertBinaryToBigInt produces the decimal form.
			num = (!getHexSerialNumber()) ? SBXMLUtils.convertBinaryToBigInt(FSerialNumber, true) : SBUtils.binaryToString(FSerialNumber, 0, FSerialNumber != null ? FSerialNumber.length : 0);
			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, AFormatter, result,
				Document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "X509SerialNumber"), num, (short) 0);
		}
		finally
		{
			String[] tmpRef_num = new String[1];
			ArrayHelper.initStrings(tmpRef_num, 0);
			tmpRef_num[0] = num;
			SBUtils.releaseString(tmpRef_num);
		}

		return result;
	}

	
	/**:
	    	Determines whether hex representation is used for the certificate serial number in the [X509SerialNumber] element.
	    
	    When <b>false</b>, the serial number is written in decimal form. */
	    public boolean getHexSerialNumber(){return FHexSerialNumber; }
		public void setHexSerialNumber(boolean Value){FHexSerialNumber = Value; }
	    
	    /**:
	    	Collection of RDN items identifying the certificate issuer. */
	    public TElRelativeDistinguishedName getIssuerRDN(){return FIssuerRDN; }
	    
	    /**:
	    	Contains the binary serial number of the certificate. */
	    public byte[] getSerialNumber(){return FSerialNumber; }
		public void setSerialNumber(byte[] Value){FSerialNumber = Value; }


	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
