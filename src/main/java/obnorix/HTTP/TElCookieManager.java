package obnorix.HTTP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Collections;
import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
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

//Provides HTTP client access to a cookie repository, grouped by domain,
//that can be saved to and loaded from a stream.
public class TElCookieManager extends TSBBaseObject
{
	ArrayList FCookieDomains;
	TElSharedResource FDomainLock;
	boolean FIgnoreSecureFlag;
	int FDefClientCookieFmt;

	static
	{
		fpc_init_typed_consts_helper();
	}

	// Returns all applicable cookies for the given URL from the cookie stored in this manager to 
	// pass on to a server. 
	//
	// Parameters:
    //    URL - lookup URL
    //    IsSecureConnection - a flag indicating if the connection will be secured.
    //    CookieFormat - returns the format of cookie to return to the server
    
    // Returns:
    // Applicable cookies for cookie request to server 
	public final String getCookiesForURL(String URL, boolean IsSecureConnection, int[] CookieFormat)
	{
		new CookieMgrGetCookiesForURLNestedVars();
		String[] scheme = {""};
		String[] host = {""};
		short[] rawPort = {(short)0};
		String[] path = {""};
		String[] user = {""};
		String[] pass = {""};
		String[] query = {""};
		String[] frag = {""};
		String res = "";
		CookieFormat[0] = 0;
		CookieFormat[0] = 0;
		SBStrUtils.parseURL(URL, false, scheme, user, pass, host, rawPort, path, query, frag);
		// The port arrives as a signed short, so masking restores the unsigned value: a raw -1
		// becomes 65535 instead of a negative port.
		int port = rawPort[0] & 0xffff;
		// Port 0 means the URL named no port, so the scheme default is used: 443 for HTTPS, 80 for
		// everything else.
		if (port == 0)
		{
			if (!SBStrUtils.upperCase(scheme[0]).equals("HTTPS"))
				port = 80;
			else
				port = 443;
			
		}
		// An HTTPS URL always counts as secure, whatever the caller passed in.
		if (SBStrUtils.upperCase(scheme[0]).equals("HTTPS"))
			IsSecureConnection = true;
		
		// The write lock is held for the whole lookup, since expired cookies are removed, and is
		// released in the outer finally even if a step throws.
		FDomainLock.waitToWrite();
		try
		{
			ArrayList cookies = new ArrayList();
			try
			{
				int i = 0;
				while (getDomainCount() > i)
				{
					TElCookieDomain dom = getDomains(i);
					if (SBCookieMgr.domainsMatch(host[0], dom.getDomain(), false))
					{
						int j = 0;
						while (dom.getCookieCount() > j)
						{
							TElCookie elCookie = dom.getCookies(j);
							// expired cookies are removed from the domain during lookup
							if ((((elCookie.getIncluded() & 0x4) == 0x4)) &&
								(elCookie.getExpires().before(SBDateUtils.utcNow())))
							{
								// j is not advanced here because the deletion shifts the next
								// cookie into slot j.
								dom.deleteCookie(j);
								continue;
							}
							if (cookieMatches(elCookie, host[0], path[0], port))
							{
								// Secure cookies are only added on a secure connection or when
								// IgnoreSecureFlag is set.
								if ((!elCookie.getSecure()) || (IsSecureConnection) || (FIgnoreSecureFlag))
								{
									cookies.add_2(elCookie);
								}
							}
							j++;
						}
					}
					i++;
				}
				if (cookies.getCount() > 0)
				{
					Collections.sort(cookies, new TElCookieComparer());
					// The format starts at DefClientCookieFmt, or 4 when that is zero, and then
					// drops to the lowest format of any matched cookie. For example, with formats
					// 3 and 2 and a default of 0 the result is 2.
					if (FDefClientCookieFmt != 0)
						CookieFormat[0] = FDefClientCookieFmt;
					else
						CookieFormat[0] = 4;
					int j = 0;
					int lastIndex = cookies.getCount()  - 1;
					if (lastIndex >= j)
					{
						do
						{
							if (((TElCookie)cookies.getItem(j)).getFormat() <  CookieFormat[0])
								CookieFormat[0] = ((TElCookie)cookies.getItem(j)).getFormat();
							j = j + 1;
						}
						while (!(j > lastIndex));
					}
					j = 0;
					int lastIndex1 = cookies.getCount()  - 1;
					if (lastIndex1 >= j)
					{
						do
						{
							{
								// Every cookie is assembled in the one shared format, and the
								// cookies are joined with "; ", giving for example "a=1; b=2".
								String elcookieStr = ((TElCookie)cookies.getItem(j)).assembleClientCookie(CookieFormat[0]);
								if (j > 0)
									elcookieStr = "; " + elcookieStr;
								res = res + elcookieStr;
							}
							j = j + 1;
						}
						while (!(j > lastIndex1));
					}
				}
			}
			finally
			{
				// Only the temporary list is freed. The cookies it referenced stay owned by their
				// domains.
				Object[] FpcBaseDestructionObjectTempArray_ = new Object[]{cookies};
				SBUtils.freeAndNil(FpcBaseDestructionObjectTempArray_);
				cookies = (ArrayList)FpcBaseDestructionObjectTempArray_[0];
			}
		}
		finally
		{
			FDomainLock.done();
		}
		return res;
	}

