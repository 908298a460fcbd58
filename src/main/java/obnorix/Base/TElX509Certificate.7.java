package obnorix.Base;

import support.ArrayHelper;

/**
 * The component incapsulates an X.509 certificate and provides functionality to manipulate it in SBB.
 *
 */
public class TElX509Certificate extends TSBBaseObject {

	protected byte[] FPublicKeyBlob;
	/**
	 * Performs automated detection of the incoming buffer file format being one of the popular: raw DER,
	 * PEM, PKCS12 or SPC.
	 *
	 * @param buffer The buffer to perform detection on.
	 * @param offset The offset to the beginning of the data in the buffer.
	 * @param count The size of the data in the buffer.
	 * @return An integer specifying the detected file format: 1 for raw DER, 2 for
	 * PEM, 3 for PKCS12, 4 for SPC.
	 */
	public static int detectCertFileFormat(byte[] buffer, int offset, int count) {
		int result = 0;
		

        try {
		
			int signPos = 0;
			int keyPos = 0;
			// One scratch certificate serves the PEM, DER and SPC probes. It is freed in the
			// finally block whatever the outcome.
			TElX509Certificate tempCert = new TElX509Certificate(null);
			try {
				// The single-pass loop lets each probe break out as soon as it decides, so later
				// probes are skipped. Probes run in order: PEM, PFX, DER, SPC.
				do { // single-run block
					// is it PEM?
					signPos = SBStrUtils.memPos(TByteArrayConst.assign_2(SBX509Ext.PEM_BEGIN_LINE), 0,
							SBX509Ext.PEM_BEGIN_LINE.Data == null ? 0 : SBX509Ext.PEM_BEGIN_LINE.Data.length, buffer, offset, count);
					keyPos = SBStrUtils.memPos(TByteArrayConst.assign_2(SBX509Ext.PEM_END_LINE), 0,
							SBX509Ext.PEM_END_LINE.Data == null ? 0 : SBX509Ext.PEM_END_LINE.Data.length, buffer, offset, count);
					// Both markers only have to occur somewhere in the range; their order is not
					// checked. If the PEM load then fails, result stays 0 and the break skips PFX,
					// DER and SPC, leaving only the fallback below.
					if ((signPos >= 0) && (keyPos >= 0)) {
						// PEM markers found: accept it if the load returns 7426 or yields a certificate
						if (tempCert.loadFromBufferPEM(buffer, offset, count, "") == 7426
								|| tempCert.getCertificateSize() > 0) {
							result = 2;
						}
						break;
					}

					// is it PFX?
					TElPKCS12Message pfx = new TElPKCS12Message();
					int errorCode;
					try {
						pfx.setCheckFormatOnly(true);
						// The PFX object is only used for this format check and is freed in the
						// finally block, even when loadFromBuffer throws.
						errorCode = pfx.loadFromBuffer(SBBufferUtils.cloneArray(buffer, offset, count));
					} finally {
						Object[] pfxRef = {pfx};
						SBUtils.freeAndNil(pfxRef);
						pfx = (TElPKCS12Message) pfxRef[0];
					}
					// Only these three codes count as PKCS12; any other code falls through to the
					// DER probe.
					if (errorCode == 7955 || errorCode == 7959
							|| errorCode == 0) {
						result = 3;
						break;
					}

					try {
						// The DER probe succeeds when no exception is thrown; no return value or
						// size is checked.
						tempCert.loadFromBuffer(buffer, offset, count);
						result = 1;
						break;
					} catch (Exception e) {
						// A failed DER load is swallowed unless the handler asks for a rethrow, so
						// detection goes on to SPC.
						if(SBBaseClasses.defaultExceptionHandler(e, "")) {
							throw e;
						}
					}

					// is it SPC?
					if (tempCert.loadFromBufferSPC(buffer, offset, count) == 0
							&& tempCert.getCertificateSize() > 0) {
						result = 4;
						break;
					}
				} while (false);

				// The old detector runs only when no probe matched, including the case where PEM
				// markers were found but the load failed.
				if (result == 0)
					result = detectCertFileFormatOld(TElX509Certificate.class, buffer, offset, count);
			}
			finally {
				Object[] certRef = {tempCert};
				SBUtils.freeAndNil(certRef);
				tempCert = (TElX509Certificate) certRef[0];
		    }
        }
        catch (Exception ex) {
			// A swallowed exception leaves result at whatever value it had reached, which is 0 if
			// no probe had matched yet.
			if (SBBaseClasses.defaultExceptionHandler(ex, "")) throw ex;
		}
			
		return result;
    }
	
