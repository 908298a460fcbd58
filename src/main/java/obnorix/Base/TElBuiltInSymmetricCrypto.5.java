package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

// Update and size-estimation logic for built-in symmetric block and stream ciphers,
// plus key expansion hooks.
public class TElBuiltInSymmetricCrypto extends DestructibleObject {
	protected long FAEADASize;
	protected long FAEADPSize;
	protected byte[] FTail;
	protected TSBGCMContext FGCMCtx = new TSBGCMContext();
	protected TSBSymmetricCryptoProcessingFunction FInternalEncryptFunction = new TSBSymmetricCryptoProcessingFunction();
	protected TSBBuiltInSymmetricCryptoMode FMode;
	protected int FBlockSize;
	protected boolean FAssociatedData;
	protected TSBBuiltInSymmetricCipherPadding FPadding;

    /**
     * Reports the bytes written through outputSize[0]; on entry outputSize[0] holds the capacity
     * of output[0] from outputOffset.
     */
    public final void encryptUpdate(byte[] input, int offset, int count, byte[][] output, int outputOffset, int[] outputSize) {
        int n = 0;
        int resultingLength = 0;
        if (count == 0) {
            outputSize[0] = 0;
            return ;
        }

        // modes 3 and 4 are processed without block buffering
        if (getIsStreamCipher() || (FMode.fpcOrdinal() == 4) || (FMode.fpcOrdinal() == 3))
        {
            resultingLength = count;
        }
        else 
        {       
            // In modes 5, 6 and 8, associated data yields no output.
            if (((FMode.fpcOrdinal() == 6) || (FMode.fpcOrdinal() == 5) || (FMode.fpcOrdinal() == 8)) && FAssociatedData)
            {
                resultingLength = 0;
            }
            else 
            {
                n = count;
                if (FTail != null)
                    n = n + FTail.length;
                // Only whole blocks are emitted and the rest stays in FTail; e.g. block 16, tail
                // 5, count 30 gives n 35 and 32 output bytes.
                resultingLength = n - (n % FBlockSize);
            }
        }

        boolean buffCheck = false;
        if ((output[0] == null) || (output[0].length == 0) || (outputSize[0] == 0))
            buffCheck = true;

        // Size query: a null or empty buffer, or a capacity of 0, returns the needed size without
        // touching state. It reports 1 rather than 0.
        if (buffCheck)
        {
            if (resultingLength != 0)
                outputSize[0] = resultingLength;
            else 
                outputSize[0] = 1;
            return ;
        }      

        // This check runs before the length counters or FTail change, so a failed call leaves the
        // state as it was.
        if (outputSize[0] < resultingLength)
            throw new EElSymmetricCryptoError(88080, "Buffer too small");


        // Byte counts for associated data and plaintext are kept apart and grow with every
        // accepted call.
        if (FMode.fpcOrdinal() == 5)
        {
            // AAD or plaintext
            if (!FAssociatedData)
                FAEADPSize = FAEADPSize + count;
            else    
                FAEADASize = FAEADASize + count;
        }
        else if (FMode.fpcOrdinal() == 6)
        {
            if (!FAssociatedData)
                FGCMCtx.PSize = FGCMCtx.PSize + count;
            else 
                FGCMCtx.ASize = FGCMCtx.ASize + count;
        }

        if (!getIsStreamCipher() && (FMode.fpcOrdinal() != 4) && (FMode.fpcOrdinal() != 3))
        {
            n = 0;
            if (FTail != null)
                n = FTail.length;
            if (n + count >= FBlockSize)
            {
                int blockCount = 0;
                if (n > 0)
                {
                    // using tail
                    FTail = (byte[])ArrayHelper.resize(FTail, new byte[FBlockSize], false, true);
                    // Fills the tail to one full block from the front of the input.
                    SBBufferUtils.sbMove(input, offset, FTail, n, FBlockSize - n);
                    TSBSymmetricCryptoProcessingFunction tmpFunc = FInternalEncryptFunction;
                    byte[][] v7 = new byte[1][];
                    ArrayHelper.clear(v7, 0);
                    v7[0] = output[0];
                    tmpFunc.invoke(FTail, 0, v7, outputOffset, FBlockSize);
                    output[0] = v7[0];
                    offset = offset + FBlockSize - n;
                    outputOffset = outputOffset + FBlockSize;
                    // Counts whole blocks left after filling the tail; e.g. block 16, tail 5,
                    // count 30: 11 bytes fill it, 19 remain, so 1 block and a new tail of 3.
                    blockCount = (count - FBlockSize + n) / FBlockSize;
                    FTail = (byte[])ArrayHelper.resize(FTail, new byte[(count - FBlockSize + n) % FBlockSize], false, true);
                    if ((FTail != null) && (FTail.length > 0))
                        SBBufferUtils.sbMove(input, offset + FBlockSize * blockCount, FTail, 0, FTail != null ?  (int) FTail.length : 0);
                }
                else 
                {
                    // With associated data resultingLength is 0 in modes 5, 6 and 8, so blocks are
                    // counted from count instead.
                    if (!FAssociatedData)
                        blockCount = resultingLength / FBlockSize;
                    else 
                        blockCount = count / FBlockSize;
                    FTail = (byte[])ArrayHelper.resize(FTail, new byte[count % FBlockSize], false, true);
                    if ((FTail != null) && (FTail.length > 0))
                        SBBufferUtils.sbMove(input, offset + FBlockSize * blockCount, FTail, 0, FTail != null ?  (int) FTail.length : 0);
                }

                if (blockCount > 0)
                {
                    TSBSymmetricCryptoProcessingFunction tmpFunc = FInternalEncryptFunction;
                    byte[][] v7 = new byte[1][];
                    ArrayHelper.clear(v7, 0);
                    v7[0] = output[0];
                    tmpFunc.invoke(input, offset, v7, outputOffset, FBlockSize * blockCount);
                    output[0] = v7[0];
                }
            }
            else 
            {
                // Less than one block in total, so the input is only appended to FTail and nothing
                // is written.
                FTail = (byte[])ArrayHelper.resize(FTail, new byte[n + count], false, true);
                SBBufferUtils.sbMove(input, offset, FTail, n, count);
            }
        }
        else if (!getIsStreamCipher())
        {
            TSBSymmetricCryptoProcessingFunction tmpFunc = FInternalEncryptFunction;
            byte[][] v7 = new byte[1][];
            ArrayHelper.clear(v7, 0);
            v7[0] = output[0];
            tmpFunc.invoke(input, offset, v7, outputOffset, count);
            output[0] = v7[0];
        }
        else 
        {
            byte[][] v7 = new byte[1][];
            ArrayHelper.clear(v7, 0);
            v7[0] = output[0];
            encryptStreamBlock(input, offset, v7, outputOffset, count);
            output[0] = v7[0];
        }


        outputSize[0] = resultingLength;
    }

