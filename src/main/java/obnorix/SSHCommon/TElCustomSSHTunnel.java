/*
 * Base tunnel that belongs to at most one tunnel list, keeps its open connections and raises open,
 * close and error events. Opening goes through the list's SSH class. open checks the attachment
 * and active state, takes the shared write lock, and calls internalOpen, which subclasses can
 * override. setTunnelList keeps the tunnel's own field and the list's membership in step. Destroy
 * detaches from the list first, then frees every connection and the connection list.
 */
package obnorix.SSHCommon;

import app.crypto.support.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

/**
 * This class is ancestor for every tunnel type implemented in SSH.
 */
public class TElCustomSSHTunnel extends TSBBaseObject {

	/**
	 * Set only through setTunnelList, so the list always contains this tunnel while the field
	 * points to it.
	 */
	protected TElSSHTunnelList FTunnelList;
	protected TTunnelEvent FOnOpen = new TTunnelEvent();
	protected TTunnelEvent FOnClose = new TTunnelEvent();
	protected TTunnelErrorEvent FOnError = new TTunnelErrorEvent();
	protected ArrayList FConnections = new ArrayList();
	protected boolean FAutoOpen = true;

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public TElCustomSSHTunnel() {
	}

	/**
	 * Each connection is taken off the list before it is freed, so the loop ends once the count
	 * reaches zero, and null entries are simply dropped.
	 */
	public void Destroy() {
		Object[] oa;
		TElSSHTunnelConnection nextConn;

		setTunnelList(null);
		while (FConnections.getCount() > 0) {
			nextConn = (TElSSHTunnelConnection)FConnections.getItem(0);
			FConnections.removeAt(0);
			if (nextConn != null) {
				oa = new Object[1];
				oa[0] = nextConn;
				SBUtils.freeAndNil(oa);
				nextConn = (TElSSHTunnelConnection)oa[0];
			}
		}
		oa = new Object[1];
		oa[0] = FConnections;
		SBUtils.freeAndNil(oa);
		FConnections = (ArrayList)oa[0];
		super.Destroy();
	}

	public final void addConnection(TElSSHTunnelConnection aConnection) {
		FConnections.add_2(aConnection);
	}

	public final void doClose(TElSSHTunnelConnection aConnection) {
		// The handler is invoked only when a method is assigned, so with no handler a close does
		// nothing here.
		if (FOnClose.method.method != null) {
			FOnClose.invoke(this, aConnection);
		}
	}

	public final void doError(int ErrorCode, EventSender aConnection) {
		if (FOnError.method.method != null) {
			FOnError.invoke(this, ErrorCode, aConnection);
		}
	}

	public final void doOpen(TElSSHTunnelConnection aConnection) {
		// The SSH class is told about the connection before the user's handler runs. This needs
		// FTunnelList and its SSH class to be set.
		FTunnelList.FSSHClass.doTunnelOpen(aConnection);
		if (FOnOpen.method.method != null) {
			FOnOpen.invoke(this, aConnection);
		}
	}

	public boolean getAutoOpen() {
		return FAutoOpen;
	}

	public final int getConnectionCount() {
		return FConnections.getCount();
	}

	public final ArrayList getConnectionsInt() {
		return FConnections;
	}

	public final TElSSHTunnelConnection getConnectionsIntPrp(int Index) {
		TElSSHTunnelConnection Result = null;

		// Returns null when Index is at or past the end of the connection list.
		if (FConnections.getCount() > Index) {
			Result = (TElSSHTunnelConnection)FConnections.getItem(Index);
		}
		return Result;
	}

	public ArrayList getConnectionsList() {
		return FConnections;
	}

	public TTunnelEvent getOnClose() {
		// Returns a new record filled from the stored handler, not the field itself. setOnClose
		// likewise copies into the field.
		TTunnelEvent result = new TTunnelEvent();
		FOnClose.fpcDeepCopy(result);
		return result;
	}

	public TTunnelErrorEvent getOnError() {
		TTunnelErrorEvent result = new TTunnelErrorEvent();
		FOnError.fpcDeepCopy(result);
		return result;
	}

	public TTunnelEvent getOnOpen() {
		TTunnelEvent result = new TTunnelEvent();
		FOnOpen.fpcDeepCopy(result);
		return result;
	}

	public TElSSHTunnelList getTunnelList() {
		return FTunnelList;
	}

	/**
	 * Default path asks the SSH class to connect this tunnel. open always passes null for the
	 * parameters.
	 */
	public void internalOpen(EventSender sender, TElCustomSSHTunnelParams aTunnelParams) {
		FTunnelList.FSSHClass.connectTunnel(this, sender, aTunnelParams);
	}

	/**
	 * This method opens the tunnel.
	 * @param sender The callback data.
	 */
	public final void open(EventSender sender) {
		int errorCode;

		// Error 701 is raised through the error event and the tunnel is not opened.
		if (FTunnelList == null || FTunnelList.FSSHClass == null) {
			// tunnel is not attached to a list with an SSH class
			errorCode = 701;
			doError(errorCode, sender);
			return;
		}
		// The first two conditions are already ruled out above, so only FActive decides. The write
		// lock is released in finally even if internalOpen throws. An inactive class gives error
		// 702.
		if (FTunnelList == null || FTunnelList.FSSHClass == null || FTunnelList.FSSHClass.FActive) {
			FTunnelList.FSSHClass.FSharedResource.waitToWrite();
			try {
				internalOpen(sender, null);
			}
			finally {
				FTunnelList.FSSHClass.FSharedResource.done();
			}
		}
		else {
			// SSH class is not active
			errorCode = 702;
			doError(errorCode, sender);
		}
	}

	public final void removeConnection(TElSSHTunnelConnection aConnection) {
		FConnections.remove(aConnection);
	}

	public void setAutoOpen(boolean value) {
		FAutoOpen = value;
	}

	public final void setConnectionsInt(ArrayList value) {
		FConnections = value;
	}

	public void setOnClose(TTunnelEvent value) {
		value.fpcDeepCopy(FOnClose);
	}

	public void setOnError(TTunnelErrorEvent value) {
		value.fpcDeepCopy(FOnError);
	}

	public void setOnOpen(TTunnelEvent value) {
		value.fpcDeepCopy(FOnOpen);
	}

	public final void setTunnelList(TElSSHTunnelList value) {
		TElSSHTunnelList OldList;

		// Assigning the current list again is a no-op, so the tunnel is not removed and re-added.
		if (FTunnelList == value) {
			return;
		}
		OldList = FTunnelList;
		// Moving from list A to list B removes the tunnel from A, sets the field, then adds it to
		// B. The field is updated before the new list's add is called.
		if (value != null && OldList != null) {
			OldList.remove(this);
			FTunnelList = value;
			value.add(this);
		}
		else if (value != null && OldList == null) {
			FTunnelList = value;
			value.add(this);
		}
		else if (value == null && OldList != null) {
			FTunnelList.remove(this);
			FTunnelList = null;
		}
	}

}
