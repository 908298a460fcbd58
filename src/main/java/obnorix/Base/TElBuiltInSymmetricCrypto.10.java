package obnorix.Base;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

/**
 * Block-mode encryption state: FVector is the feedback register or counter, and FBytesLeft counts
 * the keystream bytes still unused in the current block. FBytesLeft equal to FBlockSize means no
 * block is open. Results are written into the array Out[0].
 */
public class TElBuiltInSymmetricCrypto extends DestructibleObject {
	protected int FBytesLeft;

	protected byte[] FTail;
	protected byte[] FVector;
	protected int FBlockSize;
	protected boolean FCTRLittleEndian;

	/**
	 * CFB encryption over 16-byte blocks. Count bytes are read from buff at pos and written at
	 * OutBegin_Renamed. A call may stop mid-block, and the next call continues from there. FVector
	 * must be exactly FBlockSize bytes long, otherwise error 88070 is thrown.
	 */
	public void internalEncryptCFB816(byte [] buff, int pos, byte [] [] Out, int OutBegin_Renamed, int Count) {
		int i ;
		byte c ;
		int blocks;
		int d0, d1, d2, d3, Count_Assert;

		int size = (FVector != null ? FVector.length : 0);

		if (size != FBlockSize)
			throw new EElSymmetricCryptoError(88070, "Invalid key material");

		// first use up the rest of the previously started block
		if (FBlockSize > FBytesLeft) {
			int tblocks = (int) SBUtils.min((long) FBytesLeft, (long) Count);
			// tblocks is less than FBytesLeft when Count is short, and then the block stays open
			// after this call.
			for (i = 0; i <= tblocks - 1; i++) {
				c = buff[i + pos];

				Out[0][OutBegin_Renamed + i] = (byte)(((FVector[i] & 0xFF) ^ (c & 0xFF)) & 0xff);
			}

			// FVector keeps the unused keystream at its front and the ciphertext already produced
			// behind it. Shifting left by tblocks and appending new ciphertext means that once the
			// block is used up, FVector holds the whole ciphertext block, which is the next
			// feedback input. Example with 16 bytes: after 5 bytes, FVector[0..10] holds keystream
			// bytes 5..15 and FVector[11..15] holds ciphertext 0..4; 11 more bytes make it
			// ciphertext 0..15.
			for (i = 0; i <= FBlockSize - tblocks - 1; i++) {
				FVector[i] = (byte)((FVector[i + tblocks]) & 0xFF);
			}

			for (i = FBlockSize - tblocks; i <= FBlockSize - 1; i++) {
				FVector[i] = (byte)((Out[0][OutBegin_Renamed + i + tblocks - FBlockSize]) & 0xFF);
			}

			FBytesLeft = FBytesLeft - tblocks;

			OutBegin_Renamed = OutBegin_Renamed + tblocks;
			pos = pos + tblocks;
			Count = Count - tblocks;

			if (FBytesLeft == 0)
				FBytesLeft = FBlockSize;
		}

		int xd0Ref[] = new int[1];
		int xd1Ref[] = new int[1];
		int xd2Ref[] = new int[1];
		int xd3Ref[] = new int[1];	
		blockToUints16(FVector, xd0Ref, xd1Ref, xd2Ref, xd3Ref);
		int xd0 = xd0Ref[0];
		int xd1 = xd1Ref[0];
		int xd2 = xd2Ref[0];
		int xd3 = xd3Ref[0];

		blocks = Count / FBlockSize;

		// Each pass consumes exactly 16 bytes, the size split across xd0..xd3.
		for (i = 0; i <= blocks - 1; i++) {
			d0 = xd0 ;
			d1 = xd1 ;
			d2 = xd2 ;
			d3 = xd3 ;
			int yd0Ref[] = new int[1];
			int yd1Ref[] = new int[1];
			int yd2Ref[] = new int[1];
			int yd3Ref[] = new int[1];
			yd0Ref[0] = d0;
			yd1Ref[0] = d1;
			yd2Ref[0] = d2;
			yd3Ref[0] = d3;
			encryptBlock16(yd0Ref, yd1Ref, yd2Ref, yd3Ref);
			d0 = yd0Ref[0];
			d1 = yd1Ref[0];
			d2 = yd2Ref[0];
			d3 = yd3Ref[0];
			// The encrypted register xored with plaintext read as little-endian words gives the
			// ciphertext, which is also the register for the next block. All input bytes are read
			// before any output byte is written, so buff and Out[0] may be the same range.
			yd0Ref[0] = (d0 ^ ((((buff[1 + pos] & 0xFF) << 8) | (buff[0 + pos] & 0xFF)) | (((buff[2 + pos] & 0xFF) << 16) | ((buff[3 + pos] & 0xFF) << 24))));
			xd0 = yd0Ref[0];
			yd1Ref[0] = (d1 ^ ((((buff[5 + pos] & 0xFF) << 8) | (buff[4 + pos] & 0xFF)) | (((buff[6 + pos] & 0xFF) << 16) | ((buff[7 + pos] & 0xFF) << 24))));
			xd1 = yd1Ref[0];
			yd2Ref[0] = (d2 ^ ((((buff[9 + pos] & 0xFF) << 8) | (buff[8 + pos] & 0xFF)) | (((buff[10 + pos] & 0xFF) << 16) | ((buff[11 + pos] & 0xFF) << 24))));
			xd2 = yd2Ref[0];
			yd3Ref[0] = (d3 ^ ((((buff[13 + pos] & 0xFF) << 8) | (buff[12 + pos] & 0xFF)) | (((buff[14 + pos] & 0xFF) << 16) | ((buff[15 + pos] & 0xFF) << 24))));
			xd3 = yd3Ref[0];

			// store the ciphertext little-endian at the output position
			Out[0][OutBegin_Renamed] = (byte)(xd0 & 0xFF);
			Out[0][OutBegin_Renamed + 1] = (byte)((xd0 >>> 8) & 0xFF);
			Out[0][OutBegin_Renamed + 2] = (byte)((xd0 >>> 16) & 0xFF);
			Out[0][OutBegin_Renamed + 3] = (byte)((xd0 >>> 24) & 0xFF);
			Out[0][OutBegin_Renamed + 4] = (byte)(xd1 & 0xFF);
			Out[0][OutBegin_Renamed + 5] = (byte)((xd1 >>> 8) & 0xFF);
			Out[0][OutBegin_Renamed + 6] = (byte)((xd1 >>> 16) & 0xFF);
			Out[0][OutBegin_Renamed + 7] = (byte)((xd1 >>> 24) & 0xFF);
			Out[0][OutBegin_Renamed + 8] = (byte)(xd2 & 0xFF);
			Out[0][OutBegin_Renamed + 9] = (byte)((xd2 >>> 8) & 0xFF);
			Out[0][OutBegin_Renamed + 10] = (byte)((xd2 >>> 16) & 0xFF);
			Out[0][OutBegin_Renamed + 11] = (byte)((xd2 >>> 24) & 0xFF);
			Out[0][OutBegin_Renamed + 12] = (byte)(xd3 & 0xFF);
			Out[0][OutBegin_Renamed + 13] = (byte)((xd3 >>> 8) & 0xFF);
			Out[0][OutBegin_Renamed + 14] = (byte)((xd3 >>> 16) & 0xFF);
			Out[0][OutBegin_Renamed + 15] = (byte)((xd3 >>> 24) & 0xFF);

			pos = pos + 16;
			OutBegin_Renamed = OutBegin_Renamed + 16;
		}

		Count_Assert = Count - blocks * FBlockSize;

		// With no leftover bytes, the last ciphertext block is stored back as the feedback
		// register.
		if (Count_Assert <= 0) {
			uIntsToBlock16(xd0, xd1, xd2, xd3, FVector);
		}
		else {
			d0 = xd0 ;
			d1 = xd1 ;
			d2 = xd2 ;
			d3 = xd3 ;
				
			int yd0Ref[] = new int[1];
			int yd1Ref[] = new int[1];
			int yd2Ref[] = new int[1];
			int yd3Ref[] = new int[1];
			yd0Ref[0] = d0;
			yd1Ref[0] = d1;
			yd2Ref[0] = d2;
			yd3Ref[0] = d3;
			encryptBlock16(yd0Ref, yd1Ref, yd2Ref, yd3Ref);
			d0 = yd0Ref[0];
			d1 = yd1Ref[0];
			d2 = yd2Ref[0];
			d3 = yd3Ref[0];
			
			// FVector now holds a fresh keystream block. FBytesLeft equals FBlockSize on this
			// path, because the opening step either finished the open block or left Count at 0.
			uIntsToBlock16(d0, d1, d2, d3, FVector);
			

			for (i = 0; i <= Count_Assert - 1; i++) {
				c = buff[i + pos];
				Out[0][OutBegin_Renamed + i] = (byte)((((FVector[i] & 0xFF) ^ (c & 0xFF))) & 0xff);
			}

			for (i = 0; i <= FBlockSize - Count_Assert - 1; i++)
				FVector[i] = (byte)((FVector[i + Count_Assert]) & 0xFF);
			for (i = FBlockSize - Count_Assert; i <= FBlockSize - 1; i++)
				FVector[i] = (byte)((Out[0][OutBegin_Renamed + i + Count_Assert - FBlockSize]) & 0xFF);

			FBytesLeft = FBytesLeft - Count_Assert;

			if (FBytesLeft == 0)
				FBytesLeft = FBlockSize;
		}
	}

