package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.ListEndAccessor;
import obnorix.Base.ListEndRemover;
import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.JNI;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDynStruct;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDynStruct;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;

/**
 * Gives access to the objects stored on a PKCS\#11 token.
 */
public class TElPKCS11Manager extends obnorix.Base.TSBBaseObject {


	protected TElPKCS11Module FModule;

	protected TElPKCS11SessionInfo FSession;

	protected boolean FOpened;

	protected TElPKCSNotifyEvent FOnNotification = new TElPKCSNotifyEvent();

	protected ArrayList FObjects = new ArrayList();

	protected TElPKCS11ConsumerManager FPKCS11Consumer;

	protected int FPKCS11Options;

	protected String FDLLName;

	protected boolean FTrySingleThreadedMode;

	protected int FPlatformAlignment;

	protected int FPlatformPointerSize;

	protected int FPlatformLongIntSize;


	public final void clearObjects() {
		// Objects are freed from the end, so no remaining items shift while the list shrinks.
		while (FObjects.getCount() > 0) {
			Object[] t = new Object[] {(TElPKCS11ManagerObject)ListEndAccessor.getItemFromEnd(FObjects, 1)};
			SBUtils.freeAndNil(t);
			ListEndRemover.removeFromEnd(FObjects, 1);
		}

	}

	/**
	 * Returns the index of the first object with this handle, or -1 when none matches.
	 */
	public final int indexOfObject(long Handle) {
		int result;
		int i;
		long i1;
		result = -1;
		for (i = 0, i1 = FObjects.getCount() - 1; i <= i1; i++) {
			if (((TElPKCS11ManagerObject)FObjects.getItem(i)).getHandle() == Handle) {
				result = i;
				break;
			}

		}

		return result;
	}

	public final int indexOfObject(TElPKCS11ManagerObject Obj) {
		int result;
		int i;
		long i1;
		result = -1;
		for (i = 0, i1 = FObjects.getCount() - 1; i <= i1; i++) {
			// Compares by reference, so an equal but different instance is not found.
			if (FObjects.getItem(i) == Obj)	{
				result = i;
				break;
			}

		}

		return result;
	}

