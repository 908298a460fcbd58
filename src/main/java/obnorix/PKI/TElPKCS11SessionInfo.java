/*
 * Manages one session on a PKCS#11 module slot: opening and closing it, logging in and out,
 * setting PINs, and keeping FObjectList, the list of wrappers for the objects found on the token.
 * refreshObjectList and addObjectToList read each object handle's class attribute and build the
 * matching wrapper; lookups by handle, subject or key ID scan the list, and the acquire methods
 * fall back to a temporary full search. In on-demand mode the native session exists only between
 * acquireSession and releaseSession, which count nested calls in FAcquiredCount. Logins are
 * counted per slot in FSlot.FLoggedIn, so only the first login and the last logout reach the
 * module.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.JNI;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElDynStruct;
import obnorix.Base.TElSharedResource;

/**
 * Destroying an instance frees the crypto provider, every listed wrapper, the list and the shared
 * lock, but does not close the native session.
 */
public class TElPKCS11SessionInfo extends DestructibleObject
{
	/**
	 * These model and manufacturer strings are compared with the slot's token details in
	 * updateTokenInfo to set FTokenProps flags.
	 */
	static String ACOS5_64_MODEL_ID = "ACOS5-64";
	static String ALADDIN_ETOKEN_MODEL_ID = "eToken CardOS";
	static String CERTGATE_MICROSD_TOKEN_MODEL_ID = "Certgate microSD";
	static String KOBIL_MIDENTITY_XL_SLOT_MAN_ID = "KOBIL Systems GmbH";
	static String KOBIL_MIDENTITY_XL_TOKEN_MODEL_ID = "4.3B";
	/**
	 * Returned by getConsumer; no method shown here assigns it.
	 */
	protected TElPKCS11Consumer FConsumer;
	/**
	 * Native session handle; close sets it to zero, and each on-demand acquireSession replaces it
	 * with the handle of a newly opened session.
	 */
	protected long FHandle;
	/**
	 * PIN kept by an on-demand login so that acquireSession can log in again on a reopened
	 * session; logout sets it to an empty string.
	 */
	protected String FLastPIN;
	protected TElPKCS11Module FModule;
	/**
	 * Flags passed to c_OpenSession when acquireSession opens an on-demand session.
	 */
	protected long FOpenFlags;
	protected TElPKCS11SlotInfo FSlot;
	/**
	 * User type from the last on-demand login, passed again to c_Login when acquireSession reopens
	 * the session.
	 */
	protected long FUserType;
	/**
	 * Six per-token flags filled by updateTokenInfo; index 4 decides whether addObject appends the
	 * modifiable attribute.
	 */
	protected boolean[] FTokenProps = new boolean[6];
	
	/**
	 * When null, getSuitableCryptoProvider falls back to the shared PKCS#11 provider;
	 * acquireSession writes each new session handle into this provider as a property.
	 */
	protected TElCustomCryptoProvider FCryptoProvider = null;
	/**
	 * clearObjectInstances holds this as a write lock while it frees the wrappers.
	 */
	protected TElSharedResource FSharedResource = new TElSharedResource();
	/**
	 * Each wrapper this class creates receives true when this mode's ordinal is 0.
	 */
	protected TSBPKCS11TokenAccessMode FTokenAccessMode = TSBPKCS11TokenAccessMode.tamCompatible;
	/**
	 * Wrappers owned by the session: removeObject destroys the token object and frees its wrapper,
	 * while clearObjectInstances only frees the wrappers.
	 */
	protected ArrayList FObjectList = new ArrayList();
	/**
	 * When true, the native session is opened and closed around each operation, and close skips
	 * c_CloseSession.
	 */
	protected boolean FOnDemandMode = false;
	protected boolean FOpened = false;
	protected boolean FLoggedIn = false;
	/**
	 * Nesting depth of acquireSession calls: the session is opened when the count goes from 0 to 1
	 * and closed when releaseSession is called at 1 or less.
	 */
	protected int FAcquiredCount = 0;
	/**
	 * Chooses whether c_OpenSession receives this instance and the notify callback, or two nulls.
	 */
	protected boolean FRequestNotifications = true;
	/**
	 * Ordinal 1 makes login send the bytesOfString form of the PIN; ordinal 2 lets login retry
	 * with that form after codes 160 or 161.
	 */
	protected TSBPKCS11TextEncodingMode FTextEncodingMode = TSBPKCS11TextEncodingMode.temStandard;
	/**
	 * Enables a second search filtered by class value 3 in refreshObjectList when the general
	 * search produced no private-key wrapper.
	 */
	protected boolean FUseDeepPrivateKeyLookup = false;

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Strict form: an object matches only if both its subject and its key ID fit the request.
	 */
	public final TElPKCS11Object acquireObjectBySubjectOrID(TSBPKCS11ObjectType AObjectType, byte[] ASubject, byte[] AKeyID)
	{
		return acquireObjectBySubjectOrID(AObjectType, ASubject, AKeyID, true, true);
	}

	/**
	 * The cached list is tried first. On a miss, every token object is loaded into a temporary
	 * list and searched, and all temporary wrappers except the match are freed. A match found this
	 * way is not in FObjectList and belongs to the caller, who can pass it to releaseObject, which
	 * frees only wrappers that are not listed.
	 */
	public final TElPKCS11Object acquireObjectBySubjectOrID(TSBPKCS11ObjectType AObjectType, byte[] ASubject, byte[] AKeyID, boolean ASubjectRequired, boolean AKeyIDRequired)
	{
		TElPKCS11Object result = internalGetObjectBySubjectOrID(FObjectList, AObjectType, ASubject, AKeyID, ASubjectRequired,
			AKeyIDRequired);
		if (result == null)
		{
			ArrayList tempObjectList = new ArrayList();
			try
			{
				refreshObjectList(tempObjectList);
				result = internalGetObjectBySubjectOrID(tempObjectList, AObjectType, ASubject, AKeyID, ASubjectRequired,
					AKeyIDRequired);
			}
			finally
			{
				// This runs even when the search throws, so temporary wrappers never leak; the
				// returned wrapper is skipped so it stays valid for the caller.
				for (int i = 0, stop_i = tempObjectList.getCount() - 1; i <= stop_i; i++)
				{
					if (tempObjectList.getItem(i) != result)
						((TElPKCS11Object)tempObjectList.getItem(i)).Free();
				}
				SBUtils.freeAndNil(new Object[]{tempObjectList});
			}
		}
		return result;
	}

	/**
	 * Creates the object on the token and appends its wrapper to FObjectList, returning the new
	 * index, or -1 if the out parameter came back null.
	 */
	public final int addObject(TSBPKCS11ObjectType ASBObjectType, boolean AToken, TElPKCS11AttributeList AAttributes)
	{
		TElPKCS11Object[] AObject = new TElPKCS11Object[1];
		addObject(ASBObjectType, AToken, AAttributes, AObject);
		return AObject[0] == null ? -1 : FObjectList.add_2(AObject[0]);
	}

