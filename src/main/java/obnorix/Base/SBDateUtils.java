/*
 * Static helpers convert between java.util.Date and several text and numeric forms: ISO 8601, RFC
 * 3339 and RFC 822 strings, UTCTime and GeneralizedTime digit strings, OLE Automation day counts,
 * Unix seconds and 100-nanosecond file times. Parsing goes through SBStrUtils helpers that take
 * 1-based positions. Failure is signalled in one of two ways: by throwing a checked Exception
 * through the rethrow helper, or by returning the empty date (the 1899-12-30 local midnight that
 * OA value 0 maps to), which isEmptyDateTime tests for. Most field reads use the deprecated Date
 * getters or a Calendar in the JVM default time zone, so results depend on that zone.
 * dateStrToDate chains the text parsers until one of them yields a non-empty date.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class SBDateUtils
{
	/**
	 * Upper-case month abbreviations indexed 0..11; convertWideStringMonthToInt upper-cases its
	 * input and then searches this table.
	 */
	static String[] MonthStrUpper = new String[12];
	static String[] DayOfWeekStrUpper = new String[7];
	/**
	 * Mixed-case month and weekday names used by the RFC 822 formatters; weekdays are indexed by
	 * Date.getDay, so Sunday is 0.
	 */
	static String[] MonthStr = new String[12];
	static String[] DayOfWeekStr = new String[7];
	/**
	 * Milliseconds per day, 86,400,000; used by the OA day conversions and by addDays.
	 */
	static long ONE_DAY;
	static int DateDelta;
	static long FTOffset;
	/**
	 * Millisecond distance added to Unix-epoch time before scaling by 10,000 into 100-nanosecond
	 * file-time units, and subtracted again when converting back.
	 */
	static long FTUOffset;
	
	/**
	 * Runs once at class load, so the tables and constants are filled before any method reads
	 * them.
	 */
	static 
	{
		MonthStrUpper[0] = ("JAN");
		MonthStrUpper[1] = ("FEB");
		MonthStrUpper[2] = ("MAR");
		MonthStrUpper[3] = ("APR");
		MonthStrUpper[4] = ("MAY");
		MonthStrUpper[5] = ("JUN");
		MonthStrUpper[6] = ("JUL");
		MonthStrUpper[7] = ("AUG");
		MonthStrUpper[8] = ("SEP");
		MonthStrUpper[9] = ("OCT");
		MonthStrUpper[10] = ("NOV");
		MonthStrUpper[11] = ("DEC");
		DayOfWeekStrUpper[0] = ("SUN");
		DayOfWeekStrUpper[1] = ("MON");
		DayOfWeekStrUpper[2] = ("TUE");
		DayOfWeekStrUpper[3] = ("WED");
		DayOfWeekStrUpper[4] = ("THU");
		DayOfWeekStrUpper[5] = ("FRI");
		DayOfWeekStrUpper[6] = ("SAT");
		MonthStr[0] = ("Jan");
		MonthStr[1] = ("Feb");
		MonthStr[2] = ("Mar");
		MonthStr[3] = ("Apr");
		MonthStr[4] = ("May");
		MonthStr[5] = ("Jun");
		MonthStr[6] = ("Jul");
		MonthStr[7] = ("Aug");
		MonthStr[8] = ("Sep");
		MonthStr[9] = ("Oct");
		MonthStr[10] = ("Nov");
		MonthStr[11] = ("Dec");
		DayOfWeekStr[0] = ("Sun");
		DayOfWeekStr[1] = ("Mon");
		DayOfWeekStr[2] = ("Tue");
		DayOfWeekStr[3] = ("Wed");
		DayOfWeekStr[4] = ("Thu");
		DayOfWeekStr[5] = ("Fri");
		DayOfWeekStr[6] = ("Sat");
		ONE_DAY = 86400000;
		DateDelta = 693594;
		FTOffset = 9435312000000L;
		FTUOffset = 11644473600000L;
	}
	

// Returns the 1-based month number, or 0 if the name is not recognized
public static final int convertWideStringMonthToInt(String month)
{
	int i, mid;
	month = SBStrUtils.stringToUpperInvariant(month);
	mid = -1;
	i = 0;
	do
	{
		if (month.equals(MonthStrUpper[i]))
			mid = i;
		i++;
	}
	while (!((mid >= 0) || (i >= 12)));

	// The loop stops at the first match, so "feb" becomes "FEB", is found at index 1 and returns
	// 2; with no match mid stays -1.
	return mid + 1;
}

/**
 * Gregorian rule: 2024 is a leap year, 1900 is not (divisible by 100), and 2000 is (divisible by
 * 400).
 */
public static final boolean dateTimeIsLeapYear(int year)
{
	return ((year % 4 == 0) && ((year % 100 != 0) || (year % 400 == 0)));
}

public static final String dateTimeToGeneralizedTime(Date dt)
{
	// Passes empty millisecond text, so the result is just yyyyMMddHHmmssZ.
	return SBDateUtils.dateTimeToGeneralizedTime(dt, "");
}

public static final String dateTimeToString(Date dt)
{
	// Uses the default locale's medium-style date format, so the output varies by locale and
	// carries no time of day.
	DateFormat df = DateFormat.getDateInstance();
	return df.format(dt);
}

public static final TimeSpan getUTCOffsetDateTime()
{
	// The raw offset excludes daylight saving. 360 * 10000 is 3,600,000 ms per hour, so +05:30
	// (19,800,000 ms) gives 5 hours with 1,800,000 ms left, which gives 30 minutes. Negative
	// offsets keep their sign in each part, because Java's % follows the dividend.
	long offset = TimeZone.getDefault().getRawOffset();

	long msec = offset;
	int hours = (int)(msec / ((long)360 * 10000));
	msec = msec % ((long)360 * 10000);
	int minutes = (int)(msec / ((long)60 * 1000));
	msec = msec % ((long)60 * 1000);
	float seconds = ((float)msec / (float)1000);

	return new TimeSpan(hours, minutes, (int)seconds);
}

