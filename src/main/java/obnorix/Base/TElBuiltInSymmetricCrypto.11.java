package obnorix.Base;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

/*
 * This file holds part 11 of 12 of TElBuiltInSymmetricCrypto. It contains the
 * counter, ECB, and GCM block-processing routines, plus the dispatch in
 * internalEncryptInit that selects and binds the processing function for the
 * configured cipher mode. Members declared in other parts are listed below:
 *
 *   public void initializeCCM()
 *   public final void blockToUInts8(byte[] bs, int[] is, int[] is1)
 *   public void encryptBlock16(int[] is, int[] is1, int[] is2, int[] is3)
 *   public void encryptBlock8(int[] is, int[] is1)
 *   public boolean getIsStreamCipher()
 *   public final void ghashUpdate(byte[] bs)
 *   public final void incrementCounter8(int[] is, int[] is1)
 *   public void initializeGCM()
 *   public void initializeOCB()
 *   public final void uIntsToBlock16(int i, int i1, int i2, int i3, byte[] bs)
 *   public final void uIntsToBlock8(int i, int i1, byte[] bs)
 *   private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
 */
public class TElBuiltInSymmetricCrypto extends DestructibleObject {
	protected TSBGCMContext FGCMCtx = new TSBGCMContext();

	protected int FBlockSize;

	/**
	 * Number of keystream bytes at the end of FTail not yet used; FBlockSize means none are
	 * pending.
	 */
	protected int FBytesLeft;

	protected byte[] FTail;

	/**
	 * Counter block in CTR mode; its length must equal FBlockSize, and each call writes the
	 * advanced counter back.
	 */
	protected byte[] FVector;

	protected boolean FAssociatedData;

	protected boolean FCTRLittleEndian;

	/**
	 * Bound by internalEncryptInit to one of the routines below; it stays unchanged when that
	 * method returns early.
	 */
	protected TSBSymmetricCryptoProcessingFunction FInternalEncryptFunction = new TSBSymmetricCryptoProcessingFunction();

	protected TSBBuiltInSymmetricCryptoMode FMode;

