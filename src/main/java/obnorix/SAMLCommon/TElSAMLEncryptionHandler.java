package obnorix.SAMLCommon;

import app.crypto.support.EventSender;

import obnorix.Base.SBUtils;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XMLSecurity.TElXMLDecryptor;
import obnorix.XMLSecurity.TElXMLEncryptor;
import obnorix.XMLSecurity.TElXMLKeyInfoSymmetricData;
import obnorix.XMLSecurity.TElXMLKeyInfoX509Data;

/**
 * Encrypts an element with a generated symmetric key wrapped by Certificate and reverses this.
 * Event hooks may inspect or replace the encryptor or decryptor.
 */
public class TElSAMLEncryptionHandler extends TElSAMLSecurityHandler {
	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	protected TElX509Certificate FCertificate;
	protected int FDecryptionResult;
	protected TSBSAMLXMLEncryptorPreparedEvent FOnXMLEncryptorPrepared = new TSBSAMLXMLEncryptorPreparedEvent();
	protected TSBSAMLXMLDecryptorPreparedEvent FOnXMLDecryptorPrepared = new TSBSAMLXMLDecryptorPreparedEvent();

	@Override
	public void Destroy() {
		super.Destroy();
	}

	@Override
	public EventSender clone() {
		// Copying a handler is not supported, so this always throws.
		throw new EElSAMLError("Unsupported operation");
	}

	/**
	 * <p>
	 * The encryption certificate.
	 * </p>
	 *
	 * <p>
	 * The certificate that will be used to wrap the symmetric encryption key.
	 * </p>
	 *
	 * <p>
	 * <b>Remarks: </b>The content is encrypted with a generated symmetric key;
	 * TElSAMLEncryptionHandler uses <b>Certificate </b>to wrap that key.
	 * </p>
	 */
	public TElX509Certificate getCertificate() {
		return FCertificate;
	}

	/**
	 * <p>
	 * The result of decryption.
	 * </p>
	 *
	 * <p>
	 * The decryption result code is recorded here.
	 * </p>
	 *
	 * <p>
	 * <b>Remarks: </b>The <b>DecryptionResult </b>property stores the
	 * decryption result after <b>Unprotect </b>is called. A code of 0 denotes
	 * successful decryption.
	 * </p>
	 */
	public int getDecryptionResult() {
		return FDecryptionResult;
	}

