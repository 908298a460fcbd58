/*
 * Callers set the key data, the encryption method and the key-encryption settings, call the
 * encrypt overload that matches the data type, then call save to get the EncryptedData element.
 * encrypt checks the data type against the input and turns a node into canonical bytes.
 * internalEncrypt then sets the algorithm URI, data type and cipher value and, with EncryptKey,
 * fills the EncryptedKey. Every cipher operation, in either direction, goes through
 * symmetricCrypt, rsaCrypt or keyWrap. Each of those builds and frees its own crypto object, so no
 * cipher state outlives a call.
 */
package obnorix.XML.Security;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAESSymmetricCrypto;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.Base.TSBSymmetricCryptoMode;
import obnorix.XML.EElXMLEncryptionError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;

/**
 * Encrypts an element, an element's content or external data into an EncryptedData (W3C XML
 * Encryption). The data key is the symmetric key of the key data; with EncryptKey it is also
 * carried in an EncryptedKey, encrypted for the key-encryption key data by RSA key transport or
 * by a key wrap. The cipher value is the IV followed by the ciphertext (and the GCM tag).
 * The static helpers hold the algorithm URIs and the key wrap that TElXMLDecryptor shares.
 */
public class TElXMLEncryptor extends TElXMLEncProcessor
{
	/**
	 * Namespace bases that the URI helpers join with algorithm names; both mapping directions
	 * build on them, so a change alters both what is written and what is recognized on load.
	 */
	static final String XMLENC = "http://www.w3.org/2001/04/xmlenc#";
	static final String XMLENC11 = "http://www.w3.org/2009/xmlenc11#";
	static final String DSIG_MORE = "http://www.w3.org/2001/04/xmldsig-more#";
	static final String DSIG_MORE_2007 = "http://www.w3.org/2007/05/xmldsig-more#";
	static final String TYPE_ELEMENT = XMLENC + "Element";
	static final String TYPE_CONTENT = XMLENC + "Content";
	static final String RSA_15 = XMLENC + "rsa-1_5";
	static final String RSA_OAEP = XMLENC + "rsa-oaep-mgf1p";
	/** The IV of the second 3DES pass of the RFC 3217 key wrap. */
	static final byte[] TRIPLEDES_KW_IV = {0x4a, (byte) 0xdd, (byte) 0xa2, 0x2c, 0x79, (byte) 0xe8, 0x21, 0x05};

	protected TSBXMLFormatElementEvent FOnFormatElement = new TSBXMLFormatElementEvent();
	protected TSBXMLFormatTextEvent FOnFormatText = new TSBXMLFormatTextEvent();

	public TElXMLEncryptor()
	{
		this(null);
	}

	public TElXMLEncryptor(DestructibleObject owner)
	{
		super(owner);
		// New encryptors default to AES; the key length, and with it the URI, comes from the key
		// data at encryption time.
		FEncryptionMethod = SBXMLSec.xemAES;
	}

	public TElXMLKeyInfoData getKeyData()
	{
		return FKeyData;
	}

	public void setKeyData(TElXMLKeyInfoData value)
	{
		FKeyData = value;
	}

	public void setKeyName(String value)
	{
		FKeyName = value;
	}

	public short getEncryptedDataType()
	{
		return FEncryptedDataType;
	}

	public void setEncryptedDataType(short value)
	{
		FEncryptedDataType = value;
	}

	public void setEncryptionMethod(short value)
	{
		FEncryptionMethod = value;
	}

	public void setEncryptKey(boolean value)
	{
		FEncryptKey = value;
	}

	public void setKeyEncryptionType(short value)
	{
		FKeyEncryptionType = value;
	}

	public void setKeyTransportMethod(short value)
	{
		FKeyTransportMethod = value;
	}

	public void setKeyWrapMethod(short value)
	{
		FKeyWrapMethod = value;
	}

	public void setMimeType(String value)
	{
		FMIMEType = value;
	}

