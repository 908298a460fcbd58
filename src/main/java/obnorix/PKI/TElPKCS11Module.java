/*
 * Holds the state of one loaded PKCS#11 library and the sessions opened on its slots. initModule
 * and finalModule call C_Initialize and C_Finalize on the library handle and track the result in
 * FInit. openSessionEx builds a session record and either opens the library session directly or,
 * in on-demand mode, only reserves a placeholder handle; it then adds the record to FSessionList.
 * closeSession removes and frees a record. releaseSlots, also run by Destroy, closes any remaining
 * sessions and frees the slot records.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.JNI;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBRandom;

/**
 * One loaded PKCS#11 library: its handle, initialization arguments, structure layout, slots and
 * open sessions. TElPKCS11ModuleList creates, shares and unloads modules; sessions are opened
 * through openSessionEx and closed through closeSession.
 */
public class TElPKCS11Module extends DestructibleObject
{
	public String Name = "";
	public int UseCount;
	protected long FHLib;
	protected boolean FInit;
	protected boolean FOnDemandMode;
	protected boolean FAutoRefreshSlotInfo;
	protected boolean FNoImplicitSlotInfoUpdates;
	protected boolean FAutoDetectStructAlignment;
	protected TSBPKCS11ProcAccess FProcAccess;
	protected String FProviderDescription = "";
	protected byte[] FNSSLibraryParams;
	protected JNI.CK_C_INITIALIZE_ARGS FInitArgs = new JNI.CK_C_INITIALIZE_ARGS();
	protected JNI.CK_C_INITIALIZE_ARGS_NSS FInitArgsNSS = new JNI.CK_C_INITIALIZE_ARGS_NSS();
	/**
	 * Passed unchanged to C_Initialize each time initModule runs.
	 */
	protected JNI.CK_C_INITIALIZE_ARGS FActualInitArgs;
	/**
	 * Owns the TElPKCS11SlotInfo records, which releaseSlots frees.
	 */
	protected ArrayList FSlotList = new ArrayList();
	/**
	 * Owns the open TElPKCS11SessionInfo records; a session is freed when closeSession takes it
	 * out of this list.
	 */
	protected ArrayList FSessionList = new ArrayList();
	protected int FPlatformPointerSize = JNI.Pointer.getPlatformSize();
	protected int FPlatformLongIntSize = JNI.Pointer.getPlatformLongIntSize();
	/**
	 * Starts at 1, while the pointer and long sizes above start from the running platform; all
	 * three have setters.
	 */
	protected int FPlatformAlignment = 1;
	protected boolean FAnsiCPaddingMode = false;

	protected byte[] FUniqueID = new byte[16];

	public TElPKCS11Module()
	{
		super();
		// Fills 16 random bytes per instance, so two modules loaded from the same library still
		// get different IDs.
		SBRandom.sbRndGenerate(FUniqueID, FUniqueID.length);
	}

	/** Random per module; certificate storage names carry it to find the module again. */
	public byte[] getUniqueID()
	{
		return FUniqueID;
	}

	@Override
	public void Destroy()
	{
		// Sessions and slots are released before the base class is destroyed; the library itself
		// is not finalized here.
		releaseSlots();
		super.Destroy();
	}

	public long getHLib()
	{
		return FHLib;
	}

	public String getProviderDescription()
	{
		return FProviderDescription;
	}

	public int getPlatformPointerSize()
	{
		return FPlatformPointerSize;
	}

	public void setPlatformPointerSize(int value)
	{
		FPlatformPointerSize = value;
	}

	public int getPlatformLongIntSize()
	{
		return FPlatformLongIntSize;
	}

	public void setPlatformLongIntSize(int value)
	{
		FPlatformLongIntSize = value;
	}

	public int getPlatformAlignment()
	{
		return FPlatformAlignment;
	}

	public void setPlatformAlignment(int value)
	{
		FPlatformAlignment = value;
	}

	public boolean getAnsiCPaddingMode()
	{
		return FAnsiCPaddingMode;
	}

	public void setAnsiCPaddingMode(boolean value)
	{
		FAnsiCPaddingMode = value;
	}

	public boolean getAutoDetectStructAlignment()
	{
		return FAutoDetectStructAlignment;
	}

	public void setAutoDetectStructAlignment(boolean value)
	{
		FAutoDetectStructAlignment = value;
	}

	/**
	 * Initializes the library again with the arguments of the first load (an on-demand module is
	 * finalized between uses).
	 */
	public final void initModule()
	{
		long rv = SBPKCS11Base.c_Initialize(FHLib, FActualInitArgs);
		// CKR_CRYPTOKI_ALREADY_INITIALIZED (401) counts as initialized
		if (rv != 401)
			SBPKCS11Base.pkcs11CheckError(FHLib, 0, rv);
		FInit = true;
	}

	public final void finalModule()
	{
		// The flag is cleared before C_Finalize and the return code is not checked, so the module
		// counts as uninitialized whatever the library answers.
		FInit = false;
		SBPKCS11Base.c_Finalize(FHLib, 0);
	}

