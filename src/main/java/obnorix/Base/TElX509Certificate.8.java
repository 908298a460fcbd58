package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElX509Certificate extends TSBBaseObject
{
	protected TElTBSCertificate FtbsCertificate = new TElTBSCertificate();
	protected byte[] FPublicKeyBlob;
	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	protected boolean FSaveECParameters;
	protected TElPublicKeyMaterial FKeyMaterial;

	/**
	 * Writes the private key as PEM into buffer[0]. On entry bufSize[0] is the room in buffer[0];
	 * on return it is the PEM length plus any EC parameters block. An EC PARAMETERS block holding
	 * the curve OID comes first only when FSaveECParameters is set and the key has a non-empty
	 * curve OID.
	 */
	public final boolean saveKeyToBufferPEM(byte[][] buffer, int[] bufSize, int outputEncoding, TSBSymmetricCryptoMode cryptoMode, String password) {
		boolean result = false;
		byte[] resultBuff = new byte[0];
		byte[] keyData = new byte[0];
		byte[] keyCopy = null;
		byte[][] tmpBuf0 = new byte[1][];
		ArrayHelper.clearSlot(tmpBuf0, 0);
		tmpBuf0[0] = keyData;
		int[] keySize = new int[1];
		int[] tmpInt0 = new int[1];
		tmpInt0[0] = 0;
		// Sizing pass: with an empty buffer and size 0, this call only reports the raw key length.
		// The second call fills a buffer of exactly that size.
		saveKeyToBuffer(tmpBuf0, tmpInt0);
		keyData = tmpBuf0[0];
		int localResultLength = tmpInt0[0];
		keyCopy = new byte[localResultLength];
		keySize[0] = localResultLength;
		keyData = (byte[])ArrayHelper.resizeArray(keyData, keyCopy, false, true);
		byte[][] tmpBuf1 = new byte[1][];
		ArrayHelper.clearSlot(tmpBuf1, 0);
		tmpBuf1[0] = keyData;
		saveKeyToBuffer(tmpBuf1, keySize);
		keyData = tmpBuf1[0];
		// A zero-length key yields false and bufSize[0] = 0, with nothing written.
		if (keySize[0] != 0) {
			byte[] curveOIDEncoded = SBUtils.emptyArray();
			if (FSaveECParameters && (getKeyMaterial() instanceof TElECKeyMaterial)) {
				byte[] localCurveOID = ((TElECKeyMaterial)(getKeyMaterial())).getCurveOID();
				if (localCurveOID != null && (localCurveOID.length > 0)) {
					byte[][] tmpBuf2 = new byte[6][];
					ArrayHelper.clearSlot(tmpBuf2, 0);
					tmpBuf2[0] = TByteArrayConst.toByteArray(SBX509Ext.PEM_EC_PARAMETERS_BEGIN_LINE);
					tmpBuf2[1] = TByteArrayConst.toByteArray(SBConstants.CRLFByteArray);
					// 6 is the ASN.1 OBJECT IDENTIFIER tag
					tmpBuf2[2] = SBStrUtils.strToUTF8(SBEncoding.base64EncodeArray(SBASN1Tree.formatAttributeValue(6, ((TElECKeyMaterial)(getKeyMaterial())).getCurveOID()), true));
					tmpBuf2[3] = TByteArrayConst.toByteArray(SBConstants.CRLFByteArray);
					tmpBuf2[4] = TByteArrayConst.toByteArray(SBX509Ext.PEM_EC_PARAMETERS_END_LINE);
					tmpBuf2[5] = TByteArrayConst.toByteArray(SBConstants.CRLFByteArray);
					curveOIDEncoded = SBBufferUtils.sbConcatMultipleArrays(tmpBuf2);
				}
			}
			int privateKeyStarts = 0;
			int localCurveOIDLength = 0;
			String pemBlockName;
			if (curveOIDEncoded != null) {
				localCurveOIDLength = curveOIDEncoded.length;
			}
			else {
				localCurveOIDLength = 0;
			}
			// The room left for the PEM key is the caller's room minus the curve block length. For
			// example, 1000 bytes of room and a 120-byte curve block leave 880.
			privateKeyStarts = bufSize[0] - localCurveOIDLength;
			if ((FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 0) || (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 11) || (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 12)) {
				pemBlockName = "RSA PRIVATE KEY";
			}
			else if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 4) {
				pemBlockName = "DSA PRIVATE KEY";
			}
			else if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 6) {
				pemBlockName = "DH PRIVATE KEY";
			}
			else if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 21) {
				pemBlockName = "EC PRIVATE KEY";
			}
			else {
				pemBlockName = "PRIVATE KEY";
			}
			keyCopy = new byte[privateKeyStarts];
			resultBuff = (byte[])ArrayHelper.resizeArray(resultBuff, keyCopy, false, true);
			byte[][] tmpBuf4 = new byte[1][];
			ArrayHelper.clearSlot(tmpBuf4, 0);
			tmpBuf4[0] = resultBuff;
			int[] tmpInt3 = new int[1];
			tmpInt3[0] = privateKeyStarts;
			// encodeEx writes into its own buffer, not into buffer[0]. This lets the curve block
			// be placed ahead of it in the copy below.
			result = SBPEM.encodeEx(keyData, tmpBuf4, tmpInt3, pemBlockName, outputEncoding, cryptoMode, password);
			resultBuff = tmpBuf4[0];
			privateKeyStarts = tmpInt3[0];
			// Nothing is copied on failure or on a zero PEM length. bufSize[0] is still set from
			// whatever length encodeEx reported.
			if (result && privateKeyStarts > 0) {
				if (localCurveOIDLength > 0) {
					SBBufferUtils.sbMove(curveOIDEncoded, 0, buffer[0], 0, localCurveOIDLength);
				}
				SBBufferUtils.sbMove(resultBuff, 0, buffer[0], localCurveOIDLength, privateKeyStarts);
			}
			bufSize[0] = privateKeyStarts + localCurveOIDLength;
		}
		else {
			bufSize[0] = 0;
		}
		return result;
	}

	public final int saveToBufferPFX(byte[][] Buffer, int[] BufferSize, String Password, int KeyEncryptionAlgorithm, int CertEncryptionAlgorithm) {
		int result = 0;
		byte[][] tmpBuf0 = new byte[1][];
		ArrayHelper.clearSlot(tmpBuf0, 0);
		tmpBuf0[0] = Buffer[0];
		int[] tmpInt0 = new int[1];
		tmpInt0[0] = BufferSize[0];
		// Same as the full overload, with fixed PBES2 encryption and hash algorithm values.
		result = saveToBufferPFX(tmpBuf0, tmpInt0, Password, KeyEncryptionAlgorithm, CertEncryptionAlgorithm, 28679, 28929);
		Buffer[0] = tmpBuf0[0];
		BufferSize[0] = tmpInt0[0];
		return result;
	}

	public final int saveToStreamPFX(TElStream Stream, String Password, int KeyEncryptionAlgorithm, int CertEncryptionAlgorithm) {
		int result = 0;
		result = saveToStreamPFX(Stream, Password, KeyEncryptionAlgorithm, CertEncryptionAlgorithm, 28679, 28929);
		return result;
	}

	public final boolean saveKeyToBufferPEM(byte[][] buffer, int[] bufSize, String password) {
		boolean result = false;
		int outputEncoding = 0;
		// The output encoding depends only on whether the password is empty. The cipher mode is
		// always CBC.
		if (!SBStrUtils.stringIsEmpty(password)) {
			outputEncoding = 28677;
		}
		else {
			outputEncoding = 28682;
		}
		byte[][] tmpBuf0 = new byte[1][];
		ArrayHelper.clearSlot(tmpBuf0, 0);
		tmpBuf0[0] = buffer[0];
		int[] tmpInt0 = new int[1];
		tmpInt0[0] = bufSize[0];
		result = saveKeyToBufferPEM(tmpBuf0, tmpInt0, outputEncoding, TSBSymmetricCryptoMode.cmCBC, password);
		buffer[0] = tmpBuf0[0];
		bufSize[0] = tmpInt0[0];
		return result;
	}

	public final int saveToBufferPFX(byte[][] Buffer, int[] BufferSize, String Password, int KeyEncryptionAlgorithm, int CertEncryptionAlgorithm, int PBES2EncryptionAlgorithm, int PBES2HashAlgorithm) {
		int result = 0;
		TElPKCS12Message message = null;
		// Side effect: the key material stays in raw store format after this call returns.
		if (FKeyMaterial != null) {
			FKeyMaterial.setStoreFormat(TSBKeyStoreFormat.ksfRaw);
		}
		message = new TElPKCS12Message();
		message.setIterations(2048);
		message.setKeyEncryptionAlgorithm(KeyEncryptionAlgorithm);
		message.setCertEncryptionAlgorithm(CertEncryptionAlgorithm);
		message.setPBES2EncryptionAlgorithm(PBES2EncryptionAlgorithm);
		message.setPBES2HashAlgorithm(PBES2HashAlgorithm);
		message.setCryptoProviderManager(FCryptoProviderManager);
		message.setPassword(Password);
		try {
			// The certificate is added together with the key from getExportKey(). The message is
			// freed in the finally block even if adding or saving throws.
			message.getCertificates().add((TElX509Certificate)this, getExportKey());
			byte[][] tmpBuf0 = new byte[1][];
			ArrayHelper.clearSlot(tmpBuf0, 0);
			tmpBuf0[0] = Buffer[0];
			int[] tmpInt0 = new int[1];
			tmpInt0[0] = BufferSize[0];
			result = message.saveToBuffer(tmpBuf0, tmpInt0);
			Buffer[0] = tmpBuf0[0];
			BufferSize[0] = tmpInt0[0];
		} finally {
			Object[] tmpObjArray0 = new Object[1];
			tmpObjArray0[0] = message;
			SBUtils.freeAndNil(tmpObjArray0);
			message = (TElPKCS12Message)tmpObjArray0[0];
		}
		return result;
	}

	public final int saveToStreamPFX(TElStream Stream, String Password, int KeyEncryptionAlgorithm, int CertEncryptionAlgorithm, int PBES2EncryptionAlgorithm, int PBES2HashAlgorithm) {
		int result = 0;
		byte[] buffer = new byte[0];
		byte[] bufCopy = null;
		byte[][] tmpBuf0 = new byte[1][];
		ArrayHelper.clearSlot(tmpBuf0, 0);
		tmpBuf0[0] = buffer;
		int[] tmpInt0 = new int[1];
		tmpInt0[0] = 0;
		// Sizing pass: its result is ignored and only the required length is kept.
		saveToBufferPFX(tmpBuf0, tmpInt0, Password, KeyEncryptionAlgorithm, CertEncryptionAlgorithm, PBES2EncryptionAlgorithm, PBES2HashAlgorithm);
		buffer = tmpBuf0[0];
		int localResultLength = tmpInt0[0];
		bufCopy = new byte[localResultLength];
		tmpInt0[0] = localResultLength;
		buffer = (byte[])ArrayHelper.resizeArray(buffer, bufCopy, false, true);
		byte[][] tmpBuf2 = new byte[1][];
		ArrayHelper.clearSlot(tmpBuf2, 0);
		tmpBuf2[0] = buffer;
		result = saveToBufferPFX(tmpBuf2, tmpInt0, Password, KeyEncryptionAlgorithm, CertEncryptionAlgorithm, PBES2EncryptionAlgorithm, PBES2HashAlgorithm);
		buffer = tmpBuf2[0];
		localResultLength = tmpInt0[0];
		// The stream is written only when the second save returns 0. The buffer is released either
		// way.
		if (result == 0) {
			SBStreams.streamWrite(Stream, buffer, 0, localResultLength);
		}
		byte[][] tmpBuf3 = new byte[1][];
		ArrayHelper.clearSlot(tmpBuf3, 0);
		tmpBuf3[0] = buffer;
		SBUtils.releaseArray(tmpBuf3);
		return result;
	}

	// PBKDF2-style key derivation over HMAC-SHA1 (20-byte blocks)
	public static final void deriveKeyKDF2(LoadKeyFromBufferPKCS15Vars Self, String Password, byte[] Salt, int Iterations, int KeyLength, byte[][] Result) {
		int hashLen = 0;
		int part1, part2;
		byte[] D = new byte[0];
		byte[] buf = new byte[0];
		int i, j, l;
		hashLen = 20;
		// The number of 20-byte blocks, rounded up. KeyLength 24 gives (23 / 20) + 1 = 2 blocks,
		// so 40 bytes are derived and then cut to 24. KeyLength 0 still gives 1 block, because
		// Java's -1 / 20 is 0.
		l = ((KeyLength - 1) / hashLen) + 1;
		Result[0] = (byte[])ArrayHelper.resizeArray(Result[0], new byte[l * hashLen], false, true);
		if (l >= 1) {
			for (i = 0; i < l; i++) {
				// Each block starts from an all-zero accumulator, so Iterations 0 leaves that
				// block as zeros.
				D = (byte[])ArrayHelper.resizeArray(D, new byte[hashLen], false, true);
				SBBufferUtils.fillChar(D, hashLen, (byte)0, 0);
				if (Salt != null) {
					j = Salt.length;
				}
				else {
					j = 0;
				}
				buf = (byte[])ArrayHelper.resizeArray(buf, new byte[j + 4], false, true);
				SBBufferUtils.sbMove(Salt, 0, buf, 0, j);
				// The block index is appended big-endian and counts from 1, not 0.
				SBBufferUtils.writeDWordToByteArrayBE(i + 1, buf, j);
				for (j = 0; j <= Iterations - 1; j++) {
					// Each round feeds the previous PRF output back in. The accumulator is the XOR
					// of all rounds.
					buf = prfHmacSha1(Self, Password, buf);
					for (int k = 0; k <= ((buf != null ? buf.length : 0) - 1); k++) {
						part1 = buf[k] & 0xff;
						part2 = D[k] & 0xff;
						D[k] = (byte)((part1 ^ part2) & 255);
					}
				}
				SBBufferUtils.sbMove(D, 0, Result[0], i * hashLen, hashLen);
			}
		}
		// Drops the surplus bytes of the last block.
		Result[0] = (byte[])ArrayHelper.resizeArray(Result[0], new byte[KeyLength], false, true);
	}

	public static final int des3EdeDecrypt(LoadKeyFromBufferPKCS15Vars Self, byte[] key, byte[] iv, byte[] input, int inOffset, int inBufLen, byte[][] output, int outOffset, boolean padded) {
		int result = 0;
		int outputWritten = 0;
		TElSymmetricKeyMaterial keyMaterial = null;
		TEl3DESSymmetricCrypto cipher = null;
		keyMaterial = new TElSymmetricKeyMaterial(null);
		cipher = new TEl3DESSymmetricCrypto(TByteArrayConst.toByteArray(SBConstants.SB_OID_DES_EDE3_CBC), TSBSymmetricCryptoMode.cmDefault, null);
		try {
			keyMaterial.setKey(key);
			keyMaterial.setIV(iv);
			cipher.setKeyMaterial(keyMaterial);
			// With padded set, PKCS5 padding is removed on decrypt. Without it, inBufLen is
			// expected to be a whole number of cipher blocks.
			if (!padded) {
				cipher.setPadding(TSBSymmetricCipherPadding.cpNone);
			}
			else {
				cipher.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
			}
			byte[][] tmpBuf1 = new byte[1][];
			ArrayHelper.clearSlot(tmpBuf1, 0);
			tmpBuf1[0] = output[0];
			// The output room passed is inBufLen, since the plaintext is never longer than the
			// ciphertext.
			outputWritten = cipher.decrypt(input, inOffset, inBufLen, tmpBuf1, outOffset, inBufLen);
			output[0] = tmpBuf1[0];
			result = outputWritten;
		} finally {
			Object[] tmpObjArray0 = new Object[1];
			tmpObjArray0[0] = cipher;
			SBUtils.freeAndNil(tmpObjArray0);
			cipher = (TEl3DESSymmetricCrypto)tmpObjArray0[0];
			Object[] tmpObjArray1 = new Object[1];
			tmpObjArray1[0] = keyMaterial;
			SBUtils.freeAndNil(tmpObjArray1);
			keyMaterial = (TElSymmetricKeyMaterial)tmpObjArray1[0];
		}
		return result;
	}

	public static final byte[] prfHmacSha1(LoadKeyFromBufferPKCS15Vars Self, String password, byte[] input) {
		byte[] result = new byte[0];
		TElHMACKeyMaterial keyMaterial = null;
		TElHashFunction hashFunction = null;
		keyMaterial = new TElHMACKeyMaterial(null);
		// The password bytes are the HMAC key, and a fresh key and hash object are built on every
		// call.
		keyMaterial.setKey(SBUtils.bytesOfString(password));
		hashFunction = new TElHashFunction(29441, keyMaterial);
		hashFunction.update(input, 0, input != null ? input.length : 0);
		result = hashFunction.finish();
		Object[] tmpObjArray0 = new Object[1];
		tmpObjArray0[0] = hashFunction;
		SBUtils.freeAndNil(tmpObjArray0);
		hashFunction = (TElHashFunction)tmpObjArray0[0];
		Object[] tmpObjArray1 = new Object[1];
		tmpObjArray1[0] = keyMaterial;
		SBUtils.freeAndNil(tmpObjArray1);
		keyMaterial = (TElHMACKeyMaterial)tmpObjArray1[0];
		return result;
	}

	/**
	 * Rebuilds rdnSequence from a sequence of SETs (tag 49) of SEQUENCEs (tag 48). The list is
	 * cleared first, so a throw leaves it holding only the entries read so far.
	 */
	public static final void readRdnSequence(ReadCertificateFromASNVars Self, TElASN1ConstrainedTag tag, TElRelativeDistinguishedName rdnSequence) {
		int i, j;
		TElASN1ConstrainedTag setTag = null;
		TElASN1ConstrainedTag seqTag = null;
		byte[] objId = new byte[0];
		byte[] asnTagName = new byte[0];
		byte[] tmpBuf = null;
		rdnSequence.clear();
		for (i = 0; i <= tag.getCount() - 1; i++) {
			if (!tag.getField(i).checkType((byte)49, true)) {
				throw new EElCertificateError(20493, "Invalid certificate data");
			}

			setTag = (TElASN1ConstrainedTag)(tag.getField(i));
			for (j = 0; j <= setTag.getCount() - 1; j++) {
				if (!setTag.getField(j).checkType((byte)48, true)) {
					throw new EElCertificateError(20493, "Invalid certificate data");
				}

				seqTag = (TElASN1ConstrainedTag)(setTag.getField(j));

				// Each attribute must be exactly an OID followed by one value.
				if ((seqTag.getCount() != 2) || (!seqTag.getField(0).checkType((byte)6, false))) {
					throw new EElCertificateError(20493, "Invalid certificate data");
				}

				objId = ((TElASN1SimpleTag)(seqTag.getField(0))).getContent();
				if (!seqTag.getField(1).getIsConstrained()) {
					// The group is the SET index i, so attributes inside one SET share a group. A
					// primitive value is stored with its own tag id.
					rdnSequence.setGroup(rdnSequence.add(objId, ((TElASN1SimpleTag)(seqTag.getField(1))).getContent(), (byte)(((TElASN1SimpleTag)(seqTag.getField(1))).getTagId() & 0xff)), i);
				}
				else {
					TElASN1CustomTag tmpASN1Tag = (TElASN1CustomTag)(seqTag.getField(1));
					byte[][] tmpBuf0 = new byte[1][];
					ArrayHelper.clearSlot(tmpBuf0, 0);
					tmpBuf0[0] = asnTagName;
					int[] tmpInt0 = new int[1];
					tmpInt0[0] = 0;
					((TElASN1CustomTag)tmpASN1Tag).saveToBuffer(tmpBuf0, tmpInt0);
					asnTagName = tmpBuf0[0];
					tmpBuf = asnTagName;
					int tmpBufLen = tmpInt0[0];
					asnTagName = new byte[tmpBufLen];
					tmpInt0[0] = tmpBufLen;
					asnTagName = (byte[])ArrayHelper.resizeArray(tmpBuf, asnTagName, false, true);
					tmpASN1Tag = (TElASN1CustomTag)(seqTag.getField(1));
					byte[][] tmpBuf1 = new byte[1][];
					ArrayHelper.clearSlot(tmpBuf1, 0);
					tmpBuf1[0] = asnTagName;
					((TElASN1CustomTag)tmpASN1Tag).saveToBuffer(tmpBuf1, tmpInt0);
					asnTagName = tmpBuf1[0];
					tmpBuf = asnTagName;
					tmpBufLen = tmpInt0[0];
					asnTagName = new byte[tmpBufLen];
					asnTagName = (byte[])ArrayHelper.resizeArray(tmpBuf, asnTagName, false, true);
					rdnSequence.setGroup(rdnSequence.add(objId, asnTagName, (byte)0), i);
				}
			}
		}
	}

	public static final void readSpki(ReadCertificateFromASNVars Self, TElASN1ConstrainedTag tag) {
		try {
			byte[] asnData = new byte[0];
			byte[] content = null;
			byte[] tmpPubKeyBlob = null;
			TElASN1CustomTag ASN1 = null;
			byte[] tmpBuf = null;

			try {
				// The SPKI must be exactly an algorithm SEQUENCE and a BIT STRING (tag 3).
				if ((tag.getCount() != 2) || (!tag.getField(0).checkType((byte)48, true)) || (!tag.getField(1).checkType((byte)3, false))) {
					throw new EElCertificateError(20493, "Invalid certificate data");
				}

				try {
					try {
						Self.self.FtbsCertificate.FSubjectPublicKeyInfo.FAlgorithm = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, ((TElASN1ConstrainedTag)(tag.getField(0))));
					}
					catch (EElAlgorithmIdentifierError E) {
						if (SBBaseClasses.defaultExceptionHandler(E, Self.self.getInternalObjectID())) {
							throw E;
						}
					}

					byte[][] tmpBuf0 = new byte[1][];
					ArrayHelper.clearSlot(tmpBuf0, 0);
					tmpBuf0[0] = asnData;
					int[] tmpInt0 = new int[1];
					tmpInt0[0] = 0;
					// Size query and then fill. FFullData keeps the whole re-encoded SPKI.
					tag.saveToBuffer(tmpBuf0, 0, tmpInt0);
					asnData = tmpBuf0[0];
					tmpBuf = asnData;
					int tmpBufLen = tmpInt0[0];
					asnData = new byte[tmpBufLen];
					asnData = (byte[])ArrayHelper.resizeArray(tmpBuf, asnData, false, true);
					byte[][] tmpBuf1 = new byte[1][];
					ArrayHelper.clearSlot(tmpBuf1, 0);
					tmpBuf1[0] = asnData;
					tag.saveToBuffer(tmpBuf1, 0, tmpInt0);
					asnData = tmpBuf1[0];
					Self.self.FtbsCertificate.FSubjectPublicKeyInfo.FFullData = SBBufferUtils.cloneArray(asnData);

					content = ((TElASN1SimpleTag)(tag.getField(1))).getContent();
					// The first BIT STRING byte is the unused-bits count. Only 0 is accepted, so
					// the key is byte-aligned.
					if ((content == null) || (content.length < 1) || ((content[0] & 0xff) != 0)) {
						throw new EElCertificateError(20493, "Invalid certificate data");
					}

					// FRawData keeps that leading byte; FPublicKeyBlob below does not.
					Self.self.FtbsCertificate.FSubjectPublicKeyInfo.FRawData = SBBufferUtils.cloneArray(content);

					tmpPubKeyBlob = SBBufferUtils.cloneArray(content, 1, content.length - 1);
					if ((Self.self.FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 21) || (Self.self.FtbsCertificate.FSubjectPublicKeyInfo.FAlgorithm instanceof TElEdDSAAlgorithmIdentifier)) {
						// EC and EdDSA keys: the key bits carry no ASN.1 content
						Self.self.FPublicKeyBlob = (byte[])ArrayHelper.resizeArray(Self.self.FPublicKeyBlob, new byte[tmpPubKeyBlob != null ? tmpPubKeyBlob.length : 0], false, true);
						SBBufferUtils.sbMove(tmpPubKeyBlob, 0, Self.self.FPublicKeyBlob, 0, Self.self.FPublicKeyBlob != null ? Self.self.FPublicKeyBlob.length : 0);
					}
					else {
						ASN1 = TElASN1ConstrainedTag.createInstance();
						try {
							if ((tmpPubKeyBlob == null) || (tmpPubKeyBlob.length == 0) || (!ASN1.loadFromBuffer(tmpPubKeyBlob))) {
								// an algorithm with no proper key content is still passed on
								if ((Self.self.FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 65535) || (Self.self.FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 32767)) {
									// no ASN.1 data
									Self.self.FPublicKeyBlob = (byte[])ArrayHelper.resizeArray(Self.self.FPublicKeyBlob, new byte[tmpPubKeyBlob != null ? tmpPubKeyBlob.length : 0], false, true);
									SBBufferUtils.sbMove(tmpPubKeyBlob, 0, Self.self.FPublicKeyBlob, 0, Self.self.FPublicKeyBlob != null ? Self.self.FPublicKeyBlob.length : 0);
								}
								else {
									throw new EElCertificateError(20493, "Invalid certificate data");
								}
							}
							else {
								Self.self.FPublicKeyBlob = (byte[])ArrayHelper.resizeArray(Self.self.FPublicKeyBlob, new byte[tmpPubKeyBlob != null ? tmpPubKeyBlob.length : 0], false, true);
								SBBufferUtils.sbMove(tmpPubKeyBlob, 0, Self.self.FPublicKeyBlob, 0, Self.self.FPublicKeyBlob != null ? Self.self.FPublicKeyBlob.length : 0);
							}
						} finally {
							Object[] tmpObjArray1 = new Object[1];
							tmpObjArray1[0] = ASN1;
							SBUtils.freeAndNil(tmpObjArray1);
							ASN1 = (TElASN1ConstrainedTag)tmpObjArray1[0];
						}
					}
				}
				catch (Exception E1) {
					if (SBBaseClasses.defaultExceptionHandler(E1, Self.self.getInternalObjectID())) {
						throw E1;
					}
					throw new EElCertificateError(20493, "Invalid certificate data");
				}
			} finally {
				// asnData is released on every exit path.
				byte[][] tmpBuf2 = new byte[1][];
				ArrayHelper.clearSlot(tmpBuf2, 0);
				tmpBuf2[0] = asnData;
				SBUtils.releaseArray(tmpBuf2);
			}
		} catch (Throwable undeclared) {
			throw rethrowUnchecked(undeclared);
		}
	}

}
