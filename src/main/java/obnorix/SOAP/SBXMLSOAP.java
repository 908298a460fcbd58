/*
 * Process-wide registry of SOAP signature handler classes, kept in a list guarded by a shared
 * read/write resource. Lookup by name or by signature element takes the read lock, while adding or
 * removing takes the write lock. initialize creates the list and lock once;
 * registerSecurityHandler calls it on demand, but lookups dereference the lock directly and need
 * it to have run. finalizeSecurityHandlers frees both, after which unregisterSecurityHandler
 * returns early.
 */
package obnorix.SOAP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;
import obnorix.SOAP.Security.SBXMLSOAPSecurity;
import obnorix.XML.TElXMLDOMElement;

public final class SBXMLSOAP
{

	/* package */static boolean Initialized;
	
	/* package */static TElSharedResource KnownSecurityHandlersSynchronizer;
	
	/* package */static ArrayList KnownSecurityHandlers;

	static
	{
		// The signature handlers of SOAP.Security register when that unit loads, which nothing else starts.
		SBXMLSOAPSecurity.initialize();
	}
	
	/* package */static final String SSOAPCannotCompleteAsyncSignNoSignature = "Cannot complete async sign (no signature)";
	/* package */static final String SSOAPCannotSignSignatureCalculated = "Cannot sign (signature already calculated)";
	/* package */static final String SSOAPCannotValidateSignatureNotCalculated = "Cannot validate (signature is not calculated)";
	/* package */static final String SSOAPMessageNotLoaded = "SOAP message is not loaded";
	/* package */static final String SSOAPNoCertificate = "No certificate";
	/* package */static final String SSOAPNoKeyData = "No key data";
	/* package */static final String SSOAPNothingToSign = "Nothing to sign";
	/* package */static final String SSOAPSecurityHandlerAlreadyRegistered = "Security handler already registered";
	/* package */static final String SSOAPSignatureHandlerNotAttached = "The signature handler is not attached to the envelope";
	/* package */static final String SSOAPTargetElementHasNoId = "The target element doesn't have an Id";
	
	/**
	 * freeAndNil works on a one-element array slot, and whatever it leaves there is copied back
	 * into the static field. Initialized stays true, so a later initialize() call does nothing.
	 */
	public static final void finalizeSecurityHandlers()
	{
		Object[] TempObj;
		TempObj = new Object[] { KnownSecurityHandlersSynchronizer };
		SBUtils.freeAndNil(TempObj);
		KnownSecurityHandlersSynchronizer = (TElSharedResource)TempObj[0];
		TempObj = new Object[] { KnownSecurityHandlers };
		SBUtils.freeAndNil(TempObj);
		KnownSecurityHandlers = (ArrayList)TempObj[0];
	}
	
	/**
	 * Scans in registration order, comparing with compareStr against each class's handler name,
	 * and returns the first exact match (result 0). An empty list or no match gives null. The
	 * early return inside try still runs finally, so the read lock is always released.
	 */
	public static final Class findSecurityHandlerClassByName(String SecurityHandlerName)
	{
		Class result = null;
		KnownSecurityHandlersSynchronizer.waitToRead();
		try
		{
			// With an empty list ts is -1, so the guard skips the do-while entirely. With three
			// entries i runs 0, 1, 2.
			int ts = KnownSecurityHandlers.getCount() - 1;
			int i = 0;
			if (i <= ts)
			{
				do
				{
					if (SBStrUtils.compareStr(SecurityHandlerName, TElXMLSOAPCustomSignatureHandler.getName((Class)KnownSecurityHandlers.getItem(i))) == 0)
					{
						result = (Class)KnownSecurityHandlers.getItem(i);
						return result;
					}
					i++;
				}
				while (i <= ts);
			}
		}
		finally
		{
			KnownSecurityHandlersSynchronizer.done();
		}
		return result;
	}
	