	public final void removeObject(long Handle) {
		// The object is destroyed on the token only. FObjects is not changed, so cached entries
		// and indexes stay until refreshObjects.
		SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 22, SBPKCS11Base.c_DestroyObject(FModule.getHLib(), FSession.getHandle(), Handle));
	}

	public final void removeObject(TElPKCS11ManagerObject Obj) {
		if (Obj != null && Obj.getHandle() != 0)
			removeObject(Obj.getHandle());

	}

	public final void setDLLName(String Value) {
		// Changing the name closes an open manager, since the loaded module belongs to the old
		// library. The new name is used on the next open().
		if (!FDLLName.equals(Value)) {
			if (FOpened)
				close();

			FDLLName = Value;
		}

	}

	public TElPKCS11Module getModule() {
		return FModule;
	}


	public TElPKCS11Manager() {
		this(null);
	}

	public TElPKCS11Manager(DestructibleObject AOwner) {
		
		FPKCS11Consumer = new TElPKCS11ConsumerManager();
		FPKCS11Consumer.FOwner = this;
		FPKCS11Options = 0;
		FDLLName = "";
		FTrySingleThreadedMode = true;
		FPlatformAlignment = 1;
		FPlatformPointerSize = JNI.Pointer.getPlatformSize();
		FPlatformLongIntSize = JNI.Pointer.getPlatformLongIntSize();
	}

	@Override
	public void Destroy() {
		// close() runs first because closing the session still uses FPKCS11Consumer, which is
		// freed next.
		close();
		Object[] t = new Object[] {FPKCS11Consumer};
		SBUtils.freeAndNil(t);
		FPKCS11Consumer = (TElPKCS11ConsumerManager)t[0];
		Object[] t2 = new Object[] {FObjects};
		SBUtils.freeAndNil(t2);
		FObjects = (ArrayList)t2[0];
		super.Destroy();
	}


	/**
	 * Adds a public data object to the token
	 * <p>
	 * The <b>AddObject</b> method creates a new object using the supplied <b>Obj</b> object instance and attaches it
	 * to the token storage. Once allocated, the PKCS\#11 storage object handle can be accessed in the <b>Handle</b>
	 * property of <b>Obj</b>. Note that you can only create data objects.
	 * 
	 * @param Obj An object to attach to the token.
	 * @returns True upon success.
	 */
	public final boolean addObject(TElPKCS11ManagerObject Obj) {
		boolean result;
		byte[] objBuffer;
		long handle;
		objBuffer = new byte[0];
		result = false;
		try {
			// Only data objects are created. Any other object kind returns false and leaves the
			// token unchanged.
			if (Obj instanceof TElPKCS11ManagerDataObject)
			{
				TPKCS11Attribute[] tempVar = new TPKCS11Attribute[0];
				obnorix.Base.TElDynStruct templateObj;
				// Part of the class attribute
				JNI.Pointer ptrClass = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(SBBufferUtils.getByteArrayFromDWordLE((int)0L)));
				TPKCS11Attribute[][] tempVar2 = new TPKCS11Attribute[1][];
				ArrayHelper.initArray(tempVar2, 0);
				tempVar2[0] = tempVar;
				SBPKCS11Base.pkcs11AddAttribute(tempVar2, 0L, ptrClass, 8, FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
				tempVar = tempVar2[0];
				// Part of the token attribute
				JNI.Pointer ptrToken = JNI.Pointer.getInstance(SBPKCS11Manager.bBoolToArray((byte)1));
				TPKCS11Attribute[][] tempVar3 = new TPKCS11Attribute[1][];
				ArrayHelper.initArray(tempVar3, 0);
				tempVar3[0] = tempVar;
				// The token flag is set to true, so the object is stored on the token rather than
				// only for the session.
				SBPKCS11Base.pkcs11AddAttribute(tempVar3, 1L, ptrToken, 1, FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
				tempVar = tempVar3[0];
				// Part of the label attribute
				byte[] tmpLabel = SBUtils.bytesOfString(((TElPKCS11ManagerDataObject)Obj).getLabel_());
				JNI.Pointer ptrLabel = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(tmpLabel));
				TPKCS11Attribute[][] tempVar4 = new TPKCS11Attribute[1][];
				ArrayHelper.initArray(tempVar4, 0);
				tempVar4[0] = tempVar;
				SBPKCS11Base.pkcs11AddAttribute(tempVar4, 3L, ptrLabel, (tmpLabel!= null? tmpLabel.length : 0), FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
				tempVar = tempVar4[0];
				// Part of the application attribute
				byte[] tmpApplication = SBUtils.bytesOfString(((TElPKCS11ManagerDataObject)Obj).getApplication());
				JNI.Pointer ptrApplication = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(tmpApplication));
				TPKCS11Attribute[][] tempVar5 = new TPKCS11Attribute[1][];
				ArrayHelper.initArray(tempVar5, 0);
				tempVar5[0] = tempVar;
				SBPKCS11Base.pkcs11AddAttribute(tempVar5, 16L, ptrApplication, (tmpApplication!= null? tmpApplication.length : 0), FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
				tempVar = tempVar5[0];
				// Part of the value attribute
				byte[] value = ((TElPKCS11ManagerDataObject)Obj).getValue();
				// A null value is stored as a zero-length attribute.
				int valueLength = (value != null? value.length : 0);
				byte[] tmpValue = (byte[])ArrayHelper.setLength(objBuffer, new byte[valueLength], false, true);
				SBBufferUtils.sbMove(((TElPKCS11ManagerDataObject)Obj).getValue(), 0, tmpValue, 0, valueLength);
				JNI.Pointer ptrValue = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(tmpValue));
				TPKCS11Attribute[][] tempVar6 = new TPKCS11Attribute[1][];
				ArrayHelper.initArray(tempVar6, 0);
				tempVar6[0] = tempVar;
				SBPKCS11Base.pkcs11AddAttribute(tempVar6, 17L, ptrValue, valueLength, FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
				tempVar = tempVar6[0];
				templateObj = new TElAttributes(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode(), tempVar);
				try {
					long[] handleRef = new long[] { 0 };
					// The handle is copied out before the status check, and the template is freed
					// in finally even if creation fails.
					long createStatus = SBPKCS11Base.c_CreateObject(FModule.getHLib(), FSession.getHandle(), templateObj.getPointer(), (tempVar!= null? tempVar.length : 0), handleRef);
					handle = handleRef[0];
					SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 20, createStatus);
				} finally {
					Object[] tempVar7 = new Object[] { templateObj };
					SBUtils.freeAndNil(tempVar7);
				}

				((TElPKCS11ManagerDataObject)Obj).FHandle = handle;
				// The handle is set before loadProperties, which reads attributes through it. Only
				// then is the object added to the list.
				Obj.loadProperties();
				FObjects.add_2(Obj);
				ptrClass.free();ptrLabel.free();ptrApplication.free();ptrValue.free();
				result = true;
			}

		} finally {
			byte[][] tempVar8 = new byte[1][];
			ArrayHelper.initArray(tempVar8, 0);
			tempVar8[0] = objBuffer;
			SBUtils.releaseArray(tempVar8);
		}

		return result;
	}

	public final void close() {
		if (FOpened) {
			// The session is closed before the module is unloaded, because closing it goes through
			// FModule.
			closeSession();
			SBPKCS11Base.ModuleList.unloadModule(FModule);
			FModule = null;
			FOpened = false;
		}

	}

	public final void closeSession() {
		if (FOpened) {
			if (FSession != null) {
				// The consumer is removed from the slot before the session is closed, so no
				// notification reaches a session already released.
				FSession.getSlot().removeConsumer(FPKCS11Consumer);
				FModule.closeSession(FSession);
				FSession = null;
			}

		}
		else
			throw new EPKCS11ManagerError(88104, "PKCS#11 storage is not opened");

	}

	public void doNotification(TElPKCS11SessionInfo Session, long message, obnorix.Base.TSBBoolean Allow) {
		if (FOnNotification.method.method != null)
			FOnNotification.invoke(this, Session, message, Allow);

	}

	/**
	 * Returns the number of objects attached to the token.
	 * 
	 * @return The number of objects attached to the token.
	 */
	public final int getCount() {
		return FObjects.getCount();
	}

	/**
	 * Specifies the name of the DLL implementing the PKCS\#11 interface.
	 * <p>
	 * Set <b>DLLName</b> to the exact full path to the DLL or SO file containing implementation of one of the 
	 * RSA PKCS\#11 or RSA Cryptoki standards.
	 * 
	 * @return The name of the DLL implementing the PKCS\#11 interface.
	 */
	public String getDLLName() {
		return FDLLName;
	}

	/**
	 * [READ ONLY] Returns a particular object attached to the token.
	 * 
	 * @param index Zero-based index of the object to return.
	 * @return The token object specified in <b>Index</b>
	 */
	public final TElPKCS11ManagerObject getObject(int index) {
		// The index is not checked here; out-of-range values are handled by FObjects.getItem.
		return (TElPKCS11ManagerObject)FObjects.getItem(index);
	}


	/**
	 * The GetObjectAttribute method returns the selected object's attribute.
	 * <p>
	 * This method returns the data for the selected attribute of the selected object.
	 * 
	 * @param hSession Session handle.
	 * @param hObject Object handle.
	 * @param ulAttributeType Attribute identifier.
	 * @returns Attribute value
	 */
	public final byte[] getObjectAttribute(long hSession, long hObject, long ulAttributeType) {
		TPKCS11Attribute tempattr;
		byte[] result = new byte[0];
		// Calculating the length needed to hold the attribute
		tempattr = new TPKCS11Attribute(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
		try {
			tempattr._type = ulAttributeType;
			tempattr.ulValueLen = 0;
			tempattr.pValue = SBDynStruct.nullPtr();
			// First call: pValue is null and the length is 0, so the module only reports the
			// attribute's length in ulValueLen.
			long status = SBPKCS11Base.c_GetAttributeValue(FModule.getHLib(), hSession, hObject, tempattr.getPointer(), 1);
			// A non-zero status from the length query is passed to the error check, and the result
			// stays empty.
			if (status != 0)
				SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 24, status);
			else {
				// The reported length is read back from native memory before sizing the result.
				tempattr.deserialize();
				// Getting the real data
				result = (byte[])ArrayHelper.setLength(result, new byte[(int)tempattr.ulValueLen], false, true);
				// A zero-length attribute returns an empty array without the second call.
				if (result != null && result.length > 0) {
					TPKCS11Attribute t = new TPKCS11Attribute(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
					JNI.Pointer p = null;
					try {
						p = SBDynStruct.getArrayPtr(result);
						t._type = ulAttributeType;
						t.ulValueLen = tempattr.ulValueLen;
						t.pValue = p;
						// Second call: the module fills the buffer of exactly the reported length.
						SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 24, SBPKCS11Base.c_GetAttributeValue(FModule.getHLib(), hSession, hObject, t.getPointer(), 1));
					} finally {
						Object[] tempVar = new Object[] { t };
						SBUtils.freeAndNil(tempVar);
						SBDynStruct.freePointer(new JNI.Pointer[] { p });
					}
				}
			}

		} finally {
			Object[] tempVar2 = new Object[] { tempattr };
			SBUtils.freeAndNil(tempVar2);
		}

		return result;
	}

	/**
	 * The GetObjectByID method returns the selected object's handle.
	 * <p>
	 * This method returns the handle of the object identified by its class and ID attributes.
	 * 
	 * @param HSession Handle of the session.
	 * @param PObjectClass Class ID of the requested object.
	 * @param PObjectID ID of the requested object.
	 * @returns The handle of the selected object.
	 */
	public final long getObjectByID(long HSession, long PObjectClass, byte[] PObjectID) {
		long result;
		TPKCS11Attribute[] tempTemplate;
		TElDynStruct templateObj;
		long initStatus;
		tempTemplate = (TPKCS11Attribute[])ArrayHelper.setLength(new TPKCS11Attribute[0], new TPKCS11Attribute[2], false, true);
		tempTemplate[0] = new TPKCS11Attribute(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
		result = 0;
		tempTemplate[0]._type = 0L;
		tempTemplate[0].ulValueLen = 8;
		// The class value is written as four little-endian bytes, so only the low 32 bits of
		// PObjectClass reach the module.
		JNI.Pointer ptrClass = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(SBBufferUtils.getByteArrayFromDWordLE((int)PObjectClass)));
		tempTemplate[0].pValue = ptrClass;
		JNI.Pointer ptrID = SBDynStruct.getArrayPtr(PObjectID);
		tempTemplate[1] = new TPKCS11Attribute(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
		tempTemplate[1]._type = 258L;
		tempTemplate[1].ulValueLen = (PObjectID!= null? PObjectID.length : 0);
		tempTemplate[1].pValue = ptrID;
		templateObj = new TElAttributes(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode(), tempTemplate);
		try {
			initStatus = SBPKCS11Base.c_FindObjectsInit(FModule.getHLib(), HSession, templateObj.getPointer(), 2);
		} finally {
			Object[] tempVar = new Object[] { templateObj };
			SBUtils.freeAndNil(tempVar);
			SBDynStruct.freePointer(new JNI.Pointer[] { ptrID });
			ptrClass.free();
		}

		// Status 18 or 19 from the init call is treated as no match: the result stays 0 and no
		// error is raised.
		if (initStatus != 0) {
			if (initStatus != 18 && initStatus != 19)
				SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 26, initStatus);
		}
		else {
			JNI.Pointer ptrObj = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(SBBufferUtils.getByteArrayFromDWordLE((int)0)));
			long findStatus;
			long foundCount;
			long foundHandle;
			try {
				long[] foundCountRef = new long[] { 0 };
				// Room for exactly one handle is passed, so only the first match is returned even
				// if several objects match.
				findStatus = SBPKCS11Base.c_FindObjects(FModule.getHLib(), HSession, ptrObj, 1, foundCountRef);
				foundCount = foundCountRef[0];
				// The handle is read back as a 32-bit value from the native buffer.
				foundHandle = SBUtils.getInt32(SBUtils.jByteArrayToByteArray(ptrObj.getContent()), ptrObj.getSize());
			} finally {
				ptrObj.free();
			}

			// Returns 0 when the search fails or nothing matches. Callers can't tell these cases
			// apart.
			if (findStatus == 0 && foundCount > 0)
				result = foundHandle;
			// The search is always finalized once init succeeded, even when nothing was found.
			SBPKCS11Base.c_FindObjectsFinal(FModule.getHLib(), HSession);
		}

		return result;
	}

	/**
	 * The GetObjectBySubjectID method returns the selected object's handle.
	 * <p>
	 * This method returns the handle of the object identified by its class, subject and ID attributes.
	 * 
	 * @param HSession Handle of the session.
	 * @param PObjectClass Class ID of the requested object.
	 * @param PObjectSubject Subject of the requested object.
	 * @param PObjectID ID of the requested object.
	 * @returns The handle of the selected object.
	 */
	public final long getObjectBySubjectID(long HSession, long PObjectClass, byte[] PObjectSubject, byte[] PObjectID) {
		long result;
		TPKCS11Attribute[] tempTemplate;
		TElDynStruct templateObj;
		long initStatus;
		tempTemplate = (TPKCS11Attribute[])ArrayHelper.setLength(new TPKCS11Attribute[0], new TPKCS11Attribute[3], false, true);
		tempTemplate[0] = new TPKCS11Attribute(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
		result = 0;
		tempTemplate[0]._type = 0L;
		tempTemplate[0].ulValueLen = 8;
		JNI.Pointer ptrClass = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(SBBufferUtils.getByteArrayFromDWordLE((int)PObjectClass)));
		tempTemplate[0].pValue = ptrClass;
		tempTemplate[1] = new TPKCS11Attribute(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
		tempTemplate[1]._type = 258L;
		tempTemplate[1].ulValueLen = (PObjectID!= null? PObjectID.length : 0);
		JNI.Pointer ptrID = SBDynStruct.getArrayPtr(PObjectID);
		tempTemplate[1].pValue = ptrID;
		tempTemplate[2] = new TPKCS11Attribute(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
		tempTemplate[2]._type = 257L;
		tempTemplate[2].ulValueLen = (PObjectSubject!= null? PObjectSubject.length : 0);
		JNI.Pointer ptrSubject = SBDynStruct.getArrayPtr(PObjectSubject);
		tempTemplate[2].pValue = ptrSubject;
		templateObj = new TElAttributes(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode(), tempTemplate);
		try {
			initStatus = SBPKCS11Base.c_FindObjectsInit(FModule.getHLib(), HSession, templateObj.getPointer(), 3);
		} finally {
			Object[] tempVar = new Object[] { templateObj };
			SBUtils.freeAndNil(tempVar);
			SBDynStruct.freePointer(new JNI.Pointer[] { ptrID });
			SBDynStruct.freePointer(new JNI.Pointer[] { ptrSubject });
			ptrClass.free();
		}

		// Same rule as getObjectByID: status 18 or 19 means no match and returns 0.
		if (initStatus != 0) {
			if (initStatus != 18 && initStatus != 19)
				SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 26, initStatus);
		}
		else {
			JNI.Pointer ptrObj = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(SBBufferUtils.getByteArrayFromDWordLE((int)0)));
			long findStatus;
			long foundCount;
			long foundHandle;
			try {
				long[] foundCountRef = new long[] { 0 };
				// Only the first object matching class, ID and subject together is returned.
				findStatus = SBPKCS11Base.c_FindObjects(FModule.getHLib(), HSession, ptrObj, 1, foundCountRef);
				foundCount = foundCountRef[0];
				foundHandle = SBUtils.getInt32(SBUtils.jByteArrayToByteArray(ptrObj.getContent()), ptrObj.getSize());
			} finally {
				ptrObj.free();
			}

			if (findStatus == 0 && foundCount > 0)
				result = foundHandle;
			SBPKCS11Base.c_FindObjectsFinal(FModule.getHLib(), HSession);
		}

		return result;
	}

	/**
	 * The GetObjectID method returns the selected object's ID.
	 * <p>
	 * This method returns the ID of the object found in the selected object attributes.
	 * 
	 * @param HSession Handle of the session.
	 * @param PObject Handle of the object.
	 * @returns Object ID.
	 */
	public final byte[] getObjectID(long HSession, long PObject) {
		byte[] result = getObjectAttribute(HSession, PObject, 258L);
		return result;
	}

	public TElPKCSNotifyEvent getOnNotification() {
		TElPKCSNotifyEvent result = new TElPKCSNotifyEvent();
		// Returns a copy, so changing the returned event does not change the handler stored here.
		FOnNotification.fpcDeepCopy(result);
		return result;
	}

	public int getPKCS11Options() {
		return FPKCS11Options;
	}

	public int getPlatformAlignment() {
		return FPlatformAlignment;
	}

	public int getPlatformLongIntSize() {
		return FPlatformLongIntSize;
	}

	public int getPlatformPointerSize() {
		return FPlatformPointerSize;
	}

	public boolean getTrySingleThreadedMode() {
		return FTrySingleThreadedMode;
	}

	public final long handleNotification(long hSession, long message) {
		long result;
		obnorix.Base.TSBBoolean allow;
		boolean notif;
		result = 0;
		allow = new TSBBoolean();
		// Only notifications for the current session are handled; others return 0 without calling
		// the handler.
		if (FSession.getHandle() == hSession) {
			// The handler receives 1 for message 0 and 0 for any other message.
			notif = ((message >= 0) && (message == 0));
			// Allow starts false, so the result is 1 only if the handler sets it to true.
			TSBBoolean.assign(false).fpcDeepCopy(allow);
			doNotification(FSession, (notif? 1 : 0), allow);
			if (TSBBoolean.assign(allow))
				result = 1;
		}

		return result;
	}


	/**
	 * Opens the PKCS11 subsystem.
	 * <p>
	 * The Open method must be called before the open session can be requested.
	 */
	public final void open() {
		TSBPKCS11ProcAccess procAccess;
		SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && (!SBUtils.swSPackageIncluded(1)))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. " +
                    "Please check if you have a license for the components that you are trying to use.");
		// Calling open() while already opened does nothing, even if the options changed.
		if (!FOpened) {
			if (FDLLName == null || FDLLName.length() == 0) {
				// An empty or null name is rejected before anything is loaded, so a failed open
				// leaves FOpened false and FModule untouched.
				throw new EPKCS11ManagerError("No PKCS#11 provider DLL has been specified");
			}

			// Each option bit is tested on its own and mapped to one loadModule flag.
			if ((getPKCS11Options() & SBPKCS11Base.pcsoUseSystemProcAddresses) == SBPKCS11Base.pcsoUseSystemProcAddresses)
				procAccess = TSBPKCS11ProcAccess.ppaGetProcAddress;
			else
				procAccess = TSBPKCS11ProcAccess.ppaAuto;
			// The platform sizes and alignment are passed only here, so their setters take effect
			// on the next open(). The other methods use FModule's own values.
			FModule = SBPKCS11Base.ModuleList.loadModule(FDLLName, procAccess, TSBPKCS11ThreadingMode.ptmDefault, (getPKCS11Options() & SBPKCS11Base.pcsoAutoRefreshSlotInfo) == SBPKCS11Base.pcsoAutoRefreshSlotInfo, false, (getPKCS11Options() & SBPKCS11Base.pcsoOnDemandMode) == SBPKCS11Base.pcsoOnDemandMode, null, (getPKCS11Options() & SBPKCS11Base.pcsoNoImplicitSlotInfoUpdates) == SBPKCS11Base.pcsoNoImplicitSlotInfoUpdates, FPlatformPointerSize, FPlatformLongIntSize, FPlatformAlignment, (getPKCS11Options() & SBPKCS11Base.pcsoAutoDetectStructAlignment) == SBPKCS11Base.pcsoAutoDetectStructAlignment, false);
			FOpened = true;
		}

	}

	/**
	 * Opens a session with the token in the given slot and refreshes the list of objects.
	 * 
	 * @param slotIndex Index of the slot to open the session in.
	 * @param readOnly Whether to open a read-only session.
	 * @return New session info object instance.
	 */
	public final TElPKCS11SessionInfo openSession(int slotIndex, boolean readOnly) {
		TElPKCS11SessionInfo result;
		if (FOpened) {
			result = FModule.openSession(slotIndex, readOnly, FPKCS11Consumer);
			if (result != null) {
				FSession = result;
				// The consumer is registered with the slot so token notifications for this session
				// reach handleNotification.
				FSession.getSlot().addConsumer(FPKCS11Consumer);
			}

			// Errors from refreshObjects go to the default handler and are rethrown only when it
			// returns true. Otherwise the session stays open with whatever list was built.
			try {
				refreshObjects();
			} catch (Exception e) {
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
					throw e;
			}

		}
		else
			throw new EPKCS11ManagerError(88104, "PKCS#11 storage is not opened");

		return result;
	}


	/**
	 * Refreshes the list of objects attached to the token.
	 * <p>
	 * The <b>RefreshObjects</b> method updates the objects list and the attributes of each 
	 * object attached to the token. Since it is called implicitly when a session is opened, 
	 * this method's call is not normally required.
	 */
	public final void refreshObjects() {
		long[] objects;
		long count;
		long i;
		TElPKCS11ManagerObject obj;
		long indx;
		long clazz;
		long hSess;
		long initStatus;
		objects = new long[16];
		byte[] objBuffer = new byte[0];
		TPKCS11Attribute[] tempTemplate = new TPKCS11Attribute[0];
		if (!FOpened)
			throw new EElPKCS11ModuleError(88104, "PKCS#11 storage is not opened");

		// The list is rebuilt from scratch, so after this call it holds only objects found in the
		// current session.
		clearObjects();
		count = 0;
		hSess = FSession.getHandle();
		if ((getPKCS11Options() & SBPKCS11Base.pcsoInitTemplateForFind) == SBPKCS11Base.pcsoInitTemplateForFind)	{
			tempTemplate = (TPKCS11Attribute[])ArrayHelper.setLength(tempTemplate, new TPKCS11Attribute[1], false, true);
			tempTemplate[0] = new TPKCS11Attribute(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
			tempTemplate[0]._type = 0;
			tempTemplate[0].ulValueLen = 0;
			JNI.Pointer ptrClass = SBDynStruct.nullPtr();
			tempTemplate[0].pValue = ptrClass;
			TElDynStruct templateObj = new TElAttributes(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode(), tempTemplate);
			try {
				// The template pointer is passed with a count of 0, so no attribute filters the
				// search. This option only changes whether a non-null pointer is given.
				initStatus = SBPKCS11Base.c_FindObjectsInit(FModule.getHLib(), hSess, templateObj.getPointer(), 0);
			} finally {
				Object[] tempVar = new Object[] { templateObj };
				SBUtils.freeAndNil(tempVar);
			}

		}
		else
			initStatus = SBPKCS11Base.c_FindObjectsInit(FModule.getHLib(), hSess, SBDynStruct.nullPtr(), 0);
		if (initStatus == 0) {
			// Objects are fetched in batches of 16 until a smaller batch is returned
			do {
				JNI.Pointer ptrObj = JNI.Pointer.getInstance(objects);
				long[] countRef = new long[] { count };
				long findStatus = SBPKCS11Base.c_FindObjects(FModule.getHLib(), hSess, ptrObj, 16, countRef);
				count = countRef[0];
				ptrObj.free();
				if ((findStatus != 0) || (count == 0))
					break;

				for (i = 0, indx = count - 1; i <= indx; i++) {
					objBuffer = getObjectAttribute(FSession.getHandle(), objects[(int)i], 0L);
					// Only an 8-byte class value is decoded; any other length, including an empty
					// result, falls back to the generic TElPKCS11ManagerObject.
					if (objBuffer != null && objBuffer.length == 8) {
						// Builds the class from the low four bytes, little-endian, masked to 32
						// bits. For example, bytes 03 00 00 00 ... give 3, which creates a private
						// key object; the upper four bytes are ignored.
						clazz = (((long)(objBuffer[2]) & (long)(255)) << 16 | (long)(((long)(objBuffer[3]) & (long)(255)) << 24) | (long)(((long)(objBuffer[1]) & (long)(255)) << 8) | (long)((long)(objBuffer[0]) & (long)(255))) & (long)(4294967295L);
						if (clazz == 0)
							obj = new TElPKCS11ManagerDataObject(this);
						else if (clazz == 1)
							obj = new TElPKCS11ManagerCertificateObject(this);
						else if (clazz == 2)
							obj = new TElPKCS11ManagerPublicKeyObject(this);
						else if (clazz == 3)
							obj = new TElPKCS11ManagerPrivateKeyObject(this);
						else if (clazz == 4)
							obj = new TElPKCS11ManagerSecretKeyObject(this);
						else
							obj = new TElPKCS11ManagerObject(this);
					}
					else
						obj = new TElPKCS11ManagerObject(this);
					obj.FHandle = objects[(int)i];
					obj.loadProperties();
					FObjects.add_2(obj);
				}

			} while (count >= 16);

			// The search is finalized only when the init call succeeded. No search is left active
			// on the session, so later find calls do not collide with it.
			SBPKCS11Base.c_FindObjectsFinal(FModule.getHLib(), FSession.getHandle());
		}
		else if (initStatus != 18 && initStatus != 19)
			SBPKCS11Base.pkcs11CheckError(FModule.getHLib(), 26, initStatus);

		// Only the buffer from the last attribute read is released here; earlier ones were
		// replaced in the loop.
		byte[][] tempVar2 = new byte[1][];
		ArrayHelper.initArray(tempVar2, 0);
		tempVar2[0] = objBuffer;
		SBUtils.releaseArray(tempVar2);
	}


	/**
	 * Removes an object with the given index from the token.
	 * <p>
	 * The <b>RemoveObjectAt</b> method deletes the token object with the specified index.
	 * 
	 * @param index Zero based index of the object to remove.
	 */
	public final void removeObjectAt(int index) {
		if (FOpened) {
			// Valid indexes are 0 to getCount()-1. Like removeObject, this leaves the entry in
			// FObjects.
			if (index >= 0 && FObjects.getCount() - 1 >= index)	{
				removeObject(((TElPKCS11ManagerObject)FObjects.getItem(index)).getHandle());
				return;
			}

			throw new EPKCS11ManagerError(88104, "Index out of bounds");

		}

		throw new EPKCS11ManagerError(88104, "PKCS#11 storage is not opened");


	}

	/**
	 * Sets the handler that is called on token notifications.
	 */
	public void setOnNotification(TElPKCSNotifyEvent Value) {
		Value.fpcDeepCopy(FOnNotification);
	}

	/**
	 * Sets the option flags used when loading the module and searching for objects.
	 */
	public void setPKCS11Options(int Value) {
		FPKCS11Options = Value;
	}

	/**
	 * This property sets alignment (in bytes) for the platform on which the class instance is created.
	 */
	public void setPlatformAlignment(int Value) {
		FPlatformAlignment = Value;
	}

	public void setPlatformLongIntSize(int Value) {
		FPlatformLongIntSize = Value;
	}

	public void setPlatformPointerSize(int Value) {
		FPlatformPointerSize = Value;
	}

	public void setTrySingleThreadedMode(boolean Value) {
		FTrySingleThreadedMode = Value;
	}


	public static void fpc_init_typed_consts_helper() {

	}


	static {
		fpc_init_typed_consts_helper();
	}

}
