/*
 * Holds a CalDAV time range read from the start and end attributes of an XML element. loadFromXML
 * parses each attribute with calDAVTimeToDateTime. A missing start becomes the empty date-time,
 * and a missing end becomes maxDateTime, which leaves the range open-ended. FNS holds the CalDAV
 * XML namespace string.
 */
package obnorix.DAV.Server;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMElement;

public class TElWebDAVTimeRangeBase  extends TSBBaseObject {
  protected Date FEnd;
  protected Date FStart;
  protected String FNS;

public TElWebDAVTimeRangeBase()
{
    super();
    FNS = "urn:ietf:params:xml:ns:caldav";
}

public Date getEnd_()
{
    return FEnd;
}

public Date getStart()
{
    return FStart;
}

// Loads the time range properties from XML.
public final boolean loadFromXML(TElXMLDOMElement Data)
{
    boolean Result;
    TElXMLDOMAttr item;
    Result = true;
    if (((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (Data != null))
      {
      String internalObjectID = getInternalObjectID();
      String[] msg = new String[1];
      ArrayHelper.initStrings(msg, 0);
      msg[0] = "";
      ArrayHelper.concatTo("Element: ", Data.getInnerXML(), msg);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, internalObjectID, "DAVServer", "SBWebDAVServer", "TElWebDAVTimeRangeBase", "LoadFromXML", msg[0]);
      }
    item = Data.getAttributeNode("start");
    if ( item == null )
      FStart = SBDateUtils.emptyDateTime();
    else
      FStart = SBWebDAVCommon.calDAVTimeToDateTime(item.getValue());
    // If both attributes are absent, FEnd becomes maxDateTime, so the check below still passes and
    // true is returned.
    item = Data.getAttributeNode("end");
    if ( item == null )
      FEnd = SBWebDAVCommon.maxDateTime();
    else
      FEnd = SBWebDAVCommon.calDAVTimeToDateTime(item.getValue());
    // A range with neither start nor end set is invalid
    if ( SBDateUtils.dateTimeEquals(SBDateUtils.emptyDateTime(), FStart) && SBDateUtils.dateTimeEquals(SBDateUtils.emptyDateTime(), FEnd) )
      {
      // This is reached only when the end attribute is present and converts to the empty
      // date-time. FStart and FEnd keep their parsed values even though false is returned.
      Result = false;
      }
    return Result;
}

static {
	fpc_init_typed_consts_helper();
}


public static void fpc_init_typed_consts_helper()
{
}

@Override
public void Destroy()
{
    String[] ref = new String[1];
    ArrayHelper.initStrings(ref, 0);
    ref[0] = FNS;
    SBUtils.releaseString(ref);
    FNS = ref[0];
    super.Destroy();
}

}