	/**
	 * <p>  Performs automated detection of the incoming buffer file format being one of the popular: PEM, PKCS12, PVK, .NET keyblob, PKCS8 or raw. </p>
	 * 
	 * @param buffer The buffer to perform detection on.
	 * @param offset The offset to the beginning of the data in the buffer.
	 * @param count The size of the data in the buffer.
	 * @param password The password for decrypting the key data.
	 * @return Integer value specifying the detected file format: 1 for raw DER, 2 for PEM, 3 for PKCS12, 4 for Microsoft PVK, 5 for .NET keyblob, 6 for PKCS8.
	 */

	 public static int detectKeyFileFormat(byte[] buffer, int offset, int count, String password) {
		int result = 0;
		
			TElX509Certificate tempCert = new TElX509Certificate(null);
	        try {
				// Set once, before any of the key loads below run on this object.
				tempCert.setCheckFormatOnly(true);
				try {
					int signPos = 0;
                    int keyPos = 0;
                    // is it PEM?
                    byte[] pEM_BEGIN_LINE = TByteArrayConst.assign_2(SBX509Ext.PEM_BEGIN_LINE);
                    byte[] pEM_BEGIN_LINEData = SBX509Ext.PEM_BEGIN_LINE.Data;
                    signPos = SBStrUtils.memPos(pEM_BEGIN_LINE, 0,
		        		pEM_BEGIN_LINEData == null ? 0 : pEM_BEGIN_LINEData.length, buffer, offset, count);
                    byte[] pEM_END_LINE = TByteArrayConst.assign_2(SBX509Ext.PEM_END_LINE);
                    byte[] pEM_END_LINEData = SBX509Ext.PEM_END_LINE.Data;
                    keyPos = SBStrUtils.memPos(pEM_END_LINE, 0,
		        		pEM_END_LINEData == null ? 0 : pEM_END_LINEData.length, buffer,
                            offset, count);
                    // Unlike certificate detection, PEM is reported as soon as both markers are
                    // present, without trying to load the key.
                    if ((signPos >= 0) && (keyPos >= 0)) {
                        result = 2;
                        return result;		                        
		        	}		        	
			        // is it PFX?
                    TElPKCS12Message pfx = new TElPKCS12Message();
                    int errorCode;
                    try {
                        pfx.setCheckFormatOnly(true);
                        // a copy of the data is passed, not the live buffer
                        errorCode = pfx.loadFromBuffer(SBBufferUtils.cloneArray(buffer, offset, count));
                    } finally {
                        Object[] pfxRef = {pfx};
                        SBUtils.freeAndNil(pfxRef);
                        pfx = (TElPKCS12Message) pfxRef[0];
                    }
                    if ((errorCode == 7955) || (errorCode == 7959) ||
                        (errorCode == 0)) {
                        result = 3;
                        return result;
                    }

		        	// result briefly holds the PVK load code before it is mapped to a format
		        	// number. PVK accepts 0 or 20482.
		        	result = tempCert.loadKeyFromBufferPVK(buffer, offset, count, password);
                    if ((result == 0) || (result == 20482)) {
			        	result = 4;
                        return result;		                            
		        	}

		        	// PKCS8 is tried before the .NET keyblob, so data both loaders accept is
		        	// reported as 6.
		        	result = tempCert.loadKeyFromBufferPKCS8(buffer, offset, count, password);
                    if ((result == 0) || (result == 8964)) {
			        	result = 6;
                        return result;		                            
		        	}

		        	result = tempCert.loadKeyFromBufferNET(buffer, offset, count, password);
                    if ((result == 0) || (result == 8964)) {
			        	result = 5;
                        return result;		                            
		        	}
	        		
			        // Data that matched no probe is reported as raw (1). Without an exception this
			        // method never returns 0.
			        result = 1;
				}				
	            catch (Exception ex) {
					if (SBBaseClasses.defaultExceptionHandler(ex, "")) throw ex;
					// A swallowed exception overrides any code left from the loads above.
					result = 0;
				}
			}
			finally {
				Object[] certRef = {tempCert};
				SBUtils.freeAndNil(certRef);
				tempCert = (TElX509Certificate) certRef[0];
		    }
			
		return result;
	}
	
