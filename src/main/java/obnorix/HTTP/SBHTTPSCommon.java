/*
 * Holds the HTTP error codes and their texts, gzip header flag masks, and helpers for parsing raw
 * HTTP headers, time strings, method names and multipart boundary characters. Loading the class
 * runs the static block, which fills ErrorDescriptions before calling internalInitialize, so
 * registerErrors hands the filled texts to SBErrors. httpHeaderGetDelimiter finds where a header
 * block ends and picks its line ending, which is the kind of delimiter splitHeaders takes to cut
 * the block into NAME=value entries. The public flag G_TolerateBadHTTPEOLs is global state read by
 * the delimiter search.
 */
package obnorix.HTTP;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBErrors;
import obnorix.Base.SBHTTPSConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStringList;
import obnorix.Base.TimeSpan;

public final class SBHTTPSCommon
{

/**
 * The HTTP codes are built from these two values: 0x18000 + 0x0800 + 1 = 100353, which is
 * SB_HTTP_ERROR_FIRST.
 */
public final static short  ERROR_HTTP_PROTOCOL_ERROR_FLAG = 0x0800;
public final static int    ERROR_FACILITY_HTTP            = 0x18000;


/**
 * FIRST and LAST bound the range registered with SBErrors and size ErrorDescriptions as LAST -
 * FIRST + 1 = 11 entries, so a new code needs LAST moved and a matching description added.
 */
public final static int SB_HTTP_ERROR_FIRST                       = 100353;
public final static int SB_HTTP_ERROR_CONNECT_FAILED              = 100353;
public final static int SB_HTTP_ERROR_REQUEST_NOT_COMPLETED       = 100354;
public final static int SB_HTTP_ERROR_INVALID_PROTOCOL_IN_URI     = 100355;
public final static int SB_HTTP_ERROR_DATETIME_PARSING_ERROR      = 100356;
public final static int SB_HTTP_ERROR_COMPRESSION_ERROR           = 100357;
public final static int SB_HTTP_ERROR_AUTH_FAILURE                = 100358;
public final static int SB_HTTP_ERROR_CANT_PARSE_RESPONSE         = 100359;
public final static int SB_HTTP_ERROR_CANT_PARSE_REQUEST          = 100360;
public final static int SB_HTTP_ERROR_UNKNOWN_TRANSFER_ENCODING   = 100361;
public final static int SB_HTTP_ERROR_TRANSFER_DECODING           = 100362;
public final static int SB_HTTP_ERROR_CONNECT_LOST_UNEXPECTEDLY   = 100363;
public final static int SB_HTTP_ERROR_LAST                        = 100363;

// GZIP constants

public final static byte COMMENT   = (byte)16;	
/**
 * Bit masks for the flag byte of a gzip member header: 2 header CRC, 4 extra field, 8 original
 * file name, 16 comment.
 */
public final static byte EXTRA_FIELD = (byte)4;
public final static byte HEAD_CRC = (byte)2;
public final static byte ORIG_NAME = (byte)8;
/**
 * 224 is 0xE0, the top three bits of the flag byte.
 */
public final static byte RESERVED = (byte)(224);

public final static String SCannotParseGZHeader = "Invalid GZIP header.";
public final static String SCannotInflateCompressedData = "Cannot inflate compressed data.";

public final static String SUnsupportedMultipartFormat  =
  "This format is not supported. Please use MultipartResponse property instead.";

static final String SInvalidMultipartFormContent = "Error parsing multipart content.";

/**
 * Indexed by code minus SB_HTTP_ERROR_FIRST, so slot 0 is CONNECT_FAILED and slot 10 is
 * CONNECT_LOST_UNEXPECTEDLY.
 */
static AnsiString[] ErrorDescriptions = new AnsiString[SB_HTTP_ERROR_LAST-SB_HTTP_ERROR_FIRST+1];

/**
 * When true, a header block ending in CRLFCRLF whose earlier lines end in a bare LF or CR gets
 * that bare ending as its delimiter.
 */
public static boolean G_TolerateBadHTTPEOLs = false;

static
{
  ArrayHelper.fillArray(ErrorDescriptions, 0);
  ErrorDescriptions[0] = AnsiString.of("Failed to connect to remote host");
  ErrorDescriptions[1] = AnsiString.of("Communication failed for unidentified reason during sending request or retrieving response");
  ErrorDescriptions[2] = AnsiString.of("The provided URL has invalid protocol identifier (i.e. not HTTP and not HTTPS)");
  ErrorDescriptions[3] = AnsiString.of("The response header contains unparseable date/time values");
  ErrorDescriptions[4] = AnsiString.of("Error happened when trying to decompress incoming data or when trying to compress outgoing data");
  ErrorDescriptions[5] = AnsiString.of("Error happened during authentication process");
  ErrorDescriptions[6] = AnsiString.of("Response headers could not be parsed by the client");
  ErrorDescriptions[7] = AnsiString.of("Client request headers could not be parsed by the server");
  ErrorDescriptions[8] = AnsiString.of("Unknown transfer encoding");
  ErrorDescriptions[9] = AnsiString.of("Error while decoding response Transfer-Encoding");
  ErrorDescriptions[10] = AnsiString.of("Connection lost unexpectedly");	
  
  // Must follow the assignments above, because registration copies the descriptions as they stand
  // at this point.
  internalInitialize();
}
   
