/*
 * Parses a WebDAV multistatus XML body into a DOM document this object owns, and indexes its
 * response children. loadFromStream loads the document, checks the root's local name, and stores
 * each direct child whose lowercased local name is "response". getCount and getResponse then read
 * that index by position. The indexed nodes live inside FDoc, which Destroy frees after the list.
 */
package obnorix.DAV.Client;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.DAV.EElWebDAVClientError;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMNode;

public class TElWebDAVMultistatusResponse extends DestructibleObject
{
	static 
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}
	
    protected ArrayList FResponseList;
    protected TElXMLDOMDocument FDoc;

    public TElWebDAVMultistatusResponse()
    {
        super();
        FResponseList = new ArrayList();
        FDoc = new TElXMLDOMDocument();
    }

    @Override
    public void Destroy()
    {
        Object[] os = {FResponseList};
        SBUtils.freeAndNil(os);
        FResponseList = (ArrayList)os[0];
        Object[] os1 = {FDoc};
        SBUtils.freeAndNil(os1);
        FDoc = (TElXMLDOMDocument)os1[0];
        super.Destroy();
    }

    public final int getCount()
    {
        return FResponseList.getCount();
    }

    public final TElXMLDOMNode getResponse(int index)
    {
        return (TElXMLDOMNode)FResponseList.getItem(index);
    }

    public final void loadFromStream(TElStream strm)
    {
        TElXMLDOMNode node;

        try
        {
            FDoc.loadFromStream(strm);
            // The root check is case-sensitive, unlike the child check below, which lowercases the
            // name first.
            if (FDoc.getDocumentElement().getLocalName().equals("multistatus") == false)
            {
                throw new EElWebDAVClientError(178177, "Invalid XML structure");
            }

            node = FDoc.getDocumentElement().getFirstChild();
            while (node != null)
            {
                if (SBStrUtils.lowerCase(node.getLocalName()).equals("response"))
                {
                    // Entries accumulate, so a second loadFromStream call appends to the nodes
                    // already stored.
                    FResponseList.add_2(node);
                }
                node = node.getNextSibling();
            }
        }
        catch (Exception e)
        {
            // Failures from loading and from the root check both land here. When
            // defaultExceptionHandler returns false they are replaced by a generic structure
            // error; otherwise the original exception is rethrown.
            if (SBBaseClasses.defaultExceptionHandler(e, "") == false)
            {
                throw new EElWebDAVClientError(178177, "Invalid XML structure");
            }

            throw e;
        }
    }
}
