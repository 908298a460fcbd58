package obnorix.SSLCommon;

import app.crypto.support.EventSender;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElSSLPSKIdentity extends TSBBaseObject {
	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void Destroy() {
		// releaseArray gets FIdentity inside a one-element holder so that it can replace the
		// reference. Whatever it leaves in Ref[0] is written back to FIdentity before the base
		// class is destroyed.
		byte[][] Ref = new byte[1][];
		ArrayHelper.initArray(Ref, 0);
		Ref[0] = FIdentity;
		SBUtils.releaseArray(Ref);
		FIdentity = Ref[0];
		super.Destroy();
	}

	protected byte[] FBinder;
	protected short FCipherSuite = 0;
	protected int FHashAlgorithm = 32767;
	protected byte[] FIdentity = SBUtils.emptyArray();
	protected int FObfuscatedTicketAge = 0;
	protected byte[] FPreSharedKey;
	protected boolean FResumptionPSK = false;
	protected EventSender FSessionInfo = null;

	public byte[] getBinder() {
		return FBinder;
	}

	public short getCipherSuite() {
		return FCipherSuite;
	}

	public int getHashAlgorithm() {
		return FHashAlgorithm;
	}

	public byte[] getIdentity() {
		return FIdentity;
	}

	public int getObfuscatedTicketAge() {
		return FObfuscatedTicketAge;
	}

	public byte[] getPreSharedKey() {
		return FPreSharedKey;
	}

	public boolean getResumptionPSK() {
		return FResumptionPSK;
	}

	public EventSender getSessionInfo() {
		return FSessionInfo;
	}

	public void setBinder(byte[] Value) {
		FBinder = Value;
	}

	public void setCipherSuite(short Value) {
		FCipherSuite = Value;
	}

	public void setHashAlgorithm(int Value) {
		FHashAlgorithm = Value;
	}

	public final void setIdentity(byte[] Value) {
		FIdentity = SBUtils.cloneArray(Value);
	}

	public void setObfuscatedTicketAge(int Value) {
		FObfuscatedTicketAge = Value;
	}

	public final void setPreSharedKey(byte[] Value) {
		FPreSharedKey = SBUtils.cloneArray(Value);
	}

	public void setResumptionPSK(boolean Value) {
		FResumptionPSK = Value;
	}

	public void setSessionInfo(EventSender Value) {
		FSessionInfo = Value;
	}
}
