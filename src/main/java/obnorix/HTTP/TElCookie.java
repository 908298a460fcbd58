/*
 * Holds one HTTP cookie and converts it between three forms. parseServerCookie reads a server
 * cookie string with attributes such as Expires, Max-Age, Domain and Path. loadFromXMLNode and
 * saveToXMLNode map it to and from an XML element's attributes and text. assembleClientCookie
 * builds a client-side cookie string from it. The FIncluded bit mask records which optional
 * attributes were present, and saveToXMLNode writes only attributes whose bit is set, so the mask
 * must stay in step with the fields. compareTo orders cookies by path depth, then name, then
 * domain, and clone and assign copy every field including the mask.
 */
package obnorix.HTTP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TimeSpan;
import obnorix.XML.TElXMLDOMElement;

/**
 * The cookie class.
 */
public class TElCookie extends DestructibleObject
{
	
  /**
   * The cookie comment.
   */
  protected String FComment;
  /**
   * The cookie comment URL.
   */
  protected String FCommentURL;
  /**
   * The cookie expiration date/time.
   */
  protected Date  FExpires;
  /**
   * The domain the cookie can apply to.
   */
  protected String FDomain;
  /**
   * The path the cookie can apply to.
   */
  protected String FPath;
  /**
   * Taken from the HostOnly XML attribute or copied by assign; parseServerCookie leaves it
   * unchanged, and saveToXMLNode writes it only when FIncluded has bit 512.
   */
  protected boolean FHostOnly;
  /**
   * True if the cookie is to be discarded at the end of the session.
   */
  protected boolean FDiscard;
  /**
   * Port text from a PORT attribute; assembleClientCookie adds it only when FVersion is above
   * zero.
   */
  protected String FPort;
  protected boolean FSecure;
  /**
   * The cookie's own version number: set by a VERSION attribute that parses as an integer, and 0
   * after parseServerCookie otherwise.
   */
  protected int   FVersion;
  /**
   * The cookie name.
   */
  protected String FName;
  /**
   * The cookie value.
   */
  protected String FValue;
  /**
   * Bit mask of attributes present: 1 Comment, 2 CommentURL, 4 Expires (also set by Max-Age), 8
   * Discard, 16 Domain, 32 Path, 64 Port, 128 Secure, 256 Version, and in saved XML 512 HostOnly,
   * 1024 HttpOnly, 2048 Format. parseServerCookie sets only the first nine bits, each on the first
   * accepted occurrence, so a repeated attribute is ignored. The higher bits reach this field only
   * through loadFromXMLNode or assign.
   */
  protected int   FIncluded;
  /**
   * True from the constructor; changed only through setPersistent or assign.
   */
  protected boolean FPersistent;
  protected boolean FHttpOnly;
  /**
   * Zero after construction. parseServerCookie starts it at 4, sets 3 when a CommentURL appears,
   * and sets 2 when a Version appears while it is still 4, so a cookie with both attributes ends
   * at 3 whatever their order.
   */
  protected int FFormat;

