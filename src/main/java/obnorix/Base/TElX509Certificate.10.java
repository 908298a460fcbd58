package obnorix.Base;

import support.ArrayHelper;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Date;

public class TElX509Certificate extends TSBBaseObject
{
	protected int FAllSize;
	protected boolean FCAAvailable;
	protected TElBaseCertStorage FCertStorage;
	protected TElX509CertificateChain FChain;
	protected TElCustomCryptoProvider FCryptoProvider;
	protected TElPublicKeyMaterial FKeyMaterial;
	protected boolean FNegativeSerial;
	protected byte[] FPKCS11ObjectID;
	protected byte[] FSignatureValue;
	protected String FStorageName;
	protected TName FIssuerName = new TName();
	protected TName FSubjectName = new TName();
	protected TElTBSCertificate FtbsCertificate = new TElTBSCertificate();
	protected byte[] FPData;
	protected TElCertificateExtensions FCertificateExtensions;
	protected TElRelativeDistinguishedName FIssuerRDN;
	protected TElRelativeDistinguishedName FSubjectRDN;
	protected int FBelongsTo;
	protected boolean FStrictMode;
	protected TElAlgorithmIdentifier FSignatureAlgorithm;
	protected boolean FUseUTF8;
	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	protected boolean FReportErrorOnPartialLoad;
	protected boolean FIgnoreVersion;
	protected String FPKCS11Label;
	protected long FPKCS11Handle;
	protected boolean FSaveECParameters;
	protected boolean FExportKey;
	protected byte[] FEncodedIssuer;
	protected boolean FCheckFormatOnly;
	protected String FFriendlyName;
	protected short FSource;

    public TElCustomCryptoProviderManager getCryptoProviderManager()
    {
    	return FCryptoProviderManager;
    }
    public boolean getUseUTF8()
    {
		return FUseUTF8;
    }
    public boolean getReportErrorOnPartialLoad()
    {
		return FReportErrorOnPartialLoad;
    }
    public boolean getIgnoreVersion()
    {
		return FIgnoreVersion;
    }
    public String getPKCS11Label()
    {
		return FPKCS11Label;
    }
    public long getPKCS11Handle()
    {
		return FPKCS11Handle;
    }
    public boolean getSaveECParameters()
    {
		return FSaveECParameters;
    }
    public boolean getExportKey()
    {
		return FExportKey;
    }
    public boolean getCheckFormatOnly()
    {
		return FCheckFormatOnly;
    }
    public final String getFriendlyName()
    {
		return FFriendlyName;
    }
    public short getSource()
    {
		return FSource;
    }
    public boolean getStrictMode()
    {
		return FStrictMode;
    }
    public TElBaseCertStorage getCertStorage()
    {
    	return FCertStorage;
    }
    public TElCustomCryptoProvider getCryptoProvider()
    {
		return FCryptoProvider;
    }
    public String getStorageName()
    {
		return FStorageName;
    }
    public TElX509CertificateChain getChain()
    {
		return FChain;
    }
    public boolean getNegativeSerial()
    {
		return FNegativeSerial;
    }
    public int getBelongsTo()
    {
		return FBelongsTo;
    }
    public TElCertificateExtensions getExtensions()
    {
		return FCertificateExtensions;
    }
    public TElRelativeDistinguishedName getIssuerRDN()
    {
		return FIssuerRDN;
    }
    public TElRelativeDistinguishedName getSubjectRDN()
    {
		return FSubjectRDN;
    }

