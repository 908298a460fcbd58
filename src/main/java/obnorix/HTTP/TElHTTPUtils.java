package obnorix.HTTP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBHTTPSConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TimeSpan;

public class TElHTTPUtils extends DestructibleObject
{


  static int minsPerDay;

  /**
   * Reads time zone modifier from the string.
   * @param p Parser variables.
   * @param zone The string to read zone modifier from.
   * @return The time zone offset.
   */
  public static final TimeSpan readTimeZoneModifier(NestedParseVars p, String zone)
  {
    boolean pos;

    // The offset must be exactly five characters: a sign followed by four digits in hhmm form,
    // such as "+0130" or "-0530". Anything else, including null, is rejected before parsing.
    if ((zone == null) || ((zone).length() != 5) || (!((zone).charAt(0) == '+') && !((zone).charAt(0) == '-')))
      throw new EElHTTPSError(100356, "Invalid date/time parameter");

      try
      {
          pos = ((zone).charAt(0) == '+');
          // stringSubstring counts from 1, so this drops the sign and keeps the four digits. For
          // "-0530", n is 530, giving 5 hours 30 minutes, which is then negated.
          int n = SBStrUtils.strToInt(SBStrUtils.stringSubstring(zone, 2));
          return pos ? new TimeSpan(n / 100, n % 100, 0) : new TimeSpan(n / 100, n % 100, 0).negate();
      }
    catch (Exception e)
    {
        // A non-numeric digit part is reported as EElHTTPSError when defaultExceptionHandler
        // returns false; otherwise the original exception is rethrown.
        if (!SBBaseClasses.defaultExceptionHandler(e, ""))
            throw new EElHTTPSError(100356, "Invalid date/time parameter");
        else
            throw e;
    }
  }

