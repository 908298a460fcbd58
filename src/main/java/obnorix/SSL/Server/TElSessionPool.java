/*
 * Keeps server-side session state for resumption in two stores: a list of TSBSessionContext
 * entries keyed by session ID, and a TElSSLSessionTicketManager for TLS 1.3 tickets. The add and
 * remove methods and clearSessionInfo take the shared resource for writing. The add and remove
 * methods first call optionallyDropExpiredSessions, which sweeps at most once per FInterval
 * milliseconds, evicting aged entries and trimming each store to FMaxCount. Lookups take the read
 * lock and return copies or cloned keys. Evictions in sweeps and removals go through dropSession
 * or dropTLS13Session, which raise FOnSessionReleased and free session info the pool owns.
 */
package obnorix.SSL.Server;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.SSL.TElSSLSessionTicketInfo;
import obnorix.SSL.TElSSLSessionTicketManager;

public class TElSessionPool extends TSBBaseObject {
	static {
		fpc_init_typed_consts_helper();
	}

	TSBSessionCreatedEvent FOnSessionCreated;

	TSBSessionReleasedEvent FOnSessionReleased;

	/**
	 * Kept in insertion order, so index 0 holds the oldest entry and is the first dropped when the
	 * count exceeds FMaxCount.
	 */
	ArrayList FList;

	TElSharedResource FSharedResource;

	TElSSLSessionTicketManager FTLS13SessionTickets;

	int FMaxCount;

	/**
	 * Session lifetime in tick milliseconds; the default of 600000 is ten minutes.
	 */
	int FTimeout;

	/**
	 * Tick value of the last sweep; sweeps are spaced by FInterval, whose default is 1000 ms.
	 */
	int FLastExpirationCheck;

	int FInterval;

	/**
	 * Random 16-byte keys, generated in the constructor and released in Destroy.
	 */
	byte[] FStatelessSymmetricKey;

	byte[] FStatelessHMACKey;

	/**
	 * Stores a session only when getContext finds no live entry with this ID, so a duplicate of a
	 * live session is ignored. An expired entry with the same ID does not block the add and stays
	 * until a sweep removes it. The created handler runs before the lock is taken and may replace
	 * the session info, and the flag through the copied TSBBoolean. The session ID and master key
	 * are cloned into the context.
	 */
	public final void add(DestructibleObject Sender, int AVersion, byte[] MasterKey, byte[] SessionID,
			boolean AuthDone, DestructibleObject SessionInfo, TSBBoolean FreeOnRelease) {
		DestructibleObject TempSessionInfo;
		TSBBoolean TempFreeOnRelease = new TSBBoolean();
		FreeOnRelease.fpcDeepCopy(TempFreeOnRelease);
		if (getContext(SessionID) == null) {
			if (FOnSessionCreated.method.method != null) {
				TempSessionInfo = SessionInfo;
				DestructibleObject[] temp = new DestructibleObject[] {
					TempSessionInfo
				};
				FOnSessionCreated.invoke(this, Sender, SessionID, temp, TempFreeOnRelease);
				TempSessionInfo = temp[0];
				SessionInfo = TempSessionInfo;
			}
			FSharedResource.waitToWrite();
			try {
				optionallyDropExpiredSessions();
				TSBSessionContext ctx = new TSBSessionContext();
				ctx.SessionID = SBBufferUtils.cloneArray(SessionID);
				ctx.MasterKey = SBBufferUtils.cloneArray(MasterKey);
				ctx.Version = AVersion;
				// The tick count is truncated to int; age is later measured from this value with
				// tickDiff.
				ctx.StartTime = (int) SBDateUtils.getTickCount();
				ctx.AuthDone = AuthDone;
				ctx.SessionInfo = SessionInfo;
				ctx.FreeOnRelease = TSBBoolean.assign(TempFreeOnRelease);
				FList.add_2(ctx);
			} finally {
				FSharedResource.done();
			}
		}
	}

