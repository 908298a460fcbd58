/*
 * Holds a WS-Security KeyIdentifier as strings: an optional wsu ID, the EncodingType and ValueType
 * attributes, and a base64 text value. loadFromXML fills the fields from a KeyIdentifier element
 * and saveToXML rebuilds one from them, so a parsed value can be edited through the setters and
 * written back. setCertificate and setData store binary data as base64 and set the matching type
 * strings. extractCertificates reverses setCertificate and acts only when both type strings equal
 * the X.509 v3 and Base64Binary values that setCertificate writes.
 */
package obnorix.SOAP.Security;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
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
	protected String FEncodingType;
	protected String FID;
	protected String FValue;
	protected String FValueType;

	/**
	 * Returns without doing anything when either type differs or the decoded value is empty.
	 * Otherwise it parses the bytes as one certificate and adds it to ADestStorage.
	 */
	public final void extractCertificates(TElCustomCertStorage ADestStorage)
	{
		if (!(FValueType.equals("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509v3")) ||
			 !(FEncodingType.equals("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary"))
			)
			return;

		byte[] data = getData();
		if (data == null || data.length == 0)
			return;

		TElX509Certificate cert = new TElX509Certificate(null);
		try
		{
			cert.loadFromBuffer(data, 0, data != null ? data.length : 0);
			ADestStorage.add(cert, true);
		}
		finally
		{
			// The local certificate and the decoded buffer are released in finally, whether
			// loading and adding succeeded or threw.
			Object[] cert_ = new Object[] {cert};
			SBUtils.freeAndNil(cert_);
			cert = (TElX509Certificate) cert_[0];
			byte[][] data_ = new byte[][] {data};
			SBUtils.releaseArray(data_);
			data = data_[0];
		}
	}

	@Override
	public void loadFromXML(TElXMLDOMElement AElement)
	{
		clear();
		if (AElement == null)
			throw new EElXMLWSSError(725003, "No XML element available.");
		if (!(AElement.getLocalName().equals("KeyIdentifier")) || !(AElement.getNamespaceURI().equals("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd")))
			throw new EElXMLWSSError(725009, "Invalid XML element.");

		FXMLElement = AElement;
		FID = SBXMLWSSCore.wsuGetElementId(AElement);
		FEncodingType = FXMLElement.getAttribStrings("EncodingType");
		FValueType = FXMLElement.getAttribStrings("ValueType");
		// Surrounding whitespace is trimmed so that getData receives only the base64 text.
		FValue = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(AElement));
	}

	@Override
	public void Destroy()
	{
		// Each string is released through a one-element array so the helper can replace the
		// reference. The base class is destroyed last.
		String[] fID = new String[] { FID };
		SBUtils.releaseString(fID);
		FID = fID[0];	
		String[] fValueType = new String[] { FValueType };
		SBUtils.releaseString(fValueType);
		FValueType = fValueType[0];	
		String[] fEncodingType = new String[] { FEncodingType };
		SBUtils.releaseString(fEncodingType);
		FEncodingType = fEncodingType[0];	
		String[] fValue = new String[] { FValue };
		SBUtils.releaseString(fValue);
		FValue = fValue[0];	
	    super.Destroy();
	}

	@Override
	public void clear()
	{
		super.clear();
		FID = SBXMLDefs.EmptyXMLString;
		FValueType = SBXMLDefs.EmptyXMLString;
		FEncodingType = SBXMLDefs.EmptyXMLString;
		FValue = SBXMLDefs.EmptyXMLString;
	}

	public final byte[] getData()
	{
		// Decodes FValue on every call; nothing is cached.
		return SBXMLUtils.convertFromBase64String(FValue);
	}

	public String getEncodingType()
	{
		return FEncodingType;
	}

	public String getID()
	{
		return FID;
	}

	public String getValue()
	{
		return FValue;
	}

	public String getValueType()
	{
		return FValueType;
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument ADocument, TElXMLCustomFormatter AFormatter)
	{
		if (ADocument == null)
			throw new EElXMLWSSError(725002, "No XML document available.");

		// Each call builds a new element and makes it the current one. An attribute or the text is
		// written only when its field is non-null and non-empty, so cleared fields leave no empty
		// attributes.
		TElXMLDOMElement result = 
			ADocument.createElementNS("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "KeyIdentifier");
		FXMLElement = result;
		if (FID != null && FID.length() > 0)
			SBXMLWSSCore.wsuSetElementId(FXMLElement, FID);
		if (FEncodingType != null && FEncodingType.length() > 0)
			FXMLElement.setAttribStrings("EncodingType", FEncodingType);
		if (FValueType != null && FValueType.length() > 0)
			FXMLElement.setAttribStrings("ValueType", FValueType);
		if (FValue != null && FValue.length() > 0)
			TElXMLCustomFormatter.appendText(TElXMLCustomFormatter.class, AFormatter, result, FValue, (short)1);

		return result;
	}

	public final void setCertificate(TElX509Certificate cert)
	{
		byte[] data_ = new byte[0];
		// A buffer of exactly getCertificateSize bytes receives a copy of the certificate binary.
		// It is then base64-encoded into FValue and released.
		byte[] data = (byte[])ArrayHelper.setLength(data_, new byte[cert.getCertificateSize()], false, true);
		SBBufferUtils.sbMove(cert.getCertificateBinary(), 0, data, 0, cert.getCertificateSize());
		FValue = SBXMLUtils.convertToBase64String(data);

		byte[][] data__ = new byte[][] {data};
		SBUtils.releaseArray(data__);
		data = data__[0];

		FValueType = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509v3";
		FEncodingType = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary";
	}

	public final void setData(byte[] Value)
	{
		// Only the encoding type is set; ValueType keeps whatever it held before.
		FValue = SBXMLUtils.convertToBase64String(Value);
		FEncodingType = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary";
	}

	public void setEncodingType(String Value)
	{
		FEncodingType = Value;
	}

	public void setID(String Value)
	{
		FID = Value;
	}

	public void setValue(String Value)
	{
		FValue = Value;
	}

	public void setValueType(String Value)
	{
		FValueType = Value;
	}
}
