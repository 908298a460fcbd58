package obnorix.DAV.Server;

import java.util.Date;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.DAV.TElDirInfoPropertiesList;
import support.ArrayHelper;

/**
 * A class for implementing the WebDAV Server part of the DAV protocol.
 */
public class TElWebDAVServer extends TElTransportControlBase
{    
    // Returns true as soon as one sub-property time lies within [start, end) of the time range.
    public final boolean evaluateTimeRange(TElDirInfoPropertiesList props, TElWebDAVTimeRangeBase timeRange)
    {
        
        boolean Result;

        TElDumper dumper = SBDumper.Dumper;
        // Range bounds are logged only when tracing is enabled and a range was passed.
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && timeRange != null) {
            TElDumper startDumper = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            String startObjectID = getInternalObjectID();
            String[] startMsg = new String[1];
            ArrayHelper.initStrings(startMsg, 0);
            startMsg[0] = "";
            // concat writes its result into the one-element array, which is why msg[0] is cleared
            // first.
            ArrayHelper.concat("TimeRange Start: ", SBDateUtils.dateTimeToString(timeRange.getStart()), startMsg);
            startDumper.writeString(ddlDebug, startObjectID, "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
                    "EvaluateTimeRange", startMsg[0]);
            TElDumper endDumper = SBDumper.Dumper;
            String endObjectID = getInternalObjectID();
            String[] endMsg = new String[1];
            ArrayHelper.initStrings(endMsg, 0);
            endMsg[0] = "";
            ArrayHelper.concat("TimeRange End: ", SBDateUtils.dateTimeToString(timeRange.getEnd_()), endMsg);
            endDumper.writeString(ddlDebug, endObjectID, "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
                    "EvaluateTimeRange", endMsg[0]);
        }

    	// spi is the last valid index, so an empty list gives -1 and returns false without parsing
    	// anything.
    	int spi = props.getSubPropertyCount() - 1;
    	if (spi >= 0) {
    		int idx = -1;
    		// idx starts at -1 and is incremented first, so the first pass reads index 0.
    		do {
    			idx++;
    			String propVal = props.getSubProperty(idx).getValue();
    			TElDumper valueDumper = SBDumper.Dumper;
    			if (valueDumper != null && valueDumper.getLevel().fpcOrdinal() != 0) {
    				TElDumper writer = SBDumper.Dumper;
    				TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
    				String internalObjectID = getInternalObjectID();
    				String[] msg = new String[1];
    				ArrayHelper.initStrings(msg, 0);
    				msg[0] = "";
    				ArrayHelper.concat("SubProperties Value: ", propVal, msg);
    				writer.writeString(ddlDebug, internalObjectID, "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
    						"EvaluateTimeRange", msg[0]);
    			}
    			Date propValDT = SBWebDAVCommon.calDAVTimeToDateTime(propVal);
    			// The loop stops at the first match. For example, with three sub-properties where
    			// the second matches, the loop ends at idx 1 and the third value is never parsed.
    			// With no match, the result comes from the last value.
    			Result = (SBDateUtils.dateTimeCompare(timeRange.getStart(), propValDT) <= 0) && 
    				(SBDateUtils.dateTimeCompare(timeRange.getEnd_(), propValDT) > 0);
    		} while (!Result && spi > idx);
    	} else {
    		Result = false;
    	}

    	// The outcome is logged on both the empty and non-empty paths.
    	TElDumper resultDumper = SBDumper.Dumper;
    	if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0) {
    		TElDumper writer = SBDumper.Dumper;
    		TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
    		String internalObjectID = getInternalObjectID();
    		String[] msg = new String[1];
    		ArrayHelper.initStrings(msg, 0);
    		msg[0] = "";
    		ArrayHelper.concat("Result: ", SBUtils.sbBoolToStr(Result), msg);
    		writer.writeString(ddlDebug, internalObjectID, "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
    				"EvaluateTimeRange", msg[0]);
    	}

    	return Result;
    }
    

}