    public final int getPublicKeySize()
    {
		// Reports 0 bits when no key material is loaded.
		if (FKeyMaterial == null)
			return 0;
		else
			return FKeyMaterial.getBits();
    }
    public final Date getValidTo()
    {
		// The validity is copied into a fresh TValidity before its date is read, rather than being
		// read from the stored field directly.
		TValidity validity = new TValidity();
		FtbsCertificate.getValidity().fpcDeepCopy(validity);
		return validity.NotAfter;
    }
    public final Date getValidFrom()
    {
		TValidity validity = new TValidity();
		FtbsCertificate.getValidity().fpcDeepCopy(validity);
		return validity.NotBefore;
    }
    public final TMessageDigest160 getHashSHA1()
    {
    	TMessageDigest160 result = new TMessageDigest160();
    	byte[] data = FPData;
    	// A null FPData is hashed as zero-length input instead of failing. The same applies to the
    	// other certificate hash getters.
    	SBSHA.hashSHA1(data, data != null ? data.length : 0).fpcDeepCopy(result);
    	return result;
    }
    public final TMessageDigest256 getHashSHA256()
    {
    	TMessageDigest256 result = new TMessageDigest256();
    	byte[] data = FPData;
    	SBSHA2.hashSHA256(data, 0, data != null ? data.length : 0).fpcDeepCopy(result);
    	return result;
    }

	/**
	  * <P>Indicates whether or not private key is extractable.</P>
	  * 
	  *         <P>You can check this property before exporting the key.  If the private key 
	  *         is not extractable, it is the bad idea trying to export it.</P>
	  *         <P>This property cannot change the actual "extractability" of the
	  *         key.  This is just the way to know if key extraction is possible in this case.</P>
	  */
	public final boolean getPrivateKeyExtractable()
	{
		// Expects key material to be present. Unlike getPrivateKeyExists, there is no null check
		// here.
		return FKeyMaterial.getExportable();
	}
	
	public final boolean getSelfSigned()
	{
		return getCertificateSelfSigned();
	}
	
	public final int getSignatureAlgorithm()
	{
		// 0x7FFF is returned when no signature algorithm identifier is set.
		if (FSignatureAlgorithm == null)
			return 0x7FFF;
		else
			return FSignatureAlgorithm.getAlgorithm();
	}
	
	public TElAlgorithmIdentifier getSignatureAlgorithmIdentifier()
	{
		return FSignatureAlgorithm;
	}
	
	public byte[] getSignature()
	{
		return FSignatureValue;
	}

	public final byte[] getSerialNumber()
	{
		return FtbsCertificate.FSerialNumber;
	}

	public TName getSubjectName()
	{
		// Returns a fresh TName filled from the stored one, so the caller never receives the field
		// itself.
		TName result = new TName();
		FSubjectName.fpcDeepCopy(result);
		return result;
	}

	public TName getIssuerName()
	{
		TName result = new TName();
		FIssuerName.fpcDeepCopy(result);
		return result;
	}
	
	public boolean getCAAvailable()
	{
		return FCAAvailable;
	}

	public final byte getVersion()
	{
		// Only the low byte of the stored version is kept.
		return (byte)(FtbsCertificate.FVersion & 0xFF);	
	}

