/*
 * Models the encryption element of the 2006 Office encryption namespace as three owned children:
 * key data, data integrity and key encryptors. The constructor creates all three, clear clears
 * each in place, and Destroy frees them, so until Destroy the getters hand out these same
 * instances for callers to fill before saving. loadFromXML looks up each child by name and loads
 * only those present. saveToXML writes them back in the order key data, data integrity, key
 * encryptors.
 */
package obnorix.Office;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElOfficeXMLEncryption extends TElXMLCustomElement {
	TElOfficeXMLDataIntegrity FDataIntegrity;
	TElOfficeXMLKeyData FKeyData;
	TElOfficeXMLKeyEncryptors FKeyEncryptors;

	public TElOfficeXMLEncryption() {
		super();
		FDataIntegrity = new TElOfficeXMLDataIntegrity();
		FKeyData = new TElOfficeXMLKeyData();
		FKeyEncryptors = new TElOfficeXMLKeyEncryptors();
	}

	@Override
	public void Destroy() {
		// each object is freed through a one-element holder
		Object[] holder = {FDataIntegrity};
		SBUtils.freeAndNil(holder);
		FDataIntegrity = (TElOfficeXMLDataIntegrity) holder[0];
		Object[] holder1 = {FKeyData};
		SBUtils.freeAndNil(holder1);
		FKeyData = (TElOfficeXMLKeyData) holder1[0];
		Object[] holder2 = {FKeyEncryptors};
		SBUtils.freeAndNil(holder2);
		FKeyEncryptors = (TElOfficeXMLKeyEncryptors) holder2[0];
		super.Destroy();
	}

	@Override
	public void clear() {
		super.clear();
		// The children are cleared rather than recreated, so references obtained from the getters
		// stay valid.
		FDataIntegrity.clear();
		FKeyData.clear();
		FKeyEncryptors.clear();
	}

	public TElOfficeXMLDataIntegrity getDataIntegrity() {
		return FDataIntegrity;
	}

	public TElOfficeXMLKeyData getKeyData() {
		return FKeyData;
	}

	public TElOfficeXMLKeyEncryptors getKeyEncryptors() {
		return FKeyEncryptors;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement xmlRoot) {
		TElXMLDOMElement ChildElem = null;
		clear();
		if (xmlRoot == null) {
			throw new EElOfficeXMLParseError(734211,
					"No XML element available");
		}
		if (((TElXMLDOMElement) xmlRoot).getLocalName().equals("encryption")
				&& xmlRoot.getNamespaceURI().equals("http://schemas.microsoft.com/office/2006/encryption")) {
			FXMLElement = (TElXMLDOMElement) xmlRoot;
			// A missing child element is not an error; the matching child keeps the state that
			// clear left it in.
			ChildElem = SBXMLUtils.findChildElement((TElXMLDOMElement) xmlRoot, "keyData",
					"http://schemas.microsoft.com/office/2006/encryption", "");
			if (ChildElem != null) {
				FKeyData.loadFromXML(ChildElem);
			}
			ChildElem = SBXMLUtils.findChildElement((TElXMLDOMElement) xmlRoot, "dataIntegrity",
					"http://schemas.microsoft.com/office/2006/encryption", "");
			if (ChildElem != null) {
				FDataIntegrity.loadFromXML(ChildElem);
			}
			ChildElem = SBXMLUtils.findChildElement((TElXMLDOMElement) xmlRoot, "keyEncryptors",
					"http://schemas.microsoft.com/office/2006/encryption", "");
			if (ChildElem != null) {
				FKeyEncryptors.loadFromXML(ChildElem);
			}
		} else {
			throw new EElOfficeXMLParseError(734210, "Invalid XML element");
		}
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument ownerDocument, TElXMLCustomFormatter intFormatter) {
		TElXMLDOMElement resultElem = null;
		byte[] B;
		if (ownerDocument == null) {
			throw new EElOfficeXMLError(734212, "No XML document available");
		}
		resultElem = ownerDocument.createElementNS("http://schemas.microsoft.com/office/2006/encryption", "encryption");
		FXMLElement = resultElem;
		// This declares the prefix p for the password key-encryptor namespace on the root element,
		// before any child is appended.
		SBXMLUtils.addPrefixes(resultElem, "p", "http://schemas.microsoft.com/office/2006/keyEncryptor/password");
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, intFormatter, resultElem, FKeyData, ownerDocument);
		// the data integrity element is written only when it holds a key or a value
		B = FDataIntegrity.getEncryptedHmacKey();
		// For example, an empty key with a 32-byte value still writes the element, while two empty
		// arrays leave it out; key data and key encryptors are appended unconditionally.
		if (B != null && B.length > 0) {
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, intFormatter, resultElem, FDataIntegrity,
					ownerDocument);
		} else {
			B = FDataIntegrity.getEncryptedHmacValue();
			if (B != null && B.length > 0) {
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, intFormatter, resultElem, FDataIntegrity,
						ownerDocument);
			}
		}
		// Key encryptors are appended last; loadFromXML looks children up by name, so it does not
		// depend on this order.
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, intFormatter, resultElem, FKeyEncryptors,
				ownerDocument);
		return resultElem;
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