	/**
	 * The created event is keyed by the ticket bytes. Unlike add, this method makes no duplicate
	 * check before handing the possibly replaced info and flag to the ticket manager.
	 */
	public final void addTLS13Session(DestructibleObject Sender, int ACipherSuite,
			int AGroup, byte[] APSK, byte[] AVerifyData, byte[] ATicket, int ALifetime, short AAgeAdd, String ANonce,
			DestructibleObject SessionInfo, TSBBoolean FreeOnRelease) {
		DestructibleObject TempSessionInfo;
		TSBBoolean TempFreeOnRelease = new TSBBoolean();
		FreeOnRelease.fpcDeepCopy(TempFreeOnRelease);
		TempSessionInfo = SessionInfo;
		if (FOnSessionCreated.method.method != null) {
			DestructibleObject[] temp = new DestructibleObject[] {
				TempSessionInfo
			};
			FOnSessionCreated.invoke(this, Sender, ATicket, temp, TempFreeOnRelease);
			TempSessionInfo = temp[0];
		}
		FSharedResource.waitToWrite();
		try {
			optionallyDropExpiredSessions();
			FTLS13SessionTickets.addTicket(ACipherSuite, AGroup, APSK,
					AVerifyData, ATicket, ALifetime, AAgeAdd, ANonce, TempSessionInfo, TSBBoolean.assign(TempFreeOnRelease));
		} finally {
			FSharedResource.done();
		}
	}

	/**
	 * Returns a duplicateContext copy of the first entry whose ID matches. It returns null when
	 * nothing matches or when the entry's age has reached FTimeout; for example, with FTimeout
	 * 600000 an entry exactly 600000 ms old is refused. Because the copy's FreeOnRelease is false,
	 * dropping it never frees the shared info. The finally block releases the lock on the early
	 * returns too.
	 */
	public final DestructibleObject getContext(byte[] SessionID) {
		int i;
		DestructibleObject result;
		result = null;
		FSharedResource.waitToRead();
		try {
			if ((FList.getCount() - 1) >= 0) {
				i = -1;
				do {
					i++;
					if (SBBufferUtils.compareMem(((TSBSessionContext) (FList.getItem(i))).SessionID, SessionID)) {
						if (Integer.compareUnsigned(FTimeout, SBDateUtils.tickDiff(
								((TSBSessionContext) (FList.getItem(i))).StartTime,
								(int) SBDateUtils.getTickCount())) <= 0) {
							return result;
						} else {
							result = (DestructibleObject) (duplicateContext(((TSBSessionContext) (FList.getItem(i)))));
							return result;
						}

					}
				} while (!((FList.getCount() - 1) <= i));
			}

		} finally {
			FSharedResource.done();
		}
		return result;
	}

	/**
	 * Only the first ticket whose bytes equal APSK is considered. If its age is below its lifetime
	 * in seconds times 1000, as an unsigned 32-bit value, the method clones its key and fills the
	 * three one-element out arrays. A lifetime of 7200, for example, allows up to 7200000 ms. With
	 * no match or an aged match, it returns the empty array and leaves the outs untouched.
	 */
	public final byte[] getTLS13Session(byte[] APSK, int AIdentityAge, int[] AHashAlgorithm,
			short[] ACipherSuite, DestructibleObject[] ASessionInfo) {
		byte[] result;
		int i;
		result = SBUtils.emptyArray();
		FSharedResource.waitToRead();
		try {
			if ((FTLS13SessionTickets.getCount() - 1) >= 0) {
				i = -1;
				do {
					i++;
					if (SBBufferUtils.compareContent(FTLS13SessionTickets.getTickets(i).getTicket(), APSK)) {
						// the age offset is read but not compared
						FTLS13SessionTickets.getTickets(i).getTicketAgeAdd();
						if (FTLS13SessionTickets.getTickets(i).getAge() < ((FTLS13SessionTickets.getTickets(i)
								.getTicketLifetime() * 1000) & 0xffffffffL)) {
							result = SBBufferUtils.cloneArray(FTLS13SessionTickets.getTickets(i).getKey());
							AHashAlgorithm[0] = FTLS13SessionTickets.getTickets(i).getHashAlgorithm();
							ACipherSuite[0] = FTLS13SessionTickets.getTickets(i).getCipherSuite();
							ASessionInfo[0] = FTLS13SessionTickets.getTickets(i).getSessionInfo();
						}
						break;
					}
				} while ((FTLS13SessionTickets.getCount() - 1) > i);
			}

		} finally {
			FSharedResource.done();
		}
		return result;
	}