public static final Date iso8601TimeToDateTime(String ISO8601Time)
{
	String dt, tm;
	Date result;
	int hour, min, sec, msec;
	int offsetHours, offsetMinutes, offsetSign;
	// The SBStrUtils calls work with 1-based positions, and stringSubstring takes a start and a
	// length, so p is the position of T, or below 1 when T is absent. Without a T the whole string
	// is treated as the date.
	int p = SBStrUtils.stringIndexOf(ISO8601Time, 'T');
	if (p >= 1)
	{
		dt = SBStrUtils.stringSubstring(ISO8601Time, 1, p - 1);
		tm = SBStrUtils.stringSubstring(ISO8601Time, p + 1);
	}
	else
	{
		dt = ISO8601Time;
		tm = SBStrUtils.EmptyString;
	}
	// Requires exactly YYYY-MM-DD. The raise helpers always throw, so the empty then-branch simply
	// means the check passed.
	if ((dt != null && dt.length() == 10) && (dt.charAt(4) == '-') && (dt.charAt(7) == '-'))
	{
	}
	else
		SBDateUtils.raiseInvalidDateTokenError(dt);

	int year = (int)SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(dt, 1, 4),0);
	int month = (int)SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(dt, 6, 2),0);
	int day = (int)SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(dt, 9, 2),0);
	// The day is only checked against 1..31. The lenient Date constructor below rolls an
	// impossible date such as 2023-02-31 forward into March.
	if ((year != 0) && (month >= 1) && (month <= 12) && (day >= 1) && (day <= 31))
	{
	}
	else
		SBDateUtils.raiseInvalidDateTokenError(dt);

	if (!(SBStrUtils.stringIsEmpty(tm) == true))
	{
		// The time must start with HH:MM. An hour of 24 is accepted, and the lenient constructor
		// turns it into midnight of the next day.
		if ((tm == null) || (tm.length() < 5) || (tm.charAt(2) != ':'))
			SBDateUtils.raiseInvalidTimeTokenError(tm);

		hour = (int)SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(tm, 1, 2),-1);
		min = (int)SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(tm, 4, 2),-1);
		if ((hour < 0) || (hour > 24) || (min < 0) || (min > 59))
			SBDateUtils.raiseInvalidTimeTokenError(tm);

		sec = 0;
		msec = 0;
		String stz = SBStrUtils.EmptyString;
		// After HH:MM the sixth character decides the layout: ':' introduces seconds, and anything
		// else is taken as the start of the zone designator.
		if ((tm != null) && (tm.length() > 5))
		{
			if (tm.charAt(5) == ':')
			{
				sec = (int)SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(tm, 7, 2),-1);
				// A value of 60 is accepted for a leap second and rolls into the next minute.
				if ((sec < 0) || (sec > 60))
					SBDateUtils.raiseInvalidTimeTokenError(tm);

				if (tm.length() > 8)
				{
					if (tm.charAt(8) == '.')
					{
						// Fraction digits run from the tenth character up to Z, + or -. They are
						// right-padded to three digits and cut to three, so ".5" yields 500 ms and
						// ".123456" yields 123 ms.
						String tz0 = SBStrUtils.stringSubstring(tm, 10);
						int p1 = SBStrUtils.stringIndexOf(tz0, 'Z');
						if (p1 < 1)
						{
							p1 = SBStrUtils.stringIndexOf(tz0, '+');
							if (p1 < 1)
								p1 = SBStrUtils.stringIndexOf(tz0, '-');

						}
						if (p1 >= 1)
						{
							String msecs = SBStrUtils.stringSubstring(tz0, 1, p1 - 1);
							msec = (int)SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(SBStrUtils.suffixString(msecs, 3, '0'),
								1, 3),0);
							stz = SBStrUtils.stringSubstring(tz0, p1);
						}
						else
						{
							String msecs = SBStrUtils.suffixString(tz0, 3, '0');
							msec = (int)SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(msecs, 1, 3),0);
						}
					}
					else
						stz = SBStrUtils.stringSubstring(tm, 9);

				}
			}
			else
				stz = SBStrUtils.stringSubstring(tm, 6);

		}

		offsetSign = 1;
		offsetHours = 0;
		offsetMinutes = 0;
		// An empty designator or "Z" means no shift. Otherwise the designator is a sign, two hour
		// digits and an optional two-digit minute part with or without a colon, so "+05:30" and
		// "+0530" both give 5 h 30 min. A minute part of any other length throws.
		if (!(SBStrUtils.stringIsEmpty(stz) == true) && !stz.equals("Z"))
		{
			if (stz.length() < 3)
				SBDateUtils.raiseInvalidTimeTokenError(tm);

			if (stz.charAt(0) == '+')
				offsetSign = 1;
			else
			{
				if (stz.charAt(0) == '-')
					offsetSign = -1;
				else
					SBDateUtils.raiseInvalidTimeTokenError(tm);

			}

			String ofs = SBStrUtils.stringSubstring(stz, 2, 2);
			offsetHours = (int)SBStrUtils.strToIntDef(ofs,0);
			String mins = SBStrUtils.EmptyString;
			if (stz.length() > 3)
			{
				if (stz.charAt(3) == ':')
					mins = SBStrUtils.stringSubstring(stz, 5);
				else
					mins = SBStrUtils.stringSubstring(stz, 4);

				if ((mins == null) || (mins.length() != 2))
					SBDateUtils.raiseInvalidTimeTokenError(tm);

				offsetMinutes = (int)SBStrUtils.strToIntDef(mins,0);
			}
		}
	}
	else
	{
		// Without a time part the result is local midnight, with no offset.
		hour = 0;
		min = 0;
		sec = 0;
		msec = 0;
		offsetHours = 0;
		offsetMinutes = 0;
		offsetSign = 1;
	}
	// The fields are first assembled as local time in the default zone, then the milliseconds are
	// added. A parsed offset is then subtracted, so +02:00 removes 7,200,000 ms. With Z or no
	// designator nothing is subtracted, and the fields stay read as local time.
	result = SBDateUtils.addMilliseconds(new Date((int)(year - 1900), (int)(month - 1), (int)day, (int)hour, (int)min,
		(int)sec), msec);
	if ((offsetHours != 0) || (offsetMinutes != 0))
	{
		int offset = (offsetMinutes * (60 * 1000) + offsetHours * (60 * 60 * 1000)) * offsetSign;
		result = new Date(result.getTime() - offset);
	}

	return result;
}

/**
 * Sets offset[0] to the span that, added to a time written in zone tz, gives UTC, and returns true
 * on success. Every failure path leaves offset[0] at zero. "-0500" and "EST" both yield plus five
 * hours.
 */
public static final boolean parseTimeZone(String tz, TimeSpan[] offset)
{
	boolean result = false;
	offset[0] = TimeSpan.zero(TimeSpan.class);
	if ((tz == null) || (tz.length() == 0))
		return result;
	else if (((tz.charAt(0)) == '+') || ((tz.charAt(0)) == '-'))
	{
		// The numeric form must be exactly five characters: a sign plus HHMM. The first three
		// characters are parsed together so the sign travels with the hours, and the result must
		// lie in -12..14.
		if (tz.length() != 5)
			return result;
		int i;
		int n = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(tz, 1, 3),-100);
		if ((n >= -12) && (n <= 14))
		{
		}
		else
			return result;
		i = n;
		if (n < 0)
			i = (int)(-n);

		int i1 = i & 0xffff;
		// Minutes are everything from the fourth character on, which is two digits after the
		// length check, and must be 0..59.
		int minutes = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(tz, 4),-100);
		if ((minutes >= 0) && (minutes <= 59))
		{
		}
		else
			return result;
		offset[0] = new TimeSpan(i1, minutes, 0);
		// Only the parsed hour value carries the sign, so a zone ahead of UTC becomes a negative
		// span and a zone behind it a positive one.
		if (n > 0)
			offset[0] = offset[0].negate();

		result = true;
	}
	else
	{
		String s1 = SBStrUtils.upperCase(tz);
		int i = 0;
		// UT and GMT skip the table and keep i at 0.
		if ((s1.equals("UT") == false) && (s1.equals("GMT") == false))
		{
			if ((s1.equals("EST") == true))
				i = -5;
			else if ((s1.equals("EDT") == true))
				i = -4;
			else if ((s1.equals("CST") == true))
				i = -6;
			else if ((s1.equals("CDT") == true))
				i = -5;
			else if ((s1.equals("MST") == true))
				i = -7;
			else if ((s1.equals("MDT") == true))
				i = -6;
			else if ((s1.equals("PST") == true))
				i = -8;
			else if ((s1.equals("PDT") == true))
				i = -7;
			else
			{
				if (s1.length() != 1)
					return result;
				// Single-letter military time zones
				char letter = s1.charAt(0);
				if (letter < 'A')
					return result;
				// Single letters map by their distance from 'A': A..I give -1..-9, J is rejected,
				// K..M give -10..-12, and Z gives 0. Characters below 'A' or past 'Z' fail.
				int index = letter - 'A';
				if (index <= 8)
					i = -(letter - 64);
				else if (index == 9)
					return result;
				else if (index <= 12)
					i = -(letter - 65);
				else if (index <= 24)
					i = -(letter - 77);
				else if (index == 25)
					i = 0;
				else
					return result;
			}
		}
		if ((i >= -12) && (i <= 13))
			/* OK */;
		else
		{
			offset[0] = TimeSpan.zero(TimeSpan.class);
			return result;
		}
		// The hour count becomes a span of |i| hours, so EST at -5 turns into a positive five-hour
		// span.
		int i1 = i & 0xffff;
		if (i < 0)
			i1 = (int)(-i) & 0xffff;

		offset[0] = new TimeSpan(i1, 0, 0);
		if (i > 0)
			offset[0] = offset[0].negate();

		result = true;
	}
	return result;
}

