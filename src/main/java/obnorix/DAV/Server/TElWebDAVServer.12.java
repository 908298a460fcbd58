package obnorix.DAV.Server;
import java.util.Date;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.DAV.TElDirInfo;
import obnorix.DAV.TElDirInfoAttribute;
import obnorix.DAV.TElDirInfoPropertiesList;
import support.ArrayHelper;

public class TElWebDAVServer extends TElTransportControlBase {

    /**
     * Decides whether the component in sectionInfo falls in dateRange. It handles VEVENT, VTODO,
     * VJOURNAL, VFREEBUSY and VALARM; any other name gives false. Most tests treat the range as
     * half-open, with the start included and the end excluded. A missing required date gives
     * false. Exceptions from parseDateTime go through the default exception handler, which either
     * rethrows them or turns them into false.
     */
    public final boolean evaluateTimeRange(TElDirInfo sectionInfo, TElWebDAVTimeRangeBase dateRange) {
        boolean Result = false;
        TimeRangeVars timeRangeVars = new TimeRangeVars();
        timeRangeVars.self = this;
        TElDumper dumper = SBDumper.Dumper;
        // Logging runs only when a dumper is set and its level is above the lowest ordinal.
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            if ((sectionInfo != null)) {
                TElDumper sectionDumper = SBDumper.Dumper;
                String internalObjectID = timeRangeVars.self.getInternalObjectID();
                String[] message = new String[1];
                ArrayHelper.initStrings(message, 0);
                message[0] = "";
                ArrayHelper.concat("Section Name: ", sectionInfo.getName(), message);
                sectionDumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID,
                        "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTimeRange", message[0]);
            }
            if ((dateRange != null)) {
                TElDumper startDumper = SBDumper.Dumper;
                String internalObjectID = timeRangeVars.self.getInternalObjectID();
                String[] message = new String[1];
                ArrayHelper.initStrings(message, 0);
                message[0] = "";
                ArrayHelper.concat("TimeRange Start: ", SBDateUtils.dateTimeToString(dateRange.getStart()), message);
                startDumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID,
                        "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTimeRange", message[0]);
                TElDumper endDumper = SBDumper.Dumper;
                String internalObjectID1 = timeRangeVars.self.getInternalObjectID();
                String[] message1 = new String[1];
                ArrayHelper.initStrings(message1, 0);
                message1[0] = "";
                ArrayHelper.concat("TimeRange End: ", SBDateUtils.dateTimeToString(dateRange.getEnd_()), message1);
                endDumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID1,
                        "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTimeRange", message1[0]);
            }
        }
        // sectionInfo and dateRange must not be null from here on. The null checks above only
        // guard the logging.
        if (SBStrUtils.stringEquals(sectionInfo.getName(), "VEVENT")) {
            TElDirInfoPropertiesList prcSubProperty = sectionInfo.getProperty("DTEND");
            // A property that is present but not single counts as absent. The 1/0 ints serve as
            // flags.
            int hasEnd = ((prcSubProperty != null) && (prcSubProperty.getIsSingle()) ? 1 : 0);
            Date evEnd;
            if ((hasEnd == 0)) {
                evEnd = null;
            } else {
                // Conversion errors for DTEND are not inside a try and propagate to the caller.
                evEnd = SBWebDAVCommon.calDAVTimeToDateTime(prcSubProperty.getSingleProperty().getValue());
            }
            TElDirInfoPropertiesList durationProperty = sectionInfo.getProperty("DURATION");
            int hasDuration = ((durationProperty != null) && (durationProperty.getIsSingle()) ? 1 : 0);
            int hasDurationValue = 0;
            boolean durNeg = false;
            int durWeeks = 0, durDays = 0;
            int durHours = 0, durMins = 0;
            int durSecs = 0;
            if (hasDuration != 0) {
                // A DURATION that cannot be read is logged and treated as a zero duration.
                try {
                    String value = durationProperty.getSingleProperty().getValue();
                    boolean[] negOut = {false};
                    int[] weeksOut = {0};
                    int[] daysOut = {0};
                    int[] hoursOut = {0};
                    int[] minsOut = {0};
                    int[] secsOut = {0};
                    boolean parsed = parseDuration(timeRangeVars, value, negOut, weeksOut, daysOut, hoursOut, minsOut, secsOut);
                    durNeg = negOut[0];
                    durWeeks = weeksOut[0];
                    durDays = daysOut[0];
                    durHours = hoursOut[0];
                    durMins = minsOut[0];
                    durSecs = secsOut[0];
                    // A false return excludes the event. An exception from the parse instead goes
                    // to the catch below and leaves a zero duration.
                    if (!parsed) {
                        return false;
                    }
                    // Only the size of the fields is tested, so a negative duration with nonzero
                    // fields still counts as a value. All-zero fields count as none and fall to
                    // the instant test below.
                    hasDurationValue = (durWeeks > 0 || durDays > 0 || durHours > 0 || durMins > 0 || durSecs > 0) ? 1 : 0;
                } catch (Exception e) {
                    TElDumper exceptionDumper = SBDumper.Dumper;
                    if (exceptionDumper != null && exceptionDumper.getLevel().fpcOrdinal() != 0) {
                        SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, timeRangeVars.self.getInternalObjectID(),
                                "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTimeRange", e);
                    }
                    hasDurationValue = 0;
                    durNeg = false;
                    durWeeks = 0;
                    durDays = 0;
                    durHours = 0;
                    durMins = 0;
                    durSecs = 0;
                }
            }
            int hasStart;
            Date evStart;
            boolean startIsDateTime;
            try {
                TElDirInfoPropertiesList startProperty = sectionInfo.getProperty("DTSTART");
                hasStart = ((startProperty != null) && (startProperty.getIsSingle()) ? 1 : 0);
                if ((hasStart == 0)) {
                    evStart = null;
                    startIsDateTime = false;
                } else {
                    boolean[] isDateTime = {false};
                    evStart = parseDateTime(timeRangeVars, startProperty, isDateTime);
                    startIsDateTime = isDateTime[0];
                }
            } catch (Exception e) {
                // The handler decides the outcome: a true result rethrows, otherwise the event is
                // just excluded.
                if (SBBaseClasses.defaultExceptionHandler(e, timeRangeVars.self.getInternalObjectID())) {
                    throw e;
                }
                return false;
            }
            // An event without DTSTART never matches. This also keeps evStart non-null for the
            // tests below.
            if (hasStart == 0) {
                return false;
            }

            // DTEND without DURATION uses a half-open overlap. The event is excluded when the
            // range starts at or after DTEND or ends at or before DTSTART. hasDurationValue is
            // always 0 whenever hasDuration is.
            if (hasEnd != 0 && hasDuration == 0 && hasDurationValue == 0) {
                // Regular classical case - if the event has any overlap with the date range,
                // it is included.
                if (SBDateUtils.dateTimeCompare(dateRange.getStart(), evEnd) >= 0 ||
                        SBDateUtils.dateTimeCompare(dateRange.getEnd_(), evStart) <= 0) {
                    Result = false;
                } else {
                    Result = true;
                }
            } else if (hasEnd == 0 && hasDuration != 0 && hasDurationValue != 0) {
                // DURATION with a value and no DTEND: the end is DTSTART shifted by the duration,
                // then the same overlap test as above applies.
                if (SBDateUtils.dateTimeCompare(dateRange.getStart(),
                        addDuration(timeRangeVars, evStart, durNeg, durWeeks, durDays, durHours, durMins, durSecs)) >= 0 ||
                        SBDateUtils.dateTimeCompare(dateRange.getEnd_(), evStart) <= 0) {
                    Result = false;
                } else {
                    Result = true;
                }
            } else if (hasEnd == 0 && hasDuration != 0 && hasDurationValue == 0) {
                // A DURATION of zero, or one that could not be read, makes the event an instant at
                // DTSTART. It is included when range start <= DTSTART < range end.
                if (SBDateUtils.dateTimeCompare(dateRange.getStart(), evStart) > 0
                        || SBDateUtils.dateTimeCompare(dateRange.getEnd_(), evStart) <= 0) {
                    Result = false;
                } else {
                    Result = true;
                }
            } else if (hasEnd == 0 && hasDuration == 0 && hasDurationValue == 0 && startIsDateTime) {
                // With neither DTEND nor DURATION and a date-time DTSTART, the event is the
                // instant at DTSTART.
                if (SBDateUtils.dateTimeCompare(dateRange.getStart(), evStart) > 0
                        || SBDateUtils.dateTimeCompare(dateRange.getEnd_(), evStart) <= 0) {
                    Result = false;
                } else {
                    Result = true;
                }
            } else if (hasEnd == 0 && hasDuration == 0 && hasDurationValue == 0) {
                // A start without a time part covers the whole day.
                Date rangeStart = dateRange.getStart();
                // With DTSTART on a date, the event spans from DTSTART to DTSTART plus one day. A
                // range starting exactly one day later no longer overlaps.
                if (SBDateUtils.dateTimeCompare(rangeStart, SBDateUtils.dateTimeAddDays(evStart, 1)) >= 0
                        || SBDateUtils.dateTimeCompare(dateRange.getEnd_(), evStart) <= 0) {
                    Result = false;
                } else {
                    Result = true;
                }
            } else {
                // Having both DTEND and DURATION never matches.
                Result = false;
            }
        } else if (SBStrUtils.stringEquals(sectionInfo.getName(), "VTODO")) {
            TElDirInfoPropertiesList prcSubProperty = sectionInfo.getProperty("DTSTART");
            int hasStart = ((prcSubProperty != null) && (prcSubProperty.getIsSingle()) ? 1 : 0);
            Date evStart;
            if ((hasStart == 0)) {
                evStart = null;
            } else {
                evStart = SBWebDAVCommon.calDAVTimeToDateTime(prcSubProperty.getSingleProperty().getValue());
            }

            // Unlike the VEVENT branch, an exception from parseDuration here is not caught. A
            // false return excludes the to-do.
            prcSubProperty = sectionInfo.getProperty("DURATION");
            int hasDuration = ((prcSubProperty != null) && (prcSubProperty.getIsSingle()) ? 1 : 0);
            boolean durNeg;
            int durWeeks, durDays, durHours, durMins, durSecs;
            if ((hasDuration == 0)) {
                durNeg = false;
                durWeeks = 0;
                durDays = 0;
                durHours = 0;
                durMins = 0;
                durSecs = 0;
            } else {
                String value = prcSubProperty.getSingleProperty().getValue();
                boolean[] negOut = {false};
                int[] weeksOut = {0};
                int[] daysOut = {0};
                int[] hoursOut = {0};
                int[] minsOut = {0};
                int[] secsOut = {0};
                boolean parsed = parseDuration(timeRangeVars, value, negOut, weeksOut, daysOut, hoursOut, minsOut, secsOut);
                durNeg = negOut[0];
                durWeeks = weeksOut[0];
                durDays = daysOut[0];
                durHours = hoursOut[0];
                durMins = minsOut[0];
                durSecs = secsOut[0];
                if (!parsed) {
                    return false;
                }
            }

            prcSubProperty = sectionInfo.getProperty("DUE");
            int hasDue = ((prcSubProperty != null) && (prcSubProperty.getIsSingle()) ? 1 : 0);
            Date due;
            if ((hasDue == 0)) {
                due = null;
            } else {
                try {
                    due = parseDateTime(timeRangeVars, prcSubProperty, new boolean[]{false});
                } catch (Exception e) {
                    if (SBBaseClasses.defaultExceptionHandler(e, timeRangeVars.self.getInternalObjectID())) {
                        throw e;
                    }
                    return false;
                }
            }

            prcSubProperty = sectionInfo.getProperty("COMPLETED");
            int hasCompleted = ((prcSubProperty != null) && (prcSubProperty.getIsSingle()) ? 1 : 0);
            Date completed;
            if ((hasCompleted == 0)) {
                completed = null;
            } else {
                completed = SBWebDAVCommon.calDAVTimeToDateTime(prcSubProperty.getSingleProperty().getValue());
            }

            prcSubProperty = sectionInfo.getProperty("CREATED");
            int hasCreated = ((prcSubProperty != null) && (prcSubProperty.getIsSingle()) ? 1 : 0);
            Date created;
            if ((hasCreated == 0)) {
                created = null;
            } else {
                created = SBWebDAVCommon.calDAVTimeToDateTime(prcSubProperty.getSingleProperty().getValue());
            }

            if (hasStart != 0 && hasDuration != 0 && hasDue == 0) {
                Date evEndEff = addDuration(timeRangeVars, evStart, durNeg, durWeeks, durDays, durHours, durMins, durSecs);
                // && binds tighter than ||. The test excludes when the range starts after the
                // derived end, or when it ends at or before DTSTART and also before that end.
                if (SBDateUtils.dateTimeCompare(dateRange.getStart(), evEndEff) > 0 ||
                        SBDateUtils.dateTimeCompare(dateRange.getEnd_(), evStart) <= 0 &&
                                SBDateUtils.dateTimeCompare(dateRange.getEnd_(), evEndEff) < 0) {
                    Result = false;
                } else {
                    Result = true;
                }
            } else if (hasStart != 0 && hasDuration == 0 && hasDue != 0) {
                // This reads as (start at or after DUE and after DTSTART) || (end at or before
                // DTSTART and before DUE), since && binds tighter than ||.
                if (SBDateUtils.dateTimeCompare(dateRange.getStart(), due) >= 0 &&
                        SBDateUtils.dateTimeCompare(dateRange.getStart(), evStart) > 0 ||
                        SBDateUtils.dateTimeCompare(dateRange.getEnd_(), evStart) <= 0 &&
                                SBDateUtils.dateTimeCompare(dateRange.getEnd_(), due) < 0) {
                    Result = false;
                } else {
                    Result = true;
                }
            } else if (hasStart != 0 && hasDuration == 0 && hasDue == 0) {
                // DTSTART alone is included when range start <= DTSTART < range end.
                if (SBDateUtils.dateTimeCompare(dateRange.getStart(), evStart) > 0 ||
                        SBDateUtils.dateTimeCompare(dateRange.getEnd_(), evStart) <= 0) {
                    Result = false;
                } else {
                    Result = true;
                }
            } else if (hasStart == 0 && hasDuration == 0 && hasDue != 0) {
                // DUE alone is included when range start < DUE <= range end.
                if (SBDateUtils.dateTimeCompare(dateRange.getStart(), due) >= 0 ||
                        SBDateUtils.dateTimeCompare(dateRange.getEnd_(), due) < 0) {
                    Result = false;
                } else {
                    Result = true;
                }
            } else if (hasStart != 0 || hasDuration != 0 || hasDue != 0) {
                // Any other mix of DTSTART, DURATION and DUE never matches, such as DURATION
                // without DTSTART or all three together.
                Result = false;
            } else if (hasCompleted != 0 && hasCreated != 0) {
                // Excluded only when the range lies wholly after both CREATED and COMPLETED, or
                // wholly before both.
                if (SBDateUtils.dateTimeCompare(dateRange.getStart(), created) > 0 &&
                        SBDateUtils.dateTimeCompare(dateRange.getStart(), completed) > 0 ||
                        SBDateUtils.dateTimeCompare(dateRange.getEnd_(), created) < 0 &&
                                SBDateUtils.dateTimeCompare(dateRange.getEnd_(), completed) < 0) {
                    Result = false;
                } else {
                    Result = true;
                }
            } else if (hasCompleted != 0) {
                // COMPLETED alone is included when range start <= COMPLETED <= range end; both
                // edges count.
                if (SBDateUtils.dateTimeCompare(dateRange.getStart(), completed) > 0 ||
                        SBDateUtils.dateTimeCompare(dateRange.getEnd_(), completed) < 0) {
                    Result = false;
                } else {
                    Result = true;
                }
            } else if (hasCreated != 0) {
                // CREATED alone is included when it is before the range end.
                if (SBDateUtils.dateTimeCompare(dateRange.getEnd_(), created) <= 0) {
                    Result = false;
                } else {
                    Result = true;
                }
            } else {
                // No restrictions.
                Result = true;
            }
        } else if (SBStrUtils.stringEquals(sectionInfo.getName(), "VJOURNAL")) {
            int hasStart;
            Date evStart;
            boolean startIsDateTime;
            try {
                TElDirInfoPropertiesList prcSubProperty = sectionInfo.getProperty("DTSTART");
                hasStart = ((prcSubProperty != null) && (prcSubProperty.getIsSingle()) ? 1 : 0);
                if ((hasStart == 0)) {
                    evStart = null;
                    startIsDateTime = false;
                } else {
                    boolean[] isDateTime = {false};
                    evStart = parseDateTime(timeRangeVars, prcSubProperty, isDateTime);
                    startIsDateTime = isDateTime[0];
                }
            } catch (Exception e) {
                if (SBBaseClasses.defaultExceptionHandler(e, timeRangeVars.self.getInternalObjectID())) {
                    throw e;
                }
                return false;
            }

            if (hasStart != 0 && startIsDateTime) {
                // The journal is included if its start is in the date range.
                if (SBDateUtils.dateTimeCompare(dateRange.getStart(), evStart) > 0 ||
                        SBDateUtils.dateTimeCompare(dateRange.getEnd_(), evStart) <= 0) {
                    Result = false;
                } else {
                    Result = true;
                }
            } else if (hasStart != 0) {
                // A start without a time part covers the whole day.
                if (SBDateUtils.dateTimeCompare(dateRange.getStart(), SBDateUtils.dateTimeAddDays(evStart, 1)) >= 0 ||
                        SBDateUtils.dateTimeCompare(dateRange.getEnd_(), evStart) <= 0) {
                    Result = false;
                } else {
                    Result = true;
                }
            } else {
                // A journal without DTSTART never matches.
                Result = false;
            }
        } else if (SBStrUtils.stringEquals(sectionInfo.getName(), "VFREEBUSY")) {
            int hasStart;
            Date evStart;
            int hasEnd;
            Date evEnd;
            try {
                TElDirInfoPropertiesList prcSubProperty = sectionInfo.getProperty("DTSTART");
                hasStart = ((prcSubProperty != null) && (prcSubProperty.getIsSingle()) ? 1 : 0);
                boolean startIsDateTime;
                if ((hasStart == 0)) {
                    evStart = null;
                    startIsDateTime = false;
                } else {
                    boolean[] isDateTime = {false};
                    evStart = parseDateTime(timeRangeVars, prcSubProperty, isDateTime);
                    startIsDateTime = isDateTime[0];
                }

                prcSubProperty = sectionInfo.getProperty("DTEND");
                hasEnd = ((prcSubProperty != null) && (prcSubProperty.getIsSingle()) ? 1 : 0);
                // The flag array goes in set to the start's kind, and whatever parseDateTime
                // writes back is dropped.
                evEnd = hasEnd == 0 ? null
                        : parseDateTime(timeRangeVars, prcSubProperty, new boolean[]{startIsDateTime});
            } catch (Exception e) {
                if (SBBaseClasses.defaultExceptionHandler(e, timeRangeVars.self.getInternalObjectID())) {
                    throw e;
                }
                return false;
            }

            TElDirInfoPropertiesList prcSubProperty = sectionInfo.getProperty("FREEBUSY");
            // Only presence is checked here. A FREEBUSY that is not single still has its
            // subproperties walked.
            int prcHasSubProperty = ((prcSubProperty != null)) ? 1 : 0;

            // Only a range start after DTEND excludes. A range starting exactly at DTEND therefore
            // still matches, unlike the VEVENT test.
            if (hasStart != 0 && hasEnd != 0) {
                // Regular classical case - if the event has any overlap with the date range,
                // it is included.
                if (SBDateUtils.dateTimeCompare(dateRange.getStart(), evEnd) > 0 ||
                        SBDateUtils.dateTimeCompare(dateRange.getEnd_(), evStart) <= 0) {
                    Result = false;
                } else {
                    Result = true;
                }
            } else if (prcHasSubProperty != 0) {
                // Every FREEBUSY period read has to overlap the date range.
                int fbCount = prcSubProperty.getSubPropertyCount();
                // Stays false when there are no periods.
                Result = false;
                Date fbStart = null;
                Date fbEnd = null;
                for (int i = 0; i <= fbCount - 1; i++) {
                    // Each parse starts from the previous period's values.
                    Date[] periodStart = {fbStart};
                    Date[] periodEnd = {fbEnd};
                    boolean parsed = parseFreeBusy(timeRangeVars, prcSubProperty.getSubProperty(i).getValue(), periodStart, periodEnd);
                    fbStart = periodStart[0];
                    fbEnd = periodEnd[0];
                    // A period that cannot be parsed ends the loop with the result of the last
                    // period read. That is false if it is the first period, otherwise true.
                    if (!parsed) {
                        break;
                    }
                    if (SBDateUtils.dateTimeCompare(dateRange.getStart(), fbEnd) >= 0 ||
                            SBDateUtils.dateTimeCompare(dateRange.getEnd_(), fbStart) <= 0) {
                        Result = false;
                    } else {
                        Result = true;
                    }
                    if (!Result) {
                        break;
                    }
                } // for
            } else {
                Result = false;
            }
        } else if (SBStrUtils.stringEquals(sectionInfo.getName(), "VALARM")) {
            // Note: parentInfo is VEVENT or VTODO here.
            TElDirInfo parentInfo = sectionInfo.getParent();
            // Parsed as parentInfo == null || (not VEVENT and not VTODO). Any other parent, or no
            // parent, never matches.
            if (parentInfo == null || !SBStrUtils.stringEquals(parentInfo.getName(), "VEVENT")
                    && !SBStrUtils.stringEquals(parentInfo.getName(), "VTODO")) {
                return false;
            }
            // Trigger should always be a subproperty, and single.
            TElDirInfoPropertiesList trigger = sectionInfo.getProperty("TRIGGER");
            if ((trigger == null) || !trigger.getIsSingle()) {
                return false;
            }
            Date triggerTime;
            boolean triggerNeg;
            int triggerWeeks, triggerDays;
            int triggerHours, triggerMins;
            int triggerSecs;
            String related;
            int repeat;
            int hasAlarmDuration;
            boolean durNeg;
            int durWeeks, durDays;
            int durHours, durMins;
            int durSecs;
            int hasParentStart;
            Date parentStart;
            int hasParentEnd;
            Date parentEnd;
            int hasParentDuration;
            boolean parentDurNeg;
            int parentDurWeeks, parentDurDays;
            int parentDurHours, parentDurMins;
            int parentDurSecs;
            int hasParentDue;
            Date alarmTime = null;

            try {
                triggerTime = parseDateTime(timeRangeVars, trigger, new boolean[]{false});
                // A trigger that parses to the empty date-time is not an absolute time, so it is
                // read as a duration offset instead.
                if (!SBDateUtils.dateTimeEquals(triggerTime, SBDateUtils.emptyDateTime())) {
                    triggerNeg = false;
                    triggerWeeks = 0;
                    triggerDays = 0;
                    triggerHours = 0;
                    triggerMins = 0;
                    triggerSecs = 0;
                } else {
                    // No absolute trigger time, so the trigger is a duration.
                    String value = trigger.getSingleProperty().getValue();
                    boolean[] negOut = {false};
                    int[] weeksOut = {0};
                    int[] daysOut = {0};
                    int[] hoursOut = {0};
                    int[] minsOut = {0};
                    int[] secsOut = {0};
                    boolean parsed = parseDuration(timeRangeVars, value, negOut, weeksOut, daysOut, hoursOut, minsOut, secsOut);
                    triggerNeg = negOut[0];
                    triggerWeeks = weeksOut[0];
                    triggerDays = daysOut[0];
                    triggerHours = hoursOut[0];
                    triggerMins = minsOut[0];
                    triggerSecs = secsOut[0];
                    if (!parsed) {
                        return false;
                    }
                }

                // Related is optional
                TElDirInfoAttribute attr = trigger.getSingleProperty().attributeByName("RELATED");
                // Without a RELATED attribute, the trigger is taken relative to the parent's
                // start.
                if (attr == null) {
                    related = "START";
                } else {
                    related = attr.getValue();
                }
                TElDirInfoPropertiesList prcSubProperty = sectionInfo.getProperty("REPEAT");
                if ((prcSubProperty == null) || !prcSubProperty.getIsSingle()) {
                    // -1 marks a missing or non-single REPEAT, which the repeat check treats as no
                    // repeats.
                    repeat = -1;
                } else {
                    repeat = SBStrUtils.strToInt(prcSubProperty.getSingleProperty().getValue());
                }

                prcSubProperty = sectionInfo.getProperty("DURATION");
                hasAlarmDuration = ((prcSubProperty != null) && (prcSubProperty.getIsSingle()) ? 1 : 0);
                if ((hasAlarmDuration == 0)) {
                    durNeg = false;
                    durWeeks = 0;
                    durDays = 0;
                    durHours = 0;
                    durMins = 0;
                    durSecs = 0;
                } else {
                    String value = prcSubProperty.getSingleProperty().getValue();
                    boolean[] negOut = {false};
                    int[] weeksOut = {0};
                    int[] daysOut = {0};
                    int[] hoursOut = {0};
                    int[] minsOut = {0};
                    int[] secsOut = {0};
                    boolean parsed = parseDuration(timeRangeVars, value, negOut, weeksOut, daysOut, hoursOut, minsOut, secsOut);
                    durNeg = negOut[0];
                    durWeeks = weeksOut[0];
                    durDays = daysOut[0];
                    durHours = hoursOut[0];
                    durMins = minsOut[0];
                    durSecs = secsOut[0];
                    if (!parsed) {
                        return false;
                    }
                }

                prcSubProperty = parentInfo.getProperty("DTSTART");
                hasParentStart = ((prcSubProperty != null) && (prcSubProperty.getIsSingle()) ? 1 : 0);
                boolean parentIsDateTime;
                if ((hasParentStart == 0)) {
                    parentIsDateTime = false;
                    parentStart = null;
                } else {
                    boolean[] isDateTime = {false};
                    parentStart = parseDateTime(timeRangeVars, prcSubProperty, isDateTime);
                    parentIsDateTime = isDateTime[0];
                }

                prcSubProperty = parentInfo.getProperty("DTEND");
                hasParentEnd = ((prcSubProperty != null) && (prcSubProperty.getIsSingle()) ? 1 : 0);
                if ((hasParentEnd == 0)) {
                    parentEnd = null;
                } else {
                    // The flag goes in as the start's kind and comes back as the end's kind. DUE
                    // is then read with that value.
                    boolean[] isDateTime = {parentIsDateTime};
                    parentEnd = parseDateTime(timeRangeVars, prcSubProperty, isDateTime);
                    parentIsDateTime = isDateTime[0];
                }

                prcSubProperty = parentInfo.getProperty("DURATION");
                hasParentDuration = ((prcSubProperty != null) && (prcSubProperty.getIsSingle()) ? 1 : 0);
                if ((hasParentDuration == 0)) {
                    parentDurNeg = false;
                    parentDurWeeks = 0;
                    parentDurDays = 0;
                    parentDurHours = 0;
                    parentDurMins = 0;
                    parentDurSecs = 0;
                } else {
                    String value = prcSubProperty.getSingleProperty().getValue();
                    boolean[] negOut = {false};
                    int[] weeksOut = {0};
                    int[] daysOut = {0};
                    int[] hoursOut = {0};
                    int[] minsOut = {0};
                    int[] secsOut = {0};
                    boolean parsed = parseDuration(timeRangeVars, value, negOut, weeksOut, daysOut, hoursOut, minsOut, secsOut);
                    parentDurNeg = negOut[0];
                    parentDurWeeks = weeksOut[0];
                    parentDurDays = daysOut[0];
                    parentDurHours = hoursOut[0];
                    parentDurMins = minsOut[0];
                    parentDurSecs = secsOut[0];
                    if (!parsed) {
                        return false;
                    }
                }

                // A parent's DUE becomes the alarm time of a VTODO alarm related to its end.
                prcSubProperty = parentInfo.getProperty("DUE");
                hasParentDue = ((prcSubProperty != null) && (prcSubProperty.getIsSingle()) ? 1 : 0);
                if (hasParentDue != 0) {
                    alarmTime = parseDateTime(timeRangeVars, prcSubProperty, new boolean[]{parentIsDateTime});
                }
            } catch (Exception e) {
                if (SBBaseClasses.defaultExceptionHandler(e, timeRangeVars.self.getInternalObjectID())) {
                    throw e;
                }
                return false;
            }

            // A duration trigger is resolved against the parent. A START-related one is resolved
            // only when the alarm itself has a DURATION; without one, control reaches the last
            // branch and returns false.
            if (SBDateUtils.dateTimeEquals(triggerTime, SBDateUtils.emptyDateTime())) {
                if (SBStrUtils.stringEquals(related, "START") && (hasParentStart != 0) && (hasAlarmDuration != 0)) {
                    alarmTime = addDuration(timeRangeVars, parentStart, triggerNeg, triggerWeeks, triggerDays, triggerHours, triggerMins, triggerSecs);
                } else if (SBStrUtils.stringEquals(parentInfo.getName(), "VEVENT") &&
                        SBStrUtils.stringEquals(related, "END")) {
                    // Without DTEND, the parent's end is derived as DTSTART shifted by its
                    // DURATION. If either is missing, the alarm never matches.
                    if (hasParentEnd == 0) {
                        if (hasParentStart == 0 || hasParentDuration == 0) {
                            return false;
                        }
                        parentEnd = addDuration(timeRangeVars, parentStart, parentDurNeg, parentDurWeeks, parentDurDays, parentDurHours, parentDurMins, parentDurSecs);
                    }
                    alarmTime = addDuration(timeRangeVars, parentEnd, triggerNeg, triggerWeeks, triggerDays, triggerHours, triggerMins, triggerSecs);
                } else if (SBStrUtils.stringEquals(parentInfo.getName(), "VTODO") &&
                        SBStrUtils.stringEquals(related, "END")) {
                    // If the parent has a DUE, alarmTime keeps the DUE read above and no trigger
                    // offset is added. Without a DUE, the end is DTSTART shifted by the parent's
                    // DURATION, and both of those must be present.
                    if (hasParentDue == 0) {
                        if (hasParentStart == 0 || hasParentDuration == 0) {
                            return false;
                        }
                        parentEnd = addDuration(timeRangeVars, parentStart, parentDurNeg, parentDurWeeks, parentDurDays, parentDurHours, parentDurMins, parentDurSecs);
                        alarmTime = addDuration(timeRangeVars, parentEnd, triggerNeg, triggerWeeks, triggerDays, triggerHours, triggerMins, triggerSecs);
                    }
                } else {
                    return false;
                }

                // The alarm is an instant: it matches when range start <= alarmTime < range end.
                if (SBDateUtils.dateTimeCompare(dateRange.getStart(), alarmTime) > 0 ||
                        SBDateUtils.dateTimeCompare(dateRange.getEnd_(), alarmTime) <= 0) {
                    Result = false;
                } else {
                    Result = true;
                }

                // A repeating alarm fires REPEAT more times, one alarm DURATION apart.
                if (!Result && (hasAlarmDuration != 0) && repeat > 0) {
                    // Repeats are checked only when the first alarm misses the range, the alarm
                    // has its own DURATION and REPEAT is positive. An absent REPEAT is stored as
                    // -1, so such an alarm never repeats.
                    Date nextAlarm = addDuration(timeRangeVars, alarmTime, durNeg, durWeeks, durDays, durHours, durMins, durSecs);
                    Result = repeatedAlarmInRange(alarmTime, nextAlarm, repeat, dateRange);
                }
            } else {
                // An absolute trigger is tested as a single instant, and REPEAT is not applied to
                // it.
                if (SBDateUtils.dateTimeCompare(dateRange.getStart(), triggerTime) > 0 ||
                        SBDateUtils.dateTimeCompare(dateRange.getEnd_(), triggerTime) <= 0) {
                    Result = false;
                } else {
                    Result = true;
                }
            }
        } else {
            // Any other component name never matches.
            Result = false;
        }

        return Result;
    }

    /**
     * Decides whether one of the repeats first + k * step, for k from 1 to repeat, falls in the
     * half-open range [start, end). The first alarm itself (k = 0) is not tested here, because the
     * caller has already found it outside the range.
     */
    private static boolean repeatedAlarmInRange(Date firstAlarm, Date nextAlarm, int repeat, TElWebDAVTimeRangeBase dateRange) {
        long first = firstAlarm.getTime();
        long step = nextAlarm.getTime() - first;
        // A zero step puts every repeat on the first alarm, which is already out of range. A
        // repeat below 1 means there are no repeats at all.
        if (step == 0 || repeat < 1) {
            return false;
        }
        long start = dateRange.getStart().getTime();
        long end = dateRange.getEnd_().getTime();
        long k;
        if (step > 0) {
            // This is the smallest k of at least 1 whose occurrence is at or after the range
            // start, found by ceiling division. With first at 0, step 10 and start 25, k = (25 +
            // 9) / 10 = 3 and the occurrence is 30.
            k = (start - first) <= 0 ? 1 : Math.max(1, (start - first + step - 1) / step);
        } else {
            // A negative step moves the occurrences backwards, so k is the smallest one that lands
            // before the range end. With first 100, step -10 and end 75, k = 25 / 10 + 1 = 3 and
            // the occurrence is 70; k = 2 would give 80, which is still outside.
            k = (first - end) < 0 ? 1 : Math.max(1, (first - end) / -step + 1);
        }
        // The nearest candidate comes after the last repeat, so no repeat can reach the range.
        if (k > repeat) {
            return false;
        }
        Date occurrence = new Date(first + k * step);
        // Only the k-th occurrence needs testing. Every earlier one lies on the far side of the
        // range edge used to pick k, and every later one lies further from it, so if this one
        // misses the range all of them do.
        return !(SBDateUtils.dateTimeCompare(dateRange.getStart(), occurrence) > 0 ||
                SBDateUtils.dateTimeCompare(dateRange.getEnd_(), occurrence) <= 0);
    }

}