	public void setEncryptionPrefix(String value)
	{
		getEncryptedData().setEncryptionPrefix(value);
	}

	public void setSignaturePrefix(String value)
	{
		getEncryptedData().setSignaturePrefix(value);
	}

	public void setID(String value)
	{
		getEncryptedData().setID(value);
	}

	public TElXMLEncryptedKey getEncryptedKey()
	{
		return getEncryptedData().getEncryptedKey();
	}

	public TElXMLKeyInfo getKeyInfo()
	{
		return getEncryptedData().getKeyInfo();
	}

	public TElXMLDOMElement getXMLElement()
	{
		return getEncryptedData().getXMLElement();
	}

	public void setOnFormatElement(TSBXMLFormatElementEvent value)
	{
		value.fpcDeepCopy(FOnFormatElement);
	}

	public void setOnFormatText(TSBXMLFormatTextEvent value)
	{
		value.fpcDeepCopy(FOnFormatText);
	}

	/** External data (EncryptedDataType 2). */
	public void encrypt(byte[] data)
	{
		// Only external mode accepts raw bytes; element and content modes need a node.
		if (FEncryptedDataType == SBXMLSec.xedtContent)
			throw new EElXMLEncryptionError(725002, SBXMLEnc.SXMLBinaryEncBadContentMode);
		if (FEncryptedDataType == SBXMLSec.xedtElement)
			throw new EElXMLEncryptionError(725002, SBXMLEnc.SXMLBinaryEncBadElementMode);
		internalEncrypt(data == null ? new byte[0] : data, null);
	}

	/** The node itself (EncryptedDataType 0) or its children (1), in inclusive canonical form. */
	public void encrypt(TElXMLDOMNode node)
	{
		if (FEncryptedDataType == SBXMLSec.xedtExternal)
			throw new EElXMLEncryptionError(725002, SBXMLEnc.SXMLNodeEncBadExternalMode);
		// Node type 2 is the DOM attribute type, which cannot be encrypted on its own.
		if (node == null || node.getNodeType() == 2)
			throw new EElXMLEncryptionError(725002, SBXMLEnc.SXMLCannotEncryptAttribute);
		byte[] data;
		if (FEncryptedDataType == SBXMLSec.xedtElement)
			data = SBXMLTransform.transformNodeToData(node, null, (short) 1);
		else
		{
			TElXMLDOMNodeList children = node.getChildNodes();
			data = SBXMLTransform.transformNodesToData(children, null, (short) 1, "");
		}
		internalEncrypt(data, FEncryptedDataType == SBXMLSec.xedtElement ? TYPE_ELEMENT : TYPE_CONTENT);
	}

	/** Writes the EncryptedData into document; the caller places it. */
	public TElXMLDOMElement save(TElXMLDOMDocument document)
	{
		TElXMLFormatter formatter = null;
		// A formatter is built only when either event has a handler; otherwise saveToXML receives
		// null.
		if (FOnFormatElement.method.method != null || FOnFormatText.method.method != null)
		{
			formatter = new TElXMLFormatter();
			formatter.setOnFormatElement(FOnFormatElement);
			formatter.setOnFormatText(FOnFormatText);
		}
		try
		{
			return getEncryptedData().saveToXML(document, formatter);
		}
		finally
		{
			// The formatter is freed after saving whether or not saveToXML throws.
			SBUtils.freeAndNil(new Object[] {formatter});
		}
	}