    public final int estimatedOutputSize(int dataSize, boolean final_) {
        int result = 0;
        if (getIsStreamCipher() || (FMode.fpcOrdinal() == 3) || (FMode.fpcOrdinal() == 4))
        {
            result = dataSize;
        }
        else if (final_)
        {
            // Padding modes 1 and 2 always add bytes, a full block when already aligned; e.g.
            // block 16: 30 gives 32, 32 gives 48.
            if ((FPadding.fpcOrdinal() == 1) || (FPadding.fpcOrdinal() == 2))
                result = dataSize + FBlockSize - dataSize % FBlockSize;
            else if (FPadding.fpcOrdinal() == 0)
                result = dataSize;
            else
                throw new EElSymmetricCryptoError(88076, "Unrecognized padding mode");
        }
        else 
        {
            // For a non-final call the estimate is dataSize and leaves out any bytes held in
            // FTail.
            if ((FPadding.fpcOrdinal() == 1) || (FPadding.fpcOrdinal() == 2) || (FPadding.fpcOrdinal() == 0))
                result = dataSize;
            else
                throw new EElSymmetricCryptoError(88076, "Unrecognized padding mode");
        }


        return result;
    }

    /**
     * Always throws; this class has no secondary key.
     */
    public void expandSecondaryKeyForEncryption(){
        throw new EElSymmetricCryptoError(88076, "Unsupported feature");
    }

    public void expandKeyForEncryption(){
    }

    public void expandKeyForDecryption(){
    }

}
