/*
 * Reads a principal-search-property-set reply. loadFromStream loads the stream into the owned XML
 * document and requires the root's local name to match exactly. It then keeps each root child
 * whose lower-cased local name is principal-search-property, and getCount and getResponse index
 * that list. The kept nodes are children of FDoc and are not copied.
 */
package obnorix.DAVClient;

import app.crypto.support.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAVCommon.EElWebDAVClientError;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMNode;

import app.crypto.support.ArrayHelper;

public class TElWebDAVPrincipalSearchPropertySetResponse extends EventSender 
{
	/**
	 * Node references into FDoc, kept in document order.
	 */
	protected ArrayList FResponseList = new ArrayList();
	protected TElXMLDOMDocument FDoc = new TElXMLDOMDocument();

	/**
	 * Destroys the instance and all its sub-components.
	 */
	public void Destroy() {
		Object[] o;
		o = new Object[]{FResponseList};
		SBUtils.freeAndNil(o);
FResponseList = (ArrayList)o[0];
		o = new Object[]{FDoc};
		SBUtils.freeAndNil(o);
FDoc = (TElXMLDOMDocument)o[0];
		super.Destroy();
	}

	/**
	 * Returns the number of responses.
	 */
	public final int getCount() {
		return FResponseList.getCount();
	}

	/**
	 * Returns the response from the server.
	 */
	public final TElXMLDOMNode getResponse(int index) {
		return (TElXMLDOMNode)FResponseList.getItem(index);
	}

	/**
	 * Loads the response from the server from a stream.
	 */
	public final void loadFromStream(TElStream s)
	{
		if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVClient", "SBWebDAVClient", "TElWebDAVPrincipalSearchPropertySetResponse", "LoadFromStream"
					,
			"Strm:"
					);
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "DAVClient", "SBWebDAVClient", "TElWebDAVPrincipalSearchPropertySetResponse", "LoadFromStream"
					,
			s);
		}
		// Entries are appended and the list is never cleared. A second load therefore adds to the
		// earlier entries, and a child named Principal-Search-Property is kept because only child
		// names are lower-cased.
		try {
			FDoc.loadFromStream(s);
			java.lang.String t;
			t = FDoc.getDocumentElement().getLocalName();
			if (ArrayHelper.compare(t
							, "principal-search-property-set") != 0) {
				throw new EElWebDAVClientError(0x0002B801,"Invalid XML structure");
			}
			TElXMLDOMNode node;
			node = FDoc.getDocumentElement().getFirstChild();
			while (node != null) {
				if (ArrayHelper.compare(SBStrUtils.lowerCase(node.getLocalName())
								, "principal-search-property") == 0) {
					FResponseList.add_2(node);
				}
				node = node.getNextSibling();
			}
		}
		catch (Exception e0) {
			// Any exception in the try, including the root-name error, goes to
			// defaultExceptionHandler. When it returns false a generic Invalid XML structure error
			// is thrown, otherwise the original exception is rethrown.
			if (!SBBaseClasses.defaultExceptionHandler(e0))
				throw new EElWebDAVClientError(0x0002B801,"Invalid XML structure");
			else
			throw e0;
		}
	}

}