  /**
   * Converts from the Date format to the HTTP time format.
   * @param dateTime Date/time to convert from.
   * @return The HTTP time string.
   */
  public static String dateTimeToHTTPTime(Date dateTime)
  {

    int day = 0;
    int hour = 0;
    int min = 0;
    int sec = 0;

      // Logging runs only when a dumper is installed and its level is not the zero level.
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
          String[] msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat("Input: ", SBDateUtils.dateTimeToString(dateTime), msg);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "HTTPCommon", "SBHTTPSCommon", "TElHTTPUtils", "DateTimeToHTTPTime", msg[0]);
      }

      // Date counts years from 1900 and months from 0, so both are shifted. For example, getYear()
      // 94 and getMonth() 10 become 1994 and 11.
      int year = (dateTime.getYear() + 1900) & 0xFFFF;
      int mon = (dateTime.getMonth() + 1) & 0xFFFF;

      day = dateTime.getDate() & 0xFFFF;

      hour = dateTime.getHours() & 0xFFFF;
      min = dateTime.getMinutes() & 0xFFFF;
      sec = dateTime.getSeconds() & 0xFFFF;

      // Date.getSeconds() can report 60 or 61. These are clamped so the output always has two
      // digits no greater than 59.
      if (sec > 59)
          sec = 59;

      int wkDay = dateTime.getDay() & 0xFFFF;

      // Date.getDay() gives 0 for Sunday. It is moved to 7 so that WkDays[wkDay - 1] indexes 0..6
      // with Sunday last.
      if (wkDay == 0)
          wkDay = 7;

      String dy =  SBStrUtils.intToStr(day);
    // Day, hour, minute and second are padded to two digits, so 6 becomes "06". The year is not
    // padded.
    if (dy != null && dy.length()==1) { String[] ss = new String[1]; ArrayHelper.initStrings(ss, 0); ss[0] = dy; ArrayHelper.concat("0", dy, ss); dy = ss[0];}

      String hr =  SBStrUtils.intToStr(hour);
    if (hr != null && hr.length()==1) { String[] ss = new String[1]; ArrayHelper.initStrings(ss, 0); ss[0] = hr; ArrayHelper.concat("0", hr, ss); hr = ss[0];}

      String mn =  SBStrUtils.intToStr(min);
    if (mn != null && mn.length()==1) { String[] ss = new String[1]; ArrayHelper.initStrings(ss, 0); ss[0] = mn; ArrayHelper.concat("0", mn, ss); mn = ss[0];}

      String se =  SBStrUtils.intToStr(sec);
    if (se != null && se.length()==1) { String[] ss = new String[1]; ArrayHelper.initStrings(ss, 0); ss[0] = se; ArrayHelper.concat("0", se, ss); se = ss[0];}

      String[] res = new String[1];
      ArrayHelper.initStrings(res, 0);
      res[0] = "";
      String[] parts = new String[14];
      ArrayHelper.initStrings(parts, 0);
      // This builds "<weekday>, <dd> <month> <year> <hh>:<mm>:<ss> GMT". November is mon 11, which
      // reads Months[10].
      parts[0] = SBHTTPSConstants.WkDays[wkDay - 1];
      parts[1] = ", ";
      parts[2] = dy;
      parts[3] = " ";
      parts[4] = SBHTTPSConstants.Months[mon - 1];
      parts[5] = " ";
      parts[6] = SBStrUtils.intToStr(year);
      parts[7] = " ";
      parts[8] = hr;
      parts[9] = ":";
      parts[10] = mn;
      parts[11] = ":";
      parts[12] = se;
      parts[13] = " GMT";
      ArrayHelper.concatAll(res, parts);
      String result = res[0];

      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
          String[] msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat("Result: ", result, msg);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "HTTPCommon", "SBHTTPSCommon", "TElHTTPUtils", "DateTimeToHTTPTime", msg[0]);
      }

      return result;
  }

  /**
   * Extracts URL parameters from the given URL.
   * @param url The URL to extract parameters from.
   * @return The parameter string.
   */
  public static String extractURLParams(String url)
  {
      String s = SBStrUtils.EmptyString;
      String[] protocol = new String[1];
      ArrayHelper.initStrings(protocol, 0);
      protocol[0] = s;
      String[] user = new String[1];
      ArrayHelper.initStrings(user, 0);
      user[0] = s;
      String[] pwd = new String[1];
      ArrayHelper.initStrings(pwd, 0);
      pwd[0] = s;
      String[] host = new String[1];
      ArrayHelper.initStrings(host, 0);
      host[0] = s;
      short[] port = {(short) 0};
      String[] path = new String[1];
      ArrayHelper.initStrings(path, 0);
      path[0] = s;
      String[] l = new String[1];
      ArrayHelper.initStrings(l, 0);
      l[0] = s;
      String[] param = new String[1];
      ArrayHelper.initStrings(param, 0);
      param[0] = s;

      // parseURL returns its parts through one-element arrays. Only the query part is used here.
      SBStrUtils.parseURL(url, false, protocol, user, pwd, host, port, path, l, param);

      // A leading '?' is dropped if present, so "?a=1&b=2" yields "a=1&b=2". Without a query part,
      // the result is the empty value parseURL left in param.
      String params = param[0];

      // cutting out the leading '?'
      if (SBStrUtils.stringStartsWith(params, "?"))
          params = SBStrUtils.stringRemove(params, 1, 1);

      return params;
  }

  /**
   * Retrieves a specific header's value with the specified name.
   * @param headers The list of headers.
   * @param name The name to look for.
   * @return The associated value, if found. Returns an empty string otherwise.
   */
  public static String getHeaderByName(TElStringList headers, String name)
  {
      String s = SBStrUtils.EmptyString;
      String res = s;

      // The colon is included in the prefix, so "Host" matches "Host: x" but not "Hostname: x".
      String[] ns = new String[1];
      ArrayHelper.initStrings(ns, 0);
      ns[0] = "";
      ArrayHelper.concat(name, ":", ns);
      String n = ns[0];

 // Only the first matching line is used. The value starts right after the colon and is trimmed, so
 // "Host:  x " gives "x". Returns empty when nothing matches.
 for (int stop = headers.getCount() - 1, i_ = -1; i_ < stop;) {
        i_++;

        String h = headers.getString(i_);
        if (SBStrUtils.stringStartsWith(h,  n, true))
          return SBStrUtils.stringTrim(SBStrUtils.stringSubstring(h, (n != null ? n.length() : 0) + 2 - 1));
      }

    return res;
  }

  /**
   * Retrieves all headers with a specified name.
   * @param headers THe list of headers.
   * @param name THe name to look for.
   * @param values The list to store the retrieved headers in.
   */
  public static void getHeadersByName(TElStringList headers, String name, TElStringList values)
  {
      String[] ns = new String[1];
      ArrayHelper.initStrings(ns, 0);
      ns[0] = "";
      ArrayHelper.concat(name, ":", ns);
      String n = ns[0];

        for (int stop = headers.getCount() - 1, i_ = -1; i_ < stop;) {
        i_++;

        String h = headers.getString(i_);
        {if (SBStrUtils.stringStartsWith(h,  n,  true))
        {
          // Every matching line is appended in list order. Existing entries in values are kept.
          values.add(SBStrUtils.stringTrim(SBStrUtils.stringSubstring(h, ( (n == null) ? 0 : n.length()) + 2 - 1)));
        }
      }

    };
  }

  /**
   * Converts from HTTP time format to the Date format.
   * @param httpTime The HTTP time represented as string.
   * @return The converted date/time instance.
   */
  public static Date httpTimeToDateTime( String httpTime)
  {

    NestedParseVars p = new NestedParseVars();

      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
          String[] msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat("Input: ", httpTime, msg);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "HTTPCommon", "SBHTTPSCommon", "TElHTTPUtils", "HTTPTimeToDateTime", msg[0]);
      }

      // skipping leading and trailing spaces, if any
      String s = SBStrUtils.stringTrim(httpTime);

      // reading day of week, or skipping it, if it is ANSI format time
      int wday = 0;
      int day;
      int month;
      int year;
      TimeSpan time;

      // string first token

      int sp = SBStrUtils.stringIndexOf(s, ' ');

      // The length of the first token picks the layout. Three characters is the asctime form. Four
      // characters ending in ',' is the short-weekday form. A longer token ending in ',' is the
      // long-weekday form with dashes.
      String temp = SBStrUtils.stringSubstring(s, 1, sp - 1);

    if ((temp != null) && ((temp).length() == 3))
    {
      // Asctime format [day-of-week] month day-of-month time year
      wday = SBHTTPSCommon.getWkDay(temp);
      // In the asctime form the weekday is optional. If the token is not a weekday name, s is left
      // as is and the same token is read as the month.
      if (wday != 0)
      {
        s = SBStrUtils.stringSubstring(s, sp + 1);
      }

        // string second token
        sp = SBStrUtils.stringIndexOf(s, ' ');

        month = SBHTTPSCommon.getMon(SBStrUtils.stringSubstring(s, 1, sp - 1));

        if (month == 0)
            throw new EElHTTPSError(100356, "Invalid date/time parameter");

        // The trim absorbs the extra space before a one-digit day, as in "Nov  6".
        s = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(s, sp + 1, s == null ? 0 : s.length()));
        sp = SBStrUtils.stringIndexOf(s, ' ');

        day = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(s, 1, sp - 1), -1);

        if (day == -1)
            throw new EElHTTPSError(100356, "Invalid date/time parameter");

        s = SBStrUtils.stringSubstring(s, sp + 1, s == null ? 0 : s.length());
        sp = SBStrUtils.stringIndexOf(s, ' ');

        time = SBHTTPSCommon.strToTimeEx(SBStrUtils.stringSubstring(s, 1, sp - 1));

        s = SBStrUtils.stringSubstring(s, sp + 1, s == null ? 0 : s.length());

        sp = SBStrUtils.stringIndexOf(s, ' ');

        // The year is the last token, so there may be no space after it. In that case, sp is below
        // 1 and the whole remainder is parsed. No time zone is read in this form.
        year = SBStrUtils.strToIntDef( (sp >= 1) ? SBStrUtils.stringSubstring(s, 1, sp - 1) : s, -1);

        if (year == -1)
            throw new EElHTTPSError(100356, "Invalid date/time parameter");
    }
    else if ((temp != null) && ((temp).length()== 4))
    {
        // day-of-week, day-of-month month year time zone
        if ((temp).charAt( 3) != ',')
            throw new EElHTTPSError(100356, "Invalid date/time parameter");

        // This is the short-weekday form, for example "Sun, 06 Nov 1994 08:49:37 GMT", with the
        // comma already checked at index 3. The month may be a name or a number.
        wday = SBHTTPSCommon.getWkDay(SBStrUtils.stringSubstring(temp, 1, 3));
        s = SBStrUtils.stringSubstring(s, sp + 1, s == null ? 0 : s.length());

        sp = SBStrUtils.stringIndexOf(s, ' ');

        day = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(s, 1, sp - 1), -1);

        if (day == -1)
            throw new EElHTTPSError(100356, "Invalid date/time parameter");

        s = SBStrUtils.stringSubstring(s, sp + 1, s == null ? 0 : s.length());
        sp = SBStrUtils.stringIndexOf(s, ' ');
        temp = SBStrUtils.stringSubstring(s, 1, sp - 1);

        month = SBHTTPSCommon.getMon(temp);

        // the month may also be given as a number
        if (month == 0)
            month = SBStrUtils.strToIntDef( temp, 0);

        if (month == 0)
            throw new EElHTTPSError(100356, "Invalid date/time parameter");

        s = SBStrUtils.stringSubstring(s, sp + 1, s == null ? 0 : s.length());
        sp = SBStrUtils.stringIndexOf(s, ' ');

        try
        {
            year = SBStrUtils.strToInt(SBStrUtils.stringSubstring(s, 1, sp - 1));
        }
        catch (Exception e){
            if (!SBBaseClasses.defaultExceptionHandler(e, ""))
                throw new EElHTTPSError(100356, "Invalid date/time parameter");
            else
                throw e;
        }

        s = SBStrUtils.stringSubstring(s, sp + 1, s == null ? 0 : s.length());
        sp = SBStrUtils.stringIndexOf(s, ' ');

        time = SBHTTPSCommon.strToTimeEx(SBStrUtils.stringSubstring(s, 1, sp - 1));

        temp = SBStrUtils.stringSubstring(s, sp + 1, s == null ? 0 : s.length());

        // Any zone text other than "GMT" must be a +hhmm or -hhmm offset. Subtracting it moves the
        // time to GMT; "+0200" takes off 2 hours.
        if (SBStrUtils.compareStr(temp, "GMT") != 0)
        {
            time = time.subtract(readTimeZoneModifier(p, temp));
        }
    }
    else if (temp == null || (temp).length() == 0 || ((temp).charAt(temp.length() - 1) == ',') == false)
    {
      // Any first token that does not end in ',' gets here, as does an empty string.
      throw new EElHTTPSError(100356, "Invalid date/time parameter");
    }
    else
    {
      // parsing by day of month | month | year

      wday = SBHTTPSCommon.getWeekDay(SBStrUtils.stringSubstring( temp, 1, temp.length() - 1));
      // This is the long-weekday form, for example "Sunday, 06-Nov-94 08:49:37 GMT". Day, month
      // and year are separated by '-'.
      s = SBStrUtils.stringSubstring(s, sp + 1, s == null ? 0 : s.length());

      sp = SBStrUtils.stringIndexOf(s, '-');
      temp = SBStrUtils.stringSubstring(s, 1, sp - 1);

      day = SBStrUtils.strToIntDef(temp, -1);
      if (day == -1) {
          throw new EElHTTPSError(100356, "Invalid date/time parameter");
      }

      s = SBStrUtils.stringSubstring(s, sp + 1, s == null ? 0 : s.length());
      sp = SBStrUtils.stringIndexOf(s, '-');

      month = SBHTTPSCommon.getMon(SBStrUtils.stringSubstring(s, 1, sp - 1));
   if (month == 0) {
          throw new EElHTTPSError(100356, "Invalid date/time parameter");
      }

      s = SBStrUtils.stringSubstring(s, sp + 1, s == null ? 0 : s.length());
      sp = SBStrUtils.stringIndexOf(s, ' ');
      temp = SBStrUtils.stringSubstring(s, 1, sp - 1);
      year = SBStrUtils.strToIntDef(temp, -1);
   if (year == -1) {
          throw new EElHTTPSError(100356, "Invalid date/time parameter");
      }

      // two-digit years: up to 50 belong to 2000s, the rest to 1900s
      if (temp != null && ((temp).length() == 2))
      {
          // Only two-digit years are widened. 50 becomes 2050, 51 becomes 1951 and 94 becomes
          // 1994. Four-digit years stay as written.
          if (year <= 50)
          {
              year += 2000;
          }
          else
          {
              year += 1900;
          }
      }

      s = SBStrUtils.stringSubstring(s, sp + 1, s == null ? 0 : s.length());
      sp = SBStrUtils.stringIndexOf(s, ' ');

      time = SBHTTPSCommon.strToTimeEx(SBStrUtils.stringSubstring(s, 1, sp - 1));

      temp = SBStrUtils.stringSubstring(s, sp + 1, s == null ? 0 : s.length());

      if (SBStrUtils.compareStr(temp, "GMT") != 0)
      {
          time = time.subtract(readTimeZoneModifier(p, temp));
      }
    }

    // The time, including any zone correction, is added to midnight of the parsed date. An offset
    // can therefore move the result into another day.
    var rD = time.addTo(new Date(year - 1900, month - 1, day));
    int dW = new Date(year - 1900, month - 1, day).getDay() & 0xFFFF;

      dW = (dW == 0) ? 7 : dW;

      // A weekday given in the input must match the weekday of the stated date, with Sunday
      // counted as 7. A weekday of 0 means none was given or it was not recognised, and skips the
      // check.
      if (((wday == 0) || (wday == dW)) == false)
      throw new EElHTTPSError(100356, "Invalid date/time parameter");

      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
          String[] msg = new String[1];
          ArrayHelper.initStrings(msg, 0);
          msg[0] = "";
          ArrayHelper.concat("Result: ", SBDateUtils.dateTimeToString(rD), msg);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "HTTPCommon", "SBHTTPSCommon", "TElHTTPUtils", "HTTPTimeToDateTime", msg[0]);
      }

      return rD;

  }

  /**
   * Merges one list of headers into another.
   * @param headers The source list of headers.
   * @param toHeaders The list of headers to merge the headers into.
   */
  public static void mergeHeaders(TElStringList headers, TElStringList toHeaders)
  {
      int i = 0;
      String hdr = SBStrUtils.EmptyString;
      String k = hdr;
      String v = hdr;

      i = headers.getCount() - 1;

      {
          // stop is fixed before the loop starts, so reusing i for the colon position below does
          // not change the number of iterations.
          int  stop = i;
          int i_ = 0;
          if  (i_ <= stop) do
          {
              hdr = headers.getString(i_);
              i = SBStrUtils.stringIndexOf(hdr, ':');

              // Lines without a colon are skipped. The name is right-trimmed and the value
              // left-trimmed, so "Accept : text/html" merges as "Accept" with "text/html".
              if (i >= 1)
              {
                  k = SBStrUtils.stringTrimEnd(SBStrUtils.stringSubstring(hdr, 1, i - 1));
                  v = SBStrUtils.stringTrimStart(SBStrUtils.stringSubstring(headers.getString(i_), i + 1));

                setHeaderByName(toHeaders, k, v);
              }
              i_++;}
          while (!(i_ > stop));
      }

      ;
  }

  /**
   * Parses parameters from URL query string.
   * @param paramString The string to parse.
   * @param parms The list to parse parameters into.
   */
  public static void  parseHTTPParameters(String paramString,  TElStringList parms)
  {
    TElStringTokenizer tk;
    String pstr = paramString;

    // One leading '?' is removed. The rest is split on '&' only, so "?a=1&b=2" yields "a=1" and
    // "b=2" with the '=' left inside each item.
    if (pstr != null && pstr.length() > 0 && pstr.charAt( 0) == '?')
        pstr = SBStrUtils.stringRemove(paramString, 1, 1);

    tk = new TElStringTokenizer();

    try
    {
      tk.setDelimiters("&");
        tk.setSourceString(pstr);

        tk.getAll(parms);
    }
    finally
    {
         // The tokenizer is released in finally, so it is freed even when tokenizing throws.
         Object[] os = {tk};
         SBUtils.freeAndNil(os);
         tk = (TElStringTokenizer) os[0];
    }
      ;
  }

  /**
   * Removes all query parameters from the URL string.
   * @param urlString The URL string to cut out parameters from.
   * @return The URL string without parameters.
   */
  public static String  removeURLParams(String urlString)
  {
      String s = SBStrUtils.EmptyString;
      String[] protocol = new String[1];
      ArrayHelper.initStrings(protocol, 0);
      protocol[0] = s;
      String[] user = new String[1];
      ArrayHelper.initStrings(user, 0);
      user[0] = s;
      String[] pwd = new String[1];
      ArrayHelper.initStrings(pwd, 0);
      pwd[0] = s;
      String[] host = new String[1];
      ArrayHelper.initStrings(host, 0);
      host[0] = s;
      short[] port = {(short) 0};
      String[] path = new String[1];
      ArrayHelper.initStrings(path, 0);
      path[0] = s;
      String[] l = new String[1];
      ArrayHelper.initStrings(l, 0);
      l[0] = s;
      String[] param = new String[1];
      ArrayHelper.initStrings(param, 0);
      param[0] = s;

      SBStrUtils.parseURL(urlString, false, protocol, user, pwd, host, port, path, l, param);

      String result;
      // The URL is rebuilt from its parts only when a query is present. The last two parts are
      // passed empty, which drops the query.
      if (SBStrUtils.stringIsEmpty(param[0]) == false) {
          String e = SBStrUtils.EmptyString;
          result = SBStrUtils.composeURL(protocol[0], user[0], pwd[0], host[0], (short) (port[0] & 0xFFFF), path[0], e, e);
      } else {
          // A URL without a query is returned exactly as given, not re-composed.
          result = urlString;
      }

      return result;
  }

  /**
   * Associates the header with a value.
   * @param headers The list of headers to change the header's value in.
   * @param name The name to look for when changing.
   * @param value The new header value.
   */
  public static void setHeaderByName(TElStringList headers, String name, String value)
  {
      String[] ns = new String[1];
      ArrayHelper.initStrings(ns, 0);
      ns[0] = "";
      ArrayHelper.concat(name, ":", ns);
      String n = ns[0];

        for (int stop = headers.getCount() - 1, i_ = -1; i_ < stop;) {
          i_++;

        // Only the first line with this name is rewritten, as "name: value" using the caller's
        // spelling of the name. Later duplicates are left untouched.
        if (SBStrUtils.stringStartsWith(headers.getString(i_),  n,  true))
        {
            String[] line = new String[1];
            ArrayHelper.initStrings(line, 0);
            line[0] = "";
            String[] parts = new String[3];
            ArrayHelper.initStrings(parts, 0);
            parts[0] = name;
            parts[1] = ": ";
            parts[2] = value;
            ArrayHelper.concatAll(line, parts);
            headers.setString(i_, line[0]);

            return;
        }
      }

      // If no line matched, the header is appended at the end.
      String[] line = new String[1];
      ArrayHelper.initStrings(line, 0);
      line[0] = "";
      String[] parts = new String[3];
      ArrayHelper.initStrings(parts, 0);
      parts[0] = name;
      parts[1] = ": ";
      parts[2] = value;
      ArrayHelper.concatAll(line, parts);

      headers.add(line[0]);
  }

  /**
   * Concatenates URL and a suburl.
   * @param url The URL string to concatenate.
   * @param suburl The suburl string to concatenate.
   * @return The concatenated URL with subURL.
   */
  public static String  urlConcat(String url, String suburl)
  {
      String sub = suburl;

      String s = url;

      if (SBStrUtils.stringEndsWith(s,  "/") == false) {
          String[] ss = new String[1];
          ArrayHelper.initStrings(ss, 0);
          ss[0] = s;
          ArrayHelper.concat(s, "/", ss);
          s = ss[0];
      }

      // Only one leading '/' is removed, so "//b" still leaves a doubled slash.
      if (SBStrUtils.stringStartsWith(sub,  "/"))
      sub = SBStrUtils.stringRemove(sub, 1, 1);

      String[] res = new String[1];
      ArrayHelper.initStrings(res, 0);
      res[0] = "";
      ArrayHelper.concat(s, sub, res);

      return res[0];
  }

  static
  {
    
    minsPerDay = 60 * 24;
    fpc_init_typed_consts_helper();
  }

	public static void fpc_init_typed_consts_helper()
	{
	}


}