/**
 * Parses text such as "Thu, 5 Jan 2023 10:20:30 +0100" one character at a time. The state moves
 * through day of week, day, month, year, hour, minute, an optional second and the zone. When
 * nothing usable is found it returns the empty date.
 */
public static final Date rfc822TimeToDateTime(String rfc822Time)
{
	int y = 0;
	int mon = 0;
	int d = 0;
	int h = 0;
	int m = 0;
	int s = 0;
	int error = 0;
	char prevToken = 0;
	TElDateTimeParserState ps = TElDateTimeParserState.psDayOfWeek;
	// Starts as the empty date, which is what parseRFC822TimeString and dateStrToDate test for.
	Date result = SBDateUtils.emptyDateTime();
	String token = "";
	String rawDate = SBStrUtils.stringTrim(rfc822Time);
	if ((rawDate != null) && (rawDate.length() != 0))
	{
		try
		{
			ps = TElDateTimeParserState.psDayOfWeek;
			prevToken = 0;
			error = 0;
			y = 0;
			d = 0;
			mon = 0;
			h = 0;
			m = 0;
			s = 0;
			token = "";
			parse:
			for (int i = 1; ((rawDate == null) ? 0 : (rawDate.length())) >= i; i++)
			{
				char ch = rawDate.charAt(i - 1);
				switch (ps.fpcOrdinal())
				{
					// The digit test flips the sign bit so a signed compare acts as an unsigned
					// one: (c - 48) is at least 10 unsigned exactly when c is not a digit. '7'
					// gives MIN+7, below MIN+10, so it counts as a digit; a space gives -16, which
					// becomes a large positive value and counts as a non-digit.
					case 0:
					{
						// Skip the day of week up to the first digit
						if (((ArrayHelper.toAnsiChar(ch) & 0xff) - 48 ^ 0x80000000) >= -2147483638)
							continue;
						ps = TElDateTimeParserState.psDay;
						i--;
						break;
					}
					// Day and year share one rule: the token ends at the first non-blank after a
					// blank. So in "5 Jan" the '5' is stored when 'J' arrives, and 'J' is handed
					// to the month state. An out-of-range value sets error and falls back to day 1
					// or year 0.
					case 1:
					case 3:
					{
						// Read day or year number
						if ((ch == ' ') || (ch == '\t'))
						{
							prevToken = ch;
							continue;
						}
						if (prevToken == 0)
						{
							String[] appended = new String[1];
							appended[0] = token;
							ArrayHelper.concat(token, new String(new char[] {ch}), appended);
							token = appended[0];
							continue;
						}
						if (ps.fpcOrdinal() == 1)
						{
							ps = TElDateTimeParserState.psMonth;
							d = SBStrUtils.strToIntDef(token, 0) & 0xffff;
							if ((d < 1) || (d > 31))
							{
								error = 1;
								d = 1;
							}
						}
						else
						{
							ps = TElDateTimeParserState.psHour;
							y = SBStrUtils.strToIntDef(token, 0) & 0xffff;
							if ((y < 1901) || (y > 10000))
							{
								error = 1;
								y = 0;
							}
						}
						prevToken = 0;
						token = "";
						i--;
						break;
					}
					// The month name collects every non-digit, spaces included, until the year's
					// first digit; it is then trimmed and looked up, and an unknown name sets
					// error and uses January. token is then taken from whatever
					// SBUtils.releaseString leaves in the holder, before the year digits
					// accumulate into it.
					case 2:
					{
						// Read month name up to the first digit
						if (((ArrayHelper.toAnsiChar(ch) & 0xff) - 48 ^ 0x80000000) >= -2147483638)
						{
							String[] appended = new String[1];
							appended[0] = token;
							ArrayHelper.concat(token, new String(new char[] {ch}), appended);
							token = appended[0];
							continue;
						}
						ps = TElDateTimeParserState.psYear;
						String monthName = SBStrUtils.stringTrim(token);
						mon = convertWideStringMonthToInt(monthName) & 0xffff;
						String[] released = new String[1];
						released[0] = monthName;
						SBUtils.releaseString(released);
						token = released[0];
						if (mon == 0)
						{
							error = 1;
							mon = 1;
						}
						i--;
						break;
					}
					// Here ':' also counts as a separator. After the minute, a ':' separator leads
					// to seconds and a blank goes straight to the zone, so "10:20 GMT" has no
					// seconds. An unparsable hour defaults to 24 and minute to 60, so both are
					// flagged as errors and reset to 0.
					case 4:
					case 5:
					case 6:
					{
						// Read hour, minute or second
						if ((ch == ' ') || (ch == '\t') || (ch == ':'))
						{
							prevToken = ch;
							continue;
						}
						if (prevToken == 0)
						{
							String[] appended = new String[1];
							appended[0] = token;
							ArrayHelper.concat(token, new String(new char[] {ch}), appended);
							token = appended[0];
							continue;
						}
						if (ps.fpcOrdinal() == 4)
						{
							ps = TElDateTimeParserState.psMinute;
							h = SBStrUtils.strToIntDef(token, 24) & 0xffff;
							if (h > 23)
							{
								error = 1;
								h = 0;
							}
						}
						else if (ps.fpcOrdinal() == 5)
						{
							ps = (prevToken != ':') ? TElDateTimeParserState.psZone
								: TElDateTimeParserState.psSecond;
							m = SBStrUtils.strToIntDef(token, 60) & 0xffff;
							if (m > 59)
							{
								error = 1;
								m = 0;
							}
						}
						else
						{
							ps = TElDateTimeParserState.psZone;
							s = SBStrUtils.strToIntDef(token, 0) & 0xffff;
							if (s > 59)
							{
								s = 2000;
								error = 1;
							}
						}
						prevToken = 0;
						token = "";
						i--;
						break;
					}
					// Leading blanks are skipped, and the first blank after a non-empty zone token
					// ends the whole loop.
					case 7:
					{
						// Read time zone
						if ((ch != ' ') && (ch != '\t'))
						{
							String[] appended = new String[1];
							appended[0] = token;
							ArrayHelper.concat(token, new String(new char[] {ch}), appended);
							token = appended[0];
							continue;
						}
						if (!SBStrUtils.stringIsEmpty(token))
							break parse;
						continue;
					}
					default:
						continue;
				}
			}

			// The span starts at zero, and parseTimeZone leaves it at zero for a zone it does not
			// recognise.
			TimeSpan[] zoneOffset = new TimeSpan[1];
			zoneOffset[0] = TimeSpan.zero(TimeSpan.class);
			SBDateUtils.parseTimeZone(token, zoneOffset);
			TimeSpan ts = zoneOffset[0];
			// A date is built when the zone state was reached with no errors, or whenever a valid
			// year was read even if other fields failed. The zone span is then added to the
			// locally built date, so "-0500" adds five hours.
			if (((ps.fpcOrdinal() == 7) && (error == 0)) || (y != 0))
			{
				Date parsed = new Date(y - 1900, mon - 1, d, h, m, s);
				result = ts.addTo(parsed);
			}
		}
		finally
		{
			String[] released = new String[1];
			released[0] = rawDate;
			SBUtils.releaseString(released);
			rawDate = released[0];
		}
	}

	return result;
}

public static final boolean dateTimeIsLeapYear(Date date)
{
	// Takes the year from a default-zone Calendar, so the answer can differ near New Year
	// depending on the zone.
	return SBDateUtils.dateTimeIsLeapYear(SBDateUtils.dateTimeGetYear(date));
}

/**
 * Writes the local fields as yyyyMMdd, then the milliseconds text exactly as given, then HHmmss
 * and Z. With empty millisecond text, 5 Jan 2023 10:20:30 becomes 20230105102030Z. The year is
 * zero-padded to four digits, so 987 becomes "0987".
 */