	/**
	 * For public key algorithm 0 the digest covers only the modulus from getRSAParams, with
	 * leading zero bytes removed. For any other algorithm it covers the raw SubjectPublicKeyInfo
	 * bytes. The two paths hash different inputs, so results are comparable only within one
	 * algorithm.
	 */
	public final TMessageDigest160 getKeyHashSHA1()
	{
		byte[] modulus, exponent;
		byte[][] tempArray1, tempArray2;
		modulus = new byte[0];
	  	exponent = new byte[0];
	  	TMessageDigest160 result = new TMessageDigest160();
	  	if (getPublicKeyAlgorithm() == 0)
	  	{
	  		// the first call with empty buffers returns the sizes of the modulus and the exponent
		    tempArray1 = new byte[1][];
		    ArrayHelper.initArray(tempArray1, 0);
		    tempArray1[0] = modulus;
		    tempArray2 = new byte[1][];
		    ArrayHelper.initArray(tempArray2, 0);
		    tempArray2[0] = exponent;
		    int[] tempIntArray1 = new int[1], tempIntArray2 = new int[1];
		    getRSAParams(tempArray1, tempIntArray1, tempArray2, tempIntArray2);
		    modulus = tempArray1[0];
		    int modulusLength = tempIntArray1[0];
		    exponent = tempArray2[0];
		    int exponentLength = tempIntArray2[0];
			tempArray1 = new byte[1][];
		    ArrayHelper.initArray(tempArray1, 0);
		    // Size the buffers to the lengths reported by the first call, so the second call has
		    // room to fill them.
		    tempArray1[0] = (byte[])ArrayHelper.resizeArray(modulus, new byte[modulusLength], false, true);
		    tempArray2 = new byte[1][];
		    ArrayHelper.initArray(tempArray2, 0);
		    tempArray2[0] = (byte[])ArrayHelper.resizeArray(exponent, new byte[exponentLength], false, true);
		    tempIntArray1[0] = modulusLength;
		    tempIntArray2[0] = exponentLength;
		    // This second call writes the data. modulusLength is read again because the call may
		    // report a different length than the sizing call did.
		    getRSAParams(tempArray1, tempIntArray1, tempArray2, tempIntArray2);
		    modulus = tempArray1[0];
		    modulusLength = tempIntArray1[0];
		    exponent = tempArray2[0];
		    int i = 0;
		    // Skip leading zero bytes so that, for example, a 257-byte modulus starting with 0x00
		    // is hashed as its 256 significant bytes.
		    while (i < modulusLength && ((int)modulus[i] & 0xFF) == 0x0)
		      i++;
		    TMessageDigest160 digestResult;
		    // An empty or all-zero modulus leaves nothing after trimming, so the digest of empty
		    // input is returned.
		    if (modulusLength <= i)
		    {
		    	digestResult = SBSHA.hashSHA1(SBUtils.emptyArray());
		    }
		    else
		    	digestResult = SBSHA.hashSHA1(SBBufferUtils.cloneArray(modulus, i, modulusLength - i));
		    digestResult.fpcDeepCopy(result);
	 	}
		else
		{
		    TMessageDigest160 digestResult = SBSHA.hashSHA1(FtbsCertificate.FSubjectPublicKeyInfo.FRawData);
		    digestResult.fpcDeepCopy(result);
		}
		// Release both buffers on every path. For other algorithms they are still the empty arrays
		// created at the start.
		tempArray1 = new byte[1][];
		ArrayHelper.initArray(tempArray1, 0);
		tempArray1[0] = modulus;
		tempArray2 = new byte[1][];
		ArrayHelper.initArray(tempArray2, 0);
		tempArray2[0] = exponent;
		SBUtils.releaseArrays(tempArray1, tempArray2);
		return result;
	}

