package obnorix.ZIP;

/**
 * Unit placed after the last unit of a strong-encryption chain; it passes the data on unchanged
 * and records the ZIP hash algorithm id the chain was set up with.
 */
class TElZipStrongEncryptionHashingUnit extends TElZipProcessingUnit
{
    protected int FHashAlgorithm;

    public TElZipStrongEncryptionHashingUnit()
    {
        super();
        FHashAlgorithm = 0;
    }

    @Override
    public void processBlock(byte[] buf, int offset, int[] size)
    {
        FProcessedData += size[0];
        doOutputData(buf, offset, size[0]);
    }

    public int getHashAlgorithm()
    {
        return FHashAlgorithm;
    }

    public void setHashAlgorithm(int value)
    {
        FHashAlgorithm = value;
    }
}