	/**
	 * Same as the shorter form, but also passes the private and modifiable flags to the creating
	 * overload.
	 */
	public final int addObject(TSBPKCS11ObjectType ASBObjectType, boolean AToken, boolean APrivate, boolean AModifiable, TElPKCS11AttributeList AAttributes)
	{
		TElPKCS11Object[] AObject = new TElPKCS11Object[1];
		addObject(ASBObjectType, AToken, APrivate, AModifiable, AAttributes, AObject);
		return AObject[0] == null ? -1 : FObjectList.add_2(AObject[0]);
	}

	/**
	 * Builds a creation template from a copy of the caller's attributes plus the class and token
	 * entries, creates the object through the module, and returns a new wrapper in AObject[0]. The
	 * wrapper is not added to FObjectList, so the caller owns it.
	 */
	public final void addObject(TSBPKCS11ObjectType ASBObjectType, boolean AToken, TElPKCS11AttributeList AAttributes, TElPKCS11Object[] AObject)
	{
		AObject[0] = null;
		TElPKCS11AttributeList attrs = new TElPKCS11AttributeList(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(),
			FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
		try
		{
			if (AAttributes != null)
				attrs.assign(AAttributes);
			Class objClass;
			long classID;
			// Ordinals 2 and 3 both give X.509 certificates. For example, ordinal 4 gives a WTLS
			// wrapper, appends attribute 128 with value 2 and uses class 1. Ordinal 9, and any
			// ordinal not listed, throws before anything is created.
			switch (ASBObjectType.fpcOrdinal())
			{
				case 1 : objClass = TElPKCS11DataObject.class;
					classID = 0L;
					break;
				case 2 :
				case 3 : objClass = TElPKCS11X509CertificateObject.class;
					attrs.add(128L, 0L);
					classID = 1L;
					break;
				case 4 : objClass = TElPKCS11WTLSCertificateObject.class;
					attrs.add(128L, 2L);
					classID = 1L;
					break;
				case 5 : objClass = TElPKCS11X509AttributeCertificateObject.class;
					attrs.add(128L, 1L);
					classID = 1L;
					break;
				case 6 : objClass = TElPKCS11PublicKeyObject.class;
					classID = 2L;
					break;
				case 7 : objClass = TElPKCS11PrivateKeyObject.class;
					classID = 3L;
					break;
				case 8 : objClass = TElPKCS11SecretKeyObject.class;
					classID = 4L;
					break;
				case 10 : objClass = TElPKCS11DomainParametersObject.class;
					classID = 6L;
					break;
				default :
					throw new EElPKCS11ModuleError("Unsupported object type");
			}
			// Both entries are inserted at index 0, so the class ends up first and the token flag
			// second, followed by the caller's attributes and any type-specific entry.
			attrs.insert(0, 1L, AToken);
			attrs.insert(0, 0L, classID);
			int[] bufSize = {0};
			// A null target only measures, filling bufSize with the byte count the template needs;
			// the second serialize writes into a buffer of exactly that size.
			attrs.serialize(JNI.Pointer.getNull(), bufSize);
			JNI.Pointer attrBuf = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray((byte[])ArrayHelper.resize(SBUtils.emptyArray(),
				new byte[bufSize[0]], false, true)));
			long objectHandle;
			try
			{
				attrs.serialize(attrBuf, new int[]{bufSize[0]});
				long[] handleOut = {0L};
				// The attribute count tells the module how many entries the serialized buffer
				// holds.
				int rv = (int)SBPKCS11Base.c_CreateObject(FModule.getHLib(), getHandle(), attrBuf, attrs.getCount(), handleOut);
				objectHandle = handleOut[0];
				// a second attempt is made when the first one returns code 6
				if (rv == 6)
				{
					// The retry starts from the handle the first attempt left behind and reuses
					// the same buffer.
					handleOut = new long[]{objectHandle};
					rv = (int)SBPKCS11Base.c_CreateObject(FModule.getHLib(), getHandle(), attrBuf, attrs.getCount(), handleOut);
					objectHandle = handleOut[0];
				}
				// Only the code from the last attempt is checked, so a success on the retry goes
				// through.
				SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 20, rv);
			}
			finally
			{
				// The native template buffer is freed whether or not creation succeeded.
				attrBuf.free();
			}
			// The wrapper is built only after the error check passes, so a failed creation leaves
			// AObject[0] null.
			AObject[0] = TElPKCS11Object.create(objClass, FModule, this, getSlot(), objectHandle,
				FTokenAccessMode.fpcOrdinal() == 0, FCryptoProvider);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{attrs});
		}
	}

	/**
	 * Same flow as the shorter overload; it also appends the private flag, and appends the
	 * modifiable flag only for tokens whose FTokenProps[4] is set.
	 */
	public final void addObject(TSBPKCS11ObjectType ASBObjectType, boolean AToken, boolean APrivate, boolean AModifiable,
		TElPKCS11AttributeList AAttributes, TElPKCS11Object[] AObject)
	{
		AObject[0] = null;
		TElPKCS11AttributeList attrs = new TElPKCS11AttributeList(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(),
			FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
		try
		{
			if (AAttributes != null)
				attrs.assign(AAttributes);
			Class objClass;
			long classID;
			switch (ASBObjectType.fpcOrdinal())
			{
				case 1 : objClass = TElPKCS11DataObject.class;
					classID = 0L;
					break;
				case 2 :
				case 3 : objClass = TElPKCS11X509CertificateObject.class;
					attrs.add(128L, 0L);
					classID = 1L;
					break;
				case 4 : objClass = TElPKCS11WTLSCertificateObject.class;
					attrs.add(128L, 2L);
					classID = 1L;
					break;
				case 5 : objClass = TElPKCS11X509AttributeCertificateObject.class;
					attrs.add(128L, 1L);
					classID = 1L;
					break;
				case 6 : objClass = TElPKCS11PublicKeyObject.class;
					classID = 2L;
					break;
				case 7 : objClass = TElPKCS11PrivateKeyObject.class;
					classID = 3L;
					break;
				case 8 : objClass = TElPKCS11SecretKeyObject.class;
					classID = 4L;
					break;
				case 10 : objClass = TElPKCS11DomainParametersObject.class;
					classID = 6L;
					break;
				default :
					throw new EElPKCS11ModuleError("Unsupported object type");
			}
			attrs.insert(0, 1L, AToken);
			attrs.insert(0, 0L, classID);
			attrs.add(2L, APrivate);
			// Attribute 368 is added only when updateTokenInfo marked this token with flag 4;
			// otherwise the AModifiable argument is ignored.
			if (FTokenProps[4])
				attrs.add(368L, AModifiable);
			int[] bufSize = {0};
			attrs.serialize(JNI.Pointer.getNull(), bufSize);
			JNI.Pointer attrBuf = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray((byte[])ArrayHelper.resize(SBUtils.emptyArray(),
				new byte[bufSize[0]], false, true)));
			long objectHandle;
			try
			{
				attrs.serialize(attrBuf, new int[]{bufSize[0]});
				long[] handleOut = {0L};
				int rv = (int)SBPKCS11Base.c_CreateObject(FModule.getHLib(), getHandle(), attrBuf, attrs.getCount(), handleOut);
				objectHandle = handleOut[0];
				// a second attempt is made when the first one returns code 6
				if (rv == 6)
				{
					handleOut = new long[]{objectHandle};
					rv = (int)SBPKCS11Base.c_CreateObject(FModule.getHLib(), getHandle(), attrBuf, attrs.getCount(), handleOut);
					objectHandle = handleOut[0];
				}
				SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 20, rv);
			}
			finally
			{
				attrBuf.free();
			}
			AObject[0] = TElPKCS11Object.create(objClass, FModule, this, getSlot(), objectHandle,
				FTokenAccessMode.fpcOrdinal() == 0, FCryptoProvider);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{attrs});
		}
	}

	/**
	 * Clones the listed object with the given flags and appends the clone to FObjectList,
	 * returning its index; AObjectIndex must be a valid list index.
	 */
	public final int copyObject(int AObjectIndex, boolean AToken, boolean APrivate, boolean AModifiable, TElPKCS11AttributeList AAttributes)
	{
		TElPKCS11Object ANewObject = getObject(AObjectIndex).clone(AToken, APrivate, AModifiable, AAttributes);
		return FObjectList.add_2(ANewObject);
	}

	/**
	 * Throws when the object is not in FObjectList; otherwise it delegates to the index form.
	 */
	public final int copyObject(TElPKCS11Object AObject, boolean AToken, boolean APrivate, boolean AModifiable, TElPKCS11AttributeList AAttributes)
	{
		int index = FObjectList.indexOf(AObject);
		if (index < 0)
			throw new EElPKCS11ModuleError("Object not found");
		return copyObject(index, AToken, APrivate, AModifiable, AAttributes);
	}

	/**
	 * An unlisted source gives a clone that is not listed and belongs to the caller; a listed
	 * source goes through the index form, so its clone is listed and owned by the session.
	 */
	public final void copyObject(TElPKCS11Object AObject, boolean AToken, boolean APrivate, boolean AModifiable, TElPKCS11AttributeList AAttributes,
		TElPKCS11Object[] ANewObject)
	{
		if (FObjectList.indexOf(AObject) < 0)
			ANewObject[0] = AObject.clone(AToken, APrivate, AModifiable, AAttributes);
		else
			ANewObject[0] = getObject(copyObject(AObject, AToken, APrivate, AModifiable, AAttributes));
	}

	public final TElPKCS11Object getObjectBySubjectOrID(TSBPKCS11ObjectType AObjectType, byte[] ASubject, byte[] AKeyID)
	{
		return getObjectBySubjectOrID(AObjectType, ASubject, AKeyID, true, true);
	}

	/**
	 * Tries the strict match first and, only if that fails and ARelaxedSearch is true, retries
	 * with neither subject nor key ID required.
	 */
	public final TElPKCS11Object getObjectBySubjectOrID(TSBPKCS11ObjectType AObjectType, byte[] ASubject, byte[] AKeyID, boolean ARelaxedSearch)
	{
		TElPKCS11Object result = getObjectBySubjectOrID(AObjectType, ASubject, AKeyID, true, true);
		if ((result == null) && ARelaxedSearch)
			result = getObjectBySubjectOrID(AObjectType, ASubject, AKeyID, false, false);
		return result;
	}

	/**
	 * Searches only the cached FObjectList and never contacts the token.
	 */
	public final TElPKCS11Object getObjectBySubjectOrID(TSBPKCS11ObjectType AObjectType, byte[] ASubject, byte[] AKeyID, boolean ASubjectRequired, boolean AKeyIDRequired)
	{
		return internalGetObjectBySubjectOrID(FObjectList, AObjectType, ASubject, AKeyID, ASubjectRequired, AKeyIDRequired);
	}

	/**
	 * Enumerates the token into FObjectList itself.
	 */
	public final void refreshObjectList()
	{
		refreshObjectList(FObjectList);
	}

	/**
	 * Destroys the object through the handle of the object's own session. Because the error check
	 * comes first, a failed destroy leaves the list entry and the wrapper unchanged.
	 */
	public final void removeObject(int AObjectIndex)
	{
		long rv;
		TElPKCS11Object AObject = (TElPKCS11Object)FObjectList.getItem(AObjectIndex);
		rv = SBPKCS11Base.c_DestroyObject(FModule.getHLib(), AObject.FSession.getHandle(), AObject.FHandle);
		SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 22, rv);
		FObjectList.removeAt(AObjectIndex);
		SBUtils.freeAndNil(new Object[]{AObject});
	}

	/**
	 * A listed object is removed by index. An unlisted one is destroyed and freed only if it
	 * belongs to this session object or to a session with the same handle; otherwise the call does
	 * nothing and raises no error.
	 */
	public final void removeObject(TElPKCS11Object AObject)
	{
		int index = FObjectList.indexOf(AObject);
		if (index < 0)
		{
			// an object outside the list is destroyed only when it belongs to this session
			if ((AObject.getSession() == this) || ((AObject.getSession() != null) && (getHandle() == AObject.getSession().getHandle())))
			{
				long rv = SBPKCS11Base.c_DestroyObject(FModule.getHLib(), getHandle(), AObject.FHandle);
				SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 22, rv);
				SBUtils.freeAndNil(new Object[]{AObject});
			}
		}
		else
			removeObject(index);
	}

	/**
	 * Returns the listed wrapper with this handle, or builds a fresh one in a temporary list. Only
	 * the temporary list is freed, not its item, so a fresh wrapper is unlisted and owned by the
	 * caller. Null is returned only when no wrapper was built.
	 */
	public final TElPKCS11Object acquireObject(long AObjectHandle)
	{
		TElPKCS11Object result = getObjectByHandle(AObjectHandle);
		if (result == null)
		{
			ArrayList tempObjectList = new ArrayList();
			try
			{
				addObjectToList(AObjectHandle, tempObjectList);
				if (tempObjectList.getCount() > 0)
					result = (TElPKCS11Object)tempObjectList.getItem(0);
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{tempObjectList});
			}
		}
		return result;
	}

	/**
	 * Does nothing outside on-demand mode. The first acquisition initializes the module if needed,
	 * opens the session, stores its handle in the crypto provider and, after a prior login, logs
	 * in again and lets slot consumers update. Later calls only raise the count.
	 */
	public final void acquireSession()
	{
		if (FOnDemandMode)
		{
			if (FAcquiredCount <= 0)
			{
				if (!FModule.FInit)
					FModule.initModule();
				try
				{
					long rv;
					long[] sessionHandle = new long[]{FHandle};
					// Notifications are registered only when FRequestNotifications is true;
					// otherwise the context and callback are both null.
					if (!FRequestNotifications)
						rv = SBPKCS11Base.c_OpenSession(FModule.getHLib(), FSlot.FSlotID, FOpenFlags, null, null, sessionHandle);
					else
						rv = SBPKCS11Base.c_OpenSession(FModule.getHLib(), FSlot.FSlotID, FOpenFlags, this, SBPKCS11Base.PKCS11NotifyCallbackEvent, sessionHandle);
					// The handle is stored before the error check, so a failed open still
					// overwrites FHandle.
					FHandle = sessionHandle[0];
					SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 12, rv);
				}
				catch (EElPKCS11ModuleError E)
				{
					// Error code 226 marks the slot read-only before the exception is rethrown.
					// FAcquiredCount stays at zero, so the next acquisition tries to open again.
					if (E.getErrorCode() == 226)
						FSlot.FReadOnly = true;
					throw E;
				}
				FAcquiredCount = 1;
				FCryptoProvider.setProviderProp(TByteArrayConst.assign_2(SBCryptoProv.SB_PROVPROP_SESSION_HANDLE), SBCryptoProvUtils.getBufferFromInt64(FHandle));
				// Closing an on-demand session ends its login, so a reopened session has to log in
				// again with the remembered PIN and user type.
				if (FLoggedIn)
				{
					long rv;
					JNI.Pointer pinBytes;
					int pinLen;
					// The remembered PIN is sent when the slot needs one or the PIN is non-empty;
					// otherwise a null pointer with length 0 is sent.
					if ((FSlot.pinNeeded()) || ((FLastPIN != null) && (FLastPIN.length() > 0)))
					{
						pinBytes = JNI.Pointer.getInstance(FLastPIN, false);
						pinLen = (FLastPIN != null) ? FLastPIN.length() : 0;
					}
					else
					{
						pinBytes = JNI.Pointer.getNull();
						pinLen = 0;
					}
					rv = SBPKCS11Base.c_Login(FSlot.FModule.getHLib(), FHandle, FUserType, pinBytes, pinLen);
					SBPKCS11Base.pkcs11CheckError(FSlot.FModule.getHLib(), 18, rv);
					// The pointer is freed only when a PIN buffer was created, since a null
					// pointer has nothing to free.
					if (pinLen > 0)
						pinBytes.free();
					// After this re-login consumers get updateContents, whereas login and logout
					// call rescanContents.
					for (int i = 0, stop_i = FSlot.FConsumers.getCount() - 1; i <= stop_i; i++)
					{
						TElPKCS11Consumer cs = (TElPKCS11Consumer)FSlot.FConsumers.getItem(i);
						cs.updateContents(this);
					}
				}
			}
			else
				FAcquiredCount++;
		}
	}

	/**
	 * Builds a wrapper for a newly created handle and appends it to FObjectList, returning its
	 * index.
	 */
	public final int addGeneratedObject(long AObjectHandle)
	{
		return addObjectToList(AObjectHandle, FObjectList);
	}

	/**
	 * Reads attribute 0 of the object as raw bytes, takes the class from the low four bytes in
	 * little-endian order and builds the matching wrapper, which is loaded and, in on-demand mode,
	 * reads its properties while the session is open. Returns the wrapper's index in AList. Any
	 * length other than 4 or 8 throws.
	 */
	public final int addObjectToList(long AObjectHandle, ArrayList AList)
	{
		TElPKCS11Object AObject;
		byte[] attrData = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FHandle, AObjectHandle, 0, SBUtils.emptyArray());
		long objectClass;
		// only the low four bytes are taken as the class value
		if ((attrData != null) && (attrData.length == 4))
			objectClass = ((attrData[0] & 255)|((attrData[1] & 255) << 8)|((attrData[2] & 255) << 16)|(((attrData[3] & 255) & 255) << 24)) & 0xFFFFFFFFL;
		else if ((attrData != null) && (attrData.length == 8))
			objectClass = ((attrData[0] & 255)|((attrData[1] & 255) << 8)|((attrData[2] & 255) << 16)|(((attrData[3] & 255) & 255) << 24)) & 0xFFFFFFFFL;
		else
			throw new EElPKCS11Error("Invalid object attribute value");
		// Class 1 reads attribute 128 to choose the certificate kind, using the generic
		// certificate wrapper for unknown kinds; class values 5, 6 and 7, and any other value, get
		// the base wrapper.
		switch ((int)objectClass & (int)0xFFFFFFFF)
		{
			case 0 : AObject = new TElPKCS11DataObject(FModule, this, getSlot(), AObjectHandle,
				(FTokenAccessMode.fpcOrdinal() == 0), getSuitableCryptoProvider());
				break;
			case 1 :
				long certificateType = TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class, FModule, FHandle,
					AObjectHandle, 128, 0);
				switch ((int)certificateType & (int)0xFFFFFFFF)
				{
					case 0 : AObject = new TElPKCS11X509CertificateObject(FModule, this, getSlot(), AObjectHandle,
						(FTokenAccessMode.fpcOrdinal() == 0), getSuitableCryptoProvider());
						break;
					case 1 : AObject = new TElPKCS11X509AttributeCertificateObject(FModule, this, getSlot(), AObjectHandle,
						(FTokenAccessMode.fpcOrdinal() == 0), getSuitableCryptoProvider());
						break;
					case 2 : AObject = new TElPKCS11WTLSCertificateObject(FModule, this, getSlot(), AObjectHandle,
						(FTokenAccessMode.fpcOrdinal() == 0), getSuitableCryptoProvider());
						break;
					default : AObject = new TElPKCS11CertificateObject(FModule, this, getSlot(), AObjectHandle,
						(FTokenAccessMode.fpcOrdinal() == 0), getSuitableCryptoProvider());
						break;
				}
				break;
			case 2 : AObject = new TElPKCS11PublicKeyObject(FModule, this, getSlot(), AObjectHandle,
				(FTokenAccessMode.fpcOrdinal() == 0), getSuitableCryptoProvider());
				break;
			case 3 : AObject = new TElPKCS11PrivateKeyObject(FModule, this, getSlot(), AObjectHandle,
				(FTokenAccessMode.fpcOrdinal() == 0), getSuitableCryptoProvider());
				break;
			case 4 : AObject = new TElPKCS11SecretKeyObject(FModule, this, getSlot(), AObjectHandle,
				(FTokenAccessMode.fpcOrdinal() == 0), getSuitableCryptoProvider());
				break;
			case 5 : AObject = new TElPKCS11Object(FModule, this, getSlot(), AObjectHandle,
				(FTokenAccessMode.fpcOrdinal() == 0), getSuitableCryptoProvider());
				break;
			case 6 : AObject = new TElPKCS11Object(FModule, this, getSlot(), AObjectHandle,
				(FTokenAccessMode.fpcOrdinal() == 0), getSuitableCryptoProvider());
				break;
			case 7 : AObject = new TElPKCS11Object(FModule, this, getSlot(), AObjectHandle,
				(FTokenAccessMode.fpcOrdinal() == 0), getSuitableCryptoProvider());
				break;
			default : 
				if (objectClass == 0x80000000L)
					AObject = new TElPKCS11Object(FModule, this, getSlot(), AObjectHandle,
						(FTokenAccessMode.fpcOrdinal() == 0), getSuitableCryptoProvider());
				else
					AObject = new TElPKCS11Object(FModule, this, getSlot(), AObjectHandle,
						(FTokenAccessMode.fpcOrdinal() == 0), getSuitableCryptoProvider());
				break;
		}
		// The class is kept on the wrapper so that updateObjectList can later check that the
		// handle in the same position still has the same class.
		AObject.FObjectClass = objectClass;
		AObject.load();
		if (FOnDemandMode)
			AObject.readProperties();
		int result = AList.add_2(AObject);
		return result;
	}

	/**
	 * Frees every wrapper and empties the list under the write lock, without destroying any object
	 * on the token.
	 */
	public final void clearObjectInstances()
	{
		FSharedResource.waitToWrite();
		try
		{
			for (int i = 0, stop_i = FObjectList.getCount() - 1; i <= stop_i; i++)
				((TElPKCS11Object)FObjectList.getItem(i)).Free();
			FObjectList.clear();
		}
		finally
		{
			FSharedResource.done();
		}
	}

	/**
	 * Destroys the objects on the token one by one from index 0; if one destroy fails, the
	 * exception stops the loop and the remaining objects stay listed.
	 */
	public final void clearObjects()
	{
		while (getObjectCount() > 0)
			removeObject(0);
	}

	/**
	 * In on-demand mode no native call is made: the handle is cleared and true returned. Otherwise
	 * a zero handle returns false. A close error reaches defaultExceptionHandler, and if that
	 * handler does not rethrow, the handle is still cleared and true returned.
	 */
	public final boolean close()
	{
		boolean result = false;
		if (!FOnDemandMode)
		{
			long rv;
			if (getHandle() == 0)
				return result;
			try
			{
				rv = SBPKCS11Base.c_CloseSession(FSlot.FModule.getHLib(), FHandle);
				SBPKCS11Base.pkcs11CheckError(FSlot.FModule.getHLib(), 13, rv);
			}
			catch (Exception E)
			{
				if (SBBaseClasses.defaultExceptionHandler(E, ""))
					throw E;
			}
		}
		FHandle = 0;
		result = true;
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * The provider is freed first. Wrappers are then freed without touching the token, which needs
	 * FSharedResource, so the lock is freed last. The holder arrays let freeAndNil write the
	 * cleared reference back into each field.
	 */
	@Override
	public void Destroy()
	{
		if (FCryptoProvider != null)
		{
			Object[] providerHolder = {FCryptoProvider};
			SBUtils.freeAndNil(providerHolder);
			FCryptoProvider = (TElCustomCryptoProvider)providerHolder[0];
		}
		clearObjectInstances();
		Object[] listHolder = {FObjectList};
		SBUtils.freeAndNil(listHolder);
		FObjectList = (ArrayList)listHolder[0];
		Object[] resourceHolder = {FSharedResource};
		SBUtils.freeAndNil(resourceHolder);
		FSharedResource = (TElSharedResource)resourceHolder[0];
		super.Destroy();
	}

	public TElPKCS11Consumer getConsumer()
	{
		return FConsumer;
	}

	public TElCustomCryptoProvider getCryptoProvider()
	{
		return FCryptoProvider;
	}

	public long getHandle()
	{
		return FHandle;
	}

	public boolean getIsOnDemandSession()
	{
		return FOnDemandMode;
	}

	public final TElPKCS11Object getObject(int AIndex)
	{
		return (TElPKCS11Object)FObjectList.getItem(AIndex);
	}

	/**
	 * Linear scan returning the first wrapper whose handle matches, or null.
	 */
	public final TElPKCS11Object getObjectByHandle(long AObjectHandle)
	{
		for (int i1 = 0, stop_i1 = getObjectCount() - 1; i1 <= stop_i1; i1++)
		{
			if (getObject(i1).getHandle() == AObjectHandle)
				return getObject(i1);
		}
		return null;
	}

	public final int getObjectCount()
	{
		return FObjectList.getCount();
	}

	public TElPKCS11SlotInfo getSlot()
	{
		return FSlot;
	}

	/**
	 * Prefers the session's own provider and otherwise returns the shared PKCS#11 provider, so a
	 * created wrapper always receives a provider.
	 */
	public final TElCustomCryptoProvider getSuitableCryptoProvider()
	{
		TElCustomCryptoProvider result;
		if (FCryptoProvider == null)
			result = SBCryptoProvPKCS11.pkcs11CryptoProvider();
		else
			result = FCryptoProvider;
		return result;
	}

	public TSBPKCS11TextEncodingMode getTextEncodingMode()
	{
		return FTextEncodingMode;
	}

	public TSBPKCS11TokenAccessMode getTokenAccessMode()
	{
		return FTokenAccessMode;
	}

	/**
	 * Valid indexes are 0 to 5, matching the array allocated for FTokenProps.
	 */
	public final boolean getTokenProp(int AIndex)
	{
		return FTokenProps[AIndex];
	}

	public boolean getUseDeepPrivateKeyLookup()
	{
		return FUseDeepPrivateKeyLookup;
	}

	/**
	 * A null or empty PIN is sent as a null pointer with length 0; otherwise its length is the
	 * string's character count. In on-demand mode the call is wrapped in acquireSession and
	 * releaseSession.
	 */
	public final void initPIN(String APIN)
	{
		long rv;
		if (FOnDemandMode)
			acquireSession();
		JNI.Pointer pinBytes = null;
		int pinLen = 0;
		try
		{
			if ((APIN == null) || (APIN.length() <= 0))
			{
				pinBytes = JNI.Pointer.getNull();
				pinLen = 0;
			}
			else
			{
				pinBytes = JNI.Pointer.getInstance(APIN, false);
				pinLen = (APIN != null) ? APIN.length() : 0;
			}
			rv = SBPKCS11Base.c_InitPIN(FSlot.FModule.getHLib(), FHandle, pinBytes, pinLen);
			SBPKCS11Base.pkcs11CheckError(FSlot.FModule.getHLib(), 10, rv);
		}
		finally
		{
			if (pinLen > 0)
				pinBytes.free();
			if (FOnDemandMode)
				releaseSession();
		}
	}

	/**
	 * Considers only entries whose type ordinal equals AObjectType's. Subjects are read for
	 * ordinals 3, 4, 6 and 7 and key IDs for 3, 6 and 7. A field fits when it equals the request
	 * or is empty on the entry; a required field must fit, and at least one field must actually be
	 * equal. Example: a strict search for ordinal 7 skips an entry with equal key ID but a
	 * different non-empty subject, while a relaxed search returns it.
	 */
	public final TElPKCS11Object internalGetObjectBySubjectOrID(ArrayList AObjectList, TSBPKCS11ObjectType AObjectType, byte[] ASubject,
		byte[] AKeyID, boolean ASubjectRequired, boolean AKeyIDRequired)
	{
		for (int i = 0, stop_i = AObjectList.getCount() - 1; i <= stop_i; i++)
		{
			if ((AObjectType.fpcOrdinal()) == ((TElPKCS11Object)AObjectList.getItem(i)).FObjectType.fpcOrdinal())
			{
				byte[] ALocalSubj = SBUtils.emptyArray();
				try
				{
					switch((int)AObjectType.fpcOrdinal())
					{
						case 3 : ALocalSubj = ((TElPKCS11X509CertificateObject)AObjectList.getItem(i)).getSubject();
							break;
						case 4 : ALocalSubj = ((TElPKCS11WTLSCertificateObject)AObjectList.getItem(i)).getSubject();
							break;
						case 6 : ALocalSubj = ((TElPKCS11PublicKeyObject)AObjectList.getItem(i)).getSubject();
							break;
						case 7 : ALocalSubj = ((TElPKCS11PrivateKeyObject)AObjectList.getItem(i)).getSubject();
							break;
						default : break;
					}
					// A subject made of a single zero byte, or of the bytes of "0\0", counts as
					// empty and so fits any requested subject.
					if ((SBBufferUtils.compareContent(ALocalSubj, SBBufferUtils.getByteArrayFromByte((byte)0))) || (SBBufferUtils.compareContent(ALocalSubj,
						SBUtils.bytesOfString("0\0"))))
						ALocalSubj = SBUtils.emptyArray();
				}
				catch (Exception E)
				{
					// If defaultExceptionHandler swallows a failed read, the subject stays empty
					// and the entry can still match on key ID.
					if (SBBaseClasses.defaultExceptionHandler(E, ""))
						throw E;
				}
				byte[] ALocalKeyID = SBUtils.emptyArray();
				try
				{
					switch((int)AObjectType.fpcOrdinal())
					{
						case 3 : ALocalKeyID = ((TElPKCS11X509CertificateObject)AObjectList.getItem(i)).getKeyID();
							break;
						case 6 : ALocalKeyID = ((TElPKCS11PublicKeyObject)AObjectList.getItem(i)).getKeyID();
							break;
						case 7 : ALocalKeyID = ((TElPKCS11PrivateKeyObject)AObjectList.getItem(i)).getKeyID();
							break;
						default : break;
					}
				}
				catch (Exception E)
				{
					if (SBBaseClasses.defaultExceptionHandler(E, ""))
						throw E;
				}
				boolean ASubjectIsEmpty = ((ALocalSubj == null) || (ALocalSubj.length == 0));
				boolean AKeyIDIsEmpty = ((ALocalKeyID == null) || (ALocalKeyID.length == 0));
				boolean ASubjectEquals = SBBufferUtils.compareContent(ASubject, ALocalSubj);
				boolean AKeyIDEquals = SBBufferUtils.compareContent(AKeyID, ALocalKeyID);
				boolean ASubjectFits = (ASubjectEquals) || (ASubjectIsEmpty);
				boolean AKeyIDFits = AKeyIDEquals || (AKeyIDIsEmpty);
				if (((ASubjectFits) || (!ASubjectRequired)) && ((AKeyIDFits) || (!AKeyIDRequired)))
					if ((ASubjectEquals) || (AKeyIDEquals))
						return (TElPKCS11Object)AObjectList.getItem(i);
			}
		}
		return null;
	}

	/**
	 * In on-demand mode a second login throws, and the PIN and user type are remembered for later
	 * re-logins. c_Login runs only while the slot count is zero; otherwise the call only
	 * increments it. The PIN is prepared as UTF-8 and in its bytesOfString form, and mode ordinal
	 * 1 sends the second form.
	 */
	public final void login(long AUserType, String APIN)
	{
		byte[] pinBytes = new byte[0];
		byte[] pinBytesAnsi = new byte[0];
		if (FOnDemandMode)
		{
			if (FLoggedIn)
				throw new EElPKCS11Error("Already logged in");
			acquireSession();
			FLastPIN = APIN;
			FUserType = AUserType;
		}
		JNI.Pointer pinBytesPtr = null;
		int pinLen = 0;
		JNI.Pointer pinBytesAnsiPtr = null;
		int pinLenAnsi = 0;
		try
		{
			long rc;
			if (FSlot.FLoggedIn == 0)
			{
				if ((FSlot.pinNeeded()) || ((APIN != null) && (APIN.length() > 0)))
				{
					pinBytes = SBStrUtils.strToUTF8(APIN);
					pinBytesPtr = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(pinBytes));
					pinLen = (pinBytes != null) ? pinBytes.length : 0;
					pinBytesAnsi = SBUtils.bytesOfString(APIN);
					pinBytesAnsiPtr = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(pinBytesAnsi));
					pinLenAnsi = (pinBytesAnsi != null) ? pinBytesAnsi.length : 0;
				}
				else
				{
					pinBytesPtr = JNI.Pointer.getNull();
					pinBytesAnsiPtr = JNI.Pointer.getNull();
					pinLen = 0;
					pinLenAnsi = 0;
				}
				if (FTextEncodingMode.fpcOrdinal() == 1)
					rc = SBPKCS11Base.c_Login(FSlot.FModule.getHLib(), FHandle, AUserType, pinBytesAnsiPtr, pinLenAnsi);
				else
					rc = SBPKCS11Base.c_Login(FSlot.FModule.getHLib(), FHandle, AUserType, pinBytesPtr, pinLen);
				// Codes 0 and 256 are both accepted as a successful login.
				int rcInt = (int)rc & (int)0xFFFFFFFF;
				if ((rcInt != 0) && (rcInt != 256))
				{
					// on codes 160/161 the ANSI form of the PIN is tried as well
					if (((((rcInt == 160) || (rcInt == 161)) && (FTextEncodingMode.fpcOrdinal() == 2)) &&
						(pinLenAnsi != 0)) && (!SBBufferUtils.compareContent(pinBytes, pinBytesAnsi)))
						rcInt = (int)SBPKCS11Base.c_Login(FSlot.FModule.getHLib(), FHandle, AUserType, pinBytesAnsiPtr, pinLenAnsi);
					if ((rcInt != 0) && (rcInt != 256))
						SBPKCS11Base.pkcs11CheckError(FSlot.FModule.getHLib(), 18, rcInt);
				}
				// The session info is fetched and deserialized after the login, so a failing query
				// throws even though the login itself succeeded; its values are not read here.
				TElDynStruct p = new TPKCS11SessionInfo(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(),
					FModule.getAnsiCPaddingMode());
				try
				{
					JNI.Pointer pPtr = p.getPointer();
					rc = SBPKCS11Base.c_GetSessionInfo(FSlot.FModule.getHLib(), FHandle, pPtr);
					SBPKCS11Base.pkcs11CheckError(FSlot.FModule.getHLib(), 15, rc);
					p.deserialize();
				}
				finally
				{
					SBUtils.freeAndNil(new Object[]{p});
				}
				for (int i = 0, stop_i = FSlot.FConsumers.getCount() - 1; i <= stop_i; i++)
				{
					TElPKCS11Consumer cs = (TElPKCS11Consumer)FSlot.FConsumers.getItem(i);
					cs.rescanContents(this);
				}
			}
			// The slot count and FLoggedIn are updated even when no native login was needed
			// because another session had already logged in.
			FSlot.FLoggedIn++;
			FLoggedIn = true;
		}
		finally
		{
			if (pinLen > 0)
				pinBytesPtr.free();
			if (pinLenAnsi > 0)
				pinBytesAnsiPtr.free();
			// In on-demand mode this release closes the session, which ends the native login; the
			// next acquireSession logs in again using FLastPIN.
			if (FOnDemandMode)
				releaseSession();
		}
	}

	/**
	 * In on-demand mode logout throws when not logged in. Only the call that brings the slot count
	 * to zero reaches c_Logout and tells consumers to rescan; FLoggedIn is cleared in every case
	 * that gets past the on-demand check.
	 */
	public final void logout()
	{
		if (FOnDemandMode)
		{
			if (!FLoggedIn)
				throw new EElPKCS11Error("Not logged in");
			acquireSession();
			FLastPIN = "";
		}
		try
		{
			if (FSlot.FLoggedIn > 0)
			{
				FSlot.FLoggedIn--;
				if (FSlot.FLoggedIn == 0)
				{
					long rv;
					rv = SBPKCS11Base.c_Logout(FSlot.FModule.getHLib(), FHandle);
					SBPKCS11Base.pkcs11CheckError(FSlot.FModule.getHLib(), 19, rv);
					for (int i = 0, stop_i = FSlot.FConsumers.getCount() - 1; i <= stop_i; i++)
					{
						TElPKCS11Consumer cs = (TElPKCS11Consumer)FSlot.FConsumers.getItem(i);
						cs.rescanContents(this);
					}
				}
			}
			FLoggedIn = false;
		}
		finally
		{
			if (FOnDemandMode)
				releaseSession();
		}
	}

	/**
	 * Runs an unfiltered search and adds a wrapper for each handle found to AObjectList, fetching
	 * up to 16 handles per call. With 37 objects the calls return 16, 16 and 5 handles, and the
	 * short batch ends the loop. Codes 18 and 19 from the start of the search are tolerated and
	 * leave the list unchanged.
	 */
	public final void refreshObjectList(ArrayList AObjectList)
	{
		boolean privateKeysFound = false;
		long objectCount = 0;
		long[] temp = new long[0];
		if (FOnDemandMode)
			acquireSession();
		try
		{
			long rv = SBPKCS11Base.c_FindObjectsInit(FModule.getHLib(), getHandle(), JNI.Pointer.getNull(), 0);
			try
			{
				// on code 7 the search is started again with a non-null template buffer
				if (rv == 7)
				{
					JNI.Pointer pTemp = JNI.Pointer.allocateNativeArray(1024);
					rv = SBPKCS11Base.c_FindObjectsInit(FModule.getHLib(), getHandle(), pTemp, 0);
					pTemp.free();
				}
				if (rv == 0)
				{
					while (true)
					{
						JNI.Pointer pTemp = JNI.Pointer.allocateNativeArray(16);
						try
						{
							long[] countOut = {objectCount};
							rv = SBPKCS11Base.c_FindObjects(FModule.getHLib(), getHandle(), pTemp, 16, countOut);
							objectCount = countOut[0];
							temp = pTemp.getNativeArrayAsLongs();
						}
						finally
						{
							pTemp.free();
						}
						if ((rv != 0) || (objectCount == 0))
							break;
						for (int i = 0, stop_i = (int)(objectCount) - 1; i <= stop_i; i++)
						{
							// The returned index is used to look up the new wrapper so its type
							// can be checked.
							if (AObjectList.getItem(addObjectToList(temp[i], AObjectList)) instanceof TElPKCS11PrivateKeyObject)
								privateKeysFound = true;
						}
						if (objectCount < 16)
							break;
					}
				}
				else if ((rv != 18) && (rv != 19))
					SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 26, rv);
			}
			finally
			{
				// The search is always finalized, even when it failed to start or a wrapper could
				// not be built.
				SBPKCS11Base.c_FindObjectsFinal(FModule.getHLib(), getHandle());
			}
			// searching for private keys explicitly when the general search found none
			if ((FUseDeepPrivateKeyLookup) && (!privateKeysFound))
			{
				TElPKCS11AttributeList aTempAttr = new TElPKCS11AttributeList(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(),
					FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
				try
				{
					aTempAttr.add(0L, 3L);
					int[] attributeBufSize = {0};
					aTempAttr.serialize(JNI.Pointer.getNull(), attributeBufSize);
					JNI.Pointer attributeBufPtr = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray((byte[])ArrayHelper.resize(SBUtils.emptyArray(),
						new byte[attributeBufSize[0]], false, true)));
					try
					{
						aTempAttr.serialize(attributeBufPtr, new int[]{attributeBufSize[0]});
						rv = SBPKCS11Base.c_FindObjectsInit(FModule.getHLib(), getHandle(), attributeBufPtr, 1);
					}
					finally
					{
						attributeBufPtr.free();
					}
					try
					{
						if (rv == 0)
						{
							while (true)
							{
								JNI.Pointer pTemp = JNI.Pointer.allocateNativeArray(16);
								try
								{
									long[] countOut = {objectCount};
									rv = SBPKCS11Base.c_FindObjects(FModule.getHLib(), getHandle(), pTemp, 16, countOut);
									objectCount = countOut[0];
									temp = pTemp.getNativeArrayAsLongs();
								}
								finally
								{
									pTemp.free();
								}
								if ((rv != 0) || (objectCount == 0))
									break;
								for (int i = 0, stop_i = (int)(objectCount) - 1; i <= stop_i; i++)
									addObjectToList(temp[i], AObjectList);
								if (objectCount < 16)
									break;
							}
						}
						else if ((rv != 18) && (rv != 19))
							SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 26, rv);
					}
					finally
					{
						SBPKCS11Base.c_FindObjectsFinal(FModule.getHLib(), getHandle());
					}
				}
				finally
				{
					SBUtils.freeAndNil(new Object[]{aTempAttr});
				}
			}
		}
		finally
		{
			if (FOnDemandMode)
				releaseSession();
		}
	}

	/**
	 * A listed wrapper stays owned by the session, and only the caller's reference is cleared; an
	 * unlisted one, such as a result of an acquire method, is freed.
	 */
	public final void releaseObject(TElPKCS11Object[] AObject)
	{
		for (int i = 0, stop_i = FObjectList.getCount() - 1; i <= stop_i; i++)
		{
			if (FObjectList.getItem(i) == AObject[0])
			{
				AObject[0] = null;
				return;
			}
		}
		Object[] objectHolder = {AObject[0]};
		SBUtils.freeAndNil(objectHolder);
		AObject[0] = (TElPKCS11Object)objectHolder[0];
	}

	/**
	 * The last release closes the native session, finalizes the module if it was initialized and
	 * resets the count. A close error goes to defaultExceptionHandler, and FHandle keeps its old
	 * value.
	 */
	public final void releaseSession()
	{
		if (FOnDemandMode)
		{
			if (FAcquiredCount <= 1)
			{
				try
				{
					long rv = SBPKCS11Base.c_CloseSession(FSlot.FModule.getHLib(), FHandle);
					SBPKCS11Base.pkcs11CheckError(FSlot.FModule.getHLib(), 13, rv);
				}
				catch (Exception E)
				{
					if (SBBaseClasses.defaultExceptionHandler(E, ""))
						throw E;
				}
				if (FModule.FInit)
					FModule.finalModule();
				FAcquiredCount = 0;
			}
			else
				FAcquiredCount--;
		}
	}

	/**
	 * Removes only the first wrapper with this handle and does nothing when there is none.
	 */
	public final void removeObjectByHandle(long AObjectHandle)
	{
		int i, j, stop_i;
		j = -1;
		for (i = 0, stop_i = FObjectList.getCount() - 1; i <= stop_i; i++)
		{
			if (((TElPKCS11Object)FObjectList.getItem(i)).FHandle == AObjectHandle)
			{
				j = i;
				break;
			}
		}
		if (j >= 0)
			removeObject(j);
	}

	public void setCryptoProvider(TElCustomCryptoProvider Value)
	{
		FCryptoProvider = Value;
	}

	/**
	 * Each PIN follows the same rule on its own: null or empty becomes a null pointer with length
	 * 0. Both buffers are freed, and an on-demand session released, even when the change fails.
	 */
	public final void setPIN(String AOldPIN, String ANewPIN)
	{
		long rv;
		if (FOnDemandMode)
			acquireSession();
		JNI.Pointer oldPinBytes = null;
		int oldPinLen = 0;
		JNI.Pointer newPinBytes = null;
		int newPinLen = 0;
		try
		{
			if ((AOldPIN == null) || (AOldPIN.length() <= 0))
			{
				oldPinBytes = JNI.Pointer.getNull();
				oldPinLen = 0;
			}
			else
			{
				oldPinBytes = JNI.Pointer.getInstance(AOldPIN, false);
				oldPinLen = (AOldPIN != null) ? AOldPIN.length() : 0;
			}
			if ((ANewPIN == null) || (ANewPIN.length() <= 0))
			{
				newPinBytes = JNI.Pointer.getNull();
				newPinLen = 0;
			}
			else
			{
				newPinBytes = JNI.Pointer.getInstance(ANewPIN, false);
				newPinLen = (ANewPIN != null) ? ANewPIN.length() : 0;
			}
			rv = SBPKCS11Base.c_SetPIN(FSlot.FModule.getHLib(), FHandle, oldPinBytes, oldPinLen, newPinBytes, newPinLen);
			SBPKCS11Base.pkcs11CheckError(FSlot.FModule.getHLib(), 11, rv);
		}
		finally
		{
			if (oldPinLen > 0)
				oldPinBytes.free();
			if (newPinLen > 0)
				newPinBytes.free();
			if (FOnDemandMode)
				releaseSession();
		}
	}

	public void setTextEncodingMode(TSBPKCS11TextEncodingMode Value)
	{
		FTextEncodingMode = Value;
	}

	public void setTokenAccessMode(TSBPKCS11TokenAccessMode Value)
	{
		FTokenAccessMode = Value;
	}

	public void setUseDeepPrivateKeyLookup(boolean value)
	{
		FUseDeepPrivateKeyLookup = value;
	}

	/**
	 * Runs a new search, collects every handle and pairs the i-th handle with the i-th listed
	 * wrapper. If the count differs, or a paired handle's class differs from the wrapper's stored
	 * class, it throws; otherwise each wrapper takes the new handle. This relies on the token
	 * returning objects in the same order as the list. Example: three listed wrappers and four
	 * handles found causes a throw.
	 */
	public final void updateObjectList()
	{
		long rv;
		long[] temp = new long[0];
		if (FOnDemandMode)
			acquireSession();
		try
		{
			rv = SBPKCS11Base.c_FindObjectsInit(FModule.getHLib(), getHandle(), JNI.Pointer.getNull(), 0);
			// on code 7 the search is started again with a non-null template buffer
			if (rv == 7)
			{
				JNI.Pointer pTemp = JNI.Pointer.allocateNativeArray(1024);
				rv = SBPKCS11Base.c_FindObjectsInit(FModule.getHLib(), getHandle(), pTemp, 0);
				pTemp.free();
			}
			if (rv == 0)
			{
				long objectCount = 0;
				while (true)
				{
					JNI.Pointer pTemp = JNI.Pointer.allocateNativeArray(16);
					long[] found;
					try
					{
						long[] countOut = {objectCount};
						rv = SBPKCS11Base.c_FindObjects(FModule.getHLib(), getHandle(), pTemp, 16, countOut);
						objectCount = countOut[0];
						found = pTemp.getNativeArrayAsLongs();
					}
					finally
					{
						pTemp.free();
					}
					if ((rv != 0) || (objectCount == 0))
						break;
					// Each batch is appended to the end of temp, so handles keep the order in
					// which the token returned them.
					int index = (temp != null) ? temp.length : 0;
					temp = (long[])ArrayHelper.resize(temp, new long[index + (int)(objectCount)], false, true);
					for (int i = 0, stop_i = (int)(objectCount) - 1; i <= stop_i; i++)
						temp[index + i] = found[i];
					if (objectCount < 16)
						break;
				}
			}
			else if ((rv != 18) && (rv != 19))
				SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 26, rv);
			int index;
			if (temp != null)
				index = temp.length;
			else
				index = 0;
			if (index != getObjectCount())
				throw new EElPKCS11Error("Update failed (one or more objects have been modified outside the application)");
			long objectClass;
			byte[] attrData;
			for (int i1 = 0, stop_i1 = FObjectList.getCount() - 1; i1 <= stop_i1; i1++)
			{
				attrData = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FHandle, temp[i1], 0, SBUtils.emptyArray());
				if ((attrData != null) && (attrData.length == 4))
					objectClass = (((attrData[0] & 255)|((attrData[1] & 255) << 8)|((attrData[2] & 255) << 16)|((attrData[3] & 255) << 24)) & 0xFFFFFFFFL);
				else
					objectClass = (((attrData[0] & 255)|((attrData[1] & 255) << 8)|((attrData[2] & 255) << 16)|((attrData[3] & 255) << 24)|
						(attrData[4] & 255)|((attrData[5] & 255) << 40)|((attrData[6] & 255) << 48)|((attrData[7] & 255) << 56)) & 0xFFFFFFFFL);
				if (((TElPKCS11Object)FObjectList.getItem(i1)).FObjectClass != objectClass)
					throw new EElPKCS11Error("Update failed (one or more objects have been modified outside the application)");
				((TElPKCS11Object)FObjectList.getItem(i1)).FHandle = temp[i1];
				if (FOnDemandMode)
					((TElPKCS11Object)FObjectList.getItem(i1)).readProperties();
			}
		}
		finally
		{
			// The search is finalized, and an on-demand session released, even when the update
			// throws.
			SBPKCS11Base.c_FindObjectsFinal(FModule.getHLib(), getHandle());
			if (FOnDemandMode)
				releaseSession();
		}
	}

	/**
	 * All six flags are reset, then set from the token model and slot manufacturer: Certgate or
	 * KOBIL tokens set flag 0, an eToken model found by stringIndexOf at 1 or more sets flags 1 to
	 * 4, and ACOS5-64 sets flag 5.
	 */
	public final void updateTokenInfo()
	{
		for (int i = 0; i <= 5; i++)
			FTokenProps[i] = false;
		if (SBStrUtils.compareStr(FSlot.getTokenModel(), CERTGATE_MICROSD_TOKEN_MODEL_ID) == 0)
			FTokenProps[0] = true;
		if ((SBStrUtils.compareStr(FSlot.getSlotManufacturerID(), KOBIL_MIDENTITY_XL_SLOT_MAN_ID) == 0) && (SBStrUtils.compareStr(FSlot.getTokenModel(),
			KOBIL_MIDENTITY_XL_TOKEN_MODEL_ID) == 0))
			FTokenProps[0] = true;
		if (SBStrUtils.stringIndexOf(getSlot().getTokenModel(), ALADDIN_ETOKEN_MODEL_ID) >= 1)
		{
			FTokenProps[1] = true;
			FTokenProps[2] = true;
			FTokenProps[3] = true;
			FTokenProps[4] = true;
		}
		if (SBStrUtils.stringIndexOf(getSlot().getTokenModel(), ACOS5_64_MODEL_ID) >= 1)
			FTokenProps[5] = true;
	}

}
