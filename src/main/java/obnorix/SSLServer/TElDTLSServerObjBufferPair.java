/*
 * Pairs a TElDTLSServer with a slice of a received ClientHello that TElDTLSServerFactory queues
 * until that server reads it.
 */
package obnorix.SSLServer;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

class TElDTLSServerObjBufferPair extends TSBBaseObject
{
    TElDTLSServer FObj;
    byte[] FBuffer;

    public byte[] getBuffer()
    {
        return FBuffer;
    }

    public TElDTLSServer getObj()
    {
        return FObj;
    }

    /**
     * Drops the server reference without freeing the server and releases only the buffer.
     */
    @Override
    public void Destroy()
    {
        FObj = null;

        byte[][] _tempVar_FBuffer = new byte[1][];
        ArrayHelper.initArray(_tempVar_FBuffer, (int)0);
        _tempVar_FBuffer[0] = FBuffer;
        SBUtils.releaseArray(_tempVar_FBuffer);
        FBuffer = _tempVar_FBuffer[0];

        super.Destroy();
    }

    public TElDTLSServerObjBufferPair()
    {
    }

    /**
     * createServerInstance passes the buffer offset as len1 and the byte count as len2, and the
     * slice is taken with cloneArray.
     */
    public TElDTLSServerObjBufferPair(TElDTLSServer client, byte[] clientHello, int len1, int len2)
    {
        FObj = client;
        FBuffer = SBUtils.cloneArray(clientHello, len1, len2);
    }

}
