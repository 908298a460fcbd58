/*
 * Holds the settings of a password-based key encryptor (hash and cipher settings, sizes, spin
 * count, salt, and the encrypted verifier and key bytes) and moves them between these fields and a
 * keyEncryptor XML element. saveToXML builds a keyEncryptor element that carries the uri attribute
 * and an encryptedKey child, with all twelve fields as attributes and the byte fields in Base64.
 * loadFromXML checks the element and reads the same attributes back. The constructor and clear()
 * put the fields into one shared empty state, which loadFromXML starts from, and Destroy releases
 * the held values before the base class tears down.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElOfficeXMLPasswordKeyEncryptor extends TElOfficeXMLKeyEncryptor {

	/**
	 * The byte fields hold decoded values: saveToXML Base64-encodes them into attributes and
	 * loadFromXML decodes the attributes back into them.
	 */
	byte[] FSaltValue;
	byte[] FEncryptedVerifierHashInput;
	byte[] FEncryptedVerifierHashValue;
	byte[] FEncryptedKeyValue;
	int FHashSize;
	int FKeyBits;
	int FSaltSize;
	int FBlockSize;
	/**
	 * The constructor and clear() set this to -1, and loadFromXML falls back to -1; the other
	 * numeric fields use 0 instead.
	 */
	int FSpinCount;
	String FHashAlgorithm;
	String FCipherAlgorithm;
	String FCipherChaining;

	@Override
	public void Destroy() {
		// the release helpers take each value by reference through a one-element array
		byte[][] saltValueRef = new byte[1][];
		// The slot is filled and then overwritten with the field on the next line, so the helper
		// always receives the current field value.
		ArrayHelper.fillEmptyArrays(saltValueRef, 0);
		saltValueRef[0] = FSaltValue;
		SBUtils.releaseArray(saltValueRef);
		// Copying the slot back is what lets the helper's change reach the field; without it the
		// field would keep its old array.
		FSaltValue = saltValueRef[0];
		byte[][] verifierHashInputRef = new byte[1][];
		ArrayHelper.fillEmptyArrays(verifierHashInputRef, 0);
		verifierHashInputRef[0] = FEncryptedVerifierHashInput;
		SBUtils.releaseArray(verifierHashInputRef);
		FEncryptedVerifierHashInput = verifierHashInputRef[0];
		byte[][] verifierHashValueRef = new byte[1][];
		ArrayHelper.fillEmptyArrays(verifierHashValueRef, 0);
		verifierHashValueRef[0] = FEncryptedVerifierHashValue;
		SBUtils.releaseArray(verifierHashValueRef);
		FEncryptedVerifierHashValue = verifierHashValueRef[0];
		byte[][] keyValueRef = new byte[1][];
		ArrayHelper.fillEmptyArrays(keyValueRef, 0);
		keyValueRef[0] = FEncryptedKeyValue;
		SBUtils.releaseArray(keyValueRef);
		FEncryptedKeyValue = keyValueRef[0];
		String[] hashAlgorithmRef = new String[1];
		ArrayHelper.fillEmptyStrings(hashAlgorithmRef, 0);
		hashAlgorithmRef[0] = FHashAlgorithm;
		SBUtils.releaseString(hashAlgorithmRef);
		FHashAlgorithm = hashAlgorithmRef[0];
		String[] cipherAlgorithmRef = new String[1];
		ArrayHelper.fillEmptyStrings(cipherAlgorithmRef, 0);
		cipherAlgorithmRef[0] = FCipherAlgorithm;
		SBUtils.releaseString(cipherAlgorithmRef);
		FCipherAlgorithm = cipherAlgorithmRef[0];
		String[] cipherChainingRef = new String[1];
		ArrayHelper.fillEmptyStrings(cipherChainingRef, 0);
		cipherChainingRef[0] = FCipherChaining;
		SBUtils.releaseString(cipherChainingRef);
		FCipherChaining = cipherChainingRef[0];
		// Base-class teardown runs only after this class's own fields are released.
		super.Destroy();
	}

	@Override
	public void clear() {
		// The base state is reset first, and then this class's fields return to the same values
		// the constructor sets.
		super.clear();
		FSaltValue = new byte[0];
		FEncryptedVerifierHashInput = new byte[0];
		FEncryptedVerifierHashValue = new byte[0];
		FEncryptedKeyValue = new byte[0];
		FHashSize = 0;
		FKeyBits = 0;
		FSaltSize = 0;
		FBlockSize = 0;
		FSpinCount = -1;
		FHashAlgorithm = SBXMLDefs.EmptyXMLString;
		FCipherAlgorithm = SBXMLDefs.EmptyXMLString;
		FCipherChaining = SBXMLDefs.EmptyXMLString;
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument xmlDOMDocument, TElXMLCustomFormatter formatter) {
		TElXMLDOMElement keyEncryptorElement = null;
		// The null check comes before any element is created, so a null document leaves
		// FXMLElement unchanged.
		if (null == xmlDOMDocument) {
			throw new EElOfficeXMLError(734212, "No XML document available");
		}
		keyEncryptorElement = xmlDOMDocument.createElementNS("http://schemas.microsoft.com/office/2006/encryption", "keyEncryptor");
		// After a save, FXMLElement refers to the element just built, and that same element is
		// what the method returns.
		FXMLElement = keyEncryptorElement;
		keyEncryptorElement.setAttribStrings("uri", FURI);
		// The child element uses the password key-encryptor namespace, which is the same string
		// the constructor puts in FURI, while its parent uses the encryption namespace.
		TElXMLDOMElement keyElement = xmlDOMDocument.createElementNS("http://schemas.microsoft.com/office/2006/keyEncryptor/password", "encryptedKey");
		keyElement.setAttribStrings("hashSize", SBStrUtils.intToStr(FHashSize));
		keyElement.setAttribStrings("keyBits", SBStrUtils.intToStr(FKeyBits));
		keyElement.setAttribStrings("saltSize", SBStrUtils.intToStr(FSaltSize));
		keyElement.setAttribStrings("blockSize", SBStrUtils.intToStr(FBlockSize));
		// A spin count that was never set goes out as the text of -1.
		keyElement.setAttribStrings("spinCount", SBStrUtils.intToStr(FSpinCount));
		keyElement.setAttribStrings("hashAlgorithm", FHashAlgorithm);
		keyElement.setAttribStrings("cipherAlgorithm", FCipherAlgorithm);
		keyElement.setAttribStrings("cipherChaining", FCipherChaining);
		// Each byte field is written as a Base64 string attribute.
		keyElement.setAttribStrings("saltValue", SBXMLUtils.convertToBase64String(FSaltValue));
		keyElement.setAttribStrings("encryptedVerifierHashInput", SBXMLUtils.convertToBase64String(FEncryptedVerifierHashInput));
		keyElement.setAttribStrings("encryptedVerifierHashValue", SBXMLUtils.convertToBase64String(FEncryptedVerifierHashValue));
		keyElement.setAttribStrings("encryptedKeyValue", SBXMLUtils.convertToBase64String(FEncryptedKeyValue));
		// The child is attached only after all of its attributes are set.
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, FXMLElement, keyElement);
		return FXMLElement;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement keyEncryptorElement) {
		String attrValue = SBXMLDefs.EmptyXMLString;
		TElXMLDOMElement keyElement = null;
		// clear() runs before any check, so even when an exception follows, the previous values
		// are already gone.
		clear();
		if (null == keyEncryptorElement) {
			throw new EElOfficeXMLParseError(734211, "No XML element available");
		}
		// The local name and the namespace must both match exactly; any mismatch throws 734210.
		if ((!(keyEncryptorElement instanceof TElXMLDOMElement)) || (!keyEncryptorElement.getLocalName().equals("keyEncryptor")) || (!keyEncryptorElement.getNamespaceURI().equals("http://schemas.microsoft.com/office/2006/encryption"))) {
			throw new EElOfficeXMLParseError(734210, "Invalid XML element");
		}
		attrValue = keyEncryptorElement.getAttribStrings("uri");
		// The uri must equal FURI, which the constructor sets, so an element for another encryptor
		// kind is rejected with 734213 before FXMLElement is set or any field is filled.
		if (!attrValue.equals(FURI)) {
			throw new EElOfficeXMLParseError(734213, "Invalid key encryptor XML element");
		}
		FXMLElement = keyEncryptorElement;
		// The child is looked up in the password namespace, not in the parent's namespace.
		keyElement = SBXMLUtils.findChildElement(keyEncryptorElement, "encryptedKey", "http://schemas.microsoft.com/office/2006/keyEncryptor/password", "p");
		attrValue = keyElement.getAttribStrings("hashSize");
		// Numeric attributes go through strToIntDef with 0 as the fallback argument; only
		// spinCount passes -1, which matches its unset value.
		FHashSize = SBStrUtils.strToIntDef(attrValue, 0);
		attrValue = keyElement.getAttribStrings("keyBits");
		FKeyBits = SBStrUtils.strToIntDef(attrValue, 0);
		attrValue = keyElement.getAttribStrings("saltSize");
		FSaltSize = SBStrUtils.strToIntDef(attrValue, 0);
		attrValue = keyElement.getAttribStrings("blockSize");
		FBlockSize = SBStrUtils.strToIntDef(attrValue, 0);
		attrValue = keyElement.getAttribStrings("spinCount");
		FSpinCount = SBStrUtils.strToIntDef(attrValue, -1);
		// String attributes are stored as returned, with no check against any list of algorithm
		// names.
		FHashAlgorithm = keyElement.getAttribStrings("hashAlgorithm");
		FCipherAlgorithm = keyElement.getAttribStrings("cipherAlgorithm");
		FCipherChaining = keyElement.getAttribStrings("cipherChaining");
		// The decoded values replace the empty arrays that clear() set.
		FSaltValue = SBXMLUtils.convertFromBase64String(keyElement.getAttribStrings("saltValue"));
		FEncryptedVerifierHashInput = SBXMLUtils.convertFromBase64String(keyElement.getAttribStrings("encryptedVerifierHashInput"));
		FEncryptedVerifierHashValue = SBXMLUtils.convertFromBase64String(keyElement.getAttribStrings("encryptedVerifierHashValue"));
		FEncryptedKeyValue = SBXMLUtils.convertFromBase64String(keyElement.getAttribStrings("encryptedKeyValue"));
	}

	public TElOfficeXMLPasswordKeyEncryptor() {
		super();
		// FURI identifies this encryptor kind: saveToXML writes it as the uri attribute, and
		// loadFromXML rejects any element whose uri differs.
		this.FURI = "http://schemas.microsoft.com/office/2006/keyEncryptor/password";
		this.FSaltValue = new byte[0];
		this.FEncryptedVerifierHashInput = new byte[0];
		this.FEncryptedVerifierHashValue = new byte[0];
		this.FEncryptedKeyValue = new byte[0];
		this.FHashSize = 0;
		this.FKeyBits = 0;
		this.FSaltSize = 0;
		this.FBlockSize = 0;
		this.FSpinCount = -1;
		this.FHashAlgorithm = SBXMLDefs.EmptyXMLString;
		this.FCipherAlgorithm = SBXMLDefs.EmptyXMLString;
		this.FCipherChaining = SBXMLDefs.EmptyXMLString;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public final void setEncryptedKeyValue(byte[] value) {
		// The byte-field setters store the result of SBBufferUtils.cloneArray rather than the
		// argument itself, while the getters below return the stored field directly.
		FEncryptedKeyValue = SBBufferUtils.cloneArray(value);
	}

	public final void setEncryptedVerifierHashInput(byte[] value) {
		FEncryptedVerifierHashInput = SBBufferUtils.cloneArray(value);
	}

	public final void setEncryptedVerifierHashValue(byte[] value) {
		FEncryptedVerifierHashValue = SBBufferUtils.cloneArray(value);
	}

	public final void setSaltValue(byte[] value) {
		FSaltValue = SBBufferUtils.cloneArray(value);
	}

	public int getHashSize() {
		return FHashSize;
	}

	/**
	 * The numeric and string setters store the value without checks, and saveToXML writes whatever
	 * is held.
	 */
	public void setHashSize(int value) {
		FHashSize = value;
	}

	public int getKeyBits() {
		return FKeyBits;
	}

	public void setKeyBits(int value) {
		FKeyBits = value;
	}

	public int getSaltSize() {
		return FSaltSize;
	}

	public void setSaltSize(int value) {
		FSaltSize = value;
	}

	public int getBlockSize() {
		return FBlockSize;
	}

	public void setBlockSize(int value) {
		FBlockSize = value;
	}

	public int getSpinCount() {
		return FSpinCount;
	}

	public void setSpinCount(int value) {
		FSpinCount = value;
	}

	public String getHashAlgorithm() {
		return FHashAlgorithm;
	}

	public void setHashAlgorithm(String value) {
		FHashAlgorithm = value;
	}

	public String getCipherAlgorithm() {
		return FCipherAlgorithm;
	}

	public void setCipherAlgorithm(String value) {
		FCipherAlgorithm = value;
	}

	public String getCipherChaining() {
		return FCipherChaining;
	}

	public void setCipherChaining(String value) {
		FCipherChaining = value;
	}

	public byte[] getSaltValue() {
		return FSaltValue;
	}

	public byte[] getEncryptedVerifierHashInput() {
		return FEncryptedVerifierHashInput;
	}

	public byte[] getEncryptedVerifierHashValue() {
		return FEncryptedVerifierHashValue;
	}

	public byte[] getEncryptedKeyValue() {
		return FEncryptedKeyValue;
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
