/*
 * Holds an OS/2 metrics table as Java primitives: signed shorts for the 16-bit values and ints for
 * the 32-bit ones, with some byte groups packed into wider fields. fpcDeepCopy copies all
 * forty-one fields by value, so the destination shares nothing with the source.
 */
package obnorix.PDF;

import app.crypto.support.Copyable;

/* package */final class TElOTFOS2Table extends Copyable  {
  public short Version;
  public short xAvgCharWidth;
  public short usWeightClass;
  public short usWidthClass;
  public short fsType;
  public short ySubscriptXSize;
  public short ySubscriptYSize;
  public short ySubscriptXOffset;
  public short ySubscriptYOffset;
  public short ySuperscriptXSize;
  public short ySuperscriptYSize;
  public short ySuperscriptXOffset;
  public short ySuperscriptYOffset;
  public short yStrikeoutSize;
  public short yStrikeoutPosition;
  public short sFamilyClass;
  /**
   * panose0, panose4 and panose8 together span 4 + 4 + 2 = 10 bytes, packed into an int, an int
   * and a short.
   */
  public int panose0;
  public int panose4;
  public short panose8;
  /**
   * These are signed ints, so a value with bit 31 set, such as 0x80000000, reads as -2147483648;
   * test bits with masks rather than checking the sign.
   */
  public int ulUnicodeRange1;
  public int ulUnicodeRange2;
  public int ulUnicodeRange3;
  public int ulUnicodeRange4;
  public int achVendID;
  public short fsSelection;
  /**
   * Character indexes are shorts, so a value of 0xFFFF reads as -1; mask it before comparing with
   * a character code.
   */
  public short usFirstCharIndex;
  public short usLastCharIndex;
  public short sTypoAscender;
  public short sTypoDescender;
  public short sTypoLineGap;
  /**
   * These are signed shorts, so a usWinAscent of 0x8000 reads as -32768; use usWinAscent & 0xFFFF,
   * giving 32768, wherever a magnitude is needed.
   */
  public short usWinAscent;
  public short usWinDescent;
  public int ulCodePageRange1;
  public int ulCodePageRange2;
  public short sxHeight;
  public short sCapHeight;
  public short usDefaultChar;
  public short usBreakChar;
  public short usMaxContext;
  public short usLowerOpticalPointSize;
  public short usUpperOpticalPointSize;
  
  @Override
  public final void fpcDeepCopy(Copyable __Dest) {
    // A field added above must also be copied in this method, or a copy keeps the destination's
    // earlier value for it.
    TElOTFOS2Table __DestT = (TElOTFOS2Table) __Dest;
    __DestT.Version = Version;
    __DestT.xAvgCharWidth = xAvgCharWidth;
    __DestT.usWeightClass = usWeightClass;
    __DestT.usWidthClass = usWidthClass;
    __DestT.fsType = fsType;
    __DestT.ySubscriptXSize = ySubscriptXSize;
    __DestT.ySubscriptYSize = ySubscriptYSize;
    __DestT.ySubscriptXOffset = ySubscriptXOffset;
    __DestT.ySubscriptYOffset = ySubscriptYOffset;
    __DestT.ySuperscriptXSize = ySuperscriptXSize;
    __DestT.ySuperscriptYSize = ySuperscriptYSize;
    __DestT.ySuperscriptXOffset = ySuperscriptXOffset;
    __DestT.ySuperscriptYOffset = ySuperscriptYOffset;
    __DestT.yStrikeoutSize = yStrikeoutSize;
    __DestT.yStrikeoutPosition = yStrikeoutPosition;
    __DestT.sFamilyClass = sFamilyClass;
    __DestT.panose0 = panose0;
    __DestT.panose4 = panose4;
    __DestT.panose8 = panose8;
    __DestT.ulUnicodeRange1 = ulUnicodeRange1;
    __DestT.ulUnicodeRange2 = ulUnicodeRange2;
    __DestT.ulUnicodeRange3 = ulUnicodeRange3;
    __DestT.ulUnicodeRange4 = ulUnicodeRange4;
    __DestT.achVendID = achVendID;
    __DestT.fsSelection = fsSelection;
    __DestT.usFirstCharIndex = usFirstCharIndex;
    __DestT.usLastCharIndex = usLastCharIndex;
    __DestT.sTypoAscender = sTypoAscender;
    __DestT.sTypoDescender = sTypoDescender;
    __DestT.sTypoLineGap = sTypoLineGap;
    __DestT.usWinAscent = usWinAscent;
    __DestT.usWinDescent = usWinDescent;
    __DestT.ulCodePageRange1 = ulCodePageRange1;
    __DestT.ulCodePageRange2 = ulCodePageRange2;
    __DestT.sxHeight = sxHeight;
    __DestT.sCapHeight = sCapHeight;
    __DestT.usDefaultChar = usDefaultChar;
    __DestT.usBreakChar = usBreakChar;
    __DestT.usMaxContext = usMaxContext;
    __DestT.usLowerOpticalPointSize = usLowerOpticalPointSize;
    __DestT.usUpperOpticalPointSize = usUpperOpticalPointSize;
  }
  
  public TElOTFOS2Table() {
    super();
  }
  
  public static void fpc_init_typed_consts_helper() {
  }
  
  static {
    fpc_init_typed_consts_helper();
  }
}
