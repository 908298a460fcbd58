package obnorix.Mail;

import app.crypto.support.ArrayHelper;

import java.util.Calendar;
import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

/**
 * Static helpers for IMAP strings and dates; all SBStrUtils positions used here are 1-based.
 */
public final class SBIMAPUtils 
{

  /**
   * Index 0 is January, matching the 0-based Calendar.MONTH.
   */
  static String[] MonthStr = new String[12];
  static
  {
	  ArrayHelper.initStrings(MonthStr, 0);
	  MonthStr[0] = "Jan";
	  MonthStr[1] = "Feb";
	  MonthStr[2] = "Mar";
	  MonthStr[3] = "Apr";
	  MonthStr[4] = "May";
	  MonthStr[5] = "Jun";
	  MonthStr[6] = "Jul";
	  MonthStr[7] = "Aug";
	  MonthStr[8] = "Sep";
	  MonthStr[9] = "Oct";
	  MonthStr[10] = "Nov";
	  MonthStr[11] = "Dec";
  }

  /**
   * Any character from this set forces quoteStringIfNeed to quote the string.
   */
  static String specialChars = "(){%*\"\\] ";
  private static final void finalizeImplicit() 
  {
  }

  /**
   * Encodes internal date according to RFC 3501: date_time field
   *   excluding quotes.
   */
  public static final String encodeInternalDate(Date aDate)
  {
    String result;
    result = SBStrUtils.EmptyString;
    // An empty date gives an empty string.
    if (SBDateUtils.isEmptyDateTime(aDate))
      return result;
    Calendar aCal = Calendar.getInstance();
    aCal.setTime(aDate);
    StringBuilder sb = new StringBuilder(30);
    // The day is padded with a space rather than a zero, and the year to four digits with zeros.
    // The fields are read from a Calendar in the default time zone.
    sb.append(SBStrUtils.intToStrPadLeft(aCal.get(Calendar.DAY_OF_MONTH), 2, ' ')).
      append('-').
      append(MonthStr[aCal.get(Calendar.MONTH) + 1 - 1]).
      append('-').
      append(SBStrUtils.intToStrPadLeft(aCal.get(Calendar.YEAR), 4, '0')).
      append(' ').
      append(SBStrUtils.intToStrPadLeft(aCal.get(Calendar.HOUR_OF_DAY), 2, '0')).
      append(':').
      append(SBStrUtils.intToStrPadLeft(aCal.get(Calendar.MINUTE), 2, '0')).
      append(':').
      append(SBStrUtils.intToStrPadLeft(aCal.get(Calendar.SECOND), 2, '0')).
      append(" +0000");
    result = sb.toString();
    return result;
  }

  /**
   * Returns N for a literal header "{N}", optionally followed by CRLF. For example, "{12}" and
   * "{12}\r\n" both give 12, and "{1x}" gives -1.
   */
  public static final int isLiteralToken(String token)
  {
	    int result;
	    int tokenLen;
	    int char$;
	    char testChar;
	    boolean fIsLiteral;
	    tokenLen = token == null ? 0 : token.length();
	    result = -1;
	    // Tokens shorter than two characters are never literals.
	    fIsLiteral = tokenLen + 1 <= 2 ? false : true;
	    // char$ is the 1-based position under test; position 1 holds the opening brace.
	    char$ = 2;
	    if (fIsLiteral)
	    {
	      testChar = token.charAt(0);
	      if (testChar != 0x7B)
	        fIsLiteral = false;
	    }
	    while (fIsLiteral)
	    {
	      if (tokenLen + 1 > char$)
	      {
	        testChar = token.charAt(char$ - 1);
	        if (testChar >= 0x30 && testChar <= 0x39)
	        {
	          char$ = char$ + 1;
	          continue;
	        }
	        if (testChar == 0x7D)
	        {
	          if (tokenLen == char$)
	            break;
	          // the closing brace may be followed by CRLF only
	          if ((tokenLen - 2 == char$) && (token.charAt(char$) == 13) && (token.charAt(char$ + 1) == 10))
	            break;
	        }
	        fIsLiteral = false;
	      }
	      else
	        break;
	    }
	    if (fIsLiteral)
	    {
	      // Digits run from position 2 up to the character before the brace.
	      result = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(token, 2, char$ - 2), -1);
	    }
	    return result;
  }

  /**
   * Quotes a string: escapes backslashes and quote characters and
   *   surrounds the string by quotes.
   */
  public static final String quoteString(String aStr, char qt)
  {
    String[] str;
    int i;
    str = new String[1];
    str[0] = aStr;
    char quoteChar = qt;
    for (i = 1; i <= (str[0] == null ? 0 : str[0].length()); i++)
    {
      char curChar = str[0].charAt(i - 1);
      // The backslash is inserted before the current character, and i skips past that character so
      // it is not escaped again. For example, ab"c gives "ab\"c".
      if (curChar == '\\' || curChar == quoteChar)
      {
        str[0] = SBStrUtils.stringInsert(str[0], i, '\\');
        i = i + 1;
      }
    }
    // surrounds the string by quotes
    str[0] = SBStrUtils.stringInsert(str[0], 1, quoteChar);
    str[0] = SBStrUtils.stringInsert(str[0], (str[0] == null ? 0 : str[0].length()) + 1, quoteChar);
    return str[0];
  }

  /**
   * Checks if the string needs to be quoted, and qotes it if so.
   * @param aStr string to check
   * @returns possibly, quoted string.
   *   No quotes are added if the string does not need to be quoted.
   */
  public static final String quoteStringIfNeed(String aStr)
  {
    String result;
    boolean fNeedsQuoting;
    int i, hbound;
    result = aStr;
    // An empty or null input gives the quoted empty string "".
    if (SBStrUtils.stringIsEmpty(result))
    {
      result = "\"\"";
      return result;
    }
    // Evaluate if the string needs quoting
    //   Check for atom-specials using the "specialChars" string,
    //   aStr can be an atom if all the characters are not atom-special
    //   [ RFC 3501 : 9. Formal Syntax]
    fNeedsQuoting = false;
    for (i = 1, hbound = (result == null ? 0 : result.length()); i <= hbound; i++)
    {
      // stringIndexOf is 1-based, so a value below 1 means the character is not special. For
      // example, INBOX stays as it is, while My Folder gets quoted.
      if (SBStrUtils.stringIndexOf(specialChars, result.charAt(i - 1)) < 1)
        continue;
      fNeedsQuoting = true;
      break;
    }
    if (fNeedsQuoting)
    {
      String[] binput = new String[1];
      ArrayHelper.initStrings(binput, 0);
      binput[0] = result;
      SBUtils.releaseString(binput);
      result = quoteString(result, '\"');
    }
    return result;
  }

  /**
   * Unquotes string. No checking is performed if fIsUnquoted is true.
   *   e.g.
   *   "abc"
   *   "ab\"cd"
   *   "ab\\cd"
   */
  public static final String unQuoteString(String aStr, boolean fIsUnquoted)
  {
    String result;
    result = aStr;
    // Strips the first and last characters without checking that they are quotes.
    if (!fIsUnquoted)
      result = SBStrUtils.stringSubstring(result, 2, (result == null ? 0 : result.length()) - 2);
    for (int strlen = 1; strlen < (result == null ? 0 : result.length()); strlen++)
    {
      // After a backslash is removed, the loop moves past the character that followed it, so an
      // escaped backslash survives as one. The bound is below the length, so a backslash in the
      // final position is kept.
      if (result.charAt(strlen - 1) == '\\')
        result = SBStrUtils.stringRemove(result, strlen, 1);
    }
    return result;
  }

}
