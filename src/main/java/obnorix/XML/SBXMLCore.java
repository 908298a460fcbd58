package obnorix.XML;

import obnorix.Base.TElStream;

/**
 * The XML parser's character tables: a property word for each UTF-16 unit, read by
 * TElXMLParser's getWhile/getUntil masks, the markup openings that checkForMulti tells apart by
 * index, the load-mode mask, and the qualified-name helpers.
 */
public final class SBXMLCore {

  /** Property bits of XMLCharProps, as the parser's masks use them. */
  static final int cpBlank = 1;
  static final int cpLetter = 2;
  static final int cpDigit = 4;
  static final int cpBaseChar = 8;
  static final int cpIdeographic = 0x10;
  static final int cpCombining = 0x20;
  static final int cpExtender = 0x40;
  static final int cpNameChar = 0x80;
  static final int cpNameStart = 0x100;
  /** PubidChar without the apostrophe, for a literal in single quotes. */
  static final int cpPubidApos = 0x400;
  static final int cpPubid = 0x800;
  static final int cpDecDigit = 0x1000;
  static final int cpHexDigit = 0x2000;
  static final int cpEncName = 0x8000;
  static final int cpVersionNum = 0x10000;
  /** Where a run of text stops: markup or a reference. */
  static final int cpTextEnd = 0x20000;
  /** Where an attribute value in double quotes stops. */
  static final int cpQuotEnd = 0x40000;
  /** Where an attribute value in single quotes stops. */
  static final int cpAposEnd = 0x80000;

  /** Load mode that keeps CDATA (1), comments (2) and text (4) in memory. */
  public static final short LoadAllData = 7;

  public static int[] XMLCharProps = new int[65536];
  public static boolean XMLCharPropsInitialized = false;

  /**
   * The markup openings by the index that the parser's callers pass to checkForMulti: 3 a
   * reference, 4 a start tag, 7 an end tag, 8 a processing instruction, 9 a CDATA section, 10 a
   * comment, 35 a document type. The other places stay empty and never match.
   */
  public static String[] ExpectationsArray = new String[36];
  public static byte[] ExpectationLengthArray = new byte[36];

  static {
    java.util.Arrays.fill(ExpectationsArray, "");
    ExpectationsArray[3] = "&";
    ExpectationsArray[4] = "<";
    ExpectationsArray[7] = "</";
    ExpectationsArray[8] = "<?";
    ExpectationsArray[9] = "<![CDATA[";
    ExpectationsArray[10] = "<!--";
    ExpectationsArray[35] = "<!DOCTYPE";
    for (int i = 0; i < ExpectationsArray.length; i++) {
      ExpectationLengthArray[i] = (byte) ExpectationsArray[i].length();
    }
  }

  private SBXMLCore() {
  }