  /**
   * Orders cookies so deeper paths come first, counting an empty path as one folder; if this path
   * counts 3 folders and the argument's 1, the result is -1. Equal depths fall back to comparing
   * names and then domains with the argument passed first, which reverses the usual string order.
   * The argument is cast to TElCookie, so any other DestructibleObject causes a
   * ClassCastException.
   */
  public final int compareTo(DestructibleObject cookie)
{
int result;
  int c1, c2;
  if (!SBStrUtils.stringIsEmpty(getPath()))
    c1 = SBStrUtils.countFoldersInPath(getPath());
  else
    c1 = 1;
  if (!SBStrUtils.stringIsEmpty(((TElCookie) cookie).getPath()))
    c2 = SBStrUtils.countFoldersInPath(((TElCookie) cookie).getPath());
  else
    c2 = 1;
  if (c2 < c1)
    result = -1;
  else if (c2 > c1)
    result = 1;
  else result = 0;
  if (result == 0)
     result = SBStrUtils.compareStr(((TElCookie) cookie).getName(), this.getName());
  if (result == 0)
     result = SBStrUtils.compareStr(((TElCookie) cookie).getDomain(), this.getDomain());
  return result;
}
    

/**
 * Starts every string field as empty, Expires as SBDateUtils.emptyDateTime(), the mask at 0 and
 * Persistent at true; HostOnly, HttpOnly and Format keep the Java defaults false, false and 0.
 */
public TElCookie()
{
  super();
  setComment ("");
  setCommentURL ("");
  setDomain ("");
  setPath ("");
  setPort ("");
  setSecure (false);
  setVersion (0);
  setDiscard (false);
  setExpires (SBDateUtils.emptyDateTime());
  setName ("");
  setValue ("");

  FIncluded = 0;
  FPersistent = true;
}

/**
 * Reverses saveToXMLNode, taking fields from attributes and the cookie value from the element
 * text. A present Included, Version or Format that fails to parse becomes 0, and a bad Expires
 * becomes the current UTC time, unless defaultExceptionHandler asks for the exception to be
 * rethrown. An empty Included, Version, Format or Expires attribute leaves the existing field
 * untouched.
 */
public final void loadFromXMLNode (TElXMLDOMElement node)
{
  String s;

  // loading the basic properties
  setName (node.getAttribStrings("Name"));

  // Restoring Included matters because the mask decides which attributes a later saveToXMLNode
  // writes back.
  s = node.getAttribStrings("Included");
  if (!SBStrUtils.stringIsEmpty(s))
    try
    {
      FIncluded = SBStrUtils.strToInt(s);
    }
    catch (Exception e)
    {
      if (SBBaseClasses.defaultExceptionHandler(e, "")) throw e;
      FIncluded = 0;
    }
  FComment = node.getAttribStrings("Comment");
  FCommentURL = node.getAttribStrings("CommentURL");
  FDomain = node.getAttribStrings("Domain");
  FPath = node.getAttribStrings("Path");
  FPort = node.getAttribStrings("Port");
  s = node.getAttribStrings("Version");
  if (!SBStrUtils.stringIsEmpty(s))
    try
    {
      FVersion = SBStrUtils.strToInt(s);
    }
    catch (Exception e)
    {
      if (SBBaseClasses.defaultExceptionHandler(e, "")) throw e;
      FVersion = 0;
    }
  s = node.getAttribStrings("Format");
  if (!SBStrUtils.stringIsEmpty(s))
    try
    {
      FFormat = SBStrUtils.strToInt(s);
    }
    catch (Exception e)
    {
      if (SBBaseClasses.defaultExceptionHandler(e, "")) throw e;
      FFormat = 0;
    }
  // Each flag is true only for the text true in any letter case; any other or empty text gives
  // false.
  setHostOnly (SBStrUtils.lowerCase(node.getAttribStrings("HostOnly")).equals("true"));
  setHTTPOnly (SBStrUtils.lowerCase(node.getAttribStrings("HttpOnly")).equals("true"));
  setSecure  (SBStrUtils.lowerCase(node.getAttribStrings("Secure")).equals("true"));
  s = node.getAttribStrings("Expires");
  if (!SBStrUtils.stringIsEmpty(s))
    try
    {
      setExpires (SBDateUtils.generalizedTimeToDateTime(s));
    }
    catch (Exception e)
    {
      if (SBBaseClasses.defaultExceptionHandler(e, "")) throw e;
      setExpires (SBDateUtils.utcNow());
    }

  // loading the value property
  setValue (node.getTextContent());
}

/**
 * Fills this cookie from a server cookie string: the first ';'-separated token gives name and
 * value, and later tokens are attributes matched without regard to case. now is the base time for
 * Max-Age. neverExpire ends true only when Max-Age is exactly 0, and false otherwise. FName and
 * FValue are overwritten, while HostOnly, HttpOnly and Persistent are not touched.
 */
public final void parseServerCookie (String cookieString, Date now, TSBBoolean neverExpire)
{
  try
  {
  int offset, expIdx;
  TElStringTokenizer arr;
  TElStringList str;
  int k, i, indx;
  String item, value;

  // offset holds the number of characters before the first comma
  // of the Expires value (0 if none was found)

  FFormat = 4;
  // Resetting the attribute fields and the mask keeps values from an earlier parse out of this
  // one.
  FComment = "";
  FCommentURL = "";
  FDiscard = false;
  FDomain = "";
  FExpires = SBDateUtils.emptyDateTime();
  FPath = "";
  FPort = "";
  FSecure = false;
  FVersion = 0;
  FIncluded = 0;
  // neverExpire is an out parameter, so the false value is copied into the caller's object instead
  // of rebinding the local reference.
  TSBBoolean.assign(false).fpcDeepCopy(neverExpire);
  // first we find the expiration date in the cookie
  offset = 0;
  // expIdx is treated as a 1-based position of the ';', as the test expIdx >= 1 and the later
  // charAt(i - 1) show, so the Expires value starts at 1-based position expIdx + 10.
  expIdx = SBStrUtils.stringIndexOf(SBStrUtils.stringToUpper(cookieString), "; EXPIRES=");
  if (expIdx >= 1)
  {
    // The length check keeps charAt(expIdx + 12) in range. That index is the value's fourth
    // character, a comma when the weekday has three letters, giving offset 3. Otherwise the loop
    // scans for the first comma from the value's start, so a nine-letter weekday gives offset 9.
    // In both cases ArrayHelper.substringFrom is applied to cookieString at the comma's 1-based
    // position before tokenizing.
    if ((cookieString == null ? 0 : cookieString.length()) > (expIdx + 13))
    {
      if (cookieString.charAt(expIdx + 12) == ',')
      {
        offset = 3;
        cookieString = ArrayHelper.substringFrom(cookieString, expIdx + 13, ' ');
      }
      else
        for (i = expIdx + 10; i <= (cookieString.length()); i++)
          if (cookieString.charAt(i - 1) == ',')
          {
            offset = i - (expIdx + 10);
            cookieString = ArrayHelper.substringFrom(cookieString, i, ' ');
            break;
          }
    }
  }

  // The first pass splits on ';', keeping quoted sections whole with their quotes, trimming spaces
  // and dropping empty tokens, so a doubled ';' adds no attribute.
  arr = new TElStringTokenizer();
  try
  {
    arr.setDelimiters(";");
    arr.setOpeningQuote('\"');
    arr.setClosingQuote('\"');
    arr.setTrimQuotes(false);
    arr.setTrimSpaces(true);
    arr.setReturnEmptyTokens(false);
    arr.setSourceString(cookieString);
    str = arr.getAll();
    try
    {
      arr.reset();
      // The same tokenizer is reused with '=' as delimiter, quotes stripped and empty tokens kept,
      // and is reset before each new source string.
      arr.setDelimiters("=");
      arr.setTrimQuotes(true);
      arr.setReturnEmptyTokens(true);
      FIncluded = 0;

      arr.setSourceString(str.getString(0));
      // One-element arrays serve as out parameters for getNext and getRest, and their contents are
      // copied back afterwards.
      String[] nameRef = new String[1];
      nameRef[0] = FName;
      arr.getNext(nameRef);
      FName = nameRef[0];
      String[] restRef = new String[1];
      restRef[0] = FValue;
      arr.getRest(restRef);
      FValue = restRef[0];
      arr.reset();
      if (str.getCount() - 1 >= 1)
      {
        item = "";
value = "";
        for (k = 0; k <= (str.getCount() - 1 - 1); k++)
        {
          arr.setSourceString(str.getString(k + 1));
          String[] itemRef = new String[1];
          itemRef[0] = item;
          boolean hasItem = arr.getNext(itemRef);
          item = itemRef[0];
          if (hasItem)
          {
            item = SBStrUtils.stringToUpper(item);
            String[] valueRef = new String[1];
            valueRef[0] = value;
            boolean hasValue = arr.getRest(valueRef);
            value = valueRef[0];
            // An attribute with no value part, such as Secure or Discard, ends with an empty
            // value.
            if (!hasValue)
              value = "";
          }
          arr.reset();
          // The double negations reduce to plain equality tests. Each branch also needs its bit in
          // FIncluded to be clear, so only the first occurrence of an attribute is used.
          if (!(!item.equals("COMMENT")) && (FIncluded & 1) == 0)
          {
            if (FFormat == 1)
              FFormat = 2;
            FComment = value;
            FIncluded = FIncluded | 1;
          }
          else if (!(!item.equals("COMMENTURL")) && (FIncluded & 2) == 0)
          {
            FFormat = 3;
            FCommentURL = value;
            FIncluded = FIncluded | 2;
          }
          else if (!(!item.equals("DISCARD")) && (FIncluded & 8) == 0)
          {
            FDiscard = true;
            FIncluded = FIncluded | 8;
          }
          else if (!(!item.equals("DOMAIN")) && (FIncluded & 16) == 0)
          {
            // A leading dot is dropped and the rest lower-cased, so .Sub.Host is stored as
            // sub.host.
            if (value != null && value.length() > 0)
              if (value.charAt(0) == '.')
                value = SBStrUtils.stringRemove(value, 1, 1);
            FDomain = SBStrUtils.lowerCase(value);
            FIncluded = FIncluded | 16;
          }
          else if (!(!item.equals("EXPIRES")) && (FIncluded & 4) == 0)
          {
            // For a three-letter weekday the value is rewritten at fixed positions 4 and 8, then
            // at 12 or 11 depending on where a '-' stands. For a longer weekday substringFrom is
            // applied at offset + 1, the comma's position within the value.
            if (offset == 3)
            {
              value = ArrayHelper.substringFrom(value, 4, ',');
              value = ArrayHelper.substringFrom(value, 8, ' ');
              if (value.charAt(11) == '-')
                value = ArrayHelper.substringFrom(value, 12, ' ');
              else if (value.charAt(10) == '-')
                value = ArrayHelper.substringFrom(value, 11, ' ');
            }
            else if (offset > 3)
              value = ArrayHelper.substringFrom(value, offset + 1, ',');
            // If httpTimeToDateTime throws and the handler does not rethrow, bit 4 stays clear, so
            // a later Expires or Max-Age token can still set the expiry.
            try
            {
              FExpires = TElHTTPUtils.httpTimeToDateTime(value);
              FIncluded = FIncluded | 4;
            }
            catch (Exception e)
            {
              if (SBBaseClasses.defaultExceptionHandler(e, "")) throw e;
            }
          }
          else if (!item.equals("MAX-AGE") || (FIncluded & 4) != 0)
            if (!(!item.equals("PATH")) && (FIncluded & 32) == 0)
            {
              FPath = value;
              FIncluded = FIncluded | 32;
            }
            else if (!(!item.equals("PORT")) && (FIncluded & 64) == 0)
            {
              FPort = value;
              FIncluded = FIncluded | 64;
            }
            else if (!(!item.equals("SECURE")) && (FIncluded & 128) == 0)
            {
              FSecure = true;
              FIncluded = FIncluded | 128;
            }
            else if (!item.equals("VERSION") || (FIncluded & 256) != 0)
            {
            }
            else
            {
              // Version moves the format from the default 4 to 2; a Format of 3 already set by
              // CommentURL is kept.
              if (FFormat == 4)
                FFormat = 2;
              int[] iNoOverflow = new int[1];
              // A nonzero iNoOverflow makes the code skip the value, leaving FVersion and bit 256
              // unchanged, so a later Version token can still supply the number.
              indx = ArrayHelper.parseIntOrFlag(value, iNoOverflow);
              if (iNoOverflow[0] != 0)
              {
              }
              else
              {
                FVersion = indx;
                FIncluded = FIncluded | 256;
              }
            }
          else
          {
            // Reached only for a MAX-AGE token while bit 4 is clear, so Max-Age is ignored once an
            // Expires or Max-Age has been accepted. A second Max-Age or any other token goes to
            // the Path, Port, Secure and Version tests instead.
            if (FFormat == 1)
              FFormat = 2;
            int[] iNoOverflow = new int[1];
            // A Max-Age that fails to parse is ignored. A value of 0 sets neverExpire to true
            // without touching Expires or bit 4. Any other value sets Expires to now plus
            // TimeSpan(0, 0, value), so Max-Age 60 gives now plus TimeSpan(0, 0, 60).
            indx = ArrayHelper.parseIntOrFlag(value, iNoOverflow);
            if (iNoOverflow[0] != 0)
            {
            }
            else if (indx == 0)
            {
              TSBBoolean.assign(true).fpcDeepCopy(neverExpire);
            }
            else
            {
              FExpires = (new TimeSpan(0, 0, indx)).addTo(now);
              FIncluded = FIncluded | 4;
            }
          }
        }
      }
    }
    finally
    {
      // The two finally blocks free the token list and then the tokenizer through
      // SBUtils.freeAndNil, even when parsing throws.
      Object[] holder = new Object[1];
      holder[0] = str;
      SBUtils.freeAndNil(holder);
      str = (TElStringList)holder[0];
    }
  }
  finally
  {
    Object[] holder = new Object[1];
    holder[0] = arr;
    SBUtils.freeAndNil(holder);
    arr = (TElStringTokenizer)holder[0];
  }
  }
  catch (Throwable e)
  {
    // The inner catch blocks rethrow with throw e. Catching Throwable here and passing it through
    // rethrow lets those exceptions leave the method unchanged without a throws clause.
    throw rethrow(e);
  }
}

// rethrows any exception without declaring it
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
{
  // The cast to the type parameter is unchecked and erased, so the compiler accepts the throw
  // while no cast happens at run time and the original exception propagates.
  throw (T) thrown;
}

/**
 * A fresh cookie gets every field through assign. The Expires Date object is shared, not copied,
 * because setExpires stores the reference it receives.
 */
public TElCookie clone()
{
  TElCookie result;

  result = new TElCookie();
  result.assign(this);
  return result;
}

/**
 * Copying the FIncluded mask, Format and Persistent along with the visible fields makes the copy
 * save to XML exactly as the source would.
 */
public final void assign (TElCookie source)
{
  setComment (source.getComment());
  setCommentURL (source.getCommentURL());
  setDomain (source.getDomain());
  setHostOnly(source.getHostOnly());
  setHTTPOnly(source.getHTTPOnly());
  setPath (source.getPath());
  setPort (source.getPort());
  setSecure (source.getSecure());
  setVersion (source.getVersion());
  setDiscard (source.getDiscard());
  setExpires (source.getExpires());
  setName (source.getName());
  setValue (source.getValue());

  FIncluded = source.FIncluded;
  setFormat(source.getFormat());
  setPersistent(source.getPersistent());
}

/**
 * Writes the name URL-encoded and each optional attribute only when its FIncluded bit is set.
 * Included itself is always written so loadFromXMLNode can restore the mask. A mask of 48 (16 +
 * 32), for example, writes Domain and Path but no Comment, Expires or Secure.
 */
public final void saveToXMLNode (TElXMLDOMElement node)
{
  // storing the basic properties
  node.setAttribStrings("Name", SBEncoding.urlEncode(getName()));
  if ((getIncluded() & 1) == 1)
    node.setAttribStrings("Comment", getComment());
  if ((getIncluded() & 2) == 2)
    node.setAttribStrings("CommentURL", getCommentURL());
  if ((getIncluded() & 16) == 16)
    node.setAttribStrings("Domain", getDomain());
  if ((getIncluded() & 32) == 32)
    node.setAttribStrings("Path", getPath());
  if ((getIncluded() & 4) == 4)
    node.setAttribStrings("Expires", SBDateUtils.dateTimeToGeneralizedTime(getExpires()));
  if ((getIncluded() & 512) == 512)
    node.setAttribStrings("HostOnly", SBConstants.BooleanStrings[getHostOnly() ? 1 : 0]);
  if ((getIncluded() & 1024) == 1024)
    node.setAttribStrings("HttpOnly", SBConstants.BooleanStrings[getHTTPOnly() ? 1 : 0]);
  if ((getIncluded() & 2048) == 2048)
    node.setAttribStrings("Format", SBStrUtils.intToStr(getFormat()));
  if ((getIncluded() & 64) == 64)
    node.setAttribStrings("Port", getPort());
  if ((getIncluded() & 128) == 128)
    node.setAttribStrings("Secure", SBConstants.BooleanStrings[getSecure() ? 1 : 0]);
  if ((getIncluded() & 256) == 256)
    node.setAttribStrings("Version", SBStrUtils.intToStr(getVersion()));
  node.setAttribStrings("Included", SBStrUtils.intToStr(getIncluded()));
  // storing the value property
  node.setTextContent(getValue());
}

/**
 * Builds a client cookie string for the requested syntax version. Versions 2 and 3 quote the value
 * and add attributes as quoted $-prefixed pairs. Version 4 and above use bare Name=Value and plain
 * attributes, and 1 or below emits only the name-value pair. Path and Domain are added when
 * non-empty; Port also needs this cookie's own version above 0. For example, version 2 with name
 * a, value b and path /x gives a="b"; $Path="/x".
 */
public final String assembleClientCookie (int version)
{
  String result;
  String[] holder = new String[1];

  if (version <= 1 || version >= 4)
  {
    holder[0] = "";
    ArrayHelper.concat(holder, new String[] {"", FName, "=", FValue});
  }
  else
  {
    holder[0] = "";
    ArrayHelper.concat(holder, new String[] {"", FName, "=\"", FValue, "\""});
  }
  result = holder[0];

  if (version > 1)
  {
    if (!SBStrUtils.stringIsEmpty(getPath()))
    {
      holder[0] = result;
      if (version >= 4)
        ArrayHelper.concat(holder, new String[] {result, "; Path=", getPath()});
      else
        ArrayHelper.concat(holder, new String[] {result, "; $Path=\"", getPath(), "\""});
      result = holder[0];
    }
    if (!SBStrUtils.stringIsEmpty(getDomain()))
    {
      holder[0] = result;
      if (version >= 4)
        ArrayHelper.concat(holder, new String[] {result, "; Domain=", getDomain()});
      else
        ArrayHelper.concat(holder, new String[] {result, "; $Domain=\"", getDomain(), "\""});
      result = holder[0];
    }
	if (getVersion() > 0)
	{
	if (!SBStrUtils.stringIsEmpty(getPort()))
    {
      holder[0] = result;
      if (version >= 4)
        ArrayHelper.concat(holder, new String[] {result, "; Port=", getPort()});
      else
        ArrayHelper.concat(holder, new String[] {result, "; $Port=\"", getPort(), "\""});
      result = holder[0];
    }
    }
  }
  return result;
}
 
