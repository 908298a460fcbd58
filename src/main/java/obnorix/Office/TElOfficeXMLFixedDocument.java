/*
 * Holds an owned list of page-content objects taken from a FixedDocument element in the namespace
 * SBOfficeXMLCore.oxpsNamespace. loadFromXML walks the root's children in document order and
 * appends one loaded TElOfficeXMLPageContent per PageContent element. add, delete and
 * getPageContent manage the list directly. Each removal path (clear, delete and Destroy) frees the
 * page objects it drops.
 */
package obnorix.Office;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElOfficeXMLFixedDocument extends TElXMLCustomElement {
	ArrayList FPageContents;

	public TElOfficeXMLFixedDocument() {
		super();
		FPageContents = new ArrayList();
	}

	public final int add(TElOfficeXMLPageContent value) {
		int result;
		// A null page is refused with -1 and not added; otherwise the result is whatever add_2
		// returns.
		if (value == null) {
			result = -1;
			return result;
		}
		result = FPageContents.add_2(value);
		return result;
	}

	@Override
	public void Destroy() {
		clear();
		// the list is freed through a one-element holder
		Object[] holder = {FPageContents};
		SBUtils.freeAndNil(holder);
		FPageContents = (ArrayList) holder[0];
		super.Destroy();
	}

	@Override
	public void clear() {
		int I;
		super.clear();
		I = FPageContents.getCount() - 1;
		if (I >= 0) {
			int J = -1;
			do {
				J = J + 1;
				((TElOfficeXMLPageContent) (FPageContents.getItem(J))).Free();
				FPageContents.setItem(J, null);
			} while (I > J);
		}
		FPageContents.clear();
	}

	public final void delete(int index) {
		// Valid indexes run from 0 to getCount()-1, so with 3 pages, index 3 throws. The page is
		// freed before it leaves the list.
		if (index < 0 || getCount() <= index) {
			throw new EElOfficeXMLError(733187,
					"Index out of bounds (%d)", index);
		}
		((TElOfficeXMLPageContent) (FPageContents.getItem(index))).Free();
		FPageContents.removeAt(index);
	}

	public final int getCount() {
		int result;
		result = getPageContentCount();
		return result;
	}

	public final TElOfficeXMLPageContent getPageContent(int index) {
		TElOfficeXMLPageContent result;
		if (index < 0 || getCount() <= index) {
			throw new EElOfficeXMLError(733187,
					"Index out of bounds (%d)", index);
		}
		result = (TElOfficeXMLPageContent) (FPageContents.getItem(index));
		return result;
	}

	public final int getPageContentCount() {
		int result;
		result = FPageContents.getCount();
		return result;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement xmlRoot) {
		TElXMLDOMElement ChildElem = null;
		TElXMLDOMNode Child = null;
		TElOfficeXMLPageContent PageContent = null;
		clear();
		if (xmlRoot == null) {
			throw new EElOfficeXMLParseError(734211,
					"No XML element available");
		}
		if (xmlRoot.getLocalName().equals("FixedDocument") && SBOfficeXMLCore.oxpsNamespace.isEqual(xmlRoot.getNamespaceURI())) {
			FXMLElement = xmlRoot;
			Child = (TElXMLDOMNode) xmlRoot.getFirstChild();
			while (!(Child == null)) {
				// Node type 1 is the DOM element type; text, comments and other node kinds are
				// skipped.
				if (Child.getNodeType() != 1) {
				} else {
					ChildElem = (TElXMLDOMElement) Child;
					if (!ChildElem.getLocalName().equals("PageContent")
							|| !SBOfficeXMLCore.oxpsNamespace.isEqual(xmlRoot.getNamespaceURI())) {
					} else {
						// If a page fails to load or be added, it is freed and the error is
						// rethrown, leaving the pages loaded before it in the list.
						PageContent = new TElOfficeXMLPageContent();
						try {
							PageContent.loadFromXML(ChildElem);
							FPageContents.add(PageContent);
						} catch (Throwable e) {
							// the page content is freed only when loading or adding it failed
							Object[] holder = {PageContent};
							SBUtils.freeAndNil(holder);
							PageContent = (TElOfficeXMLPageContent) holder[0];
							throw e;
						}
					}
				}
				Child = Child.getNextSibling();
			}
		} else {
			throw new EElOfficeXMLParseError(734210, "Invalid XML element");
		}
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument ownerDocument, TElXMLCustomFormatter intFormatter) {
		throw new EElOfficeXMLError(733186, "Not implemented");
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
