package obnorix.Base;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElPKCS12Message extends DestructibleObject  {

	public final int saveShroudedKeyBag(byte[][] buffer, int[] bufferSize, 
		TElX509Certificate certificate)  
	{
		int result;
		byte[] oid = new byte[0];
		byte[] shroudedBag = new byte[0];
		TElASN1ConstrainedTag pkcsSafeContent;
		TElASN1ConstrainedTag safeBag;
		TElASN1ConstrainedTag encryptedKeyInfo;
		TElASN1ConstrainedTag algorithmTag;
		TElASN1SimpleTag tmpTag;
		TElASN1ConstrainedTag tmpTag2;
		int initVectorSize;
		int keySize;
		byte[] initVector = SBUtils.emptyArray();
		byte[] privKey = SBUtils.emptyArray();
		byte[] privKeyInfo = new byte[0];
		byte[] salt = SBUtils.emptyArray();
		TElPKCS5PBE pbeParams = null;
		TElPKCS7Attributes attributes;
		TElPKCS7Message pkcsMessage;
		boolean emptyPwd = (buffer[0] == null || buffer[0].length == 0 || FEstimatingSize);
		TSBInteger key_tmp_len = new TSBInteger();
		int encPrivKeyLen;

		TSBInteger.assign(0).fpcDeepCopy(key_tmp_len);
		try
		{
			result = 7947;
			oid = SBConstants.getOIDByPBEAlgorithm(FKeyEncryptionAlgorithm);
			if ((oid == null) || (oid.length == 0))
			{
				return result;
			}
			pkcsSafeContent = TElASN1ConstrainedTag.createInstance();
			try
			{
				pkcsSafeContent.setTagId((byte) 48);
				safeBag = (TElASN1ConstrainedTag)pkcsSafeContent.getField(
					pkcsSafeContent.addField(true));
				safeBag.setTagId((byte) 48);
				tmpTag = (TElASN1SimpleTag)safeBag.getField(safeBag.
					addField(false));
				tmpTag.setTagId((byte) 6);
				tmpTag.setContent(TByteArrayConst.assign_2(SBPKCS12.SB_OID_PKCS8_SHROUDED_KEY_BAG));
				tmpTag2 = (TElASN1ConstrainedTag)safeBag.getField(safeBag.
					addField(true));
				tmpTag2.setTagId((byte) -96);
				//  bagValue [0] EXPLICIT EncryptedPrivateKeyInfo
				encryptedKeyInfo = (TElASN1ConstrainedTag)tmpTag2.getField(tmpTag2.addField
					(true));
				encryptedKeyInfo.setTagId((byte) 48);
				// EncryptionAlgorithm
				algorithmTag = (TElASN1ConstrainedTag)encryptedKeyInfo.getField(encryptedKeyInfo.addField
					(true));
				algorithmTag.setTagId((byte) 48);
				tmpTag = (TElASN1SimpleTag)algorithmTag.getField(algorithmTag.addField
					(false));
				tmpTag.setTagId((byte) 6);
				tmpTag.setContent(oid);
				// parameters
				tmpTag2 = (TElASN1ConstrainedTag)algorithmTag.getField(algorithmTag.addField
					(true));
				salt = (byte[])ArrayHelper.a(salt, new byte[8], false, true);
				SBRandom.sbRndGenerate(salt, 0, (salt != null) ?
					salt.length : 0);

				// PBES2
				if (FKeyEncryptionAlgorithm == 29250)
				{
					pbeParams = new TElPKCS5PBE(FPBES2EncryptionAlgorithm, 
						FPBES2HashAlgorithm, true);
					SBPKCS12.savePBEAlgorithmParams(salt, FIterations, tmpTag2, 
						pbeParams);
				}
				else
				{
					SBPKCS12.savePBEAlgorithmParams(salt, FIterations, tmpTag2,
						null);
				}
				result = 7948;
				// getting key and initial vector
				initVectorSize = 0;
				keySize = 0;
				if (FKeyEncryptionAlgorithm != 29250)
				{
					int[] ttlen = {0};
					int[] iv_len = {0};
					if (!getKeyAndIVLengths(FKeyEncryptionAlgorithm, ttlen, iv_len))
					{
						result = 7948;
						return result;
					}
					keySize = ttlen[0];
					initVectorSize = iv_len[0];
				}
				if ((FKeyEncryptionAlgorithm != 29250) &&
					!emptyPwd)
				{
					privKey = deriveKeyFromPassword(FPassword, salt, (byte) 1, 
						28929, FIterations, keySize, false);
					initVector = deriveKeyFromPassword(FPassword, salt, (byte) 2, 
						28929, FIterations, initVectorSize, false);
				}

				// encrypting PrivateKeyInfo (PKCS #8 structure)
				TElASN1ConstrainedTag pkcs8Tag = TElASN1ConstrainedTag.createInstance();
				pkcs8Tag.setTagId((byte) 48); // PrivateKeyInfo
				tmpTag = (TElASN1SimpleTag)pkcs8Tag.getField(pkcs8Tag.addField(false)); // version
				tmpTag.setTagId((byte) 2);
				tmpTag.setContent(SBBufferUtils.getByteArrayFromByte((byte)0));
				tmpTag2 = (TElASN1ConstrainedTag)pkcs8Tag.getField(pkcs8Tag.addField(true)); // privateKeyAlgorithm
				tmpTag2.setTagId((byte) 48);
				// PrivateKeyAlgorithm
				certificate.getPublicKeyAlgorithmIdentifier().saveToTag(tmpTag2);
				if (certificate.getKeyMaterial() instanceof TElDSAKeyMaterial) 
				{
					privKeyInfo = SBASN1.writeInteger(((TElDSAKeyMaterial)certificate.getKeyMaterial()).getX(), 
						(byte) 2);
				}
				else if (certificate.getKeyMaterial() instanceof TElDHKeyMaterial) 
				{
					result = 7951;
					return result;
				}
				else 
				{
					TSBInteger.assign(0).fpcDeepCopy(key_tmp_len);
					certificate.getKeyMaterial().saveSecret(privKeyInfo, 0, key_tmp_len);
					privKeyInfo = (byte[])ArrayHelper.a(privKeyInfo,
                                        new byte[TSBInteger.assign(key_tmp_len)], false, true);
					certificate.getKeyMaterial().saveSecret(privKeyInfo, 0, key_tmp_len);
					privKeyInfo = (byte[])ArrayHelper.a(privKeyInfo,
                                        new byte[TSBInteger.assign(key_tmp_len)], false, true);
				}
				tmpTag = (TElASN1SimpleTag)pkcs8Tag.getField(pkcs8Tag.addField(false)); // privateKey
				tmpTag.setTagId((byte) 4);
				tmpTag.setContent(SBBufferUtils.cloneArray(privKeyInfo));

				tmpTag2 = (TElASN1ConstrainedTag)pkcs8Tag.getField(pkcs8Tag.addField(true)); // attributes
				attributes = new TElPKCS7Attributes();
				try
				{
					attributes.setCount(1);
					attributes.setAttribute(0, TByteArrayConst.assign_2(SBPKCS12.SB_OID_LOCAL_KEY_ID));
					privKeyInfo = SBBufferUtils.getByteArrayFromDWordBE(FLastKeyId);
					attributes.getValue(0).add(SBBufferUtils.sbConcatArrays(SBUtils.
						bytesOfString("\u0004\u0004"), privKeyInfo));
					SBPKCS7Utils.saveAttributes(tmpTag2, attributes, (byte) 49);

					// saving PrivateKeyInfo (#8)
					
					tmpTag2.setTagId((byte) -96);

					privKeyInfo = (byte[])ArrayHelper.a(privKeyInfo,
                                    new byte[0], false, true);
					byte[][] localBuf = new byte[1][];
					ArrayHelper.b(localBuf, 0);
					localBuf[0] = privKeyInfo;
					int[] localPkiLen = { 0 };
					pkcs8Tag.saveToBuffer(localBuf, localPkiLen);
					privKeyInfo = localBuf[0];
					privKeyInfo = (byte[])ArrayHelper.a(privKeyInfo, new byte[localPkiLen[
						0]], false, true);
					localBuf[0] = privKeyInfo;
					pkcs8Tag.saveToBuffer(localBuf, localPkiLen);
					privKeyInfo = localBuf[0];
					privKeyInfo = (byte[])ArrayHelper.a(privKeyInfo, new byte[localPkiLen[
						0]], false, true);
					SBUtils.freeAndNil(new Object[] {pkcs8Tag});

					// encrypting the key
					if (FKeyEncryptionAlgorithm == 29250)
					{
						encPrivKeyLen = ((privKeyInfo != null) ? privKeyInfo.length : 0) + 32;
						shroudedBag = (byte[])ArrayHelper.a(shroudedBag,
                                            new byte[encPrivKeyLen], false, true);
					}
					else
					{
						shroudedBag = (byte[])ArrayHelper.a(shroudedBag,
                                            new byte[localPkiLen[0] + initVectorSize], false, true);
						encPrivKeyLen = (shroudedBag != null) ? shroudedBag.length : 0;
					}
					// with no output buffer or when only estimating the size, the key is not encrypted
					if (!emptyPwd)
					{
						if (FKeyEncryptionAlgorithm != 29250)
						{
							byte[][] tmpshroudedBGBuffer = new byte[1][]; 
							tmpshroudedBGBuffer[0] = shroudedBag;
							int[] aKeyLen = new int[] {encPrivKeyLen};
							boolean encrypted = encryptContent(privKeyInfo, tmpshroudedBGBuffer, 
								aKeyLen, 
								FKeyEncryptionAlgorithm, privKey, initVector);
							shroudedBag = tmpshroudedBGBuffer[0];
							encPrivKeyLen = aKeyLen[0];
							if (!encrypted) 
							{
								result = 7948;
								return result;
							}
						}
						else
						{
							try
							{
								int[] aKeyLen = new int[] {encPrivKeyLen};
								pbeParams.encrypt(privKeyInfo, 0, (privKeyInfo != null) ? privKeyInfo.length : 0, 
									shroudedBag, 0, aKeyLen, FPassword);
								encPrivKeyLen = aKeyLen[0];
							}
							catch (Throwable e)
							{
								result = 7948;
								return result;
							}
						}
					}
					shroudedBag = (byte[])ArrayHelper.a(shroudedBag,
                                        new byte[encPrivKeyLen], false, true);
					// saving EncryptedData
					
					tmpTag = (TElASN1SimpleTag)encryptedKeyInfo.getField(encryptedKeyInfo.addField(false));
					tmpTag.setTagId((byte) 4);
					tmpTag.setContent(SBBufferUtils.cloneArray(shroudedBag));
					SBPKCS7Utils.saveAttributes((TElASN1ConstrainedTag)safeBag.
						getField(safeBag.addField(true)), attributes, (byte) 49);
				}
				finally
				{
					SBUtils.freeAndNil(new Object[] {attributes});
				}
				// finalizing
				privKeyInfo = (byte[])ArrayHelper.a(privKeyInfo,
                                new byte[0], false, true);
				byte[][] contentBuf = new byte[1][];
				ArrayHelper.b(contentBuf, 0);
				contentBuf[0] = privKeyInfo;
				int[] contentLen = { 0 };
				pkcsSafeContent.saveToBuffer(contentBuf, contentLen);
				privKeyInfo = contentBuf[0];
				privKeyInfo = (byte[])ArrayHelper.a(privKeyInfo, new byte[contentLen[
					0]], false, true);
				contentBuf[0] = privKeyInfo;
				pkcsSafeContent.saveToBuffer(contentBuf, contentLen);
				privKeyInfo = contentBuf[0];
				privKeyInfo = (byte[])ArrayHelper.a(privKeyInfo, new byte[contentLen[
					0]], false, true);
			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {pbeParams});
				SBUtils.freeAndNil(new Object[] {pkcsSafeContent});
			}
			pkcsMessage = new TElPKCS7Message();
			try
			{
				pkcsMessage.setContentType(TSBPKCS7ContentType.ctData);
				pkcsMessage.setData(privKeyInfo);
				pkcsMessage.setUseUndefSize(false);
				if (pkcsMessage.saveToBuffer(buffer, bufferSize)) 
				{
					result = 0;
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {pkcsMessage});
			}
			if (emptyPwd)
			{
				bufferSize[0] = bufferSize[0] + 64;
			}
		}
		finally
		{
			SBUtils.releaseArrays(new byte[][] {oid}, new byte[][] {shroudedBag}, 
				new byte[][] {salt}, new byte[][] {privKey}, new byte[][] {initVector}, 
				new byte[][] {privKeyInfo});
		}
		return result;

	}

	public void setCRLEncryptionAlgorithm(int algorithm)  
	{
		FCRLEncryptionAlgorithm = algorithm;
	}

	public void setCertEncryptionAlgorithm(int algorithm)  
	{
		FCertEncryptionAlgorithm = algorithm;
	}

	public void setCheckFormatOnly(boolean value)  
	{
		FCheckFormatOnly = value;
	}

	public void setCryptoProviderManager(TElCustomCryptoProviderManager 
		value)  
	{
		FCryptoProviderManager = value;
	}

	public void setIterations(int value)  
	{
		FIterations = value;
	}

	public void setKeyEncryptionAlgorithm(int algorithm)  
	{
		FKeyEncryptionAlgorithm = algorithm;
	}

	public void setPBES2EncryptionAlgorithm(int value)  
	{
		FPBES2EncryptionAlgorithm = value;
	}

	public void setPBES2HashAlgorithm(int value)  
	{
		FPBES2HashAlgorithm = value;
	}

	public final void setPassword(String value)  
	{
		FPassword = value;
	}

	public void setUseEmptyPasswordWorkaround(boolean workaround)  
	{
		FUseEmptyPasswordWorkaround = workaround;
	}

	boolean FEstimatingSize;
	int FIterations;
	int FLastKeyId;
	String FPassword;
	boolean FUseEmptyPasswordWorkaround;
	int FCertEncryptionAlgorithm;
	int FCRLEncryptionAlgorithm;
	int FKeyEncryptionAlgorithm;
	int FPBES2EncryptionAlgorithm;
	int FPBES2HashAlgorithm;
	TElCustomCryptoProviderManager FCryptoProviderManager;
	boolean FCheckFormatOnly;
	
}
