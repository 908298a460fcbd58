/*
 * Tunnel that carries terminal info, an environment list and a flag for requesting a terminal.
 * setTerminalInfo moves a change subscription from the old terminal info to the new one. The
 * subscription calls terminalChange, which sends the current columns, rows, width and height to
 * every connection of this tunnel.
 */
package obnorix.SSHCommon;

import app.crypto.support.EventSender;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;

/**
 * This class handles terminal tunnel.
 */
public class TElInteractiveSSHTunnel extends TElCustomSSHTunnel {

	TElTerminalInfo FTerminalInfo = null;
	TElStringList FEnvironment = new TElStringList();
	/**
	 * Defaults to true.
	 */
	boolean FRequestTerminal = true;

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public TElInteractiveSSHTunnel() {
	}

	public void Destroy() {
		Object[] oa;

		oa = new Object[1];
		oa[0] = FEnvironment;
		SBUtils.freeAndNil(oa);
		FEnvironment = (TElStringList)oa[0];
		super.Destroy();
	}

	public TElStringList getEnvironment() {
		return FEnvironment;
	}

	public boolean getRequestTerminal() {
		return FRequestTerminal;
	}

	public final TElTerminalInfo getTerminalInfo() {
		return FTerminalInfo;
	}

	public void setRequestTerminal(boolean value) {
		FRequestTerminal = value;
	}

	public final void setTerminalInfo(TElTerminalInfo value) {
		if (FTerminalInfo != value && FTerminalInfo != null) {
			// The handler names the method "terminalChange" as a string, so renaming that method
			// breaks both unsubscribe and subscribe.
			FTerminalInfo.removeChangeNotification(new TSBTerminalChangeNotificationEvent(this, "terminalChange", new Class[] { EventSender.class }));
		}
		FTerminalInfo = value;
		if (value != null) {
			value.addChangeNotification(new TSBTerminalChangeNotificationEvent(this, "terminalChange", new Class[] { EventSender.class }));
		}
	}

	public final void terminalChange(EventSender aSender) {
		int i;
		int j;

		// Resizes are sent only when the tunnel is attached to a list with an SSH class and
		// terminal info is set.
		if (FTunnelList != null && FTunnelList.getSSHClass() != null && FTerminalInfo != null) {
			i = getConnectionCount() - 1;
			if (i >= 0) {
				j = -1;
				// The do-while visits j = 0 through count-1. With three connections, i is 2 and j
				// takes 0, 1, 2. Each resize goes to that connection's remote channel through its
				// parent.
				do {
					j++;
					getConnectionsIntPrp(j).FParent.sendTerminalResize(getConnectionsIntPrp(j).FRemoteChannel, FTerminalInfo.getCols(), FTerminalInfo.getRows(), FTerminalInfo.getWidth(), FTerminalInfo.getHeight());
				}
				while (i > j);
			}
		}
	}

}