public static final String dateTimeToGeneralizedTime(Date date_, String milliseconds)
{
	String result;
	int y, m, d, h, i, s;
	y = (date_.getYear() + 1900 & 65535);
	m = (date_.getMonth() + 1 & 65535);
	d = (date_.getDate() & 65535);
	m = m % 100 & 65535;
	d = d % 100 & 65535;
	String ys = SBStrUtils.intToStr(y);
	String ms = SBStrUtils.intToStr(m);
	String ds = SBStrUtils.intToStr(d);
	// Pad year with leading zeros to four digits
	while ((ys == null || ys.length() < 4))
	{
		String[] holder = new String[1];
		holder[0] = ys;
		ArrayHelper.concat("0", ys, holder);
		ys = holder[0];
	}
	if (ms != null && ms.length() == 1)
	{
		String[] holder = new String[1];
		holder[0] = ms;
		ArrayHelper.concat("0", ms, holder);
		ms = holder[0];
	}
	if (ds != null && ds.length() == 1)
	{
		String[] holder = new String[1];
		holder[0] = ds;
		ArrayHelper.concat("0", ds, holder);
		ds = holder[0];
	}
	String[] dateHolder = new String[1];
	dateHolder[0] = "";
	String[] dateParts = new String[3];
	dateParts[0] = ys;
	dateParts[1] = ms;
	dateParts[2] = ds;
	ArrayHelper.concatAll(dateHolder, dateParts);
	String strdate = dateHolder[0];
	result = strdate;

	h = date_.getHours();
	i = date_.getMinutes();
	s = date_.getSeconds() & 65535;
	// Clamps seconds above 59 to 59; the loop body runs at most once.
	while (s > 59)
	{
		s = 59;
	}
	String hs = SBStrUtils.intToStr(h);
	String _is = SBStrUtils.intToStr(i);
	String ss = SBStrUtils.intToStr(s);
	if (hs != null && hs.length() == 1)
	{
		String[] holder = new String[1];
		holder[0] = hs;
		ArrayHelper.concat("0", hs, holder);
		hs = holder[0];
	}
	if (_is != null && _is.length() == 1)
	{
		String[] holder = new String[1];
		holder[0] = _is;
		ArrayHelper.concat("0", _is, holder);
		_is = holder[0];
	}
	if (ss != null && ss.length() == 1)
	{
		String[] holder = new String[1];
		holder[0] = ss;
		ArrayHelper.concat("0", ss, holder);
		ss = holder[0];
	}
	String[] resultHolder = new String[1];
	resultHolder[0] = strdate;
	String[] resultParts = new String[6];
	resultParts[0] = strdate;
	resultParts[1] = milliseconds;
	resultParts[2] = hs;
	resultParts[3] = _is;
	resultParts[4] = ss;
	resultParts[5] = "Z";
	ArrayHelper.concatAll(resultHolder, resultParts);
	result = resultHolder[0];
	return result;
}

/**
 * Returns through str[0], which is set to null first. formatStr follows SimpleDateFormat pattern
 * rules, so an invalid pattern throws and leaves str[0] null.
 */
public static final void dateTimeToString(String[] str, String formatStr, Date date)
{
	str[0] = null;

	SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
	str[0] = sdf.format(date).toString();
}

public static final TimeSpan getUTCOffsetDateTime(Date value)
{
	long    msec  = value.getTime();
    Calendar cal  = new GregorianCalendar();
    cal.setTimeInMillis(msec);
	
	// Zone plus daylight offset in effect at the given instant in the default zone; a +01:00 zone
	// in summer time gives 7,200,000 ms, which is 2 hours.
	long timeZoneOffset = cal.get(Calendar.DST_OFFSET) + cal.get(Calendar.ZONE_OFFSET);

	int   hours    = (int)(timeZoneOffset / (360 * 10000));
	timeZoneOffset = timeZoneOffset % (360 * 10000);
	int   minutes  = (int)(timeZoneOffset / (60 * 1000));
	timeZoneOffset = timeZoneOffset % (60 * 1000);
	float seconds  = timeZoneOffset ;
	seconds /= 1000;
		
	return new TimeSpan(hours, minutes, (int)seconds);
}

/**
 * Emits exactly l digits, built from the least significant digit leftward, with n treated as
 * unsigned. n=7, l=2 gives "07"; n=2023, l=2 gives "23", dropping the higher digits.
 */
public static final String intToStrN(DateUtilsDateTimeToISO8601TimeNestedVars nestedVars, int n, int l)
{
	String result;
	result = "";
	while (l > 0)
	{
		// n is treated as an unsigned value
		long value = n & 0xffffffffL;
		String[] holder = new String[1];
		holder[0] = result;
		ArrayHelper.concat(SBStrUtils.intToStr((int)(value % 10L) & 0xffffffffL), result, holder);
		result = holder[0];
		n = (int)(value / 10L);
		l -= 1;
	}
	return result;
}


/**
 * Builds yyyy-MM-ddTHH:mm:ss from the local fields with fixed-width digits, clamps seconds above
 * 59, and ends with Z.
 */
public static final String dateTimeToISO8601Time(Date date, boolean showTimeZone)
{
	DateUtilsDateTimeToISO8601TimeNestedVars nestedVars = new DateUtilsDateTimeToISO8601TimeNestedVars();
	String result;
	int y, m, d, h, i, s;
	y = date.getYear() + 1900;
	m = date.getMonth() + 1;
	d = date.getDate();
	h = date.getHours();
	i = date.getMinutes();
	s = date.getSeconds() & 65535;
	if (s > 59)
	{
		s = 59;
	}
	String[] holder = new String[1];
	holder[0] = "";
	String[] parts = new String[11];
	parts[0] = SBDateUtils.intToStrN(nestedVars, y, 4);
	parts[1] = "-";
	parts[2] = SBDateUtils.intToStrN(nestedVars, m, 2);
	parts[3] = "-";
	parts[4] = SBDateUtils.intToStrN(nestedVars, d, 2);
	parts[5] = "T";
	parts[6] = SBDateUtils.intToStrN(nestedVars, h, 2);
	parts[7] = ":";
	parts[8] = SBDateUtils.intToStrN(nestedVars, i, 2);
	parts[9] = ":";
	parts[10] = SBDateUtils.intToStrN(nestedVars, s, 2);
	ArrayHelper.concatAll(holder, parts);
	result = holder[0];
	String[] zoneHolder = new String[1];
	zoneHolder[0] = result;
	ArrayHelper.concat(result, "Z", zoneHolder);
	result = zoneHolder[0];
	return result;
}

private static final void SBDATEUTILS_$$_finalize_implicit()
{
}
	
/**
 * Adds whole 24-hour blocks of milliseconds, so across a daylight-saving change the local clock
 * time shifts by an hour. dateTimeAddDays instead uses Calendar, which keeps the wall-clock time.
 */
public static final Date addDays(Date date, long countDays) 
{
	Date newDate = new Date(date.getTime());
	newDate.setTime( newDate.getTime() + countDays * ONE_DAY );
	
	return newDate;
}

public static final Date addMilliseconds(Date date, long milliseconds) 
{
	Date newDate = new Date(date.getTime());
	newDate.setTime( newDate.getTime() + milliseconds);
	
	return newDate;	
}

public static final Date addSeconds(Date date, long seconds) 
{
	Date newDate = new Date(date.getTime());
	newDate.setTime( newDate.getTime() + seconds * 1000);
	
	return newDate;	
}

/**
 * Tries UTCTime with a four-digit year, then with a two-digit year, then GeneralizedTime, then RFC
 * 822, and stops at the first non-empty result. dateResult[0] holds the last attempt whether or
 * not it succeeded.
 */
public static final boolean dateStrToDate(String dateTime, Date[] dateResult)
{
	boolean result = false;

	dateResult[0] = SBDateUtils.utcTimeToDateTime(dateTime, true);
	result = !SBDateUtils.isEmptyDateTime(dateResult[0]);
	if (!result)
	{
		dateResult[0] = SBDateUtils.utcTimeToDateTime(dateTime, false);
		result = !SBDateUtils.isEmptyDateTime(dateResult[0]);
		if (!result)
		{
			dateResult[0] = SBDateUtils.generalizedTimeToDateTime(dateTime);
			result = !SBDateUtils.isEmptyDateTime(dateResult[0]);
			if (!result)
			{
				Date[] holder = new Date[1];
				holder[0] = dateResult[0];
				result = SBDateUtils.parseRFC822TimeString(dateTime, holder);
				dateResult[0] = ((Date)holder[0]);
			}
		}
	}
	return result;
}

