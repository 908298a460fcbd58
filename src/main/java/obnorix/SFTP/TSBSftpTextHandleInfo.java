/*
 * Holds a handle, an offset and two caches; Destroy releases both caches through
 * SBUtils.releaseArray before the superclass destroys itself.
 */
package obnorix.SFTP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBUtils;

public class TSBSftpTextHandleInfo extends DestructibleObject
{
    public byte[] Handle;
    public long RealOffset;
    public byte[] Cache;
    public byte[] DecodedCache;

    @Override
    public void Destroy()
    {
        // releaseArray works on a one-element holder so it can replace the array
        byte[][] cacheRef = new byte[1][];
        ArrayHelper.initArrays(cacheRef, 0);
        cacheRef[0] = Cache;
        SBUtils.releaseArray(cacheRef);
        // Writing the holder's slot back makes Cache whatever releaseArray left there; without it
        // the field keeps the old array.
        Cache = cacheRef[0];
        byte[][] decodedCacheRef = new byte[1][];
        ArrayHelper.initArrays(decodedCacheRef, 0);
        decodedCacheRef[0] = DecodedCache;
        SBUtils.releaseArray(decodedCacheRef);
        // DecodedCache gets the same treatment, after Cache and before super.Destroy.
        DecodedCache = decodedCacheRef[0];
        super.Destroy();
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
