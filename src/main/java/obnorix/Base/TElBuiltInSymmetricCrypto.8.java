package obnorix.Base;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

/**
 * Block-mode decryption built on encryptBlock16/encryptBlock8 and decryptBlock16/decryptBlock8.
 * Output goes to OutBuf[0]. FVector, FBytesLeft, FAEADY and FGCMCtx carry over between calls, so
 * chunks of one stream must arrive in order.
 */
public class TElBuiltInSymmetricCrypto extends DestructibleObject {

	/**
	 * Running CCM MAC block. Each step replaces it with the encryption of itself XOR the next
	 * input block.
	 */
	protected byte[] FAEADY;
	
	protected TSBGCMContext FGCMCtx = new TSBGCMContext();
	
	protected boolean FAssociatedData;
	
	protected int FBlockSize;
	
	/**
	 * Bytes of the current CFB keystream block not yet used. It equals FBlockSize when nothing is
	 * pending.
	 */
	protected int FBytesLeft;
	
	protected byte[] FVector;
	
	/**
	 * Only whole blocks are processed. With Size 40 and a 16-byte block, 32 bytes are handled and
	 * the last 8 are ignored.
	 */
	public void internalDecryptCCM(byte[] Buf, int BufOffset, byte[][] OutBuf, int OutBufOffset, int Size) 
	{
		int i = 0;
		int i0 = 0;
		byte b = 0;
		byte[] ABlockBytes = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[FBlockSize], false, true);
		int blockCount = Size / FBlockSize;

		// Associated data is only fed into the MAC. OutBuf is not written.
		if (FAssociatedData)
		{				
			for (i = 0; i < blockCount ; i++)
			{
				for (i0 = 0; i0 < this.FBlockSize ; i0++)
				{
				    ABlockBytes[i0] = (byte) ((Buf[BufOffset + i0] & 0xFF) ^ (FAEADY[i0] & 0xFF));
				}
				int[] AI0 = new int[1];
				int[] AI1 = new int[1];
				int[] AI2 = new int[1];
				int[] AI3 = new int[1];
				blockToUints16(ABlockBytes, AI0, AI1, AI2, AI3);
				BufOffset += FBlockSize;

				encryptBlock16(AI0, AI1, AI2, AI3);

				uIntsToBlock16(AI0[0], AI1[0], AI2[0], AI3[0], FAEADY);
			}
		}
		else
		{
			for (i = 0; i < blockCount  ; i++)
			{
				// keystream block from the current counter
				int[] AI0 = new int[1];
				int[] AI1 = new int[1];
				int[] AI2 = new int[1];
				int[] AI3 = new int[1];
				blockToUints16(FVector, AI0, AI1, AI2, AI3);

				encryptBlock16(AI0, AI1, AI2, AI3);

				uIntsToBlock16(AI0[0], AI1[0], AI2[0], AI3[0], ABlockBytes);
				
				for (i0 = 0; i0 < FBlockSize  ; i0++)
				{
					// Each keystream byte is read before ABlockBytes[i0] is overwritten with the
					// MAC input, so one scratch block serves both.
					b = (byte) ((Buf[BufOffset + i0] & 0xFF) ^ (ABlockBytes[i0] & 0xFF));
					OutBuf[0][OutBufOffset + i0] = b;
					ABlockBytes[i0] = (byte) ((FAEADY[i0] & 0xFF) ^ (b & 0xFF));
				}
				BufOffset += FBlockSize;
				OutBufOffset += FBlockSize;

				// MAC over the recovered plaintext
				AI0 = new int[1];
				AI1 = new int[1];
				AI2 = new int[1];
				AI3 = new int[1];
				blockToUints16(ABlockBytes, AI0, AI1, AI2, AI3);

				encryptBlock16(AI0, AI1, AI2, AI3);

				uIntsToBlock16(AI0[0], AI1[0], AI2[0], AI3[0], FAEADY);

				// The same array is passed as input and output. FVector is taken back from
				// counterOut in case a different array is returned.
				byte[][] counterIn = new byte[1][];
				ArrayHelper.initArray(counterIn, 0);
				counterIn[0] = FVector;
				byte[][] counterOut = new byte[1][];
				ArrayHelper.initArray(counterOut, 0);
				counterOut[0] = FVector;
				SBCryptoProvBuiltInSym.ccmInc24(counterIn, counterOut);
				FVector = counterOut[0];
			}
		}