	/**
	 * Same scheme as internalEncryptCFB816, for 8-byte blocks held in two words.
	 */
	public void internalEncryptCFB88(byte [] buff, int pos, byte [] [] Out, int OutBegin_Renamed, int Count) {
		int i ;
		byte c ;
		int blocks;

		int d0, d1, Count_Assert;

		int size = (FVector != null ? FVector.length : 0);

		if (size != FBlockSize)
			throw new EElSymmetricCryptoError(88070, "Invalid key material");

		// first use up the rest of the previously started block
		if (FBlockSize > FBytesLeft) {
			int tblocks = (int) SBUtils.min((long) FBytesLeft, (long) Count);
			for (i = 0; i <= tblocks - 1; i++) {
				c = buff[i + pos];

				Out[0][OutBegin_Renamed + i] = (byte)(((FVector[i] & 0xFF) ^ (c & 0xFF)) & 0xff);
			}

			// Same FVector layout as the 16-byte variant: remaining keystream at the front,
			// produced ciphertext appended behind it.
			for (i = 0; i <= FBlockSize - tblocks - 1; i++) {
				FVector[i] = (byte)((FVector[i + tblocks]) & 0xFF);
			}

			for (i = FBlockSize - tblocks; i <= FBlockSize - 1; i++) {
				FVector[i] = (byte)((Out[0][OutBegin_Renamed + i + tblocks - FBlockSize]) & 0xFF);
			}


			FBytesLeft = FBytesLeft - tblocks;

			OutBegin_Renamed = OutBegin_Renamed + tblocks;
			pos = pos + tblocks;
			Count = Count - tblocks;

			if (FBytesLeft == 0)
				FBytesLeft = FBlockSize;
		}

		int xd0Ref[] = new int[1];
		int xd1Ref[] = new int[1];
		blockToUInts8(FVector, xd0Ref, xd1Ref);
		int xd0 = xd0Ref[0];
		int xd1 = xd1Ref[0];

		blocks = Count / FBlockSize;

		// Each pass consumes exactly 8 bytes.
		for (i = 0; i <= blocks - 1; i++) {
			d0 = xd0 ;
			d1 = xd1 ;
			int yd0Ref[] = new int[1];
			int yd1Ref[] = new int[1];
			yd0Ref[0] = d0;
			yd1Ref[0] = d1;
			encryptBlock8(yd0Ref, yd1Ref);
			xd0 = yd0Ref[0];
			xd1 = yd1Ref[0];

			// Encrypted register xored with little-endian plaintext gives the ciphertext, which
			// feeds the next block.
			yd0Ref[0] = (xd0 ^ ((((buff[1 + pos] & 0xFF) << 8) | (buff[0 + pos] & 0xFF)) | (((buff[2 + pos] & 0xFF) << 16) | ((buff[3 + pos] & 0xFF) << 24))));
			xd0 = yd0Ref[0];
			yd1Ref[0] = (xd1 ^ ((((buff[5 + pos] & 0xFF) << 8) | (buff[4 + pos] & 0xFF)) | (((buff[6 + pos] & 0xFF) << 16) | ((buff[7 + pos] & 0xFF) << 24))));
			xd1 = yd1Ref[0];

			// store the ciphertext little-endian at the output position
			Out[0][OutBegin_Renamed] = (byte)(xd0 & 0xFF);
			Out[0][OutBegin_Renamed + 1] = (byte)((xd0 >>> 8) & 0xFF);
			Out[0][OutBegin_Renamed + 2] = (byte)((xd0 >>> 16) & 0xFF);
			Out[0][OutBegin_Renamed + 3] = (byte)((xd0 >>> 24) & 0xFF);
			Out[0][OutBegin_Renamed + 4] = (byte)(xd1 & 0xFF);
			Out[0][OutBegin_Renamed + 5] = (byte)((xd1 >>> 8) & 0xFF);
			Out[0][OutBegin_Renamed + 6] = (byte)((xd1 >>> 16) & 0xFF);
			Out[0][OutBegin_Renamed + 7] = (byte)((xd1 >>> 24) & 0xFF);

			pos = pos + 8;
			OutBegin_Renamed = OutBegin_Renamed + 8;
		}

		Count_Assert = Count - blocks * FBlockSize;

		if (Count_Assert <= 0) {
			uIntsToBlock8(xd0, xd1, FVector);
		}
		else {
			d0 = xd0 ;
			d1 = xd1 ;
			int yd0Ref[] = new int[1];
			int yd1Ref[] = new int[1];
			yd0Ref[0] = d0;
			yd1Ref[0] = d1;
			encryptBlock8(yd0Ref, yd1Ref);
			d0 = yd0Ref[0];
			d1 = yd1Ref[0];
			uIntsToBlock8(d0, d1, FVector);

			for (i = 0; i <= Count_Assert - 1; i++) {
				c = buff[i + pos];
				Out[0][OutBegin_Renamed + i] = (byte)((((FVector[i] & 0xFF) ^ (c & 0xFF))) & 0xff);
			}

			for (i = 0; i <= FBlockSize - Count_Assert - 1; i++)
				FVector[i] = (byte)((FVector[i + Count_Assert]) & 0xFF);
			for (i = FBlockSize - Count_Assert; i <= FBlockSize - 1; i++)
				FVector[i] = (byte)((Out[0][OutBegin_Renamed + i + Count_Assert - FBlockSize]) & 0xFF);


			FBytesLeft = FBytesLeft - Count_Assert;

			if (FBytesLeft == 0)
				FBytesLeft = FBlockSize;
		}
	}

