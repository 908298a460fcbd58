/*
 * Abstract base for KMIP transports. It holds the base URL, the reason phrase left by the last
 * request and the response event, and leaves performRequest, which returns a status code, to
 * subclasses.
 */
package obnorix.KMIP.Client;

import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;

public abstract class TElKMIPTransport extends TSBBaseObject
{
	protected TSBKMIPGetResponseEvent FOnGetResponse;
	protected String FBaseURL;
	protected String FReasonPhrase;
	protected TElSharedResource FSharedResource;

	public String getBaseURL()
	{
		return FBaseURL;
	}

	
	public void setBaseURL(String value)
	{
		FBaseURL = value;
	}

	public TSBKMIPGetResponseEvent getOnGetResponse()
	{
		// Returns a deep copy, so changes to it do not alter the stored handler.
		TSBKMIPGetResponseEvent result = new TSBKMIPGetResponseEvent(); FOnGetResponse.fpcDeepCopy(result); return result;
	}

	public void setOnGetResponse(TSBKMIPGetResponseEvent value)
	{
        // Copies into the existing event object rather than replacing it; value must not be null.
        value.fpcDeepCopy(FOnGetResponse);
	}

	public String getReasonPhrase()
	{
		return FReasonPhrase;
	}

	public abstract int performRequest(TElStream Request);

	public TElKMIPTransport()
	{
		super();
		FOnGetResponse = new TSBKMIPGetResponseEvent();

	}
	static 
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
}
