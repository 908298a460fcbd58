/*
 * Parses a CalDAV free-busy-query REPORT body into a time range. loadFromXML checks that the root
 * is free-busy-query in the caldav namespace, finds its time-range child and passes it to a new
 * TElWebDAVTimeRange. The range is kept only when that load succeeds, and Destroy frees it.
 */
package obnorix.DAV.Server;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;

public class TElWebDAVFreeBusyRequest extends TSBBaseObject
{
	/**
	 * Set by a successful loadFromXML; when the nested load fails or throws, it is freed and the
	 * reference copied back from the helper.
	 */
	protected TElWebDAVTimeRange FTimeRange;
	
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
		Object[] timeRangeRef = {FTimeRange};
		SBUtils.freeAndNil(timeRangeRef);
		FTimeRange = (TElWebDAVTimeRange) timeRangeRef[0];
		super.Destroy();
	}
	
	public TElWebDAVTimeRange getTimeRange()
	{
		return FTimeRange;
	}
	
	public boolean loadFromXML(TElXMLDOMElement element)
	{
		// Starts false, so a wrong root name or namespace, or a missing time-range child, returns
		// false and leaves FTimeRange as it was.
		boolean result = false;
		TElXMLDOMElement timeRangeElement;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && element != null)
		{
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concat("Element: ", element.getInnerXML(), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVFreeBusyRequest", "LoadFromXML", message[0]);
		}
		// Both the local name and the namespace URI must match; a free-busy-query element in any
		// other namespace is rejected.
		if (SBStrUtils.stringEquals(element.getLocalName(), "free-busy-query") &&
			SBStrUtils.stringEquals(element.getNamespaceURI(), "urn:ietf:params:xml:ns:caldav"))
		{
			timeRangeElement = SBXMLUtils.findChildElement(element, "time-range", "urn:ietf:params:xml:ns:caldav", "");
			if (timeRangeElement != null)
			{
				FTimeRange = new TElWebDAVTimeRange();
				try
				{
					result = FTimeRange.loadFromXML(timeRangeElement);
					// A range whose load reported failure is freed here, so callers never receive
					// a half-loaded range.
					if (!result)
					{
						Object[] timeRangeRef = {FTimeRange};
						SBUtils.freeAndNil(timeRangeRef);
						FTimeRange = (TElWebDAVTimeRange) timeRangeRef[0];
					}
				}
				catch (Exception e)
				{
					if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
						SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVFreeBusyRequest", "LoadFromXML", e);
					Object[] timeRangeRef = {FTimeRange};
					SBUtils.freeAndNil(timeRangeRef);
					FTimeRange = (TElWebDAVTimeRange) timeRangeRef[0];
				}
			}
		}
		
		return result;
	}
}
