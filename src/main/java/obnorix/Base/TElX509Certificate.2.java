package obnorix.Base;


import support.ArrayHelper;
import java.io.InputStream;

/**
 * X.509 certificate that can also hold private key material. The load methods return 0 on success
 * and a nonzero error code otherwise.
 */
public class TElX509Certificate extends TSBBaseObject {
	
	
	protected   TElPublicKeyMaterial FKeyMaterial;
	
	protected   TElCustomCryptoProviderManager FCryptoProviderManager;
	
	/**
	 * When set, PVK loading validates the file without loading the key.
	 */
	protected   boolean FCheckFormatOnly;
	
	
	
	public final int loadFromBufferPFX(byte[] Buffer, int Offset, int Size, String Password) {
		int Result;
		
		byte[] TmpArr = new byte[0];
		// Copies the Offset/Size slice into its own array, because the PKCS#12 parser takes a
		// whole buffer.
		TmpArr = (byte[]) ArrayHelper.resizeArray (TmpArr, new byte[Size], false, true);
		SBBufferUtils.sbMove(Buffer, Offset, TmpArr, 0, Size);
		
		TElPKCS12Message PFX = new TElPKCS12Message();
		try{
			PFX.setPassword(Password);
			PFX.setCryptoProviderManager(FCryptoProviderManager);
			Result = PFX.loadFromBuffer(TmpArr);
			// On a parse error, nothing in this certificate has been changed yet.
			if ( Result != 0 ) {
				return Result;
			}
			
			TElX509Certificate Certificate = null;
			// An empty container throws instead of returning an error code.
			if ( PFX.getCertificates().getCount() <= 0 ) {
				throw new EElCertificateError(20488,"No certificate found");
			}
			
			if ( PFX.getCertificates().getCount() == 1 ) {
				// if one cert only, then it's definitely end user cert
				Certificate = PFX.getCertificates().getCertificate(0);
			}
			else {
				
				// If more than one cert found, we continue get the right one from the list.
				int idx = 0;
				// Selection order when there are several certificates: first entry of chain 0,
				// then the first one holding a private key, then one whose subject issues no other
				// certificate, and finally the first certificate.
				if ( PFX.getCertificates().getChainCount() > 0 ) {
					idx = PFX.getCertificates().getChain(0); 
					if ( idx > (-1)  ) {
						Certificate = PFX.getCertificates().getCertificate(idx);
					}
				}
				
				if ( Certificate == null) {
					// get the cert that has private key
					int ii = 0;
					ii = PFX.getCertificates().getCount() - 1;
					if ( ii >= 0 ) {
						idx = -1;
						do {
							idx++;
							if ( PFX.getCertificates().getCertificate(idx).getPrivateKeyExists() ) {
								Certificate = PFX.getCertificates().getCertificate(idx);
								break;
							}
						} while (!(ii <= idx));
					}
				}
				
				// if still null, we try to figure the end user cert by checking if who is not an issuer/signer of others
				if ( Certificate == null) {
					TElCertificateLookup Lookup = new TElCertificateLookup(null);
					try{
						Lookup.setCriteria(1);
						Lookup.setOptions((short)3);
						int ii = 0;
						ii = PFX.getCertificates().getCount() - 1;
						if ( ii >= 0 ) {
							idx = -1;
							do {
								idx++;
								Lookup.getIssuerRDN().assign(PFX.getCertificates().getCertificate(idx).getSubjectRDN());
								// -1 means no certificate in the container was issued by this
								// subject, so it is taken as the end-entity certificate.
								if ( PFX.getCertificates().findFirst(Lookup) == (-1) ) {
									Certificate = PFX.getCertificates().getCertificate(idx);
									Result = 0;
									break;
								}
							} while (!(ii <= idx));
						}
					}
					finally {
						{
							Object[] tempVar = new Object[] { Lookup };
							SBUtils.freeAndNil(tempVar);
							Lookup = (TElCertificateLookup) tempVar[0];
						}
					}
				}
				
			}
			
			// In the case certificate not found we will use the first certificate in the collection
			if(Certificate == null)
				Certificate = PFX.getCertificates().getCertificate(0);
			
			// Loading certificate
			loadFromBuffer(Certificate.getCertificateBinary());
			byte[] KeyMaterial = new byte[0];
			int KeyMaterialLength;
			
			// Determining private key size
			KeyMaterialLength = 0;
			byte[][] tempVar2 = new byte[1][];
			ArrayHelper.initByteArrays(tempVar2, 0);
			tempVar2[0] = KeyMaterial;
			int[] tempVar3 = new int[] { KeyMaterialLength };
			// First call with an empty buffer only reports the key length.
			Certificate.saveKeyToBuffer(tempVar2, tempVar3);
			KeyMaterial = tempVar2[0];
			KeyMaterialLength = tempVar3[0];
			// Getting private key, if exists
			if(KeyMaterialLength > 0){
				KeyMaterial = (byte[]) ArrayHelper.resizeArray (KeyMaterial, new byte[KeyMaterialLength], false, true);
				byte[][] tempVar4 = new byte[1][];
				ArrayHelper.initByteArrays(tempVar4, 0);
				tempVar4[0] = KeyMaterial;
				Certificate.saveKeyToBuffer(tempVar4, new int[] { KeyMaterialLength });
				KeyMaterial = tempVar4[0];
				loadKeyFromBuffer(KeyMaterial);
				byte[][] tempVar5 = new byte[1][];
				ArrayHelper.initByteArrays(tempVar5, 0);
				tempVar5[0] = KeyMaterial;
				// Clears the private key copy once it has been handed over.
				SBUtils.releaseArray(tempVar5);
				KeyMaterial = tempVar5[0];
			}
		}
		finally {
			{
				Object[] tempVar6 = new Object[] { PFX };
				SBUtils.freeAndNil(tempVar6);
				PFX = (TElPKCS12Message) tempVar6[0];
			}
		}
		return Result;
	}
	
	
	public final int loadFromBufferSPC(byte[] Buffer) {
		// A null buffer is passed on as size 0.
		int result = loadFromBufferSPC(Buffer, 0, (Buffer != null ? Buffer.length : 0));
		return result;
	}
	
	
	public final void loadFromStream(InputStream Stream, int Count) {
		loadFromBuffer(SBUtils.streamToBuffer(Stream, Count));
	}
	
	
	public final int loadFromStreamAuto(InputStream Stream, String Password, int Count) {
		int result;
		byte[] ActualBuffer = SBUtils.streamToBuffer(Stream, Count);
		result = loadFromBufferAuto(ActualBuffer, 0, (ActualBuffer != null ? ActualBuffer.length : 0), Password);
		return result;
	}
	
	
	public final int loadFromStreamPEM(InputStream Stream, String Password, int Count) {
		int result = loadFromBufferPEM(SBUtils.streamToBuffer(Stream, Count), Password);
		return result;
	}
	
	
	public final int loadFromStreamPFX(InputStream Stream, String Password, int Count) {
		int result;
		result = loadFromBufferPFX(SBUtils.streamToBuffer(Stream, Count), Password);
		return result;
	}
	
	
	public final int loadFromStreamSPC(InputStream Stream, int Count) {
		int result;
		result = loadFromBufferSPC(SBUtils.streamToBuffer(Stream, Count));
		return result;
	}
	
	
	public final void loadKeyFromBuffer(byte[] Buffer) {
		loadKeyFromBuffer(Buffer, 0, (Buffer != null ? Buffer.length : 0));
	}
	
	
	public final int loadKeyFromBufferMS(byte[] Buffer) {
		int result = loadKeyFromBufferMS(Buffer, 0, (Buffer != null ? Buffer.length : 0));
		return result;
	}
	
	
	public final int loadKeyFromBufferPEM(byte[] Buffer, int Offset, int Size, String Password) {
		int result;
		byte[] Value = null;
		// An empty input returns 7427 without touching the current key.
		if(Size != 0){
			SBUtils.emptyArray();
			Value = SBStrUtils.sbCopy(Buffer, Offset, Size);
			int PartStart = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.BeginLineByteArray), Value, 0);
			// The end line is searched with LF first, and CR is tried only if no LF variant is
			// found.
			int PartEnd = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.LFEndLineByteArray), Value, 0);
			if ( PartEnd < 0 ) {
				PartEnd = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.CREndLineByteArray), Value, 0);
			}
			if (PartStart < 0 || PartEnd < 0) {
				result = 7425;
				return result;
			}
			
			// The closing dashes must follow the end-line marker. Part then spans from the begin
			// line through those dashes.
			PartEnd = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.FiveDashesByteArray), Value, PartEnd + SBUtils.constLength(SBConstants.LFEndLineByteArray));
			if ( PartEnd < 0 ) {
				result = 7425;
				return result;
			}
			
			byte[] Part = SBStrUtils.sbCopy(Value, PartStart, PartEnd - PartStart + SBUtils.constLength(SBConstants.FiveDashesByteArray));
			
			
			byte[] Decoded = null;
			byte[][] tempVar = new byte[1][];
			ArrayHelper.initByteArrays(tempVar, 0);
			tempVar[0] = Value;
			// The copy of the input is released once Part has been cut out of it.
			SBUtils.releaseArray(tempVar);
			Value = tempVar[0];
			if ( (Part == null) || (Part.length == 0) ) {
				result = 7425;
				return result;
			}
			
			// Decoded text is never longer than its PEM source, so the input Size is enough room
			// for the output.
			Decoded = (byte[]) ArrayHelper.resizeArray (Value, new byte[Size], false, true);
			String HeaderName = SBStrUtils.EmptyString;
			byte[][] tempVar2 = new byte[1][];
			ArrayHelper.initByteArrays(tempVar2, 0);
			tempVar2[0] = Decoded;
			int[] tempVar3 = new int[] { Size };
			String[] tempVar4 = new String[1];
			ArrayHelper.initStrings(tempVar4, 0);
			tempVar4[0] = HeaderName;
			result = SBPEM.decode(Part, tempVar2, Password, tempVar3, tempVar4);
			Decoded = tempVar2[0];
			// Size now holds the decoded length.
			Size = tempVar3[0];
			HeaderName = tempVar4[0];
			if ( result != 0 ) {
				return result;
			}
			
			Decoded = (byte[]) ArrayHelper.resizeArray (Decoded, new byte[Size], false, true);
			// With no key material object or an empty decoded result, nothing is loaded and the
			// decode result 0 is returned.
			if ( FKeyMaterial != null && Size != 0 ) {
				// The old secret is cleared before the new one is loaded.
				FKeyMaterial.clearSecret();
				try {
					// RSA and DSA material get the password before loadSecret, in case the decoded
					// key is itself protected.
					if(FKeyMaterial instanceof TElRSAKeyMaterial)
						((TElRSAKeyMaterial) FKeyMaterial).setPassphrase(Password);
					else if (FKeyMaterial instanceof TElDSAKeyMaterial)
						((TElDSAKeyMaterial) FKeyMaterial).setPassphrase(Password);
					FKeyMaterial.loadSecret(Decoded, 0, Size);
				}
				catch (Exception e) {
					// The handler decides whether to rethrow. Otherwise any load failure is
					// reported as 7426.
					if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
						throw e;
					}
					result = 7426;
				}
				byte[][] tempVar5 = new byte[1][];
				ArrayHelper.initByteArrays(tempVar5, 0);
				tempVar5[0] = Decoded;
				SBUtils.releaseArray(tempVar5);
				Decoded = tempVar5[0];
			}
			
		}
		else {
			result = 7427;
		}
		
		return result;
	}
	
	
	public final int loadKeyFromBufferPKCS8(byte[] Buffer, int Offset, int Size, String Password) {
		int result;
		TElPKCS8PrivateKey Key = new TElPKCS8PrivateKey();
		try{
			result = Key.loadFromBuffer(Buffer, Offset, Size, Password);
			// Parse errors are returned as is. The finally block still frees the PKCS#8 object.
			if ( result != 0 ) {
				return result;
			}
			byte[] KeyMaterial = Key.getKeyMaterial();
			byte[] LengthSource = Key.getKeyMaterial();
			// The result of loading the extracted key is not checked, so result stays 0 here.
			loadKeyFromBuffer(KeyMaterial, 0, (LengthSource != null ? LengthSource.length : 0));
		}
		finally {
			{
				Object[] tempVar = new Object[] { Key };
				SBUtils.freeAndNil(tempVar);
				Key = (TElPKCS8PrivateKey) tempVar[0];
			}
		}
		return result;
	}
	
	
	public final int loadKeyFromBufferPVK(byte[] Buffer, int Offset, int Size, String Password) {
		int result;
		TPVKHeader Header = new TPVKHeader();
		TRC4Context RC4Ctx = new TRC4Context();
		byte[] Salt = new byte[0];
		byte[] Data = new byte[0];
		byte[] PrivateKey = new byte[0];
		byte[] MSBlob = new byte[0];
		byte[] _Data = new byte[0];
		try{
			
			// 1. Testing if we are loading BASE64 or other encoded file
			
			// Copying data into buffer
			if( (Offset == 0) && ((Buffer != null ? Buffer.length : 0) <= Size) )
				Data = SBBufferUtils.cloneArray(Buffer);
			else{
				Data = (byte[]) ArrayHelper.resizeArray (Data, new byte[Size], false, true);
				SBBufferUtils.sbMove(Buffer, Offset, Data, 0, Size);
			}
			
			
			if(SBPEM.isBase64UnicodeSequence(Data, 0, (Data != null ? Data.length : 0))){
				_Data = (byte[]) ArrayHelper.resizeArray (_Data, new byte[Size], false, true);
				byte[][] tempVar = new byte[1][];
				ArrayHelper.initByteArrays(tempVar, 0);
				tempVar[0] = _Data;
				int[] tempVar2 = new int[] { Size };
				SBEncoding.base64UnicodeDecode(Data, tempVar, tempVar2);
				_Data = tempVar[0];
				Size = tempVar2[0];
			}
			else if(SBPEM.isBase64Sequence(Data, 0, (Data != null ? Data.length : 0))){
				_Data = (byte[]) ArrayHelper.resizeArray (_Data, new byte[Size], false, true);
				byte[][] tempVar3 = new byte[1][];
				ArrayHelper.initByteArrays(tempVar3, 0);
				tempVar3[0] = _Data;
				int[] tempVar4 = new int[] { Size };
				SBEncoding.base64Decode(Data, tempVar3, tempVar4);
				_Data = tempVar3[0];
				Size = tempVar4[0];
			}
			else
				_Data = Data;
			
			
			// Trims to the decoded length, so the recursive call on the decoded data sees its
			// exact size.
			_Data = (byte[]) ArrayHelper.resizeArray (_Data, new byte[Size], false, true);
			
			
			// 2. Now trying to parse loaded buffer as PVK file
			
			if ( Data == _Data ) {
				// starting PVK structure header
				if ( Size < 24 ) {
					result = 20481;
					return result;
				}
				
				Header.magic = SBUtils.getInt32(Data, 0);
				Header.reserved = SBUtils.getInt32(Data, 4);
				Header.keytype = SBUtils.getInt32(Data, 8);
				Header.encrypted = SBUtils.getInt32(Data, 12);
				Header.saltlen = SBUtils.getInt32(Data, 16);
				Header.keylen = SBUtils.getInt32(Data, 20);
				// unsigned comparisons: key type must be 1 or 2, encryption flag 0 or 1
				if (Header.magic != -1330253538 || Header.reserved != 0 || ((Header.keytype - 1) ^ -2147483648) >= -2147483646 || (Header.encrypted ^ -2147483648) >= -2147483646 || Header.saltlen != 0 && Header.saltlen != 16 || Header.saltlen + 24 + Header.keylen != Size) {
					result = 20481;
					return result;
				}
				
				// continue parsing pvk
				PrivateKey = (byte[]) ArrayHelper.resizeArray (PrivateKey, new byte[Header.keylen], false, true);
				
				// unsigned comparison: the key must be at least 8 bytes long
				if ( (Header.keylen ^ -2147483648) < -2147483640 ) {
					result = 20481;
					return result;
				}
				
				int L = Size - (Header.saltlen + 24);
				// Copying the header
				SBBufferUtils.sbMove(Data, Header.saltlen + 24, PrivateKey, 0, 8);
				int ST = Header.saltlen + 24 + 8;
				
				// Unless the file is flagged encrypted and carries a 16-byte salt, the rest of the
				// blob is copied as is.
				if(Header.encrypted != 1 || Header.saltlen != 16){
					SBBufferUtils.sbMove(Data, ST, PrivateKey, 8, (PrivateKey != null ? PrivateKey.length : 0) - 8);
				}
				else{
					
					Salt = (byte[]) ArrayHelper.resizeArray (Salt, new byte[16], false, true);
					// The salt starts right after the 24-byte header.
					SBBufferUtils.sbMove(Data, 24, Salt, 0, (Salt != null ? Salt.length : 0));
					
					// The key check needs 4 encrypted bytes after the 8 clear bytes.
					if ( L - 8 < 4 ) {
						result = 20481;
						return result;
					}
					
					// Testing RC4 40, to be faster
					
					byte[] ST2 = SBX509.pvk_DeriveKey(SBUtils.bytesOfString(Password), Salt, false);
					byte[][] tempVar5 = new byte[1][];
					ArrayHelper.initByteArrays(tempVar5, 0);
					tempVar5[0] = PrivateKey;
					boolean b = SBX509.pvk_CheckKey(ST2, Data, ST, tempVar5, 8, RC4Ctx);
					PrivateKey = tempVar5[0];
					if(!b) {
						// Testing RC4 128
						byte[] ST3 = SBX509.pvk_DeriveKey(SBUtils.bytesOfString(Password), Salt, true);
						byte[][] tempVar6 = new byte[1][];
						ArrayHelper.initByteArrays(tempVar6, 0);
						tempVar6[0] = PrivateKey;
						b = SBX509.pvk_CheckKey(ST3, Data, ST, tempVar6, 8, RC4Ctx);
						PrivateKey = tempVar6[0];
						if ( !b ) {
							// cannot load RSA private key
							result = 20482;
							return result;
						}
					}
					
					// Copy the real PrivateKey info. First 12 bytes were already copied.
					int Remaining = L - 12;
					_Data = (byte[]) ArrayHelper.resizeArray (_Data, new byte[Remaining], false, true);
					SBBufferUtils.sbMove(Data, Header.saltlen + 24 + 4 + 8, _Data, 0, (_Data != null ? _Data.length : 0));
					
					byte[][] tempVar7 = new byte[1][];
					ArrayHelper.initByteArrays(tempVar7, 0);
					tempVar7[0] = _Data;
					// Decryption reuses the RC4 context left by the successful pvk_CheckKey, so
					// the keystream continues at key byte 12 instead of restarting.
					SBRC4.decrypt(RC4Ctx, _Data, tempVar7, Remaining);
					_Data = tempVar7[0];
					SBBufferUtils.sbMove(_Data, 0, PrivateKey, 12, Remaining);
				}
				
				// Determining the blob size
				byte[][] tempVar8 = new byte[1][];
				ArrayHelper.initByteArrays(tempVar8, 0);
				tempVar8[0] = MSBlob;
				int[] tempVar9 = new int[] { 0 };
				// This first pass passes size 0 to learn the blob size. The second pass fills the
				// buffer, and its result is the one returned.
				SBMSKeyBlob.parseMSKeyBlob(PrivateKey, tempVar8, tempVar9, new int[1]);
				MSBlob = tempVar8[0];
				int Siz = tempVar9[0];
				MSBlob = (byte[]) ArrayHelper.resizeArray (MSBlob, new byte[Siz], false, true);
				byte[][] tempVar10 = new byte[1][];
				ArrayHelper.initByteArrays(tempVar10, 0);
				tempVar10[0] = MSBlob;
				int[] tempVar11 = new int[] { Siz };
				result = SBMSKeyBlob.parseMSKeyBlob(PrivateKey, tempVar10, tempVar11, new int[1]);
				MSBlob = tempVar10[0];
				Siz = tempVar11[0];
				// In format-check mode, parsing succeeds without replacing the loaded key.
				if ( result == 0 && !FCheckFormatOnly ) {
					MSBlob = (byte[]) ArrayHelper.resizeArray (MSBlob, new byte[Siz], false, true);
					loadKeyFromBuffer(MSBlob);
					// A blob that yields no secret key fails with 20481 even though it parsed.
					if (FKeyMaterial != null && !FKeyMaterial.getSecretKey()) {
						result = 20481;  // Key is public
					}
				}
			}
			else {
				// the buffer was BASE64-encoded, parsing the decoded data
				result = loadKeyFromBufferPVK(_Data, Password);
			}
		}
		finally {
			{
				// Runs on every return path, including the early error returns.
				byte[][] tempVar12 = new byte[1][];
				ArrayHelper.initByteArrays(tempVar12, 0);
				tempVar12[0] = _Data;
				byte[][] tempVar13 = new byte[1][];
				ArrayHelper.initByteArrays(tempVar13, 0);
				tempVar13[0] = PrivateKey;
				byte[][] tempVar14 = new byte[1][];
				ArrayHelper.initByteArrays(tempVar14, 0);
				tempVar14[0] = MSBlob;
				SBUtils.releaseArrays(tempVar12, tempVar13, tempVar14);
				_Data = tempVar12[0];
				PrivateKey = tempVar13[0];
				MSBlob = tempVar14[0];
			}
		}
		return result;
	}
	
	
	public final void loadKeyFromStream(InputStream Stream, int Count) {
		loadKeyFromBuffer(SBUtils.streamToBuffer(Stream, Count));
	}
	
	
	public final int loadKeyFromStreamAuto(InputStream Stream, String Password, int Count) {
		int result;
		byte[] ActualBuffer = SBUtils.streamToBuffer(Stream, Count);
		result = loadKeyFromBufferAuto(ActualBuffer, 0, (ActualBuffer != null ? ActualBuffer.length : 0), Password);
		return result;
	}
	
	
	public final int loadKeyFromStreamMS(InputStream Stream, int Count) {
		int result = loadKeyFromBufferMS(SBUtils.streamToBuffer(Stream, Count));
		return result;
	}
	
	
	public final int loadKeyFromStreamPEM(InputStream Stream, String Password, int Count) {
		int result = loadKeyFromBufferPEM(SBUtils.streamToBuffer(Stream, Count), Password);
		return result;
	}
	
	
	public final void loadKeyFromStreamPKCS15(InputStream Stream, String Password, int Count) {
		loadKeyFromBufferPKCS15(SBUtils.streamToBuffer(Stream, Count), Password);
	}
	
	
	public final int loadKeyFromStreamPKCS8(InputStream Stream, String Password, int Count) {
		int result;
		TElPKCS8PrivateKey Key = new TElPKCS8PrivateKey();
		try{
			result = Key.loadFromStream(Stream, Password, Count);
			if ( result != 0 ) {
				return result;
			}
			byte[] KeyMaterial = Key.getKeyMaterial();
			byte[] LengthSource = Key.getKeyMaterial();
			loadKeyFromBuffer(KeyMaterial, 0, (LengthSource != null ? LengthSource.length : 0));
		}
		finally {
			{
				Object[] tempVar = new Object[] { Key };
				SBUtils.freeAndNil(tempVar);
				Key = (TElPKCS8PrivateKey) tempVar[0];
			}
		}
		return result;
	}
	
	
	public final int loadKeyFromStreamPVK(InputStream Stream, String Password, int Count) {
		int result = loadKeyFromBufferPVK(SBUtils.streamToBuffer(Stream, Count), Password);
		return result;
	}
	
	
	public final boolean saveKeyToBuffer(byte[] Buffer, TSBInteger Size) {
		boolean result;
		// The size is copied into an int holder and written back, so the caller's TSBInteger
		// receives the size reported by the array-based overload.
		int[] tempVar2 = new int[] { Size.value };
		byte[][] tempVar = new byte[1][];
		ArrayHelper.initByteArrays(tempVar, 0);
		tempVar[0] = Buffer;
		result = saveKeyToBuffer(tempVar, tempVar2);
		Size.value = tempVar2[0];
		return result;
	}
	
	
	public final int saveKeyToBufferMS(byte[] Buffer, TSBInteger Size) {
		int result;
		int[] tempVar2 = new int[] { Size.value };
		byte[][] tempVar = new byte[1][];
		ArrayHelper.initByteArrays(tempVar, 0);
		tempVar[0] = Buffer;
		result = saveKeyToBufferMS(tempVar, tempVar2);
		Size.value = tempVar2[0];
		return result;
	}
	
	
	public final int saveKeyToBufferNET(byte[] Buffer, TSBInteger Size) {
		int result;
		int[] tempVar2 = new int[] { Size.value };
		byte[][] tempVar = new byte[1][];
		ArrayHelper.initByteArrays(tempVar, 0);
		tempVar[0] = Buffer;
		result = saveKeyToBufferNET(tempVar, tempVar2);
		Size.value = tempVar2[0];
		return result;
	}
	
	
	public final boolean saveKeyToBufferPEM(byte[] Buffer, TSBInteger Size, int LineLength, TSBSymmetricCryptoMode Mode, String Password) {
		boolean result;
		int[] tempVar2 = new int[] { Size.value };
		byte[][] tempVar = new byte[1][];
		ArrayHelper.initByteArrays(tempVar, 0);
		tempVar[0] = Buffer;
		result = saveKeyToBufferPEM(tempVar,tempVar2,LineLength,Mode,Password);
		Size.value = tempVar2[0];
		return result;
	}
	
	
}
