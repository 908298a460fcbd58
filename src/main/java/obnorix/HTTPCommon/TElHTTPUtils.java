/*
 * Static helpers for HTTP text handling. They convert between Date values and HTTP date strings,
 * keep "Name: value" header lines in a TElStringList, and take URLs apart or join them. All the
 * header methods match a line by the header name followed by a colon, so getHeaderByName,
 * getHeadersByName, setHeaderByName and mergeHeaders agree on which lines belong to a name.
 * httpTimeToDateTime passes numeric zones to readTimeZoneModifier. Both date conversions log their
 * input and result through the shared SBDumper when one is installed. SBStrUtils positions are
 * 1-based throughout, which is why the sign is skipped by starting a substring at 2.
 */
package obnorix.HTTPCommon;

import java.util.Date;

import app.crypto.support.ArrayHelper;
import app.crypto.support.EventSender;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBHTTPSConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TimeSpan;

public class TElHTTPUtils extends EventSender {

    static int minsPerDay = 24 * 60;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Turns a numeric zone such as "+0130" into a time span: the four digits after the sign give t
     * = 130, so h = 1 and m = 30. A '+' yields a span of 1:30 and a '-' yields its negation.
     */
    public static final TimeSpan readTimeZoneModifier(TimeParseState state, String s) {
        TimeSpan Result = null;
        int h;
        int m;
        int t;
        // The length test runs first, so charAt(0) is never reached on an empty string; null
        // counts as length 0 and is rejected the same way.
        if ((s == null ? 0 : s.length()) != 5 || (s.charAt(0) != '+' && s.charAt(0) != '-')) {
            throw new EElHTTPSError(100356, "Invalid date/time parameter");
        }
        try {
            // Neg is true for a leading '+', the branch that keeps the span positive.
            boolean Neg = s.charAt(0) == '+';
            // Starting at position 2 skips the sign, so strToInt sees only the four digits;
            // non-digit text makes it throw, which is handled below.
            t = SBStrUtils.strToInt(SBStrUtils.stringSubstring(s, 2));
            h = t / 100;
            m = t % 100;
            if (Neg) {
                Result = new TimeSpan(h, m, 0);
            } else {
                Result = new TimeSpan(h, m, 0).negate();
            }
        } catch (Exception e) {
            // When the shared default handler does not claim the exception, it is replaced by the
            // same invalid-parameter error used for a bad shape; otherwise the original exception
            // propagates.
            if (!SBBaseClasses.defaultExceptionHandler(e)) {
                throw new EElHTTPSError(100356, "Invalid date/time parameter");
            } else {
                throw e;
            }
        }
        return Result;
    }

