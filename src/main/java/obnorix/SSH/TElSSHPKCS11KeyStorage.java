/*
 * Keeps SSH keys on a PKCS#11 token. open loads the module named by FDLLName, openSession opens
 * slot sessions into FSessionList, and each key object found in a session is mirrored as a
 * TElPKCS11SSHKey in FKeyCtxList, which getCount, getKey and indexOf expose. add, closeSession,
 * refreshObjectList and remove throw while FOpened is false. Adding a key imports its secret or
 * public blob through the session's clone of the crypto provider, reads back the token object
 * handles and merges them into an entry matched by key ID. Slot events and session notifications
 * from the module reach the FOnSlotEvent and FOnNotification handlers.
 */
package obnorix.SSH;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.JNI;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElPublicKeyCryptoFactory;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElStream;
import obnorix.Base.TElThread;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.PKI.SBCryptoProvPKCS11;
import obnorix.PKI.SBPKCS11Base;
import obnorix.PKI.TElPKCS11KeyObject;
import obnorix.PKI.TElPKCS11Module;
import obnorix.PKI.TElPKCS11NSSParams;
import obnorix.PKI.TElPKCS11Object;
import obnorix.PKI.TElPKCS11PrivateKeyObject;
import obnorix.PKI.TElPKCS11PublicKeyObject;
import obnorix.PKI.TElPKCS11SessionInfo;
import obnorix.PKI.TElPKCS11SlotInfo;
import obnorix.PKI.TElPKCSNotifyEvent;
import obnorix.PKI.TElPKCSSlotEventEvent;
import obnorix.PKI.TElSlotEventMonitoringThread;
import obnorix.PKI.TElSlotEventMonitoringThreadEvent;
import obnorix.PKI.TSBPKCS11ProcAccess;
import obnorix.PKI.TSBPKCS11SlotEventMonitoringMode;
import obnorix.PKI.TSBPKCS11ThreadingMode;
import obnorix.PKI.TSBPKCS11TokenAccessMode;

public abstract class TElSSHPKCS11KeyStorage extends TElSSHCustomKeyStorage
{
    /**
     * Library path handed to loadModule in open; setDLLName closes an open storage when this
     * changes.
     */
    protected String FDLLName;
    /**
     * Set by open and unloaded and cleared by close; every slot, session and monitoring call goes
     * through it.
     */
    protected TElPKCS11Module FModule;
    /**
     * Guard read by most public operations; open sets it only after the module and monitoring
     * thread are up, and close clears it only after the module is unloaded.
     */
    protected boolean FOpened;
    /**
     * Runs only while the monitoring mode ordinal is non-zero; started and replaced by
     * startMonitoringThread and torn down by stopMonitoringThread.
     */
    protected TElThread FMonitoringThread;
    protected TElCustomCryptoProvider FCryptoProvider;
    /**
     * Handler called from handleSlotEvent; getOnSlotEvent and setOnSlotEvent copy it in and out
     * rather than sharing the instance.
     */
    protected TElPKCSSlotEventEvent FOnSlotEvent = new TElPKCSSlotEventEvent();
    protected TElPKCSNotifyEvent FOnNotification = new TElPKCSNotifyEvent();
    protected boolean FTrySingleThreadedMode;
    /**
     * Sessions opened through openSession; the session index taken by add, closeSession and
     * refreshObjectList is a position in this list.
     */
    protected ArrayList FSessionList = new ArrayList();
    /**
     * Incremented in openSession and decremented in closeSession; close only calls
     * closeAllSessions while it is above zero.
     */
    protected int FSessionCount;
    /**
     * Key entries backing getCount, getKey and remove; positions here are the key indexes,
     * separate from session indexes.
     */
    protected ArrayList FKeyCtxList = new ArrayList();
    /**
     * Ordinal 0 means no monitoring thread; ordinals 1 and 2 both start one, and ordinal 2 also
     * sets a flag on the thread.
     */
    protected TSBPKCS11SlotEventMonitoringMode FSlotEventMonitoringMode;
    protected int FSlotEventMonitoringDelay;
    protected boolean FSynchronizeGUI;
    /**
     * Bit set tested against the SBPKCS11Base pcso masks in open, openSession, add and
     * addAsymmetricKeyPair.
     */
    protected int FPKCS11Options;
    protected TSBPKCS11TokenAccessMode FTokenAccessMode;
    /**
     * Registered with each session's slot and passed to openSessionEx; its FOwner points back at
     * this storage.
     */
    protected TElSSHPKCS11ConsumerKeyStorage FPKCS11Consumer;
    /**
     * Sixteen random bytes generated in the constructor and exposed through getUniqueID.
     */
    protected byte[] FUniqueID;
    protected TElPKCS11NSSParams FNSSParams;
    /**
     * These three platform values are passed unchanged to loadModule in open, so changing them
     * only has effect before open.
     */
    protected int FPlatformAlignment;
    protected int FPlatformPointerSize;
    protected int FPlatformLongIntSize;
    
    /**
     * Stores a key on the token through the session at position index in FSessionList (not a key
     * index). A private, extractable key goes in as a key pair when pairAllowed is set; otherwise
     * only its public part is written, and only if pcsoCreatePublicKeyObjects is in the options,
     * so a call can write nothing without error. The index returned by the add helpers is
     * discarded.
     */
    public final void add(int index, TElSSHKey key, boolean pairAllowed, boolean extractable, byte[] keyId, byte[] keyLabel)
    {
        byte[] objLabel = new byte[0];
        byte[] objId = new byte[0];
        byte[] fingerPrint = new byte[0];
        
        // A license key that is set but does not include the checked package stops the call with
        // EElLicenseError before anything else runs.
        SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet())
		{
			if (!SBUtils.swSPackageIncluded(1))
				throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}


		// The caller's ID and label are used as given unless empty, in which case they are derived
		// below.
		objId = keyId;
		objLabel = keyLabel;
        if (!FOpened)
            throw new EElSSHKeyStorageError(88104, "PKCS#11 storage is not opened");
            
        
        // With two open sessions only 0 and 1 pass; with none, every index fails, so at least one
        // session must be open.
        if ((index < 0) || 
			(((FSessionList.getCount() - 1) < index))) 			
            throw new EElSSHKeyStorageError(88104, "Index out of bounds");
            
