/*
 * Carries the encrypted HMAC key and value of an encryption descriptor as byte arrays. They are
 * read from and written to the encryptedHmacKey and encryptedHmacValue attributes of a
 * dataIntegrity element in the 2006 Office encryption namespace, with Base64 in both directions.
 * TElOfficeXMLEncryption owns one instance and writes it only when one of the arrays is non-empty.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElOfficeXMLDataIntegrity extends TElXMLCustomElement {
	byte[] FEncryptedHmacKey;
	byte[] FEncryptedHmacValue;

	public TElOfficeXMLDataIntegrity() {
		super();
		// Both arrays start empty rather than null, and they stay that way until a setter or
		// loadFromXML stores something else.
		FEncryptedHmacKey = new byte[0];
		FEncryptedHmacValue = new byte[0];
	}

	@Override
	public void Destroy() {
		// each array is released through a one-element holder
		byte[][] holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = FEncryptedHmacKey;
		SBUtils.releaseArray(holder);
		FEncryptedHmacKey = holder[0];
		byte[][] holder1 = new byte[1][];
		ArrayHelper.initByteArrays(holder1, 0);
		holder1[0] = FEncryptedHmacValue;
		SBUtils.releaseArray(holder1);
		FEncryptedHmacValue = holder1[0];
		super.Destroy();
	}

	@Override
	public void clear() {
		super.clear();
		FEncryptedHmacKey = new byte[0];
		FEncryptedHmacValue = new byte[0];
	}

	/**
	 * This returns the stored array itself, not a copy, so changing its bytes changes what
	 * saveToXML will encode.
	 */
	public byte[] getEncryptedHmacKey() {
		return FEncryptedHmacKey;
	}

	public byte[] getEncryptedHmacValue() {
		return FEncryptedHmacValue;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement xmlRoot) {
		// Clearing first means a rejected element leaves both arrays empty rather than holding
		// earlier data.
		clear();
		if (xmlRoot == null) {
			throw new EElOfficeXMLParseError(734211,
					"No XML element available");
		}
		if (((TElXMLDOMElement) xmlRoot).getLocalName().equals("dataIntegrity")
				&& xmlRoot.getNamespaceURI().equals("http://schemas.microsoft.com/office/2006/encryption")) {
			FXMLElement = (TElXMLDOMElement) xmlRoot;
			FEncryptedHmacKey = SBXMLUtils.convertFromBase64String(xmlRoot.getAttribStrings("encryptedHmacKey"));
			FEncryptedHmacValue = SBXMLUtils.convertFromBase64String(xmlRoot.getAttribStrings("encryptedHmacValue"));
		} else {
			throw new EElOfficeXMLParseError(734210, "Invalid XML element");
		}
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument ownerDocument, TElXMLCustomFormatter intFormatter) {
		TElXMLDOMElement resultElem = null;
		if (ownerDocument == null) {
			throw new EElOfficeXMLError(734212, "No XML document available");
		}
		resultElem = ownerDocument.createElementNS("http://schemas.microsoft.com/office/2006/encryption",
				"dataIntegrity");
		FXMLElement = resultElem;
		// Both attributes are written on every save, even when an array is empty.
		resultElem.setAttribStrings("encryptedHmacKey", SBXMLUtils.convertToBase64String(FEncryptedHmacKey));
		resultElem.setAttribStrings("encryptedHmacValue", SBXMLUtils.convertToBase64String(FEncryptedHmacValue));
		return resultElem;
	}

	public final void setEncryptedHmacKey(byte[] value) {
		FEncryptedHmacKey = SBBufferUtils.cloneArray(value);
	}

	public final void setEncryptedHmacValue(byte[] value) {
		FEncryptedHmacValue = SBBufferUtils.cloneArray(value);
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
