/*
 * Holds one session ticket with its lifetime, age-add value, nonce, ticket bytes, key, hash
 * algorithm, cipher suite, server name and an attached object, and derives its age and expiry from
 * the tick count stamped in FCreated. Ages are tick differences from that stamp to the current
 * tick count truncated to int, and a zero lifetime makes the ticket read as expired with an age of
 * Integer.MAX_VALUE.
 */
package obnorix.SSL;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElSSLSessionTicketInfo extends TSBBaseObject {
	protected int FCreated = 0;
	/**
	 * Value added to the ticket age to obfuscate it.
	 */
	protected int FTicketAgeAdd = 0;
	protected byte[] FTicket = SBUtils.emptyArray();
	protected byte[] FTicketNonce = SBUtils.emptyArray();
	protected int FTicketLifetime = 0;
	/**
	 * Key associated with the ticket.
	 */
	protected byte[] FKey = SBUtils.emptyArray();
	/**
	 * Hash algorithm.
	 */
	protected int FHashAlgorithm = 32767;

	/**
	 * Cipher suite.
	 */
	protected short FCipherSuite = 0;
	/**
	 * Server name.
	 */
	protected String FServerName = "";
	/**
	 * Free object.
	 */
	protected DestructibleObject FSessInfo = null;
	/**
	 * True if the info should be freed on release.
	 */
	protected boolean FFreeOnRelease = false;
	static {
		
		fpc_init_typed_consts_helper();
	}

	/** 
* Free object.
* @return Free object.
*/
	public DestructibleObject getSessionInfo() {
		return FSessInfo;
	}

	public void setSessionInfo(DestructibleObject value) {
		FSessInfo = value;
	}
	
	public static void fpc_init_typed_consts_helper() {
		
	}
	/**
	 * Byte buffers are cloned, but FSessInfo is copied by reference, so both entries point at the
	 * same object; FCreated is copied as well, so the copy ages from the source's creation stamp.
	 */
	public final void assign(TElSSLSessionTicketInfo source){
			FCreated = source.FCreated;
		FTicketLifetime = source.FTicketLifetime;
		FTicketAgeAdd = source.FTicketAgeAdd;
		FTicketNonce = SBBufferUtils.cloneArray(source.FTicketNonce);
		FTicket = SBBufferUtils.cloneArray(source.FTicket);
		FKey = SBBufferUtils.cloneArray(source.FKey);
		FHashAlgorithm = source.FHashAlgorithm;
		FCipherSuite = source.FCipherSuite;
		FServerName = source.FServerName;
		FSessInfo = source.FSessInfo;
		FFreeOnRelease = source.FFreeOnRelease;
	}

	public final int getAge() {
		return FTicketLifetime != 0 ? SBDateUtils.tickDiff(FCreated, (int) SBDateUtils.getTickCount()) : Integer.MAX_VALUE;
	}

	public final boolean getExpired() {
		// Example: a lifetime of 7200 gives 7200000; an elapsed difference of 7200001 compares
		// greater, so the ticket is expired, while 7200000 still counts as valid.
		int now = (int) SBDateUtils.getTickCount();
		// lifetime is in seconds, tick difference in milliseconds; compared unsigned
		return !(FTicketLifetime != 0) || Integer.compareUnsigned(FTicketLifetime * 1000, SBDateUtils.tickDiff(FCreated, now)) < 0;
	}

	public final int getObfuscatedAge() {
		// The sum wraps in int arithmetic; an elapsed difference of 5000 with an age-add of
		// 1000000 gives 1005000.
		return SBDateUtils.tickDiff(FCreated, (int) SBDateUtils.getTickCount()) + FTicketAgeAdd;
	}

	public short getCipherSuite() {
		return FCipherSuite;
	}

	public int getCreated() {
		return FCreated;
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

	public byte[] getTicket() {
		return FTicket;
	}

	public int getTicketAgeAdd() {
		return FTicketAgeAdd;
	}

	public int getTicketLifetime() {
		return FTicketLifetime;
	}

	public void setTicketLifetime(int value) {
		FTicketLifetime = value;
	}

	
	
}