	public TElSessionPool() {
		FOnSessionCreated = new TSBSessionCreatedEvent();
		FOnSessionReleased = new TSBSessionReleasedEvent();
		FList = new ArrayList();
		FSharedResource = new TElSharedResource();
		FTLS13SessionTickets = new TElSSLSessionTicketManager();
		FMaxCount = 100;
		FTimeout = 600000;
		FInterval = 1000;
		// resizeArray yields a 16-byte buffer, which sbRndGenerate fills from offset 0.
		SBRandom.sbRndGenerate(FStatelessSymmetricKey = (byte[]) ArrayHelper.resizeArray(FStatelessSymmetricKey, new byte[16], false, true), 0, 16);
		SBRandom.sbRndGenerate(FStatelessHMACKey = (byte[]) ArrayHelper.resizeArray(FStatelessHMACKey, new byte[16], false, true), 0, 16);
	}

	public static void fpc_init_typed_consts_helper() {

	}

	/**
	 * dropSession runs on every list entry, so release events fire and owned info is freed before
	 * the list itself is freed. Tickets are freed together with their manager without calling
	 * dropTLS13Session.
	 */
	@Override
	public void Destroy() {
		int I;
		if ((FList.getCount() - 1) >= 0) {
			I = -1;
			do {
				I++;
				if (null != (FList.getItem(I))) {
					dropSession(((TSBSessionContext) (FList.getItem(I))));
				}
			} while (!((FList.getCount() - 1) <= I));
		}

		{
			Object[] __temp_obj = { FList };
			SBUtils.freeAndNil(__temp_obj);
			FList = (ArrayList) __temp_obj[0];
		}

		{
			Object[] __temp_obj = { FSharedResource };
			SBUtils.freeAndNil(__temp_obj);
			FSharedResource = (TElSharedResource) __temp_obj[0];
		}

		{
			Object[] __temp_obj = { FTLS13SessionTickets };
			SBUtils.freeAndNil(__temp_obj);
			FTLS13SessionTickets = (TElSSLSessionTicketManager) __temp_obj[0];
		}

		{
			byte[][] __temp_obj = new byte[1][];
			ArrayHelper.initArrays(__temp_obj, 0);
			__temp_obj[0] = FStatelessSymmetricKey;
			SBUtils.releaseArray(__temp_obj);
			FStatelessSymmetricKey = __temp_obj[0];
		}

		{
			byte[][] __temp_obj = new byte[1][];
			ArrayHelper.initArrays(__temp_obj, 0);
			__temp_obj[0] = FStatelessHMACKey;
			SBUtils.releaseArray(__temp_obj);
			FStatelessHMACKey = __temp_obj[0];
		}

		super.Destroy();
	}

	public final void clearSessionInfo() {
		FSharedResource.waitToWrite();
		try {
			// Always takes index 0, so the shift from removeAt cannot skip entries. The ticket
			// manager is then cleared without per-ticket release events.
			while (FList.getCount() > 0) {
				dropSession(((TSBSessionContext) (FList.getItem(0))));
				FList.removeAt(0);
			}

			FTLS13SessionTickets.clear();
		} finally {
			FSharedResource.done();
		}
	}

