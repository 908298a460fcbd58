/*
 * Requests a time-stamp over HTTP. timestamp() builds the request with the inherited createRequest
 * and posts it through the assigned TElHTTPSClient to FURL. The reply body goes into a temporary
 * memory stream and is then passed to processReply and matchTSPRequirements. Each failure is
 * returned as a code and also reported through doTSPError. A non-200 HTTP status also goes to the
 * OnHTTPError handler first. The HTTP client is only borrowed: its output stream is attached for
 * one call and detached again in finally.
 */
package obnorix.HTTPClient;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElTSPReply;
import obnorix.Base.TSBBaseObject;

public class TElHTTPTSPClient extends TElCustomTSPClient
{
	public TElHTTPTSPClient()
	{
		FURL = "";
	}
	
	/**
	 * Unlike the no-argument constructor, this one leaves FURL null. timestamp() treats a null URL
	 * the same as an empty one and refuses to send.
	 */
	public TElHTTPTSPClient(TSBBaseObject AOwner)
	{
		super( AOwner);
	}
	
	public static TElHTTPTSPClient create(Class cls)
	{
		CreatePointer fpcDeepCopy = new CreatePointer();
		// Looks up the static create__fpcvirtualclassmethod__ by name and signature on cls, copies
		// that pointer into fpcDeepCopy and invokes the copy, so the class passed in decides which
		// constructor runs.
		new CreatePointer(cls, "create__fpcvirtualclassmethod__", new Class<?>[] {Class.class}).fpcDeepCopy(fpcDeepCopy);
		
		return fpcDeepCopy.
		invoke();
	}
	
	public static TElHTTPTSPClient create__fpcvirtualclassmethod__(Class cls)
	{
		return new TElHTTPTSPClient();
	}
	
	/**
	 * Borrowed, not owned: setHTTPClient and Destroy only replace or drop this reference and never
	 * free the client.
	 */
	protected TElHTTPSClient FHTTPClient;
	
	protected TSBHTTPTSPErrorEvent FOnHTTPError = new TSBHTTPTSPErrorEvent();
	
	protected String FURL;
	
	public final void doHTTPError(int ErrorCode)
	{
		// Without an assigned handler the HTTP status is dropped here, although the caller still
		// gets its TSP error code.
		if (FOnHTTPError.method.method != null) {
			FOnHTTPError.invoke(this, ErrorCode);
		}
	}
	
	public TElHTTPSClient getHTTPClient()
	{
		return FHTTPClient;
	}
	
	public TSBHTTPTSPErrorEvent getOnHTTPError()
	{
		TSBHTTPTSPErrorEvent fpcDeepCopyResult = new TSBHTTPTSPErrorEvent();
		FOnHTTPError.fpcDeepCopy(fpcDeepCopyResult);
		return fpcDeepCopyResult;
	}
	
	public String getURL()
	{
		return FURL;
	}
	
	public final void setHTTPClient(TElHTTPSClient Value)
	{
		if (FHTTPClient != Value )
		{
			FHTTPClient = Value;
		}
	}
	
	public void setOnHTTPError(TSBHTTPTSPErrorEvent Value)
	{
		// Copies into the existing field instead of replacing it, so Value must not be null.
		Value.fpcDeepCopy(FOnHTTPError);
	}
	
	public void setURL(String Value)
	{
		FURL = Value;
	}
	
	@Override public void Destroy()
	{
		FURL = "";
		FHTTPClient = null;
		super.Destroy();
	}
	