        // The write lock is held for the whole token write and released first in the finally
        // block.
        FSharedResource.waitToWrite();
        try 
		{
            try 
			{
            	// An empty label is replaced by the key's comment encoded as UTF-8.
            	if (keyLabel == null || keyLabel.length == 0)
            		objLabel = SBStrUtils.strToUTF8(key.getComment());
            	// An empty ID is derived from the SHA-1 fingerprint: the 20-byte binary digest is
            	// converted to a string and that string's bytes become the object ID.
            	if (keyId == null || keyId.length == 0)
                {
            	    fingerPrint = SBBufferUtils.digestToBinary160(key.getFingerprintSHA1());
                    objId = SBUtils.bytesOfString(SBBufferUtils.binaryToString(fingerPrint));
                }
                // The mask test (flag & (options & flag)) == flag reduces to checking that the
                // flag bit is set in the options.
                if ((pairAllowed) && (key.getIsPrivate() && key.getIsExtractable()))
                    addAsymmetricKeyPair(index, key.getKeyMaterial(), objLabel, objId, extractable);
                else if ((SBPKCS11Base.pcsoCreatePublicKeyObjects & 
                    (getPKCS11Options() & 
                    SBPKCS11Base.pcsoCreatePublicKeyObjects)) == SBPKCS11Base.pcsoCreatePublicKeyObjects)
                    addAsymmetricPublicKey(index, key.getKeyMaterial(), objLabel, objId, extractable);
			}
			catch (java.lang.Exception __ex)
				{
					throw __ex;
				}
			
        }
		finally 
		{
            // The label, ID and fingerprint buffers are passed to SBUtils.releaseArray after the
            // lock is dropped, whether or not the write succeeded.
            FSharedResource.done();
            byte[][] tempLabel = new byte[1][];
            ArrayHelper.initArray(tempLabel, 0);
            tempLabel[0] = objLabel;
            SBUtils.releaseArray(tempLabel);
            byte[][] tempId = new byte[1][];
            ArrayHelper.initArray(tempId, 0);
            tempId[0] = objId;
            SBUtils.releaseArray(tempId);
            byte[][] tempFingerPrint = new byte[1][];
            ArrayHelper.initArray(tempFingerPrint, 0);
            tempFingerPrint[0] = fingerPrint;
            SBUtils.releaseArray(tempFingerPrint);
        }
    }
    
	/**
	 * Callback from the monitoring thread, bound by name and by the (DestructibleObject, int)
	 * signature in startMonitoringThread, so renaming it or changing its parameters breaks that
	 * binding. It looks for the slot whose ID equals the event mask and reports only the first
	 * match to FOnSlotEvent.
	 */
	public final void handleSlotEvent(DestructibleObject sender, int eventMask)
	{
	  boolean found = false;
	  TElPKCS11SlotInfo i;
	  int remaining;
	  found = false;
	  i = null;
	  // remaining counts the slots still to test; with zero slots it is -1 and the loop is
	  // skipped.
	  remaining = FModule.getSlotCount() - 1;
	  if (0 <= remaining) 
			{
		  remaining++;
		  int idx = -1;
		  do 
				{
			idx += 1;
			// Masking with 0xFFFFFFFFL reads the int as unsigned before comparing it with the slot
			// ID, so an eventMask of -1 compares as 4294967295.
			if ((0xFFFFFFFFL & eventMask) == FModule.getSlot(idx).getSlotID())
				      {
			  i = FModule.getSlot(idx);
			  found = true;
			  break;
			}
			remaining--;
		} 
		while (remaining > 0);
	}
	// An event for a slot the module does not list, or with no handler set, is dropped without
	// error.
	if (found)
	  if(FOnSlotEvent.method.method!=null)
		FOnSlotEvent.invoke(this, i);
	}

    
	/**
	 * Token storage cannot be loaded from or saved to files or streams; all four load/save
	 * overloads throw.
	 */
	@Override
	public int loadPublic(String fileName)
	{
    	
		throw new EElSSHKeyStorageError("Component does not support serialization");
	}

    
    @Override
    public int savePublic(String fileName)
	{
    	
		throw new EElSSHKeyStorageError("Component does not support serialization");
	}

    
    /**
     * Closing on a change makes the next open load the new library; the storage is not reopened
     * here.
     */
    public final void setDLLName(String value)
    {
        if (FDLLName == null || !FDLLName.equals(value))
        {
            if (FOpened)
                close();
            FDLLName = value;
        }
    }
    
    /**
     * Writes through the first session as a pair where possible, non-extractable, with ID and
     * label derived from the key, so one session must already be open.
     */
    @Override
    public void add(TElSSHKey key)
    {
        add(0, key, true, false, SBUtils.emptyArray(), SBUtils.emptyArray());
    }
    
	@Override
	public int loadPublic(TElStream source, int maxKeyCount)
	{
		
		throw new EElSSHKeyStorageError("Component does not support serialization");
	}

    
    @Override
    public int savePublic(TElStream dest)
	{
		
		throw new EElSSHKeyStorageError("Component does not support serialization");
	}

    /**
     * Defaults: no slot monitoring, a delay of 1000, GUI sync on, public key objects created,
     * compatible token access mode, and platform sizes read from JNI.
     */
    public TElSSHPKCS11KeyStorage()
    {
        super();
        FTrySingleThreadedMode = true;
        
        FSlotEventMonitoringMode = TSBPKCS11SlotEventMonitoringMode.semNoMonitoring;
        FSlotEventMonitoringDelay = 1000;
        FSynchronizeGUI = true;
        FPKCS11Options = SBPKCS11Base.pcsoCreatePublicKeyObjects;
        FTokenAccessMode = TSBPKCS11TokenAccessMode.tamCompatible;
        FPKCS11Consumer = new TElSSHPKCS11ConsumerKeyStorage();
        FPKCS11Consumer.FOwner = this;
        // Sizes FUniqueID to 16 bytes before the random fill.
        FUniqueID = (byte[]) ArrayHelper.setLength(FUniqueID, new byte[16] , false, true);
        SBRandom.sbRndGenerate(FUniqueID, FUniqueID != null ? FUniqueID.length : 0);
        FNSSParams = new TElPKCS11NSSParams();
        FPlatformAlignment = 1;
        FPlatformPointerSize = JNI.Pointer.getPlatformSize();
        FPlatformLongIntSize = JNI.Pointer.getPlatformLongIntSize();
    }
    
    /**
     * Stops the thread and closes the storage before the lists are freed, because close walks
     * FSessionList through closeAllSessions and clears entries in FKeyCtxList.
     */
    @Override
    public void Destroy()
    {
        stopMonitoringThread();
        close();
        Object[] temp0 = new Object[1];
		temp0[0] = FSessionList;
		SBUtils.freeAndNil(temp0);
		FSessionList = (ArrayList) temp0[0];
        Object[] temp1 = new Object[1];
		temp1[0] = FKeyCtxList;
		SBUtils.freeAndNil(temp1);
		FKeyCtxList = (ArrayList) temp1[0];
        Object[] temp2 = new Object[1];
		temp2[0] = FNSSParams;
		SBUtils.freeAndNil(temp2);
		FNSSParams = (TElPKCS11NSSParams) temp2[0];
        super.Destroy();
    }
    
    /**
     * Imports the private secret of keyMaterial as a persistent, private token object through the
     * session at index, then registers the resulting private and public objects with
     * addKeyContext. Returns the key index of the last object registered, or -1 when the provider
     * reports no handles. The caller must have range-checked index against FSessionList.
     */
    public final int addAsymmetricKeyPair(int index, TElKeyMaterial keyMaterial, byte[] label, byte[] id, boolean extractable)
    {
        byte[] p = new byte[0];
        byte[] g = new byte[0];
        byte[] secretBuf = new byte[0];
        TSBInteger secretLen = new TSBInteger();
        byte[] propPhys = new byte[0];
        
        TElCPParameters initParams = new TElCPParameters();
        try
        {
            // Each property is a name/value buffer pair; the provider reads them during
            // importSecret.
            initParams.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_PERSISTENT),
                SBCryptoProvUtils.getBufferFromBool(true),
                (byte)0);
            if (label != null && label.length > 0)
                initParams.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_LABEL),
                    label,
                    (byte)0);
            if (id != null && id.length > 0)
                initParams.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_ID),
                    id,
                    (byte)0);
            // Sensitive is the inverse of extractable, so extractable=false keeps the secret from
            // being read back off the token.
            initParams.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_SENSITIVE),
                SBCryptoProvUtils.getBufferFromBool(!extractable),
                (byte)0);
            initParams.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_PRIVATE),
                SBCryptoProvUtils.getBufferFromBool(true),
                (byte)0);

            // Asks the provider to create the matching public object only when
            // pcsoCreatePublicKeyObjects is set; without it only the private handle comes back.
            initParams.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_CREATE_PUBLIC),
                SBCryptoProvUtils.getBufferFromBool((SBPKCS11Base.pcsoCreatePublicKeyObjects & getPKCS11Options()) ==
                SBPKCS11Base.pcsoCreatePublicKeyObjects),
                (byte)0);

            // DH keys also carry their domain parameters P and G as properties.
            if (keyMaterial instanceof TElDHKeyMaterial)
            {
                p = ((TElDHKeyMaterial)keyMaterial).getP();
                g = ((TElDHKeyMaterial)keyMaterial).getG();
                initParams.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_P), p, (byte)0);
                initParams.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_G), g, (byte)0);
            }

            TElPKCS11SessionInfo session = (TElPKCS11SessionInfo)FSessionList.getItem(index);
            // secretLen starts at zero and its value after the first saveSecret call sizes the
            // buffer; the second call fills it and the buffer is trimmed again to the length that
            // call reports.
            TSBInteger.assign(0).fpcDeepCopy(secretLen);
            ((TElPublicKeyMaterial)keyMaterial).saveSecret(secretBuf, 0, secretLen);
            int secretLenInt = TSBInteger.assign(secretLen);
            secretBuf = (byte[]) ArrayHelper.setLength(secretBuf, new byte[secretLenInt], false, true);
            ((TElPublicKeyMaterial)keyMaterial).saveSecret(secretBuf, 0, secretLen);
            secretLenInt = TSBInteger.assign(secretLen);
            secretBuf = (byte[]) ArrayHelper.setLength(secretBuf, new byte[secretLenInt], false, true);
			TElCustomCryptoKey key;
			try {
				try
				{
					// A fresh key of the same algorithm is created on the session's own provider
					// clone, which carries that session's handle.
					key = session.getCryptoProvider().createKey(keyMaterial.getCryptoKey().getAlgorithm(), 0, null);
				}
				catch (java.lang.Exception __ex)
				{
					throw __ex;
				}
				try {
    	            int objHandle = 0;
					key.importSecret(secretBuf, 0, TSBInteger.assign(secretLen), initParams);
                    // The provider exposes the new object's handle as a key property; handle 0
                    // means none was created and the result becomes -1.
                    propPhys = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE), SBUtils.emptyArray());
					objHandle = SBCryptoProvUtils.getIntegerPropFromBuffer(propPhys, 0);
					if (objHandle == 0)
						index = -1;
					else
						index = addKeyContext(session, session.getObjectByHandle(objHandle));
					// When a public object was also created, its registration overwrites the
					// result; both objects share an ID, so they normally merge into one entry.
					propPhys = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE), SBUtils.emptyArray());
					objHandle = SBCryptoProvUtils.getIntegerPropFromBuffer(propPhys, 0);
					if (objHandle != 0)
						index = addKeyContext(session, session.getObjectByHandle(objHandle));
				}
				catch (java.lang.Exception __ex)
				{
					throw __ex;
				}
				finally {
					// The provider key is released whether or not import succeeds; the entries
					// added above refer to token objects by handle, not to this key.
					session.getCryptoProvider().releaseKey(new TElCustomCryptoKey[]{key});
			    }
			}
			catch (java.lang.Exception __ex)
			{
				throw __ex;
			}
            return index;
        }
        finally
        {
            // The parameter list and every temporary buffer, including the secret copy, go through
            // freeAndNil or releaseArray on every exit path.
            Object[] temp3 = new Object[1];
			temp3[0] = initParams;
			SBUtils.freeAndNil(temp3);
			initParams = (TElCPParameters) temp3[0];
            byte[][] tempP = new byte[1][];
            ArrayHelper.initArray(tempP, 0);
            tempP[0] = p;
            SBUtils.releaseArray(tempP);
            byte[][] tempG = new byte[1][];
            ArrayHelper.initArray(tempG, 0);
            tempG[0] = g;
            SBUtils.releaseArray(tempG);
            byte[][] tempSecret = new byte[1][];
            ArrayHelper.initArray(tempSecret, 0);
            tempSecret[0] = secretBuf;
            SBUtils.releaseArray(tempSecret);
            byte[][] tempProp = new byte[1][];
            ArrayHelper.initArray(tempProp, 0);
            tempProp[0] = propPhys;
            SBUtils.releaseArray(tempProp);
        }
    }

    /**
     * Like addAsymmetricKeyPair but exports and imports only the public part, and sets only
     * persistent, label, ID and DH properties; extractable is not used here. Returns the key index
     * of the last registered object, or -1.
     */
    public final int addAsymmetricPublicKey(int index, TElKeyMaterial keyMaterial, byte[] label, byte[] id, boolean extractable)
    {
        byte[] p = new byte[0];
        byte[] g = new byte[0];
        byte[] secretBuf = new byte[0];
        TSBInteger secretLen = new TSBInteger();
        byte[] propPhys = new byte[0];
        
        TElCPParameters initParams = new TElCPParameters();
        try
        {
            initParams.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_PERSISTENT),
                SBCryptoProvUtils.getBufferFromBool(true),
                (byte)0);
            if (label != null && label.length > 0)
                initParams.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_LABEL),
                    label,
                    (byte)0);
            if (id != null && id.length > 0)
                initParams.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_ID),
                    id,
                    (byte)0);
            if (keyMaterial instanceof TElDHKeyMaterial)
            {
                p = ((TElDHKeyMaterial)keyMaterial).getP();
                g = ((TElDHKeyMaterial)keyMaterial).getG();
                initParams.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_P), p, (byte)0);
                initParams.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_G), g, (byte)0);
            }
            TElPKCS11SessionInfo session = (TElPKCS11SessionInfo)FSessionList.getItem(index);
            TSBInteger.assign(0).fpcDeepCopy(secretLen);
            ((TElPublicKeyMaterial)keyMaterial).savePublic(secretBuf, 0, secretLen);
            int secretLenInt = TSBInteger.assign(secretLen);
            secretBuf = (byte[]) ArrayHelper.setLength(secretBuf, new byte[secretLenInt], false, true);
            ((TElPublicKeyMaterial)keyMaterial).savePublic(secretBuf, 0, secretLen);
            secretLenInt = TSBInteger.assign(secretLen);
            secretBuf = (byte[]) ArrayHelper.setLength(secretBuf, new byte[secretLenInt], false, true);
            TElCustomCryptoKey key = session.getCryptoProvider().createKey(keyMaterial.getCryptoKey().getAlgorithm(), 0, null);
            try
            {
                int objHandle = 0;
                key.importPublic(secretBuf, 0, TSBInteger.assign(secretLen), initParams);
                // Handle 0 sets the result to -1; the public-handle property read next can still
                // replace it.
                propPhys = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE),
                    SBUtils.emptyArray());
				objHandle = SBCryptoProvUtils.getIntegerPropFromBuffer(propPhys, 0);
				if (objHandle == 0)
					index = -1;
				else
					index = addKeyContext(session, session.getObjectByHandle(objHandle));
				propPhys = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE), SBUtils.emptyArray());
				objHandle = SBCryptoProvUtils.getIntegerPropFromBuffer(propPhys, 0);
				if (objHandle != 0)
					index = addKeyContext(session, session.getObjectByHandle(objHandle));
            }
            finally
            {
                // The temporary provider key is released even when the import throws.
                session.getCryptoProvider().releaseKey(new TElCustomCryptoKey[]{key});
            };
            return index;
        }
        finally
        {
            Object[] temp4 = new Object[1];
			temp4[0] = initParams;
			SBUtils.freeAndNil(temp4);
			initParams = (TElCPParameters) temp4[0];
            byte[][] tempP = new byte[1][];
            ArrayHelper.initArray(tempP, 0);
            tempP[0] = p;
            SBUtils.releaseArray(tempP);
            byte[][] tempG = new byte[1][];
            ArrayHelper.initArray(tempG, 0);
            tempG[0] = g;
            SBUtils.releaseArray(tempG);
            byte[][] tempSecret = new byte[1][];
            ArrayHelper.initArray(tempSecret, 0);
            tempSecret[0] = secretBuf;
            SBUtils.releaseArray(tempSecret);
            byte[][] tempProp = new byte[1][];
            ArrayHelper.initArray(tempProp, 0);
            tempProp[0] = propPhys;
            SBUtils.releaseArray(tempProp);
        }
    }
    
    /**
     * Merges one token key object into FKeyCtxList. An existing entry with the same key ID, from
     * any session, gets the object's handle added; otherwise a new entry is built from the
     * object's key type. Returns the entry's key index, or -1 for objects that are neither public
     * nor private keys, for a key type of 32767, or when an error is swallowed by
     * defaultExceptionHandler.
     */
    public final int addKeyContext(TElPKCS11SessionInfo session, TElPKCS11Object key)
    {
        int result = 0;
        byte[] kid = new byte[0];
        TElPKCS11PublicKeyObject pubKey;
        TElPKCS11PrivateKeyObject privKey;
        TElPKCS11KeyObject kobj;
        TElPKCS11SSHKey kctx;
        TElPublicKeyCryptoFactory factory;
        
        TElPublicKeyMaterial keyMtrl;
        boolean isPrivate;
        int keyType;
        long hPub;
        long hPriv;
        
        result = -1;
        try
        {
            kctx = null;
            hPub = 0;
            hPriv = 0;
		
            try {
                // Only public and private key objects are handled; the early return still runs the
                // finally block below.
                if (key instanceof TElPKCS11PublicKeyObject)
				{
				    pubKey = (TElPKCS11PublicKeyObject)key;
				    kid = pubKey.getKeyID();
				    hPub = key.getHandle();
				}
				else if (key instanceof TElPKCS11PrivateKeyObject)
				{
				    privKey = (TElPKCS11PrivateKeyObject)key;
				    kid = privKey.getKeyID();
				    hPriv = key.getHandle();
				}
				else
				    return result;
				
				{
				    // Linear search by byte comparison of FKeyID; the first matching entry wins.
				    kctx = null;
				    int remaining;
				    remaining = getCount() - 1;
				    if (0 <= remaining) 
				    {
				        remaining++;
				        int idx = -1;
				        do 
				        {
				            idx += 1;
				            if (SBBufferUtils.compareContent(((TElPKCS11SSHKey)getKey(idx)).FKeyID, kid))
				            {
				                kctx = (TElPKCS11SSHKey)getKey(idx);
				                result = idx;
				                break;
				            }
				            remaining--;
				        } 
				        while (remaining > 0);
				    }
				    if (kctx != null)
				    {
				        // A public object fills the entry's public-handle property; a private one
				        // fills the key-handle property and marks the entry private, so adding the
				        // private half after the public one upgrades an existing entry.
				        if (key instanceof TElPKCS11PublicKeyObject)
				        {
				            kctx.getKeyMaterial().getCryptoKey().
				                setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE),
				                SBCryptoProvUtils.getBufferFromInt64(key.getHandle()));
				        }
				        else if (key instanceof TElPKCS11PrivateKeyObject)
				        {
				            kctx.getKeyMaterial().getCryptoKey().
				                setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE),
				                SBCryptoProvUtils.getBufferFromInt64(key.getHandle()));
				            kctx.intSetIsPrivate(true);
				        }
				        if (hPub != 0)
				            kctx.FPubHandle = hPub;
				        if (hPriv != 0)
				            kctx.FPrivHandle = hPriv;
				        // update is called after the handles change so the entry can refresh
				        // itself from them.
				        kctx.update();
				    }
				    else
				    {
				        // Reaching here means key is one of the two key-object types checked
				        // above.
				        kobj = (TElPKCS11KeyObject)key;
				        keyType = kobj.getKeyType();
				        if (keyType != 32767)
				        {
				            // The factory creates key material bound to the session's provider and
				            // is freed as soon as the material exists.
				            factory = new TElPublicKeyCryptoFactory(session.getCryptoProvider());
				            try
				            {
				                keyMtrl = factory.createKeyInstance(keyType);
				            }
				            finally
				            {
				                Object[] temp5 = new Object[1];
						        temp5[0] = factory;
						        SBUtils.freeAndNil(temp5);
						        factory = (TElPublicKeyCryptoFactory) temp5[0];
				            }
				            try
				            {
				                // The key-handle property is set for both object kinds; a public
				                // object also gets the public-handle property.
				                keyMtrl.getCryptoKey().
				                    setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE),
				                    SBCryptoProvUtils.getBufferFromInt64(key.getHandle()));
					            isPrivate = false;
						        if (key instanceof TElPKCS11PublicKeyObject)
				                    keyMtrl.getCryptoKey().
				                        setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE),
				                        SBCryptoProvUtils.getBufferFromInt64(key.getHandle()));
				                else if (key instanceof TElPKCS11PrivateKeyObject)
				                        isPrivate = true;
				            }
				            catch (Throwable __ex){
				                // On failure the new key material is freed before rethrowing,
				                // because no entry owns it yet.
				                Object[] tempMtrl = new Object[1];
				                tempMtrl[0] = keyMtrl;
				                SBUtils.freeAndNil(tempMtrl);
				                keyMtrl = (TElPublicKeyMaterial) tempMtrl[0];
				                throw __ex;
				            }
				            kctx = new TElPKCS11SSHKey();
				            kctx.FSession = session;
				            kctx.FKeyID = kid;
                            kctx.intSetKeyMaterial(keyMtrl);
				            kctx.intSetIsPrivate(isPrivate);
				            // Key type 29697 gives algorithm 0, 29698 gives 1, and every other
				            // type gives 65535.
				            switch (keyType)
				            {
				              case 29697:
				                  kctx.intSetAlgorithm(0);
				                break;
				              case 29698:
				                  kctx.intSetAlgorithm(1);
				                break;
				              default:
				                  kctx.intSetAlgorithm(65535);
				                break;
				            }

				            if (hPub != 0)
				                kctx.FPubHandle = hPub;
				            if (hPriv != 0)
				                kctx.FPrivHandle = hPriv;
				            kctx.update();

				            // add_2 returns the new entry's position, which becomes the key index
				            // returned to the caller.
				            result = FKeyCtxList.add_2(kctx);
				        }
                    }
                }
            }
              catch (java.lang.Exception __ex){
                // defaultExceptionHandler decides whether the error propagates; when it returns
                // false the method falls through and returns the current result.
                if (SBBaseClasses.defaultExceptionHandler(__ex, getInternalObjectID()))
                  throw __ex;
              }
            }
         finally
            {
            // kid is released on every exit path, including the early return.
            byte[][] tempKid = new byte[1][];
            ArrayHelper.initArray(tempKid, 0);
            tempKid[0] = kid;
            SBUtils.releaseArray(tempKid);
        }
        return result;
    }
    
    /**
     * Each step goes through remove, so the storage must be open and every entry also drops its
     * objects from its session by handle.
     */
    @Override
    public void clear()
    {
        while (getCount() > 0)
        remove(0);
    }
    
    /**
     * Drops and frees key entries for one session, or for all sessions when session is null,
     * without touching token objects. i only advances past kept entries because removeAt shifts
     * later ones down; with entries A(s1), B(s2), C(s1) and session s1, A goes at i=0, B is kept
     * and i becomes 1, then C goes.
     */
    public final void clearKeys(TElPKCS11SessionInfo session)
    {
        int i;
        FSharedResource.waitToWrite();
        try
        {
            i = 0;
            while (FKeyCtxList.getCount() > i)
            {
                if ((session == null) || (((TElPKCS11SSHKey)FKeyCtxList.getItem(i)).FSession == session))
                {
                    ((TElPKCS11SSHKey)FKeyCtxList.getItem(i)).Free();
                    FKeyCtxList.removeAt(i);
                }
                else
                    i += 1;
            }
        }
        finally
        {
            FSharedResource.done();
        }
    }
    
    /**
     * Does nothing when not open. Session-closing errors that defaultExceptionHandler does not
     * rethrow still let the module unload and the storage reach the closed state.
     */
    public final void close()
    {
        if (FOpened)
        {
            stopMonitoringThread();
            try
            {
                if (FSessionCount > 0)
                closeAllSessions(null);
            }
			catch (java.lang.Exception __ex){
				if (SBBaseClasses.defaultExceptionHandler(__ex, getInternalObjectID()))
					throw __ex;
			}
            SBPKCS11Base.ModuleList.unloadModule(FModule);
            FModule = null;
            FOpened = false;
        }
    }
    
    /**
     * Logs out and closes every session on slot, or all sessions when slot is null. i is not
     * advanced after a close because closeSession removes the entry and shifts the rest down.
     */
    public final void closeAllSessions(TElPKCS11SlotInfo slot)
    {
        int i;
        FSharedResource.waitToWrite();
        try
        {
            i = 0;
            while (FSessionList.getCount() > i)
            {
                if ((slot == null) || (((TElPKCS11SessionInfo)FSessionList.getItem(i)).getSlot() == slot))
                {
                    try
                    {
						TElPKCS11SessionInfo sess = (TElPKCS11SessionInfo)FSessionList.getItem(i);
                        try
                        {
                            // A logout failure is handled separately so that closeSession is still
                            // attempted for the session.
                            sess.logout();
                        }
                        catch (java.lang.Exception __ex){
                            if (SBBaseClasses.defaultExceptionHandler(__ex, getInternalObjectID()))
                              throw __ex;
                        }
		                // closeSession takes the same write lock again while this method holds it.
		                closeSession(i);
                    }
                    catch (java.lang.Exception __ex){
                        if (SBBaseClasses.defaultExceptionHandler(__ex, getInternalObjectID()))
                            throw __ex;
                    }
                }
                else
                    i += 1;
            }
        }
        finally
        {
            FSharedResource.done();
        }
    }
    
    /**
     * Closes the session at index in FSessionList and drops its key entries. The slot consumer is
     * removed and the entries cleared before the module call, and FSessionCount drops even if
     * FModule.closeSession throws.
     */
    public final void closeSession(int index)
    {
        if (!FOpened)
            throw new EElSSHKeyStorageError(88104, "PKCS#11 storage is not opened");
        
        if ((index < 0) || 
			(((FSessionList.getCount() - 1) < index))) 			
            throw new EElSSHKeyStorageError(88104, "Index out of bounds");
        
        FSharedResource.waitToWrite();
        try
        {
            TElPKCS11SessionInfo sess = (TElPKCS11SessionInfo)FSessionList.getItem(index);
            sess.getSlot().removeConsumer(FPKCS11Consumer);
            clearKeys(sess);
            FSessionList.remove(sess);
			try
			{
                FModule.closeSession(sess);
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
     * Forwards a session notification to FOnNotification when a handler is set; the handler may
     * set passToApplication.
     */
    public void doNotification(TElPKCS11SessionInfo sender, long event, TSBBoolean passToApplication)
    {
    if(FOnNotification.method.method!=null)
      FOnNotification.invoke(this, sender, event, passToApplication);
	}
    
    @Override
    public int getCount()
    {
        return FKeyCtxList.getCount();
    }
    
    public TElCustomCryptoProvider getCryptoProvider()
    {
        return FCryptoProvider;
    }
    
    public String getDLLName()
    {
        return FDLLName;
    }
    
    @Override
    public TElSSHKey getKey(int index)
    {
        return (TElSSHKey)FKeyCtxList.getItem(index);
    }
    
    public TElPKCS11Module getModule()
    {
        return FModule;
    }
    
    /**
     * Ordinals 1 and 2 both count as monitoring, so a mode with ordinal 2 also reports true.
     */
    public final boolean getMonitorSlotEvents()
    {
        return (FSlotEventMonitoringMode.fpcOrdinal() == 1) ||
                (FSlotEventMonitoringMode.fpcOrdinal() == 2);
    }
    
    public TElPKCS11NSSParams getNSSParams()
    {
        return FNSSParams;
    }
    
    /**
     * Returns a copy, so changing the returned event does not change the stored handler; use
     * setOnNotification.
     */
    public TElPKCSNotifyEvent getOnNotification()
    {
    	TElPKCSNotifyEvent temp6 = new TElPKCSNotifyEvent();
		FOnNotification.fpcDeepCopy(temp6);
    	return temp6;
    }
    
    public TElPKCSSlotEventEvent getOnSlotEvent()
    {
    	TElPKCSSlotEventEvent temp7 = new TElPKCSSlotEventEvent();
		FOnSlotEvent.fpcDeepCopy(temp7);
    	return temp7;
    }
    
	public boolean getOpened()
	{
	  return FOpened;
	}

    
	public int getPKCS11Options()
	{
	  return FPKCS11Options;
	}

    
	public int getPlatformAlignment()
	{
	  return FPlatformAlignment;
	}

    
	public int getPlatformLongIntSize()
	{
	  return FPlatformLongIntSize;
	}

    
	public int getPlatformPointerSize()
	{
	  return FPlatformPointerSize;
	}

    
	public int getSlotEventMonitoringDelay()
	{
		return FSlotEventMonitoringDelay;
    }
    
	public TSBPKCS11SlotEventMonitoringMode getSlotEventMonitoringMode() {
		return FSlotEventMonitoringMode;
	}
    
    /**
     * Falls back to the shared PKCS#11 provider when none was set; open sets the library path on
     * the provider returned here and openSession clones it for each session.
     */
    public final TElCustomCryptoProvider getSuitableCryptoProvider()
    {
        TElCustomCryptoProvider result;
        if (FCryptoProvider != null)
            result = FCryptoProvider;
        else
            result = SBCryptoProvPKCS11.pkcs11CryptoProvider();
        return result;
    }
    
    public boolean getSynchronizeGUI()
    {
        return FSynchronizeGUI;
    }
    
    public TSBPKCS11TokenAccessMode getTokenAccessMode() {
			return FTokenAccessMode;
		}
    
	public boolean getTrySingleThreadedMode()
	{
		return FTrySingleThreadedMode;
	}

    
    public byte[] getUniqueID()
    {
        return FUniqueID;
    }
    
    /**
     * Called for module notifications: looks up the session by handle and returns 1 only when the
     * application handler sets the allowed flag. A handle matching no open session gives 0 without
     * calling the handler.
     */
    public final long handleNotification(long sessionHandle, long flags)
    {
        long result = 0;
		TElPKCS11SessionInfo sess;
        TSBBoolean allowed = new TSBBoolean();
        int event;
        
		sess = null;
		
		int remaining;
		remaining = FSessionList.getCount() - 1;
		if (0 <= remaining) 
	    {
	        remaining++;
	        int idx = -1;
	        do 
	        {
	            idx += 1;
	            if (((TElPKCS11SessionInfo)FSessionList.getItem(idx)).getHandle() == sessionHandle)
	            {
	                sess = (TElPKCS11SessionInfo)FSessionList.getItem(idx);
	                break;
	            }
	            remaining--;
	        } 
	        while (remaining > 0);
	    }
		
        if (sess != null)
        {
            // zero flags are reported as event 1, anything else as event 0
            event = flags == 0 ? 1 : 0;

            // allowed starts false, so a missing handler or one that leaves it alone gives 0; for
            // flags 0 the handler sees event 1.
            TSBBoolean.assign(false).fpcDeepCopy(allowed);
            doNotification(sess, event, allowed);
            if (TSBBoolean.assign(allowed))
                result = 1;
            else
                result = 0;
        }
        return result;
    }
    
	/**
	 * A stored key matches only when both its MD5 and SHA-1 fingerprints equal those of value;
	 * returns the first match or -1.
	 */
	@Override
	public int indexOf(TElSSHKey value)
	{
	  int result;
      byte[] md5fp;
      byte[] sha1fp;
      
      md5fp = new byte[0];
      sha1fp = new byte[0];
      byte[] md5fp2 = new byte[0];
      byte[] sha1fp2 = new byte[0];

	  
	  try {
	    md5fp = SBBufferUtils.digestToBinary128(value.getFingerprintMD5());
	    sha1fp = SBBufferUtils.digestToBinary160(value.getFingerprintSHA1());
	    {
	        result = -1;
			
	        int remaining;
	        remaining = getCount() - 1;
	        if (0 <= remaining) 
	        {
	            remaining++;
	            int idx = -1;
	            do 
	            {
	                idx += 1;
	                // Fingerprints of stored keys are recomputed on each comparison; only the last
	                // pair computed reaches the release in the finally block.
	                md5fp2 = SBBufferUtils.digestToBinary128(getKey(idx).getFingerprintMD5());
	                sha1fp2 = SBBufferUtils.digestToBinary160(getKey(idx).getFingerprintSHA1());
	
	                if ((SBBufferUtils.compareContent(md5fp, md5fp2)) && (SBBufferUtils.compareContent(sha1fp, sha1fp2)))
	                {
	                    result = idx;
	                    break;
	                }
	                remaining--;
	            } 
	            while (remaining > 0);
	        }
	    }
	  }
	  finally {
        byte[][] tempMd5 = new byte[1][];
        ArrayHelper.initArray(tempMd5, 0);
        tempMd5[0] = md5fp;
	    SBUtils.releaseArray(tempMd5);
        byte[][] tempSha1 = new byte[1][];
        ArrayHelper.initArray(tempSha1, 0);
        tempSha1[0] = sha1fp;
	    SBUtils.releaseArray(tempSha1);

        byte[][] tempMd5Other = new byte[1][];
        ArrayHelper.initArray(tempMd5Other, 0);
        tempMd5Other[0] = md5fp2;
	    SBUtils.releaseArray(tempMd5Other);
        byte[][] tempSha1Other = new byte[1][];
        ArrayHelper.initArray(tempSha1Other, 0);
        tempSha1Other[0] = sha1fp2;
	    SBUtils.releaseArray(tempSha1Other);
	  }
	  return result;
	}

    
    /**
     * Loads the PKCS#11 module and starts slot monitoring; a second call while open does nothing.
     * Because FOpened is set last, a failure in loadModule or in the steps after it leaves the
     * storage closed.
     */
    public final void open()
    {
		TSBPKCS11ProcAccess procAddrType;
		
        procAddrType = TSBPKCS11ProcAccess.ppaAuto;

        SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet())
		{
			if (!SBUtils.swSPackageIncluded(1))
				throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}


        if (!FOpened)
        {
            // A null or empty library path is rejected before any module load.
            if ((FDLLName == null || FDLLName.length() == 0))
                throw new EElSSHKeyStorageError("No PKCS#11 provider DLL has been specified");
            
            {
            // With pcsoUseSystemProcAddresses set, entry points are looked up through
            // ppaGetProcAddress; otherwise ppaAuto is used.
            if ((SBPKCS11Base.pcsoUseSystemProcAddresses & 
                (getPKCS11Options() & 
                SBPKCS11Base.pcsoUseSystemProcAddresses)) == SBPKCS11Base.pcsoUseSystemProcAddresses)
                procAddrType = TSBPKCS11ProcAccess.ppaGetProcAddress;
            else
                procAddrType = TSBPKCS11ProcAccess.ppaAuto;
            
                // The auto-refresh, on-demand, no-implicit-slot-update and
                // struct-alignment-detection arguments are each taken from their pcso bit in the
                // options.
                FModule = SBPKCS11Base.ModuleList.loadModule(
                    FDLLName, procAddrType, TSBPKCS11ThreadingMode.ptmDefault, 
                    (SBPKCS11Base.pcsoAutoRefreshSlotInfo & 
                    (getPKCS11Options() & 
                    SBPKCS11Base.pcsoAutoRefreshSlotInfo)) == SBPKCS11Base.pcsoAutoRefreshSlotInfo, false, 
                    (SBPKCS11Base.pcsoOnDemandMode & 
                    (getPKCS11Options() & 
                    SBPKCS11Base.pcsoOnDemandMode)) == SBPKCS11Base.pcsoOnDemandMode, 
                    FNSSParams, 
                    (SBPKCS11Base.pcsoNoImplicitSlotInfoUpdates & 
                    (getPKCS11Options() & 
                    SBPKCS11Base.pcsoNoImplicitSlotInfoUpdates)) == SBPKCS11Base.pcsoNoImplicitSlotInfoUpdates, 
                    FPlatformPointerSize, 
                    FPlatformLongIntSize, 
                    FPlatformAlignment, 
                    (SBPKCS11Base.pcsoAutoDetectStructAlignment & 
                    (getPKCS11Options() & 
                    SBPKCS11Base.pcsoAutoDetectStructAlignment)) == SBPKCS11Base.pcsoAutoDetectStructAlignment, false);
            }
            // The provider is told the library path so that keys it creates use the same module.
            getSuitableCryptoProvider().setProviderProp(
                TByteArrayConst.assign_2(SBCryptoProv.SB_PROVPROP_DLL_PATH),
                SBStrUtils.strToUTF8(FDLLName));
            
            // Starts the thread only for a non-zero monitoring mode; FModule is already set at
            // this point.
            startMonitoringThread(FSlotEventMonitoringMode);
            FOpened = true;
        }
    }
    
    /**
     * Opens a session on slotNumber, registers it and loads its key objects into FKeyCtxList, then
     * returns the session. Each session gets its own clone of the suitable provider carrying the
     * session handle, which is how addAsymmetricKeyPair and addAsymmetricPublicKey write through
     * the right session.
     */
    public final TElPKCS11SessionInfo openSession(int slotNumber, boolean readWriteMode)
    {
        TElPKCS11SessionInfo sess;
        sess = null;
        
        if (!FOpened)
            throw new EElSSHKeyStorageError(88104, "PKCS#11 storage is not opened");
        
        // Session-level notifications are requested unless pcsoNoSessionLevelNotifications is set
        // in the options.
        sess = FModule.openSessionEx(slotNumber, readWriteMode, FPKCS11Consumer,
            (FPKCS11Options & SBPKCS11Base.pcsoNoSessionLevelNotifications) == 0);
        if (sess != null)
        {
            FSessionList.add_2(sess);
            FSessionCount++;
            sess.getSlot().addConsumer(FPKCS11Consumer);
            sess.setCryptoProvider(getSuitableCryptoProvider().clone());
            sess.getCryptoProvider().setProviderProp(
                TByteArrayConst.assign_2(SBCryptoProv.SB_PROVPROP_SESSION_HANDLE),
                SBCryptoProvUtils.getBufferFromInt64(sess.getHandle()));
        }
        try
        {
            // Errors while loading existing objects go through defaultExceptionHandler, so the
            // session can stay open and be returned even if its keys failed to load.
            refreshObjectList(FSessionList.indexOf(sess));
        }
		catch (java.lang.Exception __ex){
            if (SBBaseClasses.defaultExceptionHandler(__ex, getInternalObjectID()))
                throw __ex;
        }
        return sess;
    }
    
    /**
     * Rebuilds the key entries for one session: all of its entries are freed, then addKeyContext
     * is run for each key object the session lists. Unlike clearKeys, no write lock is taken here.
     */
    public final void refreshKeyContexts(TElPKCS11SessionInfo session)
    {
        int i;
        TElPKCS11SSHKey kc;
        
        {
            i = 0;
            while (FKeyCtxList.getCount() > i)
            {
                if (((TElPKCS11SSHKey)FKeyCtxList.getItem(i)).FSession == session)
                {
                    kc = (TElPKCS11SSHKey)FKeyCtxList.getItem(i);
                    FKeyCtxList.removeAt(i);
                    Object[] temp9 = new Object[1];
					temp9[0] = kc;
					SBUtils.freeAndNil(temp9);
					kc = (TElPKCS11SSHKey) temp9[0];
                }
                else
                    i += 1;
            }
            int remaining;
            remaining = session.getObjectCount() - 1;
            if (0 <= remaining) 
            {
                remaining++;
                int idx = -1;
                do 
                {
                    idx += 1;
                    if (session.getObject(idx) instanceof TElPKCS11KeyObject)
                    try
                    {
                        // A failure on one object goes through defaultExceptionHandler; when it is
                        // not rethrown, the remaining objects are still processed.
                        addKeyContext(session, session.getObject(idx));
                    }
					catch (java.lang.Exception __ex)
					{
						if (SBBaseClasses.defaultExceptionHandler(__ex, getInternalObjectID()))
							throw __ex;
					}
                    
                    remaining--;
                } 
                while (remaining > 0);
            }
        }
    }
    
    /**
     * Reloads the object list of the session at index and rebuilds its key entries; cached object
     * instances are cleared first so the reload starts empty.
     */
    public final void refreshObjectList(int index)
    {
        TElPKCS11SessionInfo session;
        
        if (!FOpened)
            throw new EElSSHKeyStorageError(88104, "PKCS#11 storage is not opened");
        
        if ((index < 0) || 
			(((FSessionList.getCount() - 1) < index))) 			
                throw new EElSSHKeyStorageError(88104, "Index out of bounds");
		
		{
            session = (TElPKCS11SessionInfo)FSessionList.getItem(index);
            session.clearObjectInstances();
            session.refreshObjectList();
            refreshKeyContexts(session);
        }
    }
    
    /**
     * index here is a key index into FKeyCtxList, not a session index. The entry's private and
     * public objects are removed from its session by handle, a handle of 0 being skipped, before
     * the entry is freed.
     */
    @Override
    public void remove(int index)
    {
        TElPKCS11SSHKey key;
        long h;
        TElPKCS11SessionInfo sess;
        
        if (!FOpened)
            throw new EElSSHKeyStorageError(88104, "PKCS#11 storage is not opened");
        
        if ((index < 0) || 
			(((FKeyCtxList.getCount() - 1) < index))) 			
            throw new EElSSHKeyStorageError(88104, "Index out of bounds");
		
		{
        FSharedResource.waitToWrite();
        try
        {
            key = (TElPKCS11SSHKey)FKeyCtxList.getItem(index);
            sess = key.FSession;
            h = key.FPrivHandle;
            if (h != 0)
                sess.removeObjectByHandle(h);
            h = key.FPubHandle;
            if (h != 0)
                sess.removeObjectByHandle(h);
            FKeyCtxList.remove(key);
            Object[] temp10 = new Object[1];
			temp10[0] = key;
			SBUtils.freeAndNil(temp10);
			key = (TElPKCS11SSHKey) temp10[0];
        }
        finally
        {
            FSharedResource.done();
        }
        }
    }
    
    /**
     * Only affects sessions opened and paths set afterwards, since open and openSession read the
     * provider at call time.
     */
    public final void setCryptoProvider(TElCustomCryptoProvider value)
    {
        FCryptoProvider = value;
    }
    
    /**
     * Only acts when the boolean view changes: true selects semStandard and false selects
     * semNoMonitoring, so a mode with ordinal 2 is left alone by setMonitorSlotEvents(true).
     */
    public final void setMonitorSlotEvents(boolean value)
    {
        if (getMonitorSlotEvents() != value)
            setSlotEventMonitoringMode(value ?
                TSBPKCS11SlotEventMonitoringMode.semStandard : TSBPKCS11SlotEventMonitoringMode.semNoMonitoring);
    }
    
    public void setOnNotification(TElPKCSNotifyEvent value)
    {
		value.fpcDeepCopy(FOnNotification);
    }
    
    public void setOnSlotEvent(TElPKCSSlotEventEvent value)
    {
		value.fpcDeepCopy(FOnSlotEvent);
    }
    
	public void setPKCS11Options(int value)
	{
		FPKCS11Options = value;
	}

    
	public void setPlatformAlignment(int value)
	{
		FPlatformAlignment = value;
	}

    
	public void setPlatformLongIntSize(int value)
	{
		FPlatformLongIntSize = value;
	}

    
	public void setPlatformPointerSize(int value)
	{
		FPlatformPointerSize = value;
	}

    
	public void setSlotEventMonitoringDelay(int value)
	{
		FSlotEventMonitoringDelay = value;
    }
    
    /**
     * While open, the thread is restarted for the new mode first; startMonitoringThread stops any
     * running thread, so switching to ordinal 0 just stops monitoring.
     */
    public final void setSlotEventMonitoringMode(TSBPKCS11SlotEventMonitoringMode value)
    {
        if (FSlotEventMonitoringMode.fpcOrdinal() != value.fpcOrdinal())
        {
            if (FOpened)
                startMonitoringThread(value);
            FSlotEventMonitoringMode = value;
        }
    }
    
	public void setSynchronizeGUI(boolean value)
	{
		FSynchronizeGUI = value;
	}

    
	public void setTokenAccessMode(TSBPKCS11TokenAccessMode value)
	{
		FTokenAccessMode = value;
	}

    
	public void setTrySingleThreadedMode(boolean value)
	{
    	FTrySingleThreadedMode = value;
	}

    
    /**
     * Any running thread is stopped first. For a non-zero ordinal a new thread is built over
     * FModule with the GUI-sync setting, a flag that is true only for ordinal 2, and the
     * monitoring delay. It is set to free itself on termination and calls handleSlotEvent by name.
     */
    public final void startMonitoringThread(TSBPKCS11SlotEventMonitoringMode value)
    {
        if (FMonitoringThread != null)
            stopMonitoringThread();
            
        switch (value.fpcOrdinal())
        {
            case 0: break;
            default:
                (FMonitoringThread = new TElSlotEventMonitoringThread(FModule, FSynchronizeGUI, 
                    value.fpcOrdinal() == 2, 
                    FSlotEventMonitoringDelay)).
                    setFreeOnTerminate(true);
                ((TElSlotEventMonitoringThread)FMonitoringThread).
                    setOnSlotEvent(new TElSlotEventMonitoringThreadEvent(this,"handleSlotEvent",
                        new Class[]{DestructibleObject.class,int.class}));
                // The thread is created suspended and configured before resume, so its callback is
                // set before any event can arrive.
                FMonitoringThread.resume();
                break;
        }
    }
    
    /**
     * terminate asks the thread to stop and waitFor blocks until it has ended, so no slot event is
     * delivered after this returns; the reference is then dropped because the thread frees itself.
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
    
    
    static {
        // The class initializer calls the helper, which is empty here.
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
}
