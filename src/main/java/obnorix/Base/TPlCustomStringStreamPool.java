/*
 * Hands out reusable TPlCustomStringStream objects. internalAcquireStream takes the last free
 * stream or makes one through createUnderlyingStream, and internalReleaseStream clears a stream
 * and moves it back to the free list. A stream moves between FFreeStreams and FOccupiedStreams
 * only between FCS.waitToWrite and FCS.done, and Destroy frees everything in both lists.
 */
package obnorix.Base;

public class TPlCustomStringStreamPool extends TSBBaseObject
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public TPlCustomStringStreamPool()
	{
		super();
	    FCS = new TElSharedResource();
	    FFreeStreams = new ArrayList();
	    FOccupiedStreams = new ArrayList();
	}	
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	protected TElSharedResource FCS;
	protected ArrayList/*of TPlCustomStringStream*/ FFreeStreams;
	protected ArrayList/*of TPlCustomStringStream*/ FOccupiedStreams;	
	
	/**
	 * Frees every stream in both lists while FCS is held, then the lists and FCS itself; each
	 * freeAndNil call gets its field in a one-element array, and the field is read back from that
	 * array afterwards.
	 */
	@Override
	public void Destroy()
	{
		int idx1 = 0;
	    FCS.waitToWrite();
	    try
	    {
	        {
                long idxstop = FFreeStreams.getCount() - 1;
                idx1 = 0;
                if (idx1 <= idxstop)
                {
                    do 
                    {
						((TPlCustomStringStream)(FFreeStreams.getItem(idx1))).Free();        
                        idx1++;                
                    }
                    while (idx1 <= idxstop);
                }
	    	}
	    
	        {
                long idxstop = FOccupiedStreams.getCount() - 1;
                idx1 = 0;
                if (idx1 <= idxstop)
                {
                    do 
                    {
                        ((TPlCustomStringStream)(FOccupiedStreams.getItem(idx1))).Free();        
                        idx1++;                   
                    }
                    while (idx1 <= idxstop);
                }    			
	        }
	    }
	    finally
	    {
	        FCS.done();
	    }
	    Object[] FFreeStreamsTemp = {FFreeStreams};
	    SBUtils.freeAndNil(FFreeStreamsTemp);
	    FFreeStreams = (ArrayList/*of TPlCustomStringStream*/)FFreeStreamsTemp[0];	 
	    Object[] FOccupiedStreamsTemp = {FOccupiedStreams};
	    SBUtils.freeAndNil(FOccupiedStreamsTemp);
	    FOccupiedStreams = (ArrayList/*of TPlCustomStringStream*/)FOccupiedStreamsTemp[0];
	    Object[] FCSTemp = {FCS};
	    SBUtils.freeAndNil(FCSTemp);
	    FCS = (TElSharedResource)FCSTemp[0];
	}
	
	/**
	 * Factory for new pool streams, called by internalAcquireStream while FCS is held.
	 */
	public TPlCustomStringStream createUnderlyingStream()
	{
		return new TPlCustomStringStream();
	}
	
	public final TPlCustomStringStream internalAcquireStream()
	{
		TPlCustomStringStream result;
	    FCS.waitToWrite();
	    try
	    {
	        if (FFreeStreams.getCount() <= 0)
	            result = createUnderlyingStream();
	        else
	        {
	            // Takes the most recently released stream, so streams are reused last in, first
	            // out.
	            result = (TPlCustomStringStream)(FFreeStreams.getItem(FFreeStreams.getCount() - 1));
	            FFreeStreams.removeAt(FFreeStreams.getCount() - 1);
	        }
	        FOccupiedStreams.add_2(result);
	    }
	    finally
	    {
	        FCS.done();
	    }
	    return result;		     	
	}
	
	public final void internalReleaseStream(TPlCustomStringStream stream)
	{
		int idx = 0;
	    FCS.waitToWrite();
	    try
	    {
	        idx = FOccupiedStreams.indexOf(stream);
	        // A stream not handed out by this pool, or already released, is ignored; a pooled
	        // stream is cleared before it becomes free, so the next caller gets it empty at
	        // position 0.
	        if (idx >= 0)
	        {
	            stream.clear();
	            FOccupiedStreams.removeAt(idx);
	            FFreeStreams.add_2(stream);
	        }
	    }
	    finally
	    {
	        FCS.done();
	    }
    }		
}