	/**
	 * Notifies the handler, frees the info if owned, and releases the ID and master-key arrays
	 * before cleanup. The context stays in the list, so callers remove it themselves afterwards.
	 */
	public final void dropSession(TSBSessionContext ctx) {
		if (FOnSessionReleased.method.method != null) {
			FOnSessionReleased.invoke(this, ctx.SessionID, ctx.SessionInfo);
		}

		if (ctx.FreeOnRelease) {
			Object[] __temp_obj = { ctx.SessionInfo };
			SBUtils.freeAndNil(__temp_obj);
			ctx.SessionInfo = (DestructibleObject) __temp_obj[0];
		}

		ctx.SessionInfo = null;
		{
			byte[][] __temp_obj = new byte[1][];
			ArrayHelper.initArrays(__temp_obj, 0);
			__temp_obj[0] = ctx.SessionID;
			SBUtils.releaseArray(__temp_obj);
			ctx.SessionID = __temp_obj[0];
		}

		{
			byte[][] __temp_obj = new byte[1][];
			ArrayHelper.initArrays(__temp_obj, 0);
			__temp_obj[0] = ctx.MasterKey;
			SBUtils.releaseArray(__temp_obj);
			ctx.MasterKey = __temp_obj[0];
		}

		ctx.cleanup();
	}

	/**
	 * Unlike dropSession, this releases no key arrays, and it clears the ticket's session info
	 * only when that info was freed.
	 */
	public final void dropTLS13Session(TElSSLSessionTicketInfo ticket) {
		if (FOnSessionReleased.method.method != null) {
			FOnSessionReleased.invoke(this, ticket.getTicket(), ticket.getSessionInfo());
		}

		if (ticket.getFreeOnRelease()) {
			Object[] __temp_obj = { ticket.getSessionInfo() };
			SBUtils.freeAndNil(__temp_obj);
			ticket.setSessionInfo(null);
		}
	}

	/**
	 * The byte arrays are cloned but the session info is shared by reference. Setting
	 * FreeOnRelease to false keeps the pool's own entry as the only one that frees it.
	 */
	public final TSBSessionContext duplicateContext(TSBSessionContext ctx) {
		TSBSessionContext result;
		result = new TSBSessionContext();
		result.SessionID = SBBufferUtils.cloneArray(ctx.SessionID);
		result.MasterKey = SBBufferUtils.cloneArray(ctx.MasterKey);
		result.Version = ctx.Version;
		result.StartTime = ctx.StartTime;
		result.AuthDone = ctx.AuthDone;
		result.SessionInfo = ctx.SessionInfo;
		result.FreeOnRelease = false;
		return result;
	}

	public int getInterval() {
		return FInterval;
	}

	public int getMaxCount() {
		return FMaxCount;
	}

	/**
	 * Returns a deep copy, so editing the result does not change the registered handler; the
	 * setters below likewise copy into the stored fields.
	 */
	public TSBSessionCreatedEvent getOnSessionCreated() {
		TSBSessionCreatedEvent result = new TSBSessionCreatedEvent();
		FOnSessionCreated.fpcDeepCopy(result);
		return result;
	}

	public TSBSessionReleasedEvent getOnSessionReleased() {
		TSBSessionReleasedEvent result = new TSBSessionReleasedEvent();
		FOnSessionReleased.fpcDeepCopy(result);
		return result;
	}

	public byte[] getStatelessHMACKey() {
		return FStatelessHMACKey;
	}

	public byte[] getStatelessSymmetricKey() {
		return FStatelessSymmetricKey;
	}

	public TElSSLSessionTicketManager getTLS13SessionTickets() {
		return FTLS13SessionTickets;
	}

	public int getTimeout() {
		return FTimeout;
	}