	@Override public int timestamp(byte[] inRequest, TElTSPReply Response)
	{
		int result = 0;
		byte[] rBytes = new byte[0];
		String Response_contentType = "";
		// These failure values are set before anything else, so any exit that happens before
		// processReply leaves them in Response instead of a reply from an earlier call.
		Response.ServerResult = 2; 
		Response.FailureInfo = 25;
		Response.ReplyCMS = new byte[0];

		String useURL = this.getURL();
		// Fails with 83971 before anything is sent if the URL is missing, there is no HTTP client
		// or the hash algorithm is zero. Returning before the try also means the finally block
		// never sees a null FHTTPClient.
		if (!((useURL == null ? 0 : useURL.length())!=0) || (this.FHTTPClient == null) || (this.FHashAlgorithm == 0))
		{
			this.doTSPError(83971, Response.ServerResult, Response.FailureInfo, "");
			result = 83971;
			return result;
		}
		// A one-slot holder lets createRequest hand back the encoded request. The same slot is
		// reused later for the reply bytes.
		byte[][] request = new byte[1][];
		ArrayHelper.initElement(request, 0);
		request[0] = rBytes;
		this.createRequest(inRequest, request);
		TElMemoryStream ResponseStream = new TElMemoryStream();
		try
		{
			FHTTPClient.getRequestParameters().setContentType("application/timestamp-query");
			FHTTPClient.setOutputStream(ResponseStream); 
			
			result = FHTTPClient.post(FURL, request[0]);  
			
			if (result == 200)
			{
				Response_contentType = FHTTPClient.getHeaderByName(FHTTPClient.getResponseHeaders(), "Content-Type");
				// Keeps only the media type before any ';'. For "application/timestamp-reply; x=y"
				// the 1-based index of ';' is 28, so 27 characters are kept from position 1.
				int i = SBStrUtils.stringIndexOf(Response_contentType, (char) 0x3B);
				if (i >= 1)
					Response_contentType = SBStrUtils.stringSubstring(Response_contentType, 1, i - 1);
				
				// Uppercasing makes the comparison case-insensitive. Any other type, including an
				// empty header, ends in 83973.
				if ((ArrayHelper.compare(SBStrUtils.upperCase(Response_contentType), "APPLICATION/TIMESTAMP-REPLY") == 0) || 
						(ArrayHelper.compare(SBStrUtils.upperCase(Response_contentType), "APPLICATION/TIMESTAMP-RESPONSE") == 0) || 
						(ArrayHelper.compare(SBStrUtils.upperCase(Response_contentType), "APPLICATION/TIMESTAMP-QUERY") == 0) || 
						(ArrayHelper.compare(SBStrUtils.upperCase(Response_contentType), "APPLICATION/OCTET-STREAM") == 0) || 
						(ArrayHelper.compare(SBStrUtils.upperCase(Response_contentType), "BINARY/OCTET-STREAM") == 0) || 
						(ArrayHelper.compare(SBStrUtils.upperCase(Response_contentType), "APPLICATION/TIMESTAMP-RESULT") == 0) || 
						(ArrayHelper.compare(SBStrUtils.upperCase(Response_contentType), "APPLICATION/JSON") == 0))
				{
					request[0]  = (byte[]) ArrayHelper.resize(request[0], new byte[(int)(ResponseStream.getLength())], false, true); 
					if ((request[0] != null ? request[0].length : 0)!=0)
					{
						ResponseStream.setPosition(0);
						ResponseStream.read(request[0], 0, (request[0] != null ? request[0].length : 0));
						
						int[] ASCResult = new int[1];
						int[] ASCInfo = new int[1];
						byte[][] replyPtr = new byte[1][];
						ArrayHelper.initElement(replyPtr, 0);
						String[] ASCStatusString = new String[1];
						ArrayHelper.initStringElement(ASCStatusString, 0);
						
						// Process reply
						result = processReply(request[0], ASCResult, ASCInfo, replyPtr, ASCStatusString);
						Response.ServerResult = ASCResult[0];
						Response.FailureInfo = ASCInfo[0];
						Response.ReplyCMS = replyPtr[0];
						
						// Validate resultCMS
						if (
								(result == 0) && 
								((Response.ServerResult == 0) || 
								(Response.ServerResult == 1))
								)
						{
							result = this.matchTSPRequirements(inRequest);                          
						}
						
						if (result != 0)
							this.doTSPError(result, Response.ServerResult, Response.FailureInfo, ASCStatusString[0]);
					}
					else
					{
						result = 83973; 
						this.doTSPError(result, Response.ServerResult,
								Response.FailureInfo, "");
					}
				}
				else
				{
					result = 83973; 
					this.doTSPError(result, Response.ServerResult,
							Response.FailureInfo, "");
				}
			}
			else
			{
				// The handler sees the raw HTTP status, while the caller and doTSPError get 83970
				// instead.
				this.doHTTPError(result); 
				result = 83970; 
				this.doTSPError(result, Response.ServerResult,
						Response.FailureInfo, "");
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] { ResponseStream });
			// Clears the client's reference to the stream that was just freed, so a later request
			// on the shared client does not write into it.
			FHTTPClient.setOutputStream(null);
			SBUtils.releaseArray(request);
		}
		return result;
	}
	
	public static final class CreatePointer
	extends
	MethodPointer
	{
		public CreatePointer()
		{
			super();
		}
		
		public CreatePointer(Object _Object, String method, Class<?>[] args)
		{
			super(_Object, method, args);
		}
		
		public CreatePointer(ClassTypeDescriptor descriptor)
		{
			super(descriptor);
		}
		
		public final TElHTTPTSPClient invoke()
		{
			return (TElHTTPTSPClient)this.invokeObjectFunc(new Object[0]);
		}
	}
	
	
	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
		
	}
	
}