	/**
	 * Same input rules as getKeyHashSHA1, only with SHA-256.
	 */
	public final TMessageDigest256 getKeyHashSHA256()
	{
		byte[] modulus, exponent;
		byte[][] tempArray1, tempArray2;
		modulus = new byte[0];
	  	exponent = new byte[0];
	  	TMessageDigest256 result = new TMessageDigest256();
	  	if (getPublicKeyAlgorithm() == 0)
	  	{
	  		// the first call with empty buffers returns the sizes of the modulus and the exponent
		    tempArray1 = new byte[1][];
		    ArrayHelper.initArray(tempArray1, 0);
		    tempArray1[0] = modulus;
		    tempArray2 = new byte[1][];
		    ArrayHelper.initArray(tempArray2, 0);
		    tempArray2[0] = exponent;
		    int[] tempIntArray1 = new int[1], tempIntArray2 = new int[1];
		    getRSAParams(tempArray1, tempIntArray1, tempArray2, tempIntArray2);
		    modulus = tempArray1[0];
		    int modulusLength = tempIntArray1[0];
		    exponent = tempArray2[0];
		    int exponentLength = tempIntArray2[0];
			tempArray1 = new byte[1][];
		    ArrayHelper.initArray(tempArray1, 0);
		    tempArray1[0] = (byte[])ArrayHelper.resizeArray(modulus, new byte[modulusLength], false, true);
		    tempArray2 = new byte[1][];
		    ArrayHelper.initArray(tempArray2, 0);
		    tempArray2[0] = (byte[])ArrayHelper.resizeArray(exponent, new byte[exponentLength], false, true);
		    tempIntArray1[0] = modulusLength;
		    tempIntArray2[0] = exponentLength;
		    getRSAParams(tempArray1, tempIntArray1, tempArray2, tempIntArray2);
		    modulus = tempArray1[0];
		    modulusLength = tempIntArray1[0];
		    exponent = tempArray2[0];
		    int i = 0;
		    while (i < modulusLength && ((int)modulus[i] & 0xFF) == 0x0)
		      i++;
		    if (modulusLength <= i)
		    {
		    	SBSHA2.hashSHA256(SBUtils.emptyArray(), 0, 0).fpcDeepCopy(result);
		    }
		    else
		    {
		    	byte[] trimmed = SBBufferUtils.cloneArray(modulus, i, modulusLength - i);
		    	SBSHA2.hashSHA256(trimmed, 0, trimmed != null ? trimmed.length : 0).fpcDeepCopy(result);
		    	byte[][] tempArray3 = new byte[1][];
		    	ArrayHelper.initArray(tempArray3, 0);
		    	tempArray3[0] = trimmed;
		    	// The trimmed copy is released here. modulus and exponent are released at the end
		    	// of the method.
		    	SBUtils.releaseArray(tempArray3);
		    }
	 	}
		else
		{
		    byte[] data = FtbsCertificate.FSubjectPublicKeyInfo.FRawData;
		    SBSHA2.hashSHA256(data, 0, data != null ? data.length : 0).fpcDeepCopy(result);
		}
		tempArray1 = new byte[1][];
		ArrayHelper.initArray(tempArray1, 0);
		tempArray1[0] = modulus;
		tempArray2 = new byte[1][];
		ArrayHelper.initArray(tempArray2, 0);
		tempArray2[0] = exponent;
		SBUtils.releaseArrays(tempArray1, tempArray2);
		return result;
	}

	public final byte[] getIssuerUniqueID()
	{
		return FtbsCertificate.FIssuerUniqueID;
	}

	public final byte[] getSubjectUniqueID()
	{
		return FtbsCertificate.FSubjectUniqueID;
	}

	public final int getPublicKeyAlgorithm()
	{
		return FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm();
	}

	public final TElAlgorithmIdentifier getPublicKeyAlgorithmIdentifier()
	{
		return FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier();
	}

	public final TMessageDigest128 getHashMD5()
	{
		TMessageDigest128 result = new TMessageDigest128();
		byte[] data = FPData;
		SBMD.hashMD5(data, data != null ? data.length : 0).fpcDeepCopy(result);
		return result;
	}

	/**
	  * <P>Indicates whether or not the private key is present.</P>
	  * 
	  *         <P>You can check whether private key of the certificate is present before doing any
	  *         operations with it.</P>
	  */
	public final boolean getPrivateKeyExists()
	{
		if (FKeyMaterial == null)
			return false;
		else
			return FKeyMaterial.getSecretKey();
	}
	
	/**
	  * <P>Indicates whether the private key is present and the key material is valid.</P>
	  */
	public final boolean isKeyValid()
	{
		// The short-circuit guarantees FKeyMaterial is non-null before getValid is called.
		if (!getPrivateKeyExists())
			return false;
		else
			return FKeyMaterial.getValid();
	}
	
