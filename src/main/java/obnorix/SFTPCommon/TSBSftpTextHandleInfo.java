/*
 * Holds a handle, a long offset and two byte-array buffers, and releases both buffers in Destroy
 * before the inherited teardown runs.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ArrayHelper;
import app.crypto.support.EventSender;

import obnorix.Base.SBUtils;

public class TSBSftpTextHandleInfo extends EventSender {
	public byte[] Handle;
	public long RealOffset;
	public byte[] Cache;
	public byte[] DecodedCache;


	public static void fpc_init_typed_consts_helper() {

	}

	@Override
	public void Destroy() {
		// each buffer is released through a one-element holder and written back
		byte[][] cacheRef = new byte[1][];
		ArrayHelper.initialize(cacheRef, 0);
		cacheRef[0] = Cache;
		SBUtils.releaseArray(cacheRef);
		// Writing the slot back makes the field hold whatever releaseArray left there, rather than
		// the old reference.
		Cache = cacheRef[0];
	byte[][] decodedCacheRef = new byte[1][];
		ArrayHelper.initialize(decodedCacheRef, 0);
		decodedCacheRef[0] = DecodedCache;
		SBUtils.releaseArray(decodedCacheRef);
		DecodedCache = decodedCacheRef[0];
	// Runs only after both buffers are released, so this class's cleanup comes before the
	// inherited one.
	super.Destroy();
	}
	static {
		fpc_init_typed_consts_helper();
	}
}
