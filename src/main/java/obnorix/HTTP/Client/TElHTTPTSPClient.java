/*
 * Obtains a timestamp by posting a request built by createRequest to the configured URL through an
 * assigned HTTPS client. The response body is collected in a temporary memory stream. It is
 * accepted only on status 200 with one of the listed content types, then handed to processReply,
 * whose outputs fill the reply. Every failure path reports through doTSPError, and non-200
 * statuses also raise the OnHTTPError event. The HTTP client is shared state: its output stream
 * points at the temporary stream only during the call.
 */
package obnorix.HTTP.Client;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElTSPReply;
import obnorix.Base.TSBBaseObject;

@SuppressWarnings({"WeakerAccess", "unused"})
public class TElHTTPTSPClient extends TElCustomTSPClient {
	protected TElHTTPSClient FHTTPClient;
	protected TSBHTTPTSPErrorEvent FOnHTTPError = new TSBHTTPTSPErrorEvent();
	protected String FURL = "";

	/**
	 * Creates a new TElHTTPTSPClient object.
	 */
	public TElHTTPTSPClient() {

	}

	public TElHTTPTSPClient(TSBBaseObject owner) {

	}


	@Override
	public int timestamp(byte[] hash, TElTSPReply reply)
	{
		int result;
		int serverErrCode;
		String details;
		String ts;
		int stpos;
		byte request[];
		TElMemoryStream ms;

		// These defaults are set before any check, so each early return reports them to doTSPError
		// and leaves them in the reply.
		reply.ServerResult = 2;
		reply.FailureInfo = 25;
		reply.ReplyCMS = new byte[0];

		ts = getURL();
		if ( ts == null || ts.length() == 0 || FHTTPClient == null )
		{
			doTSPError(83971, reply.ServerResult, reply.FailureInfo, "");	//no url specified
			return 83971;
		}

		if (FHashAlgorithm == 0)
		{
			result = 83971;	//no hash algorithm specified
			doTSPError(result, reply.ServerResult, reply.FailureInfo, "");
			return result;
		}

		// createRequest returns its result through the one-slot array, which acts as an output
		// parameter.
		byte[][] localRequest = new byte[1][];
		ArrayHelper.initByteArrays(localRequest, 0);
		localRequest[0] = new byte[0];
		createRequest(hash, /*var*/ localRequest);
		request = localRequest[0];
		ms = new TElMemoryStream();
		try
		{
			FHTTPClient.getRequestParameters().setContentType("application/timestamp-query");
			FHTTPClient.setOutputStream( ms );
			
			int postResult = FHTTPClient.post( FURL, request );
			if ( postResult == 200 )
			{
				ts = FHTTPClient.getHeaderByName(FHTTPClient.getResponseHeaders(), "Content-Type");
				// Keeps only the text before the first ';', so a type with parameters, such as a
				// charset, still matches the accepted list below.
				stpos = SBStrUtils.stringIndexOf(ts, (char) ';');
				if (stpos >= 1)
					ts = SBStrUtils.stringSubstring(ts, 1, stpos - 1);

				// several reply content types are accepted
				if ( !SBStrUtils.upperCase(ts).equals("APPLICATION/TIMESTAMP-REPLY") 
			  && !SBStrUtils.upperCase(ts).equals("APPLICATION/TIMESTAMP-RESPONSE") 
				&& !SBStrUtils.upperCase(ts).equals("APPLICATION/TIMESTAMP-QUERY") 
				&& !SBStrUtils.upperCase(ts).equals("APPLICATION/OCTET-STREAM") 
				&& !SBStrUtils.upperCase(ts).equals("BINARY/OCTET-STREAM") 
				&& !SBStrUtils.upperCase(ts).equals("APPLICATION/TIMESTAMP-RESULT") 
				&& !SBStrUtils.upperCase(ts).equals("APPLICATION/JSON") )
				{
					doTSPError(83973, reply.ServerResult, reply.FailureInfo, ""); //wrong response type
					result = 83973;	//wrong response type
					return result;
				}
			}
			else
			{
				doHTTPError(this, postResult);
				result = 83970; //wrong response code
				doTSPError(result, reply.ServerResult, reply.FailureInfo, "");
				return result;
			}

			// Reuses the request buffer as the reply buffer, resized to the number of bytes the
			// server wrote into the stream. An empty body ends the call as an error.
			request = (byte[]) ArrayHelper.resize(request, new byte[(int) SBStreams.streamSize(ms)],false,true);
			if (request == null || request.length == 0)
			{
				doTSPError(83973, reply.ServerResult, reply.FailureInfo, ""); //no reply returned
				result = 83973;	//no reply
				return result;
			}

			ms.setPosition(0);

			byte requestLocal[]  = request;
			ms.read( requestLocal, 0, requestLocal != null ? requestLocal.length : 0 );
			request = requestLocal;

			// One-slot arrays carry processReply's server status, failure info, reply CMS and
			// detail text back to this method.
			int[] sr = new int[1];
			int[] sfi = new int[1];
			byte[][] bufArray = new byte[1][];
			ArrayHelper.initByteArrays(bufArray, 0);
			String[] tempStr = new String[1];
			ArrayHelper.initStrings(tempStr, 0);
			result = processReply(request, sr, sfi, bufArray, tempStr);
			serverErrCode = sr[0];
			reply.ServerResult = serverErrCode;
			reply.FailureInfo = sfi[0];
			reply.ReplyCMS = bufArray[0];
			details = tempStr[0];

			// Hash requirements are checked only when parsing succeeded and the server status is 0
			// or 1. Any nonzero result, from either step, then reaches doTSPError together with
			// the details.
			if ( result == 0 && (serverErrCode == 0 || serverErrCode == 1) )
				result = matchTSPRequirements( hash );

			if ( result != 0 )
				doTSPError(result, reply.ServerResult, reply.FailureInfo, details);
		}
		finally
		{
			// Runs on every return path. It frees the temporary stream and detaches it from the
			// shared HTTP client, so a later request does not write into a freed stream. It also
			// releases the buffer that held the reply.
			Object[] os = {ms};
			SBUtils.freeAndNil(os);
			ms = (TElMemoryStream) os[0];
			FHTTPClient.setOutputStream( null );
			byte[][] releasedRequest = new byte[1][];
			ArrayHelper.initByteArrays(releasedRequest, 0);
			releasedRequest[0] = request;
			SBUtils.releaseArray(releasedRequest);
		}

		return result;
	}

