/*
 * Scans a certificate storage for the next certificate that meets the lookup criteria inherited
 * from TElCertificateLookup. Each scan resumes after the index that the previous call left in
 * FLastIndex. Each set bit in FCriteria turns on one test: issuer, subject, validity dates, key
 * algorithm, signature algorithm, key size, key identifiers, key usage, e-mail, serial number,
 * public-key hash or certificate hash. FOptions bit 2 makes every enabled test mandatory; without
 * it, one passing test is enough. Any throwable is rethrown unchecked through sneakyThrow.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElUniversalCertificateLookup extends TElCertificateLookup {
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElUniversalCertificateLookup(TSBBaseObject aOwner)
	{
		super(aOwner);
	}

	
	public TElUniversalCertificateLookup()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
		
	}
	

	/**
	 * Returns the storage index of the next match, or -1 at the end of the storage. FLastIndex is
	 * advanced before the tests run, so the next call starts after the certificate just examined,
	 * whether it matched or not. With FCriteria zero, res is never set and the scan runs to the
	 * end. Example: FCriteria = 9 (issuer and public key algorithm) with FOptions bit 2 clear, and
	 * the issuer differs but the algorithm equals: res becomes i and i is returned. With bit 2
	 * set, the issuer miss skips that certificate.
	 */
	public final int findNext(TElUniversalCertStorage storage)
	{
		try
		{
			int res;
			short opt1;
			short opt2;
			TElX509Certificate cert;
			boolean matched;
			
			for (int i = FLastIndex + 1; storage.getCount() > i; i++)
			{
				// res holds the current index once any criterion has matched
				res = -1;
				FLastIndex = i;
				cert = storage.getCertificates(i);
				if ((FCriteria & 1) == 1)
				{
					// Bit 1 of FOptions selects the strict RDN comparison and bit 4 selects
					// comparing the RDNs as strings; the four combinations map to the four SBRDN
					// calls below.
					opt1 = (short)(FOptions & 1);
					opt2 = (short)(FOptions & 4);
					
					if (opt2 != 4)
					{
						if (opt1 != 1)
							matched = SBRDN.nonstrictCompareRDN(FIssuerRDN, cert.getIssuerRDN());
						else
							matched = SBRDN.compareRDN(FIssuerRDN, cert.getIssuerRDN());
					}
					else
					{ 
						if (opt1 != 1)
							matched = SBRDN.nonstrictCompareRDNAsStrings(FIssuerRDN, cert.getIssuerRDN());
						else
							matched = SBRDN.compareRDNAsStrings(FIssuerRDN, cert.getIssuerRDN());
					}

					if (!matched)
					{
						// With FOptions bit 2 set, a failed test rejects this certificate and
						// moves on to the next index. Otherwise the failure is ignored and a later
						// test may still match.
						if ((short)(FOptions & 2) == 2)
							continue;
					}

					if (matched)
						res = i;

				}

				if ((FCriteria & 2) == 2)
				{
					opt1 = (short)(FOptions & 1);
					opt2 = (short)(FOptions & 4);
					if (opt2 != 4)
					{
						if (opt1 != 1)
							matched = SBRDN.nonstrictCompareRDN(FSubjectRDN, cert.getSubjectRDN());
						else
							matched = SBRDN.compareRDN(FSubjectRDN, cert.getSubjectRDN());
					}
					else
					{ 	
						if (opt1 != 1)
							matched = SBRDN.nonstrictCompareRDNAsStrings(FSubjectRDN, cert.getSubjectRDN());
						else
							matched = SBRDN.compareRDNAsStrings(FSubjectRDN, cert.getSubjectRDN());
					}
					if (!matched)
					{
						if ((short)(FOptions & 2) == 2)
							continue;
					}

					// Keeps i once any earlier test matched, so without FOptions bit 2 the tests
					// combine as an OR.
					if ((res != -1) || (matched))
						res = i;

				}

				if ((FCriteria & 4) == 4)
				{
					// Codes compare the certificate period with FValidFrom and FValidTo. Code 1
					// needs both ends at or before FValidFrom, and 2 needs both ends at or after
					// FValidTo. Code 3 needs the period to end by FValidFrom or start from
					// FValidTo, and 4 needs it to lie inside the range. Code 5 needs it to contain
					// FValidFrom, and 6 needs it to start and end no earlier than the matching
					// bounds. Code 7 needs it to contain the whole range, and any other code
					// passes.
					switch (FDateLookupOptions)
					{
						case 1:
							matched = (cert.getValidFrom().compareTo(FValidFrom) <= 0) && (cert.getValidTo().compareTo(FValidFrom) <= 0);
							break;
						case 2:
							matched = (cert.getValidFrom().compareTo(FValidTo) >= 0) && (cert.getValidTo().compareTo(FValidTo) >= 0);
							break;
						case 3:
							matched = (cert.getValidTo().compareTo(FValidFrom) <= 0) || (cert.getValidFrom().compareTo(FValidTo) >= 0);
							break;
						case 4:
							matched = (cert.getValidFrom().compareTo(FValidFrom) >= 0) && (cert.getValidTo().compareTo(FValidTo) <= 0);
							break;
						case 5:
							matched = (cert.getValidFrom().compareTo(FValidFrom) <= 0) && (cert.getValidTo().compareTo(FValidFrom) >= 0);
							break;
						case 6:
							matched = (cert.getValidFrom().compareTo(FValidFrom) >= 0) && (cert.getValidTo().compareTo(FValidTo) >= 0);
							break;
						case 7:
							matched = (cert.getValidFrom().compareTo(FValidFrom) <= 0) && (cert.getValidTo().compareTo(FValidTo) >= 0);
							break;
						default:
							matched = true;
							break;
					}

					if (!matched)
					{
						if ((short)(FOptions & 2) == 2)
							continue;
					}

					if ((res != -1) || (matched))
						res = i;

				}

				if ((FCriteria & 8) == 8)
				{
					matched = cert.getPublicKeyAlgorithm() == FPublicKeyAlgorithm;
					if (!matched)
					{
						if ((short)(FOptions & 2) == 2)
							continue;

					}

					if ((res != -1) || (matched))
						res = i;

				}

				if ((FCriteria & 16) == 16)
				{
					matched = cert.getSignatureAlgorithm() == FSignatureAlgorithm;
					if (!matched)
					{
						if ((short)(FOptions & 2) == 2)
							continue;
					}

					if ((res != -1) || (matched))
						res = i;

				}

				if ((FCriteria & 32) == 32)
				{
					// Preset to false, so an ordinal other than 0, 1 or 2 fails the test. Ordinal
					// 0 tests against FPublicKeySizeMin only, 1 against FPublicKeySizeMax only,
					// and 2 needs both bounds. For example, a 2048-bit key with min 1024 and max
					// 4096 passes ordinal 2.
					matched = false;
					switch (FKeySizeLookupOption.fpcOrdinal())
					{
						case 0:
							matched = cert.getPublicKeySize() <= FPublicKeySizeMin;
							break;
						case 1:
							matched = cert.getPublicKeySize() >= FPublicKeySizeMax;
							break;
						case 2:
							matched = (cert.getPublicKeySize() <= FPublicKeySizeMax) && (cert.getPublicKeySize() >= FPublicKeySizeMin);
							break;
					}

					if (!matched)
					{
						if ((short)(FOptions & 2) == 2)
							continue;
					}

					if ((res != -1) || (matched))
						res = i;
				}

				if ((FCriteria & 64) == 64)
				{
					// Included bit 1 marks the authority key identifier extension; a certificate
					// without it fails whatever FAuthorityKeyIdentifier holds.
					if (((cert.getExtensions().getIncluded() & 1) == 1) && (SBBufferUtils.compareContent(FAuthorityKeyIdentifier, cert.getExtensions().getAuthorityKeyIdentifier().getKeyIdentifier())))
						matched = true;
					else
						matched = false;

					if (!matched)
					{
						if ((short)(FOptions & 2) == 2)
							continue;
					}

					if ((res != -1) || (matched))
						res = i;
				}

				if ((FCriteria & 128) == 128)
				{
					// Same test against the subject key identifier, whose presence is shown by
					// Included bit 2.
					if (((cert.getExtensions().getIncluded() & 2) == 2) && (SBBufferUtils.compareContent(FSubjectKeyIdentifier, cert.getExtensions().getSubjectKeyIdentifier().getKeyIdentifier())))
						matched = true;
					else
						matched = false;

					if (!matched)
					{
						if ((short)(FOptions & 2) == 2)
							continue;
					}

					if ((res != -1) || (matched))
						res = i;
				}

				if ((FCriteria & 256) == 256)
				{
					// With FKeyUsageLookupOptions bit 1 clear, the test passes if any requested
					// FKeyUsage bit is set in the certificate. With it set, the test needs the key
					// usage extension (Included bit 4) and every requested usage. For example,
					// FKeyUsage = 5 asks for digital signature and key encipherment.
					if ((short)(FKeyUsageLookupOptions & 1) != 1)
						matched = (((cert.getExtensions().getIncluded() & 4) == 4) && ((FKeyUsage & 1) == 1) && (cert.getExtensions().getKeyUsage().getDigitalSignature())) || (((FKeyUsage & 2) == 2) && (cert.getExtensions().getKeyUsage().getNonRepudiation())) || (((FKeyUsage & 4) == 4) && (cert.getExtensions().getKeyUsage().getKeyEncipherment())) || (((FKeyUsage & 8) == 8) && (cert.getExtensions().getKeyUsage().getDataEncipherment())) || (((FKeyUsage & 16) == 16) && (cert.getExtensions().getKeyUsage().getKeyAgreement())) || (((FKeyUsage & 32) == 32) && (cert.getExtensions().getKeyUsage().getKeyCertSign())) || (((FKeyUsage & 64) == 64) && (cert.getExtensions().getKeyUsage().getCRLSign())) || (((FKeyUsage & 128) == 128) && (cert.getExtensions().getKeyUsage().getEncipherOnly())) || (((FKeyUsage & 256) == 256) && (cert.getExtensions().getKeyUsage().getDecipherOnly()));
					else
						matched = ((cert.getExtensions().getIncluded() & 4) == 4) && (((FKeyUsage & 1) != 1) || (cert.getExtensions().getKeyUsage().getDigitalSignature())) && (((FKeyUsage & 2) != 2) || (cert.getExtensions().getKeyUsage().getNonRepudiation())) && (((FKeyUsage & 4) != 4) || (cert.getExtensions().getKeyUsage().getKeyEncipherment())) && (((FKeyUsage & 8) != 8) || (cert.getExtensions().getKeyUsage().getDataEncipherment())) && (((FKeyUsage & 16) != 16) || (cert.getExtensions().getKeyUsage().getKeyAgreement())) && (((FKeyUsage & 32) != 32) || (cert.getExtensions().getKeyUsage().getKeyCertSign())) && (((FKeyUsage & 64) != 64) || (cert.getExtensions().getKeyUsage().getCRLSign())) && (((FKeyUsage & 128) != 128) || (cert.getExtensions().getKeyUsage().getEncipherOnly())) && (((FKeyUsage & 256) != 256) || (cert.getExtensions().getKeyUsage().getDecipherOnly()));

					if (!matched)
					{
						if ((short)(FOptions & 2) == 2)
							continue;
					}

					if ((res != -1) || (matched))
						res = i;
				}
				if ((FCriteria & 512) == 512)
				{
					TElByteArrayList el = new TElByteArrayList();



					// Collects the e-mail attribute values from the subject RDN, which are then
					// compared byte by byte with each requested address.
					cert.getSubjectRDN().getValuesByOID(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL), el);

					matched = false;
					for (int j = 0; j <= el.getCount() - 1; j++)
						for (int k = 0; k <= FEmailAddresses.getCount() - 1; k++)
						{
							if (SBBufferUtils.compareMem(SBUtils.bytesOfString(FEmailAddresses.getString(k)), el.getItem(j)))
							{
								matched = true;
								// Leaves only the inner loop; the outer loop keeps running, but
								// matched stays true.
								break;
							}
						}

					// Falls back to the RFC822 names in the subject alternative name extension
					// (Included bit 64) only when the subject RDN gave no match; empty names are
					// skipped.
					if ((!matched) && ((cert.getExtensions().getIncluded() & 64) == 64))
						for (int j = 0; j <= cert.getExtensions().getSubjectAlternativeName().getContent().getCount() - 1; j++)
						{
							String rfc822Name = cert.getExtensions().getSubjectAlternativeName().getContent().getName(j).getRFC822Name();
							if ((rfc822Name != null) && (rfc822Name.length() > 0))
							{
								for (int k = 0; k <= FEmailAddresses.getCount() - 1; k++)
								{
									if (SBStrUtils.compareStr(cert.getExtensions().getSubjectAlternativeName().getContent().getName(j).getRFC822Name(), FEmailAddresses.getString(k)) == 0)
									{
										matched = true;
										break;
									}
								}

								if (matched)
									break;
							}
						}

					if (!matched)
					{
						if ((short)(FOptions & 2) == 2)
							continue;

					}

					if ((res != -1) || (matched))
						res = i;

				}
				if ((FCriteria & 1024) == 1024)
				{
					matched = SBX509.serialNumberCorresponds(cert, FSerialNumber);
					if (!matched)
					{
						if ((short)(FOptions & 2) == 2)
							continue;
					}

					if ((res != -1) || (matched))
						res = i;

				}


				if ((FCriteria & 2048) == 2048)
				{
					// Holds the hash of the public key blob, made with FPublicKeyHashAlgorithm and
					// compared with FPublicKeyHash.
					byte[] hash = SBUtils.emptyArray();
					try
					{
						TElHashFunction hashing = new TElHashFunction(FPublicKeyHashAlgorithm, (TElCustomCryptoProvider) null);
						try
						{
							// first call reports the blob size, second call fills the buffer
							byte[][] blobRef = new byte[1][];
							ArrayHelper.initElements(blobRef, 0);
							blobRef[0] = hash;
							int[] lSize = {0};
							cert.getPublicKeyBlob(blobRef, lSize);
							hash = blobRef[0];
							int size = lSize[0];
							// Sizes the buffer to the length reported by the first call before the
							// second call fills it.
							hash = (byte[]) ArrayHelper.setLength(hash, new byte[size], false, true);
							byte[][] blobRef2 = new byte[1][];
							ArrayHelper.initElements(blobRef2, 0);
							blobRef2[0] = hash;
							int[] lSize2 = {size};
							cert.getPublicKeyBlob(blobRef2, lSize2);
							hash = blobRef2[0];

							hashing.update(hash, 0, lSize2[0]);
							hash = hashing.finish();
						}
						finally {
							Object[] hashingRef = {hashing};
							// Releases the hash object even when blob extraction or hashing
							// throws.
							SBUtils.freeAndNil(hashingRef);
						}
					}
					catch (Exception e)
					{
						// When the handler returns false, the exception is dropped and the
						// comparison below uses whatever hash holds at that moment.
						if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
							throw e;
					}

					matched = SBBufferUtils.compareContent(hash, FPublicKeyHash);
					if (!matched)
					{
						if ((short)(FOptions & 2) == 2)
							continue;
					}

					if ((res != -1) || (matched))
						res = i;
				}
				if ((FCriteria & 4096) == 4096)
				{
					// Same two-pass pattern over the certificate's saved encoding, hashed with
					// FCertificateHashAlgorithm and compared with FCertificateHash.
					byte[] hash = SBUtils.emptyArray();
					try
					{
						TElHashFunction hashing = new TElHashFunction(FCertificateHashAlgorithm, (TElCustomCryptoProvider) null);
						try
						{
							// first call reports the encoded size, second call fills the buffer
							byte[][] bufferRef = new byte[1][];
							ArrayHelper.initElements(bufferRef, 0);
							bufferRef[0] = hash;
							int[] lSize = {0};
							cert.saveToBuffer(bufferRef, lSize);
							hash = bufferRef[0];
							int size = lSize[0];
							hash = (byte[]) ArrayHelper.setLength(hash, new byte[size], false, true);
							byte[][] bufferRef2 = new byte[1][];
							ArrayHelper.initElements(bufferRef2, 0);
							bufferRef2[0] = hash;
							int[] lSize2 = {size};
							cert.saveToBuffer(bufferRef2, lSize2);
							hash = bufferRef2[0];

							hashing.update(hash, 0, lSize2[0]);
							hash = hashing.finish();
						}
						finally {
							Object[] hashingRef = {hashing};
							SBUtils.freeAndNil(hashingRef);
						}
					}
					catch (Exception e)
					{
						if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
							throw e;
					}

					matched = SBBufferUtils.compareContent(hash, FCertificateHash);
					if (!matched)
					{
						if ((short)(FOptions & 2) == 2)
							continue;
					}

					if ((res != -1) || (matched))
						res = i;

					// Both this branch and the else branch return once all enabled tests have run,
					// so the scan stops at the first matching index.
					if (res != -1)
						return res;
				}
				else
				{
					if (res != -1)
						return res;
				}
			}

			// Reached when no certificate after the starting index matched.
			return -1;
			
		}
		catch (Throwable thrown)
		{
			// Rethrows any throwable unchanged, checked ones included, without declaring them.
			throw sneakyThrow(thrown);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is erased at runtime, so the original throwable propagates as it is and
		// the declared RuntimeException is never returned.
		throw (T) thrown;
	}
}