	/**
	 * Keystream for a block is the cipher applied to the counter in FVector. Unused keystream
	 * carries over between calls, so a stream can be fed in pieces of any size.
	 */
	public void internalEncryptCTR8(byte[] bufIn, int offset, byte[][] bufOut, int offsetOut, int count) {
		int v0 = 0;
		int v1 = 0;
		int s0 = 0;
		int s1 = 0;
		int i = 0;
		int a0 = 0;
		int i21 = 0;
		// A missing or wrongly sized vector is rejected before any output is written.
		if ((FVector != null ? FVector.length : 0) != FBlockSize)
			throw new EElSymmetricCryptoError(88070, "Invalid key material");
		int[] StackTempInt1 = new int[1];
		int[] StackTempInt2 = new int[1];
		blockToUInts8(FVector, StackTempInt1, StackTempInt2);
		s0 = StackTempInt1[0];
		s1 = StackTempInt2[0];
		// First finish the keystream left over from the previous call; its next unused byte is at
		// FTail[FBlockSize - FBytesLeft].
		if (FBlockSize > FBytesLeft) {
			for (i21 = 0, a0 = (int) (SBUtils.min(FBytesLeft, (long) count)); i21 <= a0 - 1; i21++) {
				bufOut[0][(offsetOut + i21)] = (byte) ((bufIn[offset +
						i21] & 0xFF) ^ (FTail[FBlockSize - FBytesLeft + i21] & 0xFF));
			}
			FBytesLeft -= a0;
			offsetOut += a0;
			offset += a0;
			count -= a0;
			// The counter advances only once the saved keystream is used up, since FVector still
			// holds the counter that produced FTail. In the little-endian case, XOR with 1 << 31
			// makes the signed compare act unsigned, so s0++ runs only while s0 is below
			// 0xFFFFFFFF and cannot carry.
			if (FBytesLeft == 0) {
				// up the ctr
				if (FCTRLittleEndian && ((s0 ^ 1 << 31) < 2147483647))
					s0++;
				else {
					// In the big-endian case, adding 1 << 24 changes only the top byte of s1. The
					// guard requires s1 to be below 0xFF000000 unsigned, so the add cannot
					// overflow.
					if (!(FCTRLittleEndian) && ((s1 ^ 1 << 31) < 2130706432))
						s1 += 1 << 24;
					else {
						// When a fast step would carry, incrementCounter8 gets both words.
						int[] StackTempInt3 = new int[1];
						StackTempInt3[0] = s0;
						int[] StackTempInt4 = new int[1];
						StackTempInt4[0] = s1;
						incrementCounter8(StackTempInt3, StackTempInt4);
						s0 = StackTempInt3[0];
						s1 = StackTempInt4[0];
					}
				}
				FBytesLeft = FBlockSize;
			}
		}
		for (i21 = 0, a0 = count / FBlockSize; i21 <= a0 - 1; i21++) {
			int[] StackTempInt3 = new int[1];
			StackTempInt3[0] = s0;
			int[] StackTempInt4 = new int[1];
			StackTempInt4[0] = s1;
			encryptBlock8(StackTempInt3, StackTempInt4);
			v0 = StackTempInt3[0];
			v1 = StackTempInt4[0];
			// Unrolled cycle for v0 and v1
			bufOut[0][offsetOut] = (byte) ((bufIn[offset] & 0xFF) ^ v0);
			bufOut[0][offsetOut + 1] = (byte) ((bufIn[offset + 1] & 0xFF) ^ (v0 >>> 8));
			bufOut[0][offsetOut + 2] = (byte) ((bufIn[offset + 2] & 0xFF) ^ (v0 >>> 16));
			bufOut[0][offsetOut + 3] = (byte) ((bufIn[offset + 3] & 0xFF) ^ (v0 >>> 24));
			bufOut[0][offsetOut + 4] = (byte) ((bufIn[offset + 4] & 0xFF) ^ v1);
			bufOut[0][offsetOut + 5] = (byte) ((bufIn[offset + 5] & 0xFF) ^ (v1 >>> 8));
			bufOut[0][offsetOut + 6] = (byte) ((bufIn[offset + 6] & 0xFF) ^ (v1 >>> 16));
			bufOut[0][offsetOut + 7] = (byte) ((bufIn[offset + 7] & 0xFF) ^ (v1 >>> 24));
			offsetOut += 8;
			offset += 8;
			// up thee ctr
			if (FCTRLittleEndian && ((s0 ^ 1 << 31) < 2147483647))
				s0++;
			else {
				if (!(FCTRLittleEndian) && ((s1 ^ 1 << 31) < 2130706432))
					s1 += 1 << 24;
				else {
					int[] StackTempInt34 = new int[1];
					StackTempInt34[0] = s0;
					int[] StackTempInt43 = new int[1];
					StackTempInt43[0] = s1;
					incrementCounter8(StackTempInt34, StackTempInt43);
					s0 = StackTempInt34[0];
					s1 = StackTempInt43[0];
				}
			}
		}
		// Remainder of count after the full blocks, e.g. count 21 with FBlockSize 8 gives 2 blocks
		// and i = 5.
		i = count - FBlockSize * (count / FBlockSize);
		if (i > 0) {
			int[] StackTempInt5 = new int[1];
			StackTempInt5[0] = s0;
			int[] StackTempInt6 = new int[1];
			StackTempInt6[0] = s1;
			encryptBlock8(StackTempInt5, StackTempInt6);
			v0 = StackTempInt5[0];
			v1 = StackTempInt6[0];
			{
				// The keystream for the partial block is kept in FTail so the next call can use
				// its remaining bytes.
				uIntsToBlock8(v0, v1, FTail = (byte[]) ArrayHelper.resizeArray(FTail, new byte[FBlockSize], false, true));
			}

			for (int i22 = 0; i22 <= i - 1; i22++)
				bufOut[0][offsetOut + i22] = (byte) ((FTail[i22] & 0xFF) ^
						(bufIn[offset + i22] & 0xFF));
			// With i = 5 and FBlockSize 8, three keystream bytes are left for the next call, and
			// the counter stays on this block.
			FBytesLeft = FBlockSize - i;
			// up thee ctr
			if (FBytesLeft == 0) {
				if (FCTRLittleEndian && ((s0 ^ 1 << 31) < 2147483647))
					s0++;
				else {
					if (!(FCTRLittleEndian) && ((s1 ^ 1 << 31) < 2130706432))
						s1 += 1 << 24;
					else {
						int[] StackTempInt3 = new int[1];
						StackTempInt3[0] = s0;
						int[] StackTempInt4 = new int[1];
						StackTempInt4[0] = s1;
						incrementCounter8(StackTempInt3, StackTempInt4);
						s0 = StackTempInt3[0];
						s1 = StackTempInt4[0];
					}
				}
				FBytesLeft = FBlockSize;
			}
		}
		// The counter is stored back so the next call continues the same sequence.
		uIntsToBlock8(s0, s1, FVector);
	}

