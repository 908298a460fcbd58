/*
 * Holds one SFTP transfer block: its cached bytes, identifier, file offset, size, start index and
 * state, with Destroy releasing the cache buffer before the base teardown runs.
 */
package obnorix.SFTP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBUtils;

public class TElSftpTransferBlock extends DestructibleObject {
    protected byte[] FCache;
    protected int FId;
    protected long FOffset;
    protected long FSize;
    protected int FStartIndex;
    protected TSBSftpTransferBlockState FState;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override // app.crypto.support.DestructibleObject
    public void Destroy() {
        // The one-element wrapper lets releaseArray replace the reference, which is then written
        // back to FCache.
        byte[][] cache = new byte[1][];
        ArrayHelper.initArrays(cache, 0);
        cache[0] = this.FCache;
        SBUtils.releaseArray(cache);
        this.FCache = cache[0];
        super.Destroy();
    }
}
