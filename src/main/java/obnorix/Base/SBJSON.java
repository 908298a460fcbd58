package obnorix.Base;

import app.crypto.support.ArrayHelper;

public final class SBJSON {

  static boolean Initialized = false;
  public static String CJsonMimeType = "application/json";
  static final String CRLF = "\r\n";
  static final String ValueNull = "null";
  static final String ValueTrue = "true";
  static final String ValueFalse = "false";
  static final String SUnexpectedEndOfString = "Unexpected end of quoted string at position %d";
  static final String SUnexpectedChar = "\"%s\" expected but \"%s\" found at position %d";
  static final String SUnknownEscapeSequence = "Unknown escape sequence at position %d";
  static final String SEmptyValueName = "Empty value name not allowed";
  static final String SNilValue = "Nil values not allowed";
  static final String SInvalidBooleanValue = "Invalid boolean value [%s]";
  static final String SInvalidNumberValue = "\"%s\" is not a valid number at position %d";
  static final String SInvalidJsonObjectFormat = "Invalid JSON object format at position %d";
  static final String SInvalidValueFormat = "Invalid JSON value format at position %d";
  static final String SJsonObjectExpected = "Not expected type of the value";
  static final String SInvalidRoot = "Invalid class of JSON root element (%s)";
  static final String SInvalidObjectIndex = "Value index out of bounds: %d";
  static final String SInvalidArrayIndex = "Array index out of bounds: %d";
  static final String SInvalidValueType = "Not expected type of the value";
  static final String SInvalidCharacter = "Invalid character \"%s\" at position %d";
  static final String SUnknownEncoding = "Unknown encoding detected";
  static final String SUnsupportedEncoding = "Unsupported encoding detected %s";
  static final String SInvalidJsonTextFormat = "Invalid JSON text format";
  static final String SNameNotFound = "Name \"%s\" was not found";
  public static final String quoteString(String value)
  {
    String result = null;
    java.lang.StringBuilder sb = new java.lang.StringBuilder("\"");
    int i = 0, cnt = 0;
    if (value == null)
      cnt = 0;
    else
      cnt = value.length();
    if (cnt >= 1)
    {
      i = -1;
      do
      {
        i++;
      {
        char c = value.charAt(i);
        if (!allowedChar((char)c))
        {
          switch ((char)c)
          {
            case 8:
              sb.append("\\b");
              break;
            case 9:
              sb.append("\\t");
              break;
            case 10:
              sb.append("\\n");
              break;
            case 12:
              sb.append("\\f");
              break;
            case 13:
              sb.append("\\r");
              break;
            case 34:
              sb.append("\\\"");
              break;
            case 47:
              sb.append("\\/");
              break;
            case 92:
              sb.append("\\\\");
              break;
            default:
              sb.append("\\u");
              sb.append(SBUtils.intToHex(value.charAt(i), 4));
              break;
          }
        }
        else
          sb.append(value.charAt(i));
      }
      }
      while (cnt > i + 1);
    }
    sb.append((char)0x22);
    result = sb.toString();
    return result;
  }

  /**
   * Passes space, '!', 35..91 and everything from 93 up, including non-ASCII. Rejects control
   * characters below 32, '"' and '\\'.
   */
  public static final boolean allowedChar(char c)
  {
    boolean result = false;
    result = (char)c == 32 || 
         (char)c == 33 || 
        ((char)c >= 35 && (char)c <= 91) || 
        ((char)c >= 93);
    return result;
  }

