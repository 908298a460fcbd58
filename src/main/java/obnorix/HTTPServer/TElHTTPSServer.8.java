package obnorix.HTTPServer;

import runtime.EventSender;
import runtime.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElSRPCredentialStore;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPCommon.TElHTTPChunkedProcessor;
import obnorix.HTTPCommon.TElHTTPCompressedProcessor;
import obnorix.SSLCommon.IElSSLCertificateHandlerContainer;
import obnorix.SSLCommon.TElCustomSSLExtensions;
import obnorix.SSLCommon.TElSSLConnectionInfo;
import obnorix.SSLCommon.TElServerSSLExtensions;
import obnorix.SSLCommon.TSBRenegotiationAttackPreventionMode;
import obnorix.SSLServer.TElSSLServer;
import obnorix.SSLServer.TElSessionPool;
import obnorix.SSLServer.TSBAuthenticationLevel;

public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer
{
	protected  TElSSLServer FServer;

	protected  TSBHTTPServerConnStage FConnStage;
	protected  TElHTTPServerRequestParams FCurrentRequestParams;
	protected  TElHTTPServerResponseParams FCurrentResponseParams;
	protected  byte[] FInBuffer;

	protected  TElHTTPChunkedProcessor FReqChunkedProcessor;
	protected  TElHTTPCompressedProcessor FReqCompressedProcessor;

	protected  TSBHTTPWebSocketConnectionEstablishedEvent FOnWebSocketConnectionEstablished = new TSBHTTPWebSocketConnectionEstablishedEvent();

	protected  boolean FSendForbiddenAuto;
	protected  int FSessionTTL;
	protected  int FTokenTTL;
	
	protected  String FSessionCookieName;
	protected  boolean FUseOAuth2;
	protected  String FTokenURL;
	protected  String FTokenType;
	protected  int FTokenLength;
	protected  boolean FUseCSRFAttacksProtection;
	protected  TElHTTPCustomSessionManager FSessionManager;
	
	/**
	 * Returns a copy, so changing the returned handler does not change the one stored here.
	 */
	public TSBHTTPWebSocketConnectionEstablishedEvent getOnWebSocketConnectionEstablished() {
		TSBHTTPWebSocketConnectionEstablishedEvent retval = new TSBHTTPWebSocketConnectionEstablishedEvent();
		this.FOnWebSocketConnectionEstablished.fpcDeepCopy(retval);
		return retval;
	}
	
	
	public final TSBRenegotiationAttackPreventionMode getRenegotiationAttackPreventionMode() {
		TSBRenegotiationAttackPreventionMode retval = TSBRenegotiationAttackPreventionMode.rapmCompatible;
		retval = getSSLRenegotiationAttackPreventionMode();
		return retval;
	}
	
	
	/**
	 * Builds one "Set-Cookie: ..." line per cookie, joined by CRLF with no trailing CRLF. It
	 * returns "" when there are no cookies.
	 */
	public final String getResponseCookies() {
		String retval = "";
		
		if (FCurrentResponseParams.getCookies().getCount() > 0) {   
			int i = 0;
			// i advances once per pass on both paths, so it always equals i_.
			for (int stop = (FCurrentResponseParams.getCookies().getCount() - 1), i_ = i; i_ <= stop; i_++)
			{
				// secure cookies are only sent over SSL
				if (!getSSLMode() && SBStrUtils.stringIndexOf(SBStrUtils.lowerCase(FCurrentResponseParams.getCookies().getString(i)), "secure") >= 1)
				{
					i = i + 1;
					continue;
				}
				
				if (i > 0)
				{
					retval += (String)("\r\n");
				}
				
				retval += (String)("Set-Cookie: "+FCurrentResponseParams.getCookies().getString(i));
				
				i = i + 1;
			}
		}
		{
			TElDumper dmp = SBDumper.Dumper;
			if (((null != dmp) && dmp.getLevel().fpcOrdinal() != 0))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "GetResponseCookies","Result: "+retval);
		}
		return retval;
	}
	
	
	public final TElSRPCredentialStore getSRPCredentialStore() {
		TElSRPCredentialStore retval;
		
		retval = FServer.getSRPCredentialStore();
		return retval;
	}
	
	
	public final TSBAuthenticationLevel getSSLAuthenticationLevel() {
		TSBAuthenticationLevel retval = TSBAuthenticationLevel.alRequestCert;
		retval = getAuthenticationLevel();
		return retval;
	}
	
	
	public final boolean getSSLCipherSuite(short Index) {
		boolean retval;
		
		retval = FServer.getCipherSuite(Index);
		return retval;
	}
	
	
	public final int getSSLCipherSuitePriority(short Index) {
		int retval = 0;
		
		retval = FServer.getCipherSuitePriority(Index);
		return retval;
	}
	
	
	public final boolean getSSLClientAuthentication() {
		boolean retval;
		
		retval = getClientAuthentication();
		return retval;
	}
	
	
	public final boolean getSSLCompressionAlgorithm(short Value) {
		boolean retval;
		
		retval = FServer.getCompressionAlgorithm(Value);
		return retval;
	}
	
	
	public final TElSSLConnectionInfo getSSLConnectionInfo() {
		TElSSLConnectionInfo retval;
		
		retval = FServer.getConnectionInfo();
		return retval;
	}
	
	
	public final TElServerSSLExtensions getSSLExtensions() {
		TElServerSSLExtensions retval;
		
		retval = FServer.getExtensions();
		return retval;
	}
	
	
	public final boolean getSSLForceCertificateChain() {
		boolean retval;
		
		retval = getForceCertificateChain();
		return retval;
	}
	
	
	public final boolean getSSLMode() {
		boolean retval;
		
		retval = FServer.getEnabled();
		return retval;
	}
	
	
	public final short getSSLOptions() {
		short retval;
		int _temp2 = 0;
		
		// ORing with 0 leaves the options value unchanged.
		retval = (short)(_temp2 | FServer.getOptions());
		return retval;
	}
	
	
	public final TElCustomSSLExtensions getSSLPeerExtensions() {
		TElCustomSSLExtensions retval;
		
		retval = FServer.getPeerExtensions();
		return retval;
	}
	
	
	public final TSBRenegotiationAttackPreventionMode getSSLRenegotiationAttackPreventionMode() {
		TSBRenegotiationAttackPreventionMode retval = TSBRenegotiationAttackPreventionMode.rapmCompatible;
		
		retval = FServer.getRenegotiationAttackPreventionMode();
		return retval;
	}
	
	
	public final TElSessionPool getSSLSessionPool() {
		TElSessionPool retval;
		
		retval = FServer.getSessionPool();
		return retval;
	}
	
	
	public final short getSSLVersion() {
		short retval;
		
		retval = FServer.getCurrentVersion();
		return retval;
	}
	
	
	public final short getSSLVersions() {
		short retval;
		
		retval = FServer.getVersions();
		return retval;
	}
	
	
	public boolean getSendForbiddenAuto() {
		return FSendForbiddenAuto;
	}
	

	public String getSessionCookieName() {
		return FSessionCookieName;
	}
	

	public TElHTTPCustomSessionManager getSessionManager() {
		return FSessionManager;
	}
	

	public int getSessionTTL() {
		return FSessionTTL;
	}
	

	public int getTokenLength() {
		return FTokenLength;
	}
	

	public int getTokenTTL() {
		return FTokenTTL;
	}
	

	public String getTokenType() {
		return FTokenType;
	}
	

	public String getTokenURL() {
		return FTokenURL;
	}
	

	public boolean getUseCSRFAttacksProtection() {
		return FUseCSRFAttacksProtection;
	}
	

	public boolean getUseOAuth2() {
		return FUseOAuth2;
	}
	

	/**
	 * Resets the connection to header parsing with no pending bytes. FReqChunkedProcessor and
	 * FReqCompressedProcessor must already exist.
	 */
	public final void initializeFields()
	{
		FConnStage = TSBHTTPServerConnStage.csHeader;
		FInBuffer = new byte[0];
		this.initializeRequestFields();
	}
	
	
	public final void initializeRequestFields()
	{
		FReqChunkedProcessor.initialize(false);
		FReqCompressedProcessor.initialize(false);
	}
	
	
	/**
	 * Appends the incoming bytes to any tail left by the previous call and consumes as much as
	 * processRawData accepts. Whatever stays unconsumed is kept in FInBuffer for the next call, so
	 * a request split across several reads is joined before parsing.
	 */
	public void intDoData(EventSender Sender, byte[] data)
	throws Exception
	{
		byte[] buf;
		int len;
		int proc;
		
		{
			TElDumper dmp = SBDumper.Dumper;
			if (((null != dmp) && dmp.getLevel().fpcOrdinal() != 0))
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "IntDoData","Buffer:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "IntDoData",data, 0, (data != null? data.length: 0));
			}
		}
		
		// When nothing is pending, data is parsed in place and no copy is made. In that case buf
		// is data, not FInBuffer.
		if (((FInBuffer!= null?FInBuffer.length:0) > 0)) {
			FInBuffer = SBUtils.sbConcatArrays(FInBuffer, data);
			buf = FInBuffer;
			len = (FInBuffer != null? FInBuffer.length: 0);
		} else {
			buf = data;
			len = (data != null? data.length: 0);
		}
		
		int pos = 0;
		while (true) {
			
			// proc is how many bytes of buf, starting at pos, were consumed in this pass. It may
			// be 0 when the bytes so far are not yet enough to parse.
			proc = processRawData(buf, pos, len);
			// did we receive request body? (stage ordinal 1 is the body stage)
			if ((FConnStage.fpcOrdinal() == 1) && FCurrentRequestParams.getContentLength() >= 0 && FCurrentRequestParams.getContentLength() == FCurrentRequestParams.FContentReceived) {
				
				// Only a non-negative Content-Length that has been fully received ends the body.
				// The request params are then freed and the stage returns to csHeader, so the next
				// bytes start a new request.
				doRequestBodyReceived(FCurrentRequestParams);
				Object[] xparam0 = {FCurrentRequestParams};
				SBUtils.freeAndNil(xparam0);
				FCurrentRequestParams = (TElHTTPServerRequestParams)xparam0[0];
				FConnStage = TSBHTTPServerConnStage.csHeader;
			}
			len = len - proc;
			if (len > 0) {
				
				// Stop once a pass consumes nothing; otherwise the loop would spin forever on an
				// incomplete request.
				if (proc == 0) {
					break;
				}
				pos += proc;
			} else {
				break;
			}
		}
		if (len > 0) {
			// keep the unprocessed tail for the next call
			if (buf != data) {
				SBUtils.sbMove(FInBuffer, (FInBuffer != null? FInBuffer.length: 0) - len, FInBuffer, 0, len);
				FInBuffer = (byte[]) ArrayHelper.resize(FInBuffer, new byte[len], false, true);
			} else {
				// Here the tail is still in data, so FInBuffer is sized to len first and then
				// filled from the last len bytes of data.
				FInBuffer = (byte[]) ArrayHelper.resize(FInBuffer, new byte[len], false, true);
				SBUtils.sbMove(data, (data != null? data.length: 0) - len, FInBuffer, 0, len);
			}
		} else {
			
			// Everything was consumed. If the pending buffer was used, it is reset to empty; if
			// data was parsed directly, FInBuffer is already empty.
			if (FInBuffer == buf)
			FInBuffer = new byte[0];
		}
	}
	
	
	@Override
	public void open()
	{
		{
			TElDumper dmp = SBDumper.Dumper;
			if (((null != dmp) && dmp.getLevel().fpcOrdinal() != 0))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "Open","Opening connection");
		}
		
		// Parser state is reset before the SSL server opens, so bytes from an earlier connection
		// are never mixed into the new one.
		initializeFields();
		FServer.open();
	}
}
