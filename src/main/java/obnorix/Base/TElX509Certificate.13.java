package obnorix.Base;

import runtime.ArrayHelper;

/*
* Class representing a single X.509 certificate and any auxiliary information associated with it.
*/
public class TElX509Certificate extends TSBBaseObject {
	protected TElPublicKeyMaterial FKeyMaterial;
	/**
	* Loads the private key material from a memory buffer in PKCS#15 format.
	*
	* @param buffer Buffer containing the private key material in PKCS#15 format.
	* @param password Password for the key data.
	*/
	public final void loadKeyFromBufferPKCS15(byte[] buffer, String password) {
		try {
			LoadKeyPKCS15NestedVars nestedVars = new LoadKeyPKCS15NestedVars();
			TSBInteger DecodedSize = new TSBInteger();
			byte[] kek = new byte[0];
			byte[] wkcs15 = new byte[0];
			byte[] IV2 = new byte[0];
			byte[] IVi = new byte[0];
			byte[] IV1 = new byte[0];
			byte[] contentKey = new byte[0];
			byte[] decrypted = new byte[0];
			byte[] PrivData = new byte[0];

			/*
			  Before loading the PKCS#15 contents we check if the private key material
			  is actually RSA.
			*/
			TElPublicKeyMaterial material = FKeyMaterial;
			if ((material == null) || !(material instanceof TElRSAKeyMaterial)) {
				throw new EElX509Error(20495, "Invalid key material");
			}

			TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
			byte[] exported;
			byte[] saltbytes;
			int Iterations;
			byte[] kekIV;
			byte[] encEx;
			byte[] contentIV;
			try {
				if (tag.loadFromBufferSingle(buffer) == -1) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}
				if ((tag.getCount() != 1) || !tag.getField(0).checkType((byte) 0x30, true)) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}
				TElASN1ConstrainedTag Tag0 = (TElASN1ConstrainedTag) tag.getField(0);
				if ((Tag0.getCount() != 2) || !Tag0.getField(0).checkType((byte) 0x06, false)
						|| !SBBufferUtils.compareContent(SBConstants.SB_OID_PKCS15, ((TElASN1SimpleTag) Tag0.getField(0)).getContent())
						|| !Tag0.getField(1).checkType((byte) 0xa0, true)) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}
				Tag0 = (TElASN1ConstrainedTag) Tag0.getField(1);
				if ((Tag0.getCount() != 1) || !Tag0.getField(0).checkType((byte) 0x30, true)) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}
				TElASN1ConstrainedTag Tag1 = (TElASN1ConstrainedTag) Tag0.getField(0);
				if ((Tag1.getCount() < 2) || !Tag1.getField(0).checkType((byte) 0x02, false)) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}
				if (!Tag1.getField(1).checkType((byte) 0x30, true)) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}

				// look for the first [0] element
				TElASN1ConstrainedTag Tag2 = (TElASN1ConstrainedTag) Tag1.getField(1);
				int count = Tag2.getCount();
				boolean found = false;
				for (int i = 0; i < count; i++) {
					if (Tag2.getField(i).checkType((byte) 0xa0, true)) {
						Tag2 = (TElASN1ConstrainedTag) Tag2.getField(i);
						found = true;
						break;
					}
				}
				if (!found) {
					throw new EElX509Error(20483, "Private key not found");
				}

				// nested [0] element
				count = Tag2.getCount();
				found = false;
				for (int i = 0; i < count; i++) {
					if (Tag2.getField(i).checkType((byte) 0xa0, true)) {
						Tag2 = (TElASN1ConstrainedTag) Tag2.getField(i);
						found = true;
						break;
					}
				}
				if (!found) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}

				// [1] element inside the first sequence
				if ((Tag2.getCount() < 1) || !Tag2.getField(0).checkType((byte) 0x30, true)) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}
				TElASN1ConstrainedTag Tag3 = (TElASN1ConstrainedTag) Tag2.getField(0);
				count = Tag3.getCount();
				found = false;
				for (int i = 0; i < count; i++) {
					if (Tag3.getField(i).checkType((byte) 0xa1, true)) {
						Tag3 = (TElASN1ConstrainedTag) Tag3.getField(i);
						found = true;
						break;
					}
				}
				if (!found) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}

				// [2] element inside the first sequence
				if ((Tag3.getCount() < 1) || !Tag3.getField(0).checkType((byte) 0x30, true)) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}
				TElASN1ConstrainedTag Tag4 = (TElASN1ConstrainedTag) Tag3.getField(0);
				count = Tag4.getCount();
				found = false;
				for (int i = 0; i < count; i++) {
					if (Tag4.getField(i).checkType((byte) 0xa2, true)) {
						Tag4 = (TElASN1ConstrainedTag) Tag4.getField(i);
						found = true;
						break;
					}
				}
				if (!found) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}

				// version, recipient infos and encrypted content info
				if (Tag4.getCount() < 3) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}
				if (!Tag4.getField(0).checkType((byte) 0x02, false) || !Tag4.getField(1).checkType((byte) 0x31, true)
						|| !Tag4.getField(2).checkType((byte) 0x30, true)) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}
				TElASN1ConstrainedTag RecipientInfos = (TElASN1ConstrainedTag) Tag4.getField(1);
				TElASN1ConstrainedTag EncryptedContent = (TElASN1ConstrainedTag) Tag4.getField(2);
				if (!RecipientInfos.getField(0).checkType((byte) 0xa3, true)) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}

				// password recipient info
				TElASN1ConstrainedTag PwriTag = (TElASN1ConstrainedTag) RecipientInfos.getField(0);
				if (PwriTag.getCount() != 4) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}
				if (!PwriTag.getField(0).checkType((byte) 0x02, false) || !PwriTag.getField(1).checkType((byte) 0xa0, true)
						|| !PwriTag.getField(2).checkType((byte) 0x30, true)) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}
				if (!PwriTag.getField(3).checkType((byte) 0x04, false)) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}
				TElASN1ConstrainedTag KdfTag = (TElASN1ConstrainedTag) PwriTag.getField(1);
				TElASN1ConstrainedTag KekTag = (TElASN1ConstrainedTag) PwriTag.getField(2);
				exported = ((TElASN1SimpleTag) PwriTag.getField(3)).getContent();

				// key derivation algorithm: PBKDF2 with salt and iteration count
				if ((KdfTag.getCount() != 2) || !KdfTag.getField(0).checkType((byte) 0x06, false)
						|| !SBBufferUtils.compareContent(((TElASN1SimpleTag) KdfTag.getField(0)).getContent(), SBConstants.SB_OID_PBKDF2)
						|| !KdfTag.getField(1).checkType((byte) 0x30, true)) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}
				TElASN1ConstrainedTag KdfParams = (TElASN1ConstrainedTag) KdfTag.getField(1);
				if ((KdfParams.getCount() != 2) || !KdfParams.getField(0).checkType((byte) 0x04, false)
						|| !KdfParams.getField(1).checkType((byte) 0x02, false)) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}
				saltbytes = ((TElASN1SimpleTag) KdfParams.getField(0)).getContent();
				Iterations = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) KdfParams.getField(1));

				// key encryption algorithm: PWRI-KEK with 3DES-CBC
				if ((KekTag.getCount() != 2) || !KekTag.getField(0).checkType((byte) 0x06, false)
						|| !SBBufferUtils.compareContent(((TElASN1SimpleTag) KekTag.getField(0)).getContent(), SBConstants.SB_OID_PWRI_KEK)
						|| !KekTag.getField(1).checkType((byte) 0x30, true)) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}
				TElASN1ConstrainedTag KekParams = (TElASN1ConstrainedTag) KekTag.getField(1);
				if ((KekParams.getCount() != 2) || !KekParams.getField(0).checkType((byte) 0x06, false)
						|| !SBBufferUtils.compareContent(((TElASN1SimpleTag) KekParams.getField(0)).getContent(), SBConstants.SB_OID_DES_EDE3_CBC)
						|| !KekParams.getField(1).checkType((byte) 0x04, false)) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}
				kekIV = ((TElASN1SimpleTag) KekParams.getField(1)).getContent();

				// encrypted content: data encrypted with 3DES-CBC
				if ((EncryptedContent.getCount() != 3) || !EncryptedContent.getField(0).checkType((byte) 0x06, false)
						|| !SBBufferUtils.compareContent(((TElASN1SimpleTag) EncryptedContent.getField(0)).getContent(), SBConstants.SB_OID_DATA)
						|| !EncryptedContent.getField(1).checkType((byte) 0x30, true)
						|| !EncryptedContent.getField(2).checkType((byte) 0x80, false)) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}
				encEx = ((TElASN1SimpleTag) EncryptedContent.getField(2)).getContent();
				TElASN1ConstrainedTag ContentAlg = (TElASN1ConstrainedTag) EncryptedContent.getField(1);
				if ((ContentAlg.getCount() != 2) || !ContentAlg.getField(0).checkType((byte) 0x06, false)
						|| !SBBufferUtils.compareContent(((TElASN1SimpleTag) ContentAlg.getField(0)).getContent(), SBConstants.SB_OID_DES_EDE3_CBC)
						|| !ContentAlg.getField(1).checkType((byte) 0x04, false)) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}
				contentIV = ((TElASN1SimpleTag) ContentAlg.getField(1)).getContent();
			} catch (Throwable e) {
				Object[] os = {tag};
				SBUtils.freeAndNil(os);
				tag = (TElASN1ConstrainedTag) os[0];
				throw e;
			}
			Object[] os = {tag};
			SBUtils.freeAndNil(os);
			tag = (TElASN1ConstrainedTag) os[0];

			// Now we have to do a PKCS#5 v2.0 key derivation of the wrapping kek
			byte[][] kekRef = new byte[1][];
			ArrayHelper.initialize(kekRef, 0);
			kekRef[0] = kek;
			loadKeyFromBufferPKCS15DeriveKeyKDF2(nestedVars, password, saltbytes, Iterations, 24, kekRef);
			kek = kekRef[0];

			// unwrap the wkcs15: the last block is decrypted first, with the block before it as IV
			if ((exported == null) || (exported.length < 16)) {
				throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
			}
			IV1 = (byte[]) ArrayHelper.setLength(IV1, new byte[8], false, true);
			IV2 = (byte[]) ArrayHelper.setLength(IV2, new byte[8], false, true);
			IVi = (byte[]) ArrayHelper.setLength(IVi, new byte[8], false, true);
			wkcs15 = (byte[]) ArrayHelper.setLength(wkcs15, new byte[exported != null ? exported.length : 0], false, true);
			SBBufferUtils.sbMove(exported, (exported != null ? exported.length : 0) - 16, IV1, 0, 8);
			SBBufferUtils.sbMove(exported, (exported != null ? exported.length : 0) - 8, IV2, 0, 8);
			byte[][] IViRef = new byte[1][];
			ArrayHelper.initialize(IViRef, 0);
			IViRef[0] = IVi;
			loadKeyFromBufferPKCS15Des3EDEDecrypt(nestedVars, kek, IV1, IV2, 0, 8, IViRef, 0, false);
			IVi = IViRef[0];
			// the decrypted last block serves as IV for the remaining blocks
			int innerSize = (exported != null ? exported.length : 0) - 8;
			byte[][] wkcs15Ref = new byte[1][];
			ArrayHelper.initialize(wkcs15Ref, 0);
			wkcs15Ref[0] = wkcs15;
			loadKeyFromBufferPKCS15Des3EDEDecrypt(nestedVars, kek, IVi, exported, 0, innerSize, wkcs15Ref, 0, false);
			wkcs15 = wkcs15Ref[0];
			SBBufferUtils.sbMove(IVi, 0, wkcs15, (exported != null ? exported.length : 0) - 8, 8);
			// second pass over the whole buffer with the KEK IV
			int wkcs15Size = wkcs15 != null ? wkcs15.length : 0;
			byte[][] unwrappedRef = new byte[1][];
			ArrayHelper.initialize(unwrappedRef, 0);
			unwrappedRef[0] = exported;
			loadKeyFromBufferPKCS15Des3EDEDecrypt(nestedVars, kek, kekIV, wkcs15, 0, wkcs15Size, unwrappedRef, 0, false);
			byte[] unwrapped = unwrappedRef[0];
			if ((unwrapped == null) || (unwrapped.length < 28)) {
				throw new EElX509Error(20482, "Invalid password");
			}
			if ((unwrapped[0] & 0xff) != 24) {
				throw new EElX509Error(20482, "Invalid password");
			}
			// checking checksum and cutting off first bytes
			if ((((unwrapped[4] & 0xff) | (unwrapped[1] & 0xff)) & 0xff) != 0xff
					|| (((unwrapped[5] & 0xff) | (unwrapped[2] & 0xff)) & 0xff) != 0xff
					|| (((unwrapped[6] & 0xff) | (unwrapped[3] & 0xff)) & 0xff) != 0xff) {
				throw new EElX509Error(20485, "No private key found");
			}
			contentKey = (byte[]) ArrayHelper.setLength(contentKey, new byte[24], false, true);
			SBBufferUtils.sbMove(unwrapped, 4, contentKey, 0, 24);

			// decrypt the content with the unwrapped key
			decrypted = (byte[]) ArrayHelper.setLength(decrypted, new byte[encEx != null ? encEx.length : 0], false, true);
			int encExSize = encEx != null ? encEx.length : 0;
			byte[][] decryptedRef = new byte[1][];
			ArrayHelper.initialize(decryptedRef, 0);
			decryptedRef[0] = decrypted;
			int decryptedSize = loadKeyFromBufferPKCS15Des3EDEDecrypt(nestedVars, contentKey, contentIV, encEx, 0, encExSize, decryptedRef, 0, true);
			byte[] wkcs = (byte[]) ArrayHelper.setLength(decryptedRef[0], new byte[decryptedSize], false, true);

			// Now wkcs is PKCS15data
			TElASN1ConstrainedTag keyTag = TElASN1ConstrainedTag.createInstance();
			byte[] KeyComponent1;
			byte[] KeyComponent2;
			try {
				if (!keyTag.loadFromBuffer(wkcs)) {
					throw new EElX509Error(20485, "No private key found");
				}
				if ((keyTag.getCount() != 1) || !keyTag.getField(0).checkType((byte) 0x30, true)) {
					throw new EElX509Error(20485, "No private key found");
				}
				TElASN1ConstrainedTag KeySeq = (TElASN1ConstrainedTag) keyTag.getField(0);
				if ((KeySeq.getCount() != 5) || KeySeq.getField(0).getIsConstrained() || KeySeq.getField(1).getIsConstrained()
						|| KeySeq.getField(2).getIsConstrained() || KeySeq.getField(3).getIsConstrained()
						|| KeySeq.getField(4).getIsConstrained()) {
					throw new EElX509Error(20485, "No private key found");
				}
				KeyComponent1 = ((TElASN1SimpleTag) KeySeq.getField(0)).getContent();
				KeyComponent2 = ((TElASN1SimpleTag) KeySeq.getField(1)).getContent();
			} finally {
				Object[] keyOs = {keyTag};
				SBUtils.freeAndNil(keyOs);
				keyTag = (TElASN1ConstrainedTag) keyOs[0];
			}

			byte[] pubmod = ((TElRSAKeyMaterial) FKeyMaterial).getPublicModulus();
			byte[] pubexp = ((TElRSAKeyMaterial) FKeyMaterial).getPublicExponent();
			if ((KeyComponent1 == null) || (KeyComponent1.length == 0) || (KeyComponent2 == null) || (KeyComponent2.length == 0)) {
				throw new EElX509Error(20485, "No private key found");
			}
			if ((pubmod == null) || (pubmod.length == 0) || (pubexp == null) || (pubexp.length == 0)) {
				throw new EElX509Error(20495, "Invalid key material");
			}
			TSBInteger.assign(0).fpcDeepCopy(DecodedSize);

			// first call only determines the size of the encoded key
			((TElRSAKeyMaterial) FKeyMaterial).encodePrivateKey(pubmod, 0, (pubmod != null ? pubmod.length : 0),
					pubexp, 0, (pubexp != null ? pubexp.length : 0), pubexp, 0, 0,
					KeyComponent1, 0, (KeyComponent1 != null ? KeyComponent1.length : 0),
					KeyComponent2, 0, (KeyComponent2 != null ? KeyComponent2.length : 0), PrivData, 0, DecodedSize);
			PrivData = (byte[]) ArrayHelper.setLength(PrivData, new byte[TSBInteger.assign(DecodedSize)], false, true);
			((TElRSAKeyMaterial) FKeyMaterial).encodePrivateKey(pubmod, 0, (pubmod != null ? pubmod.length : 0),
					pubexp, 0, (pubexp != null ? pubexp.length : 0), pubexp, 0, 0,
					KeyComponent1, 0, (KeyComponent1 != null ? KeyComponent1.length : 0),
					KeyComponent2, 0, (KeyComponent2 != null ? KeyComponent2.length : 0), PrivData, 0, DecodedSize);
			loadKeyFromBuffer(PrivData, 0, TSBInteger.assign(DecodedSize));

			if (!getPrivateKeyExists() || !FKeyMaterial.getValid()) {
				throw new EElX509Error(20485, "No private key found");
			}
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}
}
