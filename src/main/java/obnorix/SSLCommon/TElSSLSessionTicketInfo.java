package obnorix.SSLCommon;

import app.crypto.support.EventSender;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElSSLSessionTicketInfo extends TSBBaseObject {

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	protected short FCipherSuite;
	protected int FCreated;
	protected int FHashAlgorithm;
	protected byte[] FKey;
	protected byte[] FTicket;
	protected byte[] FTicketNonce;
	protected EventSender FSessInfo;
	protected int FTicketAgeAdd;
	protected int FTicketLifetime;

	protected boolean FFreeOnRelease;
	protected String FServerName;

	public TElSSLSessionTicketInfo() {
		super();

		FCreated = 0;
		FTicketLifetime = 0;
		FTicketAgeAdd = 0;
		FTicketNonce = SBUtils.emptyArray();
		FTicket = SBUtils.emptyArray();
		FKey = SBUtils.emptyArray();
		FHashAlgorithm = 32767;
		FCipherSuite = 0;
		FServerName = "";
		FSessInfo = null;
		FFreeOnRelease = false;
	}

	/**
	 * Every field is taken from Source; the byte arrays go through cloneArray, while the server
	 * name and session info references are shared.
	 */
	public final void assign(TElSSLSessionTicketInfo Source) {
		FCreated = Source.FCreated;
		FTicketLifetime = Source.FTicketLifetime;
		FTicketAgeAdd = Source.FTicketAgeAdd;
		FTicketNonce = SBUtils.cloneArray(Source.FTicketNonce);
		FTicket = SBUtils.cloneArray(Source.FTicket);
		FKey = SBUtils.cloneArray(Source.FKey);
		FHashAlgorithm = Source.FHashAlgorithm;
		FCipherSuite = Source.FCipherSuite;
		FServerName = Source.FServerName;
		FSessInfo = Source.FSessInfo;
		FFreeOnRelease = Source.FFreeOnRelease;
	}

	public final int getAge() {
		// A lifetime of 0 skips the measurement and yields Integer.MAX_VALUE.
		if (FTicketLifetime != 0) {
			int CurTime = (int) SBUtils.getTickCount();
			return SBUtils.tickDiff(FCreated, CurTime);
		} else {
			return Integer.MAX_VALUE;
		}
	}

	public short getCipherSuite() {
		return FCipherSuite;
	}

	public int getCreated() {
		return FCreated;
	}

	public final boolean getExpired() {
		int CurTime = (int) SBUtils.getTickCount();
		if (FTicketLifetime != 0) {
			// lifetime is in seconds, tick difference in milliseconds; compared as unsigned values
			if (Integer.compareUnsigned(FTicketLifetime * 1000, SBUtils.tickDiff(FCreated, CurTime)) >= 0) {
				return false;
			}
		}

		return true;
	}

	public boolean getFreeOnRelease() {
		return FFreeOnRelease;
	}

	public int getHashAlgorithm() {
		return FHashAlgorithm;
	}

	public byte[] getKey() {
		return FKey;
	}

	public final int getObfuscatedAge() {
		int CurTime = (int) SBUtils.getTickCount();
		// The int addition wraps modulo 2^32; for example, 1000 ms elapsed plus an age-add of
		// 4,294,967,000 (held as -296) gives 704.
		return SBUtils.tickDiff(FCreated, CurTime) + FTicketAgeAdd;
	}

	public EventSender getSessionInfo() {
		return FSessInfo;
	}

	public byte[] getTicket() {
		return FTicket;
	}

	public int getTicketAgeAdd() {
		return FTicketAgeAdd;
	}

	public int getTicketLifetime() {
		return FTicketLifetime;
	}

	public void setSessionInfo(EventSender Value) {
		FSessInfo = Value;
	}

	public void setTicketLifetime(int Value) {
		FTicketLifetime = Value;
	}
}