    /**
     * Formats a Date as weekday, two-digit day, month name, year and hh:mm:ss from the Date's own
     * field getters. The weekday and month names come from the SBHTTPSConstants tables, and " GMT"
     * is appended as fixed text.
     */
    public static String dateTimeToHTTPTime(Date Value) {
        String Result;
        int year;
        int month;
        int day;
        int hour;
        int minute;
        int second;
        int wkday;
        String sDay;
        String sHour;
        String sMin;
        String sSec;
        TElDumper dumper = SBDumper.Dumper;
        // The debug message is built only when a dumper is installed and its level ordinal is
        // non-zero.
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            String[] messageRef = new String[1];
            messageRef[0] = "";
            ArrayHelper.concat(messageRef, "Input: ", SBUtils.dateTimeToString(Value));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPCommon", "SBHTTPSCommon", "TElHTTPUtils", "DateTimeToHTTPTime", messageRef[0]);
        }
        // getYear counts from 1900 and getMonth from 0, hence the +1900 and +1; month later
        // indexes Months as month - 1.
        year = Value.getYear() + 1900 & 0xFFFF;
        month = Value.getMonth() + 1 & 0xFFFF;
        day = Value.getDate() & 0xFFFF;
        hour = Value.getHours() & 0xFFFF;
        minute = Value.getMinutes() & 0xFFFF;
        second = Value.getSeconds() & 0xFFFF;
        // A leap second of 60 is clamped to 59 so the clock part stays within 00 to 59.
        if (second > 59) {
            second = 59;
        }
        // getDay gives 0 for Sunday through 6 for Saturday. Remapping Sunday to 7 makes Monday 1,
        // so WkDays[wkday - 1] reads index 0 for Monday and index 6 for Sunday.
        wkday = Value.getDay() & 0xFFFF;
        if (wkday == 0) {
            wkday = 7;
        }
        // Day, hour, minute and second are each left-padded to two digits, e.g. day 6 becomes "06"
        // and minute 5 becomes "05"; the year is written unpadded.
        sDay = SBStrUtils.intToStr(day);
        if ((sDay == null ? 0 : sDay.length()) == 1) {
            String[] sDayRef = new String[1];
            sDayRef[0] = sDay;
            ArrayHelper.concat(sDayRef, "0", sDay);
            sDay = sDayRef[0];
        }
        sHour = SBStrUtils.intToStr(hour);
        if ((sHour == null ? 0 : sHour.length()) == 1) {
            String[] sHourRef = new String[1];
            sHourRef[0] = sHour;
            ArrayHelper.concat(sHourRef, "0", sHour);
            sHour = sHourRef[0];
        }
        sMin = SBStrUtils.intToStr(minute);
        if ((sMin == null ? 0 : sMin.length()) == 1) {
            String[] sMinRef = new String[1];
            sMinRef[0] = sMin;
            ArrayHelper.concat(sMinRef, "0", sMin);
            sMin = sMinRef[0];
        }
        sSec = SBStrUtils.intToStr(second);
        if ((sSec == null ? 0 : sSec.length()) == 1) {
            String[] sSecRef = new String[1];
            sSecRef[0] = sSec;
            ArrayHelper.concat(sSecRef, "0", sSec);
            sSec = sSecRef[0];
        }
        {
            String[] resultRef = new String[1];
            resultRef[0] = "";
            // Example: Tuesday 6 March 2012 at 9:05:07 gives the Tuesday table entry and ", 06 ",
            // then the March entry, " 2012 09:05:07 GMT".
            ArrayHelper.concatAll(resultRef, new String[]{SBHTTPSConstants.WkDays[wkday - 1], ", ", sDay, " ",
                    SBHTTPSConstants.Months[month - 1], " ", SBStrUtils.intToStr(year), " ", sHour, ":", sMin, ":",
                    sSec, " GMT"});
            Result = resultRef[0];
        }
        TElDumper resultDumper = SBDumper.Dumper;
        if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0) {
            String[] messageRef = new String[1];
            messageRef[0] = "";
            ArrayHelper.concat(messageRef, "Result: ", Result);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPCommon", "SBHTTPSCommon", "TElHTTPUtils", "DateTimeToHTTPTime", messageRef[0]);
        }
        return Result;
    }

    /**
     * Returns the query text that parseURL extracts from URL, dropping one leading '?' when
     * present, so a params value of "?a=1&b=2" becomes "a=1&b=2". All other parsed parts are
     * discarded.
     */
    public static String extractURLParams(String URL) {
        String Result = null;
        String Params;
        String[] protocolRef = new String[]{SBStrUtils.EmptyString};
        String[] userNameRef = new String[]{SBStrUtils.EmptyString};
        String[] passwordRef = new String[]{SBStrUtils.EmptyString};
        String[] hostRef = new String[]{SBStrUtils.EmptyString};
        short[] portRef = new short[]{(short) 0};
        String[] pathRef = new String[]{SBStrUtils.EmptyString};
        String[] hashRef = new String[]{SBStrUtils.EmptyString};
        String[] paramsRef = new String[]{SBStrUtils.EmptyString};
        SBStrUtils.parseURL(URL, false, protocolRef, userNameRef, passwordRef, hostRef, portRef, pathRef, hashRef, paramsRef);
        Params = paramsRef[0];
        if (SBStrUtils.stringStartsWith(Params, "?")) {
            Result = SBStrUtils.stringRemove(Params, 1, 1);
        } else {
            Result = Params;
        }
        return Result;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Scans Lines in order and returns the trimmed text after the colon of the first matching
     * line, e.g. "Accept:  text/html " gives "text/html". With no match, or an empty list, the
     * result is the empty string, so a missing header and an empty value look alike.
     */
    public static String getHeaderByName(TElStringList Lines, String Name) {
        String Result = null;
        int i;
        int newTestVar;
        String s;
        String sToCompare;
        Result = SBStrUtils.EmptyString;
        {
            String[] compareRef = new String[1];
            compareRef[0] = ("");
            ArrayHelper.concat(compareRef, Name, ":");
            sToCompare = compareRef[0];
        }
        // The do-while walks indexes 0 to count - 1; the guard skips an empty list, where the body
        // would otherwise read index 0.
        newTestVar = Lines.getCount() - 1;
        if (newTestVar >= 0) {
            i = -1;
            do {
                i++;
                s = Lines.getString(i);
                if (SBStrUtils.stringStartsWith(s, sToCompare, true)) {
                    // The start is one past the prefix length because positions are 1-based, so
                    // the substring begins right after the colon.
                    s = SBStrUtils.stringSubstring(s, 1 + (sToCompare == null ? 0 : sToCompare.length()));
                    Result = SBStrUtils.stringTrim(s);
                    return Result;
                }
            } while (newTestVar != i);
        }
        return Result;
    }

    /**
     * Appends the trimmed value of every matching line to Value in list order, so a repeated
     * header adds one entry per line. Value is not cleared first, and anything already in it
     * stays.
     */
    public static void getHeadersByName(TElStringList Lines, String Name, TElStringList Value) {
        String sToCompare;
        int i;
        int u;
        String s;
        String[] compareRef = new String[1];
        compareRef[0] = ("");
        ArrayHelper.concat(compareRef, Name, ":");
        sToCompare = compareRef[0];
        u = Lines.getCount() - 1;
        if (u >= 0) {
            i = -1;
            do {
                i++;
                s = Lines.getString(i);
                if (SBStrUtils.stringStartsWith(s, sToCompare, true)) {
                    Value.add(SBStrUtils.stringTrim(SBStrUtils.stringSubstring(s, 1 + (sToCompare == null ? 0 : sToCompare.length()))));
                }
            } while (u != i);
        }
    }

    /**
     * Parses three HTTP date layouts, told apart by the length of the first space-delimited token.
     * Three characters means "Tue Mar  6 09:05:07 2012"; four means "Tue, 06 Mar 2012 09:05:07
     * GMT". Anything else must end in a comma, as in "Tuesday, 06-Mar-12 09:05:07 GMT". Each
     * malformed field raises EElHTTPSError 100356, and so does a recognised weekday that disagrees
     * with the date.
     */
    public static Date httpTimeToDateTime(String Value) {
        Date Result = null;
        int PosB;
        String s = null;
        String s2 = null;
        String s3 = null;
        String s4 = null;
        int d = 0;
        int mon = 0;
        int y = 0;
        int wkday = 0;
        TimeSpan time;
        TimeParseState TimeParseState = new TimeParseState();
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            String[] messageRef = new String[1];
            messageRef[0] = "";
            ArrayHelper.concat(messageRef, "Input: ", Value);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPCommon", "SBHTTPSCommon", "TElHTTPUtils", "HTTPTimeToDateTime", messageRef[0]);
        }
        s = SBStrUtils.stringTrim(Value);

        // PosB is the position of the first space, so the substring from 1 of length PosB - 1 is
        // the first token.
        PosB = SBStrUtils.stringIndexOf(s, (char) 32);
        s2 = SBStrUtils.stringSubstring(s, 1, PosB - 1);
        if ((s2 == null ? 0 : s2.length()) == 3) {
            // short weekday name, then month, day, time and year
            wkday = SBHTTPSCommon.getWkDay(s2);
            // If the first token is not a known weekday, wkday stays 0 and the token is kept. It
            // is then read as the month, and the weekday check at the end is skipped.
            if (wkday != 0) {
                s = SBStrUtils.stringSubstring(s, PosB + 1);
            }
            PosB = SBStrUtils.stringIndexOf(s, (char) 32);
            mon = SBHTTPSCommon.getMon(SBStrUtils.stringSubstring(s, 1, PosB - 1));
            if (mon == 0) {
                throw new EElHTTPSError(100356, "Invalid date/time parameter");
            }
            // The trim absorbs the extra space placed before a one-digit day, as in "Mar  6".
            s4 = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(s, PosB + 1, s == null ? 0 : s.length()));
            PosB = SBStrUtils.stringIndexOf(s4, (char) 32);
            d = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(s4, 1, PosB - 1), -1);
            if (d == -1) {
                throw new EElHTTPSError(100356, "Invalid date/time parameter");
            }
            s4 = SBStrUtils.stringSubstring(s4, PosB + 1, s4 == null ? 0 : s4.length());
            PosB = SBStrUtils.stringIndexOf(s4, (char) 32);
            // This layout carries no zone, so the time is used as given.
            time = SBHTTPSCommon.strToTimeEx(SBStrUtils.stringSubstring(s4, 1, PosB - 1));
            s4 = SBStrUtils.stringSubstring(s4, PosB + 1, s4 == null ? 0 : s4.length());
            PosB = SBStrUtils.stringIndexOf(s4, (char) 32);
            // The year may be the last token with no space after it (PosB below 1), in which case
            // the whole remainder is parsed.
            y = SBStrUtils.strToIntDef(PosB >= 1 ? SBStrUtils.stringSubstring(s4, 1, PosB - 1) : s4, -1);
            if (y == -1) {
                throw new EElHTTPSError(100356, "Invalid date/time parameter");
            }
        } else if ((s2 == null ? 0 : s2.length()) == 4) {
            // "Www," then day, month, year, time and zone separated by spaces
            if (s2.charAt(3) != ',') {
                throw new EElHTTPSError(100356, "Invalid date/time parameter");
            }
            // Only the first three characters name the weekday; the fourth is the comma just
            // checked.
            wkday = SBHTTPSCommon.getWkDay(SBStrUtils.stringSubstring(s2, 1, 3));
            s4 = SBStrUtils.stringSubstring(s, PosB + 1, s == null ? 0 : s.length());
            PosB = SBStrUtils.stringIndexOf(s4, (char) 32);
            d = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(s4, 1, PosB - 1), -1);
            if (d == -1) {
                throw new EElHTTPSError(100356, "Invalid date/time parameter");
            }
            s4 = SBStrUtils.stringSubstring(s4, PosB + 1, s4 == null ? 0 : s4.length());
            PosB = SBStrUtils.stringIndexOf(s4, (char) 32);
            s3 = SBStrUtils.stringSubstring(s4, 1, PosB - 1);
            // The month may be a name or a number. When the name lookup gives 0, s3 is read as an
            // integer, so "03" also means March; 0 or non-numeric text fails.
            mon = SBHTTPSCommon.getMon(s3);
            if (mon == 0) {
                mon = SBStrUtils.strToIntDef(s3, 0);
            }
            if (mon == 0) {
                throw new EElHTTPSError(100356, "Invalid date/time parameter");
            }
            s4 = SBStrUtils.stringSubstring(s4, PosB + 1, s4 == null ? 0 : s4.length());
            PosB = SBStrUtils.stringIndexOf(s4, (char) 32);
            // Unlike the other fields, the year goes through strToInt, so a failure arrives as an
            // exception and is mapped the same way as in readTimeZoneModifier.
            try {
                y = SBStrUtils.strToInt(SBStrUtils.stringSubstring(s4, 1, PosB - 1));
            } catch (Exception e) {
                if (!SBBaseClasses.defaultExceptionHandler(e)) {
                    throw new EElHTTPSError(100356, "Invalid date/time parameter");
                }
                throw e;
            }
            s4 = SBStrUtils.stringSubstring(s4, PosB + 1, s4 == null ? 0 : s4.length());
            PosB = SBStrUtils.stringIndexOf(s4, (char) 32);
            time = SBHTTPSCommon.strToTimeEx(SBStrUtils.stringSubstring(s4, 1, PosB - 1));
            // Whatever follows the time is the zone. Text equal to "GMT" leaves the time alone;
            // anything else must be a numeric offset. Subtracting the offset converts to GMT, e.g.
            // 09:05 with "+0130" becomes 07:35.
            s3 = SBStrUtils.stringSubstring(s4, PosB + 1, s4 == null ? 0 : s4.length());
            if (SBUtils.compareStr(s3, "GMT") != 0) {
                time = time.subtract(readTimeZoneModifier(TimeParseState, s3));
            }
        } else {
            // full weekday name with a comma, then day-month-year, time and zone
            if ((s2 == null ? 0 : s2.length()) == 0 || s2.charAt((s2 == null ? 0 : s2.length()) - 1) != ',') {
                throw new EElHTTPSError(100356, "Invalid date/time parameter");
            }
            // The token minus its trailing comma is a full weekday name, looked up with getWeekDay
            // rather than the three-letter getWkDay.
            wkday = SBHTTPSCommon.getWeekDay(SBStrUtils.stringSubstring(s2, 1, s2.length() - 1));
            s4 = SBStrUtils.stringSubstring(s, PosB + 1, s == null ? 0 : s.length());
            // In this layout day, month and year are separated by '-' (char 45) instead of spaces.
            PosB = SBStrUtils.stringIndexOf(s4, (char) 45);
            d = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(s4, 1, PosB - 1), -1);
            if (d == -1) {
                throw new EElHTTPSError(100356, "Invalid date/time parameter");
            }
            s4 = SBStrUtils.stringSubstring(s4, PosB + 1, s4 == null ? 0 : s4.length());
            PosB = SBStrUtils.stringIndexOf(s4, (char) 45);
            mon = SBHTTPSCommon.getMon(SBStrUtils.stringSubstring(s4, 1, PosB - 1));
            if (mon == 0) {
                throw new EElHTTPSError(100356, "Invalid date/time parameter");
            }
            s4 = SBStrUtils.stringSubstring(s4, PosB + 1, s4 == null ? 0 : s4.length());
            PosB = SBStrUtils.stringIndexOf(s4, (char) 32);
            s3 = SBStrUtils.stringSubstring(s4, 1, PosB - 1);
            y = SBStrUtils.strToIntDef(s3, -1);
            if (y == -1) {
                throw new EElHTTPSError(100356, "Invalid date/time parameter");
            }
            // A two-digit year is windowed: 00 to 50 become 2000 to 2050, and 51 to 99 become 1951
            // to 1999, so "12" gives 2012 and "94" gives 1994. Longer year text is kept as
            // written.
            if ((s3 == null ? 0 : s3.length()) == 2) {
                if (y <= 50) {
                    y = 2000 + y;
                } else {
                    y = 1900 + y;
                }
            }
            s4 = SBStrUtils.stringSubstring(s4, PosB + 1, s4 == null ? 0 : s4.length());
            PosB = SBStrUtils.stringIndexOf(s4, (char) 32);
            time = SBHTTPSCommon.strToTimeEx(SBStrUtils.stringSubstring(s4, 1, PosB - 1));
            s3 = SBStrUtils.stringSubstring(s4, PosB + 1, s4 == null ? 0 : s4.length());
            if (SBUtils.compareStr(s3, "GMT") != 0) {
                time = time.subtract(readTimeZoneModifier(TimeParseState, s3));
            }
        }

        // The calendar date is built with Date(year - 1900, month - 1, day), and the parsed,
        // zone-adjusted time span is added to it.
        Result = time.addTo(new Date(y - 1900, mon - 1, d));
        // getDay is remapped as in dateTimeToHTTPTime, Sunday 0 to 7, so it can be compared with
        // wkday on a Monday 1 to Sunday 7 scale. A wkday of 0 means no weekday was recognised, and
        // the check is skipped.
        int statedDay = new Date(y - 1900, mon - 1, d).getDay();
        if (wkday != (statedDay == 0 ? 7 : statedDay) && wkday != 0) {
            throw new EElHTTPSError(100356, "Invalid date/time parameter");
        }

        TElDumper resultDumper = SBDumper.Dumper;
        if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0) {
            String[] messageRef = new String[1];
            messageRef[0] = "";
            ArrayHelper.concat(messageRef, "Result: ", SBUtils.dateTimeToString(Result));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPCommon", "SBHTTPSCommon", "TElHTTPUtils", "HTTPTimeToDateTime", messageRef[0]);
        }
        return Result;
    }

    /**
     * Copies each source line that contains a colon into TargetHeaders through setHeaderByName.
     * The name is the text before the first colon with trailing blanks trimmed, and the value is
     * the text after it with leading blanks trimmed. For example, "Accept :  text/html" sets
     * Accept to "text/html". A name already in the target has its first line overwritten; a new
     * name is appended. Lines without a colon are skipped, and of two source lines with one name,
     * the later value wins.
     */
    public static void mergeHeaders(TElStringList SourceHeaders, TElStringList TargetHeaders) {
        int i;
        int newTestVar;
        int colonPos;
        newTestVar = SourceHeaders.getCount() - 1;
        if (newTestVar >= 0) {
            i = -1;
            do {
                i++;
                if ((colonPos = SBStrUtils.stringIndexOf(SourceHeaders.getString(i), (char) 58)) >= 1) {
                    setHeaderByName(TargetHeaders, SBStrUtils.stringTrimEnd(SBStrUtils.stringSubstring(SourceHeaders.getString(i), 1, colonPos - 1)), SBStrUtils.stringTrimStart(SBStrUtils.stringSubstring(SourceHeaders.getString(i), colonPos + 1)));
                }
            } while (newTestVar != i);
        }
    }

    /**
     * Drops one leading '?' (char 63), then splits the rest on '&' into result, so "?a=1&b=2" adds
     * "a=1" and "b=2". Tokens are added as the tokenizer returns them, with no splitting on '='
     * and no decoding.
     */
    public static void parseHTTPParameters(String queryString, TElStringList result) {
        TElStringTokenizer tok;
        String s;

        if ((queryString == null ? 0 : queryString.length()) > 0 && queryString.charAt(0) == (char) 63) {
            queryString = SBStrUtils.stringRemove(queryString, 1, 1);
        }
        tok = new TElStringTokenizer();
        try {
            tok.setDelimiters("&");
            s = queryString;
            tok.setSourceString(s);
            tok.getAll(result);
        } finally {
            // Runs in finally so the tokenizer is released even when getAll throws.
            Object[] tokRef = {tok};
            SBUtils.freeAndNil(tokRef);
            tok = (TElStringTokenizer) tokRef[0];
        }
    }

    /**
     * When parseURL finds a query, the URL is rebuilt from its other parts with an empty hash and
     * empty params, so any fragment is dropped along with the query. With no query, the original
     * string is returned untouched, fragment included.
     */
    public static String removeURLParams(String URL) {
        String Result = null;
        String Protocol;
        String UserName;
        String Password;
        String Host;
        short Port;
        String Path;
        String Params;
        String[] protocolRef = new String[]{SBStrUtils.EmptyString};
        String[] userNameRef = new String[]{SBStrUtils.EmptyString};
        String[] passwordRef = new String[]{SBStrUtils.EmptyString};
        String[] hostRef = new String[]{SBStrUtils.EmptyString};
        short[] portRef = new short[]{(short) 0};
        String[] pathRef = new String[]{SBStrUtils.EmptyString};
        String[] hashRef = new String[]{SBStrUtils.EmptyString};
        String[] paramsRef = new String[]{SBStrUtils.EmptyString};
        SBStrUtils.parseURL(URL, false, protocolRef, userNameRef, passwordRef, hostRef, portRef, pathRef, hashRef, paramsRef);
        Protocol = protocolRef[0];
        UserName = userNameRef[0];
        Password = passwordRef[0];
        Host = hostRef[0];
        Port = portRef[0];
        Path = pathRef[0];
        Params = paramsRef[0];
        if (!SBStrUtils.stringIsEmpty(Params)) {
            Result = SBStrUtils.composeURL(Protocol, UserName, Password, Host, (short) (Port & 0xFFFF & 0xFFFF), Path, SBStrUtils.EmptyString, SBStrUtils.EmptyString);
        } else {
            Result = URL;
        }
        return Result;
    }

    /**
     * Overwrites the first line starting with Name and a colon with "Name: Value" and stops, so
     * later lines with that name keep their old values. With no match, the line is appended at the
     * end. The rewritten line uses Name as passed, not the spelling already in the list.
     */
    public static void setHeaderByName(TElStringList Lines, String Name, String Value) {
        int i;
        int newTestVar;
        String sToCompare = null;
        {
            String[] compareRef = new String[1];
            compareRef[0] = ("");
            ArrayHelper.concat(compareRef, Name, ":");
            sToCompare = compareRef[0];
        }
        newTestVar = Lines.getCount() - 1;
        if (newTestVar >= 0) {
            i = -1;
            do {
                i++;
                if (SBStrUtils.stringStartsWith(Lines.getString(i), sToCompare, true)) {
                    {
                        String[] resultRef = new String[1];
                        resultRef[0] = ("");
                        ArrayHelper.concatAll(resultRef, new String[]{Name, ": ", Value});
                        Lines.setString(i, resultRef[0]);
                    }
                    return;
                }
            } while (newTestVar != i);
        }
        {
            String[] resultRef = new String[1];
            resultRef[0] = ("");
            ArrayHelper.concatAll(resultRef, new String[]{Name, ": ", Value});
            Lines.add(resultRef[0]);
        }
    }

    /**
     * Joins base and relative with one '/' in the usual cases: "a" + "b" and "a/" + "/b" both give
     * "a/b". Only one leading slash is removed from relative, so "a/" + "//b" gives "a//b".
     */
    public static String urlConcat(String base, String relative) {
        String Result = null;
        if (!SBStrUtils.stringEndsWith(base, "/")) {
            {
                String[] baseRef = new String[1];
                baseRef[0] = (base);
                ArrayHelper.concat(baseRef, base, "/");
                base = baseRef[0];
            }
        }

        if (SBStrUtils.stringStartsWith(relative, "/")) {
            relative = SBStrUtils.stringRemove(relative, 1, 1);
        }

        {
            String[] resultRef = new String[1];
            resultRef[0] = ("");
            ArrayHelper.concat(resultRef, base, relative);
            Result = resultRef[0];
        }
        return Result;
    }

    public TElHTTPUtils() {
    }
}