    /**
	 * Returns a copy of the public key blob.
     *
     * @return A copy of the public key data.
     */

    public final byte[] getPublicKeyBlob() {
	// Callers get a clone, so changes they make do not reach FPublicKeyBlob.
	return SBBufferUtils.cloneArray(FPublicKeyBlob);
    }	
	
	/**
	 * Saves a public/private key pair to a key buffer in a selected format.
	 *
	 *
	 * @param passwd String with the password which should be used to encrypt private key data. If this parameter is empty string, encryption won't be applied.
	 * @param format Format of the output data: 1 for raw, 2 for PEM, 4 for PVK, 5 for .NET keyblob, 6 for PKCS8.
	 * @return The buffer that receives the key data.
	 */
	public final byte[] saveKeyToBuffer(String passwd, int format) {
		byte[] buffer;
		byte[] result;
		int bufSize = 0;
        buffer = new byte[0];
        byte[][] bufRef;
        int[] sizeRef;
        // Each case calls the saver twice. The first call gets an empty buffer and size 0 and
        // reports the size it needs in sizeRef. The second call fills a buffer of that size, and
        // the output is trimmed to the length it reports. Format 3 is not valid for keys and
        // throws.
        switch (format) {
            case 1: {
				bufRef = new byte[1][];
				ArrayHelper.initElements(bufRef, 0);
				bufRef[0] = buffer;
				sizeRef = new int[]{0};
				// The password is not passed for raw or .NET output.
				saveKeyToBuffer(bufRef, sizeRef);
				bufSize = sizeRef[0];
				buffer = (byte[]) ArrayHelper.resize(bufRef[0], new byte[bufSize], false, true);
				bufRef = new byte[1][];
				ArrayHelper.initElements(bufRef, 0);
				bufRef[0] = buffer;
				sizeRef = new int[]{bufSize};
				saveKeyToBuffer(bufRef, sizeRef);
				result = (byte[]) ArrayHelper.resize(bufRef[0], new byte[sizeRef[0]], false, true);
				return result;
            }
            case 2: {
				bufRef = new byte[1][];
				ArrayHelper.initElements(bufRef, 0);
				bufRef[0] = buffer;
				sizeRef = new int[]{0};
				saveKeyToBufferPEM(bufRef, sizeRef, passwd);
				bufSize = sizeRef[0];
				buffer = (byte[]) ArrayHelper.resize(bufRef[0], new byte[bufSize], false, true);
				bufRef = new byte[1][];
				ArrayHelper.initElements(bufRef, 0);
				bufRef[0] = buffer;
				sizeRef = new int[]{bufSize};
				saveKeyToBufferPEM(bufRef, sizeRef, passwd);
				result = (byte[]) ArrayHelper.resize(bufRef[0], new byte[sizeRef[0]], false, true);
				return result;
            }
            case 4: {
				bufRef = new byte[1][];
				ArrayHelper.initElements(bufRef, 0);
				bufRef[0] = buffer;
				sizeRef = new int[]{0};
				saveKeyToBufferPVK(bufRef, sizeRef, passwd, true);
				bufSize = sizeRef[0];
				buffer = (byte[]) ArrayHelper.resize(bufRef[0], new byte[bufSize], false, true);
				bufRef = new byte[1][];
				ArrayHelper.initElements(bufRef, 0);
				bufRef[0] = buffer;
				sizeRef = new int[]{bufSize};
				saveKeyToBufferPVK(bufRef, sizeRef, passwd, true);
				result = (byte[]) ArrayHelper.resize(bufRef[0], new byte[sizeRef[0]], false, true);
				return result;
            }
            case 5: {
				bufRef = new byte[1][];
				ArrayHelper.initElements(bufRef, 0);
				bufRef[0] = buffer;
				sizeRef = new int[]{0};
				saveKeyToBufferNET(bufRef, sizeRef);
				bufSize = sizeRef[0];
				buffer = (byte[]) ArrayHelper.resize(bufRef[0], new byte[bufSize], false, true);
				bufRef = new byte[1][];
				ArrayHelper.initElements(bufRef, 0);
				bufRef[0] = buffer;
				sizeRef = new int[]{bufSize};
				saveKeyToBufferNET(bufRef, sizeRef);
				result = (byte[]) ArrayHelper.resize(bufRef[0], new byte[sizeRef[0]], false, true);
				return result;
            }
            case 6: {
				bufRef = new byte[1][];
				ArrayHelper.initElements(bufRef, 0);
				bufRef[0] = buffer;
				sizeRef = new int[]{0};
				saveKeyToBufferPKCS8(bufRef, sizeRef, passwd);
				bufSize = sizeRef[0];
				buffer = (byte[]) ArrayHelper.resize(bufRef[0], new byte[bufSize], false, true);
				bufRef = new byte[1][];
				ArrayHelper.initElements(bufRef, 0);
				bufRef[0] = buffer;
				sizeRef = new int[]{bufSize};
				saveKeyToBufferPKCS8(bufRef, sizeRef, passwd);
				result = (byte[]) ArrayHelper.resize(bufRef[0], new byte[sizeRef[0]], false, true);
				return result;
            }
            default:
                throw new EElX509Error("Unsupported private key format");
		}
	}
	
