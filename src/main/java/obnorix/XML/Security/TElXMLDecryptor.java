/*
 * Decrypts an EncryptedData in two steps that must run in order. load parses the element, and
 * optionally a separate EncryptedKey, and readSettings turns what it read into the type, method
 * and key fields. decrypt uses only those fields and the key data set on the decryptor. It
 * recovers the data key, splits the cipher value into IV and ciphertext and decrypts it. For
 * element or content data it parses the plaintext and imports the nodes into the caller's
 * document.
 */
package obnorix.XML.Security;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;

/**
 * Decrypts an EncryptedData written by TElXMLEncryptor or another XML Encryption producer.
 * load reads the element and the settings it implies (data type, methods, whether an
 * EncryptedKey carries the data key); decrypt returns 0 or one of the SB_XML_ENC_ERROR codes,
 * leaving an element in DecryptedNode, content in DecryptedNodeList or external data in
 * DecryptedData.
 */
public class TElXMLDecryptor extends TElXMLEncProcessor
{
	/**
	 * Holds the plaintext only for external data; element and content results go to FDecryptedNode
	 * or FDecryptedNodeList instead.
	 */
	protected byte[] FDecryptedData = new byte[0];
	protected TElXMLDOMNode FDecryptedNode;
	protected TElXMLDOMNodeList FDecryptedNodeList;

	public TElXMLDecryptor()
	{
		this(null);
	}

	public TElXMLDecryptor(DestructibleObject owner)
	{
		super(owner);
	}

	@Override
	public void Destroy()
	{
		clearDecrypted();
		super.Destroy();
	}

	/**
	 * Runs at the start of load and decrypt, so a decrypt that returns an error code leaves all
	 * three outputs empty rather than holding an earlier result.
	 */
	protected void clearDecrypted()
	{
		FDecryptedData = new byte[0];
		Object[] os = {FDecryptedNode};
		SBUtils.freeAndNil(os);
		FDecryptedNode = null;
		os = new Object[] {FDecryptedNodeList};
		SBUtils.freeAndNil(os);
		FDecryptedNodeList = null;
	}

	public void setKeyData(TElXMLKeyInfoData value)
	{
		FKeyData = value;
	}

	public String getKeyName()
	{
		return FKeyName;
	}

	public boolean getEncryptKey()
	{
		return FEncryptKey;
	}

	public short getEncryptedDataType()
	{
		return FEncryptedDataType;
	}

	public String getMimeType()
	{
		return FMIMEType;
	}

	public short getKeyEncryptionType()
	{
		return FKeyEncryptionType;
	}

	public short getKeyTransportMethod()
	{
		return FKeyTransportMethod;
	}

	public short getKeyWrapMethod()
	{
		return FKeyWrapMethod;
	}

	public byte[] getDecryptedData()
	{
		return FDecryptedData;
	}

	public TElXMLDOMNode getDecryptedNode()
	{
		return FDecryptedNode;
	}

	/** Hands the node over: the decryptor no longer frees the one it held. */
	public void setDecryptedNode(TElXMLDOMNode value)
	{
		FDecryptedNode = value;
	}

	public TElXMLDOMNodeList getDecryptedNodeList()
	{
		return FDecryptedNodeList;
	}

	public void setDecryptedNodeList(TElXMLDOMNodeList value)
	{
		FDecryptedNodeList = value;
	}

	public void load(TElXMLDOMElement element)
	{
		clearDecrypted();
		TElXMLEncryptedData ed = getEncryptedData();
		ed.loadFromXML(element);
		readSettings();
	}

	/** An EncryptedData whose EncryptedKey stands elsewhere in the document. */
	public void load(TElXMLDOMElement element, TElXMLDOMElement keyElement)
	{
		// The EncryptedKey just read from element is replaced, and readSettings runs again so the
		// key transport or wrap settings and key name follow keyElement.
		load(element);
		if (keyElement != null)
		{
			getEncryptedData().getEncryptedKey().loadFromXML(keyElement);
			readSettings();
		}
	}