	/**
	 * This overloads rather than overrides Object.equals, because the parameter type differs, so
	 * collections still use identity equality. A null argument throws on the first dereference.
	 * Binary size is compared first, as the cheapest check.
	 */
	public final boolean equals(TElX509Certificate certificate)
	{
		int sz1 = certificate.getCertificateBinary() == null ? 0 : certificate.getCertificateBinary().length;
		int sz2 = this.getCertificateBinary() == null ? 0 : this.getCertificateBinary().length;
		return sz1 == sz2 &&
  			SBBufferUtils.compareContent(this.getSerialNumber(), certificate.getSerialNumber()) &&
  			(this.getValidFrom().compareTo(certificate.getValidFrom()) == 0) &&
  			(this.getValidTo().compareTo(certificate.getValidTo()) == 0) &&
  			SBBufferUtils.compareMD160(this.getHashSHA1(), certificate.getHashSHA1()) &&
  			SBRDN.compareRDN(this.getIssuerRDN(), certificate.getIssuerRDN()) &&
  			SBRDN.compareRDN(this.getSubjectRDN(), certificate.getSubjectRDN());
	}

	public final void addFieldByOID(TName name, byte[] oid, byte tag, byte[] content)
	{
		// The content is decoded according to its ASN.1 tag before the OID is matched. OIDs not
		// listed here are ignored and leave the name unchanged.
		String value = SBASN1Tree.asn1ReadString(content, tag & 0xFF);
		if (SBBufferUtils.compareContent(oid, SBConstants.SB_CERT_OID_COMMON_NAME))
			name.CommonName = value;
		else if (SBBufferUtils.compareContent(oid, SBConstants.SB_CERT_OID_COUNTRY))
			name.Country = value;
		else if (SBBufferUtils.compareContent(oid, SBConstants.SB_CERT_OID_LOCALITY))
			name.Locality = value;
		else if (SBBufferUtils.compareContent(oid, SBConstants.SB_CERT_OID_STATE_OR_PROVINCE))
			name.StateOrProvince = value;
		else if (SBBufferUtils.compareContent(oid, SBConstants.SB_CERT_OID_ORGANIZATION))
			name.Organization = value;
		else if (SBBufferUtils.compareContent(oid, SBConstants.SB_CERT_OID_ORGANIZATION_UNIT))
			name.OrganizationUnit = value;
		else if (SBBufferUtils.compareContent(oid, SBConstants.SB_CERT_OID_EMAIL))
			name.EMailAddress = value;
	}

	/**
	 * Resets names, RDNs, size, key material, signature and PKCS#11 label and handle. FPData,
	 * FtbsCertificate and the extensions are not touched, so the hash and validity getters still
	 * read the previous values.
	 */
	public void clearData()
	{
		TName name = FIssuerName;
		name.Country = "";
		name.StateOrProvince = "";
		name.Locality = "";
		name.Organization = "";
		name.OrganizationUnit = "";
		name.CommonName = "";
		name.EMailAddress = "";
		name = FSubjectName;
		name.Country = "";
		name.StateOrProvince = "";
		name.Locality = "";
		name.Organization = "";
		name.OrganizationUnit = "";
		name.CommonName = "";
		name.EMailAddress = "";
		FAllSize = 0;
		FIssuerRDN.clear();
		FSubjectRDN.clear();
		if (FKeyMaterial != null)
		{
			// Passing the reference through an array slot lets freeAndNil set it to null. Reading
			// the slot back then clears the field.
			Object[] tempO = {FKeyMaterial};
			SBUtils.freeAndNil(tempO);
			FKeyMaterial = (TElPublicKeyMaterial)tempO[0];
		}
		FSignatureValue = new byte[0];
		FPKCS11Label = "";
		FPKCS11Handle = 0L;
	}

	public final void invalidate()
	{
		clearData();
	}

	public byte[] getCertificateBinary()
	{
		return FPData;
	}

	public int getCertificateSize()
	{
		return FAllSize;
	}

	public final byte[] getCertificateHash(int algorithm)
	{
		byte[] data = FPData;
		return TElHashFunction.hash(TElHashFunction.class, algorithm, data, 0, data != null ? data.length : 0);
	}