/**
 * The dateTimeAdd methods return null for null input and use Calendar.add in the default zone,
 * which carries overflow into larger fields; adding 1 day to 31 Jan gives 1 Feb.
 */
public static final Date dateTimeAddDays(Date value, int days)
{
	if (value != null)
	{
		Calendar cd = Calendar.getInstance();
		cd.setTime(value);
		
		cd.add(Calendar.DAY_OF_MONTH, days);
		
		return cd.getTime();
	}
	else
		return null;
}

public static final Date dateTimeAddHours(Date value, int hours)
{
	if (value != null)
	{
		Calendar cd = Calendar.getInstance();
		cd.setTime(value);
		
		cd.add(Calendar.HOUR_OF_DAY, hours);
		
		return cd.getTime();
	}
	else
		return null;
}

public static final Date dateTimeAddMillis(Date value, int millis)
{
	if (value != null)
	{
		Calendar cd = Calendar.getInstance();
		cd.setTime(value);
		
		cd.add(Calendar.MILLISECOND, millis);
		
		return cd.getTime();
	}
	else
		return null;
}

public static final Date dateTimeAddMinutes(Date value, int minutes)
{
	if (value != null)
	{
		Calendar cd = Calendar.getInstance();
		cd.setTime(value);
		
		cd.add(Calendar.MINUTE, minutes);
		
		return cd.getTime();
	}
	else
		return null;
}

public static final Date dateTimeAddSeconds(Date value, int seconds)
{
	if (value != null)
	{
		Calendar cd = Calendar.getInstance();
		cd.setTime(value);
		
		cd.add(Calendar.SECOND, seconds);
		
		return cd.getTime();
	}
	else
		return null;
}

/**
 * Calendar clamps the day when the target month is shorter, so 29 Feb 2024 plus one year gives 28
 * Feb 2025.
 */
public static final Date dateTimeAddYears(Date value, int years)
{
	if (value != null)
	{
		Calendar cd = Calendar.getInstance();
		cd.setTime(value);
		
		cd.add(Calendar.YEAR, years);
		
		return cd.getTime();
	}
	else
		return null;
}

/**
 * If both arguments are the same reference, including both null, the result is false; a null a
 * also gives false.
 */
public static final boolean dateTimeAfter(Date a, Date b)
{
	if (b != a)
	{
		if (a != null)
			return a.after(b);
		else
			return false;
	}
	else
		return false;
}

/**
 * If both arguments are the same reference the result is false; a null a counts as earlier and
 * gives true.
 */
public static final boolean dateTimeBefore(Date a, Date b)
{
	if (b != a)
	{
		if (a != null)
			return a.before(b);
		else
			return true;
	}
	else
		return false;
}

public static final Date dateTimeClone(Date date)
{
	if (date != null)
		return (Date)date.clone();
	else
		return null;
}

/**
 * The same reference, including both null, gives 0; a null a sorts first and gives -1.
 */
public static final int dateTimeCompare(Date a, Date b)
{
	if (b != a)
	{
		if (a != null)
			return a.compareTo(b);
		else
			return -1;
	}
	else
		return 0;
}

/**
 * The same reference, including both null, is equal; a null a against a non-null b is not equal.
 */
public static final boolean dateTimeEquals(Date a, Date b)
{
	if (b != a)
	{
		if (a != null)
			return a.equals(b);
		else
			return false;
	}
	else
		return true;
}

/**
 * The whole part counts days from the local base 1899-12-30, and the absolute fraction adds time
 * of day. 1.5 gives 31 Dec 1899 12:00. For -1.25 the result is -1 day plus 0.25 day, which is 29
 * Dec 1899 06:00.
 */
public static final Date dateTimeFromOADate(double date)
{
	double fraction = Math.abs(date - Double.valueOf(date).longValue());
	
	long extraTime = Double.valueOf(ONE_DAY  * fraction).longValue();
	long time      = Double.valueOf(date).longValue() * ONE_DAY + extraTime;
	
	Date base = getBase();
	return new Date(base.getTime() + time);
}

/**
 * Calendar.HOUR is the 12-hour clock field, so 15:00 reads as 3; null gives 0.
 */
public static final int dateTimeGetHour(Date value)
{
	int result;
	if (value != null)
	{
		Calendar cd = Calendar.getInstance();
		cd.setTime(value);

		result = cd.get(Calendar.HOUR);

	}
	else
	{
		result = 0;
	}
	return result;
}

public static final int dateTimeGetMinute(Date value)
{
	int result;
	if (value != null)
	{
		Calendar cd = Calendar.getInstance();
		cd.setTime(value);

		result = cd.get(Calendar.MINUTE);
	}
	else
		result = 0;
	return result;
}

/**
 * Calendar months are 0-based, so January gives 0; null also gives 0.
 */
public static final int dateTimeGetMonth(Date value)
{
	int result;
	if (value != null)
	{
		Calendar cd = Calendar.getInstance();
		cd.setTime(value);

		result = cd.get(Calendar.MONTH);
	}
	else
		result = 0;
	return result;
}

public static final int dateTimeGetYear(Date value)
{
	int result;
	if (value != null)
	{
		Calendar cd = Calendar.getInstance();
		cd.setTime(value);

		result = cd.get(Calendar.YEAR);
	}
	else
		result = 0;

	return result;
}

public static final Date dateTimeNow()
{
	return new Date();
}

/**
 * The zone and daylight offsets come from Calendar.getInstance(), which is the current moment and
 * not dt. They are added before the shift by FTUOffset and the scaling from milliseconds to 100-ns
 * units (x 10,000). fileTimeToDateTime reverses each step.
 */
public static final long dateTimeToFileTime(Date dt)
{	
	Calendar cd = Calendar.getInstance();
	long localTime = dt.getTime() + cd.get(Calendar.ZONE_OFFSET) + cd.get(Calendar.DST_OFFSET);
	
	return (localTime + SBDateUtils.FTUOffset) * 10000L;
}

/**
 * Fractional days since the local base midnight; 36 hours after the base gives 1.5.
 */
public static final double dateTimeToOADate(Date value)
{
	Date base = getBase();
	
	return (value.getTime() - base.getTime()) / ((double)ONE_DAY);
}

/**
 * Fields come from a default-zone Calendar and the string ends in Z. With milliseconds enabled, 45
 * ms is written as ".045Z".
 */
public static final String dateTimeToRFC3339(Date date, boolean withMilliseconds)
{
	Calendar cd = Calendar.getInstance();
	cd.setTime(date);
	String s = SBStrUtils.format("%04d-%02d-%02dT%02d:%02d:%02d", new Object[]
	{
		Integer.valueOf(cd.get(Calendar.YEAR)), Integer.valueOf(cd.get(Calendar.MONTH) + 1),
		Integer.valueOf(cd.get(Calendar.DAY_OF_MONTH)), Integer.valueOf(cd.get(Calendar.HOUR_OF_DAY)),
		Integer.valueOf(cd.get(Calendar.MINUTE)), Integer.valueOf(cd.get(Calendar.SECOND))
	});
	String[] holder = new String[1];
	holder[0] = s;
	if (!withMilliseconds)
	{
		ArrayHelper.concat(s, "Z", holder);
	}
	else
	{
		String[] parts = new String[3];
		parts[0] = s;
		parts[1] = ".";
		parts[2] = SBStrUtils.format("%03dZ", new Object[]
		{
			Integer.valueOf(cd.get(Calendar.MILLISECOND))
		});
		ArrayHelper.concatAll(holder, parts);
	}
	return holder[0];
}

/**
 * Produces yyMMddHHmmssZ, or yyyyMMddHHmmssZ when fourDigitYear is set; with two digits, 2009
 * becomes "09".
 */