	public final int getSlotCount()
	{
		return FSlotList.getCount();
	}

	public final TElPKCS11SlotInfo getSlot(int index)
	{
		return (TElPKCS11SlotInfo)FSlotList.getItem(index);
	}

	public final int getSessionCount()
	{
		return FSessionList.getCount();
	}

	public final TElPKCS11SessionInfo getSession(int index)
	{
		return (TElPKCS11SessionInfo)FSessionList.getItem(index);
	}

	public final TElPKCS11SessionInfo getSessionByHandle(long handle)
	{
		// Searches the open sessions one by one and returns null when none has the handle;
		// openSessionEx relies on this when it picks a free placeholder.
		for (int i = 0, stop_i = FSessionList.getCount() - 1; i <= stop_i; i++)
		{
			TElPKCS11SessionInfo session = (TElPKCS11SessionInfo)FSessionList.getItem(i);
			if (session.getHandle() == handle)
				return session;
		}
		return null;
	}

	/**
	 * Always asks for notification callbacks.
	 */
	public final TElPKCS11SessionInfo openSession(int slotIndex, boolean readOnly, TElPKCS11Consumer consumer)
	{
		return openSessionEx(slotIndex, readOnly, consumer, true);
	}

	/**
	 * Opens a serial session (read-write unless readOnly) on the slot. In on-demand mode the
	 * session gets a placeholder handle and the library session is opened by acquireSession.
	 */
	public final TElPKCS11SessionInfo openSessionEx(int slotIndex, boolean readOnly, TElPKCS11Consumer consumer, boolean requestNotifications)
	{
		TElPKCS11SlotInfo slot = getSlot(slotIndex);
		TElPKCS11SessionInfo session = new TElPKCS11SessionInfo();
		session.FModule = this;
		session.FSlot = slot;
		session.FConsumer = consumer;
		session.FUserType = SBPKCS11Base.utUser;
		// CKF_SERIAL_SESSION (4), CKF_RW_SESSION (2)
		session.FOpenFlags = readOnly ? 4 : 6;
		session.FRequestNotifications = requestNotifications;
		session.FOnDemandMode = FOnDemandMode;
		if (FOnDemandMode)
		{
			// Starts at the base plus the current session count and steps up past handles already
			// taken. Example: with placeholders base+0 and base+2 open, the count is 2, base+2 is
			// taken, and the new session gets base+3.
			long placeholder = SBPKCS11Base.SB_PKCS11_ON_DEMAND_SESSION_HANDLE_START + FSessionList.getCount();
			while (getSessionByHandle(placeholder) != null)
				placeholder++;
			session.FHandle = placeholder;
		}
		else
		{
			long[] handle = new long[1];
			long rv;
			// With notifications, the session record is passed as the callback's application data
			// together with the notify callback; without them, both are null.
			if (requestNotifications)
				rv = SBPKCS11Base.c_OpenSession(FHLib, slot.FSlotID, session.FOpenFlags, session, SBPKCS11Base.PKCS11NotifyCallbackEvent, handle);
			else
				rv = SBPKCS11Base.c_OpenSession(FHLib, slot.FSlotID, session.FOpenFlags, null, null, handle);
			if (rv != 0)
			{
				// A failed open frees the record before the error is raised, so it never reaches
				// the session list.
				session.Free();
				SBPKCS11Base.pkcs11CheckError(FHLib, 12, rv);
			}
			session.FHandle = handle[0];
		}
		// The session is marked opened and its token info refreshed before it is listed, so a
		// failure in updateTokenInfo leaves it out of FSessionList.
		session.FOpened = true;
		session.updateTokenInfo();
		FSessionList.add(session);
		return session;
	}

	public final void closeSession(TElPKCS11SessionInfo session)
	{
		// A session not in this module's list, such as one already closed, is ignored. It is
		// removed before close runs, so it leaves the list and is freed even when close throws.
		if (FSessionList.indexOf(session) < 0)
			return;
		FSessionList.remove(session);
		try
		{
			session.close();
		}
		finally
		{
			session.Free();
		}
	}

	/**
	 * Closes every session and frees the slot records; the module list calls it before
	 * C_Finalize.
	 */
	public final void releaseSlots()
	{
		// Sessions are closed from the last one down. Because closeSession removes each session
		// before closing it, every pass shrinks the list and the loop ends even when an exception
		// is swallowed; defaultExceptionHandler decides whether an exception is rethrown.
		while (FSessionList.getCount() > 0)
		{
			try
			{
				closeSession(getSession(FSessionList.getCount() - 1));
			}
			catch (RuntimeException e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e, ""))
					throw e;
			}
		}
		// Slot records are freed only after every session is closed, and then the list is emptied.
		for (int i = 0, stop_i = FSlotList.getCount() - 1; i <= stop_i; i++)
			((TElPKCS11SlotInfo)FSlotList.getItem(i)).Free();
		FSlotList.clear();
	}
}
