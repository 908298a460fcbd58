/*
 * Keeps an owned list of session ticket entries: addTicket builds a TElSSLSessionTicketInfo from
 * clones of the given buffers, stamps it with the current tick count and appends it, returning the
 * index from the list. The manager frees the entries it drops in clear, removeTicket and Destroy,
 * and assign rebuilds the list from field copies of another manager's entries. The free-on-release
 * flag is only stored with each entry.
 */
package obnorix.SSL;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElSSLSessionTicketManager extends TSBBaseObject {
	protected ArrayList FTickets;
	static {
		
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Shorter overload: no attached session object and free-on-release off.
	 */
	public final int addTicket(int aTicketLifetime, int aTicketAgeAdd, byte[] aTicketNonce, byte[] aTicket, byte[] aKey, int aHashAlgorithm, short aCipherSuite, String aServerName){
		return addTicket(aTicketLifetime, aTicketAgeAdd, aTicketNonce, aTicket, aKey, aHashAlgorithm, aCipherSuite, aServerName, null, false);
	}

	
	public static void fpc_init_typed_consts_helper() {
		
	}
	public TElSSLSessionTicketManager() {
		super();
		FTickets = new ArrayList();
	}

	public final int addTicket(int aTicketLifetime, int aTicketAgeAdd, byte[] aTicketNonce, byte[] aTicket, byte[] aKey, int aHashAlgorithm, short aCipherSuite, String aServerName, DestructibleObject aSessInfo, boolean aFreeOnRelease) {
		int result;
		TElSSLSessionTicketInfo e = new TElSSLSessionTicketInfo();
		e.FTicketLifetime = aTicketLifetime;
		e.FTicketAgeAdd = aTicketAgeAdd;
		e.FTicketNonce = SBBufferUtils.cloneArray(aTicketNonce);
		e.FTicket = SBBufferUtils.cloneArray(aTicket);
		e.FKey = SBBufferUtils.cloneArray(aKey);
		e.FHashAlgorithm = aHashAlgorithm;
		e.FCipherSuite = aCipherSuite;
		e.FServerName = aServerName;
		// The tick count is truncated to int; the entry's age and expiry are measured from this
		// stamp.
		e.FCreated = (int) (SBDateUtils.getTickCount());
		e.FSessInfo = aSessInfo;
		e.FFreeOnRelease = aFreeOnRelease;
		result = FTickets.add_2(e);
		return result;
	}

	@Override
	public void Destroy() {
		// Entries are freed before the list itself, so none is left behind when the list is
		// released.
		clear();
		Object[] holder = new Object[1];
		holder[0] = FTickets;
		obnorix.Base.SBUtils.freeAndNil(holder);
		FTickets = (ArrayList)holder[0];
		super.Destroy();
	}

	public final void assign(TElSSLSessionTicketManager source) {
		// Existing entries are freed first, so assigning replaces the list rather than appending
		// to it.
		clear();
		int i = source.getCount()-1;
		if (i >= 0) {
			int last = i;
			for (int i1 = 0; i1 <= last; i1 ++) {
				TElSSLSessionTicketInfo info = new TElSSLSessionTicketInfo();
				try {
					info.assign(source.getTicket(i1));
					FTickets.add(info);
				} catch(Exception error) {
					TElDumper curDumper = SBDumper.Dumper;
					if ((curDumper != null) && (curDumper.getLevel().fpcOrdinal()) != 0) {
						SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLCommon", "SBSSLCommon", "TElSSLSessionTicketManager", "Assign", error);
					}
					Object[] holder = new Object[1];
					holder[0] = info;
					obnorix.Base.SBUtils.freeAndNil(holder);
					TElSSLSessionTicketInfo released = (TElSSLSessionTicketInfo)holder[0];
				}
			}
		}
	}

	public final void clear() {
		try {
			int i = FTickets.getCount()-1;
			if (i >= 0) {
				int last = i;
				for (int i2 = 0; i2 <= last; i2 ++) {
					Object[] holder = new Object[1];
					holder[0] = (TElSSLSessionTicketInfo)FTickets.getItem(i2);
					obnorix.Base.SBUtils.freeAndNil(holder);
					TElSSLSessionTicketInfo info = (TElSSLSessionTicketInfo)holder[0];
				}
			}
		} finally {
			// The finally block empties the list even if freeing an entry throws.
			FTickets.clear();
		}
	}

	public final int getCount() {
		return FTickets.getCount();
	}

	public final TElSSLSessionTicketInfo getTicket(int index) {
		return ((TElSSLSessionTicketInfo)(FTickets.getItem(index)));
	}

	public final TElSSLSessionTicketInfo getTickets(int index) {
		return getTicket(index);
	}

	public final void removeTicket(int index) {
		try {
			Object[] holder = new Object[1];
			holder[0] = (TElSSLSessionTicketInfo)FTickets.getItem(index);
			obnorix.Base.SBUtils.freeAndNil(holder);
			TElSSLSessionTicketInfo info = (TElSSLSessionTicketInfo)holder[0];
		} finally {
			// The slot is removed in finally, so the index is dropped even when freeing the entry
			// fails.
			FTickets.removeAt(index);
		}
	}

	
}
