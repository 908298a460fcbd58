package obnorix.Base;

import support.ArrayHelper;
import java.io.IOException;
import java.io.OutputStream;

public class TElX509Certificate extends TSBBaseObject  {

	protected byte[] FPublicKeyBlob;	
	protected int FAllSize;
	protected byte[] FPData;
	
	protected TElPublicKeyMaterial FKeyMaterial;

	public final boolean getPublicKeyBlob(byte[][] buffer, int[] size) {
		boolean result;
		
		result = false;
		// A null blob counts as length 0. size[0] is set to the blob length whether or not the
		// copy happened.
		if ((FPublicKeyBlob != null ? FPublicKeyBlob.length : 0) <= size[0]) {
			result = true;
			SBBufferUtils.sbMove(FPublicKeyBlob, 0, buffer[0], 0, FPublicKeyBlob != null ? FPublicKeyBlob.length : 0);
		} else {
			result = false;
		}
		
		size[0] = (FPublicKeyBlob != null ? FPublicKeyBlob.length : 0);
		
		return result;
	}

	public static int detectKeyFileFormat(String fileName, String password) {
		int result;
		
		result = 0;
		
		try {
			TElFileStream stream = new TElFileStream(fileName, 66);

			try {
				result = detectKeyFileFormat(TElX509Certificate.class, stream, password);
			}
			finally {
				// The stream is freed even when format detection throws.
				Object[] localObject1 = {stream};
				SBUtils.freeAndNil(localObject1);
			}
		}
		catch(Exception ex)	{
			// An exception is rethrown only when the default handler asks for it. Otherwise the
			// method returns 0.
			if (SBBaseClasses.defaultExceptionHandler(ex, ""))
				throw ex;
		}
		return result;
	}

