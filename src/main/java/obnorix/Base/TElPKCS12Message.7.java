package obnorix.Base;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import java.util.ArrayList;

public class TElPKCS12Message extends DestructibleObject  {

	 boolean FUseEmptyPasswordWorkaround;
	 ArrayList FPrivateKeyAlgorithms;
	 ArrayList FPrivateKeyParams;
	 ArrayList FPrivateKeys;
	 String FPassword;


	/**
	 * Decrypts the message's encrypted content with FPassword and passes the plaintext to
	 * processSafeBags. Returns 0 on success or an error code; no exception from the non-29250 path
	 * is caught here.
	 */
	public final int processEncryptedSafeBags( TElPKCS7Message message)
	{
			int result = 0;
			int[] aKeyLength = new int[1];
			int[] aIVLength = new int[1];
			boolean[] aPasswordingVariants = new boolean[0];
			byte[] aBuf = new byte[0];
			byte[] IV = SBUtils.emptyArray();
			byte[] aKey = SBUtils.emptyArray();
			byte[] aSalt = SBUtils.emptyArray();
			boolean decrypted = false;
			int decryptedLen = 0;

			aKeyLength[0] = 0;
			aIVLength[0] = 0;

		try
		{
	  int alg = SBConstants.getPBEAlgorithmByOID(message.getEncryptedData().getEncryptedContent().getContentEncryptionAlgorithm());
			// This code sets 7947 and skips decryption; salt, key and IV stay empty for the
			// finally block.
			if (alg == 32767) 
				result = 7947;
			else
			{
				if (alg != 29250) 
				{
					byte[] aParams = message.getEncryptedData().getEncryptedContent().getContentEncryptionAlgorithmParams();
					byte[][] saltRef = new byte[1][];
					ArrayHelper.initElements(saltRef, 0);
					saltRef[0] = aSalt;
					int[] iterCountRef = new int[] {0};
					// Salt and iteration count come back through one-element arrays. A false
					// result leaves them unused and sets 7949.
					boolean processPBEAlgorithmParamsResult = SBPKCS12.processPBEAlgorithmParams(aParams, saltRef, iterCountRef);
					aSalt = saltRef[0];
					int aIterCount = iterCountRef[0];
					if (processPBEAlgorithmParamsResult) 
					{
						if (getKeyAndIVLengths(alg, aKeyLength, aIVLength)) 
						{
							// with an empty password, also try the alternative password form
							if ((FPassword == null || FPassword.length() == 0) && FUseEmptyPasswordWorkaround) 
							{
								// Two variants are tried only for a null or empty password with
								// FUseEmptyPasswordWorkaround set, and false always comes first.
								// Otherwise the single variant false is tried.
								aPasswordingVariants = (boolean[]) ArrayHelper.resizeArray(aPasswordingVariants, new boolean[2], false, true);
								aPasswordingVariants[0] = false;
								aPasswordingVariants[1] = true;
							} 
							else 
							{
								aPasswordingVariants = (boolean[]) ArrayHelper.resizeArray(aPasswordingVariants, new boolean[1], false, true);
								aPasswordingVariants[0] = false;
							}
							// j is the last variant index. Failing at i == j ends the loop with
							// 7955.
							int j = aPasswordingVariants.length - 1;
							for (int i = 0; i <= j; i++) 
							{
								// diversifier 1 derives the key, 2 derives the IV
								aKey = deriveKeyFromPassword(FPassword, aSalt, (byte) 1, 28929, aIterCount, aKeyLength[0], aPasswordingVariants[i]);
								IV = deriveKeyFromPassword(FPassword, aSalt, (byte) 2, 28929, aIterCount, aIVLength[0], aPasswordingVariants[i]);

								byte[] encContent = message.getEncryptedData().getEncryptedContent().getEncryptedContent();
								int encContentLen = (encContent == null) ? 0 : encContent.length;
								// aBuf starts at the ciphertext length. Each decrypt call writes
								// the real output length back through tlen.
								aBuf = (byte[]) ArrayHelper.resizeArray(aBuf, new byte[encContentLen], false, true);
								boolean processResult = false;
								// Codes below 29185, or codes not listed in the switch, leave
								// processResult false. Every variant then fails and the result is
								// 7955.
								if (alg >= 29185) 
								{
									switch (alg) 
									{
										case 29185:
										case 29186: 
																				{
																						byte[] buf1 = message.getEncryptedData().getEncryptedContent().getEncryptedContent();
                                                                                         byte[][] refbuf = new byte[1][];
                                                                                         ArrayHelper.initElements(refbuf, 0);
                                                                                        refbuf[0] = aBuf;
                                                                                         int[] tlen = new int[] {encContentLen};
                                                                                         // RC4 is given only the key, so the derived IV goes
                                                                                         // unused on this path.
                                                                                         processResult = decryptRC4(buf1, refbuf, tlen, aKey);
                                                                                         aBuf = refbuf[0];
                                                                                        encContentLen = tlen[0];
                                                                                 }
										break;
										case 29188: 
										case 29189: 
																		{
                                                                        byte[] buf1 = message.getEncryptedData().getEncryptedContent().getEncryptedContent();
                                                                        byte[][] refbuf = new byte[1][];
                                                                        ArrayHelper.initElements(refbuf, 0);
                                                                        refbuf[0] = aBuf;
                                                                        int[] tlen = new int[] {encContentLen};
                                                                        processResult = decryptRC2(buf1, refbuf, tlen, aKey, IV);
                                                                        aBuf = refbuf[0];
                                                                        encContentLen = tlen[0];
                                                                }
										break;
										case 29187: 
																															{
                                                                        byte[] buf1 = message.getEncryptedData().getEncryptedContent().getEncryptedContent();
                                                                        byte[][] refbuf = new byte[1][];
                                                                        ArrayHelper.initElements(refbuf, 0);
                                                                        refbuf[0] = aBuf;
                                                                        int[] tlen = new int[] {encContentLen};
                                                                        processResult = decrypt3DES(buf1, refbuf, tlen, aKey, IV);
                                                                        aBuf = refbuf[0];
                                                                        encContentLen = tlen[0];
                                                                }
										break;
									}
								}
								// non-empty plaintext has to start with an ASN.1 SEQUENCE tag
								if (processResult && (encContentLen <= 0 || (aBuf[0] & 0xff) == 0x30))
								{
									// A zero-length output counts as success without reading
									// aBuf[0].
									decrypted = true;
									decryptedLen = encContentLen;
									break;
								} 
								else if (j <= i) 
								{
									result = 7955;
									break;
								}
							} 
						} 
						else
							result = 7948;
					} 
					else
						result = 7949;
				} 
				else
				{
					// this algorithm is decrypted through TElPKCS5PBE
					try
					{
						TElPKCS5PBE pbe = new TElPKCS5PBE(message.getEncryptedData().getEncryptedContent().getContentEncryptionAlgorithm(),
								message.getEncryptedData().getEncryptedContent().getContentEncryptionAlgorithmParams());
						try
						{
							byte[] encContent = message.getEncryptedData().getEncryptedContent().getEncryptedContent();
							int encContentLen = (encContent == null) ? 0 : encContent.length;
							// Leaves 32 spare bytes past the ciphertext. For example, 1000 bytes
							// of ciphertext give a 1032-byte buffer, and decrypt reports the bytes
							// it used through outLenRef.
							int outLen = encContentLen + 32;
							aBuf = (byte[]) ArrayHelper.resizeArray(aBuf, new byte[outLen], false, true);
							int[] outLenRef = new int[] {outLen};
							pbe.decrypt(encContent, 0, encContentLen, aBuf, 0, outLenRef, FPassword);
							decryptedLen = outLenRef[0];
						}
						finally
						{
							// pbe is freed even when decrypt throws.
							Object[] pbeRef = new Object[] {pbe};
							SBUtils.freeAndNil(pbeRef);
						}
						// Reached only if construction and decrypt both returned normally.
						decrypted = true;
					}
					catch (EElPKCS5InvalidParameterError | EElPKCS5UnsupportedError e)
					{
						result = 7949;
					}
					catch (Exception e)
					{
						result = 7955;
					}
				}
			} 

			if (decrypted)
			{
				// Trims the spare capacity so processSafeBags sees only decryptedLen bytes. For
				// example, a 1032-byte buffer with 992 bytes decrypted becomes 992.
				aBuf = (byte[]) ArrayHelper.resizeArray(aBuf, new byte[decryptedLen], false, true);
				result = processSafeBags(aBuf);
				// Any nonzero code from processSafeBags is reported as 7955.
				if (result != 0)
					result = 7955;
			}
		}
		finally
		{
			// Runs on every path, including exceptions and early error codes.
			byte[][] saltRef = new byte[1][];
			ArrayHelper.initElements(saltRef, 0);
			saltRef[0] = aSalt;
			SBUtils.releaseArray(saltRef);
			byte[][] keyRef = new byte[1][];
			ArrayHelper.initElements(keyRef, 0);
			keyRef[0] = aKey;
			SBUtils.releaseArray(keyRef);
			byte[][] ivRef = new byte[1][];
			ArrayHelper.initElements(ivRef, 0);
			ivRef[0] = IV;
			SBUtils.releaseArray(ivRef);
			byte[][] bufRef = new byte[1][];
			ArrayHelper.initElements(bufRef, 0);
			bufRef[0] = aBuf;
			SBUtils.releaseArray(bufRef);
			boolean[][] variantsRef = new boolean[1][];
			ArrayHelper.initElements(variantsRef, 0);
			variantsRef[0] = aPasswordingVariants;
			SBUtils.releaseArray(variantsRef);
		}
	  return result;
	}

