/*
 * Abstract base for a provider-owned store of keys and data objects. Subclasses implement
 * creating, opening, closing and deleting a container; adding, acquiring, listing, removing and
 * releasing keys and objects; generating keys and key pairs; locking; and committing, updating or
 * persisting changes. The only state held here is the owning provider and a copy of its unique ID
 * taken at construction. Concrete containers are created reflectively through create, following
 * the same invoker pattern used for keys and objects.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public abstract class  TElCustomCryptoKeyContainer extends TSBBaseObject
{

    /**
     * ACryptoProvider must be non-null, because its FUniqueID is read immediately. The cloneArray
     * result becomes this container's owner identity.
     */
    public TElCustomCryptoKeyContainer(TElCustomCryptoProvider ACryptoProvider)
	{
		super();
FCryptoProvider = ACryptoProvider;
FOwnerUniqueID = SBBufferUtils.cloneArray(ACryptoProvider.FUniqueID);
	}
    protected TElCustomCryptoProvider FCryptoProvider;
    protected byte[]  FOwnerUniqueID;

    public abstract void delete(TElCPParameters APipelineParams);

    public abstract boolean getIsReadOnly();

    public abstract boolean getIsPersistent();


    /**
     * This constructor leaves the provider and owner ID null, so getCryptoProvider returns null
     * until a subclass assigns FCryptoProvider.
     */
    public TElCustomCryptoKeyContainer()
	{
		super();
	}
    public abstract void createNew(boolean AInMemory, String AContainerName, TSBKeyContainerAccessMode AAccessMode, TElCPParameters APipelineParams);
    public abstract String addKey(TElCustomCryptoKey AKey, TElCPParameters APipelineParams);
    public abstract void removeKey(TElCustomCryptoKey AKey, TElCPParameters APipelineParams);
    public abstract TElCustomCryptoKey acquireKey(String AKeyID, TElCPParameters APipelineParams);
    /**
     * Takes an array rather than a single key, which lets an implementation reach and change the
     * caller's reference while releasing it; releaseObject below takes an array for the same
     * reason.
     */
    public abstract void releaseKey(TElCustomCryptoKey[] AKey);
    public abstract String addObject(TElCustomCryptoObject AObject, TElCPParameters APipelineParams);
    public abstract String addObject(byte[]  AData, TElCPParameters APipelineParams);
    public abstract String addObject(byte[] AData, byte[] AContentType, int AStart, int ALength, TElCPParameters APipelineParams);
    
    public abstract String addObject(byte[] AData, TElStream AStream, long ALength, TElCPParameters APipelineParams);
    public abstract void removeObject(TElCustomCryptoObject AObject, TElCPParameters APipelineParams);
    public abstract TElCustomCryptoObject acquireObject(String AObjectID, TElCPParameters APipelineParams);
    public abstract void releaseObject(TElCustomCryptoObject[] AContentType);
    public abstract void commit(TElCPParameters APipelineParams);
    public abstract void update(TElCPParameters APipelineParams);
    
    public abstract void open(String AContainerID, TSBKeyContainerAccessMode AOpenMode, boolean AInMemory, TElCPParameters APipelineParams);
    public abstract void close(TElCPParameters APipelineParams);
    public abstract String getID();
    /**
     * These forms add ASearchMode and AMaxCount to the shorter listObjects and listKeys overloads
     * further down, which take only the list, ID and search path.
     */
    public abstract int listObjects(TElStringList AObjectClasses, byte[]  AObjectID, final String ASearchPath, int ASearchMode, int AMaxCount, TElCPParameters APipelineParams);
    public abstract int listKeys(TElStringList AKeyTypes, final String ASearchPath, int ASearchMode, int AMaxCount, TElCPParameters APipelineParams);
    public abstract int listObjects(TElStringList AObjectClasses, byte[]  AObjectID, final String ASearchPath, TElCPParameters APipelineParams);
    public abstract int listKeys(TElStringList AKeyTypes, final String ASearchPath, TElCPParameters APipelineParams);
    public abstract String generateKey(int AAlgorithm, int ABits, TElCPParameters APipelineParams);
    public abstract void generateKeyPair(int AAlgorithm, int ABits, TSBString APublicKeyID, TSBString APrivateKeyID, TElCPParameters APipelineParams);
    public abstract void addKeyPair(TElCustomCryptoKey APublicKey, TElCustomCryptoKey APrivateKey, TSBString APublicKeyID, TSBString APrivateKeyID, TElCPParameters APipelineParams);
    public abstract void removeKey(String AKeyID, TElCPParameters APipelineParams);
    public abstract void removeObject(String AObjectID, TElCPParameters APipelineParams);
    public abstract void persistentiate(TElCPParameters APipelineParams);
    
    public abstract TElCustomCryptoKeyContainer clone(TElCPParameters APipelineParams);
    public abstract TSBKeyContainerAccessMode getAccessMode();
    public abstract byte[]  getContainerProp(final byte[]  APropId, final byte[]  ADefault);
    public abstract void setContainerProp(byte[]  APropId, byte[]  AValue);

	public abstract boolean supportsAccessMode(TSBKeyContainerAccessMode AMode);

	public abstract byte[] getContainerAttribute(byte[] ID, TSBBoolean Success, byte[] DefaultValue);
    
    public abstract void setContainerAttribute(byte[] ID, byte[] Value, boolean UseHash);

    public abstract void lock();
    
    public abstract void unlock();

    /**
     * Same invoker pattern as the key class, except the reflective result is cast to a container.
     */
    public final static class CreateInvoker extends VirtualClassMethodInvoker {
        public CreateInvoker(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public CreateInvoker(Object targetObj, String methodName, Class[] argTypes) {
            super(targetObj, methodName, argTypes);
        }

        public CreateInvoker() {
        }

        public final TElCustomCryptoKeyContainer invoke(TElCustomCryptoProvider AProvider) {
            return (TElCustomCryptoKeyContainer) invokeObjectFunc(new Object[]{AProvider});
        }
    }
    /**
     * Binds create__fpcvirtualclassmethod__ on obj with the (Class, provider) signature,
     * deep-copies that binding into the invoker that is actually called, and passes the provider.
     * If obj resolves to the base version below, the result is null.
     */
    public static TElCustomCryptoKeyContainer create(final Class obj, TElCustomCryptoProvider AProvider){
        CreateInvoker invoker = new CreateInvoker();
        CreateInvoker init = new CreateInvoker(obj, "create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class, TElCustomCryptoProvider.class});
        init.fpcDeepCopy(invoker);

        return invoker.invoke(AProvider);
    }
    public static TElCustomCryptoKeyContainer create__fpcvirtualclassmethod__(final Class obj, TElCustomCryptoProvider AProvider){
        return null;
    }

    public static void fpc_init_typed_consts_helper()
	{
	}
    public TElCustomCryptoProvider getCryptoProvider() {
    	return FCryptoProvider;
    }
    public abstract void clearKeys();
    public abstract void clearObjects();
    static {
        fpc_init_typed_consts_helper();
    }
    
    
}