  public static final String[] getErrorDescriptions()
  {
    String[] Result = new String[0];
    ArrayHelper.prepareArray(Result, 0);
    String[] tempvar = new String[SB_HTTP_ERROR_LAST + 1 - SB_HTTP_ERROR_FIRST];
    ArrayHelper.prepareArray(tempvar, 0);
    Result = (String[])ArrayHelper.copyArray(Result, tempvar, false, true);
    int last = ((Result != null) ? Result.length : 0) - 1;
    for (int i = 0; i <= last; i++)
      Result[i] = ArrayHelper.toText(ErrorDescriptions[i]);
    return Result;
  }

  /**
   * Maps ordinals 0..7 to GET, POST, HEAD, OPTIONS, DELETE, TRACE, PUT, CONNECT in that order; any
   * other ordinal yields an empty string, so reordering TSBHTTPMethod changes the names produced.
   */
  public static final String getHTTPMethodString(TSBHTTPMethod Method)
 
  {
   String Result; 
   switch (Method.fpcOrdinal())
  {
    case 0: 
    {
      Result = "GET";
      break;
    }
    case 1: 
    {
      Result = "POST";
      break;
    }
    case 2: 
    {
      Result = "HEAD";
      break;
    }
    case 3: 
    {
      Result = "OPTIONS";
      break;
    }
    case 4: 
    {
      Result = "DELETE";
      break;
    }
    case 5: 
    {
      Result = "TRACE";
      break;
    }
    case 6: 
    {
      Result = "PUT";
      break;
    }
    case 7: 
    {
      Result = "CONNECT";
      break;
    }
    default: 
    {
      Result = "";
      break;
    }
  }
  return Result;   
  }
 
  
  /**
   * Compares S with each entry of SBHTTPSConstants.Months in turn and returns its 1-based
   * position, 1..12, or 0 when none matches; a match on the third entry gives 3.
   */
  public static final int getMon(String S)  
  {
    int Result = 0;
    int i = 0;
    do
    {
      i += 1;
      if (SBStrUtils.compareStr(S, SBHTTPSConstants.Months[i - 1]) == 0)
      {
        Result = i;
        break;
      }
    }
    while (i < 12);
    return Result;
    
  }
    
  /**
   * Same search over the 7 WeekDays entries, giving 1..7 or 0.
   */
  public static final int getWeekDay(String S)
  {
    int Result = 0; 
    int i = 0; 
    do 
    { 
    	i++ ;
    	if (SBStrUtils.compareStr(S, SBHTTPSConstants.WeekDays[i - 1])==0) 
    	{
    		Result = i ;
    		break;
    	}
    }
    while (i < 7);  
    return Result;

  }
 
  public static final void internalInitialize()
  {
    registerErrors();
  } 

  
  /**
   * True for ASCII letters, digits, space and ' ( ) + _ , - . / : = ?; every other character,
   * non-ASCII letters included, gives false.
   */
  public static final boolean isBoundaryChar(char C)
  {
    return C >= 'a' && C <= 'z' || C >= 'A' && C <= 'Z' || C >= '0' && C <= '9' || C == ' ' || C == '\'' || C == '(' || C == ')' || C == '+' || C == '_' || C == ',' || C == '-' || C == '.' || C == '/' || C == ':' || C == '=' || C == '?';
    
  }
 
  /**
   * Same search as getWeekDay, but over the WkDays table.
   */
  public static final int getWkDay(String S)
  {
    int Result = 0; 
    int i = 0; 
    do 
    { 
    	i++ ;
    	if (SBStrUtils.compareStr(S, SBHTTPSConstants.WkDays[i - 1])==0) 
    	{
    		Result = i ;
    		break;
    	}
    }
    while (i < 7);
    return Result;
  }

