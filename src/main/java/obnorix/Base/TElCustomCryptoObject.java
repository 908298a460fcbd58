/*
 * Abstract base for a data object held by a provider, such as one added to a key container.
 * Subclasses implement reading and writing its bytes through arrays or streams, its properties and
 * attributes, cloning, and the persist, update and commit calls. It keeps the owning provider, a
 * copy of the provider's unique ID and a container reference that this class never assigns.
 * Concrete objects are built reflectively through create.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public abstract class  TElCustomCryptoObject extends TSBBaseObject
{

    /**
     * This reads ACryptoProvider.FUniqueID at once, so the provider must be non-null.
     */
    public TElCustomCryptoObject(TElCustomCryptoProvider ACryptoProvider)
	{
		super();
        FCryptoProvider = ACryptoProvider;
        FOwnerUniqueID = SBBufferUtils.cloneArray(ACryptoProvider.FUniqueID);
	}
    protected TElCustomCryptoProvider FCryptoProvider;
    protected byte[]  FOwnerUniqueID;

    /**
     * Not set anywhere in this class, so getKeyContainer returns null unless a subclass assigns
     * it.
     */
    protected TElCustomCryptoKeyContainer FKeyContainer;

    public abstract long getSize();



    /**
     * The object type is the SB_OBJPROP_OBJECT_TYPE property, with an empty array as the default
     * when the subclass has no value for it.
     */
    public final byte[]  getObjectType()
	{
		return getObjectProp(TByteArrayConst.assign_2(SBCryptoProv.SB_OBJPROP_OBJECT_TYPE), SBUtils.emptyArray());
	}


    public TElCustomCryptoObject()
	{
		super();
	}
    public abstract void clear();
    public abstract byte[] getData();
    public abstract void getData(TElStream AStream);
    public abstract void putData(byte[]  Data, int StartIndex, int Length);
    public abstract void putData(TElStream AStream);
    public abstract byte[]  getObjectProp(final byte[]  APropId, final byte[]  ADefault);
    public abstract void setObjectProp(byte[]  APropId, byte[]  AValue);
	public abstract byte[] getObjectAttribute(byte[] ID, TSBBoolean Success, byte[] DefaultValue);

	public abstract void setObjectAttribute(byte[] ID, byte[] Value, boolean UseHash);

    public abstract TElCustomCryptoObject clone(TElCPParameters APipelineParams);
    public abstract String getObjectHandle();
    public abstract void reset();

    public abstract void persistentiate(TElCPParameters APipelineParams);
    public abstract void update(TElCPParameters APipelineParams);
    public abstract void commit(TElCPParameters APipelineParams);
    public abstract boolean getIsPersistent();
    public abstract boolean getIsExportable();
    public final static class CreateInvoker extends VirtualClassMethodInvoker {
        public CreateInvoker(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public CreateInvoker(Object targetObj, String methodName, Class[] argTypes) {
            super(targetObj, methodName, argTypes);
        }

        public CreateInvoker() {
        }

        public final TElCustomCryptoObject invoke(TElCustomCryptoProvider AProvider) {
            return (TElCustomCryptoObject) invokeObjectFunc(new Object[]{AProvider});
        }
    }
    /**
     * Resolves create__fpcvirtualclassmethod__ on obj with a (Class, provider) signature and
     * invokes it with the provider. The base version below returns null.
     */
    public static TElCustomCryptoObject create(final Class obj, TElCustomCryptoProvider AProvider){
        CreateInvoker invoker = new CreateInvoker();
        CreateInvoker init = new CreateInvoker(obj, "create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class, TElCustomCryptoProvider.class});
        init.fpcDeepCopy(invoker);

        return invoker.invoke(AProvider);
    }
    public static TElCustomCryptoObject create__fpcvirtualclassmethod__(final Class obj, TElCustomCryptoProvider AProvider){
        return null;
    }

    public static void fpc_init_typed_consts_helper()
	{
	}
    public TElCustomCryptoProvider getCryptoProvider() {    	return FCryptoProvider;    }
    public TElCustomCryptoKeyContainer getKeyContainer() {    	return FKeyContainer;    }
    static {
        fpc_init_typed_consts_helper();
    }
    
    
}
