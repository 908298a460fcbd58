/*
 * Adds processReplyExt, which passes a reply buffer to the inherited processReply and returns its
 * result code. Through out arrays it also returns the status, fail info, token and status text
 * that processReply produces.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.TElFileTSPClient;
import obnorix.Base.TSBBaseObject;

class TElFileTSPClientExt extends TElFileTSPClient 
{
	public final int processReplyExt(byte[] reply, /* out */ int[] status, /* out */ int[] failInfo, /* out */ byte[][] token, /* out */ String[] statusString) {
		token[0] = null;
		statusString[0] = null;
		int result = 0;
		status[0]=0;
		failInfo[0]=0;
		int replyResult;
		// Results are collected in separate one-element holders and copied into the caller's
		// arrays only after processReply returns, so each caller array needs at least one element.
		int[] statusRef = new int[1];
		int[] failInfoRef = new int[1];
		byte[][] tokenRef = new byte[1][];
		ArrayHelper.initBytesRef(tokenRef, 0);
		String[] statusStringRef = new String[1];
		ArrayHelper.initStringRef(statusStringRef, 0);
		replyResult = processReply(reply, statusRef, failInfoRef, tokenRef, statusStringRef);
		status[0] = statusRef[0];
		failInfo[0] = failInfoRef[0];
		token[0] = tokenRef[0];
		statusString[0] = statusStringRef[0];
		result = replyResult;
		return result;
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() 
	{
	}
	
	public TElFileTSPClientExt(TSBBaseObject Owner) {
		super(Owner);
	}
	
	public TElFileTSPClientExt() {
	}
}