	/**
	 * Skips all work unless at least FInterval ms have passed since the last sweep, compared
	 * unsigned; with the default interval, two calls 400 ms apart sweep at most once. The stamp is
	 * updated before the lock is taken. The sweep then drops list entries older than FTimeout and
	 * trims the oldest entries down to FMaxCount. It does the same for tickets that report expired
	 * or are older than FTimeout.
	 */
	public final void optionallyDropExpiredSessions() {
		int t;
		t = (int) SBDateUtils.getTickCount();
		if (Integer.compareUnsigned(FInterval, SBDateUtils.tickDiff(FLastExpirationCheck, t)) <= 0) {
			FLastExpirationCheck = t;
			FSharedResource.waitToWrite();
			try {
				int i = 0;
				// i advances only when an entry is kept, because removeAt shifts the next entry
				// into slot i.
				while (FList.getCount() > i) {
					if (Integer.compareUnsigned(FTimeout, SBDateUtils.tickDiff(
							((TSBSessionContext) (FList.getItem(i))).StartTime,
							(int) SBDateUtils.getTickCount())) < 0) {
						dropSession(((TSBSessionContext) (FList.getItem(i))));
						FList.removeAt(i);
					} else {
						i++;
					}

				}
				// For example, with FMaxCount 100 and 103 remaining entries, the three oldest are
				// dropped from index 0.
				while (FList.getCount() > FMaxCount) {
					dropSession(((TSBSessionContext) (FList.getItem(0))));
					FList.removeAt(0);
				}
				i = 0;
				while ((FTLS13SessionTickets.getCount() - 1) > i) {
					if (!((FTLS13SessionTickets.getTickets(i).getExpired()) || (Integer.compareUnsigned(FTimeout,
							SBDateUtils.tickDiff(FTLS13SessionTickets.getTickets(i).getCreated(),
									(int) SBDateUtils.getTickCount())) < 0))) {
						i++;
					} else {
						dropTLS13Session(FTLS13SessionTickets.getTickets(i));
						FTLS13SessionTickets.removeTicket(i);
					}

				}
				while (FTLS13SessionTickets.getCount() > FMaxCount) {
					dropTLS13Session(FTLS13SessionTickets.getTickets(0));
					FTLS13SessionTickets.removeTicket(0);
				}
			} finally {
				FSharedResource.done();
			}
		}

	}

	/**
	 * After a sweep, drops and removes only the first entry with this ID; if none matches, nothing
	 * changes.
	 */
	public final void remove(byte[] SessionID) {
		int i;
		FSharedResource.waitToWrite();
		try {
			optionallyDropExpiredSessions();
			if ((FList.getCount() - 1) >= 0) {
				i = -1;
				do {
					i++;
					if (SBBufferUtils.compareMem(((TSBSessionContext) (FList.getItem(i))).SessionID, SessionID)) {
						dropSession(((TSBSessionContext) (FList.getItem(i))));
						FList.removeAt(i);
						return;
					}

				} while ((FList.getCount() - 1) > i);
			}

		} finally {
			FSharedResource.done();
		}
	}

	/**
	 * Same as remove, but matches the ticket bytes against APSK in the ticket manager.
	 */
	public final void removeTLS13Session(byte[] APSK) {
		int i;
		FSharedResource.waitToWrite();
		try {
			optionallyDropExpiredSessions();
			if ((FTLS13SessionTickets.getCount() - 1) >= 0) {
				i = -1;
				do {
					i++;
					if (SBBufferUtils.compareContent(APSK, FTLS13SessionTickets.getTickets(i).getTicket())) {
						dropTLS13Session(FTLS13SessionTickets.getTickets(i));
						FTLS13SessionTickets.removeTicket(i);
						return;
					}

				} while (((FTLS13SessionTickets.getCount() - 1) > i));
			}

		} finally {
			FSharedResource.done();
		}
	}

	/**
	 * A value of 0 makes every writer call sweep.
	 */
	public final void setInterval(int value) {
		FInterval = value;
	}

	public void setMaxCount(int value) {
		FMaxCount = value;
	}

	public void setOnSessionCreated(TSBSessionCreatedEvent value) {
		value.fpcDeepCopy(FOnSessionCreated);
	}

	public void setOnSessionReleased(TSBSessionReleasedEvent value) {
		value.fpcDeepCopy(FOnSessionReleased);
	}

	/**
	 * Age is computed at check time, so a new timeout also applies to sessions already stored.
	 */
	public void setTimeout(int value) {
		FTimeout = value;
	}
}
