package obnorix.XML;

/**
 * W3C date-time profiles the XML date writer and reader use, in the order of their patterns:
 * YYYY, YYYY-MM, YYYY-MM-DD, YYYY-MM-DDThh:mmTZD, YYYY-MM-DDThh:mm:ssTZD,
 * YYYY-MM-DDThh:mm:ss.sTZD (tenths), YYYY-MM-DDThh:mm:ss.sssTZD (milliseconds).
 */
public enum TSBXMLDateTimeFormat {
  xdfYear, xdfYearMonth, xdfDate, xdfDateTime, xdfDateTimeWithSeconds, xdfDateTimeWithSecondFraction,
  xdfDateTimeWithMilliseconds;

  public final int fpcOrdinal() {
    return ordinal();
  }
}
