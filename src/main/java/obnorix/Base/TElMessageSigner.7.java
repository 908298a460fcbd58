package obnorix.Base;

import java.util.Date;

public class TElMessageSigner extends TElMessageProcessor
{
	protected TElCustomCertStorage FRecipientCerts;
	protected TElCustomTSPClient FTSPClient;
	protected TElPKCS7Attributes FAAttributes = new TElPKCS7Attributes();
	protected TElPKCS7Attributes FUAttributes = new TElPKCS7Attributes();
	protected int FAlgorithm = 28932;
	protected int FMacAlgorithm;
	protected boolean FUseUndefSize;
	protected short FSigningOptions;
	protected byte[] FContentType;
	protected byte[] FDataHash;
	protected Date FSigningTime;

	public final int signMAC(byte[] InBuffer, int offset, int length, byte[] OutBuffer, int OutBuffOffset, TSBInteger BuffSize, TElStream InStream, TElStream OutStream, long position, boolean Detached) {
		try
		{
			int result = 0;
			byte[] key = new byte[0];

			byte[] arr = new byte[0];
			byte[] arr1 = new byte[0];
			FDataHash = new byte[0];

			if ((this.FRecipientCerts == null) || (this.FRecipientCerts.getCount() == 0))
				return 8194;

			obnorix.Base.SBRandom.sbRndSeed(obnorix.Base.SBUtils.emptyArray());
			int inBufLen = 0;

			if (InBuffer != null)
				inBufLen = InBuffer.length;

			if (OutStream == null)
			{
				// Without an output stream the result must fit the caller's buffer. The estimate
				// gets 128 bytes of headroom on top of the size estimate.
				int estimatedSize = 128 + calculateEstimatedSize(inBufLen, Detached);
				if (TSBInteger.lower(BuffSize, estimatedSize))
				{
					// The required size is written back to BuffSize before returning 8196, so the
					// caller can retry with a buffer that large.
					TSBInteger.assign(estimatedSize).fpcDeepCopy(BuffSize);
					return 8196;
				}
			}

			TElPKCS7Message Message = new TElPKCS7Message();
			try
			{
				Message.setUseUndefSize(FUseUndefSize);
				Message.setContentType(TSBPKCS7ContentType.ctAuthenticatedData);
				TElPKCS7AuthenticatedData AD = Message.getAuthenticatedData();
				AD.setVersion(0);
				AD.setContentType(FContentType);
				int Len = FRecipientCerts.getCount() - 1;

				// the MAC key has to fit into the public key of every recipient that can encrypt
				int nKeySize = 64;
				for (int i = 0; i <= Len; i++)
					if (FRecipientCerts.getCertificate(i).getCanEncrypt())
						nKeySize = (int)obnorix.Base.SBUtils.min((long) nKeySize, (long) ((FRecipientCerts.getCertificate(i).getPublicKeySize() >>> 3) - 16));

				key = new byte[nKeySize];
				SBRandom.sbRndGenerate(key, 0, key.length);
				boolean NoRecipients = true;
				if (FRecipientCerts != null)
				{
					int Len1 = FRecipientCerts.getCount() - 1;
					for (int i = 0; i <= Len1; i++)
						if (FRecipientCerts.getCertificate(i).getCanEncrypt())
						{
							// The recipient slot is created first and removed again if filling it
							// fails. Only successfully filled recipients clear NoRecipients.
							int i1 = AD.addRecipient();
							if (!fillRecipient(AD.getRecipient(i1), FRecipientCerts.getCertificate(i), key))
								AD.removeRecipient(i1);
							else
								NoRecipients = false;
						}
				}
				if (NoRecipients)
					return 8199;


				// The stream start is captured before the data source is set up. The unattributed
				// MAC branch reads the stream from this same position.
				long StreamPos = 0;
				if (InStream != null)
					StreamPos = InStream.getPosition();

				if (!Detached)
				{
					if (InStream == null)
						AD.getDataSource().init(InBuffer, offset, length);
					else
						AD.getDataSource().init(InStream, StreamPos, position);
				} else
					AD.getDataSource().init(SBUtils.emptyArray());

				// Option bit 16 adds a signing-time attribute. Bit 32 selects GeneralizedTime (tag
				// 24) instead of UTCTime (tag 23).
				if ((short) (FSigningOptions & 16) == 16)
				{
					Date TimeStamp;
					if (!SBDateUtils.isEmptyDateTime(FSigningTime) != false)
						TimeStamp = FSigningTime;
					else
						TimeStamp = SBDateUtils.dateTimeUtcNow();

					FAAttributes.setCount(FAAttributes.getCount() + 1);
					FAAttributes.setAttribute(FAAttributes.getCount() - 1, TByteArrayConst.assign_2(SBConstants.SB_OID_SIGNING_TIME));

					byte[] s;
					if ((short) (FSigningOptions & 32) != 32)
						s = obnorix.Base.SBASN1Tree.formatAttributeValue(23, SBUtils.bytesOfString(SBDateUtils.dateTimeToUTCTime(TimeStamp, false)));
					else
						s = obnorix.Base.SBASN1Tree.formatAttributeValue(24, SBUtils.bytesOfString(SBDateUtils.dateTimeToGeneralizedTime(TimeStamp)));

					FAAttributes.getValue(FAAttributes.getCount() - 1).add(s);
				}


				// With authenticated attributes, the MAC covers their encoding, and the content is
				// bound through the message-digest attribute. Otherwise the MAC covers the content
				// directly.
				boolean Ok = true;
				boolean Computed = false;

				if (FAAttributes.getCount() > 0)
				{
					try
					{
						if (InStream == null)
						{
							FDataHash = calculateDigest(InBuffer, offset, length, FAlgorithm, null, null, true, false);

							byte[] dataHash = getDataHash();
							// An empty digest means the hash algorithm was not usable.
							if ((dataHash == null) || (dataHash.length == 0))
								throw new EElMessageError(8200, FAlgorithm, "Unsupported algorithm: %d", FAlgorithm);
						} else
						{
							TElHashFunction Hash = new TElHashFunction(FAlgorithm, (TElCPParameters) null,
								FCryptoProviderManager, (TElCustomCryptoProvider) null);
							try
							{
								ArrayList Hashes = new ArrayList();
								TElByteArrayList Digests = new TElByteArrayList();
								try
								{
									Hashes.add_2(Hash);
									TElASN1DataSource ADS = new TElASN1DataSource();
									try
									{
										ADS.init(InStream, InStream.getPosition(), position);
										calculateDigests(null, 0, 0, Hashes, Digests, null, ADS, true, false);

										FDataHash = SBBufferUtils.cloneArray(Digests.getItem(0));
									}

									finally
									{
										Object[] __temp_obj0 = { ADS };
										SBUtils.freeAndNil(__temp_obj0);
									}
								}

								finally
								{
									Object[] __temp_obj3 = { Hashes };
									SBUtils.freeAndNil(__temp_obj3);
									Object[] __temp_obj2 = { Digests };
									SBUtils.freeAndNil(__temp_obj2);
								}
							}

							finally
							{
								Object[] __temp_obj1 = { Hash };
								SBUtils.freeAndNil(__temp_obj1);
							}
						}
					}
					catch (Exception E)
					{
						// Exceptions the default handler does not claim become error 8215, with
						// the message kept in FErrorInfo. Claimed ones propagate.
						if (!SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
						{
							FErrorInfo = E.getMessage();
							return 8215;
						}
						throw E;
					}


					boolean Digested = false;
					int Len1 = FAAttributes.getCount() - 1;
					for (int i = 0; i <= Len1; i++)
					{
						// Only the first message-digest attribute is overwritten, and only when
						// option bit 1 is set. The loop stops once both attributes have been seen.
						if (!Digested && obnorix.Base.SBBufferUtils.compareContent(FAAttributes.getAttribute(i), SBConstants.SB_OID_MESSAGE_DIGEST) && ((short)(FSigningOptions & 1) == 1))
						{
							FAAttributes.getValue(i).clear();
							FAAttributes.getValue(i).add(SBASN1Tree.formatAttributeValue(4, this.getDataHash()));
							Digested = true;
						}

						if (obnorix.Base.SBBufferUtils.compareContent(FAAttributes.getAttribute(i), SBConstants.SB_OID_CONTENT_TYPE))
							Computed = true;
						if (Digested && Computed)
							break;
					}
					if (!Digested && ((short) (FSigningOptions & 1) == 1))
					{
						int i = FAAttributes.getCount();
						FAAttributes.setCount(i + 1);
						FAAttributes.setAttribute(i, TByteArrayConst.assign_2(SBConstants.SB_OID_MESSAGE_DIGEST));
						FAAttributes.getValue(i).add(SBASN1Tree.formatAttributeValue(4, this.getDataHash()));
					}

					// A missing content-type attribute is added with the PKCS#7 data OID.
					if (!Computed)
					{
						int i = FAAttributes.getCount();
						FAAttributes.setCount(i + 1);
						FAAttributes.setAttribute(i, TByteArrayConst.assign_2(SBConstants.SB_OID_CONTENT_TYPE));
						FAAttributes.getValue(i).add(SBASN1Tree.formatAttributeValue(6, TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_DATA)));
					}

					FAAttributes.copy(AD.getAuthenticatedAttributes());
					FUAttributes.copy(AD.getUnauthenticatedAttributes());
					// The attributes must be copied and re-encoded before reading the plain
					// encoding. Otherwise the MAC would cover stale bytes.
					AD.recalculateAuthenticatedAttributes();
					arr1 = AD.getAuthenticatedAttributesPlain();
					int attDataSize = 0;
					if (arr1 != null)
						attDataSize = arr1.length;

					byte[][] mac = new byte[][] { arr };
					Ok = calculateMAC(arr1, 0, attDataSize, key, mac, FMacAlgorithm, null, null, false);
					arr = mac[0];
					if (Ok)
					{
						AD.setMacAlgorithm(SBConstants.getOIDByAlgorithm(FMacAlgorithm));
						AD.setDigestAlgorithm(SBConstants.getOIDByHashAlgorithm(FAlgorithm));
						AD.setMac(arr);
					}
				} else
				{
					byte[][] mac = new byte[][] { arr };
					try
					{
						if (InStream == null)
						{
							Ok = calculateMAC(InBuffer, 0, length, key, mac, FMacAlgorithm, null, null, true);
						} else
						{
							TElASN1DataSource ADS = new TElASN1DataSource();
							try
							{
								ADS.init(InStream, StreamPos, position);
								Ok = calculateMAC(null, 0, 0, key, mac, FMacAlgorithm, null, ADS, true);
							}

							finally
							{
								Object[] __temp_obj4 = { ADS };
								SBUtils.freeAndNil(__temp_obj4);
							}
						}
					}
					catch (Exception E)
					{
						if (!SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
						{
							FErrorInfo = E.getMessage();
							return 8216;
						}
						throw E;
					}
					arr = mac[0];
					if (Ok)
					{
						AD.setMacAlgorithm(SBConstants.getOIDByAlgorithm(FMacAlgorithm));
						// No digest is computed on this path, so the digest algorithm is left
						// empty.
						AD.setDigestAlgorithm(SBUtils.emptyArray());
						AD.setMac(arr);
					}
				}
				if (!Ok)
					return 8200;

				// Timestamping runs only after the MAC is set. Any nonzero result aborts before
				// output.
				if (this.FTSPClient != null)
				{
					result = this.timestampMessage(Message);
					if (result != 0)
						return result;
				}


				// A non-empty buffer with nonzero BuffSize takes precedence over OutStream. If
				// neither is given, nothing is written and 0 is returned.
				if ((OutBuffer != null) && (OutBuffer.length != 0) && TSBInteger.not_equal(BuffSize, 0))
				{
					if (!Message.saveToBuffer(OutBuffer, BuffSize))
						return 8196;
				} else
				{
					if (OutStream != null)
						Message.saveToStream(OutStream);
				}
			}

			finally
			{
				// Message is freed on every path, including the early error returns.
				Object[] __temp_obj5 = { Message };
				SBUtils.freeAndNil(__temp_obj5);
			}

			return result;
		}
		catch (Throwable undeclared)
		{
			throw rethrowUnchecked(undeclared);
		}
	}
}
