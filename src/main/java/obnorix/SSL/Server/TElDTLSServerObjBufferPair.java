/*
 * Pairs a server instance with the packet bytes from offset to offset + length, held in FBuffer
 * until the factory reads and frees the pair. Destroy clears the server reference and releases the
 * buffer, but does not free the server.
 */
package obnorix.SSL.Server;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

class TElDTLSServerObjBufferPair
    extends TSBBaseObject
{
    TElDTLSServer FObj;
    byte[] FBuffer;
    
    public TElDTLSServerObjBufferPair(TElDTLSServer obj, byte[] bufferCopySrc, int bufferOffset, int bufferLength)
    {
        super();
        FObj = obj;
        FBuffer = SBBufferUtils.cloneArray(bufferCopySrc, bufferOffset, bufferLength);
    }

    public TElDTLSServerObjBufferPair()
    {
    }
    
    public void Destroy()
    {
        FObj = null;
        byte[][] var = new byte[1][];
        ArrayHelper.initArrayElements(var, 0);
        var[0] = FBuffer;
        SBUtils.releaseArray(var);
        FBuffer = var[0];
        super.Destroy();
    }

    public byte[] getBuffer()
    {
        return FBuffer;
    }

    public TElDTLSServer getObj()
    {
        return FObj;
    }
}