public static final String dateTimeToUTCTime(Date date, boolean fourDigitYear)
{
	int y, m, d;
	y = (date.getYear() + 1900 & 65535);
	m = (date.getMonth() + 1 & 65535);
	d = (date.getDate() & 65535);
	if (!fourDigitYear)
		y = y % 100 & 65535;
	m = m % 100 & 65535;
	d = d % 100 & 65535;
	String ys = SBStrUtils.intToStr(y);
	String ms = SBStrUtils.intToStr(m);
	String ds = SBStrUtils.intToStr(d);
	if (ys != null && ys.length() == 1 && !fourDigitYear)
	{
		String[] holder = new String[1];
		holder[0] = ys;
		ArrayHelper.concat("0", ys, holder);
		ys = holder[0];
	}
	if (ms != null && ms.length() == 1)
	{
		String[] holder = new String[1];
		holder[0] = ms;
		ArrayHelper.concat("0", ms, holder);
		ms = holder[0];
	}
	if (ds != null && ds.length() == 1)
	{
		String[] holder = new String[1];
		holder[0] = ds;
		ArrayHelper.concat("0", ds, holder);
		ds = holder[0];
	}
	String[] dateHolder = new String[1];
	dateHolder[0] = "";
	String[] dateParts = new String[3];
	dateParts[0] = ys;
	dateParts[1] = ms;
	dateParts[2] = ds;
	ArrayHelper.concatAll(dateHolder, dateParts);
	String strdate = dateHolder[0];

	String hs = SBStrUtils.intToStr(date.getHours());
	String _is = SBStrUtils.intToStr(date.getMinutes());
	String ss = SBStrUtils.intToStr(date.getSeconds());
	if (hs != null && hs.length() == 1)
	{
		String[] holder = new String[1];
		holder[0] = hs;
		ArrayHelper.concat("0", hs, holder);
		hs = holder[0];
	}
	if (_is != null && _is.length() == 1)
	{
		String[] holder = new String[1];
		holder[0] = _is;
		ArrayHelper.concat("0", _is, holder);
		_is = holder[0];
	}
	if (ss != null && ss.length() == 1)
	{
		String[] holder = new String[1];
		holder[0] = ss;
		ArrayHelper.concat("0", ss, holder);
		ss = holder[0];
	}
	String[] resultHolder = new String[1];
	resultHolder[0] = strdate;
	String[] resultParts = new String[5];
	resultParts[0] = strdate;
	resultParts[1] = hs;
	resultParts[2] = _is;
	resultParts[3] = ss;
	resultParts[4] = "Z";
	ArrayHelper.concatAll(resultHolder, resultParts);
	return resultHolder[0];
}

/**
 * Subtracts the current zone and daylight offsets from now. The instant itself is shifted, so the
 * returned Date's local fields read as UTC wall-clock time.
 */
public static final Date dateTimeUtcNow()
{
	Calendar cd = Calendar.getInstance();
	
	Date result = cd.getTime();
	long timeZoneOffset = cd.get(Calendar.ZONE_OFFSET) + cd.get(Calendar.DST_OFFSET);
	result.setTime(result.getTime() - timeZoneOffset);
	
	return result;
}

/**
 * floorDiv rounds toward negative infinity, so -1500 ms gives -2 seconds rather than -1.
 */
public static final long dateTimeToUnixTime(Date value)
{
	return Math.floorDiv(value.getTime(), 1000L);
}

public static final String dateToString(Date date)
{
	return DateFormat.getDateInstance(DateFormat.LONG).format(date);
}

/**
 * Fills each one-element array from the local fields, with the month 1-based and the millisecond
 * taken from getTime() % 1000.
 */
public static final void decodeDateTime(Date date, short[] year, short[] month, short[] day, short[] hour,
	short[] minute, short[] second, short[] millisecond)
{
	year[0] = 0;
	month[0] = 0;
	day[0] = 0;
	hour[0] = 0;
	minute[0] = 0;
	second[0] = 0;
	millisecond[0] = 0;
	year[0] = (short)(date.getYear() + 1900 & 65535);
	month[0] = (short)(date.getMonth() + 1 & 65535);
	day[0] = (short)(date.getDate() & 65535);
	hour[0] = (short)(date.getHours() & 65535);
	minute[0] = (short)(date.getMinutes() & 65535);
	second[0] = (short)(date.getSeconds() & 65535);
	millisecond[0] = (short)((int)(date.getTime() % 1000L) & 65535);
}

/**
 * The OA value 0, which is getBase(); isEmptyDateTime treats exactly this instant, or null, as
 * empty.
 */
public static final Date emptyDateTime()
{
	return dateTimeFromOADate(0);
}

public static final Date fileTimeToDateTime(long fileTime)
{
	Calendar cd = Calendar.getInstance();
	long localTime = fileTime / 10000L - cd.get(Calendar.ZONE_OFFSET) - cd.get(Calendar.DST_OFFSET);

	long time = localTime - SBDateUtils.FTUOffset;

	return new Date(time);
}

public static final String formatDateTime(String formatStr, Date date)
{
	SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
	return sdf.format(date).toString();
}

/**
 * Digits at 1-based positions 1-4, 5-6 and 7-8 give year, month and day. A short string keeps
 * month and day at 1, and an unparsable field takes the default argument. "20230105..." gives
 * local midnight on 5 Jan 2023; an out-of-range field returns the empty date.
 */
public static final Date generalizedTimeToDate(String genTime)
{
	Date result = SBDateUtils.emptyDateTime();
	int y;
	int m;
	int d;
	if ((genTime != null) && (genTime.length() != 0))
	{
		y = 0;
		if ((genTime != null) && (genTime.length() >= 4))
		{
			y = (int)(SBStrUtils.sbDecStr4ToIntDef(genTime, 1, 0, true) & 65535);
		}
		m = 1;
		if (!(genTime == null) && (genTime.length() >= 6))
			m = (int)(SBStrUtils.sbDecStr2ToIntDef(genTime, 5, 1, true) & 65535);
		d = 1;
		if (!(genTime == null) && (genTime.length() >= 8))
			d = (int)(SBStrUtils.sbDecStr2ToIntDef(genTime, 7, 1, true) & 65535);
		if ((y > 0) && (m > 0) && (m < 13) && (d > 0) && (d < 32))
		{
			result = new Date((y - 1900) ,(m - 1) ,d);
		}
	}
	return result;
}


/**
 * Takes date fields from one parse and time fields from the other. Each half falls back to the
 * empty date on failure, so a bad time part yields midnight and a bad date part yields 30 Dec
 * 1899.
 */
public static final Date generalizedTimeToDateTime(String genTime)
{
	Date result;
	Date time = generalizedTimeToDate(genTime);
	Date date = generalizedTimeToTime(genTime);
	result = new Date(time.getYear(), time.getMonth(), time.getDate(), date.getHours(), date.getMinutes(), date.getSeconds());
	return result;
}

/**
 * Hours, minutes and seconds come from 1-based positions 9, 11 and 13. If a pair is not numeric,
 * sbDecStr2ToInt throws, the error is caught and the empty date is returned. Date(1, 1, 1, ...) is
 * 1 Feb 1901, and generalizedTimeToDateTime reads only its time-of-day fields.
 */
public static final Date generalizedTimeToTime(String genTime)
{
	int h;
	int i;
	int s;
	// todo handle milliseconds
	// set time to 0
	Date result = SBDateUtils.emptyDateTime();
	if ((genTime != null) && (genTime.length() != 0))
	{
		try
		{
			h = (int)(SBStrUtils.sbDecStr2ToInt(genTime, 9, false) & 65535);
			i = (int)(SBStrUtils.sbDecStr2ToInt(genTime, 11, false) & 65535);
			s = (int)(SBStrUtils.sbDecStr2ToInt(genTime, 13, false) & 65535);
			if ((!(genTime == null) && ((genTime.length() >= 18) && ('.' == genTime.charAt(14)))))
			{
				try
				{
					SBStrUtils.sbDecStr3ToInt(genTime, 15 + 1, true);
				}
				catch (Throwable e)
				{
				}
			}
			result = new Date(1 ,1 ,1 ,h ,i ,s);
		}
		catch (Throwable e1)
		{
		}
	}
	return result;
}