	/**
	 * Encrypts only the whole 16-byte blocks in count; trailing bytes are neither read nor
	 * written.
	 */
	public void internalEncryptECB16(byte[] bufIn, int offset, byte[][] bufOut, int offsetOut, int count) {
		int i3 = 0;
		int v0 = 0;
		int v1 = 0;
		int v2 = 0;
		int v3 = 0;
		int a01 = 0;
		for (i3 = 0, a01 = count / FBlockSize - 1; i3 <= a01; i3++) {
			// All 16 input bytes are read before any output is written, so bufIn and bufOut[0] may
			// be the same array at the same offset.
			v0 = (bufIn[offset] & 0xFF) | (bufIn[offset + 1] & 0xFF) << 8;
			v0 |= (bufIn[offset + 2] & 0xFF) << 16;
			v0 |= (bufIn[offset + 3] & 0xFF) << 24;
			v1 = (bufIn[offset + 4] & 0xFF) | (bufIn[offset + 5] & 0xFF) << 8;
			v1 |= (bufIn[offset + 6] & 0xFF) << 16;
			v1 |= (bufIn[offset + 7] & 0xFF) << 24;
			v2 = (bufIn[offset + 8] & 0xFF) | (bufIn[offset + 9] & 0xFF) << 8;
			v2 |= (bufIn[offset + 10] & 0xFF) << 16;
			v2 |= (bufIn[offset + 11] & 0xFF) << 24;
			v3 = (bufIn[offset + 12] & 0xFF) | (bufIn[offset + 13] & 0xFF) << 8;
			v3 |= (bufIn[offset + 14] & 0xFF) << 16;
			v3 |= (bufIn[offset + 15] & 0xFF) << 24;
			offset += 16;
			int[] StackTempInt1 = new int[1];
			StackTempInt1[0] = v0;
			int[] StackTempInt2 = new int[1];
			StackTempInt2[0] = v1;
			int[] StackTempInt3 = new int[1];
			StackTempInt3[0] = v2;
			int[] StackTempInt4 = new int[1];
			StackTempInt4[0] = v3;
			encryptBlock16(StackTempInt1, StackTempInt2, StackTempInt3, StackTempInt4);
			v0 = StackTempInt1[0];
			v1 = StackTempInt2[0];
			v2 = StackTempInt3[0];
			v3 = StackTempInt4[0];
			bufOut[0][offsetOut] = (byte) (v0 & 0xFF);
			bufOut[0][offsetOut + 1] = (byte) ((v0 >>> 8) & 0xFF);
			bufOut[0][offsetOut + 2] = (byte) ((v0 >>> 16) & 0xFF);
			bufOut[0][offsetOut + 3] = (byte) ((v0 >>> 24) & 0xFF);
			bufOut[0][offsetOut + 4] = (byte) (v1 & 0xFF);
			bufOut[0][offsetOut + 5] = (byte) ((v1 >>> 8) & 0xFF);
			bufOut[0][offsetOut + 6] = (byte) ((v1 >>> 16) & 0xFF);
			bufOut[0][offsetOut + 7] = (byte) ((v1 >>> 24) & 0xFF);
			bufOut[0][offsetOut + 8] = (byte) (v2 & 0xFF);
			bufOut[0][offsetOut + 9] = (byte) ((v2 >>> 8) & 0xFF);
			bufOut[0][offsetOut + 10] = (byte) ((v2 >>> 16) & 0xFF);
			bufOut[0][offsetOut + 11] = (byte) ((v2 >>> 24) & 0xFF);
			bufOut[0][offsetOut + 12] = (byte) (v3 & 0xFF);
			bufOut[0][offsetOut + 13] = (byte) ((v3 >>> 8) & 0xFF);
			bufOut[0][offsetOut + 14] = (byte) ((v3 >>> 16) & 0xFF);
			bufOut[0][offsetOut + 15] = (byte) ((v3 >>> 24) & 0xFF);
			offsetOut += 16;
		}
	}

