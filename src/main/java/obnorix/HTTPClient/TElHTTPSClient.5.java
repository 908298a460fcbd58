package obnorix.HTTPClient;

import runtime.ArrayHelper;
import runtime.EventSender;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBObjectList;
import obnorix.Base.TSBString;
import obnorix.HTTPCommon.TElCustomSAMLAdapter;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.SSLClient.TElCustomSimpleSSLClient;

/**
 * HTTP client over a simple SSL connection. Incoming bytes are gathered in FBuffer until a full
 * header is parsed, then handed on as body data, with redirections and NTLM, Digest and Basic
 * authentication rounds handled inside.
 */
public class TElHTTPSClient extends TElCustomSimpleSSLClient
{
	protected int FServerStatusCode;

	protected TElHTTPRequestParams FRequestParameters;

	protected TElStream FOutputStream;

	protected TSBDataEvent FOnData = new TSBDataEvent();

	protected int FHTTPProxyAuthentication;
	protected boolean FNTLMAuth;
	protected int FNTLMStep;
	protected boolean FDigestAuth;
	protected int FDigestStep;
	protected int FBasicStep;
	protected int FMaxRedirections;
	protected int FRelocationCount;
	protected String FRelocationURL;

	protected TElStringList FResponseHeaders = new TElStringList();

	protected boolean FSkipData;
	protected boolean FSuppressRedirectionContent;
	protected boolean FDocumentStarted;
	protected boolean F100ContinueReceived;
	protected TElCustomSAMLAdapter FSAMLAdapter;

	protected byte[] FBuffer;

	protected TSBObjectList FDataStreams = new TSBObjectList();

	protected boolean FHeaderParsed;
	protected boolean FMoreAuth;
	protected int FRequestMethod;
	protected int FContentStart;
	protected long FContentLength;
	protected String FURL;
	protected long FPassedLength;
	protected long FDownloaded;

	protected boolean FDoReconnect;
	protected boolean FEndOfDocument;
	protected boolean FFatalIOError;
	protected boolean FIntoDataRedirection;