/**
 * clear() also zeroes the milliseconds, so the base is exactly local midnight on 30 Dec 1899;
 * month 11 is December.
 */
public static final Date getBase()
{
	Calendar cd1 = Calendar.getInstance();
	
	cd1.clear();
	cd1.set(1899, 11, 30, 0, 0, 0);
	
	return cd1.getTime();
}

public static final long getTickCount()
{
	// Monotonic milliseconds from an arbitrary origin, so only differences between two calls mean
	// anything.
	return System.nanoTime() / 1000000;
}

/**
 * The sign comes from the span's ticks and the digits from its absolute hour and minute parts, so
 * -03:30 gives "-0330" and +05:30 gives "+0530".
 */
public static final String getTimeZoneSuffix(Date date)
{
	String result;
	TimeSpan zoneOffset;
	result = "";
	zoneOffset = SBDateUtils.getUTCOffsetDateTime(date);
	String zoneSign = zoneOffset.getTicks() >= 0 ? "+" : "-";

	int zoneHours = zoneOffset.getHours() >= 0 ? zoneOffset.getHours() : -zoneOffset.getHours();
	int zoneMinutes = zoneOffset.getMinutes() >= 0 ? zoneOffset.getMinutes() : -zoneOffset.getMinutes();

	String[] holder = new String[1];
	holder[0] = "";
	String[] parts = new String[3];
	parts[0] = zoneSign;
	parts[1] = SBStrUtils.intToStrPadLeft(zoneHours, 2, '0');
	parts[2] = SBStrUtils.intToStrPadLeft(zoneMinutes, 2, '0');
	ArrayHelper.concatAll(holder, parts);
	result = holder[0];
	
	return result;
}

public static final boolean isEmptyDateTime(Date date)
{
	if (date != null)
	{
		return SBDateUtils.dateTimeToOADate(date) == 0;
	}
	else
		return true;
}

/**
 * Empty input means now. The output looks like "Thu, 5 Jan 2023 10:20:30 +0100": the day is
 * unpadded, the other numbers are zero-padded, and the zone suffix uses the offset in force at
 * that date.
 */
public static final String localDateTimeToRFC822DateTimeString(Date date)
{
	Date d;
	if (SBDateUtils.isEmptyDateTime(date))
		d = SBDateUtils.dateTimeNow();
	else
		d = date;

	short[] year = new short[1];
	short[] month = new short[1];
	short[] day = new short[1];
	short[] hour = new short[1];
	short[] min = new short[1];
	short[] sec = new short[1];
	short[] msec = new short[1];
	SBDateUtils.decodeDateTime(d, year, month, day, hour, min, sec, msec);
	
	String[] holder = new String[1];
	holder[0] = "";
	String[] parts = new String[16];
	parts[0] = SBDateUtils.DayOfWeekStr[d.getDay() & 65535];
	parts[1] = ",";
	parts[2] = " ";
	parts[3] = SBStrUtils.intToStr((int)(day[0] & 65535));
	parts[4] = " ";
	parts[5] = SBDateUtils.MonthStr[(month[0] & 65535) - 1];
	parts[6] = " ";
	parts[7] = SBStrUtils.intToStrPadLeft(year[0] & 65535, 4, '0');
	parts[8] = " ";
	parts[9] = SBStrUtils.intToStrPadLeft(hour[0] & 65535, 2, '0');
	parts[10] = ":";
	parts[11] = SBStrUtils.intToStrPadLeft(min[0] & 65535, 2, '0');
	parts[12] = ":";
	parts[13] = SBStrUtils.intToStrPadLeft(sec[0] & 65535, 2, '0');
	parts[14] = " ";
	parts[15] = getTimeZoneSuffix(d);
	ArrayHelper.concatAll(holder, parts);
	return holder[0];
}

/**
 * Subtracts the zone and daylight offset valid at the date; an input equal to OA zero is replaced
 * by the current time first.
 */
public static final Date localDateTimeToSystemDateTime(Date date_)
{
	Date result;
	Date date;
	if (dateTimeToOADate(date_) == 0)
		date = new Date();
	else
		date = date_;
	
	TimeSpan offset = getUTCOffsetDateTime(date);
	result = offset.substractFrom(date);
	return result;
}

/**
 * Inverse of utcTimeToLocalTime; both take the offsets in force at the given instant in the
 * default zone.
 */
public static final Date localTimeToUTCTime(Date date_)
{
	long date = date_.getTime();
	Calendar cal = new GregorianCalendar();
	cal.setTimeInMillis(date);

	long zoneOffset    = cal.get(Calendar.ZONE_OFFSET);
	long daylightOffset = cal.get(Calendar.DST_OFFSET);

	long utcTime       = date - zoneOffset - daylightOffset;
	
	return new Date( utcTime );
}

public static final Date now()
{
	return dateTimeNow();
}

public static final boolean parseRFC822TimeString(String rfc822Time, Date[] date)
{
	boolean result;
	Date holder[] = new Date[1];
	holder[0] = date[0];
	result = !SBDateUtils.isEmptyDateTime(holder[0] = SBDateUtils.rfc822TimeToDateTime(rfc822Time));
	date[0] = ((Date)holder[0]);
	return result;
}

/**
 * T is inferred as an unchecked type at the call site, so the checked Exception passes out of
 * methods that declare no throws clause.
 */
private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T { throw (T)e; }
		
/**
 * Always throws java.lang.Exception with the token in the message, and never returns normally; the
 * validation steps in iso8601TimeToDateTime rely on this.
 */
public static final void raiseInvalidDateTokenError(String token)
{
	try
	{
		throw new Exception(SBStrUtils.format("Invalid date token (%s)", new Object[]
		{
			token
		}));
	}
	catch (Throwable e)
	{
		throw rethrow(e);
	}
}

public static final void raiseInvalidTimeTokenError(String token)
{
	try
	{
		throw new Exception(SBStrUtils.format("Invalid time token (%s)", new Object[]
		{
			token
		}));
	}
	catch (Throwable e)
	{
		throw rethrow(e);
	}
}

/**
 * Runs the same parse as parseRFC822TimeString; the zone span was already applied there.
 */
public static final boolean rfc822TimeStringToUniversalTime(String rfc822Time, Date[] date1)
{
	boolean result;
	Date holder[] = new Date[1];
	holder[0] = date1[0];
	result = SBDateUtils.parseRFC822TimeString(rfc822Time, holder);
	date1[0] = ((Date)holder[0]);
	return result;
}

/**
 * The month is 1-based; out-of-range values roll over, as with the lenient Date constructor.
 */
public static final Date sbEncodeDateTime(int y, int mon, int d, int h, int m, int s, int msec)
{
	return new Date(y - 1900, mon - 1, d, h, m, s);
}

/**
 * Compares whole OA day numbers, so times 0.1 and 0.9 days after the base count as the same date.
 */
public static final boolean sbSameDate(Date t1, Date t2)
{
	// Compare dates
	double date1 = Math.floor(SBDateUtils.dateTimeToOADate(t2));
	double date2 = Math.floor(SBDateUtils.dateTimeToOADate(t1));
	
	return date1 == date2;
}

public static final boolean sbSameDateTime(Date t1, Date t2)
{
	// Compare dates
	return t1.compareTo(t2) == 0;
}

/**
 * Compares only the local hour, minute and second; the date part and milliseconds are ignored.
 */
public static final boolean sbSameTime(Date t1, Date t2)
{
	// Compare hours and minutes and seconds
	int hour1 = t2.getHours();
	int min1  = t2.getMinutes();
	int sec1  = t2.getSeconds();
	
	int hour2 = t1.getHours(); 
	int min2  = t1.getMinutes();
	int sec2  = t1.getSeconds();
	
	return (hour2 == hour1) && (min2 == min1) && (sec2 == sec1);
}