	public final boolean saveKeyToBuffer(byte[][] buffer, int[] size) {
		boolean result;
		byte[] tempA;
		TSBInteger tempKeySize = new TSBInteger();
		
	    result = false;
		tempA = new byte[0];
	
		try {
			if (FKeyMaterial != null) {
				// A size of -1 lets this method allocate: one pass measures, the buffer is
				// resized, a second pass writes, and the result is trimmed to the exact length.
				if (size[0] == -1) {
					TSBInteger.assign(0).fpcDeepCopy(tempKeySize);
					FKeyMaterial.saveSecret(buffer[0], 0, tempKeySize);			
					buffer[0] = (byte[]) ArrayHelper.resize(buffer[0], new byte[TSBInteger.assign(tempKeySize)], false, true);
					FKeyMaterial.saveSecret(buffer[0], 0, tempKeySize);
					buffer[0] = (byte[]) ArrayHelper.resize(buffer[0], new byte[TSBInteger.assign(tempKeySize)], false, true);
					size[0] = TSBInteger.assign(tempKeySize);
					result = true;
				} else {
					TSBInteger.assign(0).fpcDeepCopy(tempKeySize);
					FKeyMaterial.setStoreFormat(TSBKeyStoreFormat.ksfRaw);
					// Probing with an empty array yields the required size only. The real write
					// happens only if that size fits size[0].
					FKeyMaterial.saveSecret(tempA, 0, tempKeySize);
					if (TSBInteger.lower_or_equal(tempKeySize, size[0])) {
						FKeyMaterial.saveSecret(buffer[0], 0, tempKeySize);
						result = true;
					} else {
						result = false;
					}
					// size[0] always ends up as the required length, whether or not the key was
					// written.
					size[0] = TSBInteger.assign(tempKeySize);
				}
			} 
		}	
		catch(Exception ex) {
			if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID()))
				throw ex;
		}
		return result;
	}
	
	public final int saveKeyToBufferMS(byte[][] buffer, int[] size) {
		int result;
		byte[] privateKeyU = new byte[0];
		
		try {
			byte[][] tempA = new byte[1][];
			ArrayHelper.initElements(tempA, 0);
			boolean Self = saveKeyToBuffer(tempA);
			privateKeyU = tempA[0];
			if (!Self) {
				result = 8453;
			} else {
				int oldSize = size[0];
				byte[][] tempB = new byte[1][];
				int[] tempi = new int[1];
				
				if (getPublicKeyAlgorithm() == 0) {
					tempB[0] = buffer[0];
					tempi[0] = size[0];
					Self = SBMSKeyBlob.writeMSKeyBlob(privateKeyU, tempB, tempi, (byte) 1);
					buffer[0] = tempB[0];
					size[0] = tempi[0];			
				} else  if (getPublicKeyAlgorithm() == 4) {
					tempB[0] = buffer[0];
					tempi[0] = size[0];
					Self = SBMSKeyBlob.writeMSKeyBlob(privateKeyU, tempB, tempi, (byte) 2);
					buffer[0] = tempB[0];
					size[0] = tempi[0];
				} else {
					// This early return still runs the finally block, so the key copy is released.
					return 8454;
				}
				// 8450 means the writer failed even though the buffer was big enough. 8452 means
				// the required size grew beyond what was given.
				if (!Self)
					result = size[0] <= oldSize ? 8450 : 8452;
				else
					result = 0;
			}
		} finally {
			byte[][] tempR = new byte[1][];
			tempR[0] = privateKeyU;
			SBUtils.releaseArray(tempR);
		}
		
		return result;
	}
	
	public final boolean saveKeyToBufferPEM(byte[][] buffer, int keyFormat, TSBSymmetricCryptoMode cipherMode, String password) {
		boolean result;
		byte[][] tempA = new byte[1][];
		int[] tempi = new int[1];
		
		tempA[0] = new byte[0];
		tempi[0] = 0;
		result = saveKeyToBufferPEM(tempA, tempi, keyFormat, cipherMode, password);
		
		// If the first call reports 0 bytes, its result is returned without a second pass.
		// buffer[0] is replaced only when the second pass succeeds.
		if (tempi[0] > 0) {
			tempA[0] = (byte[]) ArrayHelper.resize(tempA[0], new byte[tempi[0]], false, true);
			result = saveKeyToBufferPEM(tempA, tempi, keyFormat, cipherMode, password);
			if (result)
				buffer[0] = (byte[]) ArrayHelper.resize(tempA[0], new byte[tempi[0]], false, true);
		}
		
		return result;
	}
	
	public final int saveKeyToBufferPKCS8(byte[][] buffer, int[] size, String password) {
		int result;
		byte[] privateKeyU = SBUtils.emptyArray();
		
        TElPKCS8PrivateKey pk = new TElPKCS8PrivateKey();
        try
        {
			byte[][] tempA = new byte[1][];
			int[] tempi = new int[1];
			
			tempA[0] = privateKeyU;
			tempi[0] = 0;
			// The key is saved twice so privateKeyU holds exactly the key bytes and no padding.
			saveKeyToBuffer(tempA, tempi);
			tempA[0] = (byte[]) ArrayHelper.resize(tempA[0], new byte[tempi[0]], false, true);
			saveKeyToBuffer(tempA, tempi);
			privateKeyU = (byte[]) ArrayHelper.resize(tempA[0], new byte[tempi[0]], false, true);

			pk.setKeyAlgorithm(getPublicKeyAlgorithmIdentifier().getAlgorithmOID()); 
            pk.setKeyMaterial(privateKeyU);
            
            tempi[0] = size[0];
            result = pk.saveToBuffer(buffer[0], 0, tempi, password, false);				
            size[0] = tempi[0];
            
            tempA[0] = privateKeyU;
            SBUtils.releaseArray(tempA);
		}
		finally
		{
           Object[] localObject1 = {pk};
           SBUtils.freeAndNil(localObject1);
		}
		
		return result;
	}

	public final int saveKeyToBufferPVK(byte[][] buffer, int[] size, String password, boolean exportable) {
		int result;
		
		byte[] privateKeyU;
		TPVKHeader header;
		byte[] salt;
		byte[] cryptKey;
		byte[] encryptedBlob;
		byte[] privateKeyBlob;
		PvkNestedVars vars;
		
		byte[][] tempKey;
		int[] tempSize;
		byte[][] blob;
		int[] blobSize;
		
		int keySize, blobLen, keyType;
		boolean Self;
		header = new TPVKHeader();
		vars = new PvkNestedVars();
		result = 0;
		tempKey = new byte[1][];
		privateKeyU = new byte[0];
		privateKeyBlob = new byte[0];
		salt = new byte[0];
		encryptedBlob = new byte[0];
		
		tempKey[0] = privateKeyU;
		tempSize = new int[] {0};
		// This first call only measures the key. Zero bytes, or no private key, ends with 20483
		// before anything is built.
		saveKeyToBuffer(tempKey, tempSize);
		keySize = tempSize[0];
		if (keySize == 0 || !getPrivateKeyExists())
			return 20483;
		tempKey[0] = (byte[]) ArrayHelper.resize(tempKey[0], new byte[keySize], false, true);
		tempSize[0] = keySize;
		
		Self = saveKeyToBuffer(tempKey, tempSize);
		
		if (Self) {
			privateKeyU = (byte[]) ArrayHelper.resize(tempKey[0], new byte[tempSize[0]], false, true);

			if (getPublicKeyAlgorithm() == 0)
				keyType = 1;
			else if (getPublicKeyAlgorithm() == 4)
				keyType = 2;
			else 
				return 20484;
			
			blob = new byte[1][];
			blob[0] = privateKeyBlob;
			blobSize = new int[] {0};
			// This is a two-pass write: the first call reports the blob size, the second fills an
			// array of exactly that size.
			SBMSKeyBlob.writeMSKeyBlob(privateKeyU, blob, blobSize, (byte)keyType);
			blob[0] = (byte[]) ArrayHelper.resize(blob[0], new byte[blobSize[0]], false, true);
			Self = SBMSKeyBlob.writeMSKeyBlob(privateKeyU, blob, blobSize, (byte)keyType);
			
			privateKeyBlob = blob[0];
			blobLen = blobSize[0];

			if (!Self)
				return 20485;
			else if (blobLen < 8)
				return 20492;

			// output layout: 24-byte header, salt, key blob
			if (password == null || password.length() <= 0)
			{
				// The size check runs before any write. On failure, size[0] is set to the required
				// length so the caller can retry with a larger buffer.
				if (blobLen + 24 > size[0])
				{
					size[0] = blobLen + 24;
					return 20487;
				}
				header.encrypted = 0;
				header.saltlen = 0;
			}
			else
			{
				if (blobLen + 40 > size[0])
				{
					size[0] = blobLen + 40;
					return 20487;
				}
				salt = pvkGenerateSalt(vars);
				cryptKey = SBX509.pvk_DeriveKey(SBUtils.bytesOfString(password), salt, !exportable);
				// the first 8 bytes of the blob stay unencrypted
				encryptedBlob = (byte[]) ArrayHelper.resize(encryptedBlob, new byte[blobLen - 8], false, true);
				SBBufferUtils.sbMove(privateKeyBlob, 8, encryptedBlob, 0, encryptedBlob!= null ? encryptedBlob.length : 0);
				tempKey[0] = encryptedBlob;
				pvkEncryptBlob(vars, cryptKey, tempKey);
				encryptedBlob = tempKey[0];
				SBBufferUtils.sbMove(encryptedBlob, 0, privateKeyBlob, 8, blobLen - 8);
				header.encrypted = 1;
				header.saltlen = 16;
			}
            header.magic = -1330253538;
            header.reserved = 0;
            if (keyType == 1)
                header.keytype = 1;
            else
                header.keytype = 2;
            header.keylen = blobLen;
            // The header always takes 24 bytes, the salt takes saltlen bytes (0 or 16), and the
            // key blob follows. With blobLen 596 that is 620 bytes unencrypted or 636 encrypted.
            SBBufferUtils.sbMove(SBX509.pvkHeaderToByteArray(header), 0, buffer[0], 0, 24);
            SBBufferUtils.sbMove(salt, 0, buffer[0], 24, header.saltlen);
            SBBufferUtils.sbMove(privateKeyBlob, 0, buffer[0], 24 + header.saltlen, blobLen);
            size[0] = 24 + header.saltlen + blobLen;
            return result;
		}					
		
		return 20483;
	}
	

	public final void saveKeyToStreamPEM(TElStream output, int keyFormat, TSBSymmetricCryptoMode cipherMode, String password) {
		byte[] bufferName = new byte[0];
		byte[][] tempA = new byte[1][];
		int[] tempi = new int[1];
		
		bufferName = (byte[]) ArrayHelper.resize(bufferName, new byte[0], false, true);
		tempA[0] = bufferName;
	
		tempi[0] = 0;
		saveKeyToBufferPEM(tempA, tempi, keyFormat, cipherMode, password);
		
		bufferName = (byte[]) ArrayHelper.resize(tempA[0], new byte[tempi[0]], false, true);
		tempA[0] = bufferName;
		saveKeyToBufferPEM(tempA, tempi, keyFormat, cipherMode, password);
		
		bufferName = tempA[0];
		SBStreams.streamWrite(output, bufferName, 0, tempi[0]);
		SBUtils.releaseArray(tempA);
	}
	
	public final boolean saveToBuffer(byte[][] buffer, int[] size) {
		boolean result;
		
		result = false;
		// Both branches report FAllSize, so a failed call still tells the caller the size it
		// needs.
		if (FAllSize <= size[0]) {
			size[0] = FAllSize;
			SBBufferUtils.sbMove(FPData, 0, buffer[0], 0, FAllSize);
			result = true;
		} else {
			size[0] = FAllSize;
		}
		
		return result;
	}
	
	public final boolean saveToBufferPEM(byte[][] buffer, int[] size, String password) {
		boolean result, cipher;
		byte[] rawCert = new byte[0];
		
		rawCert = (byte[]) ArrayHelper.resize(rawCert, new byte[FAllSize], false, true);
		int[] tempi = new int[1];
		byte[][] tempa = new byte[1][];
		tempa[0] = rawCert;
		
		tempi[0] = FAllSize;
		saveToBuffer(tempa, tempi);
		rawCert = tempa[0];

		// The PEM output is encrypted only when a non-empty password is given.
		cipher = SBStrUtils.stringIsEmpty(password) == false;
		
		tempi[0] = size[0];
		tempa[0] = buffer[0];
		
		result = SBPEM.encode(rawCert, tempa, tempi, "CERTIFICATE", cipher, password);
		buffer[0] = tempa[0];
		size[0] = tempi[0];
		
		tempa[0] = rawCert;
		SBUtils.releaseArray(tempa);
		
		return result;
	}
	
	public final int saveToBufferPFX(byte[][] buffer, int offset, int[] size, String password) {
	    int result;
    	byte[][] mem = new byte[1][];
    	ArrayHelper.initElements(mem, 0);
    	
    	result = saveToBufferPFX(mem, password, 29187, 29189);
		if (result == 0) {
			// The whole PFX is built in memory first. 0x1F14 means the caller's size was too
			// small, and size[0] then holds the needed length.
			if ((mem[0] != null ? mem[0].length : 0) <= size[0]) {
				size[0] = mem[0] != null ? mem[0].length : 0;
				SBBufferUtils.sbMove(mem[0], 0, buffer[0], offset, mem[0] != null ? mem[0].length : 0);
			} else {
				size[0] = mem[0] != null ? mem[0].length : 0;
				result = 0x1F14;
			}
		}
		SBUtils.releaseArray(mem);
		return result;
    }
	
	public final int saveToBufferSPC(byte[][] buffer, int[] size) {
		int result;
	    TElPKCS7Message msg;
	    boolean res;
	    
	    msg = new TElPKCS7Message();
	    try {
			msg.setContentType(TSBPKCS7ContentType.ctSignedData);
            msg.getSignedData().setVersion(1);
            // The signed data carries only this certificate.
            msg.getSignedData().getCertificates().add(this, true);
			
            res = msg.saveToBuffer(buffer, size);
            if (!res)
                result = 0x5007;
            else
                result = 0;
	    }
	    finally {
	        Object[] localObject1 = {msg};
	        SBUtils.freeAndNil(localObject1);
	    }
		return result;
    }

	public final int saveToStreamPFX(OutputStream dest, String password, int iterations, int encryptAlgorithm, int macAlgorithm, int asymmetricCryptAlgorithm) throws IOException {
		byte[] buffer = new byte[0];
		byte[][] mem = new byte[1][];
		
	    mem[0] = buffer;
		
	    int[] tempi = new int[1];
		
        tempi[0] = 0;
        // This first call only fills tempi with the needed size. The stream is written only if the
        // second call returns 0.
        saveToBufferPFX(mem, tempi, password, iterations, encryptAlgorithm, macAlgorithm, asymmetricCryptAlgorithm);
	    
	    buffer = (byte[]) ArrayHelper.resize(mem[0], new byte[tempi[0]], false, true);
	    mem[0] = buffer;
        int result = saveToBufferPFX(mem, tempi, password, iterations, encryptAlgorithm, macAlgorithm, asymmetricCryptAlgorithm);
		
		if (result == 0)
			dest.write(SBUtils.byteArrayToJByteArray(mem[0]), 0, tempi[0]);
		return result;
    }

}
