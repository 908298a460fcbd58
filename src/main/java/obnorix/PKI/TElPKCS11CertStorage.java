/*
 * Keeps a certificate and key storage on top of a PKCS#11 module. open() loads the module named by
 * FDLLName, openSession() adds token sessions to FSessionList, and every certificate or key object
 * in those sessions is mirrored by a context in FCtxList or FKeyCtxList. Certificate contexts
 * start without a parsed certificate; updateCertificate() fills them in and links each certificate
 * to private and public key objects found by subject or ID. Methods that change the lists hold
 * FSharedResource for writing and release it in finally blocks. Objects are reached per session or
 * by a global index that counts through the sessions in list order, and a background thread
 * reports slot events through handleSlotEvent().
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.EElCertStorageError;
import obnorix.Base.EElLicenseError;
import obnorix.Base.EElX509Error;
import obnorix.Base.JNI;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElPublicKeyCryptoFactory;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TElThread;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TMessageDigest160;
import obnorix.Base.TName;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;

public class TElPKCS11CertStorage extends TElCustomCertStorage 
{
	/**
	 * Gives the storage a 16-byte random unique ID and a consumer whose FOwner points back at this
	 * storage. Unique IDs, public key object creation and weakened key search are enabled by
	 * default, and on non-Windows systems struct alignment auto-detection is added to those
	 * options. Pointer and long-integer sizes are read from JNI.Pointer, while alignment starts at
	 * 1.
	 */
	public TElPKCS11CertStorage()
	{
		super();
		FUniqueID = (byte[])ArrayHelper.resizeArray(FUniqueID,new byte[16], false, true);
		SBRandom.sbRndGenerate(FUniqueID, (FUniqueID != null) ? FUniqueID.length : 0);
		FPKCS11Consumer = new TElPKCS11ConsumerCertStorage();
		FPKCS11Consumer.FOwner = this;
		FSlotEventMonitoringMode = TSBPKCS11SlotEventMonitoringMode.semNoMonitoring;
		FSlotEventMonitoringDelay = 1000;
		FSynchronizeGUI = true;
		FPKCS11Options = (short)((short)(SBPKCS11Base.pcsoUniqueIDs | SBPKCS11Base.pcsoCreatePublicKeyObjects) | SBPKCS11Base.pcsoWeakenedKeySearchCriteria);
		if (!SBUtils.isWindowsOS())
		{
			FPKCS11Options |= SBPKCS11Base.pcsoAutoDetectStructAlignment;
		}
		FTokenAccessMode = TSBPKCS11TokenAccessMode.tamCompatible;
		FImportOrder = TSBPKCS11CertStorageImportOrder.csioAuto;
		FNSSParams = new TElPKCS11NSSParams();
		FDLLName = "";
		FPlatformAlignment = 1;
		FPlatformPointerSize = JNI.Pointer.getPlatformSize();
		FPlatformLongIntSize = JNI.Pointer.getPlatformLongIntSize();
	}
	/**
	 * Repeats the setup of the no-argument constructor and also sets the ANSI C padding mode to
	 * false explicitly.
	 */
	public TElPKCS11CertStorage(TSBBaseObject AOwner)
	{
		FUniqueID = (byte[])ArrayHelper.resizeArray(FUniqueID,new byte[16], false, true);
		SBRandom.sbRndGenerate(FUniqueID, (FUniqueID != null) ? FUniqueID.length : 0);
		FPKCS11Consumer = new TElPKCS11ConsumerCertStorage();
		FPKCS11Consumer.FOwner = this;
		FSlotEventMonitoringMode = TSBPKCS11SlotEventMonitoringMode.semNoMonitoring;
		FSlotEventMonitoringDelay = 1000;
		FSynchronizeGUI = true;
		FPKCS11Options = (short)((short)(SBPKCS11Base.pcsoUniqueIDs | SBPKCS11Base.pcsoCreatePublicKeyObjects) | SBPKCS11Base.pcsoWeakenedKeySearchCriteria);
		if (!SBUtils.isWindowsOS())
		{
			FPKCS11Options |= SBPKCS11Base.pcsoAutoDetectStructAlignment;
		}
		FTokenAccessMode = TSBPKCS11TokenAccessMode.tamCompatible;
		FImportOrder = TSBPKCS11CertStorageImportOrder.csioAuto;
		FNSSParams = new TElPKCS11NSSParams();
		FDLLName = "";
		FPlatformAlignment = 1;
		FPlatformPointerSize = JNI.Pointer.getPlatformSize();
		FPlatformLongIntSize = JNI.Pointer.getPlatformLongIntSize();
		FPlatformAnsiCPaddingMode = false;
	}
	/**
	 * Provider chosen by the caller. When it is null, getSuitableCryptoProvider falls back to the
	 * PKCS#11 provider, and each opened session receives a clone of whichever provider is chosen.
	 */
	protected TElCustomCryptoProvider FCryptoProvider;
	/**
	 * Set by open() and, after close() has unloaded the module, reset to null, so it is null while
	 * the storage is closed.
	 */
	protected TElPKCS11Module FModule;
	/**
	 * Slot event thread created by startMonitoringThread. It is marked to free itself on
	 * termination, so stopMonitoringThread only waits for it and drops the reference.
	 */
	protected TElThread FMonitoringThread;
	protected boolean FOpened;
	/**
	 * Incremented by openSession and decremented in the finally block of closeSession, so it drops
	 * even when the module fails to close a session. add(cert, persistent) rejects a count of
	 * zero, and close() closes sessions only when it is positive.
	 */
	protected int FSessionCount;
	protected TElPKCSNotifyEvent FOnNotification = new TElPKCSNotifyEvent();
	protected TElPKCSSlotEventEvent FOnSlotEvent = new TElPKCSSlotEventEvent();
	protected TSBPKCS11ThreadingMode FThreadingMode = TSBPKCS11ThreadingMode.ptmTrySingleThreaded;
	/**
	 * Open sessions in the order they were opened. That order defines the global object index used
	 * by addObject, getPKCS11Object, removeObject and copyObject.
	 */
	protected ArrayList FSessionList = new ArrayList();
	/**
	 * One context per certificate object; getCertificate, getCount and remove index into this
	 * list.
	 */
	protected ArrayList FCtxList = new ArrayList();
	/**
	 * One context per key object that addKeyContext managed to wrap; getKey, getKeyID, setKeyID
	 * and removeKey index into this list.
	 */
	protected ArrayList FKeyCtxList = new ArrayList();
	protected byte[] FUniqueID;
	/**
	 * Registered with the slot of each opened session and removed from it again when that session
	 * closes.
	 */
	protected TElPKCS11ConsumerCertStorage FPKCS11Consumer;
	protected TSBPKCS11SlotEventMonitoringMode FSlotEventMonitoringMode;
	/**
	 * Delay handed to each new monitoring thread; the constructors set it to 1000.
	 */
	protected int FSlotEventMonitoringDelay;
	protected boolean FSynchronizeGUI;
	/**
	 * Bit set of SBPKCS11Base.pcso* flags. Each flag is tested with (options & flag) == flag, or
	 * == 0 for the negative checks.
	 */
	protected int FPKCS11Options;
	protected TSBPKCS11TokenAccessMode FTokenAccessMode;
	/**
	 * Import order used by add(). Ordinal 0 lets adjustImportOrder choose an order per session
	 * from token properties.
	 */
	protected TSBPKCS11CertStorageImportOrder FImportOrder;
	protected TElPKCS11NSSParams FNSSParams;
	protected String FDLLName;
	/**
	 * Struct layout settings handed to the module by open(). Attribute lists built later ask the
	 * loaded module for its own values instead of reading these fields.
	 */
	protected int FPlatformAlignment;
	protected int FPlatformPointerSize;
	protected int FPlatformLongIntSize;
	protected boolean FPlatformAnsiCPaddingMode;
	static
	{
		fpc_init_typed_consts_helper();
	}
	/**
	 * Adds a certificate with an empty ID and label, so the full overload derives both of them
	 * from the certificate.
	 */
	public final void add(int AIndex, TElX509Certificate ACertificate, boolean APrivateKeyExtractable, boolean APersistent)
	{
		add(AIndex, ACertificate, APrivateKeyExtractable, APersistent, SBUtils.emptyArray(), SBUtils.emptyArray());
	}
	/**
	 * Stores key material in session AIndex and returns the index of the new context in
	 * FKeyCtxList, or -1 when no context could be made. Symmetric keys become a secret key object
	 * built from raw attributes. Asymmetric keys go through the provider-based helpers below.
	 */
	public final int addKey(int AIndex, TElKeyMaterial AKey, boolean AExportable, boolean APersistent, byte[] AID, byte[] ALabel)
	{
		int Result = 0;
		byte[] KeyBuf;
		TElPKCS11SessionInfo SessInfo;
		TElPKCS11AttributeList KeyAttrs;
		SBUtils.checkLicenseKey();
		// Fails when a license key is set but does not include package 1; with no key set, the
		// check passes.
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1))
		{
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		if (!FOpened)
		{
			throw new EElCertStorageError(88104, "PKCS#11 storage is not opened");
		}
		// AIndex is a session index here, valid from 0 to the session count minus one.
		if ((AIndex < 0) || (FSessionList.getCount() - 1 < AIndex))
		{
			throw new EElCertStorageError(88104, "Index out of bounds");
		}
		SessInfo = (TElPKCS11SessionInfo)(FSessionList.getItem(AIndex));
		if (AKey instanceof TElSymmetricKeyMaterial)
		{
			// The key bytes are cloned before being placed in the attribute list, which the
			// finally block frees whether or not the object is created.
			KeyBuf = SBBufferUtils.cloneArray(((TElSymmetricKeyMaterial)(AKey)).getKey());
			KeyAttrs = new TElPKCS11AttributeList(FModule.getPlatformAlignment(), FModule.getPlatformPointerSize(), FModule.getPlatformLongIntSize(), FModule.getAnsiCPaddingMode());
			try
			{
				/* CKA_KEY_TYPE = CKK_GENERIC_SECRET */
				KeyAttrs.add(256L, 16L);
				/* CKA_VALUE */
				KeyAttrs.add(17L, KeyBuf);
				if ((ALabel != null) && (ALabel.length > 0))
				{
					/* CKA_LABEL */
					KeyAttrs.add(3L, ALabel);
				}
				// The object is created in the chosen session and wrapped by addKeyContext, whose
				// return value becomes the result.
				Result = addKeyContext(SessInfo, SessInfo.getObject(SessInfo.addObject(TSBPKCS11ObjectType.otSecretKey, true, !APersistent, true, KeyAttrs)));
			}
			finally
			{
				Object[] tempObject8 = new Object[]{KeyAttrs};
				SBUtils.freeAndNil(tempObject8);
				KeyAttrs = (TElPKCS11AttributeList)(tempObject8[0]);
			}
		}
		else
		{
			if (AKey instanceof TElPublicKeyMaterial)
			{
				// A key pair is written only when the caller allows export and the material holds
				// a secret part. The private key goes first unless FImportOrder has ordinal 3;
				// FImportOrder is read as set, without adjustImportOrder. Any other public key
				// material is stored as its public part only.
				if (AExportable && ((TElPublicKeyMaterial)(AKey)).getSecretKey())
				{
					Result = addAsymmetricKeyPair(AIndex, AKey, ALabel, AID, APersistent, getImportOrder().fpcOrdinal() != 3);
				}
				else
				{
					Result = addAsymmetricPublicKey(AIndex, AKey, ALabel, AID, APersistent);
				}
			}
			else
			{
				throw new EElCertStorageError("Unsupported key type");
			}
		}
		return Result;
	}
	/**
	 * Creates an object in session ASessIndex and returns its global index: the object counts of
	 * all preceding sessions plus the index returned by the session. For example, with sessions 0
	 * and 1 holding 3 and 5 objects, a new object that session 2 places at index 4 gets 3 + 5 + 4
	 * = 12. ASessIndex is not range-checked here.
	 */
	public final int addObject(int ASessIndex, TSBPKCS11ObjectType AObjType, boolean AReadOnly, boolean APrivate, boolean APersistent, TElPKCS11AttributeList AAttrs)
	{
		int Result;
		int idx;
		Result = 0;
		idx = ASessIndex - 1;
		if (idx >= 0)
		{
			/* objects of all preceding sessions come first in the global index */
			for (int _for = 0; _for <= idx; _for++)
			{
				Result += ((TElPKCS11SessionInfo)(FSessionList.getItem(_for))).getObjectCount();
			}
		}
		return Result + ((TElPKCS11SessionInfo)(FSessionList.getItem(ASessIndex))).addObject(AObjType, AReadOnly, APrivate, APersistent, AAttrs);
	}
	/**
	 * Closes session AIndex. The consumer is detached from the slot and the session's certificate
	 * and key contexts are dropped before the module closes the session, so no context is left
	 * pointing at a closed session.
	 */
	public final void closeSession(int AIndex)
	{
		TElPKCS11SessionInfo SessObj;
		if (!FOpened)
		{
			throw new EElCertStorageError(88104, "PKCS#11 storage is not opened");
		}
		if ((AIndex < 0) || (FSessionList.getCount() - 1 < AIndex))
		{
			throw new EElCertStorageError(88104, "Index out of bounds");
		}
		FSharedResource.waitToWrite();
		try
		{
			SessObj = (TElPKCS11SessionInfo)(FSessionList.getItem(AIndex));
			SessObj.getSlot().removeConsumer(FPKCS11Consumer);
			clearCerts(SessObj);
			FSessionList.remove(SessObj);
			try
			{
				FModule.closeSession(SessObj);
			}
			finally
			{
				// The count drops even if the module call throws, because the session has already
				// left FSessionList by then.
				FSessionCount--;
			}
		}
		finally
		{
			FSharedResource.done();
		}
	}
	/**
	 * Copies the object at global index ASourceObjectIndex inside its own session and returns the
	 * copy's global index. A copied certificate also gets a certificate context, while a copied
	 * key gets no key context here.
	 */
	public final int copyObject(int ASourceObjectIndex, boolean AReadOnly, boolean APrivate, boolean APersistent, TElPKCS11AttributeList AAttrs)
	{
		int Result;
		int I;
		TElPKCS11SessionInfo SessInfo;
		TElPKCS11Object Obj;
		TElPKCS11Object NewObj;
		int NewObjIdx;
		Result = 0;
		Obj = getPKCS11Object(ASourceObjectIndex);
		SessInfo = Obj.getSession();
		NewObjIdx = SessInfo.copyObject(Obj, AReadOnly, APrivate, APersistent, AAttrs);
		NewObj = SessInfo.getObject(NewObjIdx);
		if (NewObj instanceof TElPKCS11X509CertificateObject)
		{
			addCertContext(SessInfo, (TElPKCS11X509CertificateObject)(NewObj));
		}
		I = 0;
		// The loop stops at the source session, so only sessions listed before it are counted;
		// with counts 2 and 4 ahead of it, 6 is added to the copy's session index.
		while ((FSessionList.getCount() > I) && (((TElPKCS11SessionInfo)(FSessionList.getItem(I))) != SessInfo))
		{
			Result += ((TElPKCS11SessionInfo)(FSessionList.getItem(I))).getObjectCount();
			I++;
		}
		return Result + NewObjIdx;
	}
	/**
	 * Called by the monitoring thread through the handler bound by name in startMonitoringThread.
	 * It finds the module slot whose ID matches SlotID and passes it to FOnSlotEvent; the handler
	 * receives null when no slot matches.
	 */
	public final void handleSlotEvent(DestructibleObject Sender, int SlotID)
	{
		TElPKCS11SlotInfo SI;
		int I;
		int Count;
		SI = null;
		Count = FModule.getSlotCount();
		for (I = 0; I < Count; I++)
		{
			// SlotID arrives as a signed int. Masking with 0xFFFFFFFFL reads it as unsigned before
			// it is compared with the long slot ID, so -1 compares as 4294967295.
			if ((SlotID & 0xFFFFFFFFL) == FModule.getSlot(I).getSlotID())
			{
				SI = FModule.getSlot(I);
				break;
			}
		}
		if (FOnSlotEvent.method.method != null)
		{
			FOnSlotEvent.invoke(this, SI);
		}
	}
	/**
	 * Removes the object at a global index by walking sessions in list order while Pos counts
	 * every object passed. A certificate object first loses its context, found by session and
	 * handle, while its handle can still be read.
	 */
	public final void removeObject(int ObjectIndex)
	{
		int i;
		int j;
		int cobj;
		int Pos;
		boolean Removed;
		TElPKCS11SessionInfo S;
		// Only the upper bound is checked. A negative index never equals Pos, so the walk ends
		// without removing anything and without an error.
		if (getObjectCount() <= ObjectIndex)
		{
			throw new EElPKCS11Error("Index out of bounds");
		}
		i = 0;
		Pos = 0;
		Removed = false;
		cobj = FSessionList.getCount();
		// The outer loop ends once Removed is set, even though i is still advanced after the inner
		// break.
		while (!Removed && (i < cobj))
		{
			S = (TElPKCS11SessionInfo)(FSessionList.getItem(i));
			int ObjCount = S.getObjectCount();
			for (j = 0; j < ObjCount; j++)
			{
				if (ObjectIndex == Pos)
				{
					if (S.getObject(j) instanceof TElPKCS11X509CertificateObject)
					{
						removeCertContext(S, S.getObject(j).getHandle());
					}
					S.removeObject(j);
					Removed = true;
					break;
				}
				Pos++;
			}
			i++;
		}
	}
	/**
	 * A different name closes an open storage first, so a module loaded under the old name does
	 * not stay in use. The new module is loaded by the next open().
	 */
	public final void setDLLName(String Value)
	{
		if (!FDLLName.equals(Value))
		{
			if (FOpened)
			{
				close();
			}
			FDLLName = Value;
		}
	}
	/**
	 * Base-class add. It requires an open storage with at least one session, and it stores the
	 * certificate in session 0 without its private key.
	 */
	@Override
	public void add(TElX509Certificate ACertificate, boolean APersistent)
	{
		if (!FOpened || FSessionCount == 0)
		{
			throw new EElCertStorageError(88104, "PKCS#11 storage is not opened");
		}
		add(0, ACertificate, false, APersistent);
	}
	/**
	 * Stores a certificate in session AIndex, plus its key pair or public key depending on the
	 * import order, and registers a context holding a clone of the certificate. Empty AID or
	 * ALabel values are derived from the certificate, while given ones are cloned. The whole write
	 * runs under the write lock, and updateCertificate runs at the end to link the new context to
	 * the key objects now on the token.
	 */
	public final void add(int AIndex, TElX509Certificate ACertificate, boolean APrivateKeyExtractable, boolean APersistent, byte[] AID, byte[] ALabel)
	{
		TElPKCS11SessionInfo SessObj;
		TElPKCS11AttributeList Attrs;
		byte[] Hash;
		String HashStr;
		int i;
		int Count;
		int[] DataLen;
		int[] BufLen;
		byte[] RawCert;
		int ObjIdx;
		long ObjHdl;
		byte[] ID;
		TElPKCS11StgCtx Ctx;
		TSBPKCS11CertStorageImportOrder ImportOrder;
		TMessageDigest160 Digest = new TMessageDigest160();
		// The scope object carries this storage into the static adjustImportOrder; every
		// nestedVars$87.owner below is this storage.
		PKCS11CertStorageScope nestedVars$87 = new PKCS11CertStorageScope();
		nestedVars$87.owner = this;
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1))
		{
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		if (!nestedVars$87.owner.FOpened)
		{
			throw new EElCertStorageError(88104, "PKCS#11 storage is not opened");
		}
		if ((AIndex < 0) || (nestedVars$87.owner.FSessionList.getCount() - 1 < AIndex))
		{
			throw new EElCertStorageError(88104, "Index out of bounds");
		}
		// Requesting the private key needs one that exists and is extractable. Both failures are
		// raised before the lock is taken.
		if (APrivateKeyExtractable && !ACertificate.getPrivateKeyExists())
		{
			throw new EElX509Error(20483, "Private key not found");
		}
		if (APrivateKeyExtractable && ACertificate.getPrivateKeyExists() && !ACertificate.getPrivateKeyExtractable())
		{
			throw new EElX509Error(20500, "Private key not extractable");
		}
		nestedVars$87.owner.FSharedResource.waitToWrite();
		try
		{
			// Chains are marked for rebuilding before anything is written, so a later failure
			// still leaves them flagged.
			nestedVars$87.owner.FRebuildChains = true;
			SessObj = (TElPKCS11SessionInfo)(nestedVars$87.owner.FSessionList.getItem(AIndex));
			ImportOrder = adjustImportOrder(nestedVars$87, SessObj);
			Attrs = new TElPKCS11AttributeList(nestedVars$87.owner.FModule.getPlatformAlignment(), nestedVars$87.owner.FModule.getPlatformPointerSize(), nestedVars$87.owner.FModule.getPlatformLongIntSize(), nestedVars$87.owner.FModule.getAnsiCPaddingMode());
			try
			{
				// For an issuer CN of Test Root and a subject CN of Test Leaf, the derived label
				// is the bytes of "Test Root | Test Leaf".
				if ((ALabel == null) || (ALabel.length == 0))
				{
					/* default label: "<issuer CN> | <subject CN>" */
					String[] tempString = new String[1];
					ArrayHelper.initStrings(tempString, 0);
					tempString[0] = "";
					{
						String[] tempString2 = new String[3];
						ArrayHelper.initStrings(tempString2, 0);
						TName IssuerName = new TName();
						ACertificate.getIssuerName().fpcDeepCopy(IssuerName);
						tempString2[0] = IssuerName.CommonName;
						tempString2[1] = " | ";
						TName SubjectName = new TName();
						ACertificate.getSubjectName().fpcDeepCopy(SubjectName);
						tempString2[2] = SubjectName.CommonName;
						ArrayHelper.concatStrings(tempString, tempString2);
					}
					ALabel = SBUtils.bytesOfString(tempString[0]);
				}
				else
				{
					ALabel = SBBufferUtils.cloneArray(ALabel);
				}
				/* CKA_LABEL */
				Attrs.add(3L, ALabel);
				/* CKA_SUBJECT */
				Attrs.add(257L, ACertificate.writeSubject());
				/* CKA_ISSUER */
				Attrs.add(129L, ACertificate.writeIssuer());
				/* CKA_SERIAL_NUMBER */
				Attrs.add(130L, ACertificate.writeSerialNumber());
				// Without a caller ID, the ID is the subject key identifier extension, or the
				// certificate's SHA-1 hash when that extension is empty. It is turned into text by
				// binaryToString and then into bytes, so the stored ID is the textual form rather
				// than the raw bytes.
				if ((AID == null) || (AID.length == 0))
				{
					Hash = ACertificate.writeExtensionSubjectKeyIdentifier();
					if ((Hash == null) || (Hash.length == 0))
					{
						ACertificate.getHashSHA1().fpcDeepCopy(Digest);
						HashStr = SBBufferUtils.binaryToString(SBBufferUtils.digestToByteArray160(Digest));
					}
					else
					{
						HashStr = SBBufferUtils.binaryToString(Hash);
					}
					ID = SBUtils.bytesOfString(HashStr);
					// Each candidate is compared with the key ID of every certificate and key
					// object in all sessions; objects of other types compare as an empty array.
					// After a clash, a fresh 20-byte random value is turned into text the same way
					// and the scan starts again from the first object, so the final ID matches
					// none of them.
					if (SBPKCS11Base.pcsoUniqueIDs == (nestedVars$87.owner.FPKCS11Options & SBPKCS11Base.pcsoUniqueIDs))
					{
						/* replace the ID with a random one while any object on the token already uses it */
						regenerate:
						for (;;)
						{
							Count = nestedVars$87.owner.getObjectCount();
							for (i = 0; i < Count; i++)
							{
								if (SBBufferUtils.compareContent((nestedVars$87.owner.getPKCS11Object(i) instanceof TElPKCS11X509CertificateObject) ? SBBufferUtils.cloneArray(((TElPKCS11X509CertificateObject)(nestedVars$87.owner.getPKCS11Object(i))).getKeyID()) : ((nestedVars$87.owner.getPKCS11Object(i) instanceof TElPKCS11KeyObject) ? SBBufferUtils.cloneArray(((TElPKCS11KeyObject)(nestedVars$87.owner.getPKCS11Object(i))).getKeyID()) : SBUtils.emptyArray()), ID))
								{
									Hash = (byte[])ArrayHelper.resizeArray(ID, new byte[20], false, true);
									SBRandom.sbRndGenerate(Hash, 0, (Hash != null) ? Hash.length : 0);
									ID = SBUtils.bytesOfString(SBBufferUtils.binaryToString(Hash));
									continue regenerate;
								}
							}
							break;
						}
					}
				}
				else
				{
					ID = SBBufferUtils.cloneArray(AID);
				}
				/* CKA_ID */
				Attrs.add(258L, ID);
				// saveToBuffer is called twice. The first call goes to an empty buffer only to
				// learn the encoded length in DataLen, and the second fills a buffer resized to
				// that length.
				RawCert = new byte[0];
				BufLen = new int[1];
				DataLen = new int[]{0};
				{
					byte[][] tempArray8 = new byte[1][];
					ArrayHelper.initByteArrays(tempArray8, 0);
					tempArray8[0] = RawCert;
					ACertificate.saveToBuffer(tempArray8, DataLen);
					RawCert = tempArray8[0];
				}
				BufLen[0] = DataLen[0];
				RawCert = (byte[])ArrayHelper.resizeArray(RawCert, new byte[DataLen[0]], false, true);
				{
					byte[][] tempArray9 = new byte[1][];
					ArrayHelper.initByteArrays(tempArray9, 0);
					tempArray9[0] = RawCert;
					ACertificate.saveToBuffer(tempArray9, BufLen);
					RawCert = tempArray9[0];
				}
				/* CKA_VALUE */
				Attrs.add(17L, RawCert);
				// Import order ordinals 2 and 3 write the key objects before the certificate, and
				// ordinal 2 also asks for the private key to go before the public key. An
				// extractable private key produces a key pair. Otherwise a public key object is
				// made only when pcsoCreatePublicKeyObjects is set.
				if ((ImportOrder.fpcOrdinal() == 2) || (ImportOrder.fpcOrdinal() == 3))
				{
					if (APrivateKeyExtractable && ACertificate.getPrivateKeyExists() && ACertificate.getPrivateKeyExtractable())
					{
						nestedVars$87.owner.addAsymmetricKeyPair(AIndex, ACertificate.getKeyMaterial(), ALabel, ID, APersistent, ImportOrder.fpcOrdinal() == 2);
					}
					else
					{
						if ((nestedVars$87.owner.getPKCS11Options() & SBPKCS11Base.pcsoCreatePublicKeyObjects) == SBPKCS11Base.pcsoCreatePublicKeyObjects)
						{
							nestedVars$87.owner.addAsymmetricPublicKey(AIndex, ACertificate.getKeyMaterial(), ALabel, ID, APersistent);
						}
					}
				}
				// The certificate object is created with read-only true, private false and
				// persistent true, and its global index is turned into the token handle that the
				// context stores.
				ObjIdx = nestedVars$87.owner.addObject(AIndex, TSBPKCS11ObjectType.otX509Certificate, true, false, true, Attrs);
				ObjHdl = nestedVars$87.owner.getPKCS11Object(ObjIdx).getHandle();
			}
			finally
			{
				Object[] tempObject2 = new Object[]{Attrs};
				SBUtils.freeAndNil(tempObject2);
				Attrs = (TElPKCS11AttributeList)(tempObject2[0]);
			}
			// Ordinal 1 writes the key objects after the certificate, with the private key first
			// when a pair is made. The label and ID computed above are reused so that the key
			// objects match the certificate.
			if (ImportOrder.fpcOrdinal() == 1)
			{
				if (APrivateKeyExtractable && ACertificate.getPrivateKeyExists() && ACertificate.getPrivateKeyExtractable())
				{
					nestedVars$87.owner.addAsymmetricKeyPair(AIndex, ACertificate.getKeyMaterial(), ALabel, ID, APersistent, true);
				}
				else
				{
					if ((nestedVars$87.owner.getPKCS11Options() & SBPKCS11Base.pcsoCreatePublicKeyObjects) == SBPKCS11Base.pcsoCreatePublicKeyObjects)
					{
						nestedVars$87.owner.addAsymmetricPublicKey(AIndex, ACertificate.getKeyMaterial(), ALabel, ID, APersistent);
					}
				}
			}
			// The context gets its own clone of the certificate, bound to the session's provider.
			// If filling it fails, the context is freed and the error rethrown, so no half-built
			// context is left behind.
			Ctx = new TElPKCS11StgCtx();
			try
			{
				Ctx.SlotInfo = SessObj.getSlot();
				Ctx.Session = SessObj;
				Ctx.Handle = ObjHdl;
				Ctx.Cert = new TElX509Certificate(null);
				ACertificate.clone(Ctx.Cert, true);
				Ctx.Cert.setCryptoProvider(SessObj.getCryptoProvider());
				Ctx.Cert.setBelongsTo(2);
				Ctx.setCertStorageName();
				nestedVars$87.owner.FCtxList.add_2(Ctx);
			}
			catch (Throwable E)
			{
				Object[] tempObject10 = new Object[]{Ctx};
				SBUtils.freeAndNil(tempObject10);
				Ctx = (TElPKCS11StgCtx)(tempObject10[0]);
				throw E;
			}
			// updateCertificate looks up the key objects just written by subject or ID and records
			// their handles in the context.
			nestedVars$87.owner.updateCertificate(Ctx);
		}
		finally
		{
			nestedVars$87.owner.FSharedResource.done();
		}
	}
	/**
	 * Same as the indexed addKey, using session 0.
	 */
	public final int addKey(TElKeyMaterial AKey, boolean AExportable, boolean APersistent, byte[] AID, byte[] ALabel)
	{
		return addKey(0, AKey, AExportable, APersistent, AID, ALabel);
	}
	/**
	 * Same as the indexed addObject, using session 0; the result is the object's global index.
	 */
	public final int addObject(TSBPKCS11ObjectType AObjType, boolean AReadOnly, boolean APrivate, boolean APersistent, TElPKCS11AttributeList AAttrs)
	{
		return addObject(0, AObjType, AReadOnly, APrivate, APersistent, AAttrs);
	}
	/**
	 * Same steps as closeSession(int), but the session is first located in FSessionList. A session
	 * that is not listed, including one opened by another storage, is rejected before the lock is
	 * taken.
	 */
	public final void closeSession(TElPKCS11SessionInfo ASession)
	{
		int LocalErrCode;
		if (!FOpened)
		{
			throw new EElCertStorageError(88104, "PKCS#11 storage is not opened");
		}
		LocalErrCode = FSessionList.indexOf(ASession);
		if (LocalErrCode < 0)
		{
			throw new EElCertStorageError(88104, "The provided PKCS11 session was created by a different storage component");
		}
		FSharedResource.waitToWrite();
		try
		{
			ASession.getSlot().removeConsumer(FPKCS11Consumer);
			clearCerts(ASession);
			FSessionList.remove(ASession);
			try
			{
				FModule.closeSession(ASession);
			}
			finally
			{
				FSessionCount--;
			}
		}
		finally
		{
			FSharedResource.done();
		}
	}
	/**
	 * Object-based form of copyObject that works in the source object's own session. If that
	 * session is not in FSessionList, the counting loop runs through every listed session.
	 */
	public final int copyObject(TElPKCS11Object ASourceObject, boolean AReadOnly, boolean APrivate, boolean APersistent, TElPKCS11AttributeList AAttrs)
	{
		int Result;
		int I;
		TElPKCS11SessionInfo SessInfo;
		TElPKCS11Object NewObj;
		int NewObjIdx;
		Result = 0;
		SessInfo = ASourceObject.getSession();
		NewObjIdx = SessInfo.copyObject(ASourceObject, AReadOnly, APrivate, APersistent, AAttrs);
		NewObj = SessInfo.getObject(NewObjIdx);
		if (NewObj instanceof TElPKCS11X509CertificateObject)
		{
			addCertContext(SessInfo, (TElPKCS11X509CertificateObject)(NewObj));
		}
		I = 0;
		while ((FSessionList.getCount() > I) && (((TElPKCS11SessionInfo)(FSessionList.getItem(I))) != SessInfo))
		{
			Result += ((TElPKCS11SessionInfo)(FSessionList.getItem(I))).getObjectCount();
			I++;
		}
		return Result + NewObjIdx;
	}
	/**
	 * Finds AObject by identity across all sessions and removes it, dropping its certificate
	 * context first when it is a certificate. Unlike the index form, it throws when the object is
	 * not found.
	 */
	public final void removeObject(TElPKCS11Object AObject)
	{
		int k;
		int i;
		int j;
		int cobj;
		boolean Removed;
		Removed = false;
		k = FSessionList.getCount() - 1;
		if (k >= 0)
		{
			for (i = 0; i <= k; i++)
			{
				j = 0;
				cobj = ((TElPKCS11SessionInfo)(FSessionList.getItem(i))).getObjectCount();
				while (j != cobj)
				{
					if (((TElPKCS11SessionInfo)(FSessionList.getItem(i))).getObject(j) == AObject)
					{
						if (((TElPKCS11SessionInfo)(FSessionList.getItem(i))).getObject(j) instanceof TElPKCS11X509CertificateObject)
						{
							removeCertContext(((TElPKCS11SessionInfo)(FSessionList.getItem(i))), ((TElPKCS11SessionInfo)(FSessionList.getItem(i))).getObject(j).getHandle());
						}
						((TElPKCS11SessionInfo)(FSessionList.getItem(i))).removeObject(j);
						Removed = true;
						break;
					}
					j++;
				}
				if (Removed)
				{
					break;
				}
			}
		}
		if (!Removed)
		{
			throw new EElPKCS11Error("Object not found");
		}
	}
	/**
	 * A non-zero FImportOrder ordinal is returned unchanged. Ordinal 0 chooses per session: token
	 * property 1 set gives csioKeyFirst; otherwise property 5 set gives csioPublicKeyFirst, and
	 * with neither set the result is csioCertificateFirst.
	 */
	public static final TSBPKCS11CertStorageImportOrder adjustImportOrder(PKCS11CertStorageScope saved, TElPKCS11SessionInfo SessObj)
	{
		TSBPKCS11CertStorageImportOrder Result;
		if (saved.owner.FImportOrder.fpcOrdinal() != 0)
		{
			Result = saved.owner.FImportOrder;
		}
		else
		if (!SessObj.getTokenProp(1))
		{
			if (SessObj.getTokenProp(5))
			{
				Result = TSBPKCS11CertStorageImportOrder.csioPublicKeyFirst;
			}
			else
			{
				Result = TSBPKCS11CertStorageImportOrder.csioCertificateFirst;
			}
		}
		else
		{
			Result = TSBPKCS11CertStorageImportOrder.csioKeyFirst;
		}
		return Result;
	}
	/**
	 * Called from the static initializer; it has nothing to set up.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
	/**
	 * Class-level read-only query, passed straight to TElCustomCertStorage, as is the
	 * virtual-class-method form below.
	 */
	public static boolean isReadOnly(Class cls) {
		return TElCustomCertStorage.isReadOnly(cls);
	}
	public static boolean isReadOnly__fpcvirtualclassmethod__(Class cls) {
		return TElCustomCertStorage.isReadOnly__fpcvirtualclassmethod__(cls);
	}
	/**
	 * Stops the monitoring thread and closes the storage before the lists are freed, because
	 * close() walks FSessionList and clears contexts from FCtxList and FKeyCtxList. If the storage
	 * was open, close() has already unloaded the module, so here only the references are dropped.
	 */
	@Override
	public void Destroy()
	{
		stopMonitoringThread();
		close();
		{
			Object[] tempObject3 = new Object[]{FSessionList};
			SBUtils.freeAndNil(tempObject3);
			FSessionList = (ArrayList)(tempObject3[0]);
		}
		{
			Object[] tempObject4 = new Object[]{FCtxList};
			SBUtils.freeAndNil(tempObject4);
			FCtxList = (ArrayList)(tempObject4[0]);
		}
		{
			Object[] tempObject5 = new Object[]{FKeyCtxList};
			SBUtils.freeAndNil(tempObject5);
			FKeyCtxList = (ArrayList)(tempObject5[0]);
		}
		{
			Object[] tempObject6 = new Object[]{FPKCS11Consumer};
			SBUtils.freeAndNil(tempObject6);
			FPKCS11Consumer = (TElPKCS11ConsumerCertStorage)(tempObject6[0]);
		}
		{
			Object[] tempObject7 = new Object[]{FNSSParams};
			SBUtils.freeAndNil(tempObject7);
			FNSSParams = (TElPKCS11NSSParams)(tempObject7[0]);
		}
		FModule = null;
		{
			byte[][] tempArray8 = new byte[1][];
			ArrayHelper.initByteArrays(tempArray8, 0);
			tempArray8[0] = FUniqueID;
			// The unique ID buffer is handed to releaseArray, and the field takes back whatever
			// that call leaves in the holder.
			SBUtils.releaseArray(tempArray8);
			FUniqueID = tempArray8[0];
		}
		FPKCS11Consumer = null;
		FCryptoProvider = null;
		super.Destroy();
	}
	/**
	 * Imports the secret and public parts of AKey into session AIndex through the session's crypto
	 * provider and registers key contexts for the objects it creates. The result is the context
	 * index of the public key object when its handle is reported, otherwise that of the private
	 * key object, and -1 when no private key handle is reported either. APrivateFirst only sets
	 * the public-key-first property.
	 */
	public final int addAsymmetricKeyPair(int AIndex, TElKeyMaterial AKey, byte[] ALabel, byte[] AID, boolean APersistent, boolean APrivateFirst)
	{
		int Result;
		TElCPParameters Params;
		TElCustomCryptoKey Key;
		TElPKCS11SessionInfo SessInfo;
		long Handle;
		TSBInteger KeySize;
		byte[] KeyBlob;
		byte[] PropBuf;
		byte[] tempStr;
		byte[] p;
		byte[] g;
		KeySize = new TSBInteger();
		p = new byte[0];
		g = new byte[0];
		KeyBlob = new byte[0];
		PropBuf = new byte[0];
		Params = new TElCPParameters();
		try
		{
			// This method always requests persistent, private objects. Sensitivity is the inverse
			// of APersistent, and public object creation follows pcsoCreatePublicKeyObjects.
			Params.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_PERSISTENT), SBCryptoProvUtils.getBufferFromBool(true), (byte)0);
			if ((ALabel != null) && (ALabel.length > 0))
			{
				Params.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_LABEL), ALabel, (byte)0);
			}
			if ((AID != null) && (AID.length > 0))
			{
				Params.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_ID), AID, (byte)0);
			}
			Params.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_SENSITIVE), SBCryptoProvUtils.getBufferFromBool(!APersistent), (byte)0);
			Params.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_PRIVATE), SBCryptoProvUtils.getBufferFromBool(true), (byte)0);
			Params.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_CREATE_PUBLIC), SBCryptoProvUtils.getBufferFromBool(SBPKCS11Base.pcsoCreatePublicKeyObjects == (getPKCS11Options() & SBPKCS11Base.pcsoCreatePublicKeyObjects)), (byte)0);
			Params.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_PUBLIC_KEY_FIRST), SBCryptoProvUtils.getBufferFromBool(!APrivateFirst), (byte)0);
			// DH keys also pass P and G, and EC keys pass their curve OID. Other algorithms rely
			// on the key blob alone.
			if (AKey instanceof TElDHKeyMaterial)
			{
				p = SBBufferUtils.cloneArray(((TElDHKeyMaterial)(AKey)).getP());
				g = SBBufferUtils.cloneArray(((TElDHKeyMaterial)(AKey)).getG());
				Params.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_P), p, (byte)0);
				Params.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_G), g, (byte)0);
			}
			else
			if (AKey instanceof TElECKeyMaterial)
			{
				p = SBBufferUtils.cloneArray(((TElECKeyMaterial)(AKey)).getCurveOID());
				Params.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE), p, (byte)0);
			}
			SessInfo = ((TElPKCS11SessionInfo)(FSessionList.getItem(AIndex)));
			/* the first call only reports the required size */
			TSBInteger.assign(0).fpcDeepCopy(KeySize);
			((TElPublicKeyMaterial)(AKey)).saveSecret(KeyBlob, 0, KeySize);
			KeyBlob = (byte[])ArrayHelper.resizeArray(KeyBlob,new byte[TSBInteger.assign(KeySize)], false, true);
			((TElPublicKeyMaterial)(AKey)).saveSecret(KeyBlob, 0, KeySize);
			// The buffer was sized by the first call and filled by the second. Resizing it to the
			// size reported by the second call keeps KeyBlob exactly as long as the length passed
			// to importSecret.
			tempStr = new byte[TSBInteger.assign(KeySize)];
			KeyBlob = (byte[])ArrayHelper.resizeArray(KeyBlob,tempStr, false, true);
			// A blank key of the same algorithm is created in the session's provider. After
			// importSecret receives the blob and the properties above, the provider reports the
			// created object handles as key properties.
			Key = SessInfo.getCryptoProvider().createKey(AKey.getCryptoKey().getAlgorithm(), 0, null);
			try
			{
				Key.importSecret(KeyBlob, 0, TSBInteger.assign(KeySize), Params);
				PropBuf = Key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE), SBUtils.emptyArray());
				Handle = SBCryptoProvUtils.getInt64PropFromBuffer(PropBuf, 0);
				// A zero private key handle gives -1 for now, but a reported public key handle
				// below replaces the result.
				if (Handle == 0)
				{
					Result = -1;
				}
				else
				{
					Result = addKeyContext(SessInfo, SessInfo.getObjectByHandle(Handle));
				}
				PropBuf = Key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE), SBUtils.emptyArray());
				Handle = SBCryptoProvUtils.getInt64PropFromBuffer(PropBuf, 0);
				if (Handle != 0)
				{
					Result = addKeyContext(SessInfo, SessInfo.getObjectByHandle(Handle));
				}
			}
			finally
			{
				// The provider key is released whether or not the import succeeded; only the key
				// contexts keep references to the created objects.
				SessInfo.getCryptoProvider().releaseKey(new TElCustomCryptoKey[] {Key});
			}
		}
		finally
		{
			// Parameters are freed and the buffers that held key material, handles and domain
			// values are released in every case.
			Object[] tempObject11 = new Object[]{Params};
			SBUtils.freeAndNil(tempObject11);
			Params = (TElCPParameters)(tempObject11[0]);
			byte[][] tempArray12 = new byte[1][];
			ArrayHelper.initByteArrays(tempArray12, 0);
			tempArray12[0] = PropBuf;
			byte[][] tempArray13 = new byte[1][];
			ArrayHelper.initByteArrays(tempArray13, 0);
			tempArray13[0] = KeyBlob;
			byte[][] tempArray14 = new byte[1][];
			ArrayHelper.initByteArrays(tempArray14, 0);
			tempArray14[0] = p;
			byte[][] tempArray15 = new byte[1][];
			ArrayHelper.initByteArrays(tempArray15, 0);
			tempArray15[0] = g;
			SBUtils.releaseArrays(tempArray12, tempArray13, tempArray14, tempArray15);
		}
		return Result;
	}
	/**
	 * Public-only form of addAsymmetricKeyPair. It saves and imports only the public part, with
	 * persistent, label and ID properties plus the domain parameters of DH, DSA or EC keys. The
	 * result follows the same rule: the public key context index if that handle is reported, else
	 * the key handle's context index, else -1.
	 */
	public final int addAsymmetricPublicKey(int AIndex, TElKeyMaterial AKey, byte[] ALabel, byte[] AID, boolean APublicKeyFirst)
	{
		int Result;
		TElCPParameters Params;
		TElCustomCryptoKey Key;
		TElPKCS11SessionInfo SessInfo;
		long Handle;
		TSBInteger KeySize;
		byte[] KeyBlob;
		byte[] PropBuf;
		byte[] tempStr;
		byte[] p;
		byte[] q;
		KeySize = new TSBInteger();
		p = new byte[0];
		q = new byte[0];
		KeyBlob = new byte[0];
		PropBuf = new byte[0];
		Params = new TElCPParameters();
		try
		{
			Params.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_PERSISTENT), SBCryptoProvUtils.getBufferFromBool(true), (byte)0);
			if ((ALabel != null) && (ALabel.length > 0))
			{
				Params.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_LABEL), ALabel, (byte)0);
			}
			if ((AID != null) && (AID.length > 0))
			{
				Params.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_ID), AID, (byte)0);
			}
			// For DH keys the generator is kept in the variable q, which is only a holder here.
			// DSA keys use p, q and a local g.
			if (AKey instanceof TElDHKeyMaterial)
			{
				p = SBBufferUtils.cloneArray(((TElDHKeyMaterial)(AKey)).getP());
				q = SBBufferUtils.cloneArray(((TElDHKeyMaterial)(AKey)).getG());
				Params.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_P), p, (byte)0);
				Params.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_G), q, (byte)0);
			}
			else
			if (AKey instanceof TElDSAKeyMaterial)
			{
				p = SBBufferUtils.cloneArray(((TElDSAKeyMaterial)(AKey)).getP());
				q = SBBufferUtils.cloneArray(((TElDSAKeyMaterial)(AKey)).getQ());
				byte[] g = SBBufferUtils.cloneArray(((TElDSAKeyMaterial)(AKey)).getG());
				Params.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_P), p, (byte)0);
				Params.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Q), q, (byte)0);
				Params.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_G), g, (byte)0);
			}
			else
			if (AKey instanceof TElECKeyMaterial)
			{
				p = SBBufferUtils.cloneArray(((TElECKeyMaterial)(AKey)).getCurveOID());
				Params.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE), p, (byte)0);
			}
			SessInfo = ((TElPKCS11SessionInfo)(FSessionList.getItem(AIndex)));
			/* the first call only reports the required size */
			TSBInteger.assign(0).fpcDeepCopy(KeySize);
			((TElPublicKeyMaterial)(AKey)).savePublic(KeyBlob, 0, KeySize);
			// Same two-call pattern as in addAsymmetricKeyPair: size query, fill, then trim to the
			// size reported by the second call.
			KeyBlob = (byte[])ArrayHelper.resizeArray(KeyBlob,new byte[TSBInteger.assign(KeySize)], false, true);
			((TElPublicKeyMaterial)(AKey)).savePublic(KeyBlob, 0, KeySize);
			tempStr = new byte[TSBInteger.assign(KeySize)];
			KeyBlob = (byte[])ArrayHelper.resizeArray(KeyBlob,tempStr, false, true);
			Key = SessInfo.getCryptoProvider().createKey(AKey.getCryptoKey().getAlgorithm(), 0, null);
			try
			{
				Key.importPublic(KeyBlob, 0, TSBInteger.assign(KeySize), Params);
				PropBuf = Key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE), SBUtils.emptyArray());
				Handle = SBCryptoProvUtils.getInt64PropFromBuffer(PropBuf, 0);
				if (Handle == 0)
				{
					Result = -1;
				}
				else
				{
					Result = addKeyContext(SessInfo, SessInfo.getObjectByHandle(Handle));
				}
				PropBuf = Key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE), SBUtils.emptyArray());
				Handle = SBCryptoProvUtils.getInt64PropFromBuffer(PropBuf, 0);
				if (Handle != 0)
				{
					Result = addKeyContext(SessInfo, SessInfo.getObjectByHandle(Handle));
				}
			}
			finally
			{
				SessInfo.getCryptoProvider().releaseKey(new TElCustomCryptoKey[] {Key});
			}
		}
		finally
		{
			Object[] tempObject13 = new Object[]{Params};
			SBUtils.freeAndNil(tempObject13);
			Params = (TElCPParameters)(tempObject13[0]);
			byte[][] tempArray14 = new byte[1][];
			ArrayHelper.initByteArrays(tempArray14, 0);
			tempArray14[0] = KeyBlob;
			byte[][] tempArray15 = new byte[1][];
			ArrayHelper.initByteArrays(tempArray15, 0);
			tempArray15[0] = PropBuf;
			byte[][] tempArray16 = new byte[1][];
			ArrayHelper.initByteArrays(tempArray16, 0);
			tempArray16[0] = p;
			byte[][] tempArray17 = new byte[1][];
			ArrayHelper.initByteArrays(tempArray17, 0);
			tempArray17[0] = q;
			SBUtils.releaseArrays(tempArray14, tempArray15, tempArray16, tempArray17);
		}
		return Result;
	}
	/**
	 * Registers a context for a certificate object, reading its label and token ID now. The
	 * certificate itself stays null until getCertificate or updateCertificate parses it. The
	 * result is the new position in FCtxList.
	 */
	public final int addCertContext(TElPKCS11SessionInfo SessObj, TElPKCS11X509CertificateObject CertObj)
	{
		TElPKCS11StgCtx Ctx;
		Ctx = new TElPKCS11StgCtx();
		Ctx.SlotInfo = SessObj.getSlot();
		Ctx.Session = SessObj;
		Ctx.Handle = CertObj.getHandle();
		Ctx.FObjectLabel = CertObj.getObjectLabel();
		Ctx.FID = getObjectID(SessObj.getHandle(), CertObj.getHandle());
		Ctx.Cert = null;
		Ctx.setCertStorageName();
		return FCtxList.add_2(Ctx);
	}
	/**
	 * Wraps a token key object as key material and stores it in a new key context, returning its
	 * position in FKeyCtxList. Objects that cannot be wrapped, such as non-key objects or keys of
	 * type 32767, get no context and -1.
	 */
	public final int addKeyContext(TElPKCS11SessionInfo SessObj, TElPKCS11Object KeyObj)
	{
		TElPKCS11StgCtx Ctx;
		TElKeyMaterial Key;
		TElPublicKeyCryptoFactory Factory;
		TElCustomCryptoKey tempObj;
		int KeyType;
		try
		{
			if (KeyObj instanceof TElPKCS11SecretKeyObject)
			{
				// Secret key objects become symmetric key material. The provider key created for
				// them is told the session handle and the object handle, so it refers to the
				// existing token object instead of holding key bytes.
				tempObj = SessObj.getCryptoProvider().createKey(28706, 0, null);
				try
				{
					tempObj.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_SESSION_HANDLE), SBCryptoProvUtils.getBufferFromInt64(SessObj.getHandle()));
					tempObj.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE), SBCryptoProvUtils.getBufferFromInt64(KeyObj.getHandle()));
					Key = new TElSymmetricKeyMaterial(tempObj, SessObj.getCryptoProvider());
				}
				catch (Throwable E)
				{
					SessObj.getCryptoProvider().releaseKey(new TElCustomCryptoKey[] {tempObj});
					throw E;
				}
			}
			else
			if (KeyObj instanceof TElPKCS11PublicKeyObject || KeyObj instanceof TElPKCS11PrivateKeyObject)
			{
				KeyType = ((TElPKCS11KeyObject)(KeyObj)).getKeyType();
				if (KeyType != 32767)
				{
					Factory = new TElPublicKeyCryptoFactory(SessObj.getCryptoProvider());
					try
					{
						// The factory is freed right after creating the instance; the key material
						// keeps its own link to the session provider.
						Key = Factory.createKeyInstance(KeyType);
					}
					finally
					{
						Object[] tempObject15 = new Object[]{Factory};
						SBUtils.freeAndNil(tempObject15);
						Factory = (TElPublicKeyCryptoFactory)(tempObject15[0]);
					}
					try
					{
						Key.getCryptoKey().setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE), SBCryptoProvUtils.getBufferFromInt64(KeyObj.getHandle()));
						// Public key objects carry their handle under both the key-handle and
						// public-key-handle properties, private key objects only under the
						// key-handle property.
						if (KeyObj instanceof TElPKCS11PublicKeyObject)
						{
							Key.getCryptoKey().setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE), SBCryptoProvUtils.getBufferFromInt64(KeyObj.getHandle()));
						}
					}
					catch (Throwable E)
					{
						Object[] tempObject16 = new Object[]{Key};
						SBUtils.freeAndNil(tempObject16);
						Key = (TElKeyMaterial)(tempObject16[0]);
						throw E;
					}
				}
				else
				{
					Key = null;
				}
			}
			else
			{
				Key = null;
			}
			/* wrap the key object into a key context */
			if (Key != null)
			{
				// Key contexts are marked sctKey and carry the slot, session, handle, label and
				// token ID of the object, with no certificate.
				Ctx = new TElPKCS11StgCtx();
				Ctx.FCtxType = TSBPKCS11StgCtxType.sctKey;
				Ctx.SlotInfo = SessObj.getSlot();
				Ctx.Session = SessObj;
				Ctx.Handle = KeyObj.getHandle();
				Ctx.FObjectLabel = KeyObj.getObjectLabel();
				Ctx.FID = getObjectID(SessObj.getHandle(), KeyObj.getHandle());
				Ctx.Cert = null;
				Ctx.Key = Key;
				return FKeyCtxList.add_2(Ctx);
			}
		}
		catch (Exception E)
		{
			// Errors go through defaultExceptionHandler and are rethrown only when it returns
			// true; otherwise the method falls through and returns -1 as though the object could
			// not be wrapped.
			if (SBBaseClasses.defaultExceptionHandler(E, this.getInternalObjectID()))
			{
				throw E;
			}
		}
		return -1;
	}
	/**
	 * Frees and removes the certificate and key contexts of Session, or of all sessions when
	 * Session is null, then marks chains for rebuilding. The index advances only past kept
	 * entries, because removeAt moves the next entry into the current slot.
	 */
	public final void clearCerts(TElPKCS11SessionInfo Session)
	{
		int I;
		FSharedResource.waitToWrite();
		try
		{
			I = 0;
			while (FCtxList.getCount() > I)
			{
				if ((Session != null) && (((TElPKCS11StgCtx)(FCtxList.getItem(I))).Session != Session))
				{
					I++;
					continue;
				}
				((TElPKCS11StgCtx)(FCtxList.getItem(I))).Free();
				FCtxList.removeAt(I);
			}
			I = 0;
			while (FKeyCtxList.getCount() > I)
			{
				if ((Session != null) && (((TElPKCS11StgCtx)(FKeyCtxList.getItem(I))).Session != Session))
				{
					I++;
					continue;
				}
				((TElPKCS11StgCtx)(FKeyCtxList.getItem(I))).Free();
				FKeyCtxList.removeAt(I);
			}
			FRebuildChains = true;
		}
		finally
		{
			FSharedResource.done();
		}
	}
	/**
	 * Removes objects one at a time at global index 0 until getObjectCount reports none. Each
	 * removal moves the next object into position 0, so the loop empties all sessions.
	 */
	public final void clearObjects()
	{
		for (;;)
		{
			if (!(getObjectCount() > 0))
			{
				return;
			}
			removeObject(0);
		}
	}
	/**
	 * Does nothing when the storage is not open. Otherwise it stops the monitoring thread, which
	 * was given FModule, before the sessions are closed and the module is unloaded.
	 */
	public final void close()
	{
		if (FOpened)
		{
			stopMonitoringThread();
			try
			{
				if (FSessionCount > 0)
				{
					// Session errors go through the default handler. When it does not rethrow, the
					// module is still unloaded and the storage marked closed.
					closeAllSessions(null);
				}
			}
			catch (Exception E)
			{
				if (SBBaseClasses.defaultExceptionHandler(E, this.getInternalObjectID()))
				{
					throw E;
				}
			}
			SBPKCS11Base.ModuleList.unloadModule(FModule);
			FModule = null;
			FOpened = false;
		}
	}
	public final void closeAllSessions(TElPKCS11SlotInfo ASlotInfo)
	{
		int I;
		TElPKCS11SessionInfo AsyncSession;
		FSharedResource.waitToWrite();
		try
		{
			I = 0;
			while (FSessionList.getCount() > I)
			{
				if ((ASlotInfo != null) && (((TElPKCS11SessionInfo)(FSessionList.getItem(I))).getSlot() != ASlotInfo))
				{
					I++;
					continue;
				}
				try
				{
					AsyncSession = (TElPKCS11SessionInfo)(FSessionList.getItem(I));
					if (SBPKCS11Base.pcsoNoLogoutOnClosure != (getPKCS11Options() & SBPKCS11Base.pcsoNoLogoutOnClosure))
					{
						try
						{
							AsyncSession.logout();
						}
						catch (Exception E1)
						{
							if (SBBaseClasses.defaultExceptionHandler(E1, this.getInternalObjectID()))
							{
								throw E1;
							}
						}
					}
					closeSession(I);
				}
				catch (Exception E2)
				{
					if (SBBaseClasses.defaultExceptionHandler(E2, this.getInternalObjectID()))
					{
						throw E2;
					}
				}
			}
		}
		finally
		{
			FSharedResource.done();
		}
	}
	/**
	 * Forwards a session notification to FOnNotification when a handler is assigned. The handler
	 * can set Result, which handleNotification turns into its return value.
	 */
	public void doNotification(TElPKCS11SessionInfo Session, long Event, TSBBoolean Result)
	{
		if (FOnNotification.method.method != null)
		{
			FOnNotification.invoke(this, Session, Event, Result);
		}
	}
	/**
	 * Returns the certificate at AIndex. On first access updateCertificate parses it, and that
	 * also links its key objects.
	 */
	@Override
	public TElX509Certificate getCertificate(int AIndex)
	{
		if (!FOpened)
		{
			throw new EElCertStorageError(88104, "PKCS#11 storage is not opened");
		}
		if ((AIndex < 0) || (FCtxList.getCount() - 1 < AIndex))
		{
			throw new EElCertStorageError(88104, "Index out of bounds");
		}
		return (((TElPKCS11StgCtx)(FCtxList.getItem(AIndex))).Cert == null)?updateCertificate(((TElPKCS11StgCtx)(FCtxList.getItem(AIndex)))):((TElPKCS11StgCtx)(FCtxList.getItem(AIndex))).Cert;
	}
	@Override
	public int getCount()
	{
		return FCtxList.getCount();
	}
	public TElCustomCryptoProvider getCryptoProvider()
	{
		return FCryptoProvider;
	}
	public String getDLLName()
	{
		return FDLLName;
	}
	public TSBPKCS11CertStorageImportOrder getImportOrder()
	{
		TSBPKCS11CertStorageImportOrder Result;
		Result = FImportOrder;
		return Result;
	}
	/**
	 * Returns the key material that addKeyContext built for the context at AIndex.
	 */
	public final TElKeyMaterial getKey(int AIndex)
	{
		TElKeyMaterial Result;
		if (!FOpened)
		{
			throw new EElCertStorageError(88104, "PKCS#11 storage is not opened");
		}
		if ((AIndex < 0) || (FKeyCtxList.getCount() - 1 < AIndex))
		{
			throw new EElCertStorageError("Index out of bounds");
		}
		Result = ((TElPKCS11StgCtx)(FKeyCtxList.getItem(AIndex))).Key;
		return Result;
	}
	public final int getKeyCount()
	{
		return FKeyCtxList.getCount();
	}
	/**
	 * Reads the token ID from the first non-zero handle of the context, trying Handle, then
	 * PubKeyHandle, then PrivKeyHandle. A context with all three zero yields an empty array
	 * without a token call.
	 */
	public final byte[] getKeyID(int AIndex)
	{
		byte[] Result;
		TElPKCS11StgCtx Ctx;
		long Handle;
		long SessionHandle;
		Result = SBUtils.emptyArray();
		if (!FOpened)
		{
			throw new EElCertStorageError(88104, "PKCS#11 storage is not opened");
		}
		if ((AIndex < 0) || (FKeyCtxList.getCount() - 1 < AIndex))
		{
			throw new EElCertStorageError(88104, "Index out of bounds");
		}
		Ctx = ((TElPKCS11StgCtx)(FKeyCtxList.getItem(AIndex)));
		if (Ctx.Handle == 0)
		{
			if (Ctx.PubKeyHandle == 0)
			{
				if (Ctx.PrivKeyHandle == 0)
				{
					return Result;
				}
				else
				{
					SessionHandle = Ctx.Session.getHandle();
					Handle = Ctx.PrivKeyHandle;
				}
			}
			else
			{
				SessionHandle = Ctx.Session.getHandle();
				Handle = Ctx.PubKeyHandle;
			}
		}
		else
		{
			SessionHandle = Ctx.Session.getHandle();
			Handle = Ctx.Handle;
		}
		Result = getObjectID(SessionHandle, Handle);
		return Result;
	}
	public TElPKCS11Module getModule()
	{
		return FModule;
	}
	/**
	 * Monitoring counts as on for mode ordinals 1 and 2; ordinal 0 means off.
	 */
	public final boolean getMonitorSlotEvents()
	{
		return (FSlotEventMonitoringMode.fpcOrdinal() == 1) || (FSlotEventMonitoringMode.fpcOrdinal() == 2);
	}
	public TElPKCS11NSSParams getNSSParams()
	{
		return FNSSParams;
	}
	/**
	 * Total number of objects over all open sessions, which is the upper bound of the global
	 * object index.
	 */
	public final int getObjectCount()
	{
		int Result;
		int i;
		int Count;
		Result = 0;
		Count = FSessionList.getCount();
		for (i = 0; i < Count; i++)
		{
			Result += ((TElPKCS11SessionInfo)(FSessionList.getItem(i))).getObjectCount();
		}
		return Result;
	}
	/**
	 * Reads the ID attribute straight from the token through FModule, so a module must be loaded.
	 * An empty array is passed as the default value.
	 */
	public final byte[] getObjectID(long SessionHandle, long ObjectHandle)
	{
		byte[] Result;
		/* CKA_ID */
		Result = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, SessionHandle, ObjectHandle, 258L, SBUtils.emptyArray());
		return Result;
	}
	/**
	 * Returns the certificate, private key and public key objects linked to certificate context
	 * AIndex. getCertificate runs first to check the index and, on first access, to fill in
	 * PrivKeyHandle and PubKeyHandle. A handle that resolves to an object of the wrong class comes
	 * back as null.
	 */
	public final TElPKCS11CertStorageGetObjectsResult getObjects(int AIndex)
	{
		TElPKCS11CertStorageGetObjectsResult Result;
		TElPKCS11StgCtx Ctx;
		TElPKCS11Object CertObj;
		TElPKCS11Object PrivObj;
		TElPKCS11Object PubObj;
		Result = new TElPKCS11CertStorageGetObjectsResult();
		getCertificate(AIndex);
		Ctx = ((TElPKCS11StgCtx)(FCtxList.getItem(AIndex)));
		CertObj = Ctx.Session.getObjectByHandle(Ctx.Handle);
		PrivObj = Ctx.Session.getObjectByHandle(Ctx.PrivKeyHandle);
		PubObj = Ctx.Session.getObjectByHandle(Ctx.PubKeyHandle);
		if (!(CertObj instanceof TElPKCS11X509CertificateObject))
		{
			Result.CertObject = null;
		}
		else
		{
			Result.CertObject = (TElPKCS11X509CertificateObject)(CertObj);
		}
		if (!(PrivObj instanceof TElPKCS11PrivateKeyObject))
		{
			Result.PrivKeyObject = null;
		}
		else
		{
			Result.PrivKeyObject = (TElPKCS11PrivateKeyObject)(PrivObj);
		}
		if (!(PubObj instanceof TElPKCS11PublicKeyObject))
		{
			Result.PubKeyObject = null;
		}
		else
		{
			Result.PubKeyObject = (TElPKCS11PublicKeyObject)(PubObj);
		}
		return Result;
	}
	/**
	 * Returns a new event filled from the stored one by fpcDeepCopy, and setOnNotification copies
	 * in the other direction, so the field object itself is not handed out; the slot event
	 * accessors below work the same way.
	 */
	public TElPKCSNotifyEvent getOnNotification()
	{
		TElPKCSNotifyEvent Result = new TElPKCSNotifyEvent();
		FOnNotification.fpcDeepCopy(Result);
		return Result;
	}
	public TElPKCSSlotEventEvent getOnSlotEvent()
	{
		TElPKCSSlotEventEvent Result = new TElPKCSSlotEventEvent();
		FOnSlotEvent.fpcDeepCopy(Result);
		return Result;
	}
	public boolean getOpened()
	{
		return FOpened;
	}
	/**
	 * Maps a global index to an object by walking sessions in list order. With sessions holding 2
	 * and 3 objects, index 3 is the second object of the second session. Indexes at or beyond
	 * getObjectCount throw, while a negative index returns null.
	 */
	public final TElPKCS11Object getPKCS11Object(int AIndex)
	{
		TElPKCS11Object Result;
		int I;
		int j;
		int SessCount;
		int ItemIndex;
		TElPKCS11SessionInfo S;
		int cobj;
		Result = null;
		if (getObjectCount() <= AIndex)
		{
			throw new EElPKCS11Error("Index out of bounds");
		}
		I = 0;
		ItemIndex = 0;
		SessCount = FSessionList.getCount();
		while ((Result == null) && (ItemIndex < SessCount))
		{
			S = ((TElPKCS11SessionInfo)(FSessionList.getItem(ItemIndex)));
			cobj = S.getObjectCount();
			for (j = 0; j < cobj; j++)
			{
				if (AIndex == I)
				{
					Result = S.getObject(j);
					break;
				}
				I++;
			}
			ItemIndex++;
		}
		return Result;
	}
	public int getPKCS11Options()
	{
		return FPKCS11Options;
	}
	public int getPlatformAlignment()
	{
		return FPlatformAlignment;
	}
	public boolean getPlatformAnsiCPaddingMode()
	{
		return FPlatformAnsiCPaddingMode;
	}
	public int getPlatformLongIntSize()
	{
		return FPlatformLongIntSize;
	}
	public int getPlatformPointerSize()
	{
		return FPlatformPointerSize;
	}
	/**
	 * No range check; the index goes straight to FSessionList.
	 */
	public final TElPKCS11SessionInfo getSession(int AIndex)
	{
		TElPKCS11SessionInfo Result;
		Result = ((TElPKCS11SessionInfo)(FSessionList.getItem(AIndex)));
		return Result;
	}
	public final int getSessionCount()
	{
		return FSessionList.getCount();
	}
	public int getSlotEventMonitoringDelay()
	{
		return FSlotEventMonitoringDelay;
	}
	public TSBPKCS11SlotEventMonitoringMode getSlotEventMonitoringMode()
	{
		TSBPKCS11SlotEventMonitoringMode Result;
		Result = FSlotEventMonitoringMode;
		return Result;
	}
	/**
	 * Uses the caller's provider when one is set, otherwise the provider from SBCryptoProvPKCS11.
	 */
	public final TElCustomCryptoProvider getSuitableCryptoProvider()
	{
		TElCustomCryptoProvider Result;
		if (FCryptoProvider == null)
		{
			Result = SBCryptoProvPKCS11.pkcs11CryptoProvider();
		}
		else
		{
			Result = FCryptoProvider;
		}
		return Result;
	}
	public boolean getSynchronizeGUI()
	{
		return FSynchronizeGUI;
	}
	public TSBPKCS11ThreadingMode getThreadingMode()
	{
		TSBPKCS11ThreadingMode Result;
		Result = FThreadingMode;
		return Result;
	}
	public TSBPKCS11TokenAccessMode getTokenAccessMode()
	{
		TSBPKCS11TokenAccessMode Result;
		Result = FTokenAccessMode;
		return Result;
	}
	public final boolean getTrySingleThreadedMode()
	{
		return FThreadingMode.fpcOrdinal() == 1;
	}
	public byte[] getUniqueID()
	{
		return FUniqueID;
	}
	/**
	 * Receives a session handle from the module and finds the matching listed session. It reports
	 * the event through doNotification with Res preset to false, and returns 1 when the handler
	 * set Res to true. Unknown sessions and unanswered events return 0.
	 */
	public final long handleNotification(long SessionHandle, long Event)
	{
		long Result;
		long NotifyEvent;
		int i;
		int Count;
		TElPKCS11SessionInfo SI;
		TSBBoolean Res;
		SI = null;
		Result = 0;
		Res = new TSBBoolean();
		Count = FSessionList.getCount();
		for (i = 0; i < Count; i++)
		{
			if (((TElPKCS11SessionInfo)(FSessionList.getItem(i))).getHandle() == SessionHandle)
			{
				SI = ((TElPKCS11SessionInfo)(FSessionList.getItem(i)));
				break;
			}
		}
		if (SI != null)
		{
			/* a notification code of 0 is reported to the handler as 1, anything else as 0 */
			NotifyEvent = Event == 0 ? 1 : 0;
			TSBBoolean.assign(false).fpcDeepCopy(Res);
			doNotification(SI, NotifyEvent, Res);
			if (TSBBoolean.assign(Res))
			{
				Result = 1;
			}
		}
		return Result;
	}
	/**
	 * Loads the PKCS#11 module and starts slot monitoring. It does nothing when the storage is
	 * already open, and it needs a non-empty FDLLName.
	 */
	public final void open()
	{
		TElPKCS11ModuleList ModuleList;
		TSBPKCS11ProcAccess ProcAccess;
		boolean AutoRefreshSlotInfo;
		boolean OnDemand;
		boolean NoImplicitUpdates;
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1))
		{
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		if (!FOpened)
		{
			if ((FDLLName == null) || (FDLLName.length() == 0))
			{
				throw new EElCertStorageError("No PKCS#11 provider DLL has been specified");
			}
			SBRandom.sbRndSeed(SBUtils.emptyArray());
			// Unless pcsoUseSystemProcAddresses is set, entry points are resolved automatically,
			// in the relaxed form when pcsoRelaxedCryptokiAPI is set. With that option set,
			// GetProcAddress lookup is used instead.
			if (!(SBPKCS11Base.pcsoUseSystemProcAddresses == (getPKCS11Options() & SBPKCS11Base.pcsoUseSystemProcAddresses)))
			{
				ProcAccess = SBPKCS11Base.pcsoRelaxedCryptokiAPI == (FPKCS11Options & SBPKCS11Base.pcsoRelaxedCryptokiAPI) ? TSBPKCS11ProcAccess.ppaAutoRelaxed : TSBPKCS11ProcAccess.ppaAuto;
			}
			else
			{
				ProcAccess = TSBPKCS11ProcAccess.ppaGetProcAddress;
			}
			ModuleList = SBPKCS11Base.ModuleList;
			AutoRefreshSlotInfo = SBPKCS11Base.pcsoAutoRefreshSlotInfo == (getPKCS11Options() & SBPKCS11Base.pcsoAutoRefreshSlotInfo);
			OnDemand = SBPKCS11Base.pcsoOnDemandMode == (getPKCS11Options() & SBPKCS11Base.pcsoOnDemandMode);
			NoImplicitUpdates = SBPKCS11Base.pcsoNoImplicitSlotInfoUpdates == (getPKCS11Options() & SBPKCS11Base.pcsoNoImplicitSlotInfoUpdates);
			// The threading mode, NSS parameters, platform layout settings and several option
			// flags are read here when the module is loaded, so changes to them count only at the
			// next open().
			FModule = ModuleList.loadModule(FDLLName, ProcAccess, FThreadingMode, AutoRefreshSlotInfo, false, OnDemand, FNSSParams, NoImplicitUpdates, FPlatformPointerSize, FPlatformLongIntSize, FPlatformAlignment, FPlatformAnsiCPaddingMode, SBPKCS11Base.pcsoAutoDetectStructAlignment == (getPKCS11Options() & SBPKCS11Base.pcsoAutoDetectStructAlignment));
			getSuitableCryptoProvider().setProviderProp(TByteArrayConst.assign_2(SBCryptoProv.SB_PROVPROP_DLL_PATH), SBStrUtils.strToUTF8(FDLLName));
			startMonitoringThread(FSlotEventMonitoringMode);
			// FOpened is set last, so a failure while loading the module or starting the thread
			// leaves the storage marked closed.
			FOpened = true;
		}
	}
	/**
	 * Opens a session on slot ASlotIndex, registers it in FSessionList and, unless
	 * pcsoNoUnauthenticatedObjList is set, loads its object list and contexts. The returned
	 * session is also reachable by its position in FSessionList.
	 */
	public final TElPKCS11SessionInfo openSession(int ASlotIndex, boolean ASerialSession)
	{
		TElPKCS11SessionInfo Result;
		if (!FOpened)
		{
			throw new EElCertStorageError(88104, "PKCS#11 storage is not opened");
		}
		// In on-demand mode the module may hold only one session, and sessions the module already
		// has open are counted.
		if ((SBPKCS11Base.pcsoOnDemandMode == (FPKCS11Options & SBPKCS11Base.pcsoOnDemandMode)) && (FModule.getSessionCount() > 0))
		{
			throw new EElCertStorageError("Only one session allowed");
		}
		Result = FModule.openSessionEx(ASlotIndex, ASerialSession, FPKCS11Consumer, (SBPKCS11Base.pcsoNoSessionLevelNotifications & FPKCS11Options) == 0);
		if (Result != null)
		{
			Result.setTokenAccessMode(FTokenAccessMode);
			Result.setUseDeepPrivateKeyLookup(SBPKCS11Base.pcsoDeepPrivateKeyLookup == (getPKCS11Options() & SBPKCS11Base.pcsoDeepPrivateKeyLookup));
			FSessionList.add_2(Result);
			FSessionCount++;
			Result.getSlot().addConsumer(FPKCS11Consumer);
			// Each session gets its own clone of the provider, tagged with that session's handle.
			Result.setCryptoProvider(getSuitableCryptoProvider().clone());
			Result.getCryptoProvider().setProviderProp(TByteArrayConst.assign_2(SBCryptoProv.SB_PROVPROP_SESSION_HANDLE), SBCryptoProvUtils.getBufferFromInt64(Result.getHandle()));
		}
		try
		{
			if ((SBPKCS11Base.pcsoNoUnauthenticatedObjList & FPKCS11Options) == 0)
			{
				// A null session gives index -1, which refreshObjectList rejects; that error goes
				// through the default handler like any other failure of the refresh.
				refreshObjectList(FSessionList.indexOf(Result));
			}
		}
		catch (Exception E)
		{
			if (SBBaseClasses.defaultExceptionHandler(E, this.getInternalObjectID()))
			{
				throw E;
			}
		}
		return Result;
	}
	/**
	 * Rebuilds every context of SessObj from its current object list. Old certificate and key
	 * contexts of that session are freed first; then each certificate object gets a fresh unparsed
	 * context and each key object goes through addKeyContext. Contexts of other sessions are left
	 * in place.
	 */
	public final void refreshCertificateContexts(TElPKCS11SessionInfo SessObj)
	{
		int ObjCount;
		int I;
		TElPKCS11StgCtx Ctx;
		I = 0;
		while (FCtxList.getCount() > I)
		{
			if (((TElPKCS11StgCtx)(FCtxList.getItem(I))).Session != SessObj)
			{
				I++;
				continue;
			}
			Ctx = ((TElPKCS11StgCtx)(FCtxList.getItem(I)));
			FCtxList.removeAt(I);
			{
				Object[] tempObject17 = new Object[]{Ctx};
				SBUtils.freeAndNil(tempObject17);
				Ctx = (TElPKCS11StgCtx)(tempObject17[0]);
			}
		}
		ObjCount = SessObj.getObjectCount();
		for (I = 0; I < ObjCount; I++)
		{
			if (SessObj.getObject(I) instanceof TElPKCS11X509CertificateObject)
			{
				addCertContext(SessObj, (TElPKCS11X509CertificateObject)(SessObj.getObject(I)));
			}
		}
		I = 0;
		while (FKeyCtxList.getCount() > I)
		{
			if (((TElPKCS11StgCtx)(FKeyCtxList.getItem(I))).Session != SessObj)
			{
				I++;
				continue;
			}
			Ctx = ((TElPKCS11StgCtx)(FKeyCtxList.getItem(I)));
			FKeyCtxList.removeAt(I);
			{
				Object[] tempObject18 = new Object[]{Ctx};
				SBUtils.freeAndNil(tempObject18);
				Ctx = (TElPKCS11StgCtx)(tempObject18[0]);
			}
		}
		ObjCount = SessObj.getObjectCount();
		for (I = 0; I < ObjCount; I++)
		{
			if (SessObj.getObject(I) instanceof TElPKCS11KeyObject)
			{
				try
				{
					// A key that cannot be wrapped is skipped, with errors routed through the
					// default handler, so one bad object does not stop the rebuild.
					addKeyContext(SessObj, SessObj.getObject(I));
				}
				catch (Exception E)
				{
					if (SBBaseClasses.defaultExceptionHandler(E, this.getInternalObjectID()))
					{
						throw E;
					}
				}
			}
		}
	}
	/**
	 * Reloads the object list of session AIndex and rebuilds its contexts. Object instances are
	 * cleared before the session is acquired, and the release sits in a finally block so the
	 * session is released even when the refresh fails.
	 */
	public final void refreshObjectList(int AIndex)
	{
		int i;
		int Count;
		TElPKCS11SessionInfo SI;
		if (!FOpened)
		{
			throw new EElCertStorageError(88104, "PKCS#11 storage is not opened");
		}
		if ((AIndex < 0) || (FSessionList.getCount() - 1 < AIndex))
		{
			throw new EElCertStorageError(88104, "Index out of bounds");
		}
		SI = ((TElPKCS11SessionInfo)(FSessionList.getItem(AIndex)));
		SI.clearObjectInstances();
		SI.acquireSession();
		try
		{
			SI.refreshObjectList();
			refreshCertificateContexts(SI);
			// In on-demand mode every certificate is parsed right away, which also links the key
			// handles; otherwise parsing waits for getCertificate.
			if (SBPKCS11Base.pcsoOnDemandMode == (getPKCS11Options() & SBPKCS11Base.pcsoOnDemandMode))
			{
				Count = getCount();
				for (i = 0; i < Count; i++)
				{
					getCertificate(i);
				}
			}
		}
		finally
		{
			SI.releaseSession();
		}
	}
	/**
	 * Deletes the certificate at AIndex from the token together with its linked private and public
	 * key objects, then frees its context.
	 */
	@Override
	public void remove(int AIndex)
	{
		TElPKCS11StgCtx Ctx;
		TElPKCS11SessionInfo SI;
		int I;
		int Count;
		long PrivKeyHandle;
		long PubKeyHandle;
		if (!FOpened)
		{
			throw new EElCertStorageError(88104, "PKCS#11 storage is not opened");
		}
		if ((AIndex < 0) || (FCtxList.getCount() - 1 < AIndex))
		{
			throw new EElCertStorageError(88104, "Index out of bounds");
		}
		FSharedResource.waitToWrite();
		try
		{
			Ctx = ((TElPKCS11StgCtx)(FCtxList.getItem(AIndex)));
			// Key handles are known only after updateCertificate, so a certificate that was never
			// parsed is parsed first.
			if (Ctx.Cert == null)
			{
				updateCertificate(Ctx);
			}
			SI = Ctx.Session;
			PrivKeyHandle = Ctx.PrivKeyHandle;
			if (PrivKeyHandle != 0)
			{
				// The key objects are removed before the certificate object, and only for handles
				// that were found.
				SI.removeObjectByHandle(PrivKeyHandle);
			}
			PubKeyHandle = Ctx.PubKeyHandle;
			if (PubKeyHandle != 0)
			{
				SI.removeObjectByHandle(PubKeyHandle);
			}
			SI.removeObjectByHandle(Ctx.Handle);
			FCtxList.remove(Ctx);
			{
				Object[] tempObject19 = new Object[]{Ctx};
				SBUtils.freeAndNil(tempObject19);
				Ctx = (TElPKCS11StgCtx)(tempObject19[0]);
			}
			// All remaining certificate contexts are run through updateCertificate again, which
			// relinks them to the key objects that are left; errors there go through the default
			// handler.
			FRebuildChains = true;
			try
			{
				Count = FCtxList.getCount();
				for (I = 0; I < Count; I++)
				{
					updateCertificate(((TElPKCS11StgCtx)(FCtxList.getItem(I))));
				}
			}
			catch (Exception E)
			{
				if (SBBaseClasses.defaultExceptionHandler(E, this.getInternalObjectID()))
				{
					throw E;
				}
			}
		}
		finally
		{
			FSharedResource.done();
		}
	}
	/**
	 * Frees and removes the first certificate context matching both session and handle; with no
	 * match nothing changes.
	 */
	public final void removeCertContext(TElPKCS11SessionInfo Session, long Handle)
	{
		TElPKCS11StgCtx Ctx;
		int I;
		int Count;
		FSharedResource.waitToWrite();
		try
		{
			Count = FCtxList.getCount();
			for (I = 0; I < Count; I++)
			{
				Ctx = ((TElPKCS11StgCtx)(FCtxList.getItem(I)));
				if ((Ctx.Session == Session) && (Ctx.Handle == Handle))
				{
					Ctx.Free();
					FCtxList.removeAt(I);
					break;
				}
			}
		}
		finally
		{
			FSharedResource.done();
		}
	}
	/**
	 * Deletes the token objects behind key context AIndex, skipping zero handles, and frees the
	 * context.
	 */
	public final void removeKey(int AIndex)
	{
		TElPKCS11StgCtx Ctx;
		TElPKCS11SessionInfo SI;
		long PrivKeyHandle;
		long PubKeyHandle;
		if (!FOpened)
		{
			throw new EElCertStorageError(88104, "PKCS#11 storage is not opened");
		}
		if ((AIndex < 0) || (FKeyCtxList.getCount() - 1 < AIndex))
		{
			throw new EElCertStorageError(88104, "Index out of bounds");
		}
		FSharedResource.waitToWrite();
		try
		{
			Ctx = ((TElPKCS11StgCtx)(FKeyCtxList.getItem(AIndex)));
			SI = Ctx.Session;
			PrivKeyHandle = Ctx.PrivKeyHandle;
			if (PrivKeyHandle != 0)
			{
				SI.removeObjectByHandle(PrivKeyHandle);
			}
			PubKeyHandle = Ctx.PubKeyHandle;
			if (PubKeyHandle != 0)
			{
				SI.removeObjectByHandle(PubKeyHandle);
			}
			if (Ctx.Handle != 0)
			{
				SI.removeObjectByHandle(Ctx.Handle);
			}
			FKeyCtxList.remove(Ctx);
			{
				Object[] tempObject20 = new Object[]{Ctx};
				SBUtils.freeAndNil(tempObject20);
				Ctx = (TElPKCS11StgCtx)(tempObject20[0]);
			}
		}
		finally
		{
			FSharedResource.done();
		}
	}
	public final void setCryptoProvider(TElCustomCryptoProvider Value)
	{
		FCryptoProvider = Value;
	}
	public void setImportOrder(TSBPKCS11CertStorageImportOrder Value)
	{
		FImportOrder = Value;
	}
	/**
	 * Writes Value as the ID attribute of every non-zero handle of key context AIndex, checking
	 * Handle, PubKeyHandle and PrivKeyHandle in turn.
	 */
	public final void setKeyID(int AIndex, byte[] Value)
	{
		TElPKCS11StgCtx Ctx;
		if (!FOpened)
		{
			throw new EElCertStorageError(88104, "PKCS#11 storage is not opened");
		}
		if ((AIndex < 0) || (FKeyCtxList.getCount() - 1 < AIndex))
		{
			throw new EElCertStorageError(88104, "Index out of bounds");
		}
		Ctx = ((TElPKCS11StgCtx)(FKeyCtxList.getItem(AIndex)));
		if (Ctx.Handle != 0)
		{
			setObjectID(Ctx.Session.getHandle(), Ctx.Handle, Value);
		}
		if (Ctx.PubKeyHandle != 0)
		{
			setObjectID(Ctx.Session.getHandle(), Ctx.PubKeyHandle, Value);
		}
		if (Ctx.PrivKeyHandle != 0)
		{
			setObjectID(Ctx.Session.getHandle(), Ctx.PrivKeyHandle, Value);
		}
	}
	/**
	 * True selects semStandard and false selects semNoMonitoring. Because getMonitorSlotEvents
	 * also reports true for ordinal 2, setting true in that mode leaves it unchanged.
	 */
	public final void setMonitorSlotEvents(boolean Value)
	{
		if (getMonitorSlotEvents() != Value)
		{
			setSlotEventMonitoringMode(Value?TSBPKCS11SlotEventMonitoringMode.semStandard:TSBPKCS11SlotEventMonitoringMode.semNoMonitoring);
		}
	}
	public final void setObjectID(long SessionHandle, long ObjectHandle, byte[] Value)
	{
		/* CKA_ID */
		TElPKCS11Utils.setObjectAttribute(TElPKCS11Utils.class, FModule, SessionHandle, ObjectHandle, 258L, Value);
	}
	public void setOnNotification(TElPKCSNotifyEvent Value)
	{
		Value.fpcDeepCopy(FOnNotification);
	}
	public void setOnSlotEvent(TElPKCSSlotEventEvent Value)
	{
		Value.fpcDeepCopy(FOnSlotEvent);
	}
	public void setPKCS11Options(int Value)
	{
		FPKCS11Options = Value;
	}
	public void setPlatformAlignment(int Value)
	{
		FPlatformAlignment = Value;
	}
	public void setPlatformAnsiCPaddingMode(boolean Value)
	{
		FPlatformAnsiCPaddingMode = Value;
	}
	public void setPlatformLongIntSize(int Value)
	{
		FPlatformLongIntSize = Value;
	}
	public void setPlatformPointerSize(int Value)
	{
		FPlatformPointerSize = Value;
	}
	public void setSlotEventMonitoringDelay(int Value)
	{
		FSlotEventMonitoringDelay = Value;
	}
	/**
	 * While the storage is open, the thread is restarted with the new mode before the field is
	 * updated; when closed, the mode is only stored for the next open().
	 */
	public final void setSlotEventMonitoringMode(TSBPKCS11SlotEventMonitoringMode Value)
	{
		if (FSlotEventMonitoringMode.fpcOrdinal() != Value.fpcOrdinal())
		{
			if (FOpened)
			{
				startMonitoringThread(Value);
			}
			FSlotEventMonitoringMode = Value;
		}
	}
	public void setSynchronizeGUI(boolean Value)
	{
		FSynchronizeGUI = Value;
	}
	public void setThreadingMode(TSBPKCS11ThreadingMode Value)
	{
		FThreadingMode = Value;
	}
	public void setTokenAccessMode(TSBPKCS11TokenAccessMode Value)
	{
		FTokenAccessMode = Value;
	}
	/**
	 * False selects ptmDefault and true selects ptmTrySingleThreaded. The value reaches the module
	 * at the next open().
	 */
	public final void setTrySingleThreadedMode(boolean Value)
	{
		FThreadingMode = !Value?TSBPKCS11ThreadingMode.ptmDefault:TSBPKCS11ThreadingMode.ptmTrySingleThreaded;
	}
	/**
	 * Replaces any running monitoring thread. Ordinal 0 leaves no thread running, ordinal 2 sets
	 * the thread's boolean flag, and the GUI synchronisation and delay settings are read at this
	 * point.
	 */
	public final void startMonitoringThread(TSBPKCS11SlotEventMonitoringMode AMode)
	{
		if (FMonitoringThread != null)
		{
			stopMonitoringThread();
		}
		if (AMode.fpcOrdinal() != 0)
		{
			FMonitoringThread = new TElSlotEventMonitoringThread(FModule, FSynchronizeGUI, AMode.fpcOrdinal() == 2, FSlotEventMonitoringDelay);
			// Because the thread frees itself after it ends, stopMonitoringThread only has to wait
			// for it and drop the reference.
			FMonitoringThread.setFreeOnTerminate(true);
			/* the handler is looked up by name */
			((TElSlotEventMonitoringThread)(FMonitoringThread)).setOnSlotEvent(new TElSlotEventMonitoringThreadEvent(this, "handleSlotEvent", new Class[]{DestructibleObject.class, int.class}));
			// The binding names handleSlotEvent with parameters (DestructibleObject, int), so
			// renaming that method or changing its parameters breaks slot event delivery.
			FMonitoringThread.resume();
		}
	}
	/**
	 * Terminates the thread and blocks in waitFor until it has ended, so close() unloads the
	 * module only after the thread is finished.
	 */
	public final void stopMonitoringThread()
	{
		if (FMonitoringThread != null)
		{
			FMonitoringThread.terminate();
			FMonitoringThread.waitFor();
			FMonitoringThread = null;
		}
	}
	/**
	 * Parses the certificate of context Ctx from its token object and, when the certificate has
	 * key material, links that material to the private and public key objects found by subject or
	 * ID. It stores the found handles and the key type in the context and returns Ctx.Cert,
	 * creating it if needed.
	 */
	public final TElX509Certificate updateCertificate(TElPKCS11StgCtx Ctx)
	{
		TElPKCS11Object Obj;
		byte[] Value;
		byte[] ID;
		byte[] Subject;
		byte[] KeyTypeBuf;
		boolean KeyFound;
		// Debug tracing through SBDumper runs only when a dumper exists and its level ordinal is
		// non-zero; the tracing blocks do not change the result.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Starting UpdateCertificate()");
		}
		FSharedResource.waitToWrite();
		try
		{
			if (Ctx.Cert == null)
			{
				Ctx.Cert = new TElX509Certificate(null);
				Ctx.Cert.setCryptoProvider(Ctx.Session.getCryptoProvider());
			}
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Retrieving certificate PKCS#11 object");
			}
			Obj = Ctx.Session.getObjectByHandle(Ctx.Handle);
			// A handle that no longer resolves to a certificate object fails here, before the
			// certificate is touched.
			if (!(Obj instanceof TElPKCS11X509CertificateObject))
			{
				throw new EElCertStorageError("Unsupported certificate type");
			}
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Loading certificate binary into TElX509Certificate object");
			}
			Value = ((TElPKCS11X509CertificateObject)(Obj)).getValue();
			// An empty value leaves the certificate as it was, whether new or parsed earlier.
			if ((Value != null) && (Value.length > 0))
			{
				Ctx.Cert.loadFromBuffer(Value);
			}
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			{
				if (Ctx.Cert.getKeyMaterial() == null)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Cert.KeyMaterial is NULL");
				}
				else
				{
					String[] tempString21 = new String[1];
					ArrayHelper.initStrings(tempString21, 0);
					tempString21[0] = "";
					ArrayHelper.concatPair("Cert.KeyMaterial class is ", Ctx.Cert.getKeyMaterial().getClass().getName(), tempString21);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", tempString21[0]);
				}
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Setting auxiliary properties (BelongsTo and StorageName)");
			}
			// The token label, handle and ID are copied onto the certificate so callers can find
			// the object behind it.
			Ctx.Cert.setBelongsTo(2);
			Ctx.setCertStorageName();
			Ctx.Cert.setPKCS11Label(Ctx.FObjectLabel);
			Ctx.Cert.setPKCS11Handle(Ctx.Handle);
			Ctx.Cert.setPKCS11ObjectID(Ctx.FID);
			// Key linking happens only when the parsed certificate has key material to carry the
			// handles.
			if (Ctx.Cert.getKeyMaterial() != null)
			{
				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				{
					if (Ctx.Cert.getKeyMaterial() == null)
					{
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Cert.KeyMaterial is NULL");
					}
					else
					{
						String[] tempString22 = new String[1];
						ArrayHelper.initStrings(tempString22, 0);
						tempString22[0] = "";
						ArrayHelper.concatPair("Cert.KeyMaterial class is ", Ctx.Cert.getKeyMaterial().getClass().getName(), tempString22);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", tempString22[0]);
					}
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Clearing current private key setting");
				}
				// Any previously loaded key is cleared first, so the key material is linked only
				// to token objects.
				Ctx.Cert.loadKeyFromBuffer(SBUtils.emptyArray());
				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				{
					if (Ctx.Cert.getKeyMaterial() == null)
					{
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Cert.KeyMaterial is NULL");
					}
					else
					{
						String[] tempString23 = new String[1];
						ArrayHelper.initStrings(tempString23, 0);
						tempString23[0] = "";
						ArrayHelper.concatPair("Cert.KeyMaterial class is ", Ctx.Cert.getKeyMaterial().getClass().getName(), tempString23);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", tempString23[0]);
					}
				}
				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Retrieving object ID");
				}
				ID = getObjectID(Ctx.Session.getHandle(), Ctx.Handle);
				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Retrieving certificate subject");
				}
				/* CKA_SUBJECT */
				Subject = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, Ctx.Session.getHandle(), Ctx.Handle, 257L, SBUtils.emptyArray());
				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				{
					String[] tempString24 = new String[1];
					ArrayHelper.initStrings(tempString24, 0);
					tempString24[0] = "";
					String[] tempString25 = new String[5];
					ArrayHelper.initStrings(tempString25, 0);
					tempString25[0] = "Done, ID is ";
					tempString25[1] = SBStrUtils.intToStr((ID != null) ? ID.length : 0);
					tempString25[2] = " bytes length, subject is ";
					tempString25[3] = SBStrUtils.intToStr((Subject != null) ? Subject.length : 0);
					tempString25[4] = " bytes length";
					ArrayHelper.concatStrings(tempString24, tempString25);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", tempString24[0]);
				}
				// The search runs only when the token gives an ID or a subject for the
				// certificate. With both empty, PrivKeyHandle and PubKeyHandle keep their old
				// values.
				if (((ID != null) && (ID.length > 0)) || ((Subject != null) && (Subject.length > 0)))
				{
					if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
					{
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Looking up for the private key matching certificate's subject or ID");
					}
					// The private key is searched by subject or ID in the same session. The
					// weakened-criteria flag follows pcsoWeakenedKeySearchCriteria, which the
					// constructors enable.
					Obj = Ctx.Session.getObjectBySubjectOrID(TSBPKCS11ObjectType.otPrivateKey, Subject, ID, SBPKCS11Base.pcsoWeakenedKeySearchCriteria == (getPKCS11Options() & SBPKCS11Base.pcsoWeakenedKeySearchCriteria));
					if (Obj == null)
					{
						if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
						{
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Key object not found");
						}
						KeyFound = false;
					}
					else
					{
						if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
						{
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Key object found, setting key handle...");
							if (Ctx.Cert.getKeyMaterial() == null)
							{
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Cert.KeyMaterial is NULL");
							}
							else
							{
								String[] tempString26 = new String[1];
								ArrayHelper.initStrings(tempString26, 0);
								tempString26[0] = "";
								ArrayHelper.concatPair("Cert.KeyMaterial class is ", Ctx.Cert.getKeyMaterial().getClass().getName(), tempString26);
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", tempString26[0]);
							}
							if (Ctx.Cert.getKeyMaterial() != null)
							{
								String[] tempString27 = new String[1];
								ArrayHelper.initStrings(tempString27, 0);
								tempString27[0] = "";
								ArrayHelper.concatPair("Cert.KeyMaterial.ClassName is ", Ctx.Cert.getKeyMaterial().toString(), tempString27);
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", tempString27[0]);
								if (Ctx.Cert.getKeyMaterial() == null)
								{
									SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Cert.KeyMaterial is NULL");
								}
								else
								{
									String[] tempString28 = new String[1];
									ArrayHelper.initStrings(tempString28, 0);
									tempString28[0] = "";
									ArrayHelper.concatPair("Cert.KeyMaterial class is ", Ctx.Cert.getKeyMaterial().getClass().getName(), tempString28);
									SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", tempString28[0]);
								}
							}
						}
						Ctx.Cert.getKeyMaterial().setKeyHandle(Obj.getHandle());
						if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
						{
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "...and session handle");
						}
						Ctx.Cert.getKeyMaterial().setSessionHandle(Ctx.Session.getHandle());
						if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
						{
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Done");
						}
						// Stored after the key material has its handle, so remove() and getObjects
						// can find the private key object later.
						Ctx.PrivKeyHandle = Obj.getHandle();
						try
						{
							if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
							{
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Retrieving key type attribute");
							}
							/* CKA_KEY_TYPE */
							KeyTypeBuf = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, getModule(), Ctx.Session.getHandle(), Ctx.PrivKeyHandle, 256L, SBUtils.emptyArray());
							if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
							{
								String[] tempString29 = new String[1];
								ArrayHelper.initStrings(tempString29, 0);
								tempString29[0] = "";
								ArrayHelper.concatPair("Done, type identifier length is ", SBStrUtils.intToStr((KeyTypeBuf != null) ? KeyTypeBuf.length : 0), tempString29);
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", tempString29[0]);
							}
							// The key type is taken only from an 8-byte attribute, using its first
							// four bytes through getInt32.
							if ((KeyTypeBuf != null) && (KeyTypeBuf.length == 8))
							{
								Ctx.KeyType = SBUtils.getInt32(KeyTypeBuf, 0);
							}
						}
						catch (EElCertStorageError E)
						{
							if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
							{
								String[] tempString30 = new String[1];
								ArrayHelper.initStrings(tempString30, 0);
								tempString30[0] = "";
								ArrayHelper.concatPair("Got EElCertStorageError: ", E.getMessage(), tempString30);
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", tempString30[0]);
							}
							// Storage errors with codes 106 and 17 are tolerated and leave KeyType
							// unchanged; any other error propagates.
							if (!(E.getErrorCode() == 106 || E.getErrorCode() == 17))
							{
								throw E;
							}
						}
						catch (Exception E)
						{
							if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
							{
								String[] tempString31 = new String[1];
								ArrayHelper.initStrings(tempString31, 0);
								tempString31[0] = "";
								ArrayHelper.concatPair("Got general exception: ", E.getMessage(), tempString31);
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", tempString31[0]);
							}
							throw E;
						}
						KeyFound = true;
					}
					if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
					{
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Retrieving public key object");
					}
					Obj = Ctx.Session.getObjectBySubjectOrID(TSBPKCS11ObjectType.otPublicKey, Subject, ID, SBPKCS11Base.pcsoWeakenedKeySearchCriteria == (getPKCS11Options() & SBPKCS11Base.pcsoWeakenedKeySearchCriteria));
					if (Obj == null)
					{
						if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
						{
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Key object not found");
						}
					}
					else
					{
						if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
						{
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Key object found. Setting public key handle.");
						}
						Ctx.PubKeyHandle = Obj.getHandle();
						// When a private key was found, the public key is attached as its
						// companion handle. Otherwise the public key object becomes the key handle
						// itself, so a certificate whose token holds only a public key still has a
						// handle.
						if (KeyFound)
						{
							Ctx.Cert.getKeyMaterial().setPublicKeyHandle(Obj.getHandle());
						}
						else
						{
							if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
							{
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Key object found, setting key handle...");
							}
							Ctx.Cert.getKeyMaterial().setKeyHandle(Obj.getHandle());
							if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
							{
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "...and session handle");
							}
							Ctx.Cert.getKeyMaterial().setSessionHandle(Ctx.Session.getHandle());
							if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
							{
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Done");
							}
						}
					}
				}
			}
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBPKCS11CertStorage", "TElPKCS11CertStorage", "UpdateCertificate", "Exiting UpdateCertificate()");
			}
			return Ctx.Cert;
		}
		finally
		{
			FSharedResource.done();
		}
	}
	/**
	 * Refreshes handles in existing contexts from the current object list of SessObj without
	 * creating or freeing contexts. The nth certificate object is paired with the nth entry of
	 * FCtxList and the nth key object with the nth entry of FKeyCtxList, counting from the start
	 * of each list; objects beyond the list lengths are skipped.
	 */
	public final void updateCertificateContexts(TElPKCS11SessionInfo SessObj)
	{
		int ObjCount;
		int I;
		int CertIdx;
		int KeyIdx;
		boolean KeyFound;
		boolean IsPublic;
		TElPKCS11StgCtx Ctx;
		TElPKCS11Object Obj;
		TElPKCS11Object KeyObj;
		byte[] ID;
		byte[] Subject;
		byte[] KeyTypeBuf;
		ObjCount = SessObj.getObjectCount();
		CertIdx = 0;
		KeyIdx = 0;
		for (I = 0; I < ObjCount; I++)
		{
			// The certificate context takes the object's handle, then its key links are searched
			// again by subject or ID, as in updateCertificate.
			if ((FCtxList.getCount() > CertIdx) && (SessObj.getObject(I) instanceof TElPKCS11X509CertificateObject))
			{
				Ctx = ((TElPKCS11StgCtx)(FCtxList.getItem(CertIdx)));
				Ctx.Handle = SessObj.getObject(I).getHandle();
				ID = getObjectID(Ctx.Session.getHandle(), Ctx.Handle);
				/* CKA_SUBJECT */
				Subject = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, Ctx.Session.getHandle(), Ctx.Handle, 257L, SBUtils.emptyArray());
				if (((ID != null) && (ID.length > 0)) || ((Subject != null) && (Subject.length > 0)))
				{
					KeyObj = Ctx.Session.getObjectBySubjectOrID(TSBPKCS11ObjectType.otPrivateKey, Subject, ID, SBPKCS11Base.pcsoWeakenedKeySearchCriteria == (getPKCS11Options() & SBPKCS11Base.pcsoWeakenedKeySearchCriteria));
					if (KeyObj == null)
					{
						KeyFound = false;
					}
					else
					{
						if (Ctx.Cert != null)
						{
							// Only contexts whose certificate has been parsed get their key
							// material updated; the handles are stored in the context either way.
							Ctx.Cert.getKeyMaterial().setKeyHandle(KeyObj.getHandle());
							Ctx.Cert.getKeyMaterial().setSessionHandle(Ctx.Session.getHandle());
						}
						Ctx.PrivKeyHandle = KeyObj.getHandle();
						try
						{
							/* CKA_KEY_TYPE */
							KeyTypeBuf = TElPKCS11Utils.getObjectAttribute(TElPKCS11Utils.class, getModule(), Ctx.Session.getHandle(), Ctx.PrivKeyHandle, 256L);
							if ((KeyTypeBuf != null) && (KeyTypeBuf.length == 8))
							{
								Ctx.KeyType = SBUtils.getInt32(KeyTypeBuf, 0);
							}
						}
						catch (EElCertStorageError E)
						{
							// Same tolerance as in updateCertificate: codes 106 and 17 leave
							// KeyType as it was.
							if (!(E.getErrorCode() == 106 || E.getErrorCode() == 17))
							{
								throw E;
							}
						}
						KeyFound = true;
					}
					KeyObj = Ctx.Session.getObjectBySubjectOrID(TSBPKCS11ObjectType.otPublicKey, Subject, ID, SBPKCS11Base.pcsoWeakenedKeySearchCriteria == (getPKCS11Options() & SBPKCS11Base.pcsoWeakenedKeySearchCriteria));
					if (KeyObj != null)
					{
						Ctx.PubKeyHandle = KeyObj.getHandle();
						// Without a private key, the public key handle is given to the
						// certificate's key material instead.
						if (!KeyFound && (Ctx.Cert != null))
						{
							Ctx.Cert.getKeyMaterial().setKeyHandle(KeyObj.getHandle());
							Ctx.Cert.getKeyMaterial().setSessionHandle(Ctx.Session.getHandle());
						}
					}
				}
				CertIdx++;
			}
			if ((FKeyCtxList.getCount() > KeyIdx) && (SessObj.getObject(I) instanceof TElPKCS11KeyObject))
			{
				Ctx = ((TElPKCS11StgCtx)(FKeyCtxList.getItem(KeyIdx)));
				Obj = SessObj.getObject(I);
				if (!(Obj instanceof TElPKCS11SecretKeyObject))
				{
					IsPublic = Obj instanceof TElPKCS11PublicKeyObject;
					if (IsPublic || Obj instanceof TElPKCS11PrivateKeyObject)
					{
						// Asymmetric key contexts get the new handle under the same properties
						// addKeyContext set, including the public-key-handle property for public
						// keys.
						Ctx.Key.getCryptoKey().setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE), SBCryptoProvUtils.getBufferFromInt64(Obj.getHandle()));
						if (IsPublic)
						{
							Ctx.Key.getCryptoKey().setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE), SBCryptoProvUtils.getBufferFromInt64(Obj.getHandle()));
						}
					}
				}
				else
				{
					// Secret key contexts get both the session handle and the object handle, as in
					// addKeyContext.
					Ctx.Key.getCryptoKey().setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_SESSION_HANDLE), SBCryptoProvUtils.getBufferFromInt64(SessObj.getHandle()));
					Ctx.Key.getCryptoKey().setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE), SBCryptoProvUtils.getBufferFromInt64(Obj.getHandle()));
				}
				KeyIdx++;
			}
		}
	}
}
