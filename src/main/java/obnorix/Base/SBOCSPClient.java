/*
 * Builds the parts of an OCSP request. It computes the two hashes of a certificate ID, the issuer
 * name and public key hashes, detached signatures, and ASN.1 encodings of extensions and hash
 * algorithm identifiers. Each hashing method turns its input into bytes, often through a
 * size-then-fill pair of calls. It feeds those bytes to a new hash object and frees that object in
 * a finally block. Loading the class creates one shared client manager under a global lock. The
 * OCSP hash algorithm sits in a static field with a getter and a setter.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

//
// OCSP client interface helper functions
//
public final class SBOCSPClient
{
	/**
	 * Shared manager, null until initializeOCSPClientManager creates it; ocspClientManagerAddRef
	 * returns this same instance to every caller.
	 */
	static TElOCSPClientManager G_OCSPClientManager;
	/**
	 * Static, so a call to setOCSPHashAlgorithm changes the value seen by every later caller of
	 * getOCSPHashAlgorithm.
	 */
	static int G_OCSPHashAlgorithm = 28929;
	static final String SInvalidOCSPResponse = "Invalid OCSP response";
	static final String SInvalidSingleResponse = "Invalid single OCSP response";
	static final String SInternalOCSPSerializationError = "Internal OCSP serialization error";
	static final String SUnsupportedSignatureAlgorithm = "Unsupported signature algorithm";
	/**
	 * The two option values are distinct bits, so callers can combine them with bitwise OR.
	 */
	public static int ocoIncludeVersion = 1;
	public static int ocoIncludeSupportedResponseTypes = 2;
	
	static
	{
		// Runs when the class loads, so the shared manager exists before any method here is
		// called.
		ocspClientManagerAddRef();
	}
	
	// Calculates the value used in "Cert ID" field of OCSP request
	public static final void getOCSPCertID(TElPKCS7Issuer AIssuer, TElX509Certificate AIssuerCert, int AHashAlgorithm, byte[][] ADerCertNameHash, byte[][] ADerPublicKeyHash)
	{
		// These buffers start with length zero, which is why the first saveToBuffer or
		// getPublicKeyBlob call only reports the size it needs.
		byte[] erbuf = new byte[0];
		byte[] ekbuf = new byte[0];
		int erlen;
		int eklen;
		byte[] rbuf;
		byte[] kbuf;
		TElASN1ConstrainedTag name = TElASN1ConstrainedTag.createInstance();
		try
		{
			// Here the name comes from the PKCS#7 issuer record rather than from a certificate.
			AIssuer.getIssuer().saveToTag(name);
			// the first call reports the size, the second one fills the buffer
			erlen = 0;
			// Single-element arrays serve as in/out parameters; after the call the code reads back
			// both the buffer and the length.
			byte[][] localBuf0 = new byte[1][];
			ArrayHelper.prepareArray(localBuf0, 0);
			localBuf0[0] = erbuf;
			int[] localBuf1 = new int[1];
			localBuf1[0] = erlen;
			name.saveToBuffer(localBuf0, localBuf1);
			rbuf = localBuf0[0];
			erlen = localBuf1[0];
			// Allocates a buffer of the length reported by the first call, so the second call has
			// room to write the encoding.
			rbuf = (byte[]) ArrayHelper.copyArray(rbuf, new byte[erlen], false, true);
			byte[][] localBuf2 = new byte[1][];
			ArrayHelper.prepareArray(localBuf2, 0);
			localBuf2[0] = rbuf;
			int[] localBuf3 = new int[1];
			localBuf3[0] = erlen;
			name.saveToBuffer(localBuf2, localBuf3);
			rbuf = localBuf2[0];
			erlen = localBuf3[0];
			// Trims the buffer to the length the second call wrote, so the hash covers only the
			// encoded name.
			rbuf = (byte[]) ArrayHelper.copyArray(rbuf, new byte[erlen], false, true);
		}
		finally
		{
			// The reference is passed inside an array so freeAndNil can replace it, and the result
			// is copied back into the local.
			Object[] localBuf9 = new Object[] {name};
			SBUtils.freeAndNil(localBuf9);
			name = (TElASN1ConstrainedTag) localBuf9[0];
		}
		
		// Without an issuer certificate the key buffer stays empty, and the empty-key branch below
		// then yields an empty public-key hash.
		if (AIssuerCert == null)
		{
			kbuf = new byte[0];
		}
		else
		{
			eklen = 0;
			byte[][] localBuf4 = new byte[1][];
			ArrayHelper.prepareArray(localBuf4, 0);
			localBuf4[0] = ekbuf;
			int[] localBuf5 = new int[1];
			localBuf5[0] = eklen;
			AIssuerCert.getPublicKeyBlob(localBuf4, localBuf5);
			kbuf = localBuf4[0];
			eklen = localBuf5[0];
			kbuf = (byte[]) ArrayHelper.copyArray(kbuf, new byte[eklen], false, true);
			byte[][] localBuf6 = new byte[1][];
			ArrayHelper.prepareArray(localBuf6, 0);
			localBuf6[0] = kbuf;
			int[] localBuf7 = new int[1];
			localBuf7[0] = eklen;
			AIssuerCert.getPublicKeyBlob(localBuf6, localBuf7);
			kbuf = localBuf6[0];
			eklen = localBuf7[0];
			kbuf = (byte[]) ArrayHelper.copyArray(kbuf, new byte[eklen], false, true);
		}
		
		// One hash object produces both values; the reset between them keeps the name bytes out of
		// the key hash.
		TElHashFunction hashFunc = new TElHashFunction(AHashAlgorithm, (TElCustomCryptoProvider) null);
		try
		{
			hashFunc.update(rbuf, 0, (rbuf != null) ? rbuf.length : 0);
			// Results go out through slot 0 of the caller's arrays, so each array must have at
			// least one element.
			ADerCertNameHash[0] = hashFunc.finish();
			hashFunc.reset();
			// The public key is hashed only when it is non-empty; otherwise the caller gets
			// SBUtils.emptyArray() in that slot.
			if (kbuf != null && kbuf.length > 0)
			{
				hashFunc.update(kbuf, 0, (kbuf != null) ? kbuf.length : 0);
				ADerPublicKeyHash[0] = hashFunc.finish();
			}
			else
			{
				ADerPublicKeyHash[0] = SBUtils.emptyArray();
			}
			
		}
		finally
		{
			Object[] localBuf8 = new Object[] {hashFunc};
			SBUtils.freeAndNil(localBuf8);
			hashFunc = (TElHashFunction) localBuf8[0];
		}
		
	}
	
	// Calculates the value used in "Cert ID" field of OCSP request
	public static final void getOCSPCertID(TElX509Certificate Issuer, TElX509Certificate Cert, int HashAlgorithm, byte[][] DerCertNameHash, byte[][] DerPublicKeyHash)
	{
		byte[] erbuf = new byte[0];
		byte[] ekbuf = new byte[0];
		int erlen;
		int eklen;
		byte[] rbuf;
		byte[] kbuf;
		TElASN1ConstrainedTag name = TElASN1ConstrainedTag.createInstance();
		try
		{
			// When Issuer is null, Cert's subject name is hashed; otherwise the name comes from
			// Issuer's issuer field.
			if (Issuer == null)
			{
				(Cert.getSubjectRDN()).saveToTag(name);
			}
			else
			{
				(Issuer.getIssuerRDN()).saveToTag(name);
			}
			
			// the first call reports the size, the second one fills the buffer
			erlen = 0;
			byte[][] localBuf0 = new byte[1][];
			ArrayHelper.prepareArray(localBuf0, 0);
			localBuf0[0] = erbuf;
			int[] localBuf1 = new int[1];
			localBuf1[0] = erlen;
			name.saveToBuffer(localBuf0, localBuf1);
			rbuf = localBuf0[0];
			erlen = localBuf1[0];
			rbuf = (byte[]) ArrayHelper.copyArray(rbuf, new byte[erlen], false, true);
			byte[][] localBuf2 = new byte[1][];
			ArrayHelper.prepareArray(localBuf2, 0);
			localBuf2[0] = rbuf;
			int[] localBuf3 = new int[1];
			localBuf3[0] = erlen;
			name.saveToBuffer(localBuf2, localBuf3);
			rbuf = localBuf2[0];
			erlen = localBuf3[0];
			rbuf = (byte[]) ArrayHelper.copyArray(rbuf, new byte[erlen], false, true);
		}
		finally
		{
			Object[] localBuf9 = new Object[] {name};
			SBUtils.freeAndNil(localBuf9);
			name = (TElASN1ConstrainedTag) localBuf9[0];
		}
		
		// In this overload the key always comes from Cert, and a null Cert gives an empty
		// public-key hash.
		if (Cert == null)
		{
			kbuf = new byte[0];
		}
		else
		{
			eklen = 0;
			byte[][] localBuf4 = new byte[1][];
			ArrayHelper.prepareArray(localBuf4, 0);
			localBuf4[0] = ekbuf;
			int[] localBuf5 = new int[1];
			localBuf5[0] = eklen;
			Cert.getPublicKeyBlob(localBuf4, localBuf5);
			kbuf = localBuf4[0];
			eklen = localBuf5[0];
			kbuf = (byte[]) ArrayHelper.copyArray(kbuf, new byte[eklen], false, true);
			byte[][] localBuf6 = new byte[1][];
			ArrayHelper.prepareArray(localBuf6, 0);
			localBuf6[0] = kbuf;
			int[] localBuf7 = new int[1];
			localBuf7[0] = eklen;
			Cert.getPublicKeyBlob(localBuf6, localBuf7);
			kbuf = localBuf6[0];
			eklen = localBuf7[0];
			kbuf = (byte[]) ArrayHelper.copyArray(kbuf, new byte[eklen], false, true);
		}
		
		TElHashFunction hashFunc = new TElHashFunction(HashAlgorithm, (TElCustomCryptoProvider) null);
		try
		{
			hashFunc.update(rbuf, 0, (rbuf != null) ? rbuf.length : 0);
			DerCertNameHash[0] = hashFunc.finish();
			hashFunc.reset();
			if (kbuf != null && kbuf.length > 0)
			{
				hashFunc.update(kbuf, 0, (kbuf != null) ? kbuf.length : 0);
				DerPublicKeyHash[0] = hashFunc.finish();
			}
			else
			{
				DerPublicKeyHash[0] = SBUtils.emptyArray();
			}
			
		}
		finally
		{
			Object[] localBuf8 = new Object[] {hashFunc};
			SBUtils.freeAndNil(localBuf8);
			hashFunc = (TElHashFunction) localBuf8[0];
		}
		
	}
	
	/**
	 * Pairs with the ocspClientManagerAddRef call made in the static initializer.
	 */
	private static final void finalizeOCSPClient()
	{
		ocspClientManagerRelease();
	}
	
	// Computes a detached signature over <code>Data</code> with the given crypto mode
	// and the key material of <code>SigningCert</code>.
	public static final byte[] calculateSignature(byte[] Data, int SignatureCryptoMode, TElX509Certificate SigningCert)
	{
		byte[] result;
		byte[] tmpResult;
		int len;
		result = new byte[0];
		// The factory is only needed to create the crypto object, so it is freed before signing
		// begins.
		TElPublicKeyCryptoFactory crf = new TElPublicKeyCryptoFactory(null);
		TElPublicKeyCrypto signCrypto;
		try
		{
			signCrypto = crf.createInstance(SignatureCryptoMode);
		}
		finally
		{
			Object[] localBuf0 = new Object[] {crf};
			SBUtils.freeAndNil(localBuf0);
			crf = (TElPublicKeyCryptoFactory) localBuf0[0];
		}
		
		
		// If the factory returns null for this mode, signing is skipped and the caller gets a
		// zero-length array.
		if (signCrypto != null)
		{
		try
		{
			// Data is handed over as the message itself, not as a digest computed beforehand.
			signCrypto.setInputIsHash(false);
			// Key material is cast to the type that matches the crypto class. A certificate whose
			// key does not match the chosen mode throws ClassCastException. Only RSA also enables
			// the algorithm prefix.
			if (signCrypto instanceof TElRSAPublicKeyCrypto)
			{
				((TElRSAPublicKeyCrypto)signCrypto).setKeyMaterial((TElRSAKeyMaterial)(SigningCert.getKeyMaterial()));
				((TElRSAPublicKeyCrypto)signCrypto).setUseAlgorithmPrefix(true);
			}
			else 
				if (signCrypto instanceof TElDSAPublicKeyCrypto)
				((TElDSAPublicKeyCrypto)signCrypto).setKeyMaterial((TElDSAKeyMaterial)(SigningCert.getKeyMaterial()));
			else 
				if (signCrypto instanceof TElDHPublicKeyCrypto)
				((TElDHPublicKeyCrypto)signCrypto).setKeyMaterial((TElDHKeyMaterial)(SigningCert.getKeyMaterial()));
			else 
				if (signCrypto instanceof TElECDSAPublicKeyCrypto)
				((TElECDSAPublicKeyCrypto)signCrypto).setKeyMaterial((TElECKeyMaterial)(SigningCert.getKeyMaterial()));
			else 
				if (signCrypto instanceof TElSRPPublicKeyCrypto)
				((TElSRPPublicKeyCrypto)signCrypto).setKeyMaterial((TElSRPKeyMaterial)(SigningCert.getKeyMaterial()));
			else 
				if (signCrypto instanceof TElElGamalPublicKeyCrypto)
				((TElElGamalPublicKeyCrypto)signCrypto).setKeyMaterial((TElElGamalKeyMaterial)(SigningCert.getKeyMaterial()));
			else
				signCrypto.setKeyMaterial(SigningCert.getKeyMaterial());
			
			// the first call reports the signature size, the second one signs
			len = 0;
			// With len 0 and an empty output array, this call only returns the size the signature
			// needs.
			len = signCrypto.signDetached(Data, 0, (Data != null) ? Data.length : 0, result, 0, len);
			tmpResult = (byte[]) ArrayHelper.copyArray(result, new byte[len], false, true);
			len = signCrypto.signDetached(Data, 0, (Data != null) ? Data.length : 0, tmpResult, 0, len);
			// Trims to the length the second call returned, which can be smaller than the size
			// reported first.
			result = (byte[]) ArrayHelper.copyArray(tmpResult, new byte[len], false, true);
		}
		finally
		{
			Object[] localBuf3 = new Object[] {signCrypto};
			SBUtils.freeAndNil(localBuf3);
			signCrypto = (TElPublicKeyCrypto) localBuf3[0];
		}
		}
		
		return result;
	}
	
	public static final int getOCSPHashAlgorithm()
	{
		return G_OCSPHashAlgorithm;
	}
	
	public static final void initializeOCSPClientManager()
	{
		SBUtils.acquireGlobalLock();
		try
		{
			// Checked again under the lock because ocspClientManagerAddRef tests for null without
			// it, so two threads can both reach this point.
			if (G_OCSPClientManager == null)
			{
				G_OCSPClientManager = new TElOCSPClientManager();
				SBUtils.registerGlobalObject(G_OCSPClientManager);
			}
			
		}
		finally
		{
			SBUtils.releaseGlobalLock();
		}
		
	}
	
	// Computes the hash of the encoded issuer name with the given hash algorithm.
	public static final byte[] issuerNameHash(TElX509Certificate ACert, byte[] HashAlgorithm)
	{
		byte[] result;
		byte[] buf;
		int len;
		TElASN1ConstrainedTag cntTag;
		buf = new byte[0];
		cntTag = TElASN1ConstrainedTag.createInstance();
		// The certificate's issuer name is saved to an ASN.1 tag and then encoded into bytes with
		// the same size-then-fill pair of calls.
		ACert.getIssuerRDN().saveToTag(cntTag);
		len = 0;
		byte[][] localBuf0 = new byte[1][];
		ArrayHelper.prepareArray(localBuf0, 0);
		localBuf0[0] = buf;
		int[] localBuf1 = new int[1];
		localBuf1[0] = len;
		cntTag.saveToBuffer(localBuf0, localBuf1);
		buf = localBuf0[0];
		len = localBuf1[0];
		buf = (byte[]) ArrayHelper.copyArray(buf, new byte[len], false, true);
		byte[][] localBuf2 = new byte[1][];
		ArrayHelper.prepareArray(localBuf2, 0);
		localBuf2[0] = buf;
		int[] localBuf3 = new int[1];
		localBuf3[0] = len;
		cntTag.saveToBuffer(localBuf2, localBuf3);
		buf = localBuf2[0];
		len = localBuf3[0];
		buf = (byte[]) ArrayHelper.copyArray(buf, new byte[len], false, true);
		// Unlike the getOCSPCertID overloads, this method takes the hash algorithm as a byte array
		// rather than an int.
		TElHashFunction hashFunc = new TElHashFunction(HashAlgorithm, (TElCustomCryptoProvider) null);
		try
		{
			// Hashes exactly len bytes, the length the second save reported.
			hashFunc.update(buf, 0, len);
			result = hashFunc.finish();
		}
		finally
		{
			Object[] localBuf4 = new Object[] {hashFunc};
			SBUtils.freeAndNil(localBuf4);
			hashFunc = (TElHashFunction) localBuf4[0];
		}
		
		byte[][] localBuf5 = new byte[1][];
		ArrayHelper.prepareArray(localBuf5, 0);
		localBuf5[0] = buf;
		// The encoded name and the tag are released only after the hash has been taken.
		SBUtils.releaseArray(localBuf5);
		Object[] localBuf6 = new Object[] {cntTag};
		SBUtils.freeAndNil(localBuf6);
		cntTag = (TElASN1ConstrainedTag) localBuf6[0];
		
		return result;
	}
	
	/**
	 * Creates the manager on first use, then returns the shared instance.
	 */
	public static final TElOCSPClientManager ocspClientManagerAddRef()
	{
		TElOCSPClientManager result;
		if (G_OCSPClientManager == null)
		{
			initializeOCSPClientManager();
		}
		
		result = G_OCSPClientManager;
		return result;
	}
	
	public static final void ocspClientManagerRelease()
	{
	}
	
	// Computes the hash of the subject public key with the given hash algorithm.
	public static final byte[] publicKeyHash(TElX509Certificate ACert, byte[] HashAlgorithm)
	{
		byte[] keyBlob;
		byte[] result;
		TElHashFunction hashFunc;
		byte[][] localBuf0 = new byte[1][];
		ArrayHelper.prepareArray(localBuf0, 0);
		// This getPublicKeyBlob overload fills the buffer in one call, with no size query first.
		ACert.getPublicKeyBlob(localBuf0);
		keyBlob = localBuf0[0];
		hashFunc = new TElHashFunction(HashAlgorithm, (TElCustomCryptoProvider) null);
		try
		{
			hashFunc.update(keyBlob, 0, (keyBlob != null) ? keyBlob.length : 0);
			result = hashFunc.finish();
		}
		finally
		{
			Object[] localBuf1 = new Object[] {hashFunc};
			SBUtils.freeAndNil(localBuf1);
			hashFunc = (TElHashFunction) localBuf1[0];
		}
		
		byte[][] localBuf2 = new byte[1][];
		ArrayHelper.prepareArray(localBuf2, 0);
		localBuf2[0] = keyBlob;
		SBUtils.releaseArray(localBuf2);
		
		return result;
	}
	
	/**
	 * No check is made on the value; it takes effect for all later callers.
	 */
	public static final void setOCSPHashAlgorithm(int value)
	{
		G_OCSPHashAlgorithm = value;
	}
	
	// Writes a single extension in ASN.1-encoded form: a sequence of the OID
	// (given in BER encoding) and the data; a nonzero tag wraps the data
	// in a primitive with that tag.
	public static final byte[] writeExtension(byte[] eoid, byte[] data, int nocycTag)
	{
		byte[] result;
		byte[][] elements;
		elements = new byte[0][];
		ArrayHelper.prepareArray(elements, 0);
		// Two slots: the encoded OID first, then the value.
		byte[][] localBuf0 = new byte[2][];
		ArrayHelper.prepareArray(localBuf0, 0);
		elements = (byte[][]) ArrayHelper.copyArray(elements, localBuf0, false, true);
		// With a tag of 0, data goes into the sequence unchanged, so it must already be encoded. A
		// nonzero tag wraps it, and only the low 8 bits are used: 0x104 becomes tag 0x04.
		if (nocycTag == 0)
		{
			elements[0] = SBASN1.writeOID(eoid);
			elements[1] = data;
		}
		else
		{
			elements[0] = SBASN1.writeOID(eoid);
			elements[1] = SBASN1.writePrimitive((byte)(nocycTag & 0xFF), data);
		}
		
		result = SBASN1.writeArraySequence(elements);
		return result;
	}
	
	// Writes a <code>HashAlgorithm</code> element in ASN.1-encoded form:
	// a sequence of the algorithm OID and a NULL parameter.
	public static final byte[] writeHashAlgorithm(byte[] oid)
	{
		byte[] result;
		byte[][] elements;
		elements = new byte[0][];
		ArrayHelper.prepareArray(elements, 0);
		// Two slots: the algorithm OID, then an ASN.1 NULL for the parameters.
		byte[][] localBuf0 = new byte[2][];
		ArrayHelper.prepareArray(localBuf0, 0);
		elements = (byte[][]) ArrayHelper.copyArray(elements, localBuf0, false, true);
		elements[0] = SBASN1.writeOID(oid);
		elements[1] = SBASN1.writeNULL();
		result = SBASN1.writeArraySequence(elements);
		return result;
	}
	
}    //SBOCSPClient
