package obnorix.Base;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElBuiltInSymmetricCrypto extends DestructibleObject  {

	protected TSBSymmetricCryptoProcessingFunction FInternalDecryptFunction = new TSBSymmetricCryptoProcessingFunction();

	protected byte[] FTail;
	protected byte[] FPadBytes;
	protected byte[] FVector;
	protected byte[] FNonce;
	protected byte[] FAEADCtr0;
	protected byte[] FAEADY;
	protected long FAEADASize;
	protected long FAEADPSize;
	protected byte[] FGCMH;
	protected int FTagSize;
	protected TElCustomCryptoKey FKeyMaterial;
	protected TSBBuiltInSymmetricCipherPadding FPadding;
	protected boolean FAssociatedData;
	protected TSBBuiltInSymmetricCryptoMode FMode;
	protected int FBlockSize;
	protected byte[] FOID;

	/**
	 * Each buffer is handed to SBUtils.releaseArray through a one-element holder so the call can
	 * replace the reference, and the field takes back whatever the holder then contains.
	 * FKeyMaterial is only dropped here, not destroyed. The base Destroy runs last.
	 */
	@Override
	public void Destroy()
	{
		byte[][] tempRef_nonce = new byte[1][];
		ArrayHelper.fillEmpty(tempRef_nonce, 0);
		tempRef_nonce[0] = FNonce;
		SBUtils.releaseArray(tempRef_nonce);
		FNonce = tempRef_nonce[0];
		byte[][] tempRef_gcmh = new byte[1][];
		ArrayHelper.fillEmpty(tempRef_gcmh, 0);
		tempRef_gcmh[0] = FGCMH;
		SBUtils.releaseArray(tempRef_gcmh);
		FGCMH = tempRef_gcmh[0];
		byte[][] tempRef_aeady = new byte[1][];
		ArrayHelper.fillEmpty(tempRef_aeady, 0);
		tempRef_aeady[0] = FAEADY;
		SBUtils.releaseArray(tempRef_aeady);
		FAEADY = tempRef_aeady[0];
		byte[][] tempRef_aeadctr0 = new byte[1][];
		ArrayHelper.fillEmpty(tempRef_aeadctr0, 0);
		tempRef_aeadctr0[0] = FAEADCtr0;
		SBUtils.releaseArray(tempRef_aeadctr0);
		FAEADCtr0 = tempRef_aeadctr0[0];
		byte[][] tempRef_vector = new byte[1][];
		ArrayHelper.fillEmpty(tempRef_vector, 0);
		tempRef_vector[0] = FVector;
		SBUtils.releaseArray(tempRef_vector);
		FVector = tempRef_vector[0];
		byte[][] tempRef_tail = new byte[1][];
		ArrayHelper.fillEmpty(tempRef_tail, 0);
		tempRef_tail[0] = FTail;
		SBUtils.releaseArray(tempRef_tail);
		FTail = tempRef_tail[0];
		byte[][] tempRef_padBytes = new byte[1][];
		ArrayHelper.fillEmpty(tempRef_padBytes, 0);
		tempRef_padBytes[0] = FPadBytes;
		SBUtils.releaseArray(tempRef_padBytes);
		FPadBytes = tempRef_padBytes[0];
		byte[][] tempRef_oid = new byte[1][];
		ArrayHelper.fillEmpty(tempRef_oid, 0);
		tempRef_oid[0] = FOID;
		SBUtils.releaseArray(tempRef_oid);
		FOID = tempRef_oid[0];
		FKeyMaterial = null;
		super.Destroy();
	}

	protected TSBGCMContext FGCMCtx = new TSBGCMContext();

	
	/**
	 * Builds the final block from fewer than FBlockSize input bytes; InpSize equal to or above
	 * FBlockSize is rejected. Mode 0 returns only the input bytes, so its result is shorter than a
	 * block.
	 */
	public final byte[] addPadding(byte[] InpBuf, int Offset, int InpSize)
	{
		byte[] Result = new byte[0];
		if (FBlockSize <= InpSize)
			throw new EElSymmetricCryptoError(88080, "Buffer too small");
		switch (FPadding.fpcOrdinal())
		{
			case 0:
			{
				// no padding
				Result = (byte[]) ArrayHelper.resize(Result, new byte[InpSize], false, true);
				if (InpSize > 0)
					SBBufferUtils.sbMove(InpBuf, Offset, Result, 0, InpSize);
				break;
			}
			case 2:
			{
				// zero bytes, the last byte holds the data length
				Result = (byte[]) ArrayHelper.resize(Result, new byte[FBlockSize], false, true);
				SBBufferUtils.sbMove(InpBuf, Offset, Result, 0, InpSize);
				// Fills indices InpSize to FBlockSize - 2. With block 8 and 5 data bytes, indices
				// 5 and 6 become zero and index 7 holds 5.
				for (int i = InpSize - 1, stop = FBlockSize - 2; i++ < stop;)
					Result[i] = (byte)0;
				Result[FBlockSize - 1] = (byte)(InpSize & 0xFF);
				break;
			}
			case 1:
			{
				// every padding byte holds the padding length
				Result = (byte[]) ArrayHelper.resize(Result, new byte[FBlockSize], false, true);
				SBBufferUtils.sbMove(InpBuf, Offset, Result, 0, InpSize);
				// Fills indices InpSize to FBlockSize - 1. With block 16 and 10 data bytes, six
				// bytes of value 6 follow the data; empty input yields a whole block of padding.
				for (int i = InpSize - 1, stop = FBlockSize - 1; i++ < stop;)
					Result[i] = (byte)((FBlockSize - InpSize) & 0xFF);
				break;
			}
			default:
			{
				throw new EElSymmetricCryptoError(88076, "Unrecognized padding mode");
			}

		}
		return Result;
	}

	/**
	 * Reads Buf[0..7] as two little-endian 32-bit words, so bytes 01 02 03 04 become 0x04030201 in
	 * Buf0. Buf must hold at least 8 bytes.
	 */
	public final void blockToUInts8(byte[] Buf, int[] Buf0, int[] Buf1)
	{
		int UIntFromBytes_tmpVar = 0;
		Buf0[0] = 0;
		Buf1[0] = 0;
		UIntFromBytes_tmpVar = (int)Buf[1] & 0xFF;
		UIntFromBytes_tmpVar = UIntFromBytes_tmpVar << 8 | ((int)Buf[0] & 0xFF);
		UIntFromBytes_tmpVar = UIntFromBytes_tmpVar | (((int)Buf[2]) & 0xFF) << 16;
		UIntFromBytes_tmpVar = UIntFromBytes_tmpVar | (((int)Buf[3]) & 0xFF) << 24;
		Buf0[0] = UIntFromBytes_tmpVar;
		UIntFromBytes_tmpVar = (int)Buf[5] & 0xFF;
		UIntFromBytes_tmpVar = UIntFromBytes_tmpVar << 8 | ((int)Buf[4] & 0xFF);
		UIntFromBytes_tmpVar = UIntFromBytes_tmpVar | (((int)Buf[6]) & 0xFF) << 16;
		UIntFromBytes_tmpVar = UIntFromBytes_tmpVar | (((int)Buf[7]) & 0xFF) << 24;
		Buf1[0] = UIntFromBytes_tmpVar;
	}

	/**
	 * Same little-endian layout over Buf[0..15], giving four words in byte order.
	 */
	public final void blockToUints16(byte[] Buf, int[] Buf0, int[] Buf1, int[] Buf2, int[] Buf3)
	{
		int UIntFromBytes_tmpVar = 0;
		Buf0[0] = 0;
		Buf1[0] = 0;
		Buf2[0] = 0;
		Buf3[0] = 0;
		UIntFromBytes_tmpVar = (int)Buf[1] & 0xFF;
		UIntFromBytes_tmpVar = UIntFromBytes_tmpVar << 8 | ((int)Buf[0] & 0xFF);
		UIntFromBytes_tmpVar = UIntFromBytes_tmpVar | (((int)Buf[2]) & 0xFF) << 16;
		UIntFromBytes_tmpVar = UIntFromBytes_tmpVar | (((int)Buf[3]) & 0xFF) << 24;
		Buf0[0] = UIntFromBytes_tmpVar;
		UIntFromBytes_tmpVar = (int)Buf[5] & 0xFF;
		UIntFromBytes_tmpVar = UIntFromBytes_tmpVar << 8 | ((int)Buf[4] & 0xFF);
		UIntFromBytes_tmpVar = UIntFromBytes_tmpVar | (((int)Buf[6]) & 0xFF) << 16;
		UIntFromBytes_tmpVar = UIntFromBytes_tmpVar | (((int)Buf[7]) & 0xFF) << 24;
		Buf1[0] = UIntFromBytes_tmpVar;
		UIntFromBytes_tmpVar = (int)Buf[9] & 0xFF;
		UIntFromBytes_tmpVar = UIntFromBytes_tmpVar << 8 | ((int)Buf[8] & 0xFF);
		UIntFromBytes_tmpVar = UIntFromBytes_tmpVar | (((int)Buf[10]) & 0xFF) << 16;
		UIntFromBytes_tmpVar = UIntFromBytes_tmpVar | (((int)Buf[11]) & 0xFF) << 24;
		Buf2[0] = UIntFromBytes_tmpVar;
		UIntFromBytes_tmpVar = (int)Buf[13] & 0xFF;
		UIntFromBytes_tmpVar = UIntFromBytes_tmpVar << 8 | ((int)Buf[12] & 0xFF);
		UIntFromBytes_tmpVar = UIntFromBytes_tmpVar | (((int)Buf[14]) & 0xFF) << 16;
		UIntFromBytes_tmpVar = UIntFromBytes_tmpVar | (((int)Buf[15]) & 0xFF) << 24;
		Buf3[0] = UIntFromBytes_tmpVar;
	}

	/**
	 * Left empty here: a cipher that does not override the block methods leaves the words as they
	 * were read.
	 */
	public void encryptBlock8(int[] block0, int[] block1)
	{
		// implemented by descendant ciphers
	}


	public void encryptBlock16(int[] block0, int[] block1, int[] block2, int[] block3)
	{
		// implemented by descendant ciphers
	}

	public void decryptBlock8(int[] block0, int[] block1)
	{
		// implemented by descendant ciphers
	}


	public void decryptBlock16(int[] block0, int[] block1, int[] block2, int[] block3)
	{
		// implemented by descendant ciphers
	}

	/**
	 * Handles only block sizes 8 and 16; for any other size dst is left untouched. The result is
	 * written into dst[0], which the caller supplies.
	 */
	public final void encryptBlockArr(byte[] src, byte[][] dst)
	{
		if (getBlockSize() == 8)
		{
			int[] ui0 = new int[1];
			int[] tempRef_ui0 = new int[1];
			int[] tempRef_ui1 = new int[1];
			blockToUInts8(src, tempRef_ui0, tempRef_ui1);
			ui0[0] = tempRef_ui0[0];
			int[] ui1 = {tempRef_ui1[0]};
			encryptBlock8(ui0, ui1);
			uIntsToBlock8(ui0[0], ui1[0], dst[0]);
		}
		else if (getBlockSize() == 16)
		{
			int[] ui0 = new int[1];
			int[] tempRef_ui0 = new int[1];
			int[] tempRef_ui1 = new int[1];
			int[] tempRef_ui2 = new int[1];
			int[] tempRef_ui3 = new int[1];
			blockToUints16(src, tempRef_ui0, tempRef_ui1, tempRef_ui2, tempRef_ui3);
			ui0[0] = tempRef_ui0[0];
			int ui1Value = tempRef_ui1[0];
			int ui2Value = tempRef_ui2[0];
			int ui3Value = tempRef_ui3[0];
			int[] ui1 = {ui1Value};
			int[] ui2 = {ui2Value};
			int[] ui3 = {ui3Value};
			encryptBlock16(ui0, ui1, ui2, ui3);
			uIntsToBlock16(ui0[0], ui1[0], ui2[0], ui3[0], dst[0]);
		}
	}

	public final void decryptBlockArr(byte[] src, byte[][] dst)
	{
		if (getBlockSize() == 8)
        {
            int[] ui0 = new int[1];
            int[] tempRef_ui0 = new int[1];
            int[] tempRef_ui1 = new int[1];
            blockToUInts8(src, tempRef_ui0, tempRef_ui1);
            ui0[0] = tempRef_ui0[0];
            int[] ui1 = {tempRef_ui1[0]};
            decryptBlock8(ui0, ui1);
            uIntsToBlock8(ui0[0], ui1[0], dst[0]);
        }
        else if (getBlockSize() == 16)
        {
            int[] ui0 = new int[1];
            int[] tempRef_ui0 = new int[1];
            int[] tempRef_ui1 = new int[1];
            int[] tempRef_ui2 = new int[1];
            int[] tempRef_ui3 = new int[1];
            blockToUints16(src, tempRef_ui0, tempRef_ui1, tempRef_ui2, tempRef_ui3);
            ui0[0] = tempRef_ui0[0];
            int ui1Value = tempRef_ui1[0];
            int ui2Value = tempRef_ui2[0];
            int ui3Value = tempRef_ui3[0];
            int[] ui1 = {ui1Value};
            int[] ui2 = {ui2Value};
            int[] ui3 = {ui3Value};
            decryptBlock16(ui0, ui1, ui2, ui3);
            uIntsToBlock16(ui0[0], ui1[0], ui2[0], ui3[0], dst[0]);
        }
	}

	public void encryptStreamBlock(byte[] src, int srcOffset, byte[][] dst, int dstOffset, int size)
	{
		// implemented by descendant stream ciphers
	}

	public void decryptStreamBlock(byte[] src, int srcOffset, byte[][] dst, int dstOffset, int size)
	{
		// implemented by descendant stream ciphers
	}

	/**
	 * Decrypts what the mode allows now and keeps the rest in FTail. dstSize is capacity on entry
	 * and bytes written on return. With padding, the last whole block is held in FPadBytes, so the
	 * written count can be a block below OutSize. For example, with block 16, no tail, no held
	 * block and 32 input bytes, OutSize is 32 but 16 bytes are written.
	 */
	public final void decryptUpdate(byte[] src, int srcOffset, int srcSize, byte[][] dst, int dstOffset, int[] dstSize)
	{
		byte[] Dummy = new byte[0];

		// shortcut for empty input
		if (srcSize == 0)
		{
			dstSize[0] = 0;
			return;
		}
		int OutSize;
		// Stream ciphers and modes 3 and 4 output exactly the input size. Modes 5 and 6 output
		// nothing here, and mode 8 withholds FTagSize bytes. Other modes output whole blocks of
		// tail plus input, e.g. a 5-byte tail plus 20 input bytes with block 16 gives 16.
		if (getIsStreamCipher() || FMode.fpcOrdinal() == 3 || FMode.fpcOrdinal() == 4)
			OutSize = srcSize;
		else if (FMode.fpcOrdinal() == 5 || FMode.fpcOrdinal() == 6)
			OutSize = 0;
		else if (FMode.fpcOrdinal() == 8)
		{
			if (!FAssociatedData)
			{
				// the trailing tag is never output
				OutSize = (FTail != null ? FTail.length : 0) + srcSize - FTagSize;
				// Clamped so that input shorter than the tag reports no output rather than a
				// negative size.
				if (OutSize < 0)
					OutSize = 0;
			}
			else
				OutSize = 0;
		}
		else
		{
			int totalLen = (FTail != null ? FTail.length : 0) + srcSize;
			OutSize = totalLen - totalLen % FBlockSize;
		}
		// no output buffer given: report the required size only
		if (dst[0] == null || dst[0].length == 0 || dstSize[0] == 0)
		{
			// A zero requirement is reported as 1, so a size query never answers 0. Nothing is
			// buffered or counted on this path.
			if (OutSize != 0)
				dstSize[0] = OutSize;
			else
				dstSize[0] = 1;
			return;
		}
		if (dstSize[0] < OutSize)
			throw new EElSymmetricCryptoError(88080, "Buffer too small");
		// number of processed bytes
		if (FMode.fpcOrdinal() == 5)
		{
			// The counters move only after the size check, so a size query leaves them unchanged.
			// FAssociatedData picks the associated-data or the payload counter.
			if (!FAssociatedData)
				FAEADPSize += srcSize;
			else
				FAEADASize += srcSize;
		}
		else if (FMode.fpcOrdinal() == 6)
		{
			if (!FAssociatedData)
				FGCMCtx.PSize += srcSize;
			else
				FGCMCtx.ASize += srcSize;
		}
		if (getIsStreamCipher())
		{
			byte[][] tempRef_dst = new byte[1][];
			ArrayHelper.fillEmpty(tempRef_dst, 0);
			tempRef_dst[0] = dst[0];
			decryptStreamBlock(src, srcOffset, tempRef_dst, dstOffset, srcSize);
			dst[0] = tempRef_dst[0];
			dstSize[0] = srcSize;
			return;
		}
		if (FMode.fpcOrdinal() == 3 || FMode.fpcOrdinal() == 4)
		{
			// modes that process any amount of data directly
			TSBSymmetricCryptoProcessingFunction tempVar = FInternalDecryptFunction;
			byte[][] tempRef_dst = new byte[1][];
			ArrayHelper.fillEmpty(tempRef_dst, 0);
			tempRef_dst[0] = dst[0];
			tempVar.invoke(src, srcOffset, tempRef_dst, dstOffset, srcSize);
			dst[0] = tempRef_dst[0];
			dstSize[0] = srcSize;
			return;
		}
		if (FMode.fpcOrdinal() == 5 || FMode.fpcOrdinal() == 6)
		{
			// appending to whatever was in FTail, processed in final
			byte[] tail = FTail;
			int tailLen = tail != null ? tail.length : 0;
			// In these modes FTail grows by srcSize on every call.
			SBBufferUtils.sbMove(src, srcOffset, FTail = (byte[]) ArrayHelper.resize(tail, new byte[tailLen + srcSize], false, true),
					tailLen, srcSize);
			// no processed data at this point
			dstSize[0] = 0;
			return;
		}
		if (FMode.fpcOrdinal() == 8)
		{
			byte[] tail = FTail;
			int tailLen = tail != null ? tail.length : 0;
			int totalLen = tailLen + srcSize;
			// keep the tag bytes back while decrypting the payload
			int availLen = !FAssociatedData ? totalLen - FTagSize : totalLen;
			int blockSize = FBlockSize;
			// Rounded down to whole blocks, e.g. 45 available bytes with block 16 give 32.
			int BlockBytes = availLen / blockSize * blockSize;
			int ConsumedBytes;
			int ProducedBytes;
			if (tailLen <= 0)
			{
				ConsumedBytes = 0;
				ProducedBytes = 0;
			}
			else if (BlockBytes >= tailLen)
			{
				// completing the tail with input data
				int chunkLen = (tailLen / blockSize + 1) * blockSize;
				byte[] chunk = (byte[]) ArrayHelper.resize(Dummy, new byte[chunkLen], false, true);
				SBBufferUtils.sbMove(FTail, 0, chunk, 0, tailLen);
				ConsumedBytes = chunkLen - tailLen;
				SBBufferUtils.sbMove(src, srcOffset, chunk, tailLen, ConsumedBytes);
				TSBSymmetricCryptoProcessingFunction tempVar = FInternalDecryptFunction;
				byte[][] tempRef_dst = new byte[1][];
				ArrayHelper.fillEmpty(tempRef_dst, 0);
				tempRef_dst[0] = dst[0];
				tempVar.invoke(chunk, 0, tempRef_dst, dstOffset, chunkLen);
				dst[0] = tempRef_dst[0];
				BlockBytes -= chunkLen;
				srcOffset += ConsumedBytes;
				dstOffset += chunkLen;
				// Associated data goes through the decrypt function but is not counted as output.
				ProducedBytes = FAssociatedData ? 0 : chunkLen;
				FTail = new byte[0];
			}
			else
			{
				// the tail alone holds enough data
				TSBSymmetricCryptoProcessingFunction tempVar = FInternalDecryptFunction;
				byte[][] tempRef_dst = new byte[1][];
				ArrayHelper.fillEmpty(tempRef_dst, 0);
				tempRef_dst[0] = dst[0];
				tempVar.invoke(tail, 0, tempRef_dst, dstOffset, BlockBytes);
				dst[0] = tempRef_dst[0];
				dstOffset += BlockBytes;
				ProducedBytes = !FAssociatedData ? BlockBytes : 0;
				byte[] oldTail = FTail;
				int restLen = tailLen - BlockBytes;
				// The unprocessed tail bytes are shifted to the front before FTail is shrunk to
				// restLen, so their order is kept.
				SBBufferUtils.sbMove(oldTail, BlockBytes, oldTail, 0, restLen);
				FTail = (byte[]) ArrayHelper.resize(FTail, new byte[restLen], false, true);
				ConsumedBytes = 0;
				BlockBytes = 0;
			}
			if (BlockBytes > 0)
			{
				TSBSymmetricCryptoProcessingFunction tempVar = FInternalDecryptFunction;
				byte[][] tempRef_dst = new byte[1][];
				ArrayHelper.fillEmpty(tempRef_dst, 0);
				tempRef_dst[0] = dst[0];
				tempVar.invoke(src, srcOffset, tempRef_dst, dstOffset, BlockBytes);
				dst[0] = tempRef_dst[0];
				srcOffset += BlockBytes;
				if (!FAssociatedData)
					ProducedBytes += BlockBytes;
				ConsumedBytes += BlockBytes;
			}
			// the rest of the input goes to FTail
			byte[] restTail = FTail;
			int restTailLen;
			if (restTail != null)
				restTailLen = restTail.length;
			else
				restTailLen = 0;
			// The src bytes not consumed above are appended, including those withheld for the tag.
			SBBufferUtils.sbMove(src, srcOffset,
					FTail = (byte[]) ArrayHelper.resize(restTail, new byte[restTailLen + srcSize - ConsumedBytes], false, true), restTailLen,
					srcSize - ConsumedBytes);
			dstSize[0] = ProducedBytes;
			return;
		}
		// block modes
		byte[] tail = FTail;
		int tailLen;
		if (tail != null)
			tailLen = tail.length;
		else
			tailLen = 0;
		int totalLen = srcSize + tailLen;
		int blockSize = FBlockSize;
		int Round;
		int CoreProcessedBytes;
		if (totalLen >= blockSize)
		{
			if (tailLen <= 0)
			{
				// With an empty tail, src splits into Round whole blocks and a remainder that
				// becomes FTail. For example, 40 bytes with block 16 give Round 2 and an 8-byte
				// tail copied from offset 32.
				Round = OutSize / blockSize;
				byte[] newTail = (byte[]) ArrayHelper.resize(tail, new byte[srcSize % blockSize], false, true);
				FTail = newTail;
				if (newTail != null && newTail.length > 0)
					SBBufferUtils.sbMove(src, FBlockSize * Round + srcOffset, newTail, 0, newTail.length);
				CoreProcessedBytes = 0;
			}
			else
			{
				// filling the tail up to a complete block
				byte[] newTail = FTail = (byte[]) ArrayHelper.resize(tail, new byte[blockSize], false, true);
				// Since totalLen is at least one block, src holds at least fillLen bytes here,
				// e.g. a 10-byte tail with block 16 takes 6.
				int fillLen = FBlockSize - tailLen;
				SBBufferUtils.sbMove(src, srcOffset, newTail, tailLen, fillLen);
				if (FPadding.fpcOrdinal() == 0)
				{
					TSBSymmetricCryptoProcessingFunction tempVar = FInternalDecryptFunction;
					byte[] fullTail = FTail;
					byte[][] tempRef_dst = new byte[1][];
					ArrayHelper.fillEmpty(tempRef_dst, 0);
					tempRef_dst[0] = dst[0];
					tempVar.invoke(fullTail, 0, tempRef_dst, dstOffset, FBlockSize);
					dst[0] = tempRef_dst[0];
					CoreProcessedBytes = FBlockSize;
				}
				else
				{
					// the last decrypted block is held back in FPadBytes
					// until it is known whether it carries the padding
					byte[] padBytes = FPadBytes;
					// An empty FPadBytes means no block is held yet. Otherwise the held block is
					// written out first and the newly decrypted one replaces it.
					if (padBytes != null && padBytes.length > 0)
					{
						SBBufferUtils.sbMove(padBytes, 0, dst[0], dstOffset, FBlockSize);
						CoreProcessedBytes = FBlockSize;
					}
					else
					{
						FPadBytes = (byte[]) ArrayHelper.resize(padBytes, new byte[FBlockSize], false, true);
						CoreProcessedBytes = 0;
					}
					TSBSymmetricCryptoProcessingFunction tempVar = FInternalDecryptFunction;
					byte[] fullTail = FTail;
					byte[][] tempRef_pad = new byte[1][];
					ArrayHelper.fillEmpty(tempRef_pad, 0);
					tempRef_pad[0] = FPadBytes;
					tempVar.invoke(fullTail, 0, tempRef_pad, 0, FBlockSize);
					FPadBytes = tempRef_pad[0];
				}
				srcOffset += fillLen;
				dstOffset += CoreProcessedBytes;
				int restLen = srcSize - fillLen;
				int restBlockSize = FBlockSize;
				Round = restLen / restBlockSize;
				// What is left after the filled block and Round whole blocks becomes FTail. For
				// example, tail 10, input 30 and block 16 leave 24 after the fill, so Round is 1
				// and 8 bytes remain.
				byte[] restTail = (byte[]) ArrayHelper.resize(FTail, new byte[restLen % restBlockSize], false, true);
				FTail = restTail;
				if (restTail != null && restTail.length > 0)
					SBBufferUtils.sbMove(src, FBlockSize * Round + srcOffset, restTail, 0, restTail.length);
			}
		}
		else
		{
			// not enough data for a block, simply adding it to FTail
			SBBufferUtils.sbMove(src, srcOffset,
					FTail = (byte[]) ArrayHelper.resize(tail, new byte[totalLen], false, true), tailLen, srcSize);
			CoreProcessedBytes = 0;
			Round = 0;
		}
		if (Round > 0)
		{
			if (FPadding.fpcOrdinal() == 0)
			{
				TSBSymmetricCryptoProcessingFunction tempVar = FInternalDecryptFunction;
				byte[][] tempRef_dst = new byte[1][];
				ArrayHelper.fillEmpty(tempRef_dst, 0);
				tempRef_dst[0] = dst[0];
				tempVar.invoke(src, srcOffset, tempRef_dst, dstOffset, Round * FBlockSize);
				dst[0] = tempRef_dst[0];
				CoreProcessedBytes += Round * FBlockSize;
			}
			else
			{
				byte[] padBytes = FPadBytes;
				if (padBytes != null && padBytes.length > 0)
				{
					SBBufferUtils.sbMove(padBytes, 0, dst[0], dstOffset, FBlockSize);
					int heldLen = FBlockSize;
					dstOffset += heldLen;
					CoreProcessedBytes += heldLen;
				}
				else
				{
					FPadBytes = (byte[]) ArrayHelper.resize(padBytes, new byte[FBlockSize], false, true);
				}
				// Of the Round blocks, all but the last go straight to dst; the last is decrypted
				// into FPadBytes.
				if (Round > 1)
				{
					TSBSymmetricCryptoProcessingFunction tempVar = FInternalDecryptFunction;
					byte[][] tempRef_dst = new byte[1][];
					ArrayHelper.fillEmpty(tempRef_dst, 0);
					tempRef_dst[0] = dst[0];
					int directBlocks = Round - 1;
					tempVar.invoke(src, srcOffset, tempRef_dst, dstOffset, directBlocks * FBlockSize);
					dst[0] = tempRef_dst[0];
					int directLen = directBlocks * FBlockSize;
					srcOffset += directLen;
					CoreProcessedBytes = directLen + CoreProcessedBytes;
				}
				TSBSymmetricCryptoProcessingFunction tempVar = FInternalDecryptFunction;
				byte[][] tempRef_pad = new byte[1][];
				ArrayHelper.fillEmpty(tempRef_pad, 0);
				tempRef_pad[0] = FPadBytes;
				tempVar.invoke(src, srcOffset, tempRef_pad, 0, FBlockSize);
				FPadBytes = tempRef_pad[0];
			}
		}
		dstSize[0] = CoreProcessedBytes;
	}

	/**
	 * Returns true to continue. With no handler assigned, or a handler that leaves cancel false,
	 * the result is true; a handler that sets cancel makes it false.
	 */
	public final boolean doProgress(long current, long max)
	{
		boolean result = false;
		TSBBoolean cancel = new TSBBoolean();
		TSBBoolean.assign(false).fpcDeepCopy(cancel);
		TSBProgressEvent event = FOnProgress;
		if (event.method.target != null)
			event.invoke(this, current, max, cancel);
		result = TSBBoolean.not(cancel);
		return result;
	}
	
	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
}
