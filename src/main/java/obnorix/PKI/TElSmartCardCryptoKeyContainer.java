/*
 * Implements a smart-card key container on top of TElCustomCryptoKeyContainer that stands for a
 * single unnamed container: open accepts only a null or empty name and sets FOpened, and nearly
 * every key or object operation calls checkOpened first, so open must come before them and close
 * ends them. Add, generate and list calls are routed by key algorithm or object type to abstract
 * hooks that a concrete card class supplies, while deletion and release go back to the owning
 * FCryptoProvider. Listing funnels through conditionallyListObjects with a condition callback
 * chosen by name. FLock is taken by lock and returned by unlock.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElCustomCryptoKeyContainer;
import obnorix.Base.TElCustomCryptoObject;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBKeyContainerAccessMode;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBString;

public abstract class TElSmartCardCryptoKeyContainer extends TElCustomCryptoKeyContainer
{
    /**
     * Write lock on the container; lock waits for write access through it and unlock calls done,
     * so the two calls must be paired.
     */
    protected TElSharedResource FLock;
    /**
     * Set by open, cleared by close, and tested by checkOpened before most operations.
     */
    protected boolean FOpened;
    /**
     * Copied from open's ReadOnly argument; in this class it is only read back by getIsReadOnly.
     */
    protected boolean FReadOnly;
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    /**
     * Starts closed and writable with a fresh lock; open must still be called before keys or
     * objects can be used.
     */
    public TElSmartCardCryptoKeyContainer(TElCustomCryptoProvider ACryptoProvider)
    {
        super(ACryptoProvider);
        FOpened = false;
        FReadOnly = false;
        FLock = new TElSharedResource();
    }
    
    @Override
    public void Destroy()
    {
        // freeAndNil receives the lock in a one-slot array, and the field is reassigned from that
        // slot so it holds whatever freeAndNil leaves there before the base class is destroyed.
        Object[] os = {FLock};
        SBUtils.freeAndNil(os);
        FLock = (TElSharedResource) os[0];
        super.Destroy();
    }
    
    @Override
    public String addKey(TElCustomCryptoKey Key, TElCPParameters Parameters)
    {
        String result = "";
        checkOpened();
        // Routing is by the key's algorithm: symmetric keys go to addSymmetricKey, public-key
        // algorithms go to addPublicKey, and anything else raises the wrong-key-type error; the
        // result is the name returned by the chosen hook.
        if (SBConstants.isSymmetricKeyAlgorithm(Key.getAlgorithm()))
        {
            result = addSymmetricKey(Key, Parameters);
        }
        else if (SBConstants.isPublicKeyAlgorithm(Key.getAlgorithm()))
        {
            result = addPublicKey(Key, Parameters);
        }
        else
        {
            throw new EElSmartCardCryptoProviderError(88103, 
            "Wrong key type");
        }
        return result;
    }
    
    public abstract String addSymmetricKey(TElCustomCryptoKey Key, TElCPParameters Parameters);
    
    public abstract String addPublicKey(TElCustomCryptoKey Key, TElCPParameters Parameters);
    
    public abstract void addPublicKeyPair(TElCustomCryptoKey PublicKey, TElCustomCryptoKey PrivateKey, 
    TSBString PublicKeyName, TSBString PrivateKeyName, TElCPParameters Parameters);
    //  Dispatches to create__fpcvirtualclassmethod__ of the given class
    public static TElSmartCardCryptoKeyContainer create(
    Class _self, TElCustomCryptoProvider ACryptoProvider)
    {
        // The invoker is bound to _self and the method name, then copied into Invoker with
        // fpcDeepCopy, so the call reaches the class that _self names, with the provider as
        // argument.
        CreateInvoker Invoker = new CreateInvoker();
        new CreateInvoker(_self, "create__fpcvirtualclassmethod__", 
        new Class[]{Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(Invoker);
        return Invoker.invoke(ACryptoProvider);
    }
    /**
     * Returns null at this level; no instance is built here.
     */
    public static TElSmartCardCryptoKeyContainer create__fpcvirtualclassmethod__(
    Class _self, TElCustomCryptoProvider ACryptoProvider)
    {
        TElSmartCardCryptoKeyContainer result = null;
        return result;
    }
    
    @Override
    public void addKeyPair(TElCustomCryptoKey PublicKey, TElCustomCryptoKey PrivateKey, TSBString PublicKeyName, 
    TSBString PrivateKeyName, TElCPParameters Parameters)
    {
        // Unlike addKey, no algorithm check is made here; once the container is open, the pair
        // goes straight to addPublicKeyPair.
        checkOpened();
        addPublicKeyPair(PublicKey, PrivateKey, PublicKeyName, PrivateKeyName, Parameters);
    }
    
    @Override
    public void clearKeys()
    {
        checkOpened();
        TElStringList KeyList = new TElStringList();
        try
        {
            // An empty context and null parameters make listKeys forward its defaults of MaxLength
            // 0 and MaxLines -1, with entries filtered by keyObjectConditionFunc.
            listKeys(KeyList, "", null);
            int KeyCount = KeyList.getCount();
            for (int I = 0, _for_to = KeyCount - 1; I <= _for_to; I++)
            {
                //  failures on single keys are ignored
                try
                {
                    TElCustomCryptoKey Key = acquireKey(KeyList.getString(I), null);
                    // A name that no longer resolves gives a null key and is skipped rather than
                    // passed to removeKey.
                    if (Key != null)
                    {
                        removeKey(Key, null);
                    }
                    
                }
                catch (Throwable e)
                {
                }
                
            }
        }
        finally
        {
            // The name list is freed even when listing itself throws; errors on single keys never
            // reach this point because the inner catch absorbs them.
            Object[] os = {KeyList};
            SBUtils.freeAndNil(os);
        }
        
    }
    
    @Override
    public void clearObjects()
    {
        checkOpened();
        TElStringList ObjList = new TElStringList();
        try
        {
            // An empty object type and an empty context list objects through
            // nonKeyObjectConditionFunc; each name is then acquired and deleted, the same way
            // clearKeys handles keys.
            listObjects(ObjList, SBUtils.emptyArray(), "", null);
            int ObjCount = ObjList.getCount();
            for (int I = 0, _for_to = ObjCount - 1; I <= _for_to; I++)
            {
                //  failures on single objects are ignored
                try
                {
                    TElCustomCryptoObject Obj = acquireObject(ObjList.getString(I), null);
                    if (Obj != null)
                    {
                        removeObject(Obj, null);
                    }
                    
                }
                catch (Throwable e)
                {
                }
                
            }
        }
        finally
        {
            Object[] os = {ObjList};
            SBUtils.freeAndNil(os);
        }
        
    }
    
    @Override
    public TElCustomCryptoKeyContainer clone(TElCPParameters Parameters)
    {
        // This class refuses cloning with an error.
        throw new EElSmartCardCryptoProviderError(88122, 
        "Cannot clone this container");
    }
    
    @Override
    public void close(TElCPParameters Parameters)
    {
        // Closing an unopened container throws; closing clears only FOpened and leaves FReadOnly
        // and FLock as they are.
        checkOpened();
        FOpened = false;
    }
    
    /**
     * Does nothing in this class, as do persistentiate and update.
     */
    @Override
    public void commit(TElCPParameters Parameters)
    {
    }
    
    /**
     * Fills Names with entries accepted by ConditionFunc; listKeys and listObjects both reduce to
     * this call and differ only in the callback and the object type they pass.
     */
    public abstract int conditionallyListObjects(TElStringList Names, byte[] ObjectType, String 
    ContextName, int MaxLength, int MaxLines, TSBSmartCardConditionalListFunc ConditionFunc, 
    TElCPParameters Parameters);
    
    /**
     * Raises unsupported-operation unless a subclass overrides it; addObject routes X.509
     * certificate buffers here.
     */
    public String createCertificateObject(byte[] Buffer, int Index, int Count, 
    TElCPParameters Parameters)
    {
        throw new EElSmartCardCryptoProviderError(88067, "Unsupported operation");
    }
    
    /**
     * Same as createCertificateObject, for buffers of the data object type.
     */
    public String createDataObject(byte[] Buffer, int Index, int Count, TElCPParameters Parameters)
    {
        throw new EElSmartCardCryptoProviderError(88067, "Unsupported operation");
    }
    
    @Override
    public void createNew(boolean OpenIfExists, String ContainerName, TSBKeyContainerAccessMode AccessMode, 
    TElCPParameters Parameters)
    {
        // Containers cannot be created or deleted through this class; both createNew and delete
        // raise feature-not-available.
        throw new EElSmartCardCryptoProviderError(88066, "Feature not available");
    }
    
    @Override
    public void delete(TElCPParameters Parameters)
    {
        throw new EElSmartCardCryptoProviderError(88066, "Feature not available");
    }
    
    @Override
    public String generateKey(int Algorithm, int KeySize, TElCPParameters Parameters)
    {
        String result = "";
        checkOpened();
        // Only symmetric algorithms are generated here; public-key algorithms go through
        // generateKeyPair, which applies the opposite check.
        if (SBConstants.isSymmetricKeyAlgorithm(Algorithm))
        {
            result = generateSymmetricKey(Algorithm, KeySize, Parameters);
        }
        else
        {
            throw new EElSmartCardCryptoProviderError(88103, 
            "Wrong key type");
        }
        return result;
    }
    
    public abstract String generateSymmetricKey(int Algorithm, int KeySize, TElCPParameters Parameters);
    
    @Override
    public void generateKeyPair(int Algorithm, int KeySize, TSBString PublicKeyName, TSBString PrivateKeyName, 
    TElCPParameters Parameters)
    {
        checkOpened();
        if (SBConstants.isPublicKeyAlgorithm(Algorithm))
        {
            generatePublicKeyPair(Algorithm, KeySize, PublicKeyName, PrivateKeyName, Parameters);
        }
        else
        {
            throw new EElSmartCardCryptoProviderError(88103, 
            "Wrong key type");
        }
        
    }
    
    public abstract void generatePublicKeyPair(int Algorithm, int KeySize, TSBString PublicKeyName, TSBString 
    PrivateKeyName, TElCPParameters Parameters);
    
    @Override
    public TSBKeyContainerAccessMode getAccessMode()
    {
        // Reports instant mode whatever mode was passed to open.
        TSBKeyContainerAccessMode result = TSBKeyContainerAccessMode.kcamInstant;
        return result;
    }
    
    @Override
    public byte[] getContainerAttribute(byte[] AttrName, TSBBoolean CanAlter, byte[] Dummy)
    {
        // No attributes are stored: the caller's Dummy array comes back unchanged, and CanAlter is
        // overwritten with false through fpcDeepCopy.
        byte[] result = Dummy;
        TSBBoolean.assign(false).fpcDeepCopy(CanAlter);
        return result;
    }
    
    @Override
    public byte[] getContainerProp(byte[] AttrName, byte[] Dummy)
    {
        // Returns Dummy as is, like getContainerAttribute.
        byte[] result = Dummy;
        return result;
    }
    
    @Override
    public boolean getIsPersistent()
    {
        boolean result = false;
        // The initial false is overwritten, so the container is reported as persistent whether or
        // not it is open.
        result = true;
        return result;
    }
    
    @Override
    public boolean getIsReadOnly()
    {
        boolean result = false;
        result = FReadOnly;
        return result;
    }
    
    /**
     * Callback for key listing; listKeys finds it by this name string and this exact parameter
     * list, so renaming it or changing its signature breaks the lookup at run time rather than at
     * compile time.
     */
    public abstract boolean keyObjectConditionFunc(DestructibleObject Accum, DestructibleObject Context, 
    byte[] Entry, DestructibleObject Param, TSBObject EntryIndex, TElCPParameters Parameters);
    
    /**
     * Counterpart used by listObjects; the same by-name lookup applies.
     */
    public abstract boolean nonKeyObjectConditionFunc(DestructibleObject Accum, DestructibleObject Context, 
    byte[] Entry, DestructibleObject Param, TSBObject EntryIndex, TElCPParameters Parameters);
    
    @Override
    public void lock()
    {
        checkOpened();
        // Blocks until write access is granted; the matching unlock must run while the container
        // is still open, because unlock checks FOpened before it calls done.
        FLock.waitToWrite();
    }
    
    @Override
    public void open(String ContainerName, TSBKeyContainerAccessMode AccessMode, boolean ReadOnly, 
    TElCPParameters Parameters)
    {
        // Only the unnamed container exists, so any non-empty name fails: open("", ...) or
        // open(null, ...) proceeds, while open("keys", ...) raises key-container-not-found.
        if (!((ContainerName == null) || (ContainerName.length() == 0)))
        {
            throw new EElSmartCardCryptoProviderError(88114, 
            "Key container not found");
        }
        // Accepts access-mode ordinals 0 and 2 only, the same set supportsAccessMode reports; the
        // two switches must be kept in step.
        switch (AccessMode.fpcOrdinal())
        {
            case 0 :
            case 2 :
            {
                break;
            }
            default :
            {
                throw new EElSmartCardCryptoProviderError(88115, 
                "Unsupported key container access mode");
            }
        
        }
        // Calling open again on an open container is allowed and simply replaces FReadOnly.
        FOpened = true;
        FReadOnly = ReadOnly;
    }
    
    @Override
    public void persistentiate(TElCPParameters Parameters)
    {
    }
    
    @Override
    public void releaseKey(TElCustomCryptoKey []_key)
    {
        checkOpened();
        // Only keys acquired from this container may be released here: the key must be a
        // TElSmartCardCryptoKey whose FKeyContainer is this object.
        if (!(_key[0] instanceof TElSmartCardCryptoKey) || 
            ((TElSmartCardCryptoKey)_key[0]).FKeyContainer != this)
        {
            throw new EElSmartCardCryptoProviderError(88118, 
            "Key does not originate from this key container object");
        }
        ((TElSmartCardCryptoKey)_key[0]).FKeyContainer = null;
        // The key is detached from this container first, then the provider releases it through the
        // same one-element array the caller passed in.
        FCryptoProvider.releaseKey(_key);
    }
    
    @Override
    public void releaseObject(TElCustomCryptoObject []_object)
    {
        checkOpened();
        // Mirrors releaseKey for objects, checking with getKeyContainer and detaching with
        // setKeyContainer(null) before the provider releases the object.
        if (!(_object[0] instanceof TElSmartCardCryptoObject) || 
            ((TElSmartCardCryptoObject)_object[0]).getKeyContainer() != this)
        {
            throw new EElSmartCardCryptoProviderError(88121, 
            "Object was not acquired from this container");
        }
        ((TElSmartCardCryptoObject)_object[0]).setKeyContainer(null);
        FCryptoProvider.releaseObject(_object);
    }
    
    /**
     * Attribute and property writes are ignored.
     */
    @Override
    public void setContainerAttribute(byte[] AttrName, byte[] AttrValue, boolean CanAlter)
    {
    }
    
    @Override
    public void setContainerProp(byte[] AttrName, byte[] AttrValue)
    {
    }
    
    @Override
    public boolean supportsAccessMode(TSBKeyContainerAccessMode AccessMode)
    {
        boolean result = false;
        // Ordinals 0 and 2 return true and any other mode returns false; open accepts exactly the
        // same set.
        switch (AccessMode.fpcOrdinal())
        {
            case 0 :
            case 2 :
            {
                return true;
            }
            default :
            {
                break;
            }
        
        }
        result = false;
        return result;
    }
    
    @Override
    public void unlock()
    {
        checkOpened();
        // Releases the write access taken by lock.
        FLock.done();
    }
    
    @Override
    public void update(TElCPParameters Parameters)
    {
    }
    
    public final void checkOpened()
    {
        // Guard used by nearly every operation; the error is raised until open has succeeded and
        // again after close.
        if (!FOpened)
        {
            throw new EElSmartCardCryptoProviderError(88116, 
            "Container not opened");
        }
        
    }
    
    @Override
    public String addObject(byte[] ObjectType, byte[] Buffer, int Index, int Count, TElCPParameters Parameters)
    {
        String result = "";
        checkOpened();
        // Object types are matched by byte content, not by reference; only the certificate and
        // data types are handled, and anything else raises unsupported-object-type.
        if (SBBufferUtils.compareContent(ObjectType, SBCryptoProv.SB_OBJTYPE_X509CERTIFICATE))
        {
            result = createCertificateObject(Buffer, Index, Count, Parameters);
        }
        else if (SBBufferUtils.compareContent(ObjectType, SBCryptoProv.SB_OBJTYPE_DATA))
        {
            result = createDataObject(Buffer, Index, Count, Parameters);
        }
        else
        {
            throw new EElSmartCardCryptoProviderError(88123, 
            "Unsupported object type");
        }
        return result;
    }
    
    @Override
    public String addObject(byte[] ObjectType, TElCPParameters Parameters)
    {
        String result = "";
        checkOpened();
        // Creates an object with no content: an empty buffer with Index 0 and Count 0.
        result = addObject(ObjectType, SBUtils.emptyArray(), 0, 0, Parameters);
        return result;
    }
    
    @Override
    public String addObject(TElCustomCryptoObject AnObject, TElCPParameters Parameters)
    {
        String result = "";
        checkOpened();
        TElStream TempStream = new TElMemoryStream();
        try
        {
            // The object serialises into a memory stream, and the position must be rewound to 0
            // before reading; otherwise the stream sits at its end and no bytes would be copied.
            AnObject.getData(TempStream);
            TempStream.setPosition(0L);
            result = addObject(AnObject.getObjectType(), TempStream, SBStreams.streamSize(TempStream), 
            Parameters);
        }
        finally
        {
            // The temporary stream is freed whether or not the add succeeds.
            Object[] os = {TempStream};
            SBUtils.freeAndNil(os);
        }
        
        return result;
    }
    
    @Override
    public String addObject(byte[] ObjectType, TElStream Stream, long Count, TElCPParameters Parameters)
    {
        String result = "";
        byte[] DataArr = new byte[0];
        // The buffer length is the smaller of the bytes remaining and Count, or all remaining
        // bytes when Count is negative: with 40 bytes left, Count 100 gives 40, Count 10 gives 10
        // and Count -1 gives 40.
        DataArr = (byte[]) ArrayHelper.resize(DataArr, new byte[(int) ((Count >= 0) ? 
        SBUtils.min(SBStreams.streamBytesRemaining(Stream), Count) : SBStreams.streamBytesRemaining(Stream))], 
        false, true);
        try
        {
            // This overload does no open check of its own; the byte-array overload it calls makes
            // the check, so the stream has already been read when a closed container is reported.
            Stream.read(DataArr, 0, (DataArr != null) ? DataArr.length : 0);
            result = addObject(ObjectType, DataArr, 0, (DataArr != null) ? DataArr.length : 0, Parameters);
        }
        finally
        {
            // The buffer goes to releaseArray through a one-slot array in finally, so it is
            // released even when the add throws.
            byte[][] DataRef = new byte[1][];
            ArrayHelper.initArray(DataRef, 0);
            DataRef[0] = DataArr;
            SBUtils.releaseArray(DataRef);
        }
        
        return result;
    }
    
    @Override
    public int listKeys(TElStringList Names, String ContextName, int MaxLength, int MaxLines, 
    TElCPParameters Parameters)
    {
        int result = 0;
        // Key listing passes an empty object type and lets keyObjectConditionFunc decide which
        // entries count as keys.
        result = conditionallyListObjects(Names, SBUtils.emptyArray(), ContextName, MaxLength, 
        MaxLines, new TSBSmartCardConditionalListFunc(this, "keyObjectConditionFunc", 
        new Class[]{DestructibleObject.class, DestructibleObject.class, byte[].class,
        DestructibleObject.class, TSBObject.class, TElCPParameters.class}), Parameters);
        return result;
    }
    
    @Override
    public int listKeys(TElStringList Names, String ContextName, TElCPParameters Parameters)
    {
        int result = 0;
        // MaxLength 0 and MaxLines -1 are forwarded unchanged to conditionallyListObjects.
        result = listKeys(Names, ContextName, 0, -1, Parameters);
        return result;
    }
    
    @Override
    public int listObjects(TElStringList Names, byte[] ObjectType, String ContextName, int MaxLength, 
    int MaxLines, TElCPParameters Parameters)
    {
        int result = 0;
        // Entries are filtered by the caller's ObjectType and by nonKeyObjectConditionFunc.
        result = conditionallyListObjects(Names, ObjectType, ContextName, MaxLength, MaxLines, 
        new TSBSmartCardConditionalListFunc(this, "nonKeyObjectConditionFunc", 
        new Class[]{DestructibleObject.class, DestructibleObject.class, byte[].class,
        DestructibleObject.class, TSBObject.class, TElCPParameters.class}), Parameters);
        return result;
    }
    
    @Override
    public int listObjects(TElStringList Names, byte[] ObjectType, String ContextName, TElCPParameters Parameters)
    {
        int result = 0;
        result = listObjects(Names, ObjectType, ContextName, 0, -1, Parameters);
        return result;
    }
    
    @Override
    public void removeKey(String Name, TElCPParameters Parameters)
    {
        checkOpened();
        // The name is first resolved with acquireKey, and the resulting key is deleted by the
        // provider through a one-element array.
        TElCustomCryptoKey Key = acquireKey(Name, null);
        FCryptoProvider.deleteKey(new TElCustomCryptoKey[]{Key});
    }
    
    @Override
    public void removeKey(TElCustomCryptoKey Key, TElCPParameters Parameters)
    {
        checkOpened();
        // Deletion is done by the provider, not by the container.
        FCryptoProvider.deleteKey(new TElCustomCryptoKey[]{Key});
    }
    
    @Override
    public void removeObject(String Name, TElCPParameters Parameters)
    {
        checkOpened();
        // Same as removeKey by name: resolve with acquireObject, then let the provider delete the
        // object.
        TElCustomCryptoObject Obj = acquireObject(Name, null);
        FCryptoProvider.deleteObject(new TElCustomCryptoObject[]{Obj});
    }
    
    @Override
    public void removeObject(TElCustomCryptoObject AnObject, TElCPParameters Parameters)
    {
        checkOpened();
        FCryptoProvider.deleteObject(new TElCustomCryptoObject[]{AnObject});
    }
    
    //  Initialization
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    /**
     * Leaves FLock null and FOpened false; only the provider constructor creates the lock.
     */
    public TElSmartCardCryptoKeyContainer()
    {
    }
    
    public static final class CreateInvoker extends VirtualClassMethodInvoker
    {
        public CreateInvoker(MethodRecord Method)
        {
            super(Method);
        }
        
        public CreateInvoker(Object Target, String MethodName, Class[] ParamTypes)
        {
            super(Target, MethodName, ParamTypes);
        }
        
        public CreateInvoker()
        {
        }
        
        public final TElSmartCardCryptoKeyContainer invoke(TElCustomCryptoProvider ACryptoProvider)
        {
            return (TElSmartCardCryptoKeyContainer) invokeObjectFunc(new Object[]{ACryptoProvider});
        }
    }
}