	/**
	 * Same as internalEncryptECB16 for 8-byte blocks; a trailing partial block is skipped.
	 */
	public void internalEncryptECB8(byte[] bufIn, int offset, byte[][] bufOut, int offsetOut, int count) {
		int a00 = 0;
		int i2 = 0;
		int v0 = 0;
		int v1 = 0;
		for (i2 = 0, a00 = count / FBlockSize - 1; i2 <= a00; i2++) {
			v0 = (bufIn[offset] & 0xFF) | (bufIn[offset + 1] & 0xFF) << 8;
			v0 |= (bufIn[offset + 2] & 0xFF) << 16;
			v0 |= (bufIn[offset + 3] & 0xFF) << 24;
			v1 = (bufIn[offset + 4] & 0xFF) | (bufIn[offset + 5] & 0xFF) << 8;
			v1 |= (bufIn[offset + 6] & 0xFF) << 16;
			v1 |= (bufIn[offset + 7] & 0xFF) << 24;
			offset += 8;
			int[] StackTempInt1 = new int[1];
			StackTempInt1[0] = v0;
			int[] StackTempInt2 = new int[1];
			StackTempInt2[0] = v1;
			encryptBlock8(StackTempInt1, StackTempInt2);
			v0 = StackTempInt1[0];
			v1 = StackTempInt2[0];
			bufOut[0][offsetOut] = (byte) (v0 & 0xFF);
			bufOut[0][offsetOut + 1] = (byte) ((v0 >>> 8) & 0xFF);
			bufOut[0][offsetOut + 2] = (byte) ((v0 >>> 16) & 0xFF);
			bufOut[0][offsetOut + 3] = (byte) ((v0 >>> 24) & 0xFF);
			bufOut[0][offsetOut + 4] = (byte) (v1 & 0xFF);
			bufOut[0][offsetOut + 5] = (byte) ((v1 >>> 8) & 0xFF);
			bufOut[0][offsetOut + 6] = (byte) ((v1 >>> 16) & 0xFF);
			bufOut[0][offsetOut + 7] = (byte) ((v1 >>> 24) & 0xFF);
			offsetOut += 8;
		}
	}

