/*
 * Base for KMIP transports: keeps the server host and port, a shared resource for subclasses and
 * the response event, and leaves the sending of a request to performRequest. The event is
 * deep-copied both in and out, so callers never hold the stored instance.
 */
package obnorix.KMIPClient;

import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;

public abstract class TElKMIPTransport extends TSBBaseObject {
	protected String FHost;
	protected int FPort;
	protected TElSharedResource FSharedResource;
	protected TSBKMIPGetResponseEvent FOnGetResponse = new TSBKMIPGetResponseEvent();

	public String getHost() {
		return FHost;
	}

	/**
	 * Returns a deep copy, so changing the result does not alter the stored handler.
	 */
	public TSBKMIPGetResponseEvent getOnGetResponse() {
		TSBKMIPGetResponseEvent result = new TSBKMIPGetResponseEvent();
		FOnGetResponse.fpcDeepCopy(result);
		return result;
	}

	public int getPort() {
		return FPort;
	}

	public abstract int performRequest(TElStream AMessage);

	public void setHost(String AValue) {
		FHost = AValue;
	}

	public void setOnGetResponse(final TSBKMIPGetResponseEvent AValue) {
		AValue.fpcDeepCopy(FOnGetResponse);
	}

	public void setPort(int AValue) {
		FPort = AValue;
	}

	public static void fpc_init_typed_consts_helper() {
	}


	static {
		fpc_init_typed_consts_helper();
	}
}
