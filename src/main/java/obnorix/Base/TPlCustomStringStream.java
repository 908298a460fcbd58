/*
 * Keeps a growable in-memory byte stream: fData holds the bytes, fSize the logical length (equal
 * to fData's length after each resize), and fPosition the shared read and write point.
 */
package obnorix.Base;

public class TPlCustomStringStream extends TElStream
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public TPlCustomStringStream()
	{
		super();
	    clear();
	}	
	
	public static void fpc_init_typed_consts_helper()
	{
	}

	byte[] fData;
	int fPosition;
	int fSize;
	
	public final void clear()
	{
	    fData = new byte[0];
	    fSize = 0;
	    fPosition = 0;
	}
	
	/**
	 * Negative sizes become 0, Arrays.copyOf truncates or pads with zero bytes, and a position
	 * past the new end is pulled back to it.
	 */
	public void internalSetSize(long newSize)
	{
	    if (newSize < 0)
	        newSize = 0;
	    fSize = (int) newSize;
	    if (fData.length != fSize)
	        fData = java.util.Arrays.copyOf(fData, fSize);
	    if (fSize < fPosition)
	        fPosition = fSize;
	}
	
	@Override
	public int read(byte[] buffer, int offset, int count)
	{
	    int result = 0;
	    if ((count > 0) && (buffer != null) && (buffer.length != 0))
	    {
	        if ((fData != null) && (fData.length != 0))
	        {
	            // Bytes left after fPosition; count is cut down to this.
	            result = (int) (fSize - fPosition);
	            if (result != 0)
	            {
	                // Example: with fSize 10, fPosition 7 and count 5, 3 bytes are copied and 3 is
	                // returned.
	                if (count >= result)
	                    count = result;
	            	SBBufferUtils.sbMove(fData, fPosition, buffer, offset, count);
	                fPosition = fPosition + ((int) count);
	                result = count;
	            }
	            else
	                result = 0;
	        }
	        else
	            result = 0;
	    }
	    else
	        result = 0;
	    return result;
	}
	
	@Override
	public long seek(long offset, TSBSeekOrigin origin)
	{
	    long result = 0;
	    // Ordinals 0, 1 and 2 seek from the start, the current position and the end; a position
	    // past fSize grows the stream with zero bytes.
	    switch (origin.fpcOrdinal())
	    {
	        case 0:
	            {
	                fPosition = (int) offset;
	                break;
	            }
	        case 1:
	            {
	                fPosition = fPosition + ((int) offset);
	                break;
	            }
	        case 2:
	            {
	                fPosition = (int) (fSize + offset);
	                break;
	            }
	    }
	    if (fSize < fPosition)
	        internalSetSize(fPosition);
	    result = fPosition;
	    return result;
	}
	
	@Override
	public void setLength(long newSize)
	{
	    internalSetSize(newSize);
	}
	
	@Override
	public void write(byte[] buffer, int offset, int count)
	{
	    if (count > 0)
	    {
	        // The stream grows first when the write runs past fSize, so sbMove has room at
	        // fPosition.
	        long pos = fPosition + count;
	        if (fSize < pos)
	            internalSetSize(pos);
	        SBBufferUtils.sbMove(buffer, offset, fData, fPosition, count);
	        fPosition = (int) pos;
	    }
	}	
}