		byte[][] byteArrayHolder = new byte[1][];
		ArrayHelper.initArray(byteArrayHolder, 0);
		byteArrayHolder[0] = ABlockBytes;
		// The scratch block held keystream and MAC input, so it is handed to releaseArray once no
		// step needs it.
		SBUtils.releaseArray(byteArrayHolder);
	}
	
	/**
	 * CFB decryption on 16-byte blocks, with FVector as the feedback register. Pending keystream
	 * from an earlier call is used first, then whole blocks, then a tail that leaves keystream
	 * pending for the next call.
	 */
	public void internalDecryptCFB816(byte[] Buf, int BufOffset, byte[][] OutBuf, int OutBufOffset, int Size)
	{
		int i = 0;
		int i2 = 0;
		int j = Size;
		int k = 0;

		int len2 = 0;
			
		int n = FVector != null ? FVector.length : 0;
			
		// Rejects a null or wrongly sized vector before any state changes.
		if (n != FBlockSize)
		{
				throw new EElSymmetricCryptoError(88070, "Invalid key material");
		}
			
		n = FBytesLeft;
		len2 = FBlockSize;
				
		// Uses pending keystream left by a partial block from the last call.
		if (len2 > n)
		{
			i = (int) SBUtils.min((long) n, (long) j);
			
			for (i2 = 0; i2 < i ; i2++)
			{
			    OutBuf[0][OutBufOffset + i2] = (byte) ((Buf[BufOffset + i2] & 0xFF) ^ (FVector[i2] & 0xFF));
			}
			// Shifts the used keystream out and appends ciphertext. With a tail of 5, FVector is
			// K[5..16)||C[0..5). Once the other 11 bytes arrive, FVector holds the whole
			// ciphertext block, which is the next feedback.
			for (i2 = 0; i2 < FBlockSize - i  ; i2++)
			{
			    FVector[i2] = (byte) (FVector[i2 + i] & 0xFF);
			}
			for (i2 = FBlockSize - i   ; i2 < FBlockSize   ; i2++)
			{
			    FVector[i2] = (byte) (Buf[BufOffset + i2 + i - FBlockSize] & 0xFF);
			}
			FBytesLeft -= i;
			OutBufOffset += i;
			BufOffset += i;
			j -= i;
			
			if (FBytesLeft == 0)
			{
				FBytesLeft =len2;
			}
		}
		
		int[] vec0 = new int[1];
		int[] vec1 = new int[1];
		int[] vec2 = new int[1];
		int[] vec3 = new int[1];
		blockToUints16(FVector, vec0, vec1, vec2, vec3);
		int x0 = vec0[0];
		int x1 = vec1[0];
		int x2 = vec2[0];
		int x3 = vec3[0];

		i = j / FBlockSize;

		for (i2 = 0; i2 < i  ; i2++)
		{
			int[] AI0 = new int[] { x0 };
			int[] AI1 = new int[] { x1 };
			int[] AI2 = new int[] { x2 };
			int[] AI3 = new int[] { x3 };

			encryptBlock16(AI0, AI1, AI2, AI3);
			
			int AI00 = AI0[0];
			// Feedback is the incoming ciphertext, not the output. The words use little-endian
			// packing in the layout uIntsToBlock16 stores at the end, so both must agree.
			x0 = (int)((Buf[BufOffset]& 0xFF))  | (((int)((Buf[BufOffset + 1] & 0xFF)) << 8))
					| ((int)((Buf[BufOffset + 2] & 0xFF)) << 16) | ((int)((Buf[BufOffset + 3] & 0xFF)) << 24);
			
			int AI11 = AI1[0];
			x1 = (int)((Buf[BufOffset + 4] & 0xFF)) | ((int)((Buf[BufOffset + 5] & 0xFF)) << 8) | ((int)((Buf[BufOffset + 6] & 0xFF)) << 16) | ((int)((Buf[BufOffset + 7] & 0xFF)) << 24);
			
			int AI22 = AI2[0];
			x2 = (int)((Buf[BufOffset + 8] & 0xFF)) | ((int)((Buf[BufOffset + 9] & 0xFF)) << 8)
					| ((int)((Buf[BufOffset + 10] & 0xFF)) << 16) | ((int)((Buf[BufOffset + 11] & 0xFF)) << 24);
			
			int AI33 = AI3[0];
			x3 = (int)((Buf[BufOffset + 12] & 0xFF)) | ((int)((Buf[BufOffset + 13] & 0xFF)) << 8)
					| ((int)((Buf[BufOffset + 14] & 0xFF)) << 16) | ((int)((Buf[BufOffset + 15] & 0xFF)) << 24);
			
			int y0 = AI00 ^ x0;
			int y1 = AI11 ^ x1;
			int y2 = AI22 ^ x2;
			int y3 = AI33 ^ x3;
			
			OutBuf[0][OutBufOffset] = (byte) (y0 & 0xFF);
			OutBuf[0][OutBufOffset + 1] = (byte) ((y0 >>> 8) & 0xFF);
			OutBuf[0][OutBufOffset + 2] = (byte) ((y0 >>> 16) & 0xFF);
			OutBuf[0][OutBufOffset + 3] = (byte) ((y0 >>> 24) & 0xFF);
			OutBuf[0][OutBufOffset + 4] = (byte) (y1 & 0xFF);
			OutBuf[0][OutBufOffset + 5] = (byte) ((y1 >>> 8) & 0xFF);
			OutBuf[0][OutBufOffset + 6] = (byte) ((y1 >>> 16) & 0xFF);
			OutBuf[0][OutBufOffset + 7] = (byte) ((y1 >>> 24) & 0xFF);
			OutBuf[0][OutBufOffset + 8] = (byte) (y2 & 0xFF);
			OutBuf[0][OutBufOffset + 9] = (byte) ((y2 >>> 8) & 0xFF);
			OutBuf[0][OutBufOffset + 10] = (byte) ((y2 >>> 16) & 0xFF);
			OutBuf[0][OutBufOffset + 11] = (byte) ((y2 >>> 24) & 0xFF);
			OutBuf[0][OutBufOffset + 12] = (byte) (y3 & 0xFF);
			OutBuf[0][OutBufOffset + 13] = (byte) ((y3 >>> 8) & 0xFF);
			OutBuf[0][OutBufOffset + 14] = (byte) ((y3 >>> 16) & 0xFF);
			OutBuf[0][OutBufOffset + 15] = (byte) ((y3 >>> 24) & 0xFF);
			BufOffset += 16;
			OutBufOffset += 16;
		}
		
		// Bytes left after whole blocks, always below FBlockSize.
		i = j - FBlockSize * i;

		if (i <= 0)
		{
			// Saves the last ciphertext block as feedback for the next call.
			uIntsToBlock16(x0, x1, x2, x3, FVector);
		}
		else
		{
			int[] AI0 = new int[] { x0 };
			int[] AI1 = new int[] { x1 };
			int[] AI2 = new int[] { x2 };
			int[] AI3 = new int[] { x3 };

			// Reached only with FBytesLeft equal to FBlockSize. Afterwards FBytesLeft is between 1
			// and FBlockSize - 1.
			encryptBlock16(AI0, AI1, AI2, AI3);

			uIntsToBlock16(AI0[0], AI1[0], AI2[0], AI3[0], FVector);
			
			for (i2 = 0; i2 < i  ; i2++)
			{
			    OutBuf[0][OutBufOffset + i2] = (byte) ((Buf[BufOffset + i2] & 0xFF) ^ (FVector[i2] & 0xFF));
			}
			
			for (i2 = 0 ; i2 < FBlockSize - i  ; i2++)
			{
	            FVector[i2] = (byte)(FVector[i2 + i] & 0xFF);
			}
			for (k = FBlockSize - i; k < FBlockSize; k++)
			{
			    FVector[k] = (byte) (Buf[BufOffset + k + i - FBlockSize] & 0xFF);
			}
			
			FBytesLeft -= i;
			if (FBytesLeft == 0)
			{
				FBytesLeft = FBlockSize;
			}
		}
	}

	/**
	 * Same scheme as internalDecryptCFB816, but on 8-byte blocks held as two words.
	 */
	public void internalDecryptCFB88(byte[] Buf, int BufOffset, byte[][] OutBuf, int OutBufOffset, int Size) 
	{
		int i = 0;
		int j = Size;
		int k = 0;
		int l = 0;
		int n = FVector!= null?FVector.length:0;
		if (n != FBlockSize)
		{
			throw new EElSymmetricCryptoError(88070, "Invalid key material");
		}
		n = FBytesLeft;
		l = FBlockSize;			
		if (l > n)
		{
			i = (int) SBUtils.min((long) n, (long) j);
			for (k = 0; k < i  ; k++)
			{
                OutBuf[0][OutBufOffset + k] = (byte) ((Buf[BufOffset + k] & 0xFF) ^ (FVector[k] & 0xFF));
			}
			for (k = 0; k < FBlockSize - i  ; k++)
			{
				FVector[k] = (byte) (FVector[k + i] & 0xFF);
			}
			for (k = FBlockSize - i   ; k < FBlockSize   ; k++)
			{
				FVector[k] = (byte) (Buf[BufOffset + k + i - FBlockSize] & 0xFF);
			}
			FBytesLeft -= i;
			OutBufOffset += i;
			BufOffset += i;
			j -= i;
			if (FBytesLeft == 0)
			{
				FBytesLeft =l;
			}
		}
		int[] vec0 = new int[1];
		int[] vec1 = new int[1];
		blockToUInts8(FVector, vec0, vec1);
		
		int AI0 = vec0[0];
		int AI1 = vec1[0];
		i = j / FBlockSize;
		for (l = 0; l < i  ; l++)
		{
			int i_[] = new int[]{0};
			i_[0] = AI0;
			int i_1[] = new int[]{0};
			i_1[0] = AI1;
			encryptBlock8(i_, i_1);
			AI0 = (int)((Buf[BufOffset + 0] & 0xFF)) | ((int)((Buf[BufOffset + 1] & 0xFF)) << 8) | ((int)((Buf[BufOffset + 2] & 0xFF)) << 16) | ((int)((Buf[BufOffset + 3] & 0xFF)) << 24);
			AI1 = (int)((Buf[BufOffset + 4] & 0xFF)) | ((int)((Buf[BufOffset + 5] & 0xFF)) << 8) | ((int)((Buf[BufOffset + 6] & 0xFF)) << 16) | ((int)((Buf[BufOffset + 7] & 0xFF)) << 24);
			int out0 = i_[0] ^ AI0;
			int out1 = i_1[0] ^ AI1;
			OutBuf[0][OutBufOffset] = (byte) (out0 & 0xFF);
			OutBuf[0][OutBufOffset + 1] = (byte) ((out0 >>> 8) & 0xFF);
			OutBuf[0][OutBufOffset + 2] = (byte) ((out0 >>> 16) & 0xFF);
			OutBuf[0][OutBufOffset + 3] = (byte) ((out0 >>> 24) & 0xFF);
			OutBuf[0][OutBufOffset + 4] = (byte) (out1 & 0xFF);
			OutBuf[0][OutBufOffset + 5] = (byte) ((out1 >>> 8) & 0xFF);
			OutBuf[0][OutBufOffset + 6] = (byte) ((out1 >>> 16) & 0xFF);
			OutBuf[0][OutBufOffset + 7] = (byte) ((out1 >>> 24) & 0xFF);
			BufOffset += 8;
			OutBufOffset += 8;
		}
		i = j - FBlockSize * i;
		if (i <= 0)
		{
			uIntsToBlock8(AI0, AI1, FVector);
		}
		else
		{
			int i_[] = new int[]{0};
			i_[0] = AI0;
			int i_1[] = new int[]{0};
			i_1[0] = AI1;
			encryptBlock8(i_, i_1);
			uIntsToBlock8(i_[0], i_1[0], FVector);
	        for(k =0; k < i ; k++)
	        {
	        	OutBuf[0][OutBufOffset + k] = (byte)((Buf[BufOffset + k] & 0xFF) ^ (FVector[k] & 0xFF));
	        }
	        for(k = 0 ; k < FBlockSize - i ; k++)
	        {
	        	FVector[k] =(byte) (FVector[k + i] &0xFF);
	        }
	        for(k = FBlockSize - i ; k < FBlockSize; k++)
	        {
	        	FVector[k] = (byte) (Buf[BufOffset + k + i - FBlockSize] & 0xFF);
	        }
	        FBytesLeft -= i;
	        if(FBytesLeft == 0)
	        {
	        	FBytesLeft = FBlockSize;
	        }
		}
	}

	/**
	 * Stateless 16-byte block decryption. Only whole blocks are processed, and trailing bytes are
	 * ignored.
	 */
	public void internalDecryptECB16(byte[] Buf, int BufOffset, byte[][] OutBuf, int OutBufOffset, int Size) 
	{
		int i = Size / FBlockSize;
		for (int l = 0; l < i  ; l++)
		{
			int i_ = (int)((Buf[BufOffset + 0] & 0xFF)) | ((int)((Buf[BufOffset + 1] & 0xFF)) << 8) | ((int)((Buf[BufOffset + 2] & 0xFF)) << 16) | ((int)((Buf[BufOffset + 3] & 0xFF)) << 24);
			int i_1 = (int)((Buf[BufOffset + 4] & 0xFF)) | ((int)((Buf[BufOffset + 5] & 0xFF)) << 8) | ((int)((Buf[BufOffset + 6] & 0xFF)) << 16) | ((int)((Buf[BufOffset + 7] & 0xFF)) << 24);
			int i_2 = (int)((Buf[BufOffset + 8] & 0xFF)) | ((int)((Buf[BufOffset + 9] & 0xFF)) << 8) | ((int)((Buf[BufOffset + 10] & 0xFF)) << 16) | ((int)((Buf[BufOffset + 11] & 0xFF)) << 24);
			int i_3 = (int)((Buf[BufOffset + 12] & 0xFF)) | ((int)((Buf[BufOffset + 13] & 0xFF)) << 8) | ((int)((Buf[BufOffset + 14] & 0xFF)) << 16) | ((int)((Buf[BufOffset + 15] & 0xFF)) << 24);
			BufOffset += 16;
			int i_array[] = new int[]{0};
			i_array[0] = i_;
			int i_array1[] = new int[]{0};
			i_array1[0] = i_1;
			int i_array2[] = new int[]{0};
			i_array2[0] = i_2;
			int i_array3[] = new int[]{0};
			i_array3[0] = i_3;
			decryptBlock16(i_array, i_array1, i_array2, i_array3);
			i_ = i_array[0];
			i_1 = i_array1[0];
			i_2 = i_array2[0];
			i_3 = i_array3[0];
			OutBuf[0][OutBufOffset + 0 ] = (byte) (i_ & 0xFF);
			OutBuf[0][OutBufOffset + 1 ]= (byte) ((i_ >> 8) & 0xFF);
			OutBuf[0][OutBufOffset + 2 ]= (byte) ((i_ >> 16) & 0xFF);
			OutBuf[0][OutBufOffset + 3 ]= (byte) ((i_ >> 24) & 0xFF);
			OutBuf[0][OutBufOffset + 4 ]= (byte) (i_1 & 0xFF);
			OutBuf[0][OutBufOffset + 5 ]= (byte) ((i_1 >> 8) & 0xFF);
			OutBuf[0][OutBufOffset + 6 ]= (byte) ((i_1 >> 16) & 0xFF);
			OutBuf[0][OutBufOffset + 7 ]= (byte) ((i_1 >> 24) & 0xFF);
			OutBuf[0][OutBufOffset + 8 ]= (byte) (i_2 & 0xFF);
			OutBuf[0][OutBufOffset + 9 ]= (byte) ((i_2 >> 8) & 0xFF);
			OutBuf[0][OutBufOffset + 10] = (byte) ((i_2 >> 16) & 0xFF);
			OutBuf[0][OutBufOffset + 11] = (byte) ((i_2 >> 24) & 0xFF);
			OutBuf[0][OutBufOffset + 12] = (byte) (i_3 & 0xFF);
			OutBuf[0][OutBufOffset + 13] = (byte) ((i_3 >> 8) & 0xFF);
			OutBuf[0][OutBufOffset + 14] = (byte) ((i_3 >> 16) & 0xFF);
			OutBuf[0][OutBufOffset + 15] = (byte) ((i_3 >> 24) & 0xFF);
			OutBufOffset += 16;
		}
	
	}

	/**
	 * Stateless 8-byte block decryption. Only whole blocks are processed, and trailing bytes are
	 * ignored.
	 */
	public void internalDecryptECB8(byte[] Buf, int BufOffset, byte[][] OutBuf, int OutBufOffset, int Size) 
	{
		int i = Size / FBlockSize;
		for (int l = 0; l < i  ; l++)
		{
			int i_ = (int)((Buf[BufOffset + 0] & 0xFF)) | ((int)((Buf[BufOffset + 1] & 0xFF)) << 8) | ((int)((Buf[BufOffset + 2] & 0xFF)) << 16) | ((int)((Buf[BufOffset + 3] & 0xFF)) << 24);
			int i_1 = (int)((Buf[BufOffset + 4] & 0xFF)) | ((int)((Buf[BufOffset + 5] & 0xFF)) << 8) | ((int)((Buf[BufOffset + 6] & 0xFF)) << 16) | ((int)((Buf[BufOffset + 7] & 0xFF)) << 24);
			BufOffset += 8;
			int i_array[] = new int[]{0};
			i_array[0] = i_;
			int i_array1[] = new int[]{0};
			i_array1[0] = i_1;
			decryptBlock8(i_array, i_array1);
			i_ = i_array[0];
			i_1 = i_array1[0];
			OutBuf[0][OutBufOffset + 0] = (byte) (i_ & 0xFF);
			OutBuf[0][OutBufOffset + 1] = (byte) ((i_ >> 8) & 0xFF);
			OutBuf[0][OutBufOffset + 2] = (byte) ((i_ >> 16) & 0xFF);
			OutBuf[0][OutBufOffset + 3] = (byte) ((i_ >> 24) & 0xFF);
			OutBuf[0][OutBufOffset + 4] = (byte) (i_1 & 0xFF);
			OutBuf[0][OutBufOffset + 5] = (byte) ((i_1 >> 8) & 0xFF);
			OutBuf[0][OutBufOffset + 6] = (byte) ((i_1 >> 16) & 0xFF);
			OutBuf[0][OutBufOffset + 7] = (byte) ((i_1 >> 24) & 0xFF);
			OutBufOffset += 8;
		}
	}

	/**
	 * GCM decryption of whole blocks. GHASH takes the ciphertext, and the counter in FGCMCtx
	 * advances once per block.
	 */
	public void internalDecryptGCM(byte[] Buf, int BufOffset, byte[][] OutBuf, int OutBufOffset, int Size) 
	{
		int l = 0;
		byte[] ABlockBytes = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[FBlockSize], false, true);
		int i = Size / FBlockSize;
		if (!FAssociatedData)
		{
			for (l = 0; l < i  ; l++)
			{
				SBBufferUtils.sbMove(Buf, BufOffset, ABlockBytes, 0, FBlockSize);
				// The ciphertext must be hashed before ABlockBytes is overwritten with keystream.
				ghashUpdate(ABlockBytes);
				int i_ [] = new int[]{0};
				i_[0] = FGCMCtx.IV0;
				int i_1 [] = new int[]{0};
				i_1[0] = FGCMCtx.IV1;
				int i_2 [] = new int[]{0};
				i_2[0] = FGCMCtx.IV2;
				int i_3 [] = new int[]{0};
				i_3[0] = FGCMCtx.IV3;
				encryptBlock16(i_, i_1, i_2, i_3);
				uIntsToBlock16(i_[0], i_1[0], i_2[0], i_3[0], ABlockBytes);
				int len = FBlockSize;
				for (int n = 0; n < len  ;n++)
				{
					OutBuf[0][OutBufOffset + n] = (byte)((Buf[BufOffset + n] & 0xFF ) ^ (ABlockBytes[n] & 0xFF));
				}
				// Only IV3 changes, so a carry never reaches IV0 to IV2.
				OutBufOffset = OutBufOffset + FBlockSize;
				BufOffset = BufOffset + FBlockSize;
				// big-endian increment of the counter word
				FGCMCtx.IV3 = SBUtils.swapUInt32(SBUtils.swapUInt32((FGCMCtx.IV3))+1);
			}
		}
		else
		{
			// Associated data is only hashed. OutBuf is not written.
			for (l = 0; l < i  ; l++)
			{
				SBBufferUtils.sbMove(Buf, BufOffset, ABlockBytes, 0, FBlockSize);
				ghashUpdate(ABlockBytes);
				BufOffset += 16;
			}
		}

		byte[][] byteArrayHolder = new byte[1][];
		ArrayHelper.initArray(byteArrayHolder, 0);
		byteArrayHolder[0] = ABlockBytes;
		SBUtils.releaseArray(byteArrayHolder);
	}

}
