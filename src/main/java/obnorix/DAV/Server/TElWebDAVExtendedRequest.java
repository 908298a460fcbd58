/*
 * Holds the parsed form of a WebDAV REPORT request body. loadFromXML stores the root element's
 * local name as the report name and, for names ending in "-multiget", collects the text of each
 * DAV: href child into the href list. AllProp and EvaluationResult are plain flags that callers
 * set and read. Destroy releases the name and frees the href list.
 */
package obnorix.DAV.Server;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElWebDAVExtendedRequest extends TSBBaseObject
{
	protected boolean FEvaluationResult;
	protected String FReportName = SBStrUtils.EmptyString;
	/**
	 * Owned by this object and freed in Destroy. loadFromXML appends to it and never clears it, so
	 * a second load adds to the entries from the first.
	 */
	protected TElStringList FHrefs = new TElStringList();
	protected boolean FAllProp = false;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public void Destroy()
	{
		// Each field goes through a one-element array so the helper can replace the reference; the
		// result is then copied back into the field.
		String[] reportNameRef = new String[1];
		ArrayHelper.initStrings(reportNameRef, 0);
		reportNameRef[0] = FReportName;
		SBUtils.releaseString(reportNameRef);
		FReportName = reportNameRef[0];
		Object[] hrefsRef = {FHrefs};
		SBUtils.freeAndNil(hrefsRef);
		FHrefs = (TElStringList) hrefsRef[0];
		super.Destroy();
	}
	
	public boolean getAllProp()
	{
		return FAllProp;
	}
	
	public boolean getEvaluationResult()
	{
		return FEvaluationResult;
	}
	
	public TElStringList getHrefs()
	{
		return FHrefs;
	}
	
	public String getReportName()
	{
		return FReportName;
	}
	
	public boolean loadFromXML(TElXMLDOMElement element)
	{
		boolean result = true;
		TElXMLNodeSet nodes = null;
		
		// The trace is written only when a dumper exists, its level ordinal is nonzero and element
		// is non-null, because the message reads the element's inner XML.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && element != null)
		{
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concat("Element: ", element.getInnerXML(), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVExtendedRequest", "LoadFromXML", message[0]);
		}
		
		if (element != null)
		{
			// The local name carries no prefix. For example, "calendar-multiget" passes the suffix
			// test below and gathers hrefs, while "calendar-query" only sets the name.
			FReportName = element.getLocalName();
			if (SBStrUtils.stringEndsWith(FReportName, "-multiget"))
			{
				TElXMLNamespaceMap nsMap = new TElXMLNamespaceMap();
				try
				{
					// Binding D to "DAV:" makes the "D:href" query match href elements in that
					// namespace, whatever prefix the request itself used.
					nsMap.addNamespace("D", "DAV:");
					nodes = element.selectNodes("D:href", nsMap);
					if (nodes != null)
					{
						for (int i = 0, stop = nodes.getCount() - 1; i <= stop; i++)
						{
							TElXMLDOMElement hrefElement = (TElXMLDOMElement) nodes.getNode(i);
							FHrefs.add(hrefElement.getTextContent());
						}
					}
				}
				finally
				{
					// Runs even if a cast or add throws, so the node set and namespace map are
					// freed on every path.
					Object[] nodesRef = {nodes};
					SBUtils.freeAndNil(nodesRef);
					nodes = (TElXMLNodeSet) nodesRef[0];
					Object[] nsMapRef = {nsMap};
					SBUtils.freeAndNil(nsMapRef);
					nsMap = (TElXMLNamespaceMap) nsMapRef[0];
				}
			}
		}
		else
			result = false;
		// False only for a null element; a non-multiget name or a body with no hrefs still returns
		// true.
		return result;
	}
	
	public void setAllProp(boolean value)
	{
		FAllProp = value;
	}
	
	public void setEvaluationResult(boolean value)
	{
		FEvaluationResult = value;
	}
	
	public void setReportName(String value)
	{
		FReportName = value;
	}
}
