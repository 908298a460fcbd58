/*
 * Sends KMIP requests as HTTPS POSTs to host:port and collects the reply body as it streams in.
 * Three client events drive the reply: document start empties FResponseStream, each data chunk is
 * appended under the shared resource's write lock, and document end hands the collected stream to
 * the OnGetResponse handler. performRequest returns the client's post result, while the response
 * body arrives through that event. Defaults are localhost, port 5696 and HTTP/1.1.
 */
package obnorix.KMIPClient;

import app.crypto.support.ArrayHelper;
import app.crypto.support.EventSender;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBHTTPVersion;
import obnorix.HTTPClient.TElHTTPSClient;

public class TElKMIPHTTPTransport extends TElKMIPTransport {
	protected TElHTTPSClient FHTTPClient;
	protected TElMemoryStream FResponseStream;

	/**
	 * Frees the HTTPS client, the shared resource created in the constructor and the response
	 * stream, then lets the base class clean up.
	 */
	public void Destroy()  {
		Object[] tempObject = {FHTTPClient};
		SBUtils.freeAndNil(tempObject);
		FHTTPClient = (TElHTTPSClient)tempObject[0];
		tempObject = new Object[]{FSharedResource};
		SBUtils.freeAndNil(tempObject);
		FSharedResource = (TElSharedResource)tempObject[0];
		tempObject = new Object[]{FResponseStream};
		SBUtils.freeAndNil(tempObject);
		FResponseStream = (TElMemoryStream)tempObject[0];
		super.Destroy();
	}

	public final void httpsClientData(EventSender Sender, byte[] buf) {
		// Tracing happens only when a dumper exists and its level ordinal is nonzero.
		if (SBDumper.Dumper!= null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "KMIPClient", "SBKMIPTransports", "TElKMIPHTTPTransport", "HttpsClientData", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "KMIPClient", "SBKMIPTransports", "TElKMIPHTTPTransport", "HttpsClientData", buf, 0, (buf != null) ? buf.length : 0);
		}
		// Appends run between waitToWrite and done, so they do not overlap other users of
		// FSharedResource; done runs even if the write throws.
		FSharedResource.waitToWrite();
		try {
			SBStreams.streamWrite(FResponseStream, buf);
		}
		finally {
			FSharedResource.done();
		}
	}

	public final void httpsClientDocumentFinish(EventSender Sender) {
		// An empty body fires no event, and nothing fires when no handler is set.
		if (FResponseStream.getLength() > 0) {
			if (FOnGetResponse.method.method != null) {
				FOnGetResponse.invoke(this, FResponseStream);
			}
		}
	}

	public final void httpsClientDocumentStart(EventSender Sender) {
		// Truncating here keeps bytes from a previous reply out of the next one.
		FResponseStream.setLength(0);
	}

	public int performRequest(TElStream AMessage)  {
		int result;
		result = -1;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && AMessage != null) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "KMIPClient", "SBKMIPTransports", "TElKMIPHTTPTransport", "PerformRequest", "Request:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "KMIPClient", "SBKMIPTransports", "TElKMIPHTTPTransport", "PerformRequest", AMessage);
		}
		// Rewinds the message so the post sends it from the start.
		AMessage.setPosition(0);
		String[] url = new String[]{""};
		// Builds the URL as host, colon and port, e.g. "localhost:5696", with no scheme added.
		ArrayHelper.concatStrings(url, new String[]{FHost, ":", SBStrUtils.intToStr(FPort)});
		result = FHTTPClient.post(url[0], AMessage, false);
		return result;
	}

	public TElKMIPHTTPTransport() {
		super();
		FHTTPClient = new TElHTTPSClient();
		FHTTPClient.setHTTPVersion(TSBHTTPVersion.hvHTTP11);
		FHTTPClient.setOnDocumentBegin(new TNotifyEvent(this, "httpsClientDocumentStart", new Class[]{EventSender.class}));
		FHTTPClient.setOnDocumentEnd(new TNotifyEvent(this, "httpsClientDocumentFinish", new Class[]{EventSender.class}));
		FHTTPClient.setOnData(new TSBDataEvent(this, "httpsClientData", new Class[]{EventSender.class, byte[].class}));
		FSharedResource = new TElSharedResource();
		FResponseStream = new TElMemoryStream();
		FHost = "localhost";
		FPort = 5696;
	}
	public TElHTTPSClient getHTTPClient() {
		return FHTTPClient;
	}

	public static void fpc_init_typed_consts_helper() {
	}


	static {
		fpc_init_typed_consts_helper();
	}
}
