/*
 * Holds SRP key-exchange state in one TSRPContext, created by every constructor and destroyed in
 * Destroy, and exposes its big-number fields as byte arrays. Values arrive either as verifier data
 * (loadPublic with N, G, salt and V, which also runs srpServerInit, or loadVerifier, which does
 * not) or as public values with B through loadPublicValues, while the client's A is loaded on its
 * own. prepareServerKeyParam hands the context to the TLS server pre-key step. The static create
 * overloads find a static create__fpcvirtualclassmethod__ on the given class through the nested
 * invoker classes and call it, so the class passed in decides what gets built.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElSRPKeyMaterial extends TElPublicKeyMaterial 
{
    /**
     * All getters, loaders and assign read or write this context; clone gives the copy its own
     * context rather than sharing this one.
     */
    protected TSRPContext FSRPContext;
    
    static {
        fpc_init_typed_consts_helper();
    }
    
    public TElSRPKeyMaterial()
    {
        super(null);
        SBSRP.srpInitContext(FSRPContext = new TSRPContext());
    }
    
    /**
     * Binds a CreateDefault to aClass's matching factory, copies that binding into method with
     * fpcDeepCopy, then invokes it; the result is whatever that class's factory returns.
     */
    public static TElSRPKeyMaterial create(Class aClass) {
        CreateDefault method;
        TElSRPKeyMaterial result;
        method = null;
        method = new CreateDefault();
        
        new CreateDefault(aClass, "create__fpcvirtualclassmethod__", 
            new Class[] { Class.class} ).fpcDeepCopy(method);
        
        result = method.invoke();
        return result;
    }
    
    /**
     * Factory reached by create(Class) when aClass is this class.
     */
    public static TElSRPKeyMaterial create__fpcvirtualclassmethod__(Class aClass) {
        return new TElSRPKeyMaterial();
    }
    
    public TElSRPKeyMaterial(TElCustomCryptoKey AKey, TElCustomCryptoProvider AProvider)
    {
        super(AProvider);
        SBSRP.srpInitContext(FSRPContext = new TSRPContext());
    }
    
    /**
     * Same dispatch as create(Class), but the bound factory also receives the provider.
     */
    public static TElSRPKeyMaterial create(Class aClass, 
        TElCustomCryptoProvider AProvider) 
    {
        CreateWithProvider method;
        TElSRPKeyMaterial result;
        method = null;
        method = new CreateWithProvider();
        
        new CreateWithProvider(aClass, "create__fpcvirtualclassmethod__", 
            new Class[] { Class.class, TElCustomCryptoProvider.class} ).fpcDeepCopy(method);
        
        result = method.invoke(AProvider);
        return result;
    }
    
    public static TElSRPKeyMaterial create__fpcvirtualclassmethod__(Class aClass, 
        TElCustomCryptoProvider AProvider) 
    {
        return new TElSRPKeyMaterial(AProvider);
    }
    
    /**
     * Sets N, G, salt and V and then runs srpServerInit on the context. It returns true in every
     * case.
     */
    public final boolean loadPublic(byte[] NBytes, byte[] GBytes, byte[] SaltBytes, byte[] VBytes) 
    {
        SBSRP.lInitBytes(FSRPContext.N, NBytes);
        // The salt is cloned, so later changes to the caller's array do not reach the context.
        FSRPContext.Salt = SBBufferUtils.cloneArray(SaltBytes);
        SBSRP.lInitBytes(FSRPContext.G, GBytes);
        SBSRP.lInitBytes(FSRPContext.V, VBytes);
        SBSRP.srpServerInit(FSRPContext);
        return true;
    }
    
    public TElSRPKeyMaterial(TElCustomCryptoProvider AProvider)
    {
        super(AProvider);
        SBSRP.srpInitContext(FSRPContext = new TSRPContext());
    }
    
    /**
     * Same dispatch again, passing both the provider manager and the provider to the bound
     * factory.
     */
    public static TElSRPKeyMaterial create(Class aClass, 
        TElCustomCryptoProviderManager AProviderManager, TElCustomCryptoProvider AProvider) 
    {
        CreateWithManagerAndProvider method;
        TElSRPKeyMaterial result;
        method = null;
        method = new CreateWithManagerAndProvider();
        
        new CreateWithManagerAndProvider(aClass, "create__fpcvirtualclassmethod__", 
            new Class[] { Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class} ).fpcDeepCopy(method);
        
        result = method.invoke(AProviderManager, AProvider);
        return result;
    }
    
    public static TElSRPKeyMaterial create__fpcvirtualclassmethod__(Class aClass, 
        TElCustomCryptoProviderManager AProviderManager, TElCustomCryptoProvider AProvider) 
    {
        return new TElSRPKeyMaterial(AProviderManager, AProvider);
    }
    
    public TElSRPKeyMaterial(TElCustomCryptoProviderManager AProviderManager, TElCustomCryptoProvider AProvider)
    {
        super(AProviderManager, AProvider);
        SBSRP.srpInitContext(FSRPContext = new TSRPContext());
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    public void Destroy()
    {
        SBSRP.srpDestroyContext(FSRPContext);
        super.Destroy();
    }
    
    /**
     * Copies every field by turning each number from the source into bytes with its getter and
     * reading those bytes into this context. Source key material of any other type throws
     * EElPublicKeyCryptoError.
     */
    public void assign(TElKeyMaterial srcKeyMaterial) 
    {
        TElSRPKeyMaterial km;
        
        if (!(srcKeyMaterial instanceof TElSRPKeyMaterial))
           throw new EElPublicKeyCryptoError("Invalid key material type");
           
        km = (TElSRPKeyMaterial)srcKeyMaterial;
        SBSRP.lInitBytes(FSRPContext.N, km.getN());
        FSRPContext.Salt = SBBufferUtils.cloneArray(km.getSalt());
        SBSRP.lInitBytes(FSRPContext.G, km.getG());
        SBSRP.lInitBytes(FSRPContext.X, km.getX());
        SBSRP.lInitBytes(FSRPContext.A, km.getA());
        SBSRP.lInitBytes(FSRPContext.K, km.getK());
        SBSRP.lInitBytes(FSRPContext.A_Small, km.getA_small());
        SBSRP.lInitBytes(FSRPContext.B, km.getB());
        SBSRP.lInitBytes(FSRPContext.B_Small, km.getB_small());
        SBSRP.lInitBytes(FSRPContext.V, km.getV());
        SBSRP.lInitBytes(FSRPContext.U, km.getU());
        SBSRP.lInitBytes(FSRPContext.S, km.getS());

        // Set whether or not the source context was itself marked initialized.
        FSRPContext.Initialized = true;
    }
    
    /**
     * The copy shares this object's provider but gets its own context, filled by assign.
     */
    public Object clone() 
    {
        TElSRPKeyMaterial newKm;

        newKm = new TElSRPKeyMaterial(FProvider);
        newKm.assign(this);
        return newKm;
    }
    
    public final byte[] getA() 
    {
        return SBSRP.lIntToBytes(FSRPContext.A);
    }
    
    public final byte[] getA_small() 
    {
        return SBSRP.lIntToBytes(FSRPContext.A_Small);
    }
    
    public final byte[] getB() 
    {
        return SBSRP.lIntToBytes(FSRPContext.B);
    }
    
    public final byte[] getB_small() 
    {
        return SBSRP.lIntToBytes(FSRPContext.B_Small);
    }
    
    public final byte[] getG() 
    {
        return SBSRP.lIntToBytes(FSRPContext.G);
    }
    
    public final byte[] getK() 
    {
        return SBSRP.lIntToBytes(FSRPContext.K);
    }
    
    public final byte[] getN() 
    {
        return SBSRP.lIntToBytes(FSRPContext.N);
    }
    
    /**
     * S is encoded with srpLIntToBytesImplicit, unlike the other numbers, which go through
     * lIntToBytes.
     */
    public final byte[] getS() 
    {
        return SBSRP.srpLIntToBytesImplicit(FSRPContext.S);
    }
    
    /**
     * Returns the stored array itself, not a copy, so a caller that changes it changes the
     * context's salt.
     */
    public final byte[] getSalt() 
    {
        return FSRPContext.Salt;
    }
    
    public final byte[] getU() 
    {
        return SBSRP.lIntToBytes(FSRPContext.U);
    }
    
    public final byte[] getV() 
    {
        return SBSRP.lIntToBytes(FSRPContext.V);
    }
    
    public final byte[] getX() 
    {
        return SBSRP.lIntToBytes(FSRPContext.X);
    }
    
    public final void loadClientPublicValue(byte[] value) 
    {
        // pointerToLInt works through a one-element array so it may replace the TLInt, and the
        // result is written back to A.
        TLInt[] v = new TLInt[1];
        v[0] = FSRPContext.A;
        SBMath.pointerToLInt(v, value, (value!= null) ? value.length : 0);
        FSRPContext.A = v[0];
    }
    
    public final boolean loadPublic(byte[] AKeyBlob) 
    {
        return false;
    }
    
    /**
     * Stores N, G, salt and B; unlike loadPublic, no server initialization runs here.
     */
    public final void loadPublicValues(byte[] NBytes, byte[] GBytes, byte[] SaltBytes, byte[] Bbytes) 
    {
        TLInt[] v = new TLInt[1];
        v[0] = FSRPContext.N;
        SBMath.pointerToLInt(v, NBytes, (NBytes!= null) ? NBytes.length : 0);
        FSRPContext.N = v[0];

        v[0] = FSRPContext.G;
        SBMath.pointerToLInt(v, GBytes, (GBytes!= null) ? GBytes.length : 0);
        FSRPContext.G = v[0];

        FSRPContext.Salt = SBBufferUtils.cloneArray(SaltBytes);

        v[0] = FSRPContext.B;
        SBMath.pointerToLInt(v, Bbytes, (Bbytes!= null) ? Bbytes.length : 0);
        FSRPContext.B = v[0];
    }
    
    /**
     * Loads the same four fields as loadPublic(N, G, salt, V) but does not call srpServerInit.
     */
    public final void loadVerifier(byte[] NBytes, byte[] GBytes, byte[] SaltBytes, byte[] VBytes) 
    {
        TLInt[] v = new TLInt[1];

        v[0] = FSRPContext.N;
        SBMath.pointerToLInt(v, NBytes, (NBytes!= null) ? NBytes.length : 0);
        FSRPContext.N = v[0];

        v[0] = FSRPContext.G;
        SBMath.pointerToLInt(v, GBytes, (GBytes!= null) ? GBytes.length : 0);
        FSRPContext.G = v[0];

        FSRPContext.Salt = SBBufferUtils.cloneArray(SaltBytes);

        v[0] = FSRPContext.V;
        SBMath.pointerToLInt(v, VBytes, (VBytes!= null) ? VBytes.length : 0);
        FSRPContext.V = v[0];
    }
    
    /**
     * Runs the TLS server pre-key step over whatever the context holds at the time of the call.
     */
    public final void prepareServerKeyParam() 
    {
        SBSRP.srpPrepareServerPreKeyTLS(FSRPContext);
    }
    
    /**
     * Binds a reflective call to a static factory that takes a provider; invoke passes the
     * provider and casts the result.
     */
    public static final class CreateWithProvider extends VirtualClassMethodInvoker 
    {
        public CreateWithProvider()
        {
            super();
        }
        
        public CreateWithProvider(MethodRecord methodRecord)
        {
            super(methodRecord);
        }
        
        public CreateWithProvider(Object object, String name, Class[] params)
        {
            super(object, name, params);
        }
        
        public final TElSRPKeyMaterial invoke(TElCustomCryptoProvider AProvider)
        {
            return (TElSRPKeyMaterial)invokeObjectFunc(new Object[] { AProvider} );
        }
    }
    
    /**
     * Same as CreateWithProvider, but the bound factory takes a provider manager and a provider.
     */
    public static final class CreateWithManagerAndProvider extends VirtualClassMethodInvoker 
    {
        public CreateWithManagerAndProvider()
        {
            super();
        }
        
        public CreateWithManagerAndProvider(MethodRecord methodRecord)
        {
            super(methodRecord);
        }
        
        public CreateWithManagerAndProvider(Object object, String name, Class[] params)
        {
            super(object, name, params);
        }
        
        public final TElSRPKeyMaterial invoke(TElCustomCryptoProviderManager AProviderManager, TElCustomCryptoProvider AProvider) 
        {
            return (TElSRPKeyMaterial)invokeObjectFunc(new Object[] { AProviderManager, AProvider} );
        }
    }
    
    /**
     * Same as the other invokers, for a factory that receives no provider or manager.
     */
    public static final class CreateDefault extends VirtualClassMethodInvoker 
    {
        public CreateDefault()
        {
            super();
        }
        
        public CreateDefault(MethodRecord methodRecord)
        {
            super(methodRecord);
        }
        
        public CreateDefault(Object object, String name, Class[] params)
        {
            super(object, name, params);
        }
        
        public final TElSRPKeyMaterial invoke()
        {
            return (TElSRPKeyMaterial)invokeObjectFunc(new Object[0] );
        }
    }
}
