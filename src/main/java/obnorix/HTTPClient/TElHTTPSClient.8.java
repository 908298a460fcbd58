package obnorix.HTTPClient;
import runtime.ArrayHelper;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDataStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBObjectList;
import obnorix.HTTPCommon.TElCustomSAMLAdapter;
import obnorix.HTTPCommon.TElHTTPMultipartWriterList;
import obnorix.HTTPCommon.TElHTTPSClientParams;
import obnorix.HTTPCommon.TSBHTTPMultipartMode;
import obnorix.SSLClient.EElSSLClientConnectionLostError;
import obnorix.SSLClient.EElSimpleSSLClientError;
import obnorix.SSLClient.TElCustomSimpleSSLClient;
import obnorix.SSLCommon.SBSSLCommon;

public class TElHTTPSClient extends TElCustomSimpleSSLClient  {
  
  protected boolean FReadUsingEvent;
  
	protected TElHTTPRequestParams FRequestParameters;
  protected TSBObjectList FDataStreams = new TSBObjectList();
  protected int FRequestMethod;
  protected boolean FDocumentStarted ;
  protected boolean FDataSentInRequest;
  protected String FTargetHost;
  protected int FTargetPort;
  protected boolean FCurrentKeepAlive;
  protected boolean FHeaderParsed;
  protected int FServerStatusCode;
  protected boolean FDoReconnect;
  protected TSBHTTPClientConnStage FConnStage;
  protected String FPrevHost;
  protected short FPrevPort;
  protected String FRelocationURL;
  protected TElCustomSAMLAdapter FSAMLAdapter;
  
	/**
	 * Sends one request and returns the server status code. Throws if the connection cannot be
	 * opened or is lost. On any error the connection is closed and the queued data streams are
	 * freed.
	 */
	public final int performRequest(int method, final String url) {
		try {
		PerformRequestVars nestedVars = new PerformRequestVars();
		nestedVars.self = this;
		int result;
		int exchangeResult;
		String s;
		boolean wasActive;
		boolean closedOnOpen;
		int retryCount;

		closedOnOpen = false;
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat(msg, "Method: ", SBStrUtils.intToStr(method));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PerformRequest", msg[0]);
			String[] msg1 = new String[1];
			ArrayHelper.initStrings(msg1, 0);
			msg1[0] = "";
			ArrayHelper.concat(msg1, "URL: ", url);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PerformRequest", msg1[0]);
		}   
		
		SBUtils.checkLicenseKey();
		// Throws only when a license key is set and neither package is included. With no key set,
		// this check lets the call through.
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(11) && !SBUtils.swSPackageIncluded(12)) {
		    throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}	
		
		SBRandom.sbRndSeed(SBUtils.emptyArray());
		
    FDocumentStarted = false;
    resetConnectionComplete();
		
		resetAuth();
		
		FRequestMethod = method;
      
