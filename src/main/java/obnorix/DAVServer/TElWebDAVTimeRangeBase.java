/*
 * Reads the start and end attributes of a CalDAV time-range element into dates, converting each
 * with calDAVTimeToDateTime. A missing start becomes the empty date-time and a missing end becomes
 * maxDateTime, so an absent bound leaves that side of the range open. FNS holds the CalDAV
 * namespace URI and is released in Destroy.
 */
package obnorix.DAVServer;

import java.util.Date;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMElement;

public class TElWebDAVTimeRangeBase extends TSBBaseObject
{
	protected Date FStart;
	protected Date FEnd;
	protected String FNS;
	public TElWebDAVTimeRangeBase()
	{
		super();
		this.FNS = "urn:ietf:params:xml:ns:caldav";
	}

	@Override
	public void Destroy()
	{
		String[] holder = new String[1];
		ArrayHelper.initArray(holder, 0);
		holder[0] = this.FNS;
		SBUtils.releaseString(holder);
		this.FNS = holder[0];
		super.Destroy();
	}

	public Date getEnd_()
	{
		return this.FEnd;
	}

	public Date getStart()
	{
		return this.FStart;
	}

	/**
	 * Returns false only when start and end both come out equal to the empty date-time after
	 * parsing; otherwise returns true with both fields set.
	 */
	public final boolean loadFromXML(TElXMLDOMElement node)
	{
		TElXMLDOMAttr attr;
		boolean result = true;
		if((SBDumper.Dumper)!= null)
		{
			if(((SBDumper.Dumper).getLevel()).fpcOrdinal() != 0)
			{
				if(node != null)
				{
					String[] message = new String[1];
					ArrayHelper.initArray(message, 0);
					message[0] = "";
					ArrayHelper.concat(message, "Element: ", node.getInnerXML());
					(SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVTimeRangeBase", "LoadFromXML", message[0]);
				}
			}
		}
		// node must be non-null here; the null check above guards only the logging.
		attr = node.getAttributeNode("start");
		if(attr != null)
			this.FStart = SBWebDAVCommon.calDAVTimeToDateTime(attr.getValue());
		else
			this.FStart = SBUtils.emptyDateTime();
		attr = node.getAttributeNode("end");
		if(attr != null)
			this.FEnd = SBWebDAVCommon.calDAVTimeToDateTime(attr.getValue());
		else
			this.FEnd = SBWebDAVCommon.maxDateTime();
		if(SBUtils.dateTimeEquals(SBUtils.emptyDateTime(), this.FStart) && SBUtils.dateTimeEquals(SBUtils.emptyDateTime(), this.FEnd))
			result = false;
		return result;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