	/**
	 * Matching issuer and subject RDNs alone decide the result unless both key identifier
	 * extension flags are set.
	 */
	public final boolean getCertificateSelfSigned()
	{
		boolean sameNames = SBRDN.compareRDN(FIssuerRDN, FSubjectRDN);
		// with both key identifier extensions present, the identifiers must match as well
		if (sameNames && (FCertificateExtensions.getIncluded() & 2) == 2
				&& (FCertificateExtensions.getIncluded() & 1) == 1)
			return SBBufferUtils.compareContent(FCertificateExtensions.getSubjectKeyIdentifier().getKeyIdentifier(),
					FCertificateExtensions.getAuthorityKeyIdentifier().getKeyIdentifier());
		return sameNames;
	}

	public final boolean getCanEncrypt()
	{
		return getPublicKeyAlgorithm() == 0 || getPublicKeyAlgorithm() == 12;
	}

	public final boolean getCanSign()
	{
		int algorithm = getPublicKeyAlgorithm();
		return algorithm == 0 || algorithm == 4 || algorithm == 11 || algorithm == 21;
	}

	public byte[] getEncodedIssuer()
	{
		return FEncodedIssuer;
	}

	public final byte[] getFullPublicKeyInfo()
	{
		return SBBufferUtils.cloneArray(FtbsCertificate.getSubjectPublicKeyInfo().FFullData);
	}

	public TElPublicKeyMaterial getKeyMaterial()
	{
		return FKeyMaterial;
	}

	public byte[] getPKCS11ObjectID()
	{
		return FPKCS11ObjectID;
	}

	/**
	 * Only DSA and RSA key material is converted, and any other kind yields null. The key is saved
	 * as PKCS#8 with an empty password. A JCA key is built only when the save returns 0 and
	 * produces bytes.
	 */
	public final PrivateKey getPrivateKey() throws IOException, NoSuchAlgorithmException, InvalidKeySpecException
	{
		if (FKeyMaterial != null)
		{
			String algorithm;
			if (FKeyMaterial instanceof TElDSAKeyMaterial)
				algorithm = "DSA";
			else if (FKeyMaterial instanceof TElRSAKeyMaterial)
				algorithm = "RSA";
			else
				return null;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			int saveResult = saveKeyToStreamPKCS8(stream, "");
			byte[] data = stream.toByteArray();
			if (saveResult == 0 && data != null && data.length > 0)
			{
				try
				{
					PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(data);
					return KeyFactory.getInstance(algorithm).generatePrivate(spec);
				}
				catch (Exception e)
				{
					// The default handler decides whether the failure propagates. If it does not,
					// the key pair held by the key material is returned instead, when there is
					// one.
					if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
						throw e;
					KeyPair keyPair = FKeyMaterial.getKeyPair();
					if (keyPair != null)
						return keyPair.getPrivate();
				}
			}
		}
		return null;
	}

	/**
	 * Digest of the full SubjectPublicKeyInfo, computed with the hash algorithm identified by
	 * 28929.
	 */
	public final byte[] getZIPCertIdentifier()
	{
		byte[] publicKeyInfo = getFullPublicKeyInfo();
		TElHashFunction function = null;
		try
		{
			function = new TElHashFunction(28929, (TElCustomCryptoProvider)null);
			function.update(publicKeyInfo);
			return function.finish();
		}
		finally
		{
			// freeAndNil clears the array slot, and the field is reassigned from it. The hash
			// object and the key info buffer are released even when hashing throws.
			Object[] tempO = {function};
			SBUtils.freeAndNil(tempO);
			function = (TElHashFunction)tempO[0];
			byte[][] tempArray = new byte[1][];
			ArrayHelper.initArray(tempArray, 0);
			tempArray[0] = publicKeyInfo;
			SBUtils.releaseArray(tempArray);
		}
	}
};
