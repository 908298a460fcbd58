package obnorix.HTTP.Server;

import obnorix.Base.TSBBaseObject;

/**
 * Base session store whose every operation throws EElHTTPSServerError. A subclass must override
 * each method it relies on, including lock and unlock.
 */
public class TElHTTPCustomSessionManager extends TSBBaseObject {

	/**
	 * Lets a subclass record whether it currently holds its lock.
	 */
	protected boolean FLocked;

	public int add(final TElHTTPSession aSession) {
		throw new EElHTTPSServerError("Not implemented");
	}

	public void clear() {
		throw new EElHTTPSServerError("Not implemented");
	}

	/**
	 * Finds the session with the specified access token.
	 * @param accessToken The access token to locate.
	 * @return The instance of session if found; <b>null</b> otherwise.
	 */
	public TElHTTPSession findByAccessToken(final String accessToken) {
		throw new EElHTTPSServerError("Not implemented");
	}

	/**
	 * Finds the session with the specified authorization code.
	 * @param authCode The authorization code to locate
	 * @return The instance of session if found; <b>null</b> otherwise
	 */
	public TElHTTPSession findByAuthCode(final String authCode) {
		throw new EElHTTPSServerError("Not implemented");
	}

	/**
	 * Finds the session with the specified refresh token.
	 * @param refreshToken The refresh token to locate.
	 * @return The instance of session if found; <b>null</b> otherwise.
	 */
	public TElHTTPSession findByRefreshToken(final String refreshToken) {
		throw new EElHTTPSServerError("Not implemented");
	}

	/**
	 * Finds a session using its session id.
	 * @param sessionID The session id to search by
	 * @return The found instance of session, <b>null</b> otherwise
	 */
	public TElHTTPSession findBySessionID(final String sessionID) {
		throw new EElHTTPSServerError("Not implemented");
	}

	public int getCount() {
		throw new EElHTTPSServerError("Not implemented");
	}

	public TElHTTPSession getSession(final int index) {
		throw new EElHTTPSServerError("Not implemented");
	}

	public void lock() {
		throw new EElHTTPSServerError("Not implemented");
	}

	public TElHTTPSession remove(final int index) {
		throw new EElHTTPSServerError("Not implemented");
	}

	public TElHTTPSession remove(final String sessionID) {
		throw new EElHTTPSServerError("Not implemented");
	}

	public boolean remove(final TElHTTPSession session) {
		throw new EElHTTPSServerError("Not implemented");
	}

	public void unlock() {
		throw new EElHTTPSServerError("Not implemented");
	}

	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void Destroy() {
		super.Destroy();
	}

}
