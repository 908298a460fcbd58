/*
 * Holds a wsse KeyIdentifier as four strings: the wsu Id, the ValueType, the EncodingType and the
 * text value. loadFromXML fills the strings from a validated DOM element, the setters can also
 * fill them, and saveToXML writes them into a new element that carries only the non-empty fields.
 * setData and setCertificate store binary data as Base64 text and set the matching type URIs, and
 * getData decodes that text. extractCertificates uses getData to load an X.509 certificate into a
 * certificate storage, but only when ValueType and EncodingType are exactly the X509v3 and
 * Base64Binary URIs.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLWSSEKeyIdentifier extends TElXMLCustomElement
{
	protected String FID;
	protected String FValueType;
	protected String FEncodingType;
	/**
	 * Text content of the element; holds Base64 text when it is set through setData or
	 * setCertificate.
	 */
	protected String FValue;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Releases each string through a one-element array so releaseString can replace the field,
	 * then runs the base Destroy.
	 */
	public void Destroy()
	{
		String[] tempvar_FID = new String[1];
		ArrayHelper.initStrings(tempvar_FID, 0);
		tempvar_FID[0] = FID;
		SBUtils.releaseString(tempvar_FID);
		FID = tempvar_FID[0];
		String[] tempvar_FValueType = new String[1];
		ArrayHelper.initStrings(tempvar_FValueType, 0);
		tempvar_FValueType[0] = FValueType;
		SBUtils.releaseString(tempvar_FValueType);
		FValueType = tempvar_FValueType[0];
		String[] tempvar_FEncodingType = new String[1];
		ArrayHelper.initStrings(tempvar_FEncodingType, 0);
		tempvar_FEncodingType[0] = FEncodingType;
		SBUtils.releaseString(tempvar_FEncodingType);
		FEncodingType = tempvar_FEncodingType[0];
		String[] tempvar_FValue = new String[1];
		ArrayHelper.initStrings(tempvar_FValue, 0);
		tempvar_FValue[0] = FValue;
		SBUtils.releaseString(tempvar_FValue);
		FValue = tempvar_FValue[0];
		super.Destroy();
	}

	/**
	 * Resets all four strings to the same empty XML string; loadFromXML calls this before it
	 * validates anything.
	 */
	public void clear()
	{
		super.clear();
		String empty = SBXMLDefs.EmptyXMLString;
		FID = empty;
		FValueType = empty;
		FEncodingType = empty;
		FValue = empty;
	}

	public void loadFromXML(TElXMLDOMElement aElement)
	{
		clear();
		if (aElement == null)
			throw new EElXMLWSSError(725003, "No XML element available.");
		// The local name must be KeyIdentifier and the namespace must be secext; anything else
		// throws 725009 after the fields have been cleared.
		if ((0 != ArrayHelper.compareStrings(aElement.getLocalName(), "KeyIdentifier")) || (0 != ArrayHelper.compareStrings(aElement.getNamespaceURI(), "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd")))
			throw new EElXMLWSSError(725009, "Invalid XML element.");
		FXMLElement = aElement;
		FID = SBXMLWSSCore.wsuGetElementId(aElement);
		FEncodingType = FXMLElement.getAttribStrings("EncodingType");
		FValueType = FXMLElement.getAttribStrings("ValueType");
		// Whitespace around the text is trimmed, so indented Base64 content is stored without its
		// surrounding whitespace.
		FValue = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(aElement));
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument aDOMDocument, TElXMLCustomFormatter aFormatter)
	{
		TElXMLDOMElement result = null;
		if (aDOMDocument == null)
			throw new EElXMLWSSError(725002, "No XML document available.");
		// Each call replaces FXMLElement with a freshly created element; this method does not
		// append that element to the document.
		FXMLElement = aDOMDocument.createElementNS("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "KeyIdentifier");
		result = FXMLElement;
		// Null or empty fields are omitted, so a cleared instance produces a bare KeyIdentifier
		// element with no attributes or text.
		if ((FID != null ? FID.length() : 0) > 0)
			SBXMLWSSCore.wsuSetElementId(FXMLElement, FID);
		if ((FEncodingType != null ? FEncodingType.length() : 0) > 0)
			FXMLElement.setAttribStrings("EncodingType", FEncodingType);
		if ((FValueType != null ? FValueType.length() : 0) > 0)
			FXMLElement.setAttribStrings("ValueType", FValueType);
		if ((FValue != null ? FValue.length() : 0) > 0)
			TElXMLCustomFormatter.appendText(TElXMLCustomFormatter.class, aFormatter, result, FValue, (short) 1);
		return result;
	}

	public final void extractCertificates(TElCustomCertStorage aCertificateStorage)
	{
		byte[] data = null;
		TElX509Certificate aCertificate = null;
		// Both URIs must match exactly; a Base64Binary value with any other ValueType is skipped
		// without error.
		if ((0 == ArrayHelper.compareStrings(FValueType, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509v3")) && (0 == ArrayHelper.compareStrings(FEncodingType, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary")))
		{
			data = getData();
			// An empty decode result adds nothing to the storage.
			if ((data != null ? data.length : 0) != 0)
			{
				aCertificate = new TElX509Certificate(null);
				try
				{
					aCertificate.loadFromBuffer(data, 0, data != null ? data.length : 0);
					aCertificateStorage.add(aCertificate, true);
				}
				finally
				{
					Object[] tempvar_aCertificate = new Object[] {aCertificate};
					SBUtils.freeAndNil(tempvar_aCertificate);
					aCertificate = (TElX509Certificate) tempvar_aCertificate[0];
					byte[][] tempvar_data = new byte[1][];
					ArrayHelper.initByteArrays(tempvar_data, 0);
					tempvar_data[0] = data;
					SBUtils.releaseArray(tempvar_data);
				}
			}
		}
	}

	/**
	 * Copies getCertificateSize bytes of the certificate binary into a new buffer, Base64-encodes
	 * it, then releases the buffer; aValue is dereferenced without a null check.
	 */
	public final void setCertificate(TElX509Certificate aValue)
	{
		byte[] tmp = null;
		tmp = (byte[]) ArrayHelper.resizeArray(new byte[] {}, new byte[aValue.getCertificateSize()], false, true);
		SBUtils.sbMove(aValue.getCertificateBinary(), 0, tmp, 0, aValue.getCertificateSize());
		FValue = SBXMLUtils.convertToBase64String(tmp);
		byte[][] tempvar_tmp = new byte[1][];
		ArrayHelper.initByteArrays(tempvar_tmp, 0);
		tempvar_tmp[0] = tmp;
		SBUtils.releaseArray(tempvar_tmp);
		// Unlike setData, this also sets ValueType, so extractCertificates will accept the stored
		// value afterwards.
		FValueType = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509v3";
		FEncodingType = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary";
	}

	/**
	 * Decodes FValue on every call; nothing is cached, so changing Value through setValue changes
	 * what this returns.
	 */
	public final byte[] getData()
	{
		byte[] result = null;
		result = SBXMLUtils.convertFromBase64String(FValue);
		return result;
	}

	/**
	 * Sets EncodingType but leaves ValueType unchanged; extractCertificates still needs ValueType
	 * set to the X509v3 URI.
	 */
	public final void setData(byte[] aValue)
	{
		FValue = SBXMLUtils.convertToBase64String(aValue);
		FEncodingType = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary";
	}

	public String getEncodingType()
	{
		return FEncodingType;
	}

	public void setEncodingType(String value)
	{
		FEncodingType = value;
	}

	public String getID()
	{
		return FID;
	}

	public void setID(String value)
	{
		FID = value;
	}

	public String getValue()
	{
		return FValue;
	}

	public void setValue(String value)
	{
		FValue = value;
	}

	public String getValueType()
	{
		return FValueType;
	}

	public void setValueType(String value)
	{
		FValueType = value;
	}

}