/**
 * Empty input gives false. Every character must be a digit or 'Z', checked with the same unsigned
 * digit test as the RFC 822 parser, so "970708115030Z" passes and "2023-01-05" fails.
 */
public static final boolean strHasOnlyDigitsAndZ(String s)
{
	boolean result;
	int i, l;
	result = false;
	if (SBStrUtils.stringIsEmpty(s))
		return result;
	l = (s != null) ? s.length() : 0;
	for (i = 1; l >= i; i++)
	{
		// Neither a digit nor 'Z'
		if (((((ArrayHelper.toAnsiChar(s.charAt(i - 1)) & 0xff) - 48 ^ 0x80000000) >= -2147483638)) && (s.charAt((i - 1)) != 'Z'))
			return result;
	}
	result = true;
	return result;
}

public static final Date systemDateTimeToLocalDateTime(Date date_)
{
	Date result;
	TimeSpan offset = getUTCOffsetDateTime(date_);

	result = offset.addTo(date_);

	return result;
}

public static final String systemDateTimeToRFC822DateTimeString(Date date)
{
	Date d;
	if (!SBDateUtils.isEmptyDateTime(date))
	{
		Date local = SBDateUtils.systemDateTimeToLocalDateTime(date);
		d = local;
	}
	else
	{
		Date tmp = SBDateUtils.dateTimeNow();
		d = tmp;
	}
	return SBDateUtils.localDateTimeToRFC822DateTimeString(d);
}

/**
 * Elapsed ticks for a 32-bit counter that may wrap: start -16 (0xFFFFFFF0) and end 5 give 21. Both
 * branches compute end - start modulo 2^32; the unsigned compare only separates out the equal
 * case.
 */
public static final int tickDiff(int startTick, int endTick)
{
	int unsignedStart = startTick ^ 0x80000000;
	int unsignedEnd = endTick ^ 0x80000000;
	
	if (unsignedStart >= unsignedEnd)
	{
		if (unsignedStart <= unsignedEnd)
			return 0;
		else
			return (-1 - startTick + endTick) + 1;
	}
	else
		return endTick - startTick;
}

/**
 * Empty input means utcNow(). The fields are written as-is with a fixed +0000 suffix, so the
 * Date's local fields must already hold UTC wall-clock time, as utcNow produces.
 */
public static final String universalDateTimeToRFC822DateTimeString(Date date)
{
	Date d;
	if (SBDateUtils.isEmptyDateTime(date))
		d = SBDateUtils.utcNow();
	else
		d = date;

	short[] year   = new short[1];
	short[] month  = new short[1];
	short[] day    = new short[1];
	short[] hour   = new short[1];
	short[] min    = new short[1];
	short[] sec    = new short[1];
	short[] msec   = new short[1];
	SBDateUtils.decodeDateTime(d, year, month, day, hour, min, sec, msec);
	
	String[] holder = new String[1];
	holder[0] = "";
	String[] parts = new String[14];
	parts[0] = SBDateUtils.DayOfWeekStr[d.getDay() & 65535];
	parts[1] = ", ";
	parts[2] = SBStrUtils.intToStr((int)(day[0] & 65535));
	parts[3] = " ";
	parts[4] = SBDateUtils.MonthStr[(month[0] & 65535) - 1];
	parts[5] = " ";
	parts[6] = SBStrUtils.intToStrPadLeft(year[0] & 65535, 4, '0');
	parts[7] = " ";
	parts[8] = SBStrUtils.intToStrPadLeft(hour[0] & 65535, 2, '0');
	parts[9] = ":";
	parts[10] = SBStrUtils.intToStrPadLeft(min[0] & 65535, 2, '0');
	parts[11] = ":";
	parts[12] = SBStrUtils.intToStrPadLeft(sec[0] & 65535, 2, '0');
	parts[13] = " +0000";
	ArrayHelper.concatAll(holder, parts);
	return holder[0];
}

/**
 * Converts seconds to milliseconds for the Date constructor.
 */
public static final Date unixTimeToDateTime(long d)
{
	return new Date(d * 1000L);
}

public static final Date utcNow()
{
	return dateTimeUtcNow();
}

/**
 * Without a century, "970708115030Z" gives year 97; since 97 is at least 50 that becomes 1997,
 * with month 07 and day 08. With hasCentury the year comes from four digits and month and day
 * shift two positions right. Fewer than six digits (eight with century) return the empty date.
 */
public static final Date utcTimeToDate(String utcTime, boolean hasCentury)
{
	Date result = SBDateUtils.emptyDateTime();
	int offset;
	int y;
	int m;
	int d;
	//  Sample:
	//  970708115030
	if (SBDateUtils.strHasOnlyDigitsAndZ(utcTime))
	{
		offset = 0;
		if (hasCentury)
			offset = 2;
		
		if (offset + 3*2 <= (utcTime == null ? 0 : utcTime.length()))
		{
			if (!hasCentury)
			{
				y = (int)(SBStrUtils.sbDecStr2ToIntDef(utcTime, 1, 0, true) & 65535);
				if (y < 50)
					y = y + 2000;
				else
					y = y + 1900;
			}
			else
				y = (int)SBStrUtils.sbDecStr4ToIntDef(utcTime, 1, 0, true);
			
			y = (int)(y & 65535);
			m = (int)(SBStrUtils.sbDecStr2ToIntDef(utcTime, offset + 3, 1, true) & 65535);
			d = (int)(SBStrUtils.sbDecStr2ToIntDef(utcTime, offset + 5, 1, true) & 65535);
			
			result = new Date((y - 1900), (m - 1) , d);
		}
	}
	return result;
}

/**
 * Combines the two parses; if the date half fails, its fields come from the empty date, 30 Dec
 * 1899.
 */
public static final Date utcTimeToDateTime(String utcTime, boolean hasCentury)
{
	Date result;
	Date date = utcTimeToDate(utcTime, hasCentury);
	Date time = utcTimeToTime(utcTime, hasCentury);
	result = new Date(date.getYear(), date.getMonth(), date.getDate(), time.getHours(), time.getMinutes(), time.getSeconds());
	return result;
}

/**
 * Adds the zone and daylight offsets in force at the instant, reversing localTimeToUTCTime.
 */
public static final Date utcTimeToLocalTime(Date date_)
{
	long date = date_.getTime();
	Calendar cal = new GregorianCalendar();
	cal.setTimeInMillis(date);

	long zoneOffset     = cal.get(Calendar.ZONE_OFFSET);
	long daylightOffset = cal.get(Calendar.DST_OFFSET);

	long localTime = date + zoneOffset + daylightOffset;
	
	return new Date( localTime );
}

/**
 * For "970708115030Z" the hour comes from positions 7-8 (11), the minute from 9-10 (50) and the
 * second from 11-12 (30); m shifts every position by two when a century is present, and missing
 * trailing pairs stay 0.
 */
public static final Date utcTimeToTime(String utcTime, boolean hasCentury)
{
	Date result = SBDateUtils.emptyDateTime();
	int m;
	int h;
	int i;
	int s;
	if (SBDateUtils.strHasOnlyDigitsAndZ(utcTime))
	{
		m = 0;
		if (hasCentury)
			m = 2;
		h = 0;
		if (m + 4*2 <= (utcTime == null ? 0 : utcTime.length()))
			h = (int)(SBStrUtils.sbDecStr2ToIntDef(utcTime, m + 7, 0, true) & 65535);
		i = 0;
		if (m + 5 * 2 <= (utcTime == null ? 0 : utcTime.length()))
			i = (int)(SBStrUtils.sbDecStr2ToIntDef(utcTime, m + 9, 0, true) & 65535);
		s = 0;
		if (m + 6 * 2 <= (utcTime == null ? 0 : utcTime.length()))
			s = (int)(SBStrUtils.sbDecStr2ToIntDef(utcTime, m + 11, 0, true) & 65535);
		result = new Date(1, 1, 1, h, i, s);
	}
	return result;
}

	
}