	/**
	 * Saves a public/private key pair to the buffer in PEM format.
     *
	 * @param buffer The buffer to receive private key data.     
	 * @param passwd Password for encrypting the key data.
     * @return False if error occured.
	 */
	public final boolean saveKeyToBufferPEM(byte[][] buffer, String passwd) {
		boolean result = false;
		
		// buffer[0] stays null unless the second pass succeeds. That includes the case where the
		// first pass reports size 0.
		buffer[0] = null;
		
		byte[] emptyBuf = new byte[0];
		byte[][] res1Buf = new byte[1][];
		ArrayHelper.initElements(res1Buf, 0);
		res1Buf[0] = emptyBuf;
		int[] res1Ref = new int[1];
		res1Ref[0] = 0;
		result = saveKeyToBufferPEM(res1Buf, res1Ref, passwd);
		byte[] resultBuf = res1Buf[0];
		int res = res1Ref[0];
		// With a reported size of 0, the first call's result is returned and no second pass runs.
		if(res > (int)0)
		{
			byte[] sizedBuf = (byte[]) ArrayHelper.resize(resultBuf, new byte[(int)(res)], false, true);
			byte[][] res2Buf = new byte[1][];
			ArrayHelper.initElements(res2Buf, 0);
			res2Buf[0] = sizedBuf;
			int[] res2Ref = {res};
			result = saveKeyToBufferPEM(res2Buf, res2Ref, passwd);
			resultBuf = res2Buf[0];
			res = res2Ref[0];
			// Only the second pass decides success; the first pass only reports the size.
			if(result) {
				byte[] arr = (byte[]) ArrayHelper.resize(resultBuf, new byte[(int)(res)], false, true);
				buffer[0] = arr;
			}

		}

        return result;
	}