  /**
   * position is 1-based and updated in place. It must point at the opening quote, and on return it
   * points just past the closing one. Reaching length without a closing quote throws EElJsonError.
   */
  public static final String extractQuotedString(final String s, int[] position, int length)
  {
    StringBuilder sb = new StringBuilder();
    if (s.charAt(position[0] - 1) != (char)0x22)
      throw new EElJsonError(
        SBStrUtils.format(
          SUnexpectedChar, 
          new Object[] {new Character((char)0x22), new Character(s.charAt(position[0] - 1)), 
          position[0]}));
    position[0] = position[0] + 1;
    while (position[0] <= length)
    {
      switch (s.charAt(position[0] - 1))
      {
        case 34:
          position[0] = position[0] + 1;
          return sb.toString();
        case 92:
        {
          position[0] = position[0] + 1;
          if (position[0] > length)
            throw new EElJsonError(
              SBStrUtils.format(
                SUnexpectedEndOfString, 
                new Object[] {position[0]}));
          char ch = 0;
          switch (s.charAt(position[0] - 1))
          {
            case 34:
              ch = 0x22; break;
            case 47:
              ch = 0x2F; break;
            case 92:
              ch = 0x5C; break;
            case 98:
              ch = 0x08; break;
            case 102:
              ch = 0x0C; break;
            case 110:
              ch = 0x0A; break;
            case 114:
              ch = 0x0D; break;
            case 116:
              ch = 0x09; break;
            case 117:
            {
              // Hex number
              if (length - position[0] < 4)
                throw new EElJsonError(
                  SBStrUtils.format(
                    SUnknownEscapeSequence, 
                    new Object[] {position[0] - 1}));
              else
              {
                char unicode[]={(char)0};
                if (!tryStrToChar(SBStrUtils.stringSubstring(s, position[0] + 1, 4), unicode))
                  throw new EElJsonError(
                    SBStrUtils.format(
                      SUnknownEscapeSequence, 
                      new Object[] {position[0] - 1}));
                ch = unicode[0];
                // This leaves position on the last hex digit; the common step below moves past it.
                position[0] = position[0] + 4;
              }
              break;
            }
            default:
              throw new EElJsonError(
                SBStrUtils.format(
                  SUnknownEscapeSequence, 
                  new Object[] {position[0] - 1}));
          }
          sb.append(ch);
          break;
        }
        default:
          sb.append(s.charAt(position[0] - 1));
          break;
      }
      // next char
      position[0] = position[0] + 1;
    }
    throw new EElJsonError(
      SBStrUtils.format(
        SUnexpectedEndOfString, 
        new Object[] {position[0]}));
  }

  /**
   * Initialized is set before internalInitialize runs, so a nested call returns at once.
   */
  public static final void initialize()
  {
    if (!Initialized)
    {
      Initialized = true;
      internalInitialize();
    }
  }

  public static final void internalInitialize()
  {
  }

  /**
   * position is 1-based and is advanced past spaces, CR, LF and tabs. Returns whether a character
   * remains within stringLen, which must not exceed s.length().
   */
  public static final boolean skipWhitespaces(final String s, int[] position, int stringLen)
  {
    while (position[0] <= stringLen && isWhitespace(s.charAt(position[0] - 1)))
    position[0]++;
    return position[0] <= stringLen;
  }

  public static final boolean isWhitespace(char c)
  {
    boolean result = false;
    result = ((char)c == 32 || (char)c == 13 || (char)c == 10 || (char)c == 9);
    return result;
  }

  /**
   * These are the characters that can follow an unquoted value: comma, ']', '}' or whitespace.
   */
  public static final boolean isEndChar(char c)
  {
    boolean result = false;
    result = ((char)c == 44 || (char)c == 93 || (char)c == 125 || isWhitespace((char)c));
    return result;
  }

  /**
   * Values equal to their truncation print through int without a fraction, so 3.0 gives "3" while
   * 2.5 gives "2.5".
   */
  public static final String numberToStr(double value)
  {
    if (ArrayHelper.trunc(value) != value)
      return Double.toString(value);
    else
      return Integer.toString((int)ArrayHelper.trunc(value));
  }

  /**
   * Result is cleared first, so it stays 0 on failure. On success the parsed int is cut to its low
   * 16 bits.
   */
  public static final boolean tryStrToChar(final String s, char[] Result)
  {
    boolean result = false;
    String[] s2 = new String[1];
    ArrayHelper.initStrings(s2, 0);
    Result[0] = Result[0] = (char)0;
    s2[0] = "";
    ArrayHelper.concatStrings("$", s, s2);
    int[] v = new int[1];
    result = SBStrUtils.tryStrToInt(s2[0], v);
    if (result)
      Result[0] = (char)v[0];
    return result;
  }

  /**
   * Invalid text throws NumberFormatException and null throws NullPointerException.
   */
  public static final double strToNumber(final String s)
  {
    double result = 0.0D;
    result = Double.parseDouble(s);
    return result;
  }

  /**
   * Result stays 0.0 unless parsing succeeds. A parse exception is rethrown only when
   * SBBaseClasses.defaultExceptionHandler returns true; otherwise false is returned.
   */
  public static final boolean tryStrToNumber(final String s, double[] Result)
  {
    boolean result = false;
    Result[0] = 0.0D;
    try
    {
      {
      Result[0] = Double.parseDouble(s);
        result = true;
      }
    }
    catch (Exception e)
    {
      if (SBBaseClasses.defaultExceptionHandler(e, ""))
        throw e;
    }
    return result;
  }

}
