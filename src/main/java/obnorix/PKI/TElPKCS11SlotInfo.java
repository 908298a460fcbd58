/*
 * Mirrors one PKCS#11 slot by calling the module's native library through SBPKCS11Base, so FModule
 * and FSlotID must be set before refresh or refreshSupportedAlgorithms runs. Until refresh runs,
 * the flags are zero, so getTokenPresent reports false and pinNeeded reports true. refresh fills
 * the slot fields, then the token fields, then optionally the mechanism list. The getters only
 * report the values cached by the last refresh. Consumers are kept without nulls or duplicates,
 * and FLoggedIn counts logins, so getLoggedIn stays true while any login remains.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.JNI;

/**
 * One slot of a PKCS#11 module: the slot and token description read by refresh, the mechanisms
 * read by refreshSupportedAlgorithms, the login counter shared by the slot's sessions and the
 * consumers told of token changes.
 */
public class TElPKCS11SlotInfo extends DestructibleObject
{
	// CKF_TOKEN_PRESENT, CKF_WRITE_PROTECTED, CKF_PROTECTED_AUTHENTICATION_PATH
	static final int CKF_TOKEN_PRESENT = 1;
	/**
	 * This constant and the next are tested against FTokenFlags, while CKF_TOKEN_PRESENT is tested
	 * against FSlotFlags.
	 */
	static final int CKF_WRITE_PROTECTED = 2;
	static final int CKF_PROTECTED_AUTHENTICATION_PATH = 256;

	protected TElPKCS11Module FModule;
	protected long FSlotID;
	protected boolean FAutoRefreshSupportedAlgorithms;
	protected boolean FReadOnly;
	/**
	 * A count, not a flag: getLoggedIn reports true while it is above zero.
	 */
	protected int FLoggedIn;
	/**
	 * Holds each consumer at most once; addConsumer skips nulls and entries already present.
	 */
	protected ArrayList FConsumers = new ArrayList();
	protected String FSlotDescription = "";
	protected String FSlotManufacturerID = "";
	protected int FSlotFlags;
	protected String FTokenLabel = "";
	protected String FTokenManufacturerID = "";
	protected String FTokenModel = "";
	protected String FTokenSerial = "";
	protected int FTokenFlags;
	/**
	 * Empty until refreshSupportedAlgorithms fills it; getSupportedPKCS11Mechanism indexes it
	 * directly.
	 */
	protected long[] FMechanisms = new long[0];

	public TElPKCS11SlotInfo()
	{
		super();
	}

	/**
	 * Reads CK_SLOT_INFO and, with a token present, CK_TOKEN_INFO; the mechanism list too when
	 * the slot refreshes its algorithms automatically.
	 */
	public final void refresh()
	{
		// The struct is laid out with the module's alignment, pointer size, C long size and
		// padding mode so that its native memory matches what the library writes.
		TPKCS11SlotInfo slotInfo = new TPKCS11SlotInfo(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
		try
		{
			long rv = SBPKCS11Base.c_GetSlotInfo(FModule.getHLib(), FSlotID, slotInfo.getPointer());
			SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 5, rv);
			slotInfo.deserialize();
			// 64 and 32 are the fixed, blank-padded field sizes of CK_SLOT_INFO.
			FSlotDescription = SBPKCS11Base.getPKCS11String(slotInfo.slotDescription, 64);
			FSlotManufacturerID = SBPKCS11Base.getPKCS11String(slotInfo.manufacturerID, 32);
			FSlotFlags = slotInfo.flags;
		}
		finally
		{
			// Frees the native struct in finally, so it is released even when the call or the
			// check fails.
			slotInfo.Free();
		}
		// Token fields are cleared first, so a removed token leaves no stale label or serial, and
		// the zero flags make pinNeeded true and the write-protect bit unset.
		FTokenLabel = "";
		FTokenManufacturerID = "";
		FTokenModel = "";
		FTokenSerial = "";
		FTokenFlags = 0;
		if (getTokenPresent())
		{
			TPKCS11TokenInfo tokenInfo = new TPKCS11TokenInfo(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
			try
			{
				long rv = SBPKCS11Base.c_GetTokenInfo(FModule.getHLib(), FSlotID, tokenInfo.getPointer());
				SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 6, rv);
				tokenInfo.deserialize();
				// 32, 32, 16 and 16 are the fixed sizes of CK_TOKEN_INFO's label, manufacturer,
				// model and serial fields.
				FTokenLabel = SBPKCS11Base.getPKCS11String(tokenInfo._label, 32);
				FTokenManufacturerID = SBPKCS11Base.getPKCS11String(tokenInfo.manufacturerID, 32);
				FTokenModel = SBPKCS11Base.getPKCS11String(tokenInfo.model, 16);
				FTokenSerial = SBPKCS11Base.getPKCS11String(tokenInfo.serialNumber, 16);
				FTokenFlags = tokenInfo.flags;
			}
			finally
			{
				tokenInfo.Free();
			}
		}
		// Without auto refresh, FMechanisms keeps the earlier list even if the token changed.
		if (FAutoRefreshSupportedAlgorithms)
			refreshSupportedAlgorithms();
	}

