/*
 * Keeps cookies grouped by domain in FCookieDomains, guarded by FDomainLock. setCookiesForURL
 * parses server cookie strings for a URL, checks them with validateCookie and cookieMatches, fills
 * gaps with setCookieDefaults, then adds, renews or drops them in the matching domain.
 * getCookiesForURL collects the live cookies that match a URL, deletes expired ones on the way,
 * and joins the matches into one client header value. saveToStream and loadFromStream move the
 * store to and from an XML document of Cookies, Domains, Domain and Cookie elements.
 */
package obnorix.HTTPCommon;

import java.util.Collections;
import java.util.Date;

import app.crypto.support.ComparableObject;
import app.crypto.support.StringHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElCookieManager extends TSBBaseObject
{
  /**
   * Holds TElCookieDomain objects; clear calls Free on each one, so domains handed to addDomain
   * become owned by the manager.
   */
  ArrayList FCookieDomains = new ArrayList();
  /**
   * Taken for writing by every method that changes the list, including getCookiesForURL, which
   * deletes expired cookies; saveToStream only reads, so it takes it for reading.
   */
  TElSharedResource FDomainLock = new TElSharedResource();

  static
  {
    fpc_init_typed_consts_helper();
  }

  public final boolean validateCookie(TElCookie ACookie, String AHost, String APath, int APort)
  {
    boolean result;


    String lCookieHost;
    String lHostStr;
    String lDomainStr;
    String lSubDomain;
    int EndOfSubString;

    result = cookieMatches(ACookie, AHost, APath, APort);
    if (result)
    {
      if((ACookie.getDomain()== null?0:ACookie.getDomain().length()) >= 2)
      {
        // The cookie host is always compared in its leading-dot form, so "example.com" and
        // ".example.com" behave alike here.
        if(ACookie.getDomain().charAt(0) == '.')
          lCookieHost = ACookie.getDomain();
        else
        {
          String []stra = new String[1];
          StringHelper.initElement(stra, 0);
          stra[0] = "";
          StringHelper.concat(stra, ".", ACookie.getDomain());
          lCookieHost = stra[0];
        }
        lSubDomain = SBStrUtils.stringSubstring(lCookieHost, 2, (ACookie.getDomain()== null?0:ACookie.getDomain().length()) - 2);
        if(((((lSubDomain == null?0:lSubDomain.length()) <= 0)?0: lSubDomain.indexOf( StringHelper.toChar ((byte)'.') ) + 1) != 0) || (StringHelper.compareStrings(SBStrUtils.lowerCase(ACookie.getDomain()), ".local") == 0))
        {
          lDomainStr = SBStrUtils.upperCase(lCookieHost);
          lHostStr = SBStrUtils.upperCase(AHost);
          // One less than the 1-based position of the dotted domain in the host, which is the
          // length of the host text before it; the comparison is case-insensitive because both
          // sides are upper-cased.
          EndOfSubString = ((((lDomainStr == null?0:lDomainStr.length()) <= 0)?0: lHostStr.indexOf(lDomainStr) + 1)) - 1;
          if(SBStrUtils.stringIndexOf((EndOfSubString > 0)?SBStrUtils.stringSubstring(AHost, 1, EndOfSubString):"", '.') < 1)
            result = true;
          else
            result = false;
        }
        else
          result = false;
      }
      else
        result = false;
    }
    return result;
  }

  /**
   * Static comparison hook that defers entirely to TElCookie.compareTo; the context argument is
   * not used.
   */
  public static final int cookieOrder(CookieOrderContext _FPC, Object item1, Object item2)
  {
    return ((TElCookie)(item1)).compareTo((ComparableObject) (item2));
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  @Override
  public void Destroy()
  {
    // clear still needs FDomainLock, so it must run before the lock is freed.
    clear();
    Object []diff_obj_var = {FDomainLock};
    SBUtils.freeAndNil(diff_obj_var);
    FDomainLock = (TElSharedResource)diff_obj_var[0];
    Object []diff_obj_var_0 = {FCookieDomains};
    SBUtils.freeAndNil(diff_obj_var_0);
    FCookieDomains = (ArrayList)diff_obj_var_0[0];
    super.Destroy();
  }

  public final void addDomain(TElCookieDomain ADomain)
  {
    FDomainLock.waitToWrite();
    try
    {
      FCookieDomains.add_2(ADomain);
    } finally
    {
      FDomainLock.done();
    }
  }

  /**
   * Frees every domain object before emptying the list, so references obtained through getDomains
   * are no longer usable afterwards.
   */
  public final void clear()
  {
    int idx;

    FDomainLock.waitToWrite();
    try
    {
      for(idx = 0; idx <= (FCookieDomains.getCount() - 1); idx++)
        ((TElCookieDomain)(FCookieDomains.getItem(idx))).Free();
      FCookieDomains.clear();
    } finally
    {
      FDomainLock.done();
    }
  }

  /**
   * Gives true only when the cookie has a domain (bit 16), a non-empty path (bit 32) and a
   * non-empty request host and path, and the host matches by domainsMatch, honouring host-only
   * cookies. A cookie without these parts never matches.
   */
  public final boolean cookieMatches(TElCookie ACookie, String AHost, String APath, int APort)
  {
    boolean result;


    TElStringTokenizer tmpTokenizer;
    TElStringList tmpStrings;
    int i;
    String lCookiePath;

    result = false;


    if(!SBStrUtils.stringIsEmpty(AHost) && ((ACookie.getIncluded() & 16) != 0))
    {
      // check if host matches
      if(SBCookieMgr.domainsMatch(AHost, ACookie.getDomain(), ACookie.getHostOnly()))
      {
        lCookiePath = ACookie.getPath();
        if(!SBStrUtils.stringIsEmpty(lCookiePath) && !SBStrUtils.stringIsEmpty(APath) && ((ACookie.getIncluded() & 32) != 0))
        {
          // bring cookie path to full form (with trailing / )
          if(lCookiePath.charAt((lCookiePath == null?0:lCookiePath.length()) - 1) != '/')
          {
            String []stra = new String[1];
            StringHelper.initElement(stra, 0);
            stra[0] = lCookiePath;
            StringHelper.concat(stra, lCookiePath, "/");
            lCookiePath = stra[0];
          }
          if(SBStrUtils.stringStartsWith(APath, lCookiePath) || APath.equals(ACookie.getPath()))
          {
            // also should check if port matches
            if((ACookie.getIncluded() & 64) == 64)
            {
              if(SBStrUtils.stringIsEmpty(ACookie.getPort()))
                return result;
              // A port string with no comma past its first character is read as one number; text
              // that is not a number reads as 0 and matches no real port.
              if(SBStrUtils.stringIndexOf(ACookie.getPort(), ',') <= 1)
              {
                if(SBStrUtils.strToIntDef(ACookie.getPort(), 0) != APort)
                  return result;
              }
              else
              {
                // parse port string
                tmpTokenizer = new TElStringTokenizer();
                try
                {
                  tmpTokenizer.setDelimiters(";,");
                  tmpTokenizer.setOpeningQuote('"');
                  tmpTokenizer.setClosingQuote('"');
                  tmpTokenizer.setTrimQuotes(true);
                  tmpTokenizer.setTrimSpaces(true);
                  tmpTokenizer.setReturnEmptyTokens(false);
                  tmpTokenizer.setSourceString(ACookie.getPort());
                  tmpStrings = tmpTokenizer.getAll();
                  try
                  {
                    result = false;
                    for(i = 0; i <= (tmpStrings.getCount() - 1); i++)
                    {
                      if(SBStrUtils.strToIntDef(tmpStrings.getString(i), 0) == APort)
                      {
                        result = true;
                        break;
                      }
                      
                    }
                  } finally
                  {
                    Object []diff_obj_var = {tmpStrings};
                    SBUtils.freeAndNil(diff_obj_var);
                    tmpStrings = (TElStringList)diff_obj_var[0];
                  }
                } finally
                {
                  Object []diff_obj_var_0 = {tmpTokenizer};
                  SBUtils.freeAndNil(diff_obj_var_0);
                  tmpTokenizer = (TElStringTokenizer)diff_obj_var_0[0];
                }
                if(!result)
                  return result;
              }
            }
            // Reached when the port check passed or the cookie has no port restriction.
            result = true;
          }
        }
      }
    }

    return result;
  }

  public final void deleteDomain(int Index)
  {
    FDomainLock.waitToWrite();
    try
    {
      // Indexes outside the list are ignored without error.
      if((Index >= 0) && (getDomainCount() > Index))
        FCookieDomains.removeAt(Index);
    } finally
    {
      FDomainLock.done();
    }
  }

  /**
   * Returns the cookie header value for AURL and writes the lowest format among the sent cookies
   * to Format[0], or leaves 0 and returns an empty string when none match. ASecure only counts for
   * non-HTTPS URLs; HTTPS always allows secure cookies.
   */
  public final String getCookiesForURL(String AURL, boolean ASecure, int []Format)
  {
    String result;


    ArrayList cookies;
    int idx;
    int idx1;
    TElCookie cookiePtr;
    String eContent;
    String cookieStr;
    int Port;
    boolean Secure;
    String lScheme;
    String lHost;
    String lPath;
    String []tmp_var = new String[1];
    StringHelper.initElement(tmp_var, 0);
    tmp_var[0] = "";
    String []tmp_var_0 = new String[1];
    StringHelper.initElement(tmp_var_0, 0);
    tmp_var_0[0] = "";
    String []tmp_var_1 = new String[1];
    StringHelper.initElement(tmp_var_1, 0);
    tmp_var_1[0] = "";
    String []tmp_var_2 = new String[1];
    StringHelper.initElement(tmp_var_2, 0);
    tmp_var_2[0] = "";
    short []tmp_var_3 = {(short)0};
    String []tmp_var_4 = new String[1];
    StringHelper.initElement(tmp_var_4, 0);
    tmp_var_4[0] = "";
    String []tmp_var_5 = new String[1];
    StringHelper.initElement(tmp_var_5, 0);
    tmp_var_5[0] = "";
    String []tmp_var_6 = new String[1];
    StringHelper.initElement(tmp_var_6, 0);
    tmp_var_6[0] = "";

    result = "";
    new CookieOrderContext();
    Format[0] = 0;
    cookies = null;
    Format[0] = 0;

    // Only the scheme, host, port and path outputs of parseURL are used below.
    SBStrUtils.parseURL(AURL, false, tmp_var, tmp_var_0, tmp_var_1, tmp_var_2, tmp_var_3, tmp_var_4, tmp_var_5, tmp_var_6);

    lScheme = tmp_var[0];

    lHost = tmp_var_2[0];

    // The port comes back in a short; the mask reads it as unsigned so ports above 32767 stay
    // positive.
    Port = tmp_var_3[0] & 0xFFFF;

    lPath = tmp_var_4[0];

    // A URL without an explicit port gets 443 for HTTPS and 80 for any other scheme.
    if(Port == 0)
    {
      if(StringHelper.compareStrings(SBStrUtils.upperCase(lScheme), "HTTPS") != 0)
        Port = 80;
      else
        Port = 443;
    }

    if(StringHelper.compareStrings(SBStrUtils.upperCase(lScheme), "HTTPS") != 0)
      Secure = ASecure;
    else
      Secure = true;

    // A write lock is needed because expired cookies are deleted during the scan.
    FDomainLock.waitToWrite();

    try
    {
      cookies = new ArrayList();
      try
      {
        for(idx = 0; idx <= (FCookieDomains.getCount() - 1); idx++)
        {
          cookiePtr = (TElCookie)null;
          // Domain keys are matched without the host-only restriction here; cookieMatches applies
          // each cookie's own host-only setting below.
          if(SBCookieMgr.domainsMatch(lHost, ((TElCookieDomain)(FCookieDomains.getItem(idx))).getDomain(), false))
          {
            idx1 = 0;
            while(idx1 <= (((TElCookieDomain)(FCookieDomains.getItem(idx))).getCookieCount() - 1))
            {
              cookiePtr = ((TElCookieDomain)(FCookieDomains.getItem(idx))).getCookies(idx1);
              // A cookie with an expiry (bit 4) that lies before the current UTC time is deleted
              // instead of sent. The index only advances when nothing was deleted, because
              // deletion shifts the next cookie into the same slot.
              if(((cookiePtr.getIncluded() & 4) != 4) || (!cookiePtr.getExpires().before(SBUtils.utcNow())))
              {
                if(cookieMatches(cookiePtr, lHost, lPath, Port))
                  if(((!cookiePtr.getSecure()) || Secure))
                    cookies.add_2(cookiePtr);
                idx1++;
              }
              else // the cookie is present but already expired
                ((TElCookieDomain)(FCookieDomains.getItem(idx))).deleteCookie(idx1);
            }
          }
          
        }
        if(cookies.getCount() > 0)
        {
          // Sorting uses TElCookie's own ordering, so the header lists cookies in that order.
          Collections.sort(cookies);
          // assemble cookies with the lowest format among them
          Format[0] = 4;
          for(idx = 0; idx <= (cookies.getCount() - 1); idx++)
          {
            if(((TElCookie)(cookies.getItem(idx))).getFormat() < Format[0])
              Format[0] = ((TElCookie)(cookies.getItem(idx))).getFormat();
          }
          // reconstruct the cookies
          eContent = "";
          for(idx = 0; idx <= (cookies.getCount() - 1); idx++)
          {
            cookieStr = ((TElCookie)(cookies.getItem(idx))).assembleClientCookie(Format[0]);
            // Example: cookies "a=1" and "b=2" are joined as "a=1; b=2".
            if(idx > 0)
            {
              String []stra_0 = new String[1];
              StringHelper.initElement(stra_0, 0);
              stra_0[0] = eContent;
              String []stra_1 = new String[3];
              StringHelper.initElement(stra_1, 0);
              stra_1[0] = eContent;
              stra_1[1] = "; ";
              stra_1[2] = cookieStr;
              StringHelper.concatArray(stra_0, stra_1);
              cookieStr = stra_0[0];
            }
            eContent = cookieStr;
          }
          result = eContent;
        }
      } finally
      {
        // Only the temporary list is released here; the cookies in it still belong to their
        // domains.
        Object []diff_obj_var = {cookies};
        SBUtils.freeAndNil(diff_obj_var);
        cookies = (ArrayList)diff_obj_var[0];
      }
    } finally
    {
      FDomainLock.done();
    }

    return result;
  }

  /**
   * Takes no lock, so callers that need a stable count must hold FDomainLock themselves, as
   * deleteDomain and saveToStream do.
   */
  public final int getDomainCount()
  {
    int result;

    result = FCookieDomains.getCount();
    return result;
  }

  public final TElCookieDomain getDomains(int Index)
  {
    TElCookieDomain result;

    result = (TElCookieDomain)(FCookieDomains.getItem(Index));
    return result;
  }

  /**
   * Appends the stored domains to the current ones without clearing first, so a host already
   * present can appear twice. Non-element children such as whitespace text are skipped at both
   * levels, and each Domain element's Host attribute becomes the domain key.
   */
  public final void loadFromStream(TElStream AStream)
  {
    TElXMLDOMDocument LSTorage;
    TElXMLDOMNode lCookies;
    TElXMLDOMNode lCookieDomains;
    TElXMLDOMNode lCookieDomain;
    int i;
    int j;
    TElCookieDomain lDomain;
    TElCookie lCookie;

    FDomainLock.waitToWrite();
    try
    {
      LSTorage = new TElXMLDOMDocument();
      try
      {
        LSTorage.loadFromStream(AStream);
        lCookies = LSTorage.findNode("Cookies");
        if(lCookies != null)
        {
          lCookieDomains = lCookies.findNode("Domains");
          if((lCookieDomains != null) && (lCookieDomains.getChildNodes() != null))
          {
            for(i = 0; i <= (lCookieDomains.getChildNodes().getLength() - 1); i++)
            {
              lCookieDomain = (TElXMLDOMNode)(lCookieDomains.getChildNodes().getItem(i));
              if(lCookieDomain instanceof TElXMLDOMElement)
              {
                lDomain = new TElCookieDomain();
                lDomain.setDomain(((TElXMLDOMElement)(lCookieDomain)).getAttribStrings("Host"));
                for(j = 0; j <= (lCookieDomain.getChildNodes().getLength() - 1); j++)
                  if(lCookieDomain.getChildNodes().getItem(j) instanceof TElXMLDOMElement)
                  {
                    lCookie = new TElCookie();
                    lCookie.loadFromXMLNode((TElXMLDOMElement)(lCookieDomain.getChildNodes().getItem(j)));
                    lDomain.addCookie(lCookie);
                  } // if lCookieDomain.Childnodes[j] is TElXMLDOMElement
                  
                addDomain(lDomain);
              } // if lCookieDomains.Childnodes[i] is TElXMLDOMElement
              
            }
          } // if Assigned(lCookieDomains)
          
        } // if Assigned(lCookies)
        
      } finally
      {
        Object []diff_obj_var = {LSTorage};
        SBUtils.freeAndNil(diff_obj_var);
        LSTorage = (TElXMLDOMDocument)diff_obj_var[0];
      }
    } finally
    {
      FDomainLock.done();
    }
  }

  public final void removeDomain(TElCookieDomain ADomain)
  {
    FDomainLock.waitToWrite();
    try
    {
      FCookieDomains.remove(ADomain);
    } finally
    {
      FDomainLock.done();
    }
  }

  /**
   * Writes Cookies, then Domains, then one Domain element per domain with a Host attribute, all in
   * one namespace. Every domain gets an element, even if none of its cookies is written.
   */
  public final void saveToStream(TElStream AStream)
  {
    TElXMLDOMDocument LSTorage;
    TElXMLDOMNode lCookies;
    TElXMLDOMNode lCookieDomains;
    TElCookieDomain lDomain;
    TElXMLDOMElement lDomainElem;
    int i;
    int j;
    TElCookie lCookie;
    TElXMLDOMElement lCookieElem;

    FDomainLock.waitToRead();
    try
    {
      LSTorage = new TElXMLDOMDocument();
      try
      {
        lCookies = LSTorage.createElementNS("https://www.cookie-store.example/", "Cookies");
        LSTorage.appendChild(lCookies);
        lCookieDomains = LSTorage.createElementNS("https://www.cookie-store.example/", "Domains");
        lCookies.appendChild(lCookieDomains);
        // iterate through domains
        for(i = 0; i <= (getDomainCount() - 1); i++)
        {
          lDomain = getDomains(i);
          lDomainElem = LSTorage.createElementNS("https://www.cookie-store.example/", "Domain");
          lCookieDomains.appendChild(lDomainElem);
          lDomainElem.setAttribStrings("Host", lDomain.getDomain());
          // iterate through cookies for the domain
          for(j = 0; j <= (lDomain.getCookieCount() - 1); j++)
          {
            lCookie = lDomain.getCookies(j);
            // only write persistent cookies that are neither discarded nor expired
            if((lCookie.getPersistent()))
              if((((lCookie.getIncluded() & 8) != 8) || (!lCookie.getDiscard())) && (((lCookie.getIncluded() & 4) != 4) || (!lCookie.getExpires().before(SBUtils.utcNow()))))
              {
                lCookieElem = LSTorage.createElementNS("https://www.cookie-store.example/", "Cookie");
                lCookie.saveToXMLNode(lCookieElem);
                lDomainElem.appendChild(lCookieElem);
              }
              
          }
        }
        LSTorage.saveToStream(AStream);
      } finally
      {
        Object []diff_obj_var = {LSTorage};
        SBUtils.freeAndNil(diff_obj_var);
        LSTorage = (TElXMLDOMDocument)diff_obj_var[0];
      }
    } finally
    {
      FDomainLock.done();
    }
  }

  /**
   * Fills in what the server did not send. A missing domain becomes the request host and marks the
   * cookie host-only, and a missing path becomes the request path. A cookie without an expiry
   * becomes non-persistent, and a port restriction with an empty list gets the request port in
   * double quotes, such as 8080 in quotes.
   */
  public final void setCookieDefaults(String AHost, String APath, int APort, TElCookie ACookie)
  {
    if((ACookie.getIncluded() & 16) == 0)
    {
      ACookie.setDomain(AHost);
      ACookie.FIncluded = ACookie.getIncluded() | 16;
      ACookie.FHostOnly = true; // as the domain was not given, the cookie applies only to given host
    }
    if((ACookie.getIncluded() & 32) == 0)
    {
      ACookie.setPath(APath);
      ACookie.FIncluded = ACookie.getIncluded() | 32;
    }
    if((ACookie.getIncluded() & 4) == 0)
      ACookie.setPersistent(false);
    if(((ACookie.getIncluded() & 64) == 64) && SBStrUtils.stringIsEmpty(ACookie.getPort()))
    {
      String []stra = new String[1];
      StringHelper.initElement(stra, 0);
      stra[0] = "";
      String []stra_0 = new String[3];
      StringHelper.initElement(stra_0, 0);
      stra_0[0] = "\"";
      stra_0[1] = SBStrUtils.intToStr(APort);
      stra_0[2] = "\"";
      StringHelper.concatArray(stra, stra_0);
      ACookie.setPort(stra[0]);
      ACookie.FIncluded = ACookie.getIncluded() | 64;
    }
  }

  /**
   * Each string in ACookies is parsed into one reused temporary cookie. When AFormat is above 0 it
   * overrides the parsed format.
   */
  public final void setCookiesForURL(String AURL, TElStringList ACookies, Date ADateTime, int AFormat)
  {
    TElCookieDomain LCookieDomain;
    TElCookie tmpCookie;
    TElCookie cookiePtr;
    int idx;
    int idx1;
    String eContent;
    String lScheme;
    String lHost;
    int lPort;
    String lPath;
    TSBBoolean XmlFormat;

    LCookieDomain = null;
    tmpCookie = null;
    XmlFormat = new TSBBoolean();
    TSBBoolean.assign(false).fpcDeepCopy(XmlFormat);

    String []tmp_var = new String[1];
    StringHelper.initElement(tmp_var, 0);
    eContent = "";
    tmp_var[0] = "";
    String []tmp_var_0 = new String[1];
    StringHelper.initElement(tmp_var_0, 0);
    tmp_var_0[0] = "";
    String []tmp_var_1 = new String[1];
    StringHelper.initElement(tmp_var_1, 0);
    tmp_var_1[0] = "";
    String []tmp_var_2 = new String[1];
    StringHelper.initElement(tmp_var_2, 0);
    tmp_var_2[0] = "";
    short []tmp_var_3 = {(short)0};
    String []tmp_var_4 = new String[1];
    StringHelper.initElement(tmp_var_4, 0);
    tmp_var_4[0] = "";
    String []tmp_var_5 = new String[1];
    StringHelper.initElement(tmp_var_5, 0);
    tmp_var_5[0] = "";
    String []tmp_var_6 = new String[1];
    StringHelper.initElement(tmp_var_6, 0);
    tmp_var_6[0] = "";

    SBStrUtils.parseURL(AURL, false, tmp_var, tmp_var_0, tmp_var_1, tmp_var_2, tmp_var_3, tmp_var_4, tmp_var_5, tmp_var_6);

    lScheme = tmp_var[0];

    lHost = tmp_var_2[0];

    lPort = tmp_var_3[0] & 0xFFFF;

    lPath = tmp_var_4[0];

    if(lPort == 0)
    {
      if(StringHelper.compareStrings(SBStrUtils.upperCase(lScheme), "HTTPS") != 0)
        lPort = 80;
      else
        lPort = 443;
    }
    FDomainLock.waitToWrite();
    try
    {
      tmpCookie = new TElCookie();
      try
      {
        for(idx = 0; idx <= (ACookies.getCount() - 1); idx++)
        {
          tmpCookie.parseServerCookie(ACookies.getString(idx), ADateTime, XmlFormat);
          // Host-only must be decided before the missing domain is filled in, since filling it
          // sets bit 16.
          tmpCookie.FHostOnly = (tmpCookie.getIncluded() & 16) == 0;
          if((tmpCookie.getIncluded() & 16) == 0)
          {
            tmpCookie.setDomain(lHost);
            tmpCookie.FIncluded |= 16;
          }
          if((tmpCookie.getIncluded() & 32) == 0)
          {
            tmpCookie.setPath(lPath);
            tmpCookie.FIncluded |= 32;
          }
          if(AFormat > 0)
            tmpCookie.setFormat(AFormat);
          if(validateCookie(tmpCookie, lHost, lPath, lPort))
          {
            setCookieDefaults(lHost, lPath, lPort, tmpCookie);
            // Find or create cookie domain
            if((tmpCookie.getDomain().charAt(0) == '.') || (tmpCookie.getHostOnly()))
              eContent = tmpCookie.getDomain();
            else
            {
              String []stra = new String[1];
              StringHelper.initElement(stra, 0);
              stra[0] = eContent;
              StringHelper.concat(stra, ".", tmpCookie.getDomain());
              eContent = stra[0];
            }
            LCookieDomain = null;
            for(idx1 = 0; idx1 <= (FCookieDomains.getCount() - 1); idx1++)
            {
              // Domain keys are compared without regard to case, so "Example.com" and
              // "example.com" share one entry.
              if(StringHelper.compareStrings(SBStrUtils.lowerCase(eContent), SBStrUtils.lowerCase(((TElCookieDomain)(FCookieDomains.getItem(idx1))).getDomain())) == 0)
              {
                LCookieDomain = (TElCookieDomain)(FCookieDomains.getItem(idx1));
                break;
              } // if lCookieDomains[idx1].Domain = eContent
              
            }
            if(LCookieDomain == null)
            { // the domain was not found
              LCookieDomain = new TElCookieDomain();
              LCookieDomain.setDomain(eContent);
              FCookieDomains.add_2(LCookieDomain);
            }
            // An existing cookie is updated in place unless the new one is expired, or has its
            // discard bit set while parsing reported the XML format; in those cases the stored
            // cookie is removed and freed.
            cookiePtr = LCookieDomain.findSameCookie(tmpCookie);
            if(cookiePtr != null)
            {
              if(!TSBBoolean.and(((tmpCookie.getIncluded() & 8) == 8), XmlFormat) && ((((tmpCookie.getIncluded() & 4) != 4) || (!tmpCookie.getExpires().before(SBUtils.utcNow())))))
                // renew the cookie
                cookiePtr.assign(tmpCookie);
              else
              { // discard the expired cookie
                LCookieDomain.removeCookie(cookiePtr);
                Object []diff_obj_var = {cookiePtr};
                SBUtils.freeAndNil(diff_obj_var);
                cookiePtr = (TElCookie)diff_obj_var[0];
              }
            }
            else // add the cookie if it is not expired yet
              if(((tmpCookie.getIncluded() & 4) == 0) || (tmpCookie.getExpires().after(SBUtils.utcNow())))
                LCookieDomain.addCookie(tmpCookie.clone_2());
          }
          
        }
      } finally
      {
        Object []diff_obj_var_0 = {tmpCookie};
        SBUtils.freeAndNil(diff_obj_var_0);
        tmpCookie = (TElCookie)diff_obj_var_0[0];
      }
    } finally
    {
      FDomainLock.done();
    }
  }
}