	/**
	 * A deep copy is returned, so changing it does not change this handler. The setters copy into
	 * the field and need a non-null value.
	 */
	public TSBSAMLXMLDecryptorPreparedEvent getOnXMLDecryptorPrepared() {
		TSBSAMLXMLDecryptorPreparedEvent result;

		result = new TSBSAMLXMLDecryptorPreparedEvent();
		FOnXMLDecryptorPrepared.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLXMLEncryptorPreparedEvent getOnXMLEncryptorPrepared() {
		TSBSAMLXMLEncryptorPreparedEvent result;

		result = new TSBSAMLXMLEncryptorPreparedEvent();
		FOnXMLEncryptorPrepared.fpcDeepCopy(result);
		return result;
	}

	@Override
	public TElXMLDOMElement protect(TElXMLDOMDocument ADocument, TElXMLDOMElement AElement) {
		TElXMLDOMElement result = null;
		TElXMLEncryptor encryptor = new TElXMLEncryptor();
		// cleared when the event handler supplies its own encryptor, which is not freed here
		boolean ownsEncryptor = true;
		try {
			encryptor.setEncryptedDataType((short) 0);
			encryptor.setEncryptKey(true);
			encryptor.setEncryptionMethod((short) 1);
			encryptor.setKeyTransportMethod((short) 1);
			encryptor.setKeyEncryptionType((short) 0);

			// A fresh key and IV are generated on every call, so no two protected elements share a
			// key.
			TElXMLKeyInfoSymmetricData keyData = new TElXMLKeyInfoSymmetricData(true);
			try {
				keyData.getKey().generate(256);
				keyData.getKey().generateIV(128);
				encryptor.setKeyData(keyData);

				TElXMLKeyInfoX509Data wrappingData = new TElXMLKeyInfoX509Data(false);
				try {
					wrappingData.setCertificate(FCertificate);
					encryptor.setKeyEncryptionKeyData(wrappingData);

					// If the handler returns a different encryptor, the one built here is freed at
					// once and the returned one is used but never freed here. The handler must not
					// keep the encryptor it was given.
					if (FOnXMLEncryptorPrepared.method.method != null) {
						TElXMLEncryptor err = FOnXMLEncryptorPrepared.invoke(this, encryptor);
						if (encryptor != err) {
							Object[] tempObj = {encryptor};
							SBUtils.freeAndNil(tempObj);
							encryptor = err;
							ownsEncryptor = false;
						}
					}
					encryptor.encrypt(AElement);
					result = encryptor.save(ADocument);
				} finally {
					Object[] tempObj1 = {wrappingData};
					SBUtils.freeAndNil(tempObj1);
					wrappingData = (TElXMLKeyInfoX509Data) (tempObj1[0]);
					// Detaching the freed wrapping data means an encryptor supplied by the
					// handler, which outlives this call, holds no reference to it.
					encryptor.setKeyEncryptionKeyData(null);

				}
			} finally {
				Object[] tempObj2 = {keyData};
				SBUtils.freeAndNil(tempObj2);
				keyData = (TElXMLKeyInfoSymmetricData) (tempObj2[0]);
				encryptor.setKeyData(null);

			}
		} finally {
			if (ownsEncryptor) {
				Object[] tempObj3 = {encryptor};
				SBUtils.freeAndNil(tempObj3);
				encryptor = (TElXMLEncryptor) (tempObj3[0]);
			}
		}
		return result;
	}

	/**
	 * <p>
	 * The encryption certificate.
	 * </p>
	 *
	 * <p>
	 * The certificate that will be used to wrap the symmetric encryption key.
	 * </p>
	 *
	 * <p>
	 * <b>Remarks: </b>The content is encrypted with a generated symmetric key;
	 * TElSAMLEncryptionHandler uses <b>Certificate </b>to wrap that key.
	 * </p>
	 */
	public void setCertificate(TElX509Certificate Value) {
		FCertificate = Value;
	}

	/**
	 * <p>
	 * The result of decryption.
	 * </p>
	 *
	 * <p>
	 * The decryption result code is recorded here.
	 * </p>
	 *
	 * <p>
	 * <b>Remarks: </b>The <b>DecryptionResult </b>property stores the
	 * decryption result after <b>Unprotect </b>is called. A code of 0 denotes
	 * successful decryption.
	 * </p>
	 */
	public void setDecryptionResult(int Value) {
		FDecryptionResult = Value;
	}

	public void setOnXMLDecryptorPrepared(TSBSAMLXMLDecryptorPreparedEvent value) {
		value.fpcDeepCopy(FOnXMLDecryptorPrepared);
	}

	public void setOnXMLEncryptorPrepared(TSBSAMLXMLEncryptorPreparedEvent value) {
		value.fpcDeepCopy(FOnXMLEncryptorPrepared);
	}

	@Override
	public boolean unprotect(TElXMLDOMDocument doc, TElXMLDOMElement elem, TElXMLDOMElement[] resultElem) {
		boolean result = false;
		// resultElem needs at least one slot. It stays null unless decryption produced a node.
		resultElem[0] = null;
		resultElem[0] = null;

		TElXMLDecryptor decryptor = new TElXMLDecryptor();
		// cleared when the event handler supplies its own decryptor, which is not freed here
		boolean ownsDecryptor = true;
		try {
			decryptor.load(elem);
			// Only data with a wrapped key of key encryption type 0, the type protect writes, is
			// accepted. Otherwise false is returned and DecryptionResult keeps its previous value.
			if ((!decryptor.getEncryptKey())
					|| (decryptor.getKeyEncryptionType() != 0))
				return false;

			TElXMLKeyInfoX509Data wrappingData = new TElXMLKeyInfoX509Data(false);
			try {
				wrappingData.setCertificate(FCertificate);
				decryptor.setKeyEncryptionKeyData(wrappingData);

				if (FOnXMLDecryptorPrepared.method.method != null) {
					TElXMLDecryptor err = FOnXMLDecryptorPrepared.invoke(this, decryptor);
					if (decryptor != err) {
						Object[] tempObj = {decryptor};
						SBUtils.freeAndNil(tempObj);
						decryptor = err;
						ownsDecryptor = false;
					}
				}
				FDecryptionResult = decryptor.decrypt(doc);
				if (decryptor.getDecryptedNode() != null) {
					resultElem[0] = (TElXMLDOMElement) decryptor.getDecryptedNode();
					// elem must have a parent. The decrypted node takes its place in the document.
					elem.getParentNode().replaceChild(decryptor.getDecryptedNode(), elem);
					// The node now belongs to the document tree, so the decryptor stops referring
					// to it.
					decryptor.setDecryptedNode(null);
					// True only when a node was decrypted and the result code is 0.
					result = FDecryptionResult == 0;
				}
			} finally {
				Object[] tempObj2 = {wrappingData};
				SBUtils.freeAndNil(tempObj2);
				wrappingData = (TElXMLKeyInfoX509Data) (tempObj2[0]);
				decryptor.setKeyEncryptionKeyData(null);

			}
		} finally {
			if (ownsDecryptor) {
				Object[] tempObj3 = {decryptor};
				SBUtils.freeAndNil(tempObj3);
				decryptor = (TElXMLDecryptor) (tempObj3[0]);
			}
		}
		return result;
	}
}