	/**
	 * Reads the slot's mechanism list with the two-pass C_GetMechanismList.
	 */
	public final void refreshSupportedAlgorithms()
	{
		// A one-element array serves as the in/out count parameter.
		long[] count = new long[]{0};
		// A null list pointer asks the library for the count only.
		long rv = SBPKCS11Base.c_GetMechanismList(FModule.getHLib(), FSlotID, JNI.Pointer.getNull(), count);
		SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 7, rv);
		// With no mechanisms the list is emptied and the second call is skipped.
		if (count[0] <= 0)
		{
			FMechanisms = new long[0];
			return;
		}
		JNI.Pointer list = JNI.Pointer.allocateNativeArray((int)count[0]);
		try
		{
			// The second call writes the mechanisms and may lower count to the number actually
			// written.
			rv = SBPKCS11Base.c_GetMechanismList(FModule.getHLib(), FSlotID, list, count);
			SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 7, rv);
			long[] all = list.getNativeArrayAsLongs();
			// Copies the smaller of the reported count and the array length; for example, a count
			// of 12 with 10 entries read copies 10.
			FMechanisms = new long[(int)Math.min(count[0], all.length)];
			System.arraycopy(all, 0, FMechanisms, 0, FMechanisms.length);
		}
		finally
		{
			list.free();
		}
	}

	public final int getSupportedPKCS11MechanismCount()
	{
		return FMechanisms.length;
	}

	public final long getSupportedPKCS11Mechanism(int index)
	{
		// An index outside 0..getSupportedPKCS11MechanismCount()-1 throws
		// ArrayIndexOutOfBoundsException.
		return FMechanisms[index];
	}

	/**
	 * A PIN is asked for unless the token has its own PIN pad (protected authentication path).
	 */
	public final boolean pinNeeded()
	{
		return (FTokenFlags & CKF_PROTECTED_AUTHENTICATION_PATH) == 0;
	}

	public final void addConsumer(TElPKCS11Consumer consumer)
	{
		if ((consumer != null) && (FConsumers.indexOf(consumer) < 0))
			FConsumers.add_2(consumer);
	}

	public final void removeConsumer(TElPKCS11Consumer consumer)
	{
		FConsumers.remove(consumer);
	}

	public final int getConsumerCount()
	{
		return FConsumers.getCount();
	}

	public final TElPKCS11Consumer getConsumer(int index)
	{
		return (TElPKCS11Consumer)FConsumers.getItem(index);
	}

	public final TElPKCS11Module getModule()
	{
		return FModule;
	}

	public final long getSlotID()
	{
		return FSlotID;
	}

	public final String getSlotDescription()
	{
		return FSlotDescription;
	}

	public final String getSlotManufacturerID()
	{
		return FSlotManufacturerID;
	}

	public final boolean getTokenPresent()
	{
		return (FSlotFlags & CKF_TOKEN_PRESENT) != 0;
	}

	public final String getTokenLabel()
	{
		return FTokenLabel;
	}

	public final String getTokenManufacturerID()
	{
		return FTokenManufacturerID;
	}

	public final String getTokenModel()
	{
		return FTokenModel;
	}

	public final String getTokenSerial()
	{
		return FTokenSerial;
	}

	public final int getTokenFlags()
	{
		return FTokenFlags;
	}

	public final boolean getReadOnly()
	{
		// The slot counts as read-only if it was marked so locally or if the token reports write
		// protection.
		return FReadOnly || ((FTokenFlags & CKF_WRITE_PROTECTED) != 0);
	}

	public final boolean getLoggedIn()
	{
		return FLoggedIn > 0;
	}

	public final boolean getAutoRefreshSupportedAlgorithms()
	{
		return FAutoRefreshSupportedAlgorithms;
	}

	public final void setAutoRefreshSupportedAlgorithms(boolean value)
	{
		FAutoRefreshSupportedAlgorithms = value;
	}

	@Override
	public void Destroy()
	{
		// Drops the consumer references before the base class destroy runs.
		FConsumers.clear();
		super.Destroy();
	}
}
