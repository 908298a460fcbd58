/*
 * Keeps WebDAV principals in memory and answers the principal, group and CardDAV/CalDAV home-set
 * queries from them. Each principal is held three ways: in FList for ordered scans, in FByURLMap
 * keyed by its URL, and in FByNameMap keyed by its display name. addPrincipal and both
 * removePrincipal overloads update all three under FMtx's write lock, and the lookups take its
 * read lock, releasing it in finally. addPrincipal builds each principal's URL, address and home
 * sets from the prefix and base-URL fields, so those fields must be set before principals are
 * added.
 */
package obnorix.DAV.Server;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDictionary;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStringList;
import obnorix.DAV.SBWebDAVCommon;

public class TElWebDAVPrincipalMemoryBackend extends TElWebDAVPrincipalBackend
{
	/**
	 * Reader/writer lock over FList and both maps; the query and mutation methods below take it
	 * and release it through done().
	 */
	protected TElSharedResource  FMtx;
	protected ArrayList  FList;
	protected TElDictionary  FByURLMap;
	protected TElDictionary  FByNameMap;
	/**
	 * These values are copied into a principal only when it is added, so changing them later
	 * leaves already-added principals with their old URLs and addresses.
	 */
	protected String  FCardDAVPrefix;
	protected String  FCalDAVPrefix;
	protected String  FPrincipalBaseURL;
	protected String  FGroupBaseURL;
	protected String  FContactFileName;
	
	/**
	 * Looks the principal up by URL first so its display name is known for the name-map removal;
	 * returns false and changes nothing when the URL is not registered.
	 */
	public boolean  removePrincipal(String url)
	{
		this.FMtx.waitToWrite();
		try
		{
			boolean  result = true;
			DestructibleObject[] RefObject = new DestructibleObject[1];
			RefObject[0] = null;
			
			if ( (this.FByURLMap.tryGetValue(url, RefObject) ? 1 : 0) == 0 )
				result = false;
			else
			{
			TElWebDAVPrincipal princ = (TElWebDAVPrincipal)RefObject[0];
			
			
				this.FByURLMap.remove(url);
				this.FByNameMap.remove(princ.getDisplayName());
				this.FList.remove(princ);
			}
			
			return result;
		}
		
		finally
		{
			this.FMtx.done();
		}
	}
	
	/**
	 * The && short-circuits, so the name map is touched only if the URL key was removed, and the
	 * list entry is dropped only when both removals report success.
	 */
	public boolean  removePrincipal(TElWebDAVPrincipal principal)
	{
		this.FMtx.waitToWrite();
		try
		{
			boolean  result = (this.FByURLMap.remove(principal.getURL()) ? 1 : 0) != 0 && (this.FByNameMap.remove(principal.getDisplayName()) ? 1 : 0) != 0;
			
			if ( result )
				this.FList.remove(principal);
			
			return result;
		}
		
		finally
		{
			this.FMtx.done();
		}
	}
	