	/**
	 * Handles whole blocks only. For payload, the counter keystream is XORed into the data and the
	 * resulting ciphertext goes into GHASH. For associated data, the input only goes into GHASH.
	 */
	public void internalEncryptGCM(byte[] bufIn, int offset, byte[][] bufOut, int offsetOut, int count) {
		int i2 = 0;
		int a00 = 0;

		int length = 0;
		byte[] tempBytes = new byte[0];
		length = count / FBlockSize;
		{
			tempBytes = (byte[]) ArrayHelper.resizeArray(tempBytes, new byte[FBlockSize], false, true);
		}
		if (!FAssociatedData) {
			for (i2 = 0, a00 = length - 1; i2 <= a00; i2++) {
				int[] StackTempInt1 = new int[1];
				int[] StackTempInt2 = new int[1];
				int[] StackTempInt3 = new int[1];
				int[] StackTempInt4 = new int[1];
				// Copies are passed so encryptBlock16 cannot overwrite the counter held in
				// FGCMCtx.
				StackTempInt4[0] = FGCMCtx.IV0;
				StackTempInt3[0] = FGCMCtx.IV1;
				StackTempInt2[0] = FGCMCtx.IV2;
				StackTempInt1[0] = FGCMCtx.IV3;
				encryptBlock16(StackTempInt4, StackTempInt3, StackTempInt2, StackTempInt1);
				uIntsToBlock16(StackTempInt4[0], StackTempInt3[0], StackTempInt2[0], StackTempInt1[0], tempBytes);
				for (int i20 = 0, a01 = FBlockSize - 1; i20 <= a01; i20++)
					bufOut[0][offsetOut + i20] = (byte) ((bufIn[offset +
							i20] & 0xFF) ^ (tempBytes[i20] & 0xFF));

				// GHASH must see the ciphertext, so the output block is copied back into tempBytes
				// before it is hashed.
				SBBufferUtils.sbMove(bufOut[0], offsetOut, tempBytes, 0, FBlockSize);
				offsetOut += FBlockSize;
				offset += FBlockSize;
				// The last word is counted as a big-endian 32-bit value that wraps without
				// carrying into IV2. For example, bytes 00 00 00 FF become 00 00 01 00.
				FGCMCtx.IV3 = SBUtils.swapUInt32(SBUtils.swapUInt32(FGCMCtx.IV3) + 1);
				ghashUpdate(tempBytes);
			}
		} else {
			// Associated data produces no output, and offsetOut is not advanced.
			for (i2 = 0, a00 = length - 1; i2 <= a00; i2++) {
				SBBufferUtils.sbMove(bufIn, offset, tempBytes, 0, FBlockSize);
				ghashUpdate(tempBytes);
				offset += FBlockSize;
			}
		}
		byte[][] StackTempByte = new byte[1][];
		ArrayHelper.clearItem(StackTempByte, 0);
		StackTempByte[0] = tempBytes;
		SBUtils.releaseArray(StackTempByte);

	}