	protected void readSettings()
	{
		TElXMLEncryptedData ed = getEncryptedData();
		String type = ed.getDataType();
		// Any DataType other than the Element and Content URIs, an empty one included, is treated
		// as external data.
		if (TElXMLEncryptor.TYPE_ELEMENT.equals(type))
			FEncryptedDataType = SBXMLSec.xedtElement;
		else if (TElXMLEncryptor.TYPE_CONTENT.equals(type))
			FEncryptedDataType = SBXMLSec.xedtContent;
		else
			FEncryptedDataType = SBXMLSec.xedtExternal;
		FMIMEType = ed.getMimeType();
		// An unrecognized algorithm URI yields -1, which decrypt reports as
		// SB_XML_ENC_ERROR_UNKNOWN.
		FEncryptionMethod = TElXMLEncryptor.uriToEncryptionMethod(ed.getEncryptionMethod().getAlgorithm());
		TElXMLEncryptedKey ek = ed.FEncryptedKey;
		// An EncryptedKey counts only when present and not empty; otherwise decrypt expects the
		// data key directly in the key data.
		FEncryptKey = ek != null && !ek.isEmpty();
		FKeyName = ed.FKeyInfo != null ? ed.FKeyInfo.getKeyName() : SBXMLDefs.EmptyXMLString;
		if (FEncryptKey)
		{
			String algorithm = ek.getEncryptionMethod().getAlgorithm();
			// Only the two RSA URIs mean key transport; any other algorithm is taken as a key
			// wrap, and an unknown wrap URI gives -1, which makes keyWrap throw during decrypt.
			if (TElXMLEncryptor.RSA_15.equals(algorithm) || TElXMLEncryptor.RSA_OAEP.equals(algorithm))
			{
				FKeyEncryptionType = SBXMLSec.xetKeyTransport;
				FKeyTransportMethod = TElXMLEncryptor.RSA_OAEP.equals(algorithm) ? SBXMLSec.xktRSAOAEP : SBXMLSec.xktRSA15;
			}
			else
			{
				FKeyEncryptionType = SBXMLSec.xetKeyWrap;
				FKeyWrapMethod = TElXMLEncryptor.uriToKeyWrapMethod(algorithm);
			}
			// The key name in EncryptedData's own KeyInfo wins; the EncryptedKey's name is used
			// only when that one is missing or empty.
			if ((FKeyName == null || FKeyName.length() == 0) && ek.FKeyInfo != null)
				FKeyName = ek.FKeyInfo.getKeyName();
		}
	}

