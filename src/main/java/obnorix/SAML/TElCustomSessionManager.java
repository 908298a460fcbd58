/*
 * Base session manager whose collection operations do nothing and return 0 or null. lock and
 * unlock only flip FLocked. The one real state is the cached metadata byte array, read back by
 * getCachedMetadata and replaced by setCachedMetadata or resetCachedMetadata.
 */
package obnorix.SAML;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TSBBaseObject;

public class TElCustomSessionManager extends TSBBaseObject {

protected boolean FLocked;
protected byte[] FCachedMetadata;

	static {
		fpc_init_typed_consts_helper();
	}


	public int add(TElSAMLSession ASession) {
		return 0;
	}

	public void clear() {
	}

	public TElSAMLSession find(String ASession) {
		return null;
	}

	public TElSAMLSession remove(int AIndex) {
		return null;
	}

	public TElSAMLSession remove(String ASession) {
		return null;
	}

	/**
	 * Returns the field itself, so it is null until a setter or resetCachedMetadata has run.
	 */
	public byte[] getCachedMetadata() {
		return FCachedMetadata;
	}

	public void resetCachedMetadata() {
		// Reset stores an empty array rather than null, so callers can read its length without a
		// null check.
		FCachedMetadata = new byte[0];
	}

	public void setCachedMetadata(byte[] AValue) {
		FCachedMetadata = SBBufferUtils.cloneArray(AValue);
	}

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void Destroy() {
		super.Destroy();
	}

	public void unlock() {
		FLocked = false;
	}


	public void lock() {
		FLocked = true;
	}

	public int getCount() {
		return 0;
	}

	public TElSAMLSession getSession(int AIndex) {
		return null;
	}

}