	protected void internalEncrypt(byte[] data, String type)
	{
		// Only symmetric key data holding a key is accepted; no data key is generated here.
		if (!(FKeyData instanceof TElXMLKeyInfoSymmetricData) || ((TElXMLKeyInfoSymmetricData) FKeyData).getKey() == null)
			throw new EElXMLEncryptionError(725002, SBXMLEnc.SXMLNoKeyDataAvailable);
		TElSymmetricKeyMaterial key = ((TElXMLKeyInfoSymmetricData) FKeyData).getKey();
		byte[] keyValue = key.getKey();
		TElXMLEncryptedData ed = getEncryptedData();
		// The URI carries the key length in bits: a 32-byte AES key gives aes256-cbc, and a
		// 16-byte key with GCM gives aes128-gcm.
		ed.getEncryptionMethod().setAlgorithm(encryptionMethodToURI(FEncryptionMethod, keyValue.length));
		// External data (type null) gets an empty DataType and keeps the MIME type; element and
		// content data get their type URI and an empty MIME type.
		ed.setDataType(type == null ? SBXMLDefs.EmptyXMLString : type);
		ed.setMimeType(type == null ? FMIMEType : SBXMLDefs.EmptyXMLString);
		// The key material's IV is used if its length fits the method, otherwise a random one is
		// drawn.
		ed.getCipherData().setCipherValue(symmetricEncrypt(FEncryptionMethod, keyValue, key.getIV(), data));
		if (!FEncryptKey)
		{
			ed.clear();
			if (FKeyName != null && FKeyName.length() > 0)
				ed.getKeyInfo().setKeyName(FKeyName);
			return;
		}
		TElXMLEncryptedKey ek = ed.getEncryptedKey();
		// Key transport needs RSA material from the key-encryption key data; every other
		// key-encryption type takes the key wrap route and needs symmetric key-encryption key
		// data.
		if (FKeyEncryptionType == SBXMLSec.xetKeyTransport)
		{
			updateRSAKeyMaterial(false);
			if (FRSAKeyMaterial == null)
				throw new EElXMLEncryptionError(725002, SBXMLEnc.SXMLNoKEKDataAvailable);
			ek.getEncryptionMethod().setAlgorithm(FKeyTransportMethod == SBXMLSec.xktRSAOAEP ? RSA_OAEP : RSA_15);
			// OAEP is written with SHA-1 as its digest method.
			if (FKeyTransportMethod == SBXMLSec.xktRSAOAEP)
				ek.getEncryptionMethod().setDigestMethod(SBXMLSec.digestMethodToURI(SBXMLSec.xdmSHA1));
			ek.getCipherData().setCipherValue(rsaCrypt(FRSAKeyMaterial, FCryptoProviderManager, true, FKeyTransportMethod, keyValue));
		}
		else
		{
			byte[] kek = kekValue(FKCKeyData);
			ek.getEncryptionMethod().setAlgorithm(keyWrapMethodToURI(FKeyWrapMethod));
			ek.getCipherData().setCipherValue(keyWrap(true, FKeyWrapMethod, kek, keyValue, FCryptoProviderManager));
		}
		// The key-encryption key data and the key name go into the EncryptedKey's KeyInfo, not
		// into the EncryptedData's.
		if (FKCKeyData != null)
			ek.getKeyInfo().setKeyData(FKCKeyData);
		if (FKeyName != null && FKeyName.length() > 0)
			ek.getKeyInfo().setKeyName(FKeyName);
	}