  public static final void splitHeaders(TElStringList HeaderList, byte[] HeaderText, byte[] Delimiter)
  {
    int CurPos = 0;
    String Name = "";
    String Value = "";
    String Line = "";
    
    int newval = 0;
     
    HeaderList.clear();
    int LimitCal = (HeaderText != null) ? HeaderText.length : 0;
    int LimitCal0 = (Delimiter != null) ? Delimiter.length : 0;
  
    do
    {
      // -1 means no delimiter remains, so this piece runs to the end and the loop stops after it.
      newval = SBStrUtils.sbPos(Delimiter, HeaderText, CurPos);
      if (newval == -1)
        Line = SBUtils.stringOfBytes (SBStrUtils.sbCopy (HeaderText, CurPos, LimitCal - CurPos));

      else
      {
        Line = SBUtils.stringOfBytes (SBStrUtils.sbCopy(HeaderText, CurPos, newval - CurPos));
        // Steps past the delimiter so the next search starts on the following line.
        newval = newval + LimitCal0;
      }
      {
       String[] tempvar0 = new String[1];
       ArrayHelper.prepareArray(tempvar0, 0);
       String[] tempvar1 = new String[1];
       ArrayHelper.prepareArray(tempvar1, 0);
       boolean split = SBStrUtils.stringSplitPV(Line, tempvar0, tempvar1, ':');
       Name =  tempvar0[0];
       Value =  tempvar1[0];
       if (split)
       {
       Name = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(Name));
       Value = SBStrUtils.stringTrim(Value);
       {
        String[] output = new String[1];
        ArrayHelper.prepareArray(output, 0);
        output[0] = "";
        String[] tempres0 = new String[3];
        ArrayHelper.prepareArray(tempres0, 0);
        tempres0[0] = Name;
        tempres0[1] = "=";
        tempres0[2] = Value;
        ArrayHelper.concatArrays(output, tempres0);
        HeaderList.add(output[0]);
       }
       }
       else
       {
       Name = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(Line));
       HeaderList.add(Name);
       }
      }
      CurPos = newval;
    }
    while(! (newval == -1));
  
    String[] tempvar2 = new String[1];
    ArrayHelper.prepareArray(tempvar2, 0);
    tempvar2[0] = Line;
    SBUtils.releaseString(tempvar2);
    String[] tempvar3 = new String[1];
    ArrayHelper.prepareArray(tempvar3, 0);
    tempvar3[0] = Name;
    SBUtils.releaseString(tempvar3);
    String[] tempvar4 = new String[1];
    ArrayHelper.prepareArray(tempvar4, 0);
    tempvar4[0] = Value;
    SBUtils.releaseString(tempvar4); 
  }

    
  /**
   * Searches data[initpos, initpos+length) for CRLFCRLF, then LFLF, storing the match offset in
   * posout[0]. On success delimiterSrc[0] gets the matching line ending, delimiter[0] a copy, and
   * the result is true; if neither fits the window it returns false and leaves both arrays unset.
   */
  public static final boolean httpHeaderGetDelimiter(byte[] data,int initpos, int length, byte[][] delimiter, byte[][] delimiterSrc, int[] posout)
                  {
                          boolean result = false;
                          int pos = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.CRLFCRLFByteArray), data, initpos);
                          posout[0] = pos;
                          // The whole 4-byte sequence must lie in the window: with initpos 0 and
                          // length 10, a match at 6 covers bytes 6..9 and passes, one at 7 fails.
                          if (pos < 0 || pos > (initpos + length) - 4)
                          {
                                  pos = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.LFLFByteArray), data, initpos);
                                  posout[0] = pos;
                                  if (pos < 0 || pos > (length + initpos) - 2)
                                    return result;
                                 
                                  delimiterSrc[0] = TByteArrayConst.assign_2(SBConstants.LFByteArray);
                          }
                          else
                          {
                                  delimiterSrc[0] = TByteArrayConst.assign_2(SBConstants.CRLFByteArray);
                          }
                          delimiter[0] = SBBufferUtils.cloneArray(delimiterSrc[0]);
                  
                          // If the first CRLF in data is the one ending the headers, the earlier
                          // lines used another ending, so an earlier bare LF, or else a bare CR,
                          // becomes delimiter[0] while delimiterSrc[0] stays CRLF. "A: 1\nB:
                          // 2\r\n\r\n" has both at 9 and an LF at 4, giving LF.
                          if (G_TolerateBadHTTPEOLs && (delimiterSrc[0] != null && delimiterSrc[0].length == 2))
                          {
                                  int crlfpos = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.CRLFByteArray), data, initpos);
                                  if (posout[0] == crlfpos)
                                  {
                                    pos = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.LFByteArray), data, initpos);
                                    if (!(pos < 0 || pos >= crlfpos))
                                    {
                                            delimiter[0] = TByteArrayConst.assign_2(SBConstants.LFByteArray);
                                    }
                                    else
                                    {
                                            pos = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.CRByteArray), data, initpos);
                                            if (pos >= 0 && pos < crlfpos)
                                            {
                                                    delimiter[0] = TByteArrayConst.assign_2(SBConstants.CRByteArray);
                                            }
                                    }
                                  }
                          }
                    
                          result = true;
                          return result;
                  }
    
  public static final void registerErrors()
  {
    String[] E = new String[0];
    ArrayHelper.prepareArray(E, 0);
    E = getErrorDescriptions();
    SBErrors.registerErrors(E, SB_HTTP_ERROR_FIRST, SB_HTTP_ERROR_LAST);
    String[][] tempvar0 = new String[1][];
    ArrayHelper.prepareNested(tempvar0, 0);
    tempvar0[0] = E;
    SBUtils.releaseArray(tempvar0);    
  }
  
  /**
   * Parses a trimmed "h:m:s" string of 5 to 8 characters, such as "1:2:3" or "12:34:56", into a
   * TimeSpan of hours, minutes and seconds; a wrong length or missing colon raises EElHTTPSError
   * with SB_HTTP_ERROR_DATETIME_PARSING_ERROR.
   */
  public static final TimeSpan strToTimeEx(String S)
  {
    TimeSpan Result;
    int fpcret = 0;

    short[] E = new short[0];
    {
     String text = SBStrUtils.stringTrim(S);
     short[] tempvar = new short[3];
     E = (short[])ArrayHelper.copyArray(E, tempvar, false, true);
     if (((text != null) ? text.length() : 0) < 5 || ((text != null) ? text.length() : 0) > 8)
       throw new EElHTTPSError(SBHTTPSCommon.SB_HTTP_ERROR_DATETIME_PARSING_ERROR, "Invalid date/time parameter");
     int i = 0;
     try
     {
       {
         // Each pass takes the field before the next colon: "12:34:56" gives E[0] = 12, then E[1]
         // = 34, leaving "56" for E[2] after the loop.
         for (i = 0; i < 2; i++)
         {
           fpcret = SBStrUtils.stringIndexOf(text, ':');

           if (fpcret < 1)
             throw new EElHTTPSError(SBHTTPSCommon.SB_HTTP_ERROR_DATETIME_PARSING_ERROR, "Invalid date/time parameter");
           
           // Keeps the low 16 bits, read back unsigned when the TimeSpan is built, so 70000
           // becomes 4464.
           E[i] = (short)(0xFFFFFFFF & SBStrUtils.strToInt(SBStrUtils.stringSubstring(text, 1, fpcret - 1)));
           text = SBStrUtils.stringSubstring(text, fpcret + 1);
         }
         E[i] = (short)(0xFFFFFFFF & SBStrUtils.strToInt(text));
       }
     }
     catch(RuntimeException E2)
     {
       // Failures go to defaultExceptionHandler first; when it returns false they become a
       // date/time parsing error, otherwise the original exception is rethrown.
       if (!SBBaseClasses.defaultExceptionHandler(E2, ""))
         throw new EElHTTPSError(SBHTTPSCommon.SB_HTTP_ERROR_DATETIME_PARSING_ERROR, "Invalid date/time parameter");
       else throw E2;
     }

     Result = new TimeSpan((int)(0xFFFF & E[0]), (int)(0xFFFF & E[1]), (int)(0xFFFF & E[2])); 
    }
    short[][] tempvar2 = new short[1][];
    ArrayHelper.prepareNested(tempvar2, 0);
    tempvar2[0] = E;
    SBUtils.releaseArray(tempvar2);   
    return Result;
    
  }
 
  /**
   * Returns the offset of the first zero byte at or after start, or b.length if none; a null array
   * or a start at or past the end returns start.
   */
  public static final int findZero(byte[] b, int start)
  {
    int Result;
    Result = start;
    while (((b != null) ? b.length : 0) > Result && (((int)(0xFF & b[Result])) != 0))
      Result += 1;
    return Result;
    
  }
      
    private static final void SBHTTPSCOMMON_$$_finalize_implicit()
    {
    }
    
}
