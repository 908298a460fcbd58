/*
 * Carries KMIP requests over HTTPS: performRequest posts the request stream to FBaseURL, and the
 * client's event callbacks assemble the reply. Document start empties the response stream. Each
 * data chunk is appended while holding the shared resource's write lock. Document end passes the
 * collected bytes to FOnGetResponse, but only when some arrived and a handler is set. Destroy
 * frees the client, the shared resource and the response stream before the base destruction.
 */
package obnorix.KMIP.Client;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBHTTPVersion;
import obnorix.HTTP.Client.TElHTTPSClient;

public class TElKMIPHTTPTransport extends TElKMIPTransport
{
	protected TElHTTPSClient FClient;
	protected TElMemoryStream FResponseStream;

	public void Destroy() {
		// Each field is passed through a one-element array so that freeAndNil can release it and
		// the cleared reference can be written back to the field.
		Object[] tmp = new Object[1];
		tmp[0] = FClient;
		SBUtils.freeAndNil(tmp);
		FClient = (TElHTTPSClient)tmp[0];
		
		tmp[0] = FSharedResource;
		SBUtils.freeAndNil(tmp);
		FSharedResource = (TElSharedResource)tmp[0];
		
		tmp[0] = FResponseStream;
		SBUtils.freeAndNil(tmp);
		FResponseStream = (TElMemoryStream)tmp[0];

		super.Destroy();
	}

	public TElHTTPSClient getClient() {
		return FClient;
	}
	

	
	public int performRequest(TElStream stream)
    {
        int result;
        {
            TElDumper dumper = SBDumper.Dumper;
            // The request is dumped only when a dumper exists, its level is not ordinal 0 and a
            // stream was given.
            if ((dumper != null && dumper.getLevel().fpcOrdinal() != 0) && stream != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPClient", "SBKMIPTransports", "TElKMIPHTTPTransport", "PerformRequest", "Request:")
                    ;
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPClient", "SBKMIPTransports", "TElKMIPHTTPTransport", "PerformRequest", stream);
            }
        }
        // Rewinds the request after the optional dump so that the post always sends it from the
        // first byte.
        stream.setPosition(0);
        // Clearing the phrase first means that a post which throws leaves it empty rather than
        // holding the previous reply's phrase.
        FReasonPhrase = "";
        // The result is whatever the client's post returns, passed through unchanged.
        result = FClient.post(FBaseURL, stream, false);
        FReasonPhrase = FClient.getServerReasonPhrase();
        return result;
    }
	
	public final void httpsClientData(DestructibleObject sender, byte[] buffer)
    {
        {
            TElDumper dumper = SBDumper.Dumper;
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPClient", "SBKMIPTransports", "TElKMIPHTTPTransport", "HttpsClientData", "Buffer:")
                    ;
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPClient", "SBKMIPTransports", "TElKMIPHTTPTransport", "HttpsClientData", buffer, 0, 
                		(buffer != null) ? buffer.length : 0);
            }
        }
        // The write lock is taken for each chunk, and done runs in finally so the lock is released
        // even if the stream write throws.
        FSharedResource.waitToWrite();
        try
        {
            SBStreams.streamWrite(FResponseStream, buffer);
        }
        finally
        {
            FSharedResource.done();
        }
    }
	
	public final void httpsClientDocumentFinish(DestructibleObject sender)
    {
        // An empty response or an unassigned handler means no response event fires for this
        // document.
        if (SBStreams.streamSize(FResponseStream) > 0)
            if (FOnGetResponse.method.method != null)
                FOnGetResponse.invoke(this, FResponseStream);
    }
	
	public final void httpsClientDocumentStart(DestructibleObject sender)
    {
        // Restart response traffic gathering
        FResponseStream.setLength(0);
    }
	
	public TElKMIPHTTPTransport()
    {
        super();
        FClient = new TElHTTPSClient();
        FClient.setHTTPVersion(TSBHTTPVersion.hvHTTP11);
        // Handlers are bound by method name and parameter types, so renaming or re-signing the
        // three callback methods breaks the wiring.
        FClient.setOnDocumentBegin(new TNotifyEvent(this, "httpsClientDocumentStart", new Class[]{DestructibleObject.class}));
        FClient.setOnDocumentEnd(new TNotifyEvent(this, "httpsClientDocumentFinish", new Class[]{DestructibleObject.class}));
        FClient.setOnData(new TSBDataEvent(this, "httpsClientData", new Class[]{DestructibleObject.class, byte[].class}));
        FSharedResource = new TElSharedResource();
        FResponseStream = new TElMemoryStream();
        // The default base URL has a host and port but no scheme.
        FBaseURL = "localhost:5696";
        FReasonPhrase = "";
    }
	
	/**
	 * The static initializer calls an empty helper, so loading the class has no other effect.
	 */
	static
	{
	    fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
    {
    }	
}