	/**
	 * Picks the first registered class, in registration order, whose isSignatureSupported accepts
	 * the element. The instance is created after the read lock is released. Returns null when no
	 * class matches.
	 */
	public static final TElXMLSOAPCustomSignatureHandler getSOAPSignatureHandler(TElXMLDOMElement SignatureElement)
	{
		Class TempHandler;
		TempHandler = null;
		KnownSecurityHandlersSynchronizer.waitToRead();
		try
		{
			int ts = KnownSecurityHandlers.getCount() - 1;
			int i = 0;
			if (i <= ts)
			{
				do
				{
					if (TElXMLSOAPCustomSignatureHandler.isSignatureSupported((Class)KnownSecurityHandlers.getItem(i), SignatureElement))
					{
						TempHandler = (Class)KnownSecurityHandlers.getItem(i);
						break;
					}
					i++;
				}
				while (i <= ts);
			}
		}
		finally
		{
			KnownSecurityHandlersSynchronizer.done();
		}
		if (TempHandler != null)
		{
			return TElXMLSOAPCustomSignatureHandler.create(TempHandler);
		}
		else
		{
			return null;
		}
	}
	
	public static final void initialize()
	{
		if (!Initialized)
		{
			// The flag is set before the list and lock are created, so a reentrant call skips
			// creation.
			Initialized = true;
			initializeSecurityHandlers();
		}
	}
	
	public static final void initializeSecurityHandlers()
	{
		KnownSecurityHandlers = new ArrayList();
		KnownSecurityHandlersSynchronizer = new TElSharedResource();
	}
	
	/**
	 * A name already present, compared by handler name as in findSecurityHandlerClassByName,
	 * raises EElXMLSOAPSecurityError with code 729601 and adds nothing.
	 */
	public static final void registerSecurityHandler(Class SecurityHandlerClass)
	{
		EElXMLSOAPSecurityError E;

		if (!Initialized)
		{
			initialize();
		}
		if (findSecurityHandlerClassByName(TElXMLSOAPCustomSignatureHandler.getName(SecurityHandlerClass)) != null)
		{
			E = new EElXMLSOAPSecurityError(729601, SSOAPSecurityHandlerAlreadyRegistered);
			throw E;
		}
		KnownSecurityHandlersSynchronizer.waitToWrite();
		try
		{
			KnownSecurityHandlers.add_2(SecurityHandlerClass);
		}
		finally
		{
			KnownSecurityHandlersSynchronizer.done();
		}
	}
	
	/**
	 * Matches by Class.getName and removes only the first matching entry. An unknown class leaves
	 * the list unchanged.
	 */
	public static final void unregisterSecurityHandler(Class SecurityHandlerClass)
	{
		String SecurityHandlerName;
		// Returns quietly before initialize has run or after finalizeSecurityHandlers.
		if ((KnownSecurityHandlers == null) || (KnownSecurityHandlersSynchronizer == null))
		{
			return;
		}
		SecurityHandlerName = SecurityHandlerClass.getName();
		KnownSecurityHandlersSynchronizer.waitToWrite();
		try
		{
			int ts = KnownSecurityHandlers.getCount() - 1;
			int i = 0;
			if (i <= ts)
			{
				do
				{
					if (SBStrUtils.compareStr(SecurityHandlerName, ((Class)KnownSecurityHandlers.getItem(i)).getName()) == 0)
					{
						KnownSecurityHandlers.removeAt(i);
						break;
					}
					i++;
				}
				while (i <= ts);
			}
		}
		finally
		{
			KnownSecurityHandlersSynchronizer.done();
			// After the lock is released, the name is placed in a one-element holder and handed to
			// releaseString.
			String[] nameHolder = new String[1];
			ArrayHelper.clearElement(nameHolder, 0);
			nameHolder[0] = SecurityHandlerName;
			SBUtils.releaseString(nameHolder);
		}
	}

	public SBXMLSOAP()
	{
		super();
	}
}
