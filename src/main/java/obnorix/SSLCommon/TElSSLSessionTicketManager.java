/*
 * Owns a list of TElSSLSessionTicketInfo entries. addTicket builds an entry from its arguments,
 * stamps its creation tick count and appends it. assign rebuilds the list from another manager
 * through each ticket's own assign. clear and removeTicket free entries before dropping them, and
 * Destroy clears before freeing the list itself. Tickets returned by getTicket stay owned here, so
 * a reference kept after clear or removeTicket points at a freed entry.
 */
package obnorix.SSLCommon;

import app.crypto.support.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElSSLSessionTicketManager extends TSBBaseObject {

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	protected ArrayList FTickets;

	public TElSSLSessionTicketManager() {
		super();

		FTickets = new ArrayList();
	}

	@Override
	public void Destroy() {
		clear();
		Object[] Ref = { FTickets };
		SBUtils.freeAndNil(Ref);
		FTickets = (ArrayList) Ref[0];

		super.Destroy();
	}

	public final int addTicket(int lifetime, int ageAdd, byte[] ticketNonce, byte[] ticket, byte[] key, int hashAlgorithm, short cipherSuite, String serverName, EventSender sessInfo, boolean freeOnRelease) {
		int result = 0;

		TElSSLSessionTicketInfo Ticket = new TElSSLSessionTicketInfo();

		Ticket.FTicketLifetime = lifetime;
		Ticket.FTicketAgeAdd = ageAdd;

		Ticket.FTicketNonce = SBUtils.cloneArray(ticketNonce);
		Ticket.FTicket = SBUtils.cloneArray(ticket);
		Ticket.FKey = SBUtils.cloneArray(key);
		Ticket.FHashAlgorithm = hashAlgorithm;
		Ticket.FCipherSuite = cipherSuite;
		Ticket.FServerName = serverName;
		// The tick count is cast to int, just as the readers in TElSSLSessionTicketInfo cast the
		// current tick count before taking the difference.
		Ticket.FCreated = (int)SBUtils.getTickCount();
		Ticket.FSessInfo = sessInfo;
		Ticket.FFreeOnRelease = freeOnRelease;

		result = FTickets.add_2(Ticket);

		return result;
	}

	public final int addTicket(int lifetime, int ageAdd, byte[] ticketNonce, byte[] ticket, byte[] key, int hashAlgorithm, short cipherSuite, String serverName) {
		int result = 0;

		// This shorter form passes no session info and sets freeOnRelease to false.
		result = addTicket(lifetime, ageAdd, ticketNonce, ticket, key, hashAlgorithm,
			cipherSuite, serverName, null, false);

		return result;
	}

	public final void assign(TElSSLSessionTicketManager Source) {
		int I = 0;
		TElSSLSessionTicketInfo Ticket = null;

		clear();

		int ceil = Source.getCount() - 1;
		for (I = 0; I <= ceil; I++) {
			Ticket = new TElSSLSessionTicketInfo();
			try {
				Ticket.assign(Source.getTicket(I));
				FTickets.add_2(Ticket);
			} catch (Exception E) {
				TElDumper dumper = SBDumper.Dumper;
				if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
					SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SSLCommon", "SBSSLCommon", "TElSSLSessionTicketManager", "Assign", E);
				}
				Object[] Ref = { Ticket };
				SBUtils.freeAndNil(Ref);
				Ticket = (TElSSLSessionTicketInfo) Ref[0];
			}
		}
	}

	public final void clear() {
		int I = 0;

		try {
			int ceil = FTickets.getCount() - 1;
			for (I = 0; I <= ceil; I++) {
				Object[] Ref = { (TElSSLSessionTicketInfo) FTickets.getItem(I) };
				SBUtils.freeAndNil(Ref);
			}
		} finally {
			FTickets.clear();
		}
	}

	public final int getCount() {
		return FTickets.getCount();
	}

	public final TElSSLSessionTicketInfo getTicket(int index) {
		return (TElSSLSessionTicketInfo) FTickets.getItem(index);
	}

	public final TElSSLSessionTicketInfo getTickets(int Index) {
		return getTicket(Index);
	}

	public final void removeTicket(int index) {
		try {
			Object[] Ref = { (TElSSLSessionTicketInfo) FTickets.getItem(index) };
			SBUtils.freeAndNil(Ref);
		} finally {
			FTickets.removeAt(index);
		}
	}
}