 /**
    * Comment
    */
 
public String getComment()
{
  return FComment;
}
public void setComment(String value)
{
		FComment = value;
}
/**
    * CommentURL
    */
 
public String getCommentURL()
{
  return FCommentURL;
}
public void setCommentURL(String value)
{
		FCommentURL = value;
}
/**
    * Expires
    */
 
public java.util.Date getExpires()
{
  // The stored Date instance itself is returned, so changing it alters this cookie's expiry.
  return (java.util.Date)FExpires;
}
public void setExpires(java.util.Date value)
{
		FExpires = (java.util.Date)value;
}
/**
    * Domain
    */
 
public String getDomain()
{
  return FDomain;
}
public void setDomain(String value)
{
		FDomain = value;
}
/**
    * Path
    */
 
public String getPath()
{
  return FPath;
}
public void setPath(String value)
{
		FPath = value;
}
/**
    * HostOnly
    */
 
public boolean getHostOnly()
{
  return FHostOnly;
}
public void setHostOnly(boolean value)
{
		FHostOnly = (boolean)value;
}
/**
    * Discard
    */
 
public boolean getDiscard()
{
  return FDiscard;
}
public void setDiscard(boolean value)
{
		FDiscard = (boolean)value;
}
/**
    * Port
    */
 
public String getPort()
{
  return FPort;
}
public void setPort(String value)
{
		FPort = value;
}
/**
    * Secure
    */
 
public boolean getSecure()
{
  return FSecure;
}
public void setSecure(boolean value)
{
		FSecure = (boolean)value;
}
/**
    * Version
    */
 
public int getVersion()
{
  return FVersion;
}
public void setVersion(int value)
{
		FVersion = (int)value;
}
/**
    * Name
    */
 
public String getName()
{
  return FName;
}
public void setName(String value)
{
		FName = value;
}
/**
    * Value
    */
 
public String getValue()
{
  return FValue;
}
public void setValue(String value)
{
		FValue = value;
}
/**
    * Format
    */
 
public int getFormat()
{
  return FFormat;
}
public void setFormat(int value)
{
		FFormat = (int)value;
}
/**
    * Included
    */
 
public int getIncluded()
{
  return FIncluded;
}
/**
    * Persistent
    */
 
public boolean getPersistent()
{
  return FPersistent;
}
public void setPersistent(boolean value)
{
		FPersistent = (boolean)value;
}
/**
    * HTTPOnly
    */
 
public boolean getHTTPOnly()
{
  return FHttpOnly;
}
public void setHTTPOnly(boolean value)
{
		FHttpOnly = (boolean)value;
}

}