	/**
	 * Binds the processing routine by name through reflection. Each name must match a method with
	 * parameters (byte[], int, byte[][], int, int), so a renamed method fails only at run time.
	 * Dispatch relies on the mode's ordinal, so reordering the mode enum changes which routine is
	 * chosen.
	 */
	public final void internalEncryptInit() {
		try {
			if (!getIsStreamCipher()) {
				// The processing routine is chosen by the mode's ordinal and the block size
				if ((FMode.fpcOrdinal() == 1) && (FBlockSize == 8)) {
					// "[B" is byte[] and "[[B" is byte[][], the output holder type.
					Class StackTempClassRef1 = Class.forName("[B");
					Class StackTempClassRef2 = Class.forName("[[B");
					new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptECB8", new Class[]{StackTempClassRef1, Integer.TYPE, StackTempClassRef2, Integer.TYPE, Integer.TYPE}).fpcDeepCopy(FInternalEncryptFunction);
				} else {
					if ((FMode.fpcOrdinal() == 1) && (FBlockSize == 16)) {
						Class StackTempClassRef3 = Class.forName("[B");
						Class StackTempClassRef4 = Class.forName("[[B");
						new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptECB16", new Class[]{StackTempClassRef3, Integer.TYPE, StackTempClassRef4, Integer.TYPE, Integer.TYPE}).fpcDeepCopy(FInternalEncryptFunction);
					} else {
						if ((FMode.fpcOrdinal() == 2) && (FBlockSize == 8)) {
							Class StackTempClassRef5 = Class.forName("[B");
							Class StackTempClassRef6 = Class.forName("[[B");
							new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCBC8", new Class[]{StackTempClassRef5, Integer.TYPE, StackTempClassRef6, Integer.TYPE, Integer.TYPE}).fpcDeepCopy(FInternalEncryptFunction);
						} else {
							if ((FMode.fpcOrdinal() == 2) && (FBlockSize == 16)) {
								Class StackTempClassRef7 = Class.forName("[B");
								Class StackTempClassRef8 = Class.forName("[[B");
								new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCBC16", new Class[]{StackTempClassRef7, Integer.TYPE, StackTempClassRef8, Integer.TYPE, Integer.TYPE}).fpcDeepCopy(FInternalEncryptFunction);
							} else {
								if ((FMode.fpcOrdinal() == 3) && (FBlockSize == 8)) {
									Class StackTempClassRef9 = Class.forName("[B");
									Class StackTempClassRef10 = Class.forName("[[B");
									new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCTR8", new Class[]{StackTempClassRef9, Integer.TYPE, StackTempClassRef10, Integer.TYPE, Integer.TYPE}).fpcDeepCopy(FInternalEncryptFunction);
								} else {
									if ((FMode.fpcOrdinal() == 3) && (FBlockSize == 16)) {
										Class StackTempClassRef11 = Class.forName("[B");
										Class StackTempClassRef12 = Class.forName("[[B");
										new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCTR16", new Class[]{StackTempClassRef11, Integer.TYPE, StackTempClassRef12, Integer.TYPE, Integer.TYPE}).fpcDeepCopy(FInternalEncryptFunction);
									} else {
										if ((FMode.fpcOrdinal() == 4) && (FBlockSize == 8)) {
											Class StackTempClassRef13 = Class.forName("[B");
											Class StackTempClassRef14 = Class.forName("[[B");
											new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCFB88", new Class[]{StackTempClassRef13, Integer.TYPE, StackTempClassRef14, Integer.TYPE, Integer.TYPE}).fpcDeepCopy(FInternalEncryptFunction);
										} else {
											if ((FMode.fpcOrdinal() == 4) && (FBlockSize == 16)) {
												Class StackTempClassRef15 = Class.forName("[B");
												Class StackTempClassRef16 = Class.forName("[[B");
												new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCFB816", new Class[]{StackTempClassRef15, Integer.TYPE, StackTempClassRef16, Integer.TYPE, Integer.TYPE}).fpcDeepCopy(FInternalEncryptFunction);
											} else {
												// GCM is accepted only with a 16-byte block; other
												// sizes fall through to the error.
												if ((FMode.fpcOrdinal() == 6) && (FBlockSize == 16)) {
													Class StackTempClassRef17 = Class.forName("[B");
													Class StackTempClassRef18 = Class.forName("[[B");
													new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptGCM", new Class[]{StackTempClassRef17, Integer.TYPE, StackTempClassRef18, Integer.TYPE, Integer.TYPE}).fpcDeepCopy(FInternalEncryptFunction);
													initializeGCM();
												} else {
													// OCB and CCM are bound for any block size. Their
													// initialization runs after the function is bound.
													if (FMode.fpcOrdinal() == 8) {
														Class StackTempClassRef19 = Class.forName("[B");
														Class StackTempClassRef20 = Class.forName("[[B");
														new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptOCB", new Class[]{StackTempClassRef19, Integer.TYPE, StackTempClassRef20, Integer.TYPE, Integer.TYPE}).fpcDeepCopy(
																FInternalEncryptFunction);
														initializeOCB();
													} else {
														if (FMode.fpcOrdinal() == 5) {
															Class StackTempClassRef21 = Class.forName("[B");
															Class StackTempClassRef22 = Class.forName("[[B");
															new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCCM", new Class[]{StackTempClassRef21, Integer.TYPE, StackTempClassRef22, Integer.TYPE, Integer.TYPE}).fpcDeepCopy(
																	FInternalEncryptFunction);
															initializeCCM();
														} else{
															// this mode binds no processing function here
															if (FMode.fpcOrdinal() == 7)
															return;
														else
															throw new EElSymmetricCryptoError(88076, "Invalid cipher mode of operation");
															}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}

			}
		} catch (Throwable ex) {
			// Checked reflection exceptions and the mode error both leave through rethrow$.
			throw rethrow$(ex);
		}
	}

}
