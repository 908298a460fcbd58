/*
 * Represents a stream directory entry and hands out one lazily created virtual stream over its
 * sectors, counting each hand-out. updateDirectoryEntry copies that stream's size and first sector
 * back into the directory record and sets FChanged only when something differs.
 */
package obnorix.Office;

public class TElCompoundFileStreamEntry extends TElCompoundFileCustomEntry
{
    
    /**
     * Cached virtual stream; null until getVirtualStream first runs.
     */
    TElCompoundFileVirtualStream FStream;
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public TElCompoundFileStreamEntry(TElCompoundFileStorage storage)
    {
    	super(storage);
    }
    
    public TElCompoundFileStreamEntry()
    {
    
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    
    }
    
    @Override
    public void Destroy()
    {
        FStream = null;
        super.Destroy();
    }
    
    public final TElCompoundFileVirtualStream getStream()
    {
        TElCompoundFileVirtualStream result;
        
        result = getVirtualStream();
        return result;
    }
    
    /**
     * Every call, including the one that creates the stream, increments FInstanceCount on the
     * returned stream.
     */
    public final TElCompoundFileVirtualStream getVirtualStream()
    {
        TElCompoundFileVirtualStream result;
        
        result = FStream;
        if (result == null)
        {
            // The comparison is strict: with a cutoff of 4096, a 4095-byte stream goes to the mini
            // stream but a 4096-byte one does not.
            result =  new TElCompoundFileVirtualStream(FStorage, this);
            // streams below the mini-sector cutoff live in the mini stream
            result.init(FDirEntry.StartingSector, FDirEntry.StreamSize, (FStorage.getMiniSectorCutoffSize() & 0xFFFFFFFFL) > FDirEntry.StreamSize);
            FStream = result;
        }
        
        
        result.FInstanceCount = result.FInstanceCount + 1;
        return result;
    }
    
    /**
     * Does nothing when no stream is cached or the storage is read-only.
     */
    public final void updateDirectoryEntry()
    {
        if ((FStream != null)&&(!FStorage.getIsReadOnly()))
        {
            if (FStream.getSize() != FDirEntry.StreamSize)
            {
                FDirEntry.StreamSize = FStream.getSize();
                FChanged = true;
            }
            
            
            // Returns early when the first sector already matches, or when there are no sectors
            // and the record already holds the value createStream assigns to new streams.
            if ((FStream.FSectorsCount > 0)&&(FStream.FSectors[(int) 0] == FDirEntry.StartingSector)||(FStream.FSectorsCount <= 0)&&(FDirEntry.StartingSector ==  0xFFFFFFFE))
            {
                return;
            }
            
            
            if (FStream.FSectorsCount <= 0)
            {
                FDirEntry.StartingSector =  0xFFFFFFFE;
            }
            else
            {
                FDirEntry.StartingSector = FStream.FSectors[(int) 0];
            }
            FChanged = true;
        }
    }
}
