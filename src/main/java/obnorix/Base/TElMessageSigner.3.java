package obnorix.Base;

import support.ArrayHelper;

/**
 * 
 * This class represents a PKCS#7 message signer
 * 
 */ 
public class TElMessageSigner extends TElMessageProcessor
{
	protected TElPKCS7Attributes FAAttributes =  new TElPKCS7Attributes();
	protected TElPKCS7Attributes FUAttributes =  new TElPKCS7Attributes();
	protected boolean FIncludeChain = false;
	protected byte[] FContentType;

	protected TElCustomCertStorage FCertStorage;
	protected TElCustomCertStorage FRecipientCerts;

	protected TElCustomTSPClient FTSPClient;
	protected TSBSignOperationType FOperationType;

	protected int FExtraSpace;

	public final int calculateEstimatedSize(int contentSize, boolean skipContent)
	{
		int Result = 0;
		int overheadSize;
		TElPKCS7Message Msg;
		byte[] overhead = new byte[0];
		int i;
		if ((FOperationType.fpcOrdinal() != 0) || 
			(((FCertStorage != null) || (getSignatureType().fpcOrdinal() != 0)) && 
			((FRecipientCerts != null) || (getSignatureType().fpcOrdinal() != 1))))
		{
			Msg = new TElPKCS7Message();
			try
			{
				if (getSignatureType().fpcOrdinal() == 0)
				{
					Msg.setContentType(TSBPKCS7ContentType.ctSignedData);
					if (FCertStorage != null)
					{
						FCertStorage.exportTo(Msg.getSignedData().getCertificates());
						if ((FIncludeChain) && (FCertStorage.getCount() == 1) && 
							(FCertStorage.getCertificate(0).getChain() != null))
						{
							int stop = FCertStorage.getCertificate(0).getChain().getCount() - 1;
							if (stop >= 0)
							{
								for (i = 0;i <= stop; i++)
								{
									if (!FCertStorage.getCertificate(0).getChain().getCertificate(i).equals(
										FCertStorage.getCertificate(0)))
									{
										Msg.getSignedData().getCertificates().add(
											FCertStorage.getCertificate(0).getChain().getCertificate(i), true);
									}
								}
							}
						}
					}
					if (!skipContent)
					{
						overhead = (byte[])ArrayHelper.resizeArray(overhead, new byte[contentSize], false, true);
					}
					else
					{
						overhead = new byte[0];
					}
					Msg.getSignedData().setContent(SBBufferUtils.cloneArray(overhead));
					Msg.getSignedData().setContentType(FContentType);
					if (FCertStorage != null)
					{
						int stop = FCertStorage.getCount() - 1;
						if (stop >= 0)
						{
							for (i = 0;i <= stop; i++)
							{
								if ((FCertStorage.getCertificate(i).getPrivateKeyExists()) || 
									((i == 0) && (FOperationType.fpcOrdinal() == 1)))
								{
									int idx = Msg.getSignedData().addSigner();
									Msg.getSignedData().getSigner(idx).getIssuer().setSerialNumber(
										FCertStorage.getCertificate(i).getSerialNumber());
									Msg.getSignedData().getSigner(idx).getIssuer().getIssuer().
										setCount(FCertStorage.getCertificate(i).getIssuerRDN().getCount());
									int stop1 = FCertStorage.getCertificate(i).getIssuerRDN().getCount() - 1;
									if (stop1 >= 0)
									{
										for (int j = 0;j <= stop1; j++)
										{
											Msg.getSignedData().getSigner(idx).getIssuer().getIssuer().setValue(j, 
												FCertStorage.getCertificate(i).getIssuerRDN().getValue(j));
											Msg.getSignedData().getSigner(idx).getIssuer().getIssuer().setOID(j, 
												FCertStorage.getCertificate(i).getIssuerRDN().getOID(j));
										}
									}
									Msg.getSignedData().getSigner(idx).setDigestAlgorithm(SBUtils.bytesOfString(""));
									Msg.getSignedData().getSigner(idx).setDigestAlgorithmParams(SBUtils.emptyArray());
									FAAttributes.copy(Msg.getSignedData().getSigner(idx).getAuthenticatedAttributes());
									FUAttributes.copy(Msg.getSignedData().getSigner(idx).getUnauthenticatedAttributes());
									if ((FCertStorage.getCertificate(i).getPublicKeyAlgorithm() == 0) && 
										(!(getUsePSS())))
									{
										Msg.getSignedData().getSigner(idx).setDigestEncryptionAlgorithm(
											TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION));
										Msg.getSignedData().getSigner(idx).setDigestEncryptionAlgorithmParams(
											SBUtils.emptyArray());
										byte[] emptyBuf = (byte[])ArrayHelper.resizeArray(overhead, new byte[0], false, true);
										TElX509Certificate cert = FCertStorage.getCertificate(i);
										byte[][] firstParam = new byte[1][];
										ArrayHelper.initArrayElements(firstParam, 0);
										firstParam[0] = emptyBuf;
										int[] k = new int[]{0};
										byte[][] secondParam = new byte[1][];
										ArrayHelper.initArrayElements(secondParam, 0);
										secondParam[0] = emptyBuf;
										cert.getRSAParams(firstParam, k, secondParam, new int[]{0});
										overheadSize = k[0];
										overhead = (byte[])ArrayHelper.resizeArray(secondParam[0], new byte[overheadSize], false, true);
										Msg.getSignedData().getSigner(idx).setEncryptedDigest(SBBufferUtils.cloneArray(overhead));
									}
									else
									{
										if (((FCertStorage.getCertificate(i).getPublicKeyAlgorithm() == 0) && (getUsePSS())) || (FCertStorage.getCertificate(i).getPublicKeyAlgorithm() == 11))
										{
											Msg.getSignedData().getSigner(idx).setDigestEncryptionAlgorithm(
												TByteArrayConst.assign_2(SBConstants.SB_OID_RSAPSS));
											Msg.getSignedData().getSigner(idx).setDigestEncryptionAlgorithmParams(
												TElRSAKeyMaterial.writePSSParams(TElRSAKeyMaterial.class,
												28929, 
												20, 
												513, 
												1));
											byte[] emptyBuf = (byte[])ArrayHelper.resizeArray(overhead, new byte[0], false, true);
											TElX509Certificate cert = FCertStorage.getCertificate(i);
											byte[][] firstParam = new byte[1][];
											ArrayHelper.initArrayElements(firstParam, 0);
											firstParam[0] = emptyBuf;
											int[] k = new int[]{0};
											byte[][] secondParam = new byte[1][];
											ArrayHelper.initArrayElements(secondParam, 0);
											secondParam[0] = emptyBuf;
											cert.getRSAParams(firstParam, k, secondParam, new int[]{0});
											overheadSize = k[0];
											overhead = (byte[])ArrayHelper.resizeArray(secondParam[0], new byte[overheadSize], false, true);
											Msg.getSignedData().getSigner(idx).setEncryptedDigest(SBBufferUtils.cloneArray(overhead));
										}
										else
										{
											if (FCertStorage.getCertificate(i).getPublicKeyAlgorithm() == 4)
											{
												Msg.getSignedData().getSigner(idx).setDigestEncryptionAlgorithm(
													TByteArrayConst.assign_2(SBConstants.SB_OID_DSA));
												Msg.getSignedData().getSigner(idx).setDigestEncryptionAlgorithmParams(
													SBUtils.emptyArray());
												overhead = (byte[])ArrayHelper.resizeArray(overhead, 
													new byte[(FCertStorage.getCertificate(i).getPublicKeySize() >>> 3)], false, true);
												Msg.getSignedData().getSigner(idx).setEncryptedDigest(SBBufferUtils.cloneArray(overhead));
											}
										}
									}
								}
							}
						}
					}
				}
				else
				{
					if (getSignatureType().fpcOrdinal() == 1)
					{
						Msg.setContentType(TSBPKCS7ContentType.ctAuthenticatedData);
						if (FRecipientCerts != null)
						{
							FRecipientCerts.exportTo(Msg.getAuthenticatedData().getOriginatorCertificates());
						}
						byte[] buf;
						if (!skipContent)
						{
							buf = (byte[])ArrayHelper.resizeArray(overhead, new byte[contentSize], false, true);
						}
						else
						{
							buf = new byte[0];
						}
						Msg.getAuthenticatedData().setContent(SBBufferUtils.cloneArray(buf));
						Msg.getAuthenticatedData().setContentType(FContentType);
						if (FRecipientCerts != null)
						{
							int stop = FRecipientCerts.getCount() - 1;
							if (stop >= 0)
							{
								for (i = 0;i <= stop; i++)
								{
									int idx = Msg.getAuthenticatedData().addRecipient();
									Msg.getAuthenticatedData().getRecipient(idx).getIssuer().setSerialNumber(
										FRecipientCerts.getCertificate(i).getSerialNumber());
									Msg.getAuthenticatedData().getRecipient(idx).getIssuer().getIssuer().
										setCount(FRecipientCerts.getCertificate(i).getIssuerRDN().getCount());
									int stop1 = FRecipientCerts.getCertificate(i).getIssuerRDN().getCount() - 1;
									if (stop1 >= 0)
									{
										for (int j = 0;j <= stop1; j++)
										{
											Msg.getAuthenticatedData().getRecipient(idx).getIssuer().getIssuer().setValue(j, 
												FRecipientCerts.getCertificate(i).getIssuerRDN().getValue(j));
											Msg.getAuthenticatedData().getRecipient(idx).getIssuer().getIssuer().setOID(j, 
												FRecipientCerts.getCertificate(i).getIssuerRDN().getOID(j));
										}
									}
									Msg.getAuthenticatedData().getRecipient(idx).setKeyEncryptionAlgorithm(
										SBUtils.bytesOfString(""));
									Msg.getAuthenticatedData().getRecipient(idx).setKeyEncryptionAlgorithmParams(
										SBUtils.emptyArray());
									overheadSize = (FRecipientCerts.getCertificate(i).getPublicKeySize() >>> 3) + 
										4;
									buf = (byte[])ArrayHelper.resizeArray(buf, new byte[overheadSize], false, true);
									Msg.getAuthenticatedData().getRecipient(idx).setEncryptedKey(
										SBBufferUtils.cloneArray(buf));
								}
							}
						}
						Msg.getAuthenticatedData().setMacAlgorithm(SBUtils.bytesOfString(""));
						Msg.getAuthenticatedData().setDigestAlgorithm(SBUtils.bytesOfString(""));
						overhead = (byte[])ArrayHelper.resizeArray(buf, new byte[64], false, true);
						Msg.getAuthenticatedData().setMac(SBBufferUtils.cloneArray(overhead));
						FAAttributes.copy(Msg.getAuthenticatedData().getAuthenticatedAttributes());
						FUAttributes.copy(Msg.getAuthenticatedData().getUnauthenticatedAttributes());
					}
				}
				byte[] emptyBuf = (byte[])ArrayHelper.resizeArray(overhead, new byte[0], false, true);
				byte[][] bufRef = new byte[1][];
				ArrayHelper.initArrayElements(bufRef, 0);
				bufRef[0] = emptyBuf;
				int[] k = new int[]{0};
				Msg.saveToBuffer(bufRef, k);
				Result = k[0];
				if (FTSPClient != null)
				{
					if (Msg.getContentType().fpcOrdinal() == 1)
					{
						Result += 2048 + (Msg.getSignedData().getSignerCount() * 4096);
					}
				}
			}
			finally
			{
				{
					Object[] a = new Object[]{Msg};
					SBUtils.freeAndNil(a);
					Msg = (TElPKCS7Message)a[0];
				}
			}
			if ((FOperationType.fpcOrdinal() == 1) || (FOperationType.fpcOrdinal() == 2))
			{
				if ((FCertStorage == null) || (FCertStorage.getCount() == 0))
				{
					Result += 4096;
				}
				Result += 2048;
			}
			Result += FExtraSpace;
		}
		return Result;
	}

	public final int fillSigner(TElPKCS7Signer signer, TElX509Certificate certificate, byte[] digestAlgorithm, byte[] data)
	{
		FillSignerNestedVars nestedVars = new FillSignerNestedVars();
		int result;
		byte[] signatureBuf = new byte[0];
		byte[] serialNumber;
		byte[] digestEncAlg;
		byte[] encryptedDigest;
		int sigAlg;
		result = 0;
		nestedVars.self = this;
		signer.setVersion(1);
		// for operation type 1 only the attributes are copied
		if (nestedVars.self.FOperationType.fpcOrdinal() != 1)
		{
			serialNumber = SBX509.getOriginalSerialNumber(certificate);
			signer.getIssuer().setSerialNumber(serialNumber);
			signer.getIssuer().getIssuer().setCount(certificate.getIssuerRDN().getCount());
			int stop = certificate.getIssuerRDN().getCount() - 1;
			if (stop >= 0)
			{
				for (int i = 0;i <= stop; i++)
				{
					signer.getIssuer().getIssuer().setValue(i, 
						SBBufferUtils.cloneArray(certificate.getIssuerRDN().getValue(i)));
					signer.getIssuer().getIssuer().setOID(i, 
						SBBufferUtils.cloneArray(certificate.getIssuerRDN().getOID(i)));
					signer.getIssuer().getIssuer().setTag(i, (byte)(certificate.getIssuerRDN().getTag(i) & 0xFF));
					signer.getIssuer().getIssuer().setGroup(i, certificate.getIssuerRDN().getGroup(i));
				}
			}
			signer.setDigestAlgorithm(SBBufferUtils.cloneArray(digestAlgorithm));
			signer.setDigestAlgorithmParams(SBUtils.emptyArray());
			if ((certificate.getPublicKeyAlgorithm() == 0) && 
				(!(nestedVars.self.getUsePSS())))
			{
				digestEncAlg = nestedVars.self.FDigestEncryptionAlgorithm;
				if ((digestEncAlg != null && digestEncAlg.length != 0))
				{
					signer.setDigestEncryptionAlgorithm(digestEncAlg);
				}
				else
				{
					signer.setDigestEncryptionAlgorithm(
						TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION));
				}
				signer.setDigestEncryptionAlgorithmParams(SBUtils.emptyArray());
				if (nestedVars.self.FOperationType.fpcOrdinal() == 0)
				{
					byte[][] signatureRef = new byte[1][];
					ArrayHelper.initArrayElements(signatureRef, 0);
					signatureRef[0] = signatureBuf;
					boolean signed = nestedVars.self.signRSA(certificate, data, digestAlgorithm, signatureRef);
					encryptedDigest = signatureRef[0];
					if (!signed)
					{
						result = 8219;
						return result;
					}
				}
				else
				{
					if (nestedVars.self.FOperationType.fpcOrdinal() == 2)
					{
						encryptedDigest = SBBufferUtils.cloneArray(data);
					}
					else
					{
						encryptedDigest = SBUtils.emptyArray();
					}
				}
				signer.setEncryptedDigest(encryptedDigest);
			}
			else
			{
				if (((certificate.getPublicKeyAlgorithm() == 0) && 
					(nestedVars.self.getUsePSS())) || 
					(certificate.getPublicKeyAlgorithm() == 11))
				{
					digestEncAlg = nestedVars.self.FDigestEncryptionAlgorithm;
					if ((digestEncAlg != null && digestEncAlg.length != 0))
					{
						signer.setDigestEncryptionAlgorithm(digestEncAlg);
					}
					else
					{
						signer.setDigestEncryptionAlgorithm(
							TByteArrayConst.assign_2(SBConstants.SB_OID_RSAPSS));
					}
					int saltSize, mgf, trailerField;
					if (!(certificate.getPublicKeyAlgorithmIdentifier() instanceof TElRSAPSSAlgorithmIdentifier))
					{
						saltSize = TElHashFunction.getDigestSizeBits(TElHashFunction.class, digestAlgorithm, null) >>> 3;
						mgf = 513;
						trailerField = 1;
					}
					else
					{
						saltSize = ((TElRSAPSSAlgorithmIdentifier)certificate.getPublicKeyAlgorithmIdentifier()).getSaltSize();
						mgf = ((TElRSAPSSAlgorithmIdentifier)certificate.getPublicKeyAlgorithmIdentifier()).getMGF();
						trailerField = ((TElRSAPSSAlgorithmIdentifier)certificate.getPublicKeyAlgorithmIdentifier()).getTrailerField();
					}
					if (nestedVars.self.FOperationType.fpcOrdinal() == 0)
					{
						TElRSAPSSAlgorithmIdentifier Identifier = new TElRSAPSSAlgorithmIdentifier();
						try
						{
							Identifier.assign(certificate.getPublicKeyAlgorithmIdentifier());
							signer.setDigestEncryptionAlgorithmParams(Identifier.writeParameters());
						}
						finally
						{
							{
								Object[] a = new Object[]{Identifier};
								SBUtils.freeAndNil(a);
								Identifier = (TElRSAPSSAlgorithmIdentifier)a[0];
							}
						}
						signer.setDigestEncryptionAlgorithmParams(TElRSAKeyMaterial.writePSSParams(TElRSAKeyMaterial.class,
							nestedVars.self.FAlgorithm, saltSize, mgf, trailerField));
						byte[][] signatureRef = new byte[1][];
						ArrayHelper.initArrayElements(signatureRef, 0);
						signatureRef[0] = signatureBuf;
						boolean signed = signRSAPSS(nestedVars, certificate, data, saltSize, mgf, trailerField, 
							signatureRef);
						encryptedDigest = signatureRef[0];
						if (!signed)
						{
							result = 8221;
							return result;
						}
					}
					else
					{
						if (nestedVars.self.FOperationType.fpcOrdinal() == 2)
						{
							encryptedDigest = SBBufferUtils.cloneArray(data);
						}
						else
						{
							encryptedDigest = SBUtils.emptyArray();
						}
					}
					signer.setEncryptedDigest(encryptedDigest);
				}
				else
				{
					if (certificate.getPublicKeyAlgorithm() == 4)
					{
						digestEncAlg = nestedVars.self.FDigestEncryptionAlgorithm;
						if ((digestEncAlg != null && digestEncAlg.length != 0))
						{
							signer.setDigestEncryptionAlgorithm(digestEncAlg);
						}
						else
						{
							signer.setDigestEncryptionAlgorithm(
								TByteArrayConst.assign_2(SBConstants.SB_OID_DSA));
						}
						signer.setDigestEncryptionAlgorithmParams(SBUtils.emptyArray());
						if (nestedVars.self.FOperationType.fpcOrdinal() == 0)
						{
							byte[][] signatureRef = new byte[1][];
							ArrayHelper.initArrayElements(signatureRef, 0);
							signatureRef[0] = signatureBuf;
							boolean signed = signDSA(nestedVars, certificate, data, signatureRef);
							encryptedDigest = signatureRef[0];
							if (!signed)
							{
								result = 8220;
								return result;
							}
						}
						else
						{
							if (nestedVars.self.FOperationType.fpcOrdinal() == 2)
							{
								encryptedDigest = SBBufferUtils.cloneArray(data);
							}
							else
							{
								encryptedDigest = SBUtils.emptyArray();
							}
						}
						signer.setEncryptedDigest(encryptedDigest);
					}
					else
					{
						if (certificate.getPublicKeyAlgorithm() == 21)
						{
							sigAlg = SBConstants.getSigAlgorithmByHashAlgorithm(
								21, 
								SBConstants.getAlgorithmByOID(digestAlgorithm, false)
								);
							digestEncAlg = nestedVars.self.FDigestEncryptionAlgorithm;
							if ((digestEncAlg != null && digestEncAlg.length != 0))
							{
								signer.setDigestEncryptionAlgorithm(digestEncAlg);
							}
							else
							{
								if (sigAlg == (int)0x7FFF)
								{
									signer.setDigestEncryptionAlgorithm(
										TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA1));
								}
								else
								{
									signer.setDigestEncryptionAlgorithm(
										SBConstants.getOIDByAlgorithm(sigAlg));
								}
							}
							signer.setDigestEncryptionAlgorithmParams(SBUtils.emptyArray());
							if (nestedVars.self.FOperationType.fpcOrdinal() == 0)
							{
								byte[][] signatureRef = new byte[1][];
								ArrayHelper.initArrayElements(signatureRef, 0);
								signatureRef[0] = signatureBuf;
								boolean signed = signEC(nestedVars, signer, certificate, data, signatureRef);
								encryptedDigest = signatureRef[0];
								if (!signed)
								{
									result = 8223;
									return result;
								}
							}
							else
							{
								if (nestedVars.self.FOperationType.fpcOrdinal() == 2)
								{
									encryptedDigest = SBBufferUtils.cloneArray(data);
								}
								else
								{
									encryptedDigest = SBUtils.emptyArray();
								}
							}
							signer.setEncryptedDigest(encryptedDigest);
						}
						else
						{
							if (certificate.getPublicKeyAlgorithm() == 24)
							{
								digestEncAlg = nestedVars.self.FDigestEncryptionAlgorithm;
								if ((digestEncAlg != null && digestEncAlg.length != 0))
								{
									signer.setDigestEncryptionAlgorithm(digestEncAlg);
								}
								else
								{
									signer.setDigestEncryptionAlgorithm(
										TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_R3410_2001));
								}
								signer.setDigestEncryptionAlgorithmParams(SBUtils.emptyArray());
								if (nestedVars.self.FOperationType.fpcOrdinal() == 0)
								{
									byte[][] signatureRef = new byte[1][];
									ArrayHelper.initArrayElements(signatureRef, 0);
									signatureRef[0] = signatureBuf;
									boolean signed = signGOST2001(nestedVars, signer, certificate, data, 
										signatureRef);
									encryptedDigest = signatureRef[0];
									if (!signed)
									{
										result = 8227;
										return result;
									}
								}
								else
								{
									if (nestedVars.self.FOperationType.fpcOrdinal() == 2)
									{
										encryptedDigest = SBBufferUtils.cloneArray(data);
									}
									else
									{
										encryptedDigest = SBUtils.emptyArray();
									}
								}
								signer.setEncryptedDigest(encryptedDigest);
							}
							else
							{
								result = 8200;
								return result;
							}
						}
					}
				}
			}
		}
		nestedVars.self.FAAttributes.copy(signer.getAuthenticatedAttributes());
		nestedVars.self.FUAttributes.copy(signer.getUnauthenticatedAttributes());
		result = 0;
		return result;
	}

	
	public TElPKCS7Attributes getAuthenticatedAttributes()
	{
		return FAAttributes;
	}
	
	public TElCustomCertStorage getCertStorage()
	{
		return FCertStorage;
	}
}