	/**
	 * Called for each received chunk, and also with an empty or null buffer. In that case only the
	 * parsed-header and end-of-document steps run.
	 */
	@Override
	public void handleIncomingData(EventSender sender, byte[] buffer)
	{
		TSBBoolean canceled = new TSBBoolean();
		TSBBoolean isRedirection = new TSBBoolean();
		TSBString oldlocation = new TSBString();
		HandleIncomingVars hiv = new HandleIncomingVars();

		hiv.self = this;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "HandleIncomingData", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "HandleIncomingData", buffer, 0, (buffer != null ? buffer.length : 0));
		}

		hiv.self.FLastOpTick = (int)SBUtils.getTickCount();
		if ((buffer != null ? buffer.length : 0) > 0)
		{
			// Chunks are appended so that a header split across several calls is parsed once it is
			// complete.
			hiv.self.FBuffer = SBUtils.sbConcatArrays(hiv.self.FBuffer, buffer);
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "HandleIncomingData", "FHeaderParsed: " + SBUtils.sbBoolToStr(hiv.self.FHeaderParsed));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "HandleIncomingData", "FServerStatusCode: " + SBStrUtils.intToStr(hiv.self.FServerStatusCode));
			}

			// Parsing goes on while the status is below 200, so an interim 1xx header is consumed
			// and the final header after it is read from the same buffer.
			if (!hiv.self.FHeaderParsed || (hiv.self.FServerStatusCode < 200))
			{
				parseHeader(hiv.self.FBuffer);
				if (hiv.self.FHeaderParsed)
				{
					if ((hiv.self.FServerStatusCode >= 200) || (hiv.self.FServerStatusCode == 101) || (hiv.self.FServerStatusCode == 102))
					{
						if ((hiv.self.FServerStatusCode == 301) || (hiv.self.FServerStatusCode == 302) || (hiv.self.FServerStatusCode == 303) || (hiv.self.FServerStatusCode == 307) || (hiv.self.FServerStatusCode == 308))
						{
							if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
							{
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "HandleIncomingData", "FRelocationCount: " + SBStrUtils.intToStr(hiv.self.FRelocationCount));
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "HandleIncomingData", "FRequestMethod: " + SBStrUtils.intToStr(hiv.self.FRequestMethod));
							}

							TSBString.assign(getAbsPath(hiv,TElHTTPUtils.getHeaderByName(hiv.self.FResponseHeaders, "Location"))).fpcDeepCopy(oldlocation);
							// A limit of -1 means unlimited. Once the count reaches the limit, the
							// redirect is not followed and the response is handled as an ordinary
							// one.
							if (((hiv.self.FMaxRedirections != -1) && (hiv.self.FMaxRedirections <= hiv.self.FRelocationCount)))
								TSBBoolean.assign(false).fpcDeepCopy(isRedirection);
							else
							{
								// By default only a 303, or request methods 1 and 3, follow the
								// redirect. doRedirection may change both the flag and the
								// location.
								TSBBoolean.assign(((hiv.self.FServerStatusCode == 303) || (hiv.self.FRequestMethod == 1) || (hiv.self.FRequestMethod == 3))).fpcDeepCopy(isRedirection);
								doRedirection(hiv.self.FURL, oldlocation, isRedirection);
							}

							if (TSBBoolean.assign(isRedirection))
							{
								// A 303 switches every method other than 1 or 3 to method 1.
								if (hiv.self.FServerStatusCode == 303)
								{
									if (!((hiv.self.FRequestMethod == 1) || (hiv.self.FRequestMethod == 3)))
										hiv.self.FRequestMethod = 1;

								}

								if (!(hiv.self.FServerStatusCode == 303))
								{
									// Other redirect codes keep the request data streams for
									// methods 0, 2 and 7. FIntoDataRedirection stops them being
									// moved again when the document ends.
									if (((hiv.self.FRequestMethod == 0) || (hiv.self.FRequestMethod == 2) || (hiv.self.FRequestMethod == 7)))
									{
										hiv.self.FIntoDataRedirection = true;
										hiv.self.moveStreamsToSent(true, false);
									}

								}

								hiv.self.FDoReconnect = true;
								hiv.self.FRelocationURL = TSBString.assign(oldlocation);
								hiv.self.FRelocationCount += 1;
							}

						}

					}
					else
					{
						// Clearing the flag makes the next call parse the following header, for
						// example the final one after a 100.
						hiv.self.FHeaderParsed = false;
					}

					// no body in 304, 204 and 205 responses
					if (((hiv.self.FServerStatusCode == 304) || (hiv.self.FServerStatusCode == 204) || (hiv.self.FServerStatusCode == 205)))
					{
						hiv.self.FSkipData = true;
						hiv.self.FEndOfDocument = true;
					}

					if ((hiv.self.FServerStatusCode == 100))
						hiv.self.F100ContinueReceived = true;

					if ((hiv.self.FNTLMAuth || (hiv.self.FHTTPProxyAuthentication == 3)) && (((hiv.self.FServerStatusCode == 401) && isHeaderByValue(hiv.self.FResponseHeaders,"www-authenticate: ntlm")) || ((hiv.self.FServerStatusCode == 407) && isHeaderByValue(hiv.self.FResponseHeaders,"proxy-authenticate: ntlm"))))
					{
						// NTLM bodies before step 2 are skipped.
						if ((hiv.self.FNTLMStep < 2))
							hiv.self.FSkipData = true;

					}

					if ((hiv.self.FDigestAuth || (hiv.self.FHTTPProxyAuthentication == 2)) && (((hiv.self.FServerStatusCode == 401) && isHeaderByValue(hiv.self.FResponseHeaders,"www-authenticate: digest")) || ((hiv.self.FServerStatusCode == 407) && isHeaderByValue(hiv.self.FResponseHeaders,"proxy-authenticate: digest"))))
					{
						if ((hiv.self.FDigestStep < 1))
							hiv.self.FSkipData = true;

					}

					if ((hiv.self.FNTLMAuth || hiv.self.FDigestAuth || (hiv.self.FHTTPProxyAuthentication == 2) || (hiv.self.FHTTPProxyAuthentication == 3)) && (((hiv.self.FServerStatusCode == 401) && isHeaderByValue(hiv.self.FResponseHeaders,"www-authenticate: basic")) || ((hiv.self.FServerStatusCode == 407) && isHeaderByValue(hiv.self.FResponseHeaders,"proxy-authenticate: basic"))))
					{
						if ((hiv.self.FBasicStep < 1))
							hiv.self.FSkipData = true;

					}

					if ((!hiv.self.FSkipData)
					// requests of these methods and 204/205 responses carry no body
					&& (hiv.self.FServerStatusCode >= 200) && ((hiv.self.FRequestMethod != 3) && (hiv.self.FRequestMethod != 7) && (hiv.self.FRequestMethod != 4) && (hiv.self.FServerStatusCode != 204) && (hiv.self.FServerStatusCode != 205)))
					{
						hiv.self.FDocumentStarted = true;
						doDocumentBegin();
					}

					// Drops the header bytes. With a 500-byte buffer and FContentStart 120, the
					// 380 body bytes move to the front.
					SBUtils.sbMove(hiv.self.FBuffer,hiv.self.FContentStart,hiv.self.FBuffer,0,(hiv.self.FBuffer != null ? hiv.self.FBuffer.length : 0) - hiv.self.FContentStart);
					hiv.self.FBuffer = (byte[])ArrayHelper.setLength(hiv.self.FBuffer, new byte[(hiv.self.FBuffer != null ? hiv.self.FBuffer.length : 0) - hiv.self.FContentStart], false, true);
				}
			}

		}

		if (hiv.self.FHeaderParsed)
		{
			TSBBoolean.assign(false).fpcDeepCopy(canceled);
			int beforeSize = (hiv.self.FBuffer != null ? hiv.self.FBuffer.length : 0);
			if ((hiv.self.FBuffer != null ? hiv.self.FBuffer.length : 0) > 0)
			{
				byte[][] blockRef = new byte[1][];
				ArrayHelper.init(blockRef, 0);
				blockRef[0] = hiv.self.FBuffer;
				processDataBlock(blockRef, canceled);
				hiv.self.FBuffer = blockRef[0];
				// Only the bytes processDataBlock consumed are counted. Any remainder stays in
				// FBuffer for the next call.
				hiv.self.FPassedLength += (beforeSize - (hiv.self.FBuffer != null ? hiv.self.FBuffer.length : 0));
			}

			// Method 3 (the one head passes) and method 4 never wait for a body. Method 5 does not
			// wait either when the length is unknown (-1).
			if (((hiv.self.FRequestMethod == 3) || (hiv.self.FRequestMethod == 4) || ((hiv.self.FRequestMethod == 5) && (hiv.self.FContentLength == -1))))
			{
				if (hiv.self.FContentLength == -1)
					hiv.self.FContentLength = 0;  //set correct content length

				// treat the document as complete
				TSBBoolean.assign(true).fpcDeepCopy(canceled);
			}

			if (!hiv.self.FSkipData || hiv.self.FMoreAuth || (hiv.self.FDataStreams.getCount() == 0))
			{
				// this is the end of document
				if (TSBBoolean.or(canceled,((hiv.self.FContentLength != -1) && (hiv.self.FContentLength <= hiv.self.FPassedLength))))
					hiv.self.FEndOfDocument = true;

			}

		}

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "HandleIncomingData", "FEndOfDocument: " + SBUtils.sbBoolToStr(hiv.self.FEndOfDocument));

		if (hiv.self.FEndOfDocument)
		{
			// Cleared first so the body of the next response is not skipped.
			hiv.self.FSkipData = false;
			authHeaderLoaded();
			if ((hiv.self.FNTLMAuth || (hiv.self.FHTTPProxyAuthentication == 3)))
			{
				if (((hiv.self.FServerStatusCode == 401) && isHeaderByValue(hiv.self.FResponseHeaders,"www-authenticate: ntlm")) || ((hiv.self.FServerStatusCode == 407) && isHeaderByValue(hiv.self.FResponseHeaders,"proxy-authenticate: ntlm")))
				{
					// Returning here skips the finishing block, so the data streams and step
					// counters are kept for the next authentication round.
					resetForAuth(hiv);
					return;
				}

			}

			if ((hiv.self.FDigestAuth || (hiv.self.FHTTPProxyAuthentication == 2)))
			{
				if (((hiv.self.FServerStatusCode == 401) && isHeaderByValue(hiv.self.FResponseHeaders,"www-authenticate: digest")) || ((hiv.self.FServerStatusCode == 407) && isHeaderByValue(hiv.self.FResponseHeaders,"proxy-authenticate: digest")))
				{
					// Digest is retried up to three times. The fourth challenge throws.
					if ((++(hiv.self.FDigestStep) > 3))
						throw new EElHTTPSClientError(100358, "Cannot get valid Digest response from server.");

					resetForAuth(hiv);
					return;
				}

			}

			if ((hiv.self.FNTLMAuth || hiv.self.FDigestAuth || (hiv.self.FHTTPProxyAuthentication == 2) || (hiv.self.FHTTPProxyAuthentication == 3)))
			{
				if (((hiv.self.FServerStatusCode == 401) && isHeaderByValue(hiv.self.FResponseHeaders,"www-authenticate: basic")) || ((hiv.self.FServerStatusCode == 407) && isHeaderByValue(hiv.self.FResponseHeaders,"proxy-authenticate: basic")))
				{
					// Basic is retried only once. A second challenge falls through and finishes
					// the document.
					if ((++(hiv.self.FBasicStep) <= 1))
					{
						resetForAuth(hiv);
						return;
					}

				}

			}

		}

		// finish the document on its end or on a fatal I/O error
		if (hiv.self.FEndOfDocument || hiv.self.FFatalIOError)
		{
			// Streams are already moved when a redirect is resending request data.
			if (!hiv.self.FIntoDataRedirection)
				hiv.self.moveStreamsToSent(true, true);

			hiv.self.FNTLMStep = 0;
			hiv.self.FDigestStep = 0;
			hiv.self.FBasicStep = 0;
			if (hiv.self.FDocumentStarted)
				doDocumentEnd();

			hiv.self.FDocumentStarted = false;
			// Also set after a fatal I/O error, so the response counts as finished.
			hiv.self.FEndOfDocument = true;
		}

	}

	public final void handleReadyData(byte[] buffer)
	{
		TSBBoolean canceled = new TSBBoolean();

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "HandleReadyData", "Buf:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "HandleReadyData", buffer, 0, (buffer != null ? buffer.length : 0));
		}

		TSBBoolean.assign(false).fpcDeepCopy(canceled);
		if (!FSkipData)
		{
			// Redirect bodies are dropped when FSuppressRedirectionContent is set.
			if (FSuppressRedirectionContent && ((FServerStatusCode == 301) || (FServerStatusCode == 302) || (FServerStatusCode == 303) || (FServerStatusCode == 307) || (FServerStatusCode == 308)))
				return;

			if (FSAMLAdapter != null)
				FSAMLAdapter.handleReadyData(buffer);

			if (FOnData.method.handler != null)
				FOnData.invoke(this,buffer);

			if (FOutputStream != null)
				FOutputStream.write(buffer,0,(buffer != null ? buffer.length : 0));

			// FDownloaded is increased before it is passed in. The total is -1 when the length is
			// unknown.
			doProgress(FContentLength, FDownloaded += (buffer != null ? buffer.length : 0), canceled);
			if (TSBBoolean.assign(canceled))
				cancelRequest();

		}

	}

	public final int head(String url)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Head", "URL: " + url);

		// No request data is sent, and -1 marks the request content length as not set.
		FDataStreams.clear();
		FRequestParameters.setContentLength(-1L);
		int result = performRequest(3, url);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Head", "Result: " + SBStrUtils.intToStr(result));

		return result;
	}

}
