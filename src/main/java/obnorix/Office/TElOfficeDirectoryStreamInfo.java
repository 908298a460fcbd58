/*
 * Pairs a path with a stream and a read-only flag. Destroy frees whatever stream is held at that
 * time, so the stream passed to setStream becomes owned by this object.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

class TElOfficeDirectoryStreamInfo extends DestructibleObject {

	String FPath = SBStrUtils.EmptyString;
	TElStream FStream = null;
	/**
	 * Only stored and returned. Nothing here enforces it.
	 */
	boolean FIsReadOnly = false;

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * Frees the held stream first, then releases the path.
	 */
	public void Destroy() {
		Object[] states12 = { FStream };
		SBUtils.freeAndNil(states12);
		FStream = (TElStream) states12[0];
		String[] states6 = new String[1];
		ArrayHelper.initStrings(states6, 0);
		states6[0] = FPath;
		SBUtils.releaseString(states6);
		FPath = states6[0];
		super.Destroy();
	}

	public boolean getIsReadOnly() {
		return FIsReadOnly;
	}

	public String getPath() {
		return FPath;
	}

	public TElStream getStream() {
		return FStream;
	}

	public void setIsReadOnly(boolean value) {
		FIsReadOnly = value;
	}

	public void setPath(String value) {
		FPath = value;
	}

	/**
	 * Replaces the reference without freeing any stream held before. Only the stream held at
	 * Destroy is freed.
	 */
	public void setStream(TElStream value) {
		FStream = value;
	}

	public TElOfficeDirectoryStreamInfo() { super(); }
}
