package obnorix.ZIP;

/**
 * First unit of a tar entry's chain: passes the entry's bytes on unchanged, to the next unit or
 * to the output stream.
 */
public class TElTarProcessingUnit extends TElArcProcessingUnit
{
    protected TElTarArchiveDirectoryEntry FProcessingEntry;

    public TElTarProcessingUnit()
    {
        super();
        FProcessingEntry = null;
    }

    @Override
    public void Destroy()
    {
        // The entry belongs to the archive, so only the reference is dropped.
        FProcessingEntry = null;
        super.Destroy();
    }

    @Override
    public void processBlock(byte[] buf, int bufOffset, int[] size)
    {
        FProcessedData += size[0];
        doOutputData(buf, bufOffset, size[0]);
    }

    public TElTarArchiveDirectoryEntry getProcessingEntry()
    {
        return FProcessingEntry;
    }

    public void setProcessingEntry(TElTarArchiveDirectoryEntry value)
    {
        FProcessingEntry = value;
    }
}