	/** RSA key transport of a data key with the key-encryption key's RSA material. */
	static byte[] rsaCrypt(TElRSAKeyMaterial keyMaterial, TElCustomCryptoProviderManager manager, boolean encrypt, short method, byte[] input)
	{
		TElRSAPublicKeyCrypto crypto = new TElRSAPublicKeyCrypto(manager, null);
		try
		{
			crypto.setKeyMaterial(keyMaterial);
			crypto.setCryptoType(method == SBXMLSec.xktRSAOAEP ? TSBRSAPublicKeyCryptoType.rsapktOAEP : TSBRSAPublicKeyCryptoType.rsapktPKCS1);
			crypto.setUseAlgorithmPrefix(false);
			// The first call, with no output buffer, returns the needed size; the second fills a
			// buffer of that size and returns the bytes actually written, and the result is
			// trimmed to that count.
			int size = encrypt ? crypto.encrypt(input, 0, input.length, null, 0, 0) : crypto.decrypt(input, 0, input.length, null, 0, 0);
			byte[] output = new byte[size];
			size = encrypt ? crypto.encrypt(input, 0, input.length, output, 0, size) : crypto.decrypt(input, 0, input.length, output, 0, size);
			return java.util.Arrays.copyOf(output, size);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {crypto});
		}
	}

	/**
	 * Shared with decryption; throws SXMLNoKEKDataAvailable when the data is null, is not
	 * symmetric or holds no key.
	 */
	static byte[] kekValue(TElXMLKeyInfoData kekData)
	{
		if (!(kekData instanceof TElXMLKeyInfoSymmetricData) || ((TElXMLKeyInfoSymmetricData) kekData).getKey() == null)
			throw new EElXMLEncryptionError(725002, SBXMLEnc.SXMLNoKEKDataAvailable);
		return ((TElXMLKeyInfoSymmetricData) kekData).getKey().getKey();
	}

	/** The IV length of each encryption method; RC4 takes none, GCM a 12-byte nonce. */
	static int ivLength(short method)
	{
		// By encryptionMethodToURI's mapping, methods 0 and 3 are triple DES and DES with 8-byte
		// IVs, 4 is RC4 and 6 is AES-GCM; AES, Camellia, SEED and any other value take 16.
		switch (method)
		{
			case 0: case 3: return 8;
			case 4: return 0;
			case 6: return 12;
			default: return 16;
		}
	}

	static String encryptionMethodToURI(short method, int keyLength)
	{
		// A 24-byte Camellia key, for example, gives camellia192-cbc; triple DES, DES, RC4 and
		// SEED ignore the length.
		int bits = keyLength * 8;
		switch (method)
		{
			case 0: return XMLENC + "tripledes-cbc";
			case 1: return XMLENC + "aes" + bits + "-cbc";
			case 2: return DSIG_MORE + "camellia" + bits + "-cbc";
			case 3: return XMLENC + "des-cbc";
			case 4: return DSIG_MORE + "arcfour";
			case 5: return DSIG_MORE_2007 + "seed128-cbc";
			case 6: return XMLENC11 + "aes" + bits + "-gcm";
			default: throw new EElXMLEncryptionError(726029, SBXMLEnc.SXMLBadEncryptionMethod);
		}
	}

	/** The encryption method an algorithm URI names, or -1. */
	static short uriToEncryptionMethod(String uri)
	{
		if (uri == null) return -1;
		if (uri.equals(XMLENC + "tripledes-cbc")) return 0;
		// Matching is by prefix and suffix, so every AES-CBC key size maps to 1 and the size is
		// taken from the key, not the URI; GCM URIs start with XMLENC11 and so never match this
		// test.
		if (uri.startsWith(XMLENC + "aes") && uri.endsWith("-cbc")) return 1;
		if (uri.startsWith(DSIG_MORE + "camellia")) return 2;
		if (uri.equals(XMLENC + "des-cbc")) return 3;
		if (uri.equals(DSIG_MORE + "arcfour")) return 4;
		if (uri.equals(DSIG_MORE_2007 + "seed128-cbc")) return 5;
		if (uri.startsWith(XMLENC11 + "aes") && uri.endsWith("-gcm")) return 6;
		return -1;
	}

	static String keyWrapMethodToURI(short method)
	{
		switch (method)
		{
			case 0: return XMLENC + "kw-tripledes";
			case 1: return XMLENC + "kw-aes128";
			case 2: return XMLENC + "kw-aes192";
			case 3: return XMLENC + "kw-aes256";
			case 4: return DSIG_MORE + "kw-camellia128";
			case 5: return DSIG_MORE + "kw-camellia192";
			case 6: return DSIG_MORE + "kw-camellia256";
			case 7: return DSIG_MORE_2007 + "kw-seed128";
			default: throw new EElXMLEncryptionError(726041, SBXMLEnc.SXMLBadKeyWrapMethod);
		}
	}

	static short uriToKeyWrapMethod(String uri)
	{
		// Tries the eight known URIs through keyWrapMethodToURI; a null or unknown URI matches
		// none and gives -1.
		for (short m = 0; m <= 7; m++)
			if (keyWrapMethodToURI(m).equals(uri))
				return m;
		return -1;
	}

	/** The block cipher each key wrap method runs, by the algorithm ids of getSymmetricCrypto. */
	static int keyWrapAlgorithm(short method)
	{
		// Method 0 and any unlisted value fall to the default id.
		switch (method)
		{
			case 1: return 28677;
			case 2: return 28678;
			case 3: return 28679;
			case 4: return 28697;
			case 5: return 28698;
			case 6: return 28699;
			case 7: return 28704;
			default: return 28675;
		}
	}

	/**
	 * Wraps (or unwraps) a data key: RFC 3394 for AES, Camellia and SEED, RFC 3217 for 3DES.
	 */
	static byte[] keyWrap(boolean wrap, short method, byte[] kek, byte[] key, TElCustomCryptoProviderManager manager)
	{
		// Values outside 0 to 7 are rejected before either branch, so a -1 from uriToKeyWrapMethod
		// ends here with an exception.
		if (method < 0 || method > 7)
			throw new EElXMLEncryptionError(726041, SBXMLEnc.SXMLBadKeyWrapMethod);
		// Every method other than 0 uses the RFC 3394 routine with the block cipher from
		// keyWrapAlgorithm; the shared default IV is passed as a copy, so the static array itself
		// is never handed out.
		if (method != 0)
			return wrap
				? TElAESSymmetricCrypto.keyWrapEncrypt(TElAESSymmetricCrypto.class, keyWrapAlgorithm(method), key, kek, SBXMLEnc.KeyWrap_AES_IV.clone(), manager)
				: TElAESSymmetricCrypto.keyWrapDecrypt(TElAESSymmetricCrypto.class, keyWrapAlgorithm(method), key, kek, SBXMLEnc.KeyWrap_AES_IV.clone(), manager);
		if (wrap)
		{
			// For wrapping, the key must be 16, 24 or 32 bytes, and its checksum is the first 8
			// bytes of its SHA-1 digest.
			if (key.length != 16 && key.length != 24 && key.length != 32)
				throw new EElXMLEncryptionError(726041, SBXMLEnc.SXMLBadTripleDESWrappedKeyLength);
			byte[] cks = java.util.Arrays.copyOf(SBXMLSec.calculateDigest(key, SBXMLSec.xdmSHA1), 8);
			byte[] iv = new byte[8];
			SBRandom.sbRndGenerate(iv, 8);
			// The key and checksum are CBC-encrypted under a random IV, the IV is put in front,
			// the whole is byte-reversed and encrypted again under TRIPLEDES_KW_IV. A 24-byte key
			// gives 8 + 24 + 8 = 40 bytes, one of the lengths unwrapping accepts.
			byte[] temp1 = TElSymmetricCrypto.encrypt(TElSymmetricCrypto.class, 28675, kek, iv, TSBSymmetricCryptoMode.cmCBC, SBUtils.sbConcatArrays(key, cks));
			byte[] temp3 = reverse(SBUtils.sbConcatArrays(iv, temp1));
			return TElSymmetricCrypto.encrypt(TElSymmetricCrypto.class, 28675, kek, TRIPLEDES_KW_IV, TSBSymmetricCryptoMode.cmCBC, temp3);
		}
		// Unwrapping accepts only 32, 40 or 48 bytes, the wrapped sizes of 16-, 24- and 32-byte
		// keys.
		if (key.length != 32 && key.length != 40 && key.length != 48)
			throw new EElXMLEncryptionError(726041, SBXMLEnc.SXMLBadTripleDESEncryptedWrappedKeyLength);
		// The wrap steps run backwards: decrypt with the fixed IV, reverse, take the first 8 bytes
		// as the inner IV and decrypt the rest.
		byte[] temp2 = reverse(TElSymmetricCrypto.decrypt(TElSymmetricCrypto.class, 28675, kek, TRIPLEDES_KW_IV, TSBSymmetricCryptoMode.cmCBC, key));
		byte[] iv = java.util.Arrays.copyOf(temp2, 8);
		byte[] wkcks = TElSymmetricCrypto.decrypt(TElSymmetricCrypto.class, 28675, kek, iv, TSBSymmetricCryptoMode.cmCBC,
			java.util.Arrays.copyOfRange(temp2, 8, temp2.length));
		byte[] cek = java.util.Arrays.copyOf(wkcks, wkcks.length - 8);
		byte[] cks = java.util.Arrays.copyOf(SBXMLSec.calculateDigest(cek, SBXMLSec.xdmSHA1), 8);
		// The last 8 bytes must equal the SHA-1 checksum of the recovered key; with a wrong
		// key-encryption key or damaged data this fails and throws.
		if (!java.util.Arrays.equals(cks, java.util.Arrays.copyOfRange(wkcks, wkcks.length - 8, wkcks.length)))
			throw new EElXMLEncryptionError(726041, SBXMLEnc.SXMLBadEncryptedWrappedKey);
		return cek;
	}

	static byte[] reverse(byte[] data)
	{
		// Returns a new array and leaves data unchanged.
		byte[] result = new byte[data.length];
		for (int i = 0; i < data.length; i++)
			result[i] = data[data.length - 1 - i];
		return result;
	}

	/** IV (given, else random) followed by the ciphertext of data. */
	byte[] symmetricEncrypt(short method, byte[] key, byte[] iv, byte[] data)
	{
		int ivLen = ivLength(method);
		// A missing IV, or one of the wrong length, is replaced by random bytes; RC4 (length 0)
		// gets no IV, and the output is the ciphertext alone.
		if (ivLen > 0 && (iv == null || iv.length != ivLen))
		{
			iv = new byte[ivLen];
			SBRandom.sbRndGenerate(iv, ivLen);
		}
		byte[] cipher = symmetricCrypt(this, true, method, key, ivLen > 0 ? iv : new byte[0], data);
		return ivLen > 0 ? SBUtils.sbConcatArrays(iv, cipher) : cipher;
	}

	static byte[] symmetricCrypt(TElXMLEncProcessor processor, boolean encrypt, short method, byte[] key, byte[] iv, byte[] data)
	{
		// The method is static so that the decryptor can use it too; the processor supplies the
		// cipher object for the method and key length.
		TElSymmetricCrypto crypto = processor.getSymmetricCrypto(method, key.length);
		TElSymmetricKeyMaterial km = new TElSymmetricKeyMaterial((obnorix.Base.TElCustomCryptoProvider) null);
		try
		{
			km.setKey(key);
			// An empty IV leaves the key material without one; for GCM the IV is also set as the
			// nonce.
			if (iv.length > 0)
			{
				km.setIV(iv);
				if (method == SBXMLSec.xemAES_GCM)
					crypto.setNonce(iv);
			}
			crypto.setKeyMaterial(km);
			// The output passes through a one-element array holder; as in rsaCrypt, the first call
			// gives the size and the second fills the buffer.
			byte[][] out = new byte[][] {new byte[0]};
			int size = encrypt ? crypto.encrypt(data, 0, data.length, out, 0, 0) : crypto.decrypt(data, 0, data.length, out, 0, 0);
			out[0] = new byte[size];
			size = encrypt ? crypto.encrypt(data, 0, data.length, out, 0, size) : crypto.decrypt(data, 0, data.length, out, 0, size);
			return java.util.Arrays.copyOf(out[0], size);
		}
		finally
		{
			// Both the cipher object and the key material are freed on every path, so each call
			// works on fresh ones.
			SBUtils.freeAndNil(new Object[] {crypto});
			SBUtils.freeAndNil(new Object[] {km});
		}
	}
}
