/*
 * Parses a CalDAV free-busy-query element into a TElWebDAVTimeRange that the object then owns and
 * frees in Destroy. loadFromXML accepts only the free-busy-query element in the CalDAV namespace,
 * looks up its time-range child and hands that child to the range's own loader. A false result or
 * an exception from that loader releases the new range again.
 */
package obnorix.DAVServer;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;

/**
 * Represents a request for the free-busy set report
 */
public class TElWebDAVFreeBusyRequest extends TSBBaseObject
{
	protected TElWebDAVTimeRange FTimeRange;
	@Override
	public void Destroy()
	{
		// freeAndNil receives an array slot so it can replace the reference, and the field is read
		// back from that slot.
		Object[] timeRangeRef = {FTimeRange};
		SBUtils.freeAndNil(timeRangeRef);
		FTimeRange = (TElWebDAVTimeRange) timeRangeRef[0];
		super.Destroy();
	}

	/**
	 * The all inclusive time range
	 */
	public TElWebDAVTimeRange getTimeRange()
	{
		return FTimeRange;
	}

	public boolean loadFromXML(TElXMLDOMElement element)
	{
		boolean result = false;
		// The inner XML is built only when a dumper exists with a nonzero level.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (element != null))
		{
			String[] message = new String[1];
			ArrayHelper.initStringArray(message, 0);
			message[0] = "";
			ArrayHelper.concatStrings(message, "Element: ", element.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVFreeBusyRequest", "LoadFromXML", message[0]);
		}
		// Any other element, or a missing time-range child, returns false without touching the
		// field.
		if (SBStrUtils.stringEquals(element.getLocalName(), ("free-busy-query")) && SBStrUtils.stringEquals(element.getNamespaceURI(), ("urn:ietf:params:xml:ns:caldav")))
		{
			TElXMLDOMElement child = SBXMLUtils.findChildElement(element, "time-range", "urn:ietf:params:xml:ns:caldav", "");
			if (child != null)
			{
				FTimeRange = new TElWebDAVTimeRange();
				try
				{
					result = FTimeRange.loadFromXML(child);
					if (!result)
					{
						Object[] timeRangeRef = {FTimeRange};
						SBUtils.freeAndNil(timeRangeRef);
						FTimeRange = (TElWebDAVTimeRange) timeRangeRef[0];
					}
				}
				catch (Exception e)
				{
					if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
						SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVFreeBusyRequest", "LoadFromXML", e);
					// Exceptions are logged at debug level and not rethrown, so the caller just
					// sees false.
					Object[] timeRangeRef = {FTimeRange};
					SBUtils.freeAndNil(timeRangeRef);
					FTimeRange = (TElWebDAVTimeRange) timeRangeRef[0];
				}				
			}
		}
		return result;
	}
}
