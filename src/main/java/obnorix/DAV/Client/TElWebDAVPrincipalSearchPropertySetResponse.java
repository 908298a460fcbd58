/*
 * Parses a WebDAV principal-search-property-set body into a DOM document this object owns, and
 * indexes its principal-search-property children. loadFromStream may trace the raw stream, then
 * loads the document, checks the root's local name, and stores each direct child whose lowercased
 * local name matches. getCount and getResponse read that index by position. The indexed nodes live
 * inside FDoc, which Destroy frees after the list.
 */
package obnorix.DAV.Client;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAV.EElWebDAVClientError;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMNode;

public class TElWebDAVPrincipalSearchPropertySetResponse extends DestructibleObject
{
	static 
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}
	
    protected ArrayList FResponseList;
    protected TElXMLDOMDocument FDoc;

    public TElWebDAVPrincipalSearchPropertySetResponse()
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

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "DAVClient", "SBWebDAVClient", "TElWebDAVPrincipalSearchPropertySetResponse", "LoadFromStream", "Strm:");
            // The stream is traced before parsing, and only when a dumper exists with a nonzero
            // level ordinal.
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "", "DAVClient", "SBWebDAVClient", "TElWebDAVPrincipalSearchPropertySetResponse", "LoadFromStream", strm);
        }

        try
        {
            FDoc.loadFromStream(strm);
            // The root check is case-sensitive while the child check lowercases first. A root
            // named "Principal-Search-Property-Set" is rejected, but a child named
            // "Principal-Search-Property" is accepted.
            if (FDoc.getDocumentElement().getLocalName().equals("principal-search-property-set") == false)
            {
                throw new EElWebDAVClientError(178177, "Invalid XML structure");
            }

            node = FDoc.getDocumentElement().getFirstChild();
            while (node != null)
            {
                if (SBStrUtils.lowerCase(node.getLocalName()).equals("principal-search-property"))
                {
                    // Entries accumulate, so repeated loads append to the nodes already stored.
                    FResponseList.add_2(node);
                }
                node = node.getNextSibling();
            }
        }
        catch (Exception e)
        {
            // Failures from loading and from the root check both land here. A false result from
            // defaultExceptionHandler turns them into a generic structure error; otherwise the
            // original exception is rethrown.
            if (SBBaseClasses.defaultExceptionHandler(e, "") == false)
            {
                throw new EElWebDAVClientError(178177, "Invalid XML structure");
            }

            throw e;
        }
    }
}