  public static synchronized void initializeXMLCharProps() {
    if (XMLCharPropsInitialized) {
      return;
    }
    for (int c = 0; c < 65536; c++) {
      char ch = (char) c;
      int p = 0;
      if (ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n') {
        p |= cpBlank;
      }
      if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')) {
        p |= cpLetter;
      }
      if (isXMLDigit(ch)) {
        p |= cpDigit;
      }
      if (isXMLBaseChar(ch)) {
        p |= cpBaseChar;
      }
      if (isXMLIdeographic(ch)) {
        p |= cpIdeographic;
      }
      if (isXMLCombining(ch)) {
        p |= cpCombining;
      }
      if (isXMLExtender(ch)) {
        p |= cpExtender;
      }
      boolean letter = isXMLBaseChar(ch) || isXMLIdeographic(ch);
      if (letter || ch == '_' || ch == ':') {
        p |= cpNameStart;
      }
      if ((p & (cpNameStart | cpDigit | cpCombining | cpExtender)) != 0 || ch == '.' || ch == '-') {
        p |= cpNameChar;
      }
      boolean alnum = (p & cpLetter) != 0 || (ch >= '0' && ch <= '9');
      if (alnum || ch == ' ' || ch == '\r' || ch == '\n' || "-()+,./:=?;!*#@$_%".indexOf(ch) >= 0) {
        p |= cpPubid | cpPubidApos;
      }
      if (ch == '\'') {
        p |= cpPubid;
      }
      if (ch >= '0' && ch <= '9') {
        p |= cpDecDigit | cpHexDigit;
      }
      if ((ch >= 'a' && ch <= 'f') || (ch >= 'A' && ch <= 'F')) {
        p |= cpHexDigit;
      }
      if (alnum || ch == '.' || ch == '_' || ch == '-') {
        p |= cpEncName;
      }
      if (alnum || ch == '.' || ch == '_' || ch == '-' || ch == ':') {
        p |= cpVersionNum;
      }
      if (ch == '<' || ch == '&') {
        p |= cpTextEnd | cpQuotEnd | cpAposEnd;
      }
      if (ch == '"') {
        p |= cpQuotEnd;
      }
      if (ch == '\'') {
        p |= cpAposEnd;
      }
      XMLCharProps[c] = p;
    }
    XMLCharPropsInitialized = true;
  }

  public static boolean isXMLblank(char ch) {
    return ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n';
  }

  /** A-Z or a-z, as the XML declaration's encoding name must start. */
  public static boolean isletter(char ch) {
    return (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z');
  }

  /** Whether ch may start a name: a letter, '_' or ':'. */
  public static boolean isXMLnmtok1(char ch) {
    return isXMLBaseChar(ch) || isXMLIdeographic(ch) || ch == '_' || ch == ':';
  }

  public static boolean isXMLDigit(char ch) {
    return Character.getType(ch) == Character.DECIMAL_DIGIT_NUMBER;
  }

  /** Letters other than the ideographs. */
  public static boolean isXMLBaseChar(char ch) {
    switch (Character.getType(ch)) {
      case Character.UPPERCASE_LETTER:
      case Character.LOWERCASE_LETTER:
      case Character.TITLECASE_LETTER:
      case Character.OTHER_LETTER:
        return !isXMLIdeographic(ch) && !isXMLExtender(ch);
      default:
        return false;
    }
  }

  public static boolean isXMLIdeographic(char ch) {
    return (ch >= 0x4E00 && ch <= 0x9FA5) || ch == 0x3007 || (ch >= 0x3021 && ch <= 0x3029);
  }

  public static boolean isXMLCombining(char ch) {
    int t = Character.getType(ch);
    return t == Character.NON_SPACING_MARK || t == Character.COMBINING_SPACING_MARK
        || t == Character.ENCLOSING_MARK;
  }

  public static boolean isXMLExtender(char ch) {
    return ch == 0x00B7 || ch == 0x02D0 || ch == 0x02D1 || ch == 0x0387 || ch == 0x0640
        || ch == 0x0E46 || ch == 0x0EC6 || ch == 0x3005 || (ch >= 0x3031 && ch <= 0x3035)
        || (ch >= 0x309D && ch <= 0x309E) || (ch >= 0x30FC && ch <= 0x30FE);
  }

  /** The part of a qualified name before its colon, or "" without one. */
  public static String xmlGetPrefix(String name) {
    int i = name == null ? -1 : name.indexOf(':');
    return i < 0 ? "" : name.substring(0, i);
  }

  /** The part of a qualified name after its colon, or the whole name without one. */
  public static String xmlGetLocalName(String name) {
    int i = name == null ? -1 : name.indexOf(':');
    return i < 0 ? (name == null ? "" : name) : name.substring(i + 1);
  }

  /** Fills buf[0] from the stream's current position, as far as the stream holds. */
  public static void readArr(TElStream stream, byte[][] buf) {
    int done = 0;
    while (done < buf[0].length) {
      int n = stream.read(buf[0], done, buf[0].length - done);
      if (n <= 0) {
        break;
      }
      done += n;
    }
  }
}
