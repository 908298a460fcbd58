package obnorix.HTTP.Client;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOCSPClient;
import obnorix.Base.TElOCSPClientRequest;
import obnorix.Base.TElOCSPServerErrorParam;
import obnorix.Base.TElOCSPServerResultWithReply;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

/** 
 * The class implements the HTTP-based OCSP client.
 *  It enables using HTTP configuration to suit particular needs.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class TElHTTPOCSPClient extends TElOCSPClient {
  /** 
   * Reference to the HTTPClient object.
   */
protected TElHTTPSClient FHTTPClient;

	@Override
	public int performRequest( TElOCSPServerResultWithReply reply ) {
		int result;
		String ocspurl;

		ocspurl = getURL();
		if ( ocspurl == null || ocspurl.length() == 0 || FHTTPClient == null )
			return 79877;

		TElOCSPClientRequest req = new TElOCSPClientRequest();
		result = createRequest(req);
		if ( result != 0 ) return result;

		TElMemoryStream ms = new TElMemoryStream();
		try
		{
			FHTTPClient.getRequestParameters().setContentType("application/ocsp-request");
			FHTTPClient.setOutputStream(ms);

			try
			{
				int httpres = FHTTPClient.post(FURL, req.Value);
				//all returned codes except of 200 should be interpreted as error
				if ( httpres != 200 ) {
					result = 79882; //wrong response code
					return result;
				}
			}
			catch(EElHTTPSConnectionShutdownError E)
			{
				if ( SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
					SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPClient", "SBHTTPOCSPClient", "TElHTTPOCSPClient", "PerformRequest", E);
				result = 79878; //connection shut down while reading response
				return result;
			}

			String s;
			s = FHTTPClient.getHeaderByName(FHTTPClient.getResponseHeaders(), "Content-Type");
			if ( SBStrUtils.upperCase(s).equals("APPLICATION/OCSP-REPLY") || 
			     SBStrUtils.upperCase(s).equals("APPLICATION/OCSP-RESPONSE") )
			{
				reply.Reply = (byte[]) ArrayHelper.resize( reply.Reply, new byte[(int) SBStreams.streamSize(ms)],false,true);
				if ( reply.Reply == null || reply.Reply.length == 0 )
				{
					result = 79875; //no reply returned
					return result;
				}

				ms.setPosition(0);
				byte localReplyBuffer[]  = reply.Reply;
				ms.read(localReplyBuffer ,0 , localReplyBuffer != null ? localReplyBuffer.length : 0);
				reply.Reply = localReplyBuffer;
				TElOCSPServerErrorParam localOCSPServerError = new TElOCSPServerErrorParam();
				result = processReply(reply.Reply, localOCSPServerError);
				reply.Result = localOCSPServerError.Value;
			}
			else
				result = 79875; //wrong response type
		}
		finally
		{
			Object[] os = {ms};
			SBUtils.freeAndNil(os);
			ms = (TElMemoryStream) os[0];
			FHTTPClient.setOutputStream(null);
		}

		return result;
	}


  @Override
  public void Destroy() {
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
   * The function checks if the OCSP client supports the specified location.
   * @param location A URL to check.
   * @return The function returns <c>true</c>, if the OCSP client supports the specified location, and <c>false</c> otherwise.
   */
  @Override
  public boolean supportsLocation(String location) {
    String ls;
    
    ls = SBStrUtils.stringToLower(SBStrUtils.stringTrim(location));
    return SBStrUtils.stringStartsWith(ls, "http://", true) || SBStrUtils.stringStartsWith(ls, "https://", true);
  }
  
  /** 
   * Creates new TElHTTPOCSPClient object.
   */
  public TElHTTPOCSPClient() {
    super();
  }
  
  /** 
   * Creates new TElHTTPOCSPClient object.
   * @param owner The owner object.
   */
  public TElHTTPOCSPClient(TSBBaseObject owner) {
    super(owner);
  }
}