	/**
	 * CTR encryption over 16-byte blocks. FVector holds the counter and FTail the keystream of the
	 * current block. The FBytesLeft unused bytes of FTail start at FTail[FBlockSize - FBytesLeft].
	 */
	public void internalEncryptCTR16(byte [] buff, int pos, byte [] [] Out, int OutBegin_Renamed, int Count) {
		int blocks;
		

		int size = (FVector != null ? FVector.length : 0);

		if (size != FBlockSize)
			throw new EElSymmetricCryptoError(88070, "Invalid key material");

		int xd0Ref[] = new int[1];
		int xd1Ref[] = new int[1];
		int xd2Ref[] = new int[1];
		int xd3Ref[] = new int[1];		
		// Counter words are loaded before the opening step because finishing the open block
		// advances them.
		blockToUints16(FVector, xd0Ref, xd1Ref, xd2Ref, xd3Ref);
		int xd0 = xd0Ref[0];
		int xd1 = xd1Ref[0];
		int xd2 = xd2Ref[0];
		int xd3 = xd3Ref[0];

		// first use up the keystream left in FTail
		if (FBlockSize > FBytesLeft) {
			int tblocks = (int) SBUtils.min((long) FBytesLeft, (long) Count);
			for (int i = 0; i <= tblocks - 1; i++) {				
				// Example: with FBlockSize 16 and FBytesLeft 11, the bytes used start at FTail[5].
				Out[0][OutBegin_Renamed + i] = (byte)(((FTail[FBlockSize - FBytesLeft + i] & 0xFF) ^ (buff[i + pos] & 0xFF)) & 0xff);
			}

			FBytesLeft = FBytesLeft - tblocks;

			OutBegin_Renamed = OutBegin_Renamed + tblocks;
			pos = pos + tblocks;
			Count = Count - tblocks;

			// The counter moves on only once the stored keystream is used up, since FTail was
			// produced from the current counter value.
			if (FBytesLeft == 0) {
				// advance the counter; the xor with 0x80000000 makes the comparisons unsigned
				if (FCTRLittleEndian && ((xd0 ^ 0x80000000) < (0xFFFFFFFF ^ 0x80000000)))
					xd0++;
				else if (!FCTRLittleEndian && ((xd3 ^ 0x80000000) < (0xFF000000 ^ 0x80000000)))
					xd3 += 0x1000000;
				else
				{
					int xd0Inc[] = new int[1];
					int xd1Inc[] = new int[1];
					int xd2Inc[] = new int[1];
					int xd3Inc[] = new int[1];
					xd0Inc[0] = xd0;
					xd1Inc[0] = xd1;
					xd2Inc[0] = xd2;
					xd3Inc[0] = xd3;
					incrementCounter16(xd0Inc, xd1Inc, xd2Inc, xd3Inc);
					xd0 = xd0Inc[0];
					xd1 = xd1Inc[0];
					xd2 = xd2Inc[0];
					xd3 = xd3Inc[0];
				}

				FBytesLeft = FBlockSize;
			}
		}

		blocks = Count / FBlockSize;

		for (int i = 0; i <= blocks - 1; i++) {
			int d0 = xd0 ;
			int d1 = xd1 ;
			int d2 = xd2 ;
			int d3 = xd3;
			
			int yd0Ref[] = new int[1];
			int yd1Ref[] = new int[1];
			int yd2Ref[] = new int[1];
			int yd3Ref[] = new int[1];
			yd0Ref[0] = d0;
			yd1Ref[0] = d1;
			yd2Ref[0] = d2;
			yd3Ref[0] = d3;
			encryptBlock16(yd0Ref, yd1Ref, yd2Ref, yd3Ref);
			d0 = yd0Ref[0];
			d1 = yd1Ref[0];
			d2 = yd2Ref[0];
			d3 = yd3Ref[0];
			

			Out[0][OutBegin_Renamed] = (byte)(((buff[pos + 0] & 0xFF) ^ ((d0)) & 0xFF) & 0xff);
			Out[0][OutBegin_Renamed + 1] = (byte)(((buff[pos + 1] & 0xFF) ^ (((d0) >>> 8) & 0xFF)) & 0xff);
			Out[0][OutBegin_Renamed + 2] = (byte)(((buff[pos + 2] & 0xFF) ^ (((d0) >>> 16) & 0xFF)) & 0xff);
			Out[0][OutBegin_Renamed + 3] = (byte)(((buff[pos + 3] & 0xFF) ^ (((d0) >>> 24))) & 0xff);

			Out[0][OutBegin_Renamed + 4] = (byte)(((buff[pos + 4] & 0xFF) ^ ((d1)) & 0xFF) & 0xff);
			Out[0][OutBegin_Renamed + 5] = (byte)(((buff[pos + 5] & 0xFF) ^ (((d1) >>> 8) & 0xFF)) & 0xff);
			Out[0][OutBegin_Renamed + 6] = (byte)(((buff[pos + 6] & 0xFF) ^ (((d1) >>> 16) & 0xFF)) & 0xff);
			Out[0][OutBegin_Renamed + 7] = (byte)(((buff[pos + 7] & 0xFF) ^ (((d1) >>> 24))) & 0xff);

			Out[0][OutBegin_Renamed + 8] = (byte)(((buff[pos + 8] & 0xFF) ^ ((d2)) & 0xFF) & 0xff);
			Out[0][OutBegin_Renamed + 9] = (byte)(((buff[pos + 9] & 0xFF) ^ (((d2) >>> 8) & 0xFF)) & 0xff);
			Out[0][OutBegin_Renamed + 10] = (byte)(((buff[pos + 10] & 0xFF) ^ (((d2) >>> 16) & 0xFF)) & 0xff);
			Out[0][OutBegin_Renamed + 11] = (byte)(((buff[pos + 11] & 0xFF) ^ (((d2) >>> 24))) & 0xff);

			Out[0][OutBegin_Renamed + 12] = (byte)(((buff[pos + 12] & 0xFF) ^ ((d3)) & 0xFF) & 0xff);
			Out[0][OutBegin_Renamed + 13] = (byte)(((buff[pos + 13] & 0xFF) ^ (((d3) >>> 8) & 0xFF)) & 0xff);
			Out[0][OutBegin_Renamed + 14] = (byte)(((buff[pos + 14] & 0xFF) ^ (((d3) >>> 16) & 0xFF)) & 0xff);
			Out[0][OutBegin_Renamed + 15] = (byte)(((buff[pos + 15] & 0xFF) ^ (((d3) >>> 24))) & 0xff);

			pos = pos + 16;
			OutBegin_Renamed = OutBegin_Renamed + 16;


			// Little-endian counters bump xd0 unless it is 0xFFFFFFFF. The other order adds
			// 0x1000000, which raises the top byte of xd3 and cannot carry while that byte is
			// below 0xFF. Example: 0xFE000000 becomes 0xFF000000, while 0xFF000000 goes to
			// incrementCounter16.
			if (FCTRLittleEndian && ((xd0 ^ 0x80000000) < (0xFFFFFFFF ^ 0x80000000)))
				xd0++;
			else if (!FCTRLittleEndian && ((xd3 ^ 0x80000000) < (0xFF000000 ^ 0x80000000)))
				xd3 += 0x1000000;
			else
			{
				int xd0Inc[] = new int[1];
				int xd1Inc[] = new int[1];
				int xd2Inc[] = new int[1];
				int xd3Inc[] = new int[1];
				xd0Inc[0] = xd0;
				xd1Inc[0] = xd1;
				xd2Inc[0] = xd2;
				xd3Inc[0] = xd3;
				incrementCounter16(xd0Inc, xd1Inc, xd2Inc, xd3Inc);
				xd0 = xd0Inc[0];
				xd1 = xd1Inc[0];
				xd2 = xd2Inc[0];
				xd3 = xd3Inc[0];
			}
		}

		int Count_Assert = Count - blocks * FBlockSize;

		if (Count_Assert > 0) {
			int d0 = xd0 ;
			int d1 = xd1 ;
			int d2 = xd2 ;
			int d3 = xd3 ;
			int yd0Ref[] = new int[1];
			int yd1Ref[] = new int[1];
			int yd2Ref[] = new int[1];
			int yd3Ref[] = new int[1];
			yd0Ref[0] = d0;
			yd1Ref[0] = d1;
			yd2Ref[0] = d2;
			yd3Ref[0] = d3;
			encryptBlock16(yd0Ref, yd1Ref, yd2Ref, yd3Ref);
			d0 = yd0Ref[0];
			d1 = yd1Ref[0];
			d2 = yd2Ref[0];
			d3 = yd3Ref[0];
			
			// keep the keystream block in FTail for the next call
			uIntsToBlock16(d0, d1, d2, d3, FTail = (byte[])ArrayHelper.resize(FTail, new byte[FBlockSize], false, true));

			for (int i = 0; i <= Count_Assert - 1; i++) {				
				Out[0][OutBegin_Renamed + i] = (byte)(((FTail[i] & 0xFF) ^ (buff[i + pos] & 0xFF)) & 0xff);
			}

			// The counter stays at this block's value here and is advanced when a later call uses
			// up FTail.
			FBytesLeft =  FBlockSize - Count_Assert;

			if (FBytesLeft == 0) {
				if (FCTRLittleEndian && ((xd0 ^ 0x80000000) < (0xFFFFFFFF ^ 0x80000000)))
					xd0++;
				else if (!FCTRLittleEndian && ((xd3 ^ 0x80000000) < (0xFF000000 ^ 0x80000000)))
					xd3 += 0x1000000;
				else
				{
					int xd0Inc[] = new int[1];
					int xd1Inc[] = new int[1];
					int xd2Inc[] = new int[1];
					int xd3Inc[] = new int[1];
					xd0Inc[0] = xd0;
					xd1Inc[0] = xd1;
					xd2Inc[0] = xd2;
					xd3Inc[0] = xd3;
					incrementCounter16(xd0Inc, xd1Inc, xd2Inc, xd3Inc);
					xd0 = xd0Inc[0];
					xd1 = xd1Inc[0];
					xd2 = xd2Inc[0];
					xd3 = xd3Inc[0];
				}

				FBytesLeft = FBlockSize;
			}
		}

		// The counter is written back so the next call continues from it.
		uIntsToBlock16(xd0, xd1, xd2, xd3, FVector);
	}

}
