package obnorix.DAVServer;

import java.util.Date;
import util.ArrayHelper;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.DAVCommon.TElDirInfo;
import obnorix.DAVCommon.TElDirInfoAttribute;
import obnorix.DAVCommon.TElDirInfoPropertiesList;

public class TElWebDAVServer extends TElTransportControlBase {

    // Checks whether a calendar component (VEVENT, VTODO, VJOURNAL, VFREEBUSY or VALARM) matches the time range
    public final boolean evaluateTimeRange(TElDirInfo info, TElWebDAVTimeRangeBase timeRange) {

        EvaluateTimeRangeVars vars = new EvaluateTimeRangeVars();
        TElDumper dumper = SBDumper.Dumper;
        // Logging runs only when a dumper exists at a non-zero level. The null checks here guard
        // only the log output; info and timeRange must be non-null for the evaluation below.
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
            if (info != null) {
                // concat writes into msg[0], so the one-element array serves as an out-parameter.
                String[] msg = new String[1];
                ArrayHelper.initElement(msg, 0);
                msg[0] = "";
                ArrayHelper.concat(msg, "Section Name: ", info.getName());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTimeRange", msg[0]);
            }
            if (timeRange != null) {
                String[] startMsg = new String[1];
                ArrayHelper.initElement(startMsg, 0);
                startMsg[0] = "";
                ArrayHelper.concat(startMsg, "TimeRange Start: ", SBUtils.dateTimeToString(timeRange.getStart()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTimeRange", startMsg[0]);
                String[] endMsg = new String[1];
                ArrayHelper.initElement(endMsg, 0);
                endMsg[0] = "";
                ArrayHelper.concat(endMsg, "TimeRange End: ", SBUtils.dateTimeToString(timeRange.getEnd_()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTimeRange", endMsg[0]);
            }
        }

        /* Evaluate enclosing component.
        Components other than VEVENT, VTODO, VJOURNAL, VFREEBUSY and VALARM are treated as not satisfying the query.*/
        Date dtStartDate = null;
        Date dtEndDate = null;
        boolean floatingStart = false;
        boolean negativeDuration = false;
        // These are shared by the VEVENT and VTODO branches and are set only from
        // evaluateTimeRangeParseDuration results.
        int p1 = 0, p2 = 0, p3 = 0, p4 = 0, p5 = 0;

        if (SBStrUtils.stringEquals(info.getName(), "VEVENT")) {

            /* VEVENT:
            no dtStart => not matching
            dtEnd without Duration => overlap condition
            non-zero Duration without dtEnd => overlap condition
            zero Duration or only dtStart => dtStart must lie in the range (a whole day for date-only values)
            both dtEnd and Duration => not matching */
            boolean dtStartSet = false;
            boolean dtEndSet = false;
            boolean durationSet;
            durationSet = false;
            boolean durationNonZero = false;

            TElDirInfoPropertiesList p = info.getProperty("DTEND");
            dtEndSet = (p != null) && (p.getIsSingle());
            if (dtEndSet)
                dtEndDate = SBWebDAVCommon.calDAVTimeToDateTime(p.getSingleProperty().getValue());

            p = info.getProperty("DURATION");
            durationSet = (p != null) && (p.getIsSingle());
            if (durationSet) {
                try {
                    boolean[] negative = {false};
                    int[] pv1 = {0};
                    int[] pv2 = {0};
                    int[] pv3 = {0};
                    int[] pv4 = {0};
                    int[] pv5 = {0};
                    // The one-element arrays return the parser's outputs. They are copied out
                    // before the parsed check, and a failed parse ends the evaluation as no match.
                    boolean parsed = evaluateTimeRangeParseDuration(vars, p.getSingleProperty().getValue(), negative, pv1, pv2, pv3, pv4, pv5);
                    negativeDuration = negative[0];
                    p1 = pv1[0];
                    p2 = pv2[0];
                    p3 = pv3[0];
                    p4 = pv4[0];
                    p5 = pv5[0];
                    if (!parsed) {
                        return false;
                    }
                    // Only the field values decide non-zero. The sign is kept separately in
                    // negativeDuration, so a negative duration with any positive field still
                    // counts as non-zero.
                    durationNonZero = (p1 > 0) || (p2 > 0) || (p3 > 0) || (p4 > 0) || (p5 > 0);
                } catch (java.lang.Exception ex) {
                    // A duration that cannot be read is only logged and counts as zero
                    dumper = SBDumper.Dumper;
                    if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
                        SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTimeRange", ex);
                }
            }

            // If the duration parser threw, durationSet is still true and p1..p5 stay zero, so the
            // event is judged by the zero-duration rule below.
            try {
                p = info.getProperty("DTSTART");
                dtStartSet = (p != null) && (p.getIsSingle());
                if (dtStartSet) {
                    boolean[] floating = {false};
                    dtStartDate = evaluateTimeRangeParseDateTime(vars, p, floating);
                    floatingStart = floating[0];
                }
            } catch (java.lang.Exception ex) {
                // When the default handler returns true the exception propagates. Otherwise the
                // component simply does not match.
                if (SBBaseClasses.defaultExceptionHandler(ex))
                    throw ex;
                else
                    return false;
            }

            // check rules
            if (!dtStartSet)
                return false;
            // The ranges are half-open: an event from 10:00 to 11:00 does not match a range from
            // 11:00 to 12:00, because 11:00 < 11:00 is false.
            if (dtEndSet && !durationSet)
                return (SBUtils.dateTimeCompare(timeRange.getStart(), dtEndDate) < 0) && (SBUtils.dateTimeCompare(timeRange.getEnd_(), dtStartDate) > 0);
            // The end is DTSTART plus the duration. With negativeDuration set it lies before
            // DTSTART.
            if (!dtEndSet && durationSet && durationNonZero)
                return (SBUtils.dateTimeCompare(timeRange.getStart(), evaluateTimeRangeAddDuration(vars, dtStartDate, negativeDuration, p1, p2, p3, p4, p5)) < 0) && (SBUtils.dateTimeCompare(timeRange.getEnd_(), dtStartDate) > 0);
            if (!dtEndSet && durationSet)
                return (SBUtils.dateTimeCompare(timeRange.getStart(), dtStartDate) <= 0) && (SBUtils.dateTimeCompare(timeRange.getEnd_(), dtStartDate) > 0);
            // This rule must stay after the DURATION rules and before the whole-day rule. With the
            // flag set, DTSTART is checked as a single instant.
            if (!dtEndSet && floatingStart)
                return (SBUtils.dateTimeCompare(timeRange.getStart(), dtStartDate) <= 0) && (SBUtils.dateTimeCompare(timeRange.getEnd_(), dtStartDate) > 0);
            // DTSTART is widened to one day. With DTSTART on day D at 00:00 and a range from D
            // 18:00 to D 20:00, 18:00 < D+1 and 20:00 > D both hold, so it matches.
            if (!dtEndSet)
                return (SBUtils.dateTimeCompare(timeRange.getStart(), SBUtils.dateTimeAddDays(dtStartDate, 1)) < 0) && (SBUtils.dateTimeCompare(timeRange.getEnd_(), dtStartDate) > 0);

            // Reached only when both DTEND and DURATION are present.
            return false;
        } else if (SBStrUtils.stringEquals(info.getName(), "VTODO")) {

            boolean dtStartSet = false;
            boolean durationSet = false;
            boolean dueSet = false;
            boolean completedSet = false;
            boolean createdSet = false;

            Date dueDate = null;
            Date completedDate = null;
            Date createdDate = null;

            TElDirInfoPropertiesList p = info.getProperty("DTSTART");
            dtStartSet = (p != null) && (p.getIsSingle());
            if (dtStartSet)
                dtStartDate = SBWebDAVCommon.calDAVTimeToDateTime(p.getSingleProperty().getValue());

            p = info.getProperty("DURATION");
            durationSet = (p != null) && (p.getIsSingle());
            // Unlike VEVENT, an exception from the duration parser is not caught here and reaches
            // the caller.
            if (durationSet) {
                boolean[] negative = {false};
                int[] pv1 = {0};
                int[] pv2 = {0};
                int[] pv3 = {0};
                int[] pv4 = {0};
                int[] pv5 = {0};
                boolean parsed = evaluateTimeRangeParseDuration(vars, p.getSingleProperty().getValue(), negative, pv1, pv2, pv3, pv4, pv5);
                negativeDuration = negative[0];
                p1 = pv1[0];
                p2 = pv2[0];
                p3 = pv3[0];
                p4 = pv4[0];
                p5 = pv5[0];
                if (!parsed) {
                    return false;
                }
            }

            p = info.getProperty("DUE");
            dueSet = (p != null) && (p.getIsSingle());
            if (dueSet) {
                try {
                    dueDate = evaluateTimeRangeParseDateTime(vars, p, new boolean[]{false});
                } catch (java.lang.Exception ex) {
                    if (SBBaseClasses.defaultExceptionHandler(ex))
                        throw ex;
                    else
                        return false;
                }
            }

            p = info.getProperty("COMPLETED");
            completedSet = (p != null) && (p.getIsSingle());
            if (completedSet)
                completedDate = SBWebDAVCommon.calDAVTimeToDateTime(p.getSingleProperty().getValue());

            p = info.getProperty("CREATED");
            createdSet = (p != null) && (p.getIsSingle());
            if (createdSet)
                createdDate = SBWebDAVCommon.calDAVTimeToDateTime(p.getSingleProperty().getValue());

            // First, check the DTSTART / DURATION / DUE combinations
            if (dtStartSet && durationSet && !dueSet)
                return (SBUtils.dateTimeCompare(timeRange.getStart(), evaluateTimeRangeAddDuration(vars, dtStartDate, negativeDuration, p1, p2, p3, p4, p5)) <= 0) && ((SBUtils.dateTimeCompare(timeRange.getEnd_(), dtStartDate) > 0) || (SBUtils.dateTimeCompare(timeRange.getEnd_(), evaluateTimeRangeAddDuration(vars, dtStartDate, negativeDuration, p1, p2, p3, p4, p5)) >= 0));
            else if (dtStartSet && !durationSet && dueSet)
                return ((SBUtils.dateTimeCompare(timeRange.getStart(), dueDate) < 0) || (SBUtils.dateTimeCompare(timeRange.getStart(), dtStartDate) <= 0)) && ((SBUtils.dateTimeCompare(timeRange.getEnd_(), dtStartDate) > 0) || (SBUtils.dateTimeCompare(timeRange.getEnd_(), dueDate) >= 0));
            else if (dtStartSet && !durationSet && !dueSet)
                return (SBUtils.dateTimeCompare(timeRange.getStart(), dtStartDate) <= 0) && (SBUtils.dateTimeCompare(timeRange.getEnd_(), dtStartDate) > 0);
            else if (!dtStartSet && !durationSet && dueSet)
                return (SBUtils.dateTimeCompare(timeRange.getStart(), dueDate) < 0) && (SBUtils.dateTimeCompare(timeRange.getEnd_(), dueDate) >= 0);
            else if (!dtStartSet && !durationSet && !dueSet) {
                // Then fall back to COMPLETED / CREATED; a todo without any of these dates always matches
                if (completedSet && createdSet)
                    return ((SBUtils.dateTimeCompare(timeRange.getStart(), createdDate) <= 0) || (SBUtils.dateTimeCompare(timeRange.getStart(), completedDate) <= 0)) && ((SBUtils.dateTimeCompare(timeRange.getEnd_(), createdDate) >= 0) || (SBUtils.dateTimeCompare(timeRange.getEnd_(), completedDate) >= 0));
                else if (completedSet && !createdSet)
                    return (SBUtils.dateTimeCompare(timeRange.getStart(), completedDate) <= 0) && (SBUtils.dateTimeCompare(timeRange.getEnd_(), completedDate) >= 0);
                else if (!completedSet && createdSet)
                    return (SBUtils.dateTimeCompare(timeRange.getEnd_(), createdDate) > 0);
                else
                    return true;
            }

            // Reached when DURATION comes with DUE, or DURATION comes without DTSTART.
            return false;

        } else if (SBStrUtils.stringEquals(info.getName(), "VJOURNAL")) {
            /* Condition: DTSTART must be within the range; a date-only DTSTART covers the whole day.
            A journal without DTSTART doesn't match.*/
            boolean dtStartSet = false;
            try {
                TElDirInfoPropertiesList p = info.getProperty("DTSTART");
                dtStartSet = (p != null) && (p.getIsSingle());
                if (dtStartSet) {
                    boolean[] floating = {false};
                    dtStartDate = evaluateTimeRangeParseDateTime(vars, p, floating);
                    floatingStart = floating[0];
                }
            } catch (java.lang.Exception ex) {
                if (SBBaseClasses.defaultExceptionHandler(ex))
                    throw ex;
                else
                    return false;
            }

            // This uses the same two rules as a VEVENT with only DTSTART.
            if (dtStartSet) {
                if (floatingStart)
                    return (SBUtils.dateTimeCompare(timeRange.getStart(), dtStartDate) <= 0) && (SBUtils.dateTimeCompare(timeRange.getEnd_(), dtStartDate) > 0);
                else
                    return (SBUtils.dateTimeCompare(timeRange.getStart(), SBUtils.dateTimeAddDays(dtStartDate, 1)) < 0) && (SBUtils.dateTimeCompare(timeRange.getEnd_(), dtStartDate) > 0);
            }

            return false;

        } else if (SBStrUtils.stringEquals(info.getName(), "VFREEBUSY")) {
            // overlap condition
            boolean dtStartSet = false;
            boolean dtEndSet = false;
            boolean freeBusySet = false;

            try {
                TElDirInfoPropertiesList p = info.getProperty("DTSTART");
                dtStartSet = (p != null) && (p.getIsSingle());
                if (dtStartSet) {
                    boolean[] floating = {false};
                    dtStartDate = evaluateTimeRangeParseDateTime(vars, p, floating);
                    floatingStart = floating[0];
                }

                p = info.getProperty("DTEND");
                dtEndSet = (p != null) && (p.getIsSingle());
                if (dtEndSet)
                    dtEndDate = evaluateTimeRangeParseDateTime(vars, p, new boolean[]{floatingStart});
            } catch (java.lang.Exception ex) {
                if (SBBaseClasses.defaultExceptionHandler(ex))
                    throw ex;
                else
                    return false;
            }
            // FREEBUSY is consulted only when DTSTART or DTEND is missing. Its mere presence sets
            // freeBusySet, since the periods are read from sub-properties.
            TElDirInfoPropertiesList fb = info.getProperty("FREEBUSY");
            freeBusySet = (fb != null);
            if (!dtStartSet || !dtEndSet) {
                if (freeBusySet) {

                    // Go through each freebusy's sub-property and check the periods. Checking stops at the first
                    // period that doesn't overlap the range; a period that can't be parsed ends the check with the
                    // result so far.
                    Date busyStart = null;
                    Date busyEnd = null;
                    boolean boolRes = false;
                    // Every period has to overlap the range. An empty list returns false. A period
                    // that cannot be parsed returns false if it is the first, and true if all
                    // earlier ones overlapped.
                    for (int i = 0, last = fb.getSubPropertyCount() - 1; i <= last; i++) {

                        // The previous period's bounds are passed into the parser as starting
                        // values.
                        Date[] startRef = {busyStart};
                        Date[] endRef = {busyEnd};
                        boolean parsed = evaluateTimeRangeParseFreeBusy(vars, fb.getSubProperty(i).getValue(), startRef, endRef);
                        busyStart = startRef[0];
                        busyEnd = endRef[0];
                        if (!parsed)
                            return boolRes;
                        boolRes = (SBUtils.dateTimeCompare(timeRange.getStart(), busyEnd) < 0) && (SBUtils.dateTimeCompare(timeRange.getEnd_(), busyStart) > 0);
                        if (!boolRes)
                            return false;
                    }
                    return boolRes;

                } else {
                    return false;
                }

            }

            // Check positive condition
            return (SBUtils.dateTimeCompare(timeRange.getStart(), dtEndDate) <= 0) && (SBUtils.dateTimeCompare(timeRange.getEnd_(), dtStartDate) > 0);

        } else if (SBStrUtils.stringEquals(info.getName(), "VALARM")) {
            /* The alarm is evaluated against its parent VEVENT or VTODO.
            TRIGGER is either an absolute date-time, or a duration relative to the parent's start (RELATED=START)
            or end (RELATED=END). DURATION and REPEAT of the alarm add repeated alarm times. */

            TElDirInfo ce = info.getParent();

            // Only alarms inside a VEVENT or VTODO can match.
            if ((ce == null) || ((!SBStrUtils.stringEquals(ce.getName(), "VEVENT")) && (!SBStrUtils.stringEquals(ce.getName(), "VTODO"))))
                return false;

            TElDirInfoPropertiesList propList = info.getProperty("TRIGGER");
            if ((propList == null) || (!propList.getIsSingle()))
                return false;

            boolean negTrigger = false;
            int trigP1 = 0;
            int trigP2 = 0;
            int trigP3 = 0;
            int trigP4 = 0;
            int trigP5 = 0;

            String related;

            boolean rangeInSet;
            int repeatVal;
            int repPV1 = 0, repPV2 = 0, repPV3 = 0, repPV4 = 0, repPV5 = 0;
            boolean negRepVal = false;

            boolean dtStartSet;
            boolean dtEndSet;
            boolean ceDurationSet;
            boolean dueSet;
            boolean negDuration = false;
            int dpv1 = 0, dpv2 = 0, dpv3 = 0, dpv4 = 0, dpv5 = 0;
            boolean negCe = false;

            Date dtStartTrig;
            Date dtStart = null;
            Date dtEnd = null;
            Date dueDate = null;
            try {
                // TRIGGER is read as a date-time first. Only an empty date-time result makes it be
                // parsed again as a duration, and dtStartTrig keeps that empty value so the
                // absolute/relative test below can tell the two forms apart.
                dtStartTrig = evaluateTimeRangeParseDateTime(vars, propList, new boolean[]{false});
                if (SBUtils.dateTimeEquals(dtStartTrig, SBUtils.emptyDateTime())) {
                    // TRIGGER holds a duration
                    boolean[] negative = {false};
                    int[] pv1 = {0};
                    int[] pv2 = {0};
                    int[] pv3 = {0};
                    int[] pv4 = {0};
                    int[] pv5 = {0};
                    boolean triggerBoolSet = evaluateTimeRangeParseDuration(vars, propList.getSingleProperty().getValue(), negative, pv1, pv2, pv3, pv4, pv5);
                    negTrigger = negative[0];
                    trigP1 = pv1[0];
                    trigP2 = pv2[0];
                    trigP3 = pv3[0];
                    trigP4 = pv4[0];
                    trigP5 = pv5[0];
                    if (!triggerBoolSet)
                        return false;
                }
                TElDirInfoAttribute relatedAttr = propList.getSingleProperty().attributeByName("RELATED");
                // An absent RELATED attribute means START.
                related = (relatedAttr == null) ? "START" : relatedAttr.getValue();

                TElDirInfoPropertiesList p = info.getProperty("REPEAT");
                if ((p != null) && (p.getIsSingle()))
                    repeatVal = SBStrUtils.strToInt(p.getSingleProperty().getValue());
                else
                    repeatVal = -1;

                p = info.getProperty("DURATION");
                rangeInSet = (p != null) && (p.getIsSingle());
                if (rangeInSet) {
                    boolean[] negative = {false};
                    int[] pv1 = {0};
                    int[] pv2 = {0};
                    int[] pv3 = {0};
                    int[] pv4 = {0};
                    int[] pv5 = {0};
                    boolean parsed = evaluateTimeRangeParseDuration(vars, p.getSingleProperty().getValue(), negative, pv1, pv2, pv3, pv4, pv5);
                    negRepVal = negative[0];
                    repPV1 = pv1[0];
                    repPV2 = pv2[0];
                    repPV3 = pv3[0];
                    repPV4 = pv4[0];
                    repPV5 = pv5[0];
                    if (!parsed)
                        return false;
                }

                // Read the parent's (CE) DTSTART, DTEND, DURATION and DUE
                p = ce.getProperty("DTSTART");
                dtStartSet = (p != null) && (p.getIsSingle());
                if (dtStartSet) {
                    boolean[] floating = {false};
                    dtStart = evaluateTimeRangeParseDateTime(vars, p, floating);
                    // negCe carries the flag reported for the parent's DTSTART into the DTEND and
                    // DUE parses.
                    negCe = floating[0];
                }

                p = ce.getProperty("DTEND");
                dtEndSet = (p != null) && (p.getIsSingle());
                if (dtEndSet) {
                    boolean[] floating = {negCe};
                    dtEnd = evaluateTimeRangeParseDateTime(vars, p, floating);
                    negCe = floating[0];
                }

                p = ce.getProperty("DURATION");
                ceDurationSet = (p != null) && (p.getIsSingle());
                if (ceDurationSet) {
                    boolean[] negCeDuration = {false};
                    int[] pv1 = {0};
                    int[] pv2 = {0};
                    int[] pv3 = {0};
                    int[] pv4 = {0};
                    int[] pv5 = {0};
                    boolean parsed = evaluateTimeRangeParseDuration(vars, p.getSingleProperty().getValue(), negCeDuration, pv1, pv2, pv3, pv4, pv5);
                    negDuration = negCeDuration[0];
                    dpv1 = pv1[0];
                    dpv2 = pv2[0];
                    dpv3 = pv3[0];
                    dpv4 = pv4[0];
                    dpv5 = pv5[0];
                    if (!parsed)
                        return false;
                }

                p = ce.getProperty("DUE");
                dueSet = (p != null) && (p.getIsSingle());
                if (dueSet)
                    dueDate = evaluateTimeRangeParseDateTime(vars, p, new boolean[]{negCe});

            } catch (java.lang.Exception ex) {
                if (SBBaseClasses.defaultExceptionHandler(ex))
                    throw ex;
                else
                    return false;
            }

            // An absolute TRIGGER only has to fall within the range
            if (!SBUtils.dateTimeEquals(dtStartTrig, SBUtils.emptyDateTime())) {
                // An absolute trigger is a single instant in [start, end). REPEAT and the alarm
                // DURATION are not applied to it.
                return (SBUtils.dateTimeCompare(timeRange.getStart(), dtStartTrig) <= 0) && (SBUtils.dateTimeCompare(timeRange.getEnd_(), dtStartTrig) > 0);
            }

            Date t;
            // If related to start
            if (SBStrUtils.stringEquals(related, "START") && dtStartSet && rangeInSet) {
                t = evaluateTimeRangeAddDuration(vars, dtStart, negTrigger, trigP1, trigP2, trigP3, trigP4, trigP5);
            }
            // If related to the end of a VEVENT
            else if (SBStrUtils.stringEquals(ce.getName(), "VEVENT") && SBStrUtils.stringEquals(related, "END")) {
                if (!dtEndSet) {
                    if (!dtStartSet || !ceDurationSet)
                        return false;
                    // A VEVENT without DTEND takes its end as DTSTART plus the parent's DURATION,
                    // and needs both of them.
                    dtEnd = evaluateTimeRangeAddDuration(vars, dtStart, negDuration, dpv1, dpv2, dpv3, dpv4, dpv5);
                }
                t = evaluateTimeRangeAddDuration(vars, dtEnd, negTrigger, trigP1, trigP2, trigP3, trigP4, trigP5);
            }
            // If related to the end of a VTODO
            else if (SBStrUtils.stringEquals(ce.getName(), "VTODO") && SBStrUtils.stringEquals(related, "END")) {
                if (dueSet) {
                    // DUE is taken as it is, without the trigger offset
                    t = dueDate;
                } else {
                    if (!dtStartSet || !ceDurationSet)
                        return false;
                    dtEnd = evaluateTimeRangeAddDuration(vars, dtStart, negDuration, dpv1, dpv2, dpv3, dpv4, dpv5);
                    t = evaluateTimeRangeAddDuration(vars, dtEnd, negTrigger, trigP1, trigP2, trigP3, trigP4, trigP5);
                }
            } else {
                return false;
            }

            // The first alarm time must lie in [start, end). Repetitions are tried only when it
            // does not.
            boolean boolRes = (SBUtils.dateTimeCompare(timeRange.getStart(), t) <= 0) && (SBUtils.dateTimeCompare(timeRange.getEnd_(), t) > 0);
            // Else if within repeat: add repeated dates and check whether one of them is in range
            if (!boolRes && rangeInSet && (repeatVal != -1)) {
                int val;
                // The repeat loop adds the alarm DURATION at most REPEAT times. With REPEAT 3, cnt
                // is 2 and val runs 0, 1, 2, so t+D, t+2D and t+3D are tested. REPEAT 0 gives cnt
                // -1 and no repetition, and a missing REPEAT (-1) never gets this far.
                int cnt = repeatVal - 1;

                if (cnt >= 0) {
                    val = 0;

                    while (true) {
                        Date prevT = t;
                        t = evaluateTimeRangeAddDuration(vars, t, negRepVal, repPV1, repPV2, repPV3, repPV4, repPV5);
                        boolRes = (SBUtils.dateTimeCompare(timeRange.getStart(), t) <= 0) && (SBUtils.dateTimeCompare(timeRange.getEnd_(), t) > 0);
                        if (boolRes)
                            break;
                        // Once the repeated alarm times stop moving or have passed the range, no later one can match
                        if (SBUtils.dateTimeEquals(prevT, t))
                            break;
                        // A negative repeat duration moves backwards, so passing the range start
                        // ends the search. A positive one ends once the range end is reached.
                        if (negRepVal ? (SBUtils.dateTimeCompare(timeRange.getStart(), t) > 0) : (SBUtils.dateTimeCompare(timeRange.getEnd_(), t) <= 0))
                            break;
                        else if (cnt > val) {
                            val++;
                            continue;
                        } else
                            break;

                    }
                }
            }
            return boolRes;
        }

        // Component names other than the five handled above never match.
        return false;
    }
}
