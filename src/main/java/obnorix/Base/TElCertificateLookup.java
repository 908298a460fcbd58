/*
 * Decides whether X.509 certificates meet a configurable set of tests and finds the matching ones
 * in a certificate storage. FCriteria holds one bit per test: issuer, subject, validity dates,
 * public key algorithm, signature algorithm, key size, authority and subject key identifiers, key
 * usage, e-mail, serial number, public key hash and certificate hash. certMatches runs the
 * selected tests in that bit order against the values held in the fields, combining their results
 * according to FOptions. findNext uses certMatches to walk a storage and keeps its position in
 * FLastIndex between calls. setCriteria resets that position, which restarts the scan.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

import java.util.Date;

public class TElCertificateLookup extends TSBBaseObject 
{
	protected byte[] FSubjectKeyIdentifier;
	protected byte[] FAuthorityKeyIdentifier;
	/**
	 * Bit set of requested key usages as certMatches reads it: 1 digital signature, 2
	 * non-repudiation, 4 key encipherment, 8 data encipherment, 0x10 key agreement, 0x20
	 * certificate signing, 0x40 CRL signing, 0x80 encipher only, 0x100 decipher only.
	 */
	protected int FKeyUsage;
	protected byte[] FSerialNumber;
	protected int FPublicKeyAlgorithm;
	/**
	 * Bit 1 set requires every requested key usage bit; clear accepts any one of them.
	 */
	protected short FKeyUsageLookupOptions;
	protected Date FValidTo;
	protected TElStringList FEmailAddresses;
	/**
	 * Bit mask of the tests certMatches runs; with zero no test runs and certMatches returns false
	 * for every certificate.
	 */
	protected int FCriteria;
	/**
	 * Selects one of the date comparisons 1 to 7 in certMatches; any other value lets the date
	 * test pass.
	 */
	protected short FDateLookupOptions;
	protected Date FValidFrom;
	protected int FPublicKeySizeMin;
	protected byte[] FPublicKeyHash;
	protected int FCertificateHashAlgorithm;
	/**
	 * Index of the last certificate findNext examined; -1 makes the next scan start at index 0.
	 */
	protected int FLastIndex;
	protected TElRelativeDistinguishedName FIssuerRDN;
	protected int FSignatureAlgorithm;
	protected int FPublicKeyHashAlgorithm;
	protected byte[] FCertificateHash;
	protected int FPublicKeySizeMax;
	/**
	 * Its ordinal picks the key size comparison in certMatches; the constructor leaves it unset.
	 */
	protected TSBKeySizeLookupOption FKeySizeLookupOption;
	protected short FOptions;
	protected TElRelativeDistinguishedName FSubjectRDN;

	/**
	 * FLastIndex starts at -1 so the first findNext examines index 0; the RDN and address
	 * containers created here are owned by this object and released in Destroy.
	 */
	public TElCertificateLookup()
	{
		super();
		FLastIndex = -1;
		FIssuerRDN = new TElRelativeDistinguishedName();
		FSubjectRDN = new TElRelativeDistinguishedName();
		FEmailAddresses = new TElStringList();
		FPublicKeyHashAlgorithm = 28929;
	}

	/**
	 * AOwner is not used; the object is built exactly as by the no-argument constructor.
	 */
	public TElCertificateLookup(TSBBaseObject AOwner)
	{
		this();
	}


	/**
	 * Each owned object is passed in a one-element array so freeAndNil can release it and hand
	 * back a reference, which is written back to the field; the base Destroy runs last.
	 */
	@Override
	public void Destroy()
	{
		Object[] issuerRef = { FIssuerRDN };
		SBUtils.freeAndNil(issuerRef);
		FIssuerRDN = (TElRelativeDistinguishedName) issuerRef[0];
		Object[] subjectRef = { FSubjectRDN };
		SBUtils.freeAndNil(subjectRef);
		FSubjectRDN = (TElRelativeDistinguishedName) subjectRef[0];
		Object[] emailsRef = { FEmailAddresses };
		SBUtils.freeAndNil(emailsRef);
		FEmailAddresses = (TElStringList) emailsRef[0];
		super.Destroy();
	}

	// Option bit 2 makes every selected criterion mandatory; otherwise one matching criterion suffices.
	public final boolean certMatches(TElX509Certificate cert)
	{
		boolean rdnsMatch;
		// match holds the OR of the tests run so far and stays false until some selected test
		// passes.
		boolean match = false;
		if ((FCriteria & 1) == 1)
		{
			// option bit 4 compares the RDNs as strings, option bit 1 selects the strict comparison
			if ((short)(FOptions & 4) == 4)
			{
				if ((short)(FOptions & 1) == 1)
					rdnsMatch = SBRDN.compareRDNAsStrings(FIssuerRDN, cert.getIssuerRDN());
				else
					rdnsMatch = SBRDN.nonstrictCompareRDNAsStrings(FIssuerRDN, cert.getIssuerRDN());
			}
			else
			{
				if ((short)(FOptions & 1) == 1)
					rdnsMatch = SBRDN.compareRDN(FIssuerRDN, cert.getIssuerRDN());
				else
					rdnsMatch = SBRDN.nonstrictCompareRDN(FIssuerRDN, cert.getIssuerRDN());
			}
			// When a test fails with bit 2 set, the method returns at once and the later tests do
			// not run.
			if (!rdnsMatch && (short)(FOptions & 2) == 2)
			{
				return false;
			}
			match = rdnsMatch;
		}
		if ((FCriteria & 2) == 2)
		{
			if ((short)(FOptions & 4) == 4)
			{
				if ((short)(FOptions & 1) == 1)
					rdnsMatch = SBRDN.compareRDNAsStrings(FSubjectRDN, cert.getSubjectRDN());
				else
					rdnsMatch = SBRDN.nonstrictCompareRDNAsStrings(FSubjectRDN, cert.getSubjectRDN());
			}
			else
			{
				if ((short)(FOptions & 1) == 1)
					rdnsMatch = SBRDN.compareRDN(FSubjectRDN, cert.getSubjectRDN());
				else
					rdnsMatch = SBRDN.nonstrictCompareRDN(FSubjectRDN, cert.getSubjectRDN());
			}
			if (!rdnsMatch && (short)(FOptions & 2) == 2)
			{
				return false;
			}
			// OR keeps an earlier success from the issuer test; the blocks below write the same OR
			// in if/else form.
			match = match || rdnsMatch;
		}
		if ((FCriteria & 4) == 4)
		{
			boolean dateMatch = true;
			// Date cases compare the certificate's validity period with FValidFrom and FValidTo,
			// with both ends inclusive.
			switch (FDateLookupOptions) {
				// Case 1 passes only when the whole validity period ends no later than FValidFrom.
				case 1:
					dateMatch = cert.getValidFrom().compareTo(FValidFrom) <= 0 && cert.getValidTo().compareTo(FValidFrom) <= 0;
					break;
				// Case 2 passes only when the validity period starts no earlier than FValidTo.
				case 2:
					dateMatch = cert.getValidFrom().compareTo(FValidTo) >= 0 && cert.getValidTo().compareTo(FValidTo) >= 0;
					break;
				// Case 3 passes when either case 1 or case 2 holds, that is when the period lies
				// outside the given range.
				case 3:
					dateMatch = (cert.getValidTo().compareTo(FValidFrom) <= 0) ||
						(cert.getValidFrom().compareTo(FValidTo) >= 0);
					break;
				// Case 4 passes when the period lies inside the range, e.g. validity day 12 to day
				// 18 within day 10 to day 20.
				case 4:
					dateMatch = cert.getValidFrom().compareTo(FValidFrom) >= 0 && cert.getValidTo().compareTo(FValidTo) <= 0;
					break;
				// Case 5 passes when the certificate is valid at FValidFrom, e.g. validity day 10
				// to day 20 with FValidFrom at day 15.
				case 5:
					dateMatch = cert.getValidFrom().compareTo(FValidFrom) <= 0 && cert.getValidTo().compareTo(FValidFrom) >= 0;
					break;
				// Case 6 requires a start at or after FValidFrom and an end at or after FValidTo.
				case 6:
					dateMatch = cert.getValidFrom().compareTo(FValidFrom) >= 0 && cert.getValidTo().compareTo(FValidTo) >= 0;
					break;
				// Case 7 requires the validity period to cover the whole range from FValidFrom to
				// FValidTo.
				case 7:
					dateMatch = cert.getValidFrom().compareTo(FValidFrom) <= 0 && cert.getValidTo().compareTo(FValidTo) >= 0;
					break;
				default:
					break;
			}
			if (!dateMatch && (short)(FOptions & 2) == 2)
			{
				return false;
			}
			if (!match && !dateMatch)
				match = false;
			else
				match = true;
		}
		if ((FCriteria & 8) == 8)
		{
			boolean algMatch;
			// Algorithm identifiers are compared as plain ints.
			algMatch = cert.getPublicKeyAlgorithm() == (FPublicKeyAlgorithm);
			if (!algMatch && (short)(FOptions & 2) == 2)
			{
				return false;
			}
			if (!match && !algMatch)
				match = false;
			else
				match = true;
		}
		if ((FCriteria & 0x10) == 0x10)
		{
			boolean algMatch;
			algMatch = cert.getSignatureAlgorithm() == (FSignatureAlgorithm);
			if (!algMatch && (short)(FOptions & 2) == 2)
			{
				return false;
			}
			if (!match && !algMatch)
				match = false;
			else
				match = true;
		}
		if ((FCriteria & 0x20) == 0x20)
		{
			boolean sizeMatch;
			// Ordinal 0 passes keys no larger than FPublicKeySizeMin, 1 keys no smaller than
			// FPublicKeySizeMax, and 2 keys within both bounds; e.g. min 1024 and max 4096 pass a
			// 2048-bit key and fail a 512-bit one. Any other ordinal fails.
			switch (FKeySizeLookupOption.fpcOrdinal()) {
				case 0:
					sizeMatch = cert.getPublicKeySize() <= FPublicKeySizeMin;
					break;
				case 1:
					sizeMatch = cert.getPublicKeySize() >= FPublicKeySizeMax;
					break;
				case 2:
					sizeMatch = cert.getPublicKeySize() <= FPublicKeySizeMax && cert.getPublicKeySize() >= FPublicKeySizeMin;
					break;
				default:
					sizeMatch = false;
					break;
			}
			if (!sizeMatch && (short)(FOptions & 2) == 2)
			{
				return false;
			}
			if (!match && !sizeMatch)
				match = false;
			else
				match = true;
		}
		if ((FCriteria & 0x40) == 0x40)
		{
			boolean akiMatch = false;
			// Included bit 1 reports an authority key identifier extension; without it the &&
			// stops before the identifier is read and the test fails.
			akiMatch = (cert.getExtensions().getIncluded() & 1) == 1 &&
				(SBBufferUtils.compareContent(FAuthorityKeyIdentifier, cert.getExtensions().getAuthorityKeyIdentifier().getKeyIdentifier()));
			if (!akiMatch && (short)(FOptions & 2) == 2)
			{
				return false;
			}
			if (!match && !akiMatch)
				match = false;
			else
				match = true;
		}
		if ((FCriteria & 0x80) == 0x80)
		{
			boolean kiMatch;
			// Included bit 2 reports a subject key identifier extension and guards the read the
			// same way.
			kiMatch = (cert.getExtensions().getIncluded() & 2) == 2 &&
				(SBBufferUtils.compareContent(FSubjectKeyIdentifier, cert.getExtensions().getSubjectKeyIdentifier().getKeyIdentifier()));
			if (!kiMatch && (short)(FOptions & 2) == 2)
			{
				return false;
			}
			if (!match && !kiMatch)
				match = false;
			else
				match = true;
		}
		if ((FCriteria & 0x100) == 0x100)
		{
			boolean kuMatch;
			// For example, FKeyUsage 0x05 against a certificate with digital signature but without
			// key encipherment passes in the any-of form and fails in the all-of form.
			if ((short)(FKeyUsageLookupOptions & 1) != 1)
			{
				// any requested key usage bit is enough
				kuMatch = ((cert.getExtensions().getIncluded() & 4) == 4 && (FKeyUsage & 1) == 1 && (cert.getExtensions().getKeyUsage().getDigitalSignature()))
					|| ((FKeyUsage & 2) == 2 && (cert.getExtensions().getKeyUsage().getNonRepudiation()))
					|| ((FKeyUsage & 4) == 4 && (cert.getExtensions().getKeyUsage().getKeyEncipherment()))
					|| ((FKeyUsage & 8) == 8 && (cert.getExtensions().getKeyUsage().getDataEncipherment()))
					|| ((FKeyUsage & 0x10) == 0x10 && (cert.getExtensions().getKeyUsage().getKeyAgreement()))
					|| ((FKeyUsage & 0x20) == 0x20 && (cert.getExtensions().getKeyUsage().getKeyCertSign()))
					|| ((FKeyUsage & 0x40) == 0x40 && (cert.getExtensions().getKeyUsage().getCRLSign()))
					|| ((FKeyUsage & 0x80) == 0x80 && (cert.getExtensions().getKeyUsage().getEncipherOnly()))
					|| ((FKeyUsage & 0x100) == 0x100 && (cert.getExtensions().getKeyUsage().getDecipherOnly()));
			}
			else
			{
				// Every requested FKeyUsage bit must be carried by the certificate; bits that are
				// not requested are ignored.
				kuMatch = (cert.getExtensions().getIncluded() & 4) == 4 &&
					((FKeyUsage & 1) != 1 || cert.getExtensions().getKeyUsage().getDigitalSignature()) &&
					((FKeyUsage & 2) != 2 || cert.getExtensions().getKeyUsage().getNonRepudiation()) &&
					((FKeyUsage & 4) != 4 || cert.getExtensions().getKeyUsage().getKeyEncipherment()) &&
					((FKeyUsage & 8) != 8 || cert.getExtensions().getKeyUsage().getDataEncipherment()) &&
					((FKeyUsage & 0x10) != 0x10 || cert.getExtensions().getKeyUsage().getKeyAgreement()) &&
					((FKeyUsage & 0x20) != 0x20 || cert.getExtensions().getKeyUsage().getKeyCertSign()) &&
					((FKeyUsage & 0x40) != 0x40 || cert.getExtensions().getKeyUsage().getCRLSign()) &&
					((FKeyUsage & 0x80) != 0x80 || cert.getExtensions().getKeyUsage().getEncipherOnly()) &&
					((FKeyUsage & 0x100) != 0x100 || cert.getExtensions().getKeyUsage().getDecipherOnly());
			}
			if (!kuMatch && (short)(FOptions & 2) == 2)
			{
				return false;
			}
			if (!match && !kuMatch)
				match = false;
			else
				match = true;
		}
		if ((FCriteria & 0x200) == 0x200)
		{
			TElByteArrayList eaList;
			int I;
			int J;
			boolean foundAddr = false;
			// E-mail values from the subject RDN are checked first; the subject alternative name
			// is searched only when none of them matched.
			eaList = new TElByteArrayList();
			cert.getSubjectRDN().getValuesByOID(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL), eaList);
			J = eaList.getCount()-1;
			if (J >= 0)
				for (I = 0; I <= J; I++)
				{
					int J2 = FEmailAddresses.getCount()-1;
					if (J2 >= 0)
						for (int I2 = 0; I2 <= J2; I2++)
						{
							// Each configured address is turned into bytes by bytesOfString and
							// compared byte for byte with the RDN value.
							if (SBBufferUtils.compareMem(SBUtils.bytesOfString(FEmailAddresses.getString(I2)), eaList.getItem(I)))
							{
								foundAddr = true;
								break;
							}
						}
				}
			// Included bit 0x40 reports a subject alternative name extension; without it only the
			// RDN values count.
			if (!foundAddr && (cert.getExtensions().getIncluded() & 0x40) == 0x40)
			{
				J = cert.getExtensions().getSubjectAlternativeName().getContent().getCount()-1;
				if (J >= 0)
					for (I = 0; I <= J; I++)
					{
						String rfc822Name = cert.getExtensions().getSubjectAlternativeName().getContent().getName(I).getRFC822Name();
						// Names whose RFC 822 address is null or empty are skipped.
						if (rfc822Name != null && rfc822Name.length() > 0)
						{
							int J2 = FEmailAddresses.getCount()-1;
							if (J2 >= 0)
								for (int I2 = 0; I2 <= J2; I2++)
								{
									// compareStr returning 0 counts as equal.
									if (SBStrUtils.compareStr(cert.getExtensions().getSubjectAlternativeName().getContent().getName(I).getRFC822Name(), FEmailAddresses.getString(I2)) == 0)
									{
										foundAddr = true;
										break;
									}
								}
							// Stops scanning the remaining names once an address has matched.
							if (foundAddr)
								break;
						}
					}
			}
			if (!foundAddr && (short)(FOptions & 2) == 2)
			{
				return false;
			}
			if (!match && !foundAddr)
				match = false;
			else
				match = true;
		}
		if ((FCriteria & 0x400) == 0x400)
		{
			boolean snMatch;
			// The serial number comparison is done by SBX509.serialNumberCorresponds.
			snMatch = SBX509.serialNumberCorresponds(cert, FSerialNumber);
			if (!snMatch && (short)(FOptions & 2) == 2)
			{
				return false;
			}
			if (!match && !snMatch)
				match = false;
			else
				match = true;
		}
		if ((FCriteria & 0x800) == 0x800)
		{
			// If hashing throws and the handler does not rethrow, buf keeps its last value (empty,
			// or the unhashed blob) and the comparison below uses it as is.
			byte[] buf = SBUtils.emptyArray();
			int bufLen = 0;
			boolean pkHashMatch;
			TElHashFunction hf = null;
			try {
				hf = new TElHashFunction(FPublicKeyHashAlgorithm, (TElCustomCryptoProvider) null);
				try {
					// the first call reports the blob size, the second one fills the buffer
					bufLen = 0;
					byte[][] bufRef = new byte[1][];
					ArrayHelper.initArray(bufRef, 0);
					bufRef[0] = buf;
					int[] lenRef = new int[] { bufLen };
					cert.getPublicKeyBlob(bufRef, lenRef);
					buf = bufRef[0];
					bufLen = lenRef[0];
					// The buffer is resized to the length reported by the first call before the
					// second call fills it.
					buf = (byte[]) ArrayHelper.setLength(buf, new byte[bufLen], false, true);
					bufRef = new byte[1][];
					ArrayHelper.initArray(bufRef, 0);
					bufRef[0] = buf;
					lenRef = new int[] { bufLen };
					cert.getPublicKeyBlob(bufRef, lenRef);
					buf = bufRef[0];
					// Only the lenRef[0] bytes reported by the filling call are hashed.
					hf.update(buf, 0, lenRef[0]);
					buf = hf.finish();
				}
				finally {
					// hf is released whether or not hashing succeeded.
					SBUtils.freeAndNil(new Object[] { hf });
				}
			} catch (Exception e) {
				// defaultExceptionHandler decides whether the exception propagates; when it
				// returns false the method goes on to the comparison.
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
					throw e;
			}
			// The freshly computed digest is compared with the expected FPublicKeyHash content.
			pkHashMatch = SBBufferUtils.compareContent(buf, FPublicKeyHash);
			if (!pkHashMatch && (short)(FOptions & 2) == 2)
			{
				return false;
			}
			if (!match && !pkHashMatch)
				match = false;
			else
				match = true;
		}
		if ((FCriteria & 0x1000) == 0x1000)
		{
			byte[] buf = SBUtils.emptyArray();
			int bufLen = 0;
			boolean certHashMatch;
			TElHashFunction hf = null;
			try {
				hf = new TElHashFunction(FCertificateHashAlgorithm, (TElCustomCryptoProvider) null);
				try {
					// the first call reports the encoded size, the second one fills the buffer
					bufLen = 0;
					byte[][] bufRef = new byte[1][];
					ArrayHelper.initArray(bufRef, 0);
					bufRef[0] = buf;
					int[] lenRef = new int[] { bufLen };
					// Same two-call pattern as the public key blob, here over the certificate's
					// encoding from saveToBuffer.
					cert.saveToBuffer(bufRef, lenRef);
					buf = bufRef[0];
					bufLen = lenRef[0];
					buf = (byte[]) ArrayHelper.setLength(buf, new byte[bufLen], false, true);
					bufRef = new byte[1][];
					ArrayHelper.initArray(bufRef, 0);
					bufRef[0] = buf;
					lenRef = new int[] { bufLen };
					cert.saveToBuffer(bufRef, lenRef);
					buf = bufRef[0];
					hf.update(buf, 0, lenRef[0]);
					buf = hf.finish();
				}
				finally {
					SBUtils.freeAndNil(new Object[] { hf });
				}
			} catch (Exception e) {
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
					throw e;
			}
			certHashMatch = SBBufferUtils.compareContent(buf, FCertificateHash);
			if ((!certHashMatch && (short)(FOptions & 2) == 2)
				|| (!match && !certHashMatch))
			{
				return false;
			}
			else
				match = true;
		}
		// Reaches false here only when no selected test passed, or when no test was selected.
		return match;
	}

	/**
	 * Scans from FLastIndex + 1 and records each index it examines, so the next call resumes after
	 * the last match; e.g. matches at 2 and 5 return 2, then 5, then -1. After the end FLastIndex
	 * stays at the last index, so further calls return -1 until setCriteria resets it or the
	 * storage grows.
	 */
	public int findNext(TElCustomCertStorage certStorage)
	{
		int i;
		int result = -1;
		i = FLastIndex;
		while (true)
		{
			i++;
			if (i >= (certStorage.getCount()))
				break;
			FLastIndex = i;
			if (certMatches(certStorage.getCertificate(i)))
			{
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns the stored array itself, so changing its contents changes what the lookup compares.
	 */
	public byte[] getAuthorityKeyIdentifier()
	{
		byte[] result;
		result = FAuthorityKeyIdentifier;
		return result;
	}

	public byte[] getCertificateHash()
	{
		byte[] result;
		result = FCertificateHash;
		return result;
	}

	public int getCertificateHashAlgorithm()
	{
		int result;
		result = FCertificateHashAlgorithm;
		return result;
	}

	public int getCriteria()
	{
		int result;
		result = FCriteria;
		return result;
	}

	public short getDateLookupOptions()
	{
		short result;
		result = FDateLookupOptions;
		return result;
	}

	/**
	 * There is no setter; callers fill this owned list in place.
	 */
	public TElStringList getEmailAddresses()
	{
		TElStringList result;
		result = FEmailAddresses;
		return result;
	}

	/**
	 * There is no setter; callers fill this owned RDN in place.
	 */
	public TElRelativeDistinguishedName getIssuerRDN()
	{
		TElRelativeDistinguishedName result;
		result = FIssuerRDN;
		return result;
	}

	/**
	 * The ksloSmaller initial value is overwritten, so the result is null when the option was
	 * never set.
	 */
	public TSBKeySizeLookupOption getKeySizeLookupOption()
	{
		TSBKeySizeLookupOption result = TSBKeySizeLookupOption.ksloSmaller;
		result = FKeySizeLookupOption;
		return result;
	}

	public int getKeyUsage()
	{
		int result;
		result = FKeyUsage;
		return result;
	}

	public short getKeyUsageLookupOptions()
	{
		short result;
		result = FKeyUsageLookupOptions;
		return result;
	}

	public short getOptions()
	{
		short result;
		result = FOptions;
		return result;
	}

	public int getPublicKeyAlgorithm()
	{
		int result;
		result = FPublicKeyAlgorithm;
		return result;
	}

	public byte[] getPublicKeyHash()
	{
		byte[] result;
		result = FPublicKeyHash;
		return result;
	}

	public int getPublicKeyHashAlgorithm()
	{
		int result;
		result = FPublicKeyHashAlgorithm;
		return result;
	}

	public int getPublicKeySizeMax()
	{
		int result;
		result = FPublicKeySizeMax;
		return result;
	}

	public int getPublicKeySizeMin()
	{
		int result;
		result = FPublicKeySizeMin;
		return result;
	}

	public byte[] getSerialNumber()
	{
		byte[] result;
		result = FSerialNumber;
		return result;
	}

	public int getSignatureAlgorithm()
	{
		int result;
		result = FSignatureAlgorithm;
		return result;
	}

	public byte[] getSubjectKeyIdentifier()
	{
		byte[] result;
		result = FSubjectKeyIdentifier;
		return result;
	}

	public TElRelativeDistinguishedName getSubjectRDN()
	{
		TElRelativeDistinguishedName result;
		result = FSubjectRDN;
		return result;
	}

	public Date getValidFrom()
	{
		Date result;
		result = FValidFrom;
		return result;
	}

	public Date getValidTo()
	{
		Date result;
		result = FValidTo;
		return result;
	}

	/**
	 * Byte-array setters store the result of SBBufferUtils.cloneArray, not the argument itself.
	 */
	public final void setAuthorityKeyIdentifier(byte[] value)
	{
		FAuthorityKeyIdentifier = SBBufferUtils.cloneArray(value);
	}

	public final void setCertificateHash(byte[] value)
	{
		FCertificateHash = SBBufferUtils.cloneArray(value);
	}

	public void setCertificateHashAlgorithm(int value)
	{
		FCertificateHashAlgorithm = value;
	}

	/**
	 * Resetting FLastIndex makes the next findNext start again at index 0.
	 */
	public final void setCriteria(int value)
	{
		FCriteria = value;
		FLastIndex = -1;
	}

	public void setDateLookupOptions(short value)
	{
		FDateLookupOptions = value;
	}

	public void setKeySizeLookupOption(TSBKeySizeLookupOption value)
	{
		FKeySizeLookupOption = value;
	}

	public void setKeyUsage(int value)
	{
		FKeyUsage = value;
	}

	public void setKeyUsageLookupOptions(short value)
	{
		FKeyUsageLookupOptions = value;
	}

	public void setOptions(short value)
	{
		FOptions = value;
	}

	public void setPublicKeyAlgorithm(int value)
	{
		FPublicKeyAlgorithm = value;
	}

	public final void setPublicKeyHash(byte[] value)
	{
		FPublicKeyHash = SBBufferUtils.cloneArray(value);
	}

	public void setPublicKeyHashAlgorithm(int value)
	{
		FPublicKeyHashAlgorithm = value;
	}

	public void setPublicKeySizeMax(int value)
	{
		FPublicKeySizeMax = value;
	}

	public void setPublicKeySizeMin(int value)
	{
		FPublicKeySizeMin = value;
	}

	public final void setSerialNumber(byte[] value)
	{
		FSerialNumber = SBBufferUtils.cloneArray(value);
	}

	public void setSignatureAlgorithm(int value)
	{
		FSignatureAlgorithm = value;
	}

	public final void setSubjectKeyIdentifier(byte[] value)
	{
		FSubjectKeyIdentifier = SBBufferUtils.cloneArray(value);
	}

	/**
	 * The Date is kept as given, and certMatches compares against it on each call.
	 */
	public void setValidFrom(Date value)
	{
		FValidFrom = value;
	}

	public void setValidTo(Date value)
	{
		FValidTo = value;
	}
	
}