	// Fires the event only when a handler has been assigned.
	private static void doHTTPError(TElHTTPTSPClient self, int statusCode) {
	  TSBHTTPTSPErrorEvent event = self.FOnHTTPError;
	  if ( event.method.method != null ) {
	    event.invoke( self, statusCode );
	  }
	}

	@Override
	public void Destroy() {
		// Drops the reference to the HTTP client without freeing it, unlike the internal OCSP
		// client, which frees the client it owns.
		FURL = "";
		FHTTPClient = null;
		super.Destroy();
	}



	/** 
	 * The function returns a reference to the HTTPClient object.
	 * @return HTTPClient
	 */
	public TElHTTPSClient getHTTPClient() {
		return FHTTPClient;
	}

	/** 
	 * The function assigns a reference to the HTTPClient object.
	 * @param newValue A reference to HTTPClient object.
	 */
	public final void setHTTPClient(TElHTTPSClient newValue) {
		if (FHTTPClient != newValue) {
			FHTTPClient = newValue;
		}
	}

	/** 
	 * The event is fired whenever a non-200 HTTP response is received.
	 */
	public TSBHTTPTSPErrorEvent getOnHTTPError() {
		// Returns a copy, so changing the returned event does not alter the handler stored here.
		TSBHTTPTSPErrorEvent result = new TSBHTTPTSPErrorEvent();
		FOnHTTPError.fpcDeepCopy(result);
		return result;
	}

	// Copies the given handler into the stored event rather than keeping the caller's object.
	public void setOnHTTPError(TSBHTTPTSPErrorEvent newValue) {
		newValue.fpcDeepCopy(FOnHTTPError);
	}

	/** 
	 * The function/property returns a TSP server's URL.
	 * @return The TSP server's URL.
	 */
	public String getURL() {
		return FURL;
	}

	/** 
	 * The function/property specifies a TSP server's URL.
	 * @param newValue The TSP server's URL.
	 */
	public void setURL(String newValue) {
		FURL = newValue;
	}


}
