/*
 * Orders XML DOM elements by ascending relative index, as a raw Comparator.
 */
package obnorix.XMLSecurity;

import java.util.Comparator;

import app.crypto.support.EventSender;

import obnorix.XML.TElXMLDOMElement;

class TXMLElementSortByRelativeIndex extends EventSender implements Comparator {

	static {
		fpc_init_typed_consts_helper();
	}

	public TXMLElementSortByRelativeIndex() {
	}

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public final int compare(Object e1, Object e2) {
		// The result is e1's index minus e2's, so e1 at 3 and e2 at 5 gives -2 and e1 sorts first;
		// other argument types throw ClassCastException.
		int v1 = ((TElXMLDOMElement) e2).getRelativeIndex();
		int v2 = ((TElXMLDOMElement) e1).getRelativeIndex();
		int result = v2 - v1;
		return result;
	}
}
