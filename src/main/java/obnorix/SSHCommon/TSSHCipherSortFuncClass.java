/*
 * Orders TElSSHCipherSortHelper elements by FPriority, highest first, as a raw Comparator.
 */
package obnorix.SSHCommon;

import java.util.Comparator;

import app.crypto.support.EventSender;

class TSSHCipherSortFuncClass extends EventSender implements Comparator {
	static {
		fpc_init_typed_consts_helper();
	}

	public TSSHCipherSortFuncClass() {
	}

	public final int compare(Object elem1, Object elem2) {
		TElSSHCipherSortHelper v1 = (TElSSHCipherSortHelper)elem1;
		TElSSHCipherSortHelper v2 = (TElSSHCipherSortHelper)elem2;
		// With priorities 5 and 2 the result is 2 - 5 = -3, so the element with priority 5 sorts
		// first.
		return v2.FPriority - v1.FPriority;
	}

	public static void fpc_init_typed_consts_helper() {
	}
}