	/**
	 * Saves private key data to a stream in PEM format. 
	 * 
	 * The method allows one to utilize stream-derived classes, such as TElMemoryStream or TElFileStream
	 * to save the data to in-memory buffers or files.
	 *
	 *
	 * @param stream The stream which should receive the data.
	 * @param passwd Password for encrypting the key data.
	 */
    public final void saveKeyToStreamPEM(TElStream stream, String passwd) {
        byte[] tmpBuf1 = new byte[0];
        tmpBuf1 = (byte[]) ArrayHelper.resize(tmpBuf1, new byte[0], false, true);
        byte[][] tmpBuf2 = new byte[1][];
        ArrayHelper.initElements(tmpBuf2, 0);
        tmpBuf2[0] = tmpBuf1;
        int[] sizeRef = {0};
        // Return values of both passes are ignored. Whatever sizeRef holds after the second pass
        // is written to the stream.
        saveKeyToBufferPEM(tmpBuf2, sizeRef, passwd);
        int bufSize = sizeRef[0];
        tmpBuf1 = (byte[]) ArrayHelper.resize(tmpBuf2[0], new byte[(int)(bufSize)], false, true);
        tmpBuf2 = new byte[1][];
        ArrayHelper.initElements(tmpBuf2, 0);
        tmpBuf2[0] = tmpBuf1;
        sizeRef = new int[]{bufSize};
        saveKeyToBufferPEM(tmpBuf2, sizeRef, passwd);
        tmpBuf1 = tmpBuf2[0];
        SBStreams.streamWrite(stream, tmpBuf1, 0, sizeRef[0]);
        byte[][] releaseRef = new byte[1][];
        ArrayHelper.initElements(releaseRef, 0);
        releaseRef[0] = tmpBuf1;
        // The temporary buffer is released once it has been written.
        SBUtils.releaseArray(releaseRef);
	}
	
	/**
	 * Saves the certificate or certificate chain in the buffer in one of the popular formats: raw, PEM, PFX or SPC.
	 *
	 * @param passwd The password to the 
	 * encrypted file.
	 * @param format The desired output file format: 1 - raw, 2 - PEM, 3 - PKCS#12, 4 - SPC.
	 * 
	 * @return The buffer of the formatted certificate file.
	 */
	public final byte[] saveToBuffer(String passwd, int format) {
		byte[] buffer;
		byte[] result;
		int bufSize = 0;        
        buffer = new byte[0];
        byte[][] bufRef;
        int[] sizeRef;
        // This uses the same two-pass sizing as saveKeyToBuffer. The password is passed only for
        // PEM and PFX output.
        switch (format) {
            case 1: {
					bufRef = new byte[1][];
					ArrayHelper.initElements(bufRef, 0);
					bufRef[0] = buffer;
					sizeRef = new int[]{0};
					saveToBuffer(bufRef, sizeRef);
					bufSize = sizeRef[0];
					buffer = (byte[]) ArrayHelper.resize(bufRef[0], new byte[bufSize], false, true);
					bufRef = new byte[1][];
					ArrayHelper.initElements(bufRef, 0);
					bufRef[0] = buffer;
					sizeRef = new int[]{bufSize};
					saveToBuffer(bufRef, sizeRef);
					result = (byte[]) ArrayHelper.resize(bufRef[0], new byte[sizeRef[0]], false, true);
					return result;
	            }
            case 2: {
					bufRef = new byte[1][];
					ArrayHelper.initElements(bufRef, 0);
					bufRef[0] = buffer;
					sizeRef = new int[]{0};
					saveToBufferPEM(bufRef, sizeRef, passwd);
					bufSize = sizeRef[0];
					buffer = (byte[]) ArrayHelper.resize(bufRef[0], new byte[bufSize], false, true);
					bufRef = new byte[1][];
					ArrayHelper.initElements(bufRef, 0);
					bufRef[0] = buffer;
					sizeRef = new int[]{bufSize};
					saveToBufferPEM(bufRef, sizeRef, passwd);
					result = (byte[]) ArrayHelper.resize(bufRef[0], new byte[sizeRef[0]], false, true);
					return result;
	            }
            case 3: {
					bufRef = new byte[1][];
					ArrayHelper.initElements(bufRef, 0);
					bufRef[0] = buffer;
					sizeRef = new int[]{0};
					// PFX data is written from offset 0 of the buffer.
					saveToBufferPFX(bufRef, 0, sizeRef, passwd);
					bufSize = sizeRef[0];
					buffer = (byte[]) ArrayHelper.resize(bufRef[0], new byte[bufSize], false, true);
					bufRef = new byte[1][];
					ArrayHelper.initElements(bufRef, 0);
					bufRef[0] = buffer;
					sizeRef = new int[]{bufSize};
					saveToBufferPFX(bufRef, 0, sizeRef, passwd);
					result = (byte[]) ArrayHelper.resize(bufRef[0], new byte[sizeRef[0]], false, true);
					return result;
	            }
            case 4: {
					bufRef = new byte[1][];
					ArrayHelper.initElements(bufRef, 0);
					bufRef[0] = buffer;
					sizeRef = new int[]{0};
					saveToBufferSPC(bufRef, sizeRef);
					bufSize = sizeRef[0];
					buffer = (byte[]) ArrayHelper.resize(bufRef[0], new byte[bufSize], false, true);
					bufRef = new byte[1][];
					ArrayHelper.initElements(bufRef, 0);
					bufRef[0] = buffer;
					sizeRef = new int[]{bufSize};
					saveToBufferSPC(bufRef, sizeRef);
					result = (byte[]) ArrayHelper.resize(bufRef[0], new byte[sizeRef[0]], false, true);
					return result;
	            }
            default:
                throw new EElX509Error("Unsupported certificate format");
		}
	}