	/**
	 * Decrypts into document's nodes. The data key is the key data's symmetric key, or, with an
	 * EncryptedKey, the key recovered with the key-encryption key data.
	 */
	public int decrypt(TElXMLDOMDocument document)
	{
		clearDecrypted();
		TElXMLEncryptedData ed = getEncryptedData();
		if (ed.FCipherData == null || ed.getCipherData().getCipherValue() == null || ed.getCipherData().getCipherValue().length == 0)
			return SBXMLEnc.SB_XML_ENC_ERROR_NO_ENCRYPTEDDATA;
		if (FEncryptionMethod < 0)
			return SBXMLEnc.SB_XML_ENC_ERROR_UNKNOWN;
		byte[] key;
		if (FEncryptKey)
		{
			if (FKCKeyData == null)
				return SBXMLEnc.SB_XML_ENC_ERROR_KEK_NO_KEY_DATA;
			byte[] wrapped = ed.getEncryptedKey().getCipherData().getCipherValue();
			// Any RuntimeException from RSA decryption or from the unwrap, a wrong key-encryption
			// key included, becomes SB_XML_ENC_ERROR_INVALID_KEK.
			try
			{
				if (FKeyEncryptionType == SBXMLSec.xetKeyTransport)
				{
					updateRSAKeyMaterial(true);
					if (FRSAKeyMaterial == null)
						return SBXMLEnc.SB_XML_ENC_ERROR_KEK_INVALID_KEY_DATA;
					key = TElXMLEncryptor.rsaCrypt(FRSAKeyMaterial, FCryptoProviderManager, false, FKeyTransportMethod, wrapped);
				}
				else
				{
					if (!(FKCKeyData instanceof TElXMLKeyInfoSymmetricData))
						return SBXMLEnc.SB_XML_ENC_ERROR_KEK_INVALID_KEY_DATA;
					key = TElXMLEncryptor.keyWrap(false, FKeyWrapMethod, TElXMLEncryptor.kekValue(FKCKeyData), wrapped, FCryptoProviderManager);
				}
			}
			catch (RuntimeException e)
			{
				return SBXMLEnc.SB_XML_ENC_ERROR_INVALID_KEK;
			}
		}
		else
		{
			if (FKeyData == null)
				return SBXMLEnc.SB_XML_ENC_ERROR_NO_KEY_DATA;
			if (!(FKeyData instanceof TElXMLKeyInfoSymmetricData) || ((TElXMLKeyInfoSymmetricData) FKeyData).getKey() == null)
				return SBXMLEnc.SB_XML_ENC_ERROR_INVALID_KEY_DATA;
			key = ((TElXMLKeyInfoSymmetricData) FKeyData).getKey().getKey();
		}
		byte[] value = ed.getCipherData().getCipherValue();
		// The cipher value is IV then ciphertext. With AES-CBC the IV is 16 bytes, so a 48-byte
		// value splits into 16 and 32. RC4 has a zero-length IV, so the whole value is ciphertext.
		int ivLen = TElXMLEncryptor.ivLength(FEncryptionMethod);
		byte[] plain;
		try
		{
			if (value.length < ivLen)
				return SBXMLEnc.SB_XML_ENC_ERROR_BAD_DECRYPTED_DATA;
			plain = TElXMLEncryptor.symmetricCrypt(this, false, FEncryptionMethod, key,
				java.util.Arrays.copyOf(value, ivLen), java.util.Arrays.copyOfRange(value, ivLen, value.length));
		}
		catch (RuntimeException e)
		{
			return SBXMLEnc.SB_XML_ENC_ERROR_INVALID_KEY;
		}
		// External data needs no document, so it returns before the null-document check.
		if (FEncryptedDataType == SBXMLSec.xedtExternal)
		{
			FDecryptedData = plain;
			return SBXMLEnc.SB_XML_ENC_ERROR_OK;
		}
		if (document == null)
			return SBXMLEnc.SB_XML_ENC_ERROR_NO_DOCUMENT;
		TElXMLDOMDocument parsed;
		try
		{
			// Content may hold several nodes and text, so it is parsed inside a wrapper element.
			parsed = FEncryptedDataType == SBXMLSec.xedtElement ? SBXMLTransform.loadDocumentFromData(plain)
				: SBXMLTransform.loadDocumentFromData(SBUtils.sbConcatArrays(SBUtils.sbConcatArrays(
					SBStrUtils.strToUTF8("<w>"), plain), SBStrUtils.strToUTF8("</w>")));
		}
		catch (RuntimeException e)
		{
			// A wrong data key usually yields bytes that do not parse, so a parse failure is
			// reported as SB_XML_ENC_ERROR_INVALID_KEY rather than as bad data.
			return SBXMLEnc.SB_XML_ENC_ERROR_INVALID_KEY;
		}
		try
		{
			if (parsed.getDocumentElement() == null)
				return SBXMLEnc.SB_XML_ENC_ERROR_BAD_DECRYPTED_DATA;
			if (FEncryptedDataType == SBXMLSec.xedtElement)
				FDecryptedNode = document.importNode(parsed.getDocumentElement(), true);
			else
			{
				// The imported children are gathered under a throwaway element, which the node
				// list is built on.
				TElXMLDOMNode container = document.createElement(" ");
				FDecryptedNodeList = new TElXMLDOMNodeList(container, true);
				for (TElXMLDOMNode n = parsed.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
					container.appendChild(document.importNode(n, true));
			}
		}
		finally
		{
			// The parsed document is freed on every path, the BAD_DECRYPTED_DATA return included;
			// the imported copies belong to document.
			SBUtils.freeAndNil(new Object[] {parsed});
		}
		return SBXMLEnc.SB_XML_ENC_ERROR_OK;
	}
}
