package obnorix.Base;

import java.util.ArrayList;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElPKCS12Message extends DestructibleObject {
	String FPassword;
	boolean FUseEmptyPasswordWorkaround;
	ArrayList FPrivateKeys;
	ArrayList FPrivateKeyParams;
	ArrayList FPrivateKeyAlgorithms;

	public final int processShroudedKeyBag(TElASN1ConstrainedTag bagContent)
    {
        try
        {
            byte[] algorithm = new byte[0];
            byte[] key = new byte[0];
            byte[] pbeParams = new byte[0];
            byte[] keyParams = new byte[0];
            byte[] buf = new byte[0];
            boolean[] UseEmptyPasswordWorkaroundEx = new boolean[0];
            byte[] _iv = SBUtils.emptyArray();
            byte[] salt = SBUtils.emptyArray();
            try
            {
                // The bag must be a SEQUENCE of exactly two fields, an algorithm identifier and
                // the encrypted key.
                if ((bagContent.getTagId() & 0xFF) != SBASN1Tree.SB_ASN1_SEQUENCE || bagContent.getCount() != 2)
                    return 7946;
                byte[][] algorithmOut = new byte[1][];
                ArrayHelper.initArray(algorithmOut, 0);
                algorithmOut[0] = algorithm;
                byte[][] pbeParamsOut = new byte[1][];
                ArrayHelper.initArray(pbeParamsOut, 0);
                pbeParamsOut[0] = pbeParams;
                int algIdResult = SBPKCS7Utils.processAlgorithmIdentifier(bagContent.getField(0), algorithmOut, pbeParamsOut, false);
                algorithm = algorithmOut[0];
                pbeParams = pbeParamsOut[0];
                if (algIdResult != 0)
                    return 7946;

                int pbeAlg = SBConstants.getPBEAlgorithmByOID(algorithm);
                // 32767 means the OID maps to no known PBE algorithm.
                if (pbeAlg == 32767) return 7947;
                int[] keyLengthRef = new int[] { 0 };
                int[] ivLengthRef = new int[] { 0 };
                boolean lengthsFound = getKeyAndIVLengths(pbeAlg, keyLengthRef, ivLengthRef);
                int keyLength = keyLengthRef[0], ivLength = ivLengthRef[0];
                if (!lengthsFound)
                    return 7948;
                // The encrypted key must be a primitive OCTET STRING.
                if (bagContent.getField(1).getIsConstrained() || (bagContent.getField(1).getTagId() & 0xFF) != SBASN1Tree.SB_ASN1_OCTETSTRING)
                    return 7946;

                TElASN1ConstrainedTag pbeParamsTag = TElASN1ConstrainedTag.createInstance();
                try
                {
                    // The PBE parameters must parse to a single constrained SEQUENCE. This check
                    // runs for every algorithm, including 29250.
                    if (!pbeParamsTag.loadFromBuffer(pbeParams) ||
                        pbeParamsTag.getCount() != 1 ||
                        !pbeParamsTag.getField(0).getIsConstrained() ||
                        (pbeParamsTag.getField(0).getTagId() & 0xFF) != SBASN1Tree.SB_ASN1_SEQUENCE)
                    {
                        return 7946;
                    }

                    // Algorithm 29250 is handled wholly by the PKCS#5 object from the raw
                    // parameters. The salt and iteration checks below apply only to the other
                    // algorithms.
                    if (pbeAlg == 29250)
                    {
                        // Decryption through the PKCS#5 PBE object
                        int decryptedLen;
                        try
                        {
                            TElPKCS5PBE pbe = new TElPKCS5PBE(algorithm, pbeParams);
                            try
                            {
                                byte[] content = ((TElASN1SimpleTag)bagContent.getField(1)).getContent();
                                // The buffer leaves 32 bytes beyond the ciphertext length, so 1200
                                // bytes of content get a 1232-byte buffer. bufLen carries the
                                // capacity in and the decrypted length out.
                                int bufSize = (content != null ? content.length : 0) + 32;
                                buf = (byte[]) ArrayHelper.resize(buf, new byte[bufSize], false, true);
                                // A null content is treated as zero-length input.
                                int len = content != null ? content.length : 0;
                                int[] bufLen = new int[] { bufSize };
                                pbe.decrypt(content, 0, len, buf, 0, bufLen, FPassword);
                                decryptedLen = bufLen[0];
                            }
                            finally
                            {
                                SBUtils.freeAndNil(new Object[] { pbe });
                            }
                        }
                        catch (EElPKCS5InvalidParameterError | EElPKCS5UnsupportedError exc5)
                        {
                            return 7949;
                        }
                        catch (Exception e)
                        {
                            return 7955;
                        }

                        // The buffer is cut to the decrypted length so that the spare bytes are
                        // not parsed as part of the key info.
                        buf = (byte[]) ArrayHelper.resize(buf, new byte[decryptedLen], false, true);
                        byte[][] keyAlgorithmRef = new byte[1][];
                        ArrayHelper.initArray(keyAlgorithmRef, 0);
                        keyAlgorithmRef[0] = algorithm;
                        byte[][] privateKeyRef = new byte[1][];
                        ArrayHelper.initArray(privateKeyRef, 0);
                        privateKeyRef[0] = key;
                        byte[][] privateKeyParamsRef = new byte[1][];
                        ArrayHelper.initArray(privateKeyParamsRef, 0);
                        privateKeyParamsRef[0] = keyParams;
                        // On return, algorithm holds the key's own algorithm, not the PBE
                        // algorithm it held before. That is the value stored alongside the key.
                        int result = processPrivateKeyInfo(buf, keyAlgorithmRef, privateKeyRef, privateKeyParamsRef);
                        algorithm = keyAlgorithmRef[0];
                        key = privateKeyRef[0];
                        keyParams = privateKeyParamsRef[0];
                        if (result == 0)
                        {
                            // All three lists grow together and only on success, so one index
                            // addresses the same key, parameters and algorithm in each.
                            FPrivateKeys.add(key);
                            FPrivateKeyParams.add(keyParams);
                            FPrivateKeyAlgorithms.add(algorithm);
                        }
                        return result;
                    }

                    // For the remaining algorithms the parameters must be a SEQUENCE of exactly a
                    // primitive OCTET STRING salt and a primitive INTEGER iteration count.
                    boolean condition = ((TElASN1ConstrainedTag)pbeParamsTag.getField(0)).getCount() == 2 &&
                        !((TElASN1ConstrainedTag)pbeParamsTag.getField(0)).getField(0).getIsConstrained() &&
                        (((TElASN1ConstrainedTag)pbeParamsTag.getField(0)).getField(0).getTagId() & 0xFF) == SBASN1Tree.SB_ASN1_OCTETSTRING &&
                        !((TElASN1ConstrainedTag)pbeParamsTag.getField(0)).getField(1).getIsConstrained() &&
                        (((TElASN1ConstrainedTag)pbeParamsTag.getField(0)).getField(1).getTagId() & 0xFF) == SBASN1Tree.SB_ASN1_INTEGER;

                    if (condition) {
                        salt = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)pbeParamsTag.getField(0)).getField(0)).getContent();
                    } else {
                        return 7946;
                    }

                    int iterCount = SBPKCS12.bufToInt(((TElASN1SimpleTag)((TElASN1ConstrainedTag)pbeParamsTag.getField(0)).getField(1)).getContent());
                    // The empty-password workaround applies only when the flag is set and the
                    // password is null or empty. The plain derivation is tried first and the
                    // workaround derivation second.
                    if (FUseEmptyPasswordWorkaround && (FPassword == null || FPassword.length() == 0))
                    {
                        // An empty password is tried both ways
                        UseEmptyPasswordWorkaroundEx = (boolean[]) ArrayHelper.resize(UseEmptyPasswordWorkaroundEx, new boolean[2], false, true);
                        UseEmptyPasswordWorkaroundEx[0] = false;
                        UseEmptyPasswordWorkaroundEx[1] = true;
                    }
                    else
                    {
                        UseEmptyPasswordWorkaroundEx = (boolean[]) ArrayHelper.resize(UseEmptyPasswordWorkaroundEx, new boolean[1], false, true);
                        UseEmptyPasswordWorkaroundEx[0] = false;
                    }

                    // Starts at 7955 so that 7955 is returned when no pass decrypts. When a pass
                    // decrypts but the key info is rejected, a later pass may still run, and the
                    // last pass's result is the one returned.
                    int result = 7955;

                    for (int wks = 0, stop_wks = UseEmptyPasswordWorkaroundEx.length-1 ; wks <= stop_wks ; wks++)
                    {
                        // Key material (1) and IV material (2) derived from the password
                        key = deriveKeyFromPassword(FPassword, salt, (byte)1,
                            28929, iterCount, keyLength, UseEmptyPasswordWorkaroundEx[wks]);
                        _iv = deriveKeyFromPassword(FPassword, salt, (byte)2,
                            28929, iterCount, ivLength, UseEmptyPasswordWorkaroundEx[wks]);

                        byte[] content = ((TElASN1SimpleTag)bagContent.getField(1)).getContent();
                        int len = content != null ? content.length : 0;
                        // The output buffer starts as long as the ciphertext. destLen carries that
                        // capacity in and the plaintext length out.
                        buf = (byte[]) ArrayHelper.resize(buf, new byte[len], false, true);

                        byte[][] destBytes = new byte[1][];
                        ArrayHelper.initArray(destBytes, 0);
                        destBytes[0] = buf;
                        int[] destLen = new int[] { len };

                        boolean dr;

                        // An algorithm that has key and IV lengths but no decryptor here still
                        // ends with 7948, even on a later pass.
                        if (pbeAlg == 29185 || pbeAlg == 29186)
                        {
                            dr = decryptRC4(((TElASN1SimpleTag)bagContent.getField(1)).getContent(), destBytes, destLen, key);
                        }
                        else if (pbeAlg == 29187)
                        {
                            dr = decrypt3DES(((TElASN1SimpleTag)bagContent.getField(1)).getContent(), destBytes, destLen, key, _iv);
                        }
                        else if (pbeAlg == 29188 || pbeAlg == 29189)
                        {
                            dr = decryptRC2(((TElASN1SimpleTag)bagContent.getField(1)).getContent(), destBytes, destLen, key, _iv);
                        }
                        else
                        {
                            return 7948;
                        }
                        // The decrypt call may replace the array, so buf is taken back from the
                        // holder.
                        buf = destBytes[0];

                        if (dr)
                        {
                            buf = (byte[]) ArrayHelper.resize(buf, new byte[destLen[0]], false, true);

                            byte[][] keyAlgorithmRef = new byte[1][];
                            ArrayHelper.initArray(keyAlgorithmRef, 0);
                            keyAlgorithmRef[0] = algorithm;
                            byte[][] privateKeyRef = new byte[1][];
                            ArrayHelper.initArray(privateKeyRef, 0);
                            privateKeyRef[0] = key;
                            byte[][] privateKeyParamsRef = new byte[1][];
                            ArrayHelper.initArray(privateKeyParamsRef, 0);
                            privateKeyParamsRef[0] = keyParams;

                            result = processPrivateKeyInfo(buf, keyAlgorithmRef, privateKeyRef, privateKeyParamsRef);
                            algorithm = keyAlgorithmRef[0];
                            key = privateKeyRef[0];
                            keyParams = privateKeyParamsRef[0];

                            if (result == 0)
                            {
                                FPrivateKeys.add(key);
                                FPrivateKeyParams.add(keyParams);
                                FPrivateKeyAlgorithms.add(algorithm);
                                // The first pass that yields a valid key ends the loop, so at most
                                // one key is added per bag.
                                return result;
                            }
                        }
                    }
                    return result;
                }
                finally
                {
                    // pbeParamsTag is freed on every exit from this block, including the early
                    // returns.
                    SBUtils.freeAndNil(new Object[] { pbeParamsTag });
                }
            }
            finally
            {
                // The working arrays are released on every exit
                byte[][] algorithmHolder = new byte[1][];
                ArrayHelper.initArray(algorithmHolder, 0);
                algorithmHolder[0] = algorithm;
                SBUtils.releaseArray(algorithmHolder);
                byte[][] keyHolder = new byte[1][];
                ArrayHelper.initArray(keyHolder, 0);
                keyHolder[0] = key;
                SBUtils.releaseArray(keyHolder);
                byte[][] pbeParamsHolder = new byte[1][];
                ArrayHelper.initArray(pbeParamsHolder, 0);
                pbeParamsHolder[0] = pbeParams;
                SBUtils.releaseArray(pbeParamsHolder);
                byte[][] saltHolder = new byte[1][];
                ArrayHelper.initArray(saltHolder, 0);
                saltHolder[0] = salt;
                SBUtils.releaseArray(saltHolder);
                byte[][] ivHolder = new byte[1][];
                ArrayHelper.initArray(ivHolder, 0);
                ivHolder[0] = _iv;
                SBUtils.releaseArray(ivHolder);
                byte[][] keyParamsHolder = new byte[1][];
                ArrayHelper.initArray(keyParamsHolder, 0);
                keyParamsHolder[0] = keyParams;
                SBUtils.releaseArray(keyParamsHolder);
                byte[][] bufHolder = new byte[1][];
                ArrayHelper.initArray(bufHolder, 0);
                bufHolder[0] = buf;
                SBUtils.releaseArray(bufHolder);
                boolean[][] workaroundHolder = new boolean[1][];
                ArrayHelper.initArray(workaroundHolder, 0);
                workaroundHolder[0] = UseEmptyPasswordWorkaroundEx;
                SBUtils.releaseArray(workaroundHolder);
            }
        }
        catch (Throwable thrown)
        {
            // Any throwable, including one raised while releasing arrays, is passed on through
            // rethrow$.
            throw rethrow$(thrown);
        }
    }
}