	public static TElWebDAVPrincipalMemoryBackend  create(Class classType)
	{
		// dispatches to the creator of the given class, looked up by name
		CreateInvoker invoker = new CreateInvoker();
		// The invoker is bound to the static method create__fpcvirtualclassmethod__ on classType,
		// its state is copied into the empty invoker, and invoke then calls it with no arguments.
		new CreateInvoker(classType, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(invoker);
		return invoker.invoke();
	}
	
	/**
	 * The base factory ignores classType and returns a backend carrying the constructor defaults.
	 */
	public static TElWebDAVPrincipalMemoryBackend  create__fpcvirtualclassmethod__(Class classType)
	{
		return new TElWebDAVPrincipalMemoryBackend();
	}
	
	public static void  fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Frees every principal still held, then both maps, then the strings, before the base-class
	 * teardown; principals returned by earlier lookups are freed too.
	 */
	public void  Destroy()
	{
	int i = 0;
	
		for (i = 0; i <= this.FList.getCount() - 1; i++)
			((TElWebDAVPrincipal)(this.FList.getItem(i))).Free();
		
		// freeAndNil and releaseString take their argument through a one-element array and write
		// the result back into the field.
		Object[] RefURLMap = new Object[]{this.FByURLMap};
		SBUtils.freeAndNil(RefURLMap);
		this.FByURLMap = (TElDictionary)RefURLMap[0];
		Object[] RefNameMap = new Object[]{this.FByNameMap};
		SBUtils.freeAndNil(RefNameMap);
		this.FByNameMap = (TElDictionary)RefNameMap[0];
		String[] RefPrincipalBaseURL = new String[1];
		ArrayHelper.initStringArray(RefPrincipalBaseURL, 0);
		RefPrincipalBaseURL[0] = this.FPrincipalBaseURL;
		SBUtils.releaseString(RefPrincipalBaseURL);
		this.FPrincipalBaseURL = RefPrincipalBaseURL[0];
		String[] RefGroupBaseURL = new String[1];
		ArrayHelper.initStringArray(RefGroupBaseURL, 0);
		RefGroupBaseURL[0] = this.FGroupBaseURL;
		SBUtils.releaseString(RefGroupBaseURL);
		this.FGroupBaseURL = RefGroupBaseURL[0];
		String[] RefCardDAVPrefix = new String[1];
		ArrayHelper.initStringArray(RefCardDAVPrefix, 0);
		RefCardDAVPrefix[0] = this.FCardDAVPrefix;
		SBUtils.releaseString(RefCardDAVPrefix);
		this.FCardDAVPrefix = RefCardDAVPrefix[0];
		String[] RefCalDAVPrefix = new String[1];
		ArrayHelper.initStringArray(RefCalDAVPrefix, 0);
		RefCalDAVPrefix[0] = this.FCalDAVPrefix;
		SBUtils.releaseString(RefCalDAVPrefix);
		this.FCalDAVPrefix = RefCalDAVPrefix[0];
		String[] RefContactFileName = new String[1];
		ArrayHelper.initStringArray(RefContactFileName, 0);
		RefContactFileName[0] = this.FContactFileName;
		SBUtils.releaseString(RefContactFileName);
		this.FContactFileName = RefContactFileName[0];
		super.Destroy();
	}
	
	/**
	 * Returns -1 and leaves the principal untouched when its derived URL is already registered.
	 */
	public long  addPrincipal(TElWebDAVPrincipal principal)
	{
		this.FMtx.waitToWrite();
		try
		{
		String purl = this.getPrincipalURL(principal);
		
			if ( this.FByURLMap.tryGetValue(purl, new DestructibleObject[]{null}) )
				return -1L;
			else
            {
    		// With the defaults and username alice, the URL is /users/ joined with alice plus a
    		// trailing slash. The address joins /carddav/, that URL and contacts.vcf. The home
    		// sets get addressbooks/ under the CardDAV path and calendars/ under the CalDAV path.
    		principal.setURL(purl);
		    principal.setAddress(SBWebDAVCommon.urlConcat(SBWebDAVCommon.urlConcat(this.FCardDAVPrefix, purl), this.FContactFileName));
		    ((TElWebDAVInMemoryPrincipal)principal).getAddressBookHomeSet().add(SBWebDAVCommon.urlConcat(SBWebDAVCommon.urlConcat(this.FCardDAVPrefix, purl), "addressbooks/"));
		    ((TElWebDAVInMemoryPrincipal)principal).getCalendarHomeSet().add(SBWebDAVCommon.urlConcat(SBWebDAVCommon.urlConcat(this.FCalDAVPrefix, purl), "calendars/"));
		    String displayName = principal.getDisplayName();
		    // An empty or null display name falls back to the username so the name-map key has a
		    // value.
		    if ( (displayName == null) || (displayName.length() == 0) )
		    	principal.setDisplayName(principal.getUsername());
		    this.FByURLMap.add(principal.getURL(), principal);
		    this.FByNameMap.add(principal.getDisplayName(), principal);
            // Returns add_2's result for the newly stored principal.
            return this.FList.add_2(principal);
            }
		}
		
		finally
		{
			this.FMtx.done();
		}

	}
	
	/**
	 * Each beginRead or beginWrite must be matched by exactly one done() so a caller can hold the
	 * lock across several calls.
	 */
	public void  beginRead()
	{
		this.FMtx.waitToRead();
	}
	
	public void  beginWrite()
	{
		this.FMtx.waitToWrite();
	}
	
	public void  done()
	{
		this.FMtx.done();
	}
	
	/**
	 * Appends, in insertion order, the URL of every principal whose URL starts with prefix; prlist
	 * is not cleared first, and the result is always true.
	 */
	public boolean  enumPrincipals(String prefix, TElStringList prlist)
	{
		boolean  result;
		int i = 0;
		TElWebDAVPrincipal princ;
		
		this.FMtx.waitToRead();
		try
		{
		for (i = 0; i <= this.FList.getCount() - 1; i++)
		{
			princ = ((TElWebDAVPrincipal)(this.FList.getItem(i)));
			if ( SBStrUtils.stringStartsWith(princ.getURL(), prefix)  )
				prlist.add(princ.getURL());
		}
		
		result = true;
		
		}
		
		finally
		{
		this.FMtx.done();
		}
		return result;
	}
		
	/**
	 * Keyed by display name, which addPrincipal filled from the username when it was empty.
	 */
	public TElWebDAVPrincipal  findPrincipalByName(String name)
	{
		this.FMtx.waitToRead();
		try
		  {
		  return (TElWebDAVPrincipal)(this.FByNameMap.getItem(name));
		  } finally
		{
			this.FMtx.done();
		}

	}
	
	public TElWebDAVPrincipal  findPrincipalByURL(String url)
	{
		this.FMtx.waitToRead();
		try
		  {
		  return (TElWebDAVPrincipal)(this.FByURLMap.getItem(url));
		  } finally
		{
			this.FMtx.done();
		}
		
	}
	
	public String getCalDAVPrefix()
	{
		return FCalDAVPrefix;
	}
	
	public String  getCardDAVPrefix()
	{
		return FCardDAVPrefix;
	}
	
	public String  getContactFileName()
	{
		return FContactFileName;
	}
	
	public String  getGroupBaseURL()
	{
		return FGroupBaseURL;
	}
	
	/**
	 * Returns false when the URL is unknown or is not a group. Otherwise it scans every principal
	 * and appends those whose memberOf accepts the group's URL, so the cost grows with the number
	 * of principals.
	 */
	public boolean  getGroupMemberSet(String url, TElStringList list)
	{
		boolean  result = false;
		int i = 0;
		TElWebDAVPrincipal princ;
		TElWebDAVPrincipal grp;
		
		this.FMtx.waitToRead();
		try
		  {
		  grp = this.findPrincipalByURL(url);
		  if ( (grp != null) && grp.getIsGroup())
		  {
    		result = true;
		    for (i = 0; i <= this.FList.getCount() - 1; i++)
		    {
		      princ = ((TElWebDAVPrincipal)(this.FList.getItem(i)));
		      if ( princ.memberOf(grp.getURL()) )
			    list.add(princ.getURL());
		    }
		  }
		  return result;
		} finally
		{
			this.FMtx.done();
		}
	}

	/**
	 * Copies the principal's own group strings into list; returns false only when the URL is
	 * unknown.
	 */
	public boolean  getGroupMembership(String url, TElStringList list)
	{
		boolean  result = false;
		int i = 0;
		TElWebDAVPrincipal princ;
		
		this.FMtx.waitToRead();
		try
		  {
		  princ = this.findPrincipalByURL(url);
		  if ( princ != null )
		  {
    		result = true;
		    for (i = 0; i <= princ.getGroups().getCount() - 1; i++)
			  list.add(princ.getGroups().getString(i));
		  }
		  return result;
		}
		finally
		{
			this.FMtx.done();
		}
	}

	/**
	 * Only TElWebDAVInMemoryPrincipal instances carry home sets; any other principal type yields
	 * false with hosts unchanged.
	 */
	public boolean  getPrincipalAddressBookHomeSet(String url, TElStringList hosts)
	{
		boolean  result = false;
		TElWebDAVPrincipal princ;
		
		this.FMtx.waitToRead();
		try
		  {
		  princ = this.findPrincipalByURL(url);
		  if ( (princ != null) && (princ instanceof TElWebDAVInMemoryPrincipal)  )
		  {
    		result = true;
		    for (int i = 0; i <= ((TElWebDAVInMemoryPrincipal)(princ)).getAddressBookHomeSet().getCount() - 1; i++)
			  hosts.add(((TElWebDAVInMemoryPrincipal)(princ)).getAddressBookHomeSet().getString(i));
		  }
		  return result;
		} finally
		{
			this.FMtx.done();
		}
	}

	public String  getPrincipalBaseURL()
	{
		return FPrincipalBaseURL;
	}
	
	/**
	 * Same rule as the address-book variant, reading the calendar home set instead.
	 */
	public boolean  getPrincipalCalendarHomeSet(String url, TElStringList hosts)
	{
		boolean  result = false;
		TElWebDAVPrincipal princ;
		
		this.FMtx.waitToRead();
		try
		{
		    princ = this.findPrincipalByURL(url);
		    if ( (princ != null) && (princ instanceof TElWebDAVInMemoryPrincipal)  )
		    {
    		  result = true;
		      for (int i = 0; i <= ((TElWebDAVInMemoryPrincipal)princ).getCalendarHomeSet().getCount() - 1; i++)
			      hosts.add(((TElWebDAVInMemoryPrincipal)(princ)).getCalendarHomeSet().getString(i));
		    }
		  return result;
		} finally
		{
			this.FMtx.done();
		}
	}
	
	/**
	 * url is ignored; the user and group base URLs are appended and the result is always true.
	 */
	public boolean  getPrincipalCollectionSet(String url, TElStringList principals)
	{
		boolean  result;
		
		this.FMtx.waitToRead();
		try
		  {
		  result = true;
		  principals.add(FPrincipalBaseURL);
		  principals.add(FGroupBaseURL);
		  return result;
		  } finally
		{
			this.FMtx.done();
		}
	}
	
	/**
	 * Takes no lock and reads only the base-URL fields. Groups go under FGroupBaseURL and all
	 * other principals under FPrincipalBaseURL; for example, a group named admins gets a URL under
	 * /groups/ that ends in admins/.
	 */
	final public String   getPrincipalURL(TElWebDAVPrincipal principal)
	{
		String[] result = new String[1];
		ArrayHelper.initStringArray(result, 0);
		
		result[0] = SBWebDAVCommon.urlConcat((!principal.getIsGroup())?this.FPrincipalBaseURL:this.FGroupBaseURL, principal.getUsername());
		// Writes result[0] followed by "/" back into result, so every principal URL ends with a
		// slash.
		ArrayHelper.concatStrings(result[0], "/", result);
		
		return result[0];
	}
	
	/**
	 * True when FByURLMap yields a non-null entry for the exact URL, including the trailing slash.
	 */
	public boolean  principalExists(String principalURL)
	{
		boolean  result;
		
		this.FMtx.waitToRead();
		try
		  {
		    result = (this.FByURLMap.getItem(principalURL) != null);
		  } finally
		  {
			this.FMtx.done();
		  }
		
		return result;
	}
	
	public void  setCalDAVPrefix(String value)
	{
		FCalDAVPrefix = value;
	}
	
	public void  setCardDAVPrefix(String value)
	{
		FCardDAVPrefix = value;
	}
	
	public void  setContactFileName(String value)
	{
		FContactFileName = value;
	}
	
	public void  setGroupBaseURL(String value)
	{
		FGroupBaseURL = value;
	}
	
	public void  setPrincipalBaseURL(String value)
	{
		FPrincipalBaseURL = value;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * These defaults are the paths addPrincipal combines with each principal URL.
	 */
	public TElWebDAVPrincipalMemoryBackend()
	{
		this.FMtx = new TElSharedResource();
		this.FList = new ArrayList();
		this.FByURLMap = new TElDictionary();
		this.FByNameMap = new TElDictionary();
		this.FCardDAVPrefix = "/carddav/";
		this.FCalDAVPrefix = "/caldav/";
		this.FPrincipalBaseURL = "/users/";
		this.FGroupBaseURL = "/groups/";
		this.FContactFileName = "contacts.vcf";
	}
	
	 /**
	  * Casts the reflected factory's return value to this backend type.
	  */
	 static public final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord mInfo)
		{
			super(mInfo);			
		}

		public CreateInvoker(Object anObject, String methodName, Class[] parameterTypes)
		{
			super(anObject, methodName, parameterTypes);			
		}
		
		final public TElWebDAVPrincipalMemoryBackend invoke()
		{			
			return (TElWebDAVPrincipalMemoryBackend)invokeObjectFunc(new Object[0]);
		}	
		
		public CreateInvoker()
		{
		}
	}
	
	
}
