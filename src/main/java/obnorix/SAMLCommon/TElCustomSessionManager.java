package obnorix.SAMLCommon;

import obnorix.Base.TSBBaseObject;

/**
 * This base stores nothing: add and getCount return 0, find, getSession and both remove overloads
 * return null, and clear does nothing. Subclasses supply the storage.
 */
public class TElCustomSessionManager extends TSBBaseObject {

	/** Identifies that session manager is in the locked state. */
	protected boolean FLocked;

	public TElCustomSessionManager() {
		super();

		FLocked = false;
	}

	static {
		fpc_init_typed_consts_helper();
	}

	@Override
	public void Destroy() {
		super.Destroy();
	}

	public static void fpc_init_typed_consts_helper() {

	}

	/**
	 * Adds a new session to the session storage.
	 *
	 * @param session A TElSAMLSession instance.
	 *
	 * @return The new session index.
	 */
	public int add(TElSAMLSession session) {
		int result;

		result = 0;

		return result;
	}

	/** Clears the session storage. */
	public void clear() {
	}

	/**
	 * Locates the session with the given ID.
	 *
	 * @param id A session ID.
	 *
	 * @return TElSAMLSession instance with the given ID, or null if there is none.
	 */
	public TElSAMLSession find(String id) {
		TElSAMLSession result;

		result = null;

		return result;
	}

	/** Returns the number of sessions in the storage. */
	public int getCount() {
		int result;

		result = 0;

		return result;
	}

	/** Gets the session with the given index. */
	public TElSAMLSession getSession(int index) {
		TElSAMLSession result;

		result = null;

		return result;
	}

	/**
	 * Only sets FLocked. Nothing in this class checks it, so subclasses decide what a locked
	 * manager refuses.
	 */
	public void lock() {
		FLocked = true;
	}

	/** Removes the session with the given index. */
	public TElSAMLSession remove(int index) {
		TElSAMLSession result;

		result = null;

		return result;
	}

	/**
	 * Removes the session with the given ID.
	 *
	 * @param id A session ID.
	 */
	public TElSAMLSession remove(String id) {
		TElSAMLSession result;

		result = null;

		return result;
	}

	public void unlock() {
		FLocked = false;
	}

}