	/**
	 * Serializes the bag, parses it with processPrivateKeyInfo, and on success appends algorithm,
	 * key and params. Returns that call's result, where 0 means success.
	 */
	public final int processKeyBag(TElASN1ConstrainedTag bag)
	{
		int result;
		byte[] aPrivateKeyParams = new byte[0];
		byte[] aPrivateKey = new byte[0];
		byte[] aPrivateKeyAlgorithm = new byte[0];

		byte[] b1 = new byte[0];

		try 
		{
            byte[][] b1ref = new byte[1][];
            ArrayHelper.initElements(b1ref, 0);
            b1ref[0] = b1;
			int[] b1Len = new int[] {0};
			// The first call starts from an empty buffer and length 0. The length written back
			// sizes b1 for the second call.
			bag.saveToBuffer(b1ref, b1Len);
            b1 = b1ref[0];
			b1 = (byte[]) ArrayHelper.resizeArray(b1, new byte[b1Len[0]], false, true);
            byte[][] bufref = new byte[1][];
            ArrayHelper.initElements(bufref, 0);
            bufref[0] = b1;
			b1Len = new int[] {b1Len[0]};
			bag.saveToBuffer(bufref, b1Len);
            b1 = bufref[0];
			// Trims b1 to the length the second call reports.
			b1 = (byte[]) ArrayHelper.resizeArray(b1, new byte[b1Len[0]], false, true);

            byte[][] s1ref = new byte[1][];
            ArrayHelper.initElements(s1ref, 0);
            s1ref[0] = aPrivateKeyAlgorithm;
            byte[][] s2ref = new byte[1][];
            ArrayHelper.initElements(s2ref, 0);
            s2ref[0] = aPrivateKey;
            byte[][] s3ref = new byte[1][];
            ArrayHelper.initElements(s3ref, 0);
            s3ref[0] = aPrivateKeyParams;
			result = processPrivateKeyInfo(b1, s1ref, s2ref, s3ref);
            aPrivateKeyAlgorithm = s1ref[0];
            aPrivateKey = s2ref[0];
            aPrivateKeyParams = s3ref[0];
			if (result == 0)
			{
				// The three lists stay parallel. Either all get an entry at the same index or none
				// do.
				this.FPrivateKeys.add(aPrivateKey);
				this.FPrivateKeyParams.add(aPrivateKeyParams);
				this.FPrivateKeyAlgorithms.add(aPrivateKeyAlgorithm);
			}
		} 
		finally 
		{

            byte[][] b1ref = new byte[1][];
            ArrayHelper.initElements(b1ref, 0);
            b1ref[0] = b1;
			SBUtils.releaseArray(b1ref);

            byte[][] all = new byte[1][];
            ArrayHelper.initElements(all, 0);
            all[0] = aPrivateKeyAlgorithm;
			SBUtils.releaseArray(all);

            byte[][] alk = new byte[1][];
            ArrayHelper.initElements(alk, 0);
            alk[0] = aPrivateKey;
			SBUtils.releaseArray(alk);

            byte[][] alr = new byte[1][];
            ArrayHelper.initElements(alr, 0);
            alr[0] = aPrivateKeyParams;
			SBUtils.releaseArray(alr);
		}
		return result;
	}

}