	/**
	 * Creates a PFX message and writes it into a buffer.
	 *
	 *
	 * @param passwd Private key password. If the parameter is not blank, 
	 * then it is used by cryptoprovider to encrypt the private key data.
	 * @param signatureAlgorithm Determines the algorithm used to sign the PFX.
	 * @param encryptionAlgorithm Determines the algorithm used to encrypt the PFX.
	 * @return The result code of the last save attempt.
	 */
	public final int saveToBufferPFX(byte[][] buffer, String passwd, int signatureAlgorithm, int encryptionAlgorithm) {
		int result = 0;
		        
        buffer[0] = null;
		
			// The first attempt uses a 4096-byte buffer instead of an empty probe, so small PFX
			// output needs only one call.
			buffer[0] = (byte[]) ArrayHelper.resize(null, new byte[4096], false, true);
			byte[][] bufRef = new byte[1][];
			ArrayHelper.initElements(bufRef, 0);
			bufRef[0] = buffer[0];
			int[] sizeRef = {0};
			result = saveToBufferPFX(bufRef, sizeRef, passwd, signatureAlgorithm, encryptionAlgorithm);
			buffer[0] = bufRef[0];
			int bufSize = sizeRef[0];
			// When the first attempt returns 7956, bufSize holds the size it reported and the save
			// is repeated with a buffer of that size.
			if(result == 7956) {
				// retry with the size reported by the first attempt
				buffer[0] = (byte[]) ArrayHelper.resize(buffer[0], new byte[bufSize], false, true);
				bufRef = new byte[1][];
				ArrayHelper.initElements(bufRef, 0);
				bufRef[0] = buffer[0];
				result = saveToBufferPFX(bufRef, new int[]{bufSize}, passwd, signatureAlgorithm, encryptionAlgorithm);
				buffer[0] = bufRef[0];
			} else if (result == 0) {
				// After a successful first attempt the 4096-byte buffer is trimmed to the reported
				// length. For other codes it is returned at its original size.
				buffer[0] = (byte[]) ArrayHelper.resize(buffer[0], new byte[bufSize], false, true);
			}

        return result;
	}
	
	/**
	 * Saves the certificate to a stream in PFX format using the default algorithms.
	 *
	 * 
	 * @param stream The stream used to store the data.
	 * @param passwd Password for encrypting the key data.
	 * @return The result code of the save operation.
	 */
	public final int saveToStreamPFX(TElStream stream, String passwd) {
		// 29187 and 29189 are passed as the default signature and encryption algorithm codes.
		return saveToStreamPFX(stream, passwd, 29187, 29189);
	}
	


}