	/**
	 * Orders two cookies through TElCookie.compareTo. Both arguments must be TElCookie instances.
	 */
	public static final int cookieOrder(CookieMgrGetCookiesForURLNestedVars nestedVars, Object first, Object second)
	{
		return ((TElCookie)first).compareTo((DestructibleObject)second);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
    
    // Parses cookies from the received headers and assigns them to the current
    // request URL.
    //
    // Parameters:
    //    URL - request URL
    //    Headers - received headers
    //    DefaultExpiration - the default expiration date for cookies that do not
    //                        specify the expire attribute.
    //    CookieFormat - if positive, the format assigned to every parsed cookie
    public final void setCookiesForURL(String URL, TElStringList Headers, Date DefaultExpiration, int CookieFormat)
    {
    	// The parser sets this flag for each header, and it is read again when deciding whether to
    	// replace or remove an existing cookie.
    	TSBBoolean expire = new TSBBoolean();
    	TSBBoolean.assign(false).fpcDeepCopy(expire);
    	TElCookie cookie = null;
    	TElCookieDomain domain = null;
    	String properdomain = "";
    	String[] scheme = {""};
        String[] host = {""};
        short[] rawPort = {(short)0};
        String[] path = {""};
        String[] user = {""};
        String[] pass = {""};
        String[] query = {""};
        String[] frag = {""};
        SBStrUtils.parseURL(URL, false, scheme, user, pass, host, rawPort, path, query, frag);
        int port = rawPort[0] & 0xffff;
        if (port == 0)
	    {
            if (!SBStrUtils.upperCase(scheme[0]).equals("HTTPS"))
                port = 80;
            else
                port = 443;
	    }
    FDomainLock.waitToWrite();
    try
    {
    	// One scratch cookie is reused for every header. Only copies are stored (assign or
    	// clone_2), so freeing it in the finally leaves stored cookies intact.
    	cookie = new TElCookie();
		try
		{
	    	int headerIndex = 0;
	    	int lastHeader = Headers.getCount()  - 1;
	    	if (lastHeader >= headerIndex)
	    	{
	    		do
	    		{
	    			cookie.parseServerCookie(Headers.getString(headerIndex), DefaultExpiration, expire);
	    			// A header without a domain gets the request host, and one without a path gets
	    			// the request path. This happens before validation, so validation checks them
	    			// against the request itself.
	    			cookie.FHostOnly = (cookie.getIncluded() & 0x10) == 0;
	    			if ((cookie.getIncluded() & 0x10) == 0)
					{
	    				cookie.setDomain(host[0]);
	    				cookie.FIncluded |= 0x10;
					}
	    			if ((cookie.getIncluded() & 0x20) == 0)
					{
	    				cookie.setPath(path[0]);
	    				cookie.FIncluded |= 0x20;
					}
	    			if (CookieFormat > 0)
	    				cookie.setFormat(CookieFormat);
	    			if (validateCookie(cookie, host[0], path[0], port)) 
					{
	    				setCookieDefaults(host[0], path[0], port, cookie);
	    				// Domain keys carry a leading dot unless the cookie is host-only, so "b.c"
	    				// is stored under ".b.c".
	    				if (cookie.getDomain().charAt(0) == '.' || cookie.getHostOnly())
		    				properdomain = cookie.getDomain();
		    			else
		    				properdomain = "." + cookie.getDomain();
	    				//Retrieves domain..
	    				domain = null;
        	    		int domainIndex = 0;
        	    		int lastDomain = getDomainCount()  - 1;
        	    		if (lastDomain >= domainIndex)
        	    		{
        	    			do
				    		{
        	    				// Domain keys are compared case-insensitively, so ".B.C" and
        	    				// ".b.c" share one entry.
        	    				if (SBStrUtils.lowerCase(properdomain).equals(SBStrUtils.lowerCase(getDomains(domainIndex).getDomain())))
        	    				{
        	    					domain = getDomains(domainIndex);
									break;
        	    				}
				    			domainIndex++;
					    	}
	    					while (!(domainIndex > lastDomain));
	    				}
	    				// The first cookie for an unseen domain creates that domain, and the
	    				// domain is then owned by this manager.
	    				if (domain == null)
					    {
	    					domain = new TElCookieDomain();
	    					domain.setDomain(properdomain);
	    					FCookieDomains.add_2(domain);
					    }
	    				//Retrieves cookie...
	    				TElCookie ckPtr = domain.findSameCookie(cookie);
	    				if ((ckPtr != null))
					    {
	    					// An existing cookie is overwritten in place unless bit 8 and the
	    					// parser's expire flag are both set, or its expiry bit 4 is set and
	    					// the date is already past. In either of those cases it is removed and
	    					// freed instead.
	    					if (!TSBBoolean.and((cookie.getIncluded() & 8) == 8, expire) &&
	    						(((cookie.getIncluded() & 4) != 4) || !cookie.getExpires().before(SBDateUtils.utcNow())))
	    						ckPtr.assign(cookie);
	    					else
					    	{
	    						domain.removeCookie(ckPtr);
	    						Object[] FpcBaseDestructionObjectTempArray_ = new Object[]{ckPtr};
	    						SBUtils.freeAndNil(FpcBaseDestructionObjectTempArray_);
	    						ckPtr = (TElCookie)FpcBaseDestructionObjectTempArray_[0];
					    	}
					    }
	    				else
					    {
	    					// A new cookie is stored only if it has no expiry or its expiry is
	    					// still in the future. An expiry equal to now counts as expired.
	    					if (!(((cookie.getIncluded() & 4) != 0) && (!(cookie.getExpires().after(SBDateUtils.utcNow())))))
	    					{
	    						domain.addCookie(cookie.clone());
	    					}
	    				}
					}
	    			headerIndex++;
	    		}
	    		while (!(headerIndex > lastHeader));
	    	}
		}
		finally
		{
			Object[] FpcBaseDestructionObjectTempArray_ = {cookie};
			SBUtils.freeAndNil(FpcBaseDestructionObjectTempArray_);
			cookie = (TElCookie)FpcBaseDestructionObjectTempArray_[0];
		}
    }
	finally
	{
		FDomainLock.done();
	}
    }
    
  //Verifies the specified cookie against the specified host.
    //
    // Parameters:
    //     ACookie - the cookie
    //     AUrl - the host name
    //     APort - the port
    //     APath - the path    
    // Returns:
    //    Returns whether the cookie can be used with the specified host.
    public final boolean validateCookie(TElCookie ACookie, String AUrl, String APath, int APort)
    {
    // Returns true only when cookieMatches passes and the domain check below succeeds. Any other
    // path returns false.
    boolean result = false;
    String testdomain = "";
    if (cookieMatches(ACookie, AUrl, APath, APort))
	{
        // Domains shorter than two characters are rejected outright.
        if ((( ACookie.getDomain() != null && ACookie.getDomain().length() >= 2)))
	    {
	    if (ACookie.getDomain().charAt(0) == '.')
            testdomain = ACookie.getDomain();
	    else
	    {
		    testdomain = "." + ACookie.getDomain();
	    }
        String innerDomain = SBStrUtils.stringSubstring(testdomain, 2, (ACookie.getDomain() == null ? 0 : ACookie.getDomain().length()) - 2);
        // The domain must contain an inner dot beyond its leading one, unless it is exactly
        // ".local".
        if ((innerDomain != null && innerDomain.length() > 0) && (innerDomain.indexOf('.') + 1 != 0) || (SBStrUtils.lowerCase(ACookie.getDomain()).equals(".local")))
	    {
		    // The host part in front of the dotted domain is cut off. For host "a.b.c" against
		    // ".b.c" the prefix is "a" and the cookie is accepted, while "x.a.b.c" gives "x.a",
		    // which contains a dot and is rejected.
		    int prefixLength = ArrayHelper.pos(SBStrUtils.upperCase(testdomain), SBStrUtils.upperCase(AUrl)) - 1;
		    String hostPrefix;
        if (prefixLength > 0)
        hostPrefix = SBStrUtils.stringSubstring(AUrl, 1, prefixLength);
        else 	hostPrefix = "";
        // the part of the host in front of the cookie domain must not contain a dot
        if (SBStrUtils.stringIndexOf(hostPrefix, '.') < 1)
		    {
			return true;
		    }
        }
        } // Cookie domain
	} // cookie matches
    return result;
    }
    
  //Sets default values for the cookie, if they are not set.
    //
    // Parameters:
    //     AUrl - the host name
    //     APort - the port
    //     APath - the path
    //     ACookie - the cookie    
    public final void setCookieDefaults(String AUrl, String APath, int APort, TElCookie ACookie)
    {
	// Only fields the cookie left unset are filled in. A domain taken from the host marks the
	// cookie host-only.
	if ((ACookie.getIncluded() & 0x10) == 0)
	{
        ACookie.setDomain(AUrl);
        ACookie.FIncluded = ACookie.getIncluded() | 0x10;
        ACookie.FHostOnly = true;
	}
	
	if ((ACookie.getIncluded() & 0x20) == 0)
	{
        ACookie.setPath(APath);
        ACookie.FIncluded = ACookie.getIncluded() | 0x20;
	}
	
	// Without bit 4 (no expiry) the cookie is treated as a session cookie.
	if ((ACookie.getIncluded() & 4) == 0)
	{
        ACookie.setPersistent(false);
	}
	
	if ((ACookie.getIncluded() & 0x40) == 0x40)
	if ((SBStrUtils.stringIsEmpty(ACookie.getPort())))
	{
        // The port is stored in quotes, for example "\"443\"".
        ACookie.setPort( "\"" + SBStrUtils.intToStr(APort) + "\"");
        ACookie.FIncluded = ACookie.getIncluded() | 0x40;
	}
    }
    
  //Evaluates if the given cookie should be sent to the given host.
    //
    // Parameters:
    //     ACookie - the cookie
    //     AUrl - the host name
    //     APort - the port
    //     APath - the path    
    // Returns:
    //     Returns whether the cookie can be used with the specified host.
    public final boolean cookieMatches(TElCookie ACookie, String AUrl, String APath, int APort)
    {
    	boolean Result = false;
        // Every condition must hold; the first one that fails leaves the result false.
        if (!SBStrUtils.stringIsEmpty(AUrl))
		if ((ACookie.getIncluded() & 0x10) != 0)
		if (SBCookieMgr.domainsMatch(AUrl, ACookie.getDomain(), ACookie.getHostOnly()))
		{
			String cookiePath = ACookie.getPath();
			if (!SBStrUtils.stringIsEmpty(cookiePath))
				if (!SBStrUtils.stringIsEmpty(APath))
				if ((ACookie.getIncluded() & 0x20) !=0)
				{
					// A trailing slash is added before the prefix test, so "/docs" matches
					// "/docs/a" but not "/docsx".
					if ((cookiePath.charAt((cookiePath == null ? 0 : cookiePath.length()) - 1)) != '/')
				        cookiePath = cookiePath + "/";
			        if (SBStrUtils.stringStartsWith(APath, cookiePath) || APath.equals(ACookie.getPath()))
					{
				        if ((ACookie.getIncluded() & 0x40) == 0x40)
						{
							if ((SBStrUtils.stringIsEmpty(ACookie.getPort())))
								return Result;
							// A port attribute holding a list, such as "\"80,443\"", is split on
							// ',' or ';'. Quotes and spaces are trimmed and empty entries are
							// dropped.
							if (SBStrUtils.stringIndexOf(ACookie.getPort(), ',') > 1)
							{
								TElStringTokenizer tokenizer = new TElStringTokenizer();
								try
								{
									tokenizer.setDelimiters(";,");
									tokenizer.setOpeningQuote('"');
									tokenizer.setClosingQuote('"');
									tokenizer.setTrimQuotes(true);
									tokenizer.setTrimSpaces(true);
									tokenizer.setReturnEmptyTokens(false);
									tokenizer.setSourceString(ACookie.getPort());
									boolean portFound = false;
									TElStringList ports = tokenizer.getAll();
									try
									{
										int index = 0;
										int lastIndex = ports.getCount()  - 1;
										if (lastIndex >= index)
										{
											do
											{
												// Entries that are not numbers are read as 0, so
												// they never match a real port.
												if (SBStrUtils.strToIntDef(ports.getString(index), 0) == APort)
												{
													portFound = true;
													break;
												}
												index++;
											}
											while (!(index > lastIndex));
										}
									}
									finally
									{
										Object[] FpcBaseDestructionObjectTempArray_ = new Object[]{ports};
										SBUtils.freeAndNil(FpcBaseDestructionObjectTempArray_);
										ports = (TElStringList)FpcBaseDestructionObjectTempArray_[0];
									}
									if (!portFound)
										return Result;
								}
								finally
								{
									Object[] FpcBaseDestructionObjectTempArray_ = new Object[]{tokenizer};
									SBUtils.freeAndNil(FpcBaseDestructionObjectTempArray_);
									tokenizer = (TElStringTokenizer)FpcBaseDestructionObjectTempArray_[0];
								}
							}
							else if (SBStrUtils.strToIntDef(ACookie.getPort(), 0) != APort)
								return Result;
						}
						Result = true;
					}
				}
		}
        return Result;
    }
    
    // Deletes the domain. 
	// 
	// Parameters:
    //   Index - the index of domain
    public final void deleteDomain(int Index)
    {
    	FDomainLock.waitToWrite();
    	try
    	{
    		// An index out of range is ignored without error.
    		if ((Index >= 0) && (getDomainCount() > Index))
    			FCookieDomains.removeAt(Index);
    	}
    	finally
    	{
    		FDomainLock.done();
    	}
    }

    // Cookie format offered to servers; when zero, format 4 is used as the starting value.
    // The lowest format among the returned cookies wins.
	// 
	// Default value: 0 
	public int getDefClientCookieFmt()
    { return FDefClientCookieFmt; }    
    public void setDefClientCookieFmt(int Value)
    { FDefClientCookieFmt = Value; }    
    
  //Use this property to restrict cookie transfer over non-secure connections.
    // Cookie Manager does not send secure cookies over non-secure connections if [IgnoreSecureFlag] is false. Regardless of the [IgnoreSecureFlag] property, secure 
    // cookies are always sent over secure connections, such as HTTPS.
	// 
	// Default value: false 
	public boolean getIgnoreSecureFlag()
    { return FIgnoreSecureFlag; }    
	public void setIgnoreSecureFlag(boolean Value)
    { FIgnoreSecureFlag = Value; }
    
  //The number of domains in Cookie Manager. 
   public final int getDomainCount()
    { return FCookieDomains.getCount(); }
  
  //This property provides access to domains, each
    //containing a set of cookies. 
   public final TElCookieDomain getDomains(int Index)
    { return (TElCookieDomain)FCookieDomains.getItem(Index); }
    
    public TElCookieManager()
    {
        super();
        FCookieDomains = new ArrayList();
        FDomainLock = new TElSharedResource();
        FIgnoreSecureFlag = false;
        FDefClientCookieFmt = 0;
    }
    
    @Override
    public void Destroy()
    {
        // clear must run before the lock is freed, because clear takes the write lock.
        clear();
        Object[] FpcBaseDestructionObjectTempArray_ = {FDomainLock};
        SBUtils.freeAndNil(FpcBaseDestructionObjectTempArray_);
        FDomainLock = (TElSharedResource)FpcBaseDestructionObjectTempArray_[0];
        Object[] FpcBaseDestructionObjectTempArray_1 = {FCookieDomains};
        SBUtils.freeAndNil(FpcBaseDestructionObjectTempArray_1);
        FCookieDomains = (ArrayList)FpcBaseDestructionObjectTempArray_1[0];
        super.Destroy();
    }
    
    // Adds a domain to the cookie manager. 
    public final void addDomain(TElCookieDomain ADomain)
    {
        FDomainLock.waitToWrite();
        try
        {
            FCookieDomains.add_2(ADomain);
        }
        finally
        {
            FDomainLock.done();
        }
    }

  //Removes all domains and their cookies from the cookie manager. 
    public final void clear()
    {
    	FDomainLock.waitToWrite();
    	try
    	{
        	int index = 0;
        	int lastIndex = FCookieDomains.getCount()  - 1;
        	if (lastIndex >= index)
        	{
        		do
        		{
        			((TElCookieDomain)FCookieDomains.getItem(index)).Free();
        			index++;
        		}
        		while (!(index > lastIndex));
        	}
        	FCookieDomains.clear();
    	}
    	finally
    	{
    		FDomainLock.done();
    	}
    }
    
    // Dumps all domains and their persistent, not discarded and not expired cookies
    // to the destination stream. 
    public final void saveToStream(TElStream ATo)
    {
    	FDomainLock.waitToRead();
    	try
    	{
    		TElXMLDOMDocument Doc = new TElXMLDOMDocument();
    		try
    		{
    			TElXMLDOMNode Root = Doc.createElementNS("https://www.ObnoRix.com/", "Cookies");
    			Doc.appendChild(Root);
    			TElXMLDOMNode DomainsNode = Doc.createElementNS("https://www.ObnoRix.com/", "Domains");
    			Root.appendChild(DomainsNode);
    			int lastDomain = getDomainCount()  - 1;
    			int i = 0;
    			if (lastDomain >= i)
    			{
    				do
    				{
    					TElCookieDomain Domain = getDomains(i);
    					TElXMLDOMElement DomainNode = Doc.createElementNS("https://www.ObnoRix.com/", "Domain");
    					DomainsNode.appendChild(DomainNode);
    					DomainNode.setAttribStrings("Host", Domain.getDomain());
    					int lastCookie = Domain.getCookieCount()  - 1;
    					int j = 0;
    					if (lastCookie >= j)
    					{
    						do
    						{
    							TElCookie Cookie = Domain.getCookies(j);
    							// Only cookies that are persistent, not discarded (bit 8 with
    							// Discard), and not past their expiry (bit 4) are written. Domains
    							// are written even when none of their cookies qualify.
    							if ((Cookie.getPersistent()) && (((Cookie.getIncluded() & 8) != 8) || !Cookie.getDiscard())
    								&& (((Cookie.getIncluded() & 4) != 4) || !Cookie.getExpires().before(SBDateUtils.utcNow())))
    							{
    								TElXMLDOMElement CookieNode = Doc.createElementNS("https://www.ObnoRix.com/", "Cookie");
    								Cookie.saveToXMLNode(CookieNode);
    								DomainNode.appendChild(CookieNode);
    							}
    							j++;
    						}
    						while (!(j > lastCookie));
    					}
    					i++;
    				}
    				while (!(i > lastDomain));
    			}
    			Doc.saveToStream(ATo);
    		}
    		finally
    		{
    			Object[] FpcBaseDestructionObjectTempArray_ = {Doc};
    			SBUtils.freeAndNil(FpcBaseDestructionObjectTempArray_);
    			Doc = (TElXMLDOMDocument)FpcBaseDestructionObjectTempArray_[0];
    		}
    	}
    	finally
    	{
    		FDomainLock.done();
    	}
    }
    
    // Fills the manager from a given source stream. 
    public final void loadFromStream(TElStream AFrom)
    {
        // Loading adds to the current contents rather than replacing them. A loaded host becomes a
        // new domain entry even if one with the same host already exists.
        FDomainLock.waitToWrite();
        try
        {
        	TElXMLDOMDocument Srcdoc = new TElXMLDOMDocument();
        	try
        	{
                Srcdoc.loadFromStream(AFrom);
                TElXMLDOMNode Root = Srcdoc.findNode("Cookies");
                if (Root != null)
                {
                	TElXMLDOMNode DomainsNode = Root.findNode("Domains");
                    if (DomainsNode != null && DomainsNode.getChildNodes() != null)
                    {
                        int lastDomain = DomainsNode.getChildNodes().getLength()  - 1;
                        int i = 0;
                        if (lastDomain >= i)
                        {
                            do
                            {
                            	TElXMLDOMNode subnode = DomainsNode.getChildNodes().getItem(i);
                                // Child nodes that are not elements, such as text or whitespace,
                                // are skipped at both the domain and the cookie level.
                                if ((( subnode instanceof TElXMLDOMElement)))
                                {                               
                                    TElCookieDomain Domain = new TElCookieDomain();
                                    Domain.setDomain(((TElXMLDOMElement)subnode).getAttribStrings("Host"));
                                    int lastCookie = subnode.getChildNodes().getLength()  - 1;
                                    int j = 0;
                                    if (lastCookie >= j)
                                    {
                                        do
                                        {
                                    if (!((subnode.getChildNodes().getItem(j) instanceof TElXMLDOMElement)))
                                        {
                                        j++;
                                        continue;
                                    }
                                    TElXMLDOMElement ElNode = (TElXMLDOMElement)subnode.getChildNodes().getItem(j);
                                            TElCookie Cookie = new TElCookie();
                                            Cookie.loadFromXMLNode(ElNode);
                                            Domain.addCookie(Cookie);
                                            j++;
                                        } while (!(j > lastCookie));
                                    }
                                    // The domain object is handed over to the manager, which owns
                                    // it from here on.
                                    addDomain(Domain);
                                }
                                i++;
                            } while (!(i > lastDomain));
                        }
                    }
                }
        	}
            finally
        	{
        		Object[] FpcBaseDestructionObjectTempArray_ = {Srcdoc};
        		SBUtils.freeAndNil(FpcBaseDestructionObjectTempArray_);
        		Srcdoc = (TElXMLDOMDocument)FpcBaseDestructionObjectTempArray_[0];
        	}
        }
        finally
        {
            FDomainLock.done();
        }
    }
    
  //Removes the specified domain from the manager.
    //
    // Parameters:
    //     ADomain - the domain object.
    public final void removeDomain(TElCookieDomain ADomain)
    {
    	FDomainLock.waitToWrite();
        try
        {
        	FCookieDomains.remove(ADomain);
        }
        finally
        {
        	FDomainLock.done();
        }
    }
}