		try {
		try {
      retryCount = 0;
      do {
          // A pending relocation URL overrides the caller's URL. The caller's URL is trimmed
          // before use.
          if (!SBStrUtils.stringIsEmpty(FRelocationURL))
            s = FRelocationURL;
          else
            s = SBStrUtils.stringTrim(url);
          
          // reset the socket if the server has closed it
          if (getActive() && FSocket.canReceive(0)) {
              resetClosedSocket(nestedVars);
          }
          
          // initialize parameters
          initiateRequest(FRequestMethod, s);

          initBeforeSending();
          // whether an already open connection is being reused
          wasActive = getActive();
  
          // Cleared on every pass. The loop repeats only if the exchange sets it again.
          FDoReconnect = false;
          // open connection if it has been closed
          if (!getActive()) {
              try {
                open();
              } catch (EElSSLClientConnectionLostError E) {
                  if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                      SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PerformRequest",
                              E);
                  }

                  close(true);
                  // Marks the connection as already closed, so the outer catch does not call
                  // close(true) a second time.
                  closedOnOpen = true;
                
                  throw new EElHTTPSConnectionShutdownError(100353, "Connection failed due to error %d", E.getErrorCode());
              }
              catch (EElSimpleSSLClientError E2)
              {
                  if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                      SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PerformRequest",
                              E2);
                  }

                  close(true);
                  closedOnOpen = true;
                  
                  String _tmp = "Connection failed due to error %d";
                  // Certificate validation failures keep code 100353 but get their own message, so
                  // callers can tell them apart by text.
                  if (SBSSLCommon.isCertificateValidationError(E2.getErrorCode())) {
                      _tmp = "TLS certificate validation failed: error %d; the connection will be terminated";
                  }
                  
                  throw new EElHTTPSConnectionShutdownError(100353, _tmp, E2.getErrorCode());
              }
          }
  
          // save host and port
          FConnStage = TSBHTTPClientConnStage.csRequest;
          FPrevHost = FTargetHost;
          // Only the low 16 bits are kept in a short, so ports above 32767 are stored as negative
          // values: 443 stays 443, but 65535 becomes -1.
          FPrevPort = (short)(FTargetPort & 0xffff);
  
          // initiate an HTTP request
          exchangeResult = performExchange();
  
          // if error is not serious, reestablish the connection to the server
          if (exchangeResult != 0)
          {
            // Only the first failure on a connection that was reused and before any request data
            // went out takes this path. Setting retryCount makes any later failure break out with
            // -1.
            if (wasActive && (retryCount == 0)
                && (!FDataSentInRequest))
            {
              // this is the first retry attempt.
              resetConnectionPartial();
              retryCount = 1;
              result = -1;
              continue;
            }
            result = -1;
            break;
          }

          // A completed exchange still yields -1 if the response header was never parsed.
          if (!FHeaderParsed)
            result = -1;
          else
            result = FServerStatusCode;
          // The connection is closed when the server does not keep it alive. Otherwise its state
          // is reset, fully or partially depending on whether a reconnect was asked for.
          if ((!FCurrentKeepAlive) && getActive())
            close(false);
          else
          {
            if (!FDoReconnect)
              resetConnectionComplete();
            else
              resetConnectionPartial();
          }
          
          // The SAML adapter sees every exchange and may change the client settings through
          // applySAMLParams. The params object is freed even when the handler throws.
          if (FSAMLAdapter != null) {
              TElHTTPSClientParams params = new TElHTTPSClientParams();
              
              try {
                  createSAMLParams(params);
                  FSAMLAdapter.handlePerformExchange(params);
                  applySAMLParams(params);
              }
              finally {
                  Object[] paramsRef = {params};
                  SBUtils.freeAndNil(paramsRef);
              }
          }
      } while (FDoReconnect);

      // A -1 result with a zero exchangeResult means the exchange finished but no header was
      // parsed. That case is reported with 100354 in place of an exchange error code.
      if (result == -1) {
          if (exchangeResult == 0) {
              throw new EElHTTPSConnectionShutdownError(100363, "Connection lost due to error %d", 100354);
          }
          throw new EElSSLClientConnectionLostError(100363, "Connection lost due to error %d", exchangeResult);
      }
		}
		finally { 
			// Runs on every exit, so the data streams queued by post are freed after a single
			// request and event reading is switched off again.
			freeDataStreams();
			FReadUsingEvent = false;
		}
		}
		catch (Exception E) {
			// the connection has already been closed when opening it failed
			if (!closedOnOpen) {
			    close(true);
			}
			throw E;
		}

		return result;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}                                   

	
	public final int post(final String url) {
		int result;
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat(msg, "URL: ", url);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post", msg[0]); 
		}
		
		// No body stream is queued here. FReadUsingEvent is set for this request and cleared again
		// by performRequest.
		FReadUsingEvent = true;
		
		FDataStreams.clear();
		FRequestParameters.setContentLength(-1);

		// request method 2: POST
		result = performRequest(2, url);
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat(msg, "Result: ", SBStrUtils.intToStr(result));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post", msg[0]); 
		}      
		return result;
	}                             

	public final int post(final String url, final String content)
	{
		int result;
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat(msg, "URL: ", url);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post", msg[0]); 
			String[] msg1 = new String[1];
			ArrayHelper.initStrings(msg1, 0);
			msg1[0] = "";
			ArrayHelper.concat(msg1, "Content: ", content);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post", msg1[0]); 
		}      
				
		TElMemoryStream contentStream = new TElMemoryStream();
	    // The string is sent as UTF-8. A null byte array writes nothing, giving an empty body.
	    byte[] bytes = SBStrUtils.strToUTF8(content);
		contentStream.write(bytes, 0, bytes != null ? bytes.length : 0);
		byte[][] bytesRef = new byte[1][];
		ArrayHelper.initByteArrays(bytesRef, 0);
		bytesRef[0] = bytes;
		// The temporary byte array is released once its bytes have been copied into the stream.
		SBUtils.releaseArray(bytesRef);
		// Rewound so the body is read from its first byte.
		contentStream.setPosition(0);

		FDataStreams.clear();
		// The data stream owns the memory stream, so it is freed together with the queued streams.
		FDataStreams.add_2(new TElDataStream(contentStream, true));

		FRequestParameters.setContentLength(-1);

		result = performRequest(2, url);
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat(msg, "Result: ", SBStrUtils.intToStr(result));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post", msg[0]); 
	    }      
		return result;    
	}

	public final int post(final String url, final TElStream content, boolean ownsData)
	{
		int result;
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat(msg, "URL: ", url);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post", msg[0]); 
			if (content == null) {
			    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post", "Content: empty"); 
			}
			else {
			    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post", "Content:"); 
			    SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post", content);
			}
			String[] msg1 = new String[1];
			ArrayHelper.initStrings(msg1, 0);
			msg1[0] = "";
			ArrayHelper.concat(msg1, "CloseStream: ", SBUtils.sbBoolToStr(ownsData));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post", msg1[0]); 
		}
	
		FDataStreams.clear();
		// ownsData decides whether the caller's stream is freed with the queued streams. A null
		// stream is queued as given.
		FDataStreams.add_2(new TElDataStream(content, ownsData));
		FRequestParameters.setContentLength(-1);
	    
		result = performRequest(2, url);
	    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat(msg, "Result: ", SBStrUtils.intToStr(result));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post", msg[0]); 
	    }      
	    
		return result;
	}
	
	public final int post(final String url, final byte[] content) {
		int result;
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat(msg, "URL: ", url);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post", msg[0]); 
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post", "Content:"); 
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post", content, 0, content != null ? content.length : 0); 
		}      
		TElMemoryStream contentStream = new TElMemoryStream();
		// A null array writes nothing and posts an empty body.
		contentStream.write(content, 0, content != null ? content.length : 0);
		contentStream.setPosition(0);

		FDataStreams.clear();
		FDataStreams.add_2(new TElDataStream(contentStream, true));
		FRequestParameters.setContentLength(-1);
	    
		result = performRequest(2, url);
	    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat(msg, "Result: ", SBStrUtils.intToStr(result));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post", msg[0]); 
	    }      
		return result;
	}
	
	public final int postMultipart(final String url, final TSBHTTPMultipartMode subMode, final String subType, final String subName, final String subFilename, final TElHTTPMultipartWriterList parts) 
	{
		// Passes an empty string for the final argument.
		return postMultipart(url, subMode, subType, subName, subFilename, parts, "");
	}
}
