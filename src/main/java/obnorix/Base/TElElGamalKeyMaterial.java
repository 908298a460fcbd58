/*
 * Wraps an ElGamal key held by a provider key object, FCryptoKey, and exposes its P, G, Y and X
 * values as byte arrays stored as provider key properties. Constructors choose a provider and
 * either adopt an existing key or have the provider create a new one, after reset has set the
 * store format. Values come in through loadPublic and loadSecret, which loadFromXML also uses.
 * They go out through savePublic and saveSecret, each an export size query followed by the export
 * itself, and through saveToXML as Base64. The static create overloads dispatch through invoker
 * objects to a matching create__fpcvirtualclassmethod__ method, which calls a constructor.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElElGamalKeyMaterial extends TElPublicKeyMaterial
{
    /**
     * Each getter and setter in this group maps one ElGamal value onto a provider key property
     * named by a byte-array constant, so the values live in FCryptoKey rather than in fields of
     * this class.
     */
    public final byte[] getG()
    {
        return FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_G), null);
    }

    
    public final void setG(byte[] value)
    {
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_G), value);
    }

    
    public final byte[] getP()
    {
        return FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_P), null);
    }

    
    public final void setP(byte[] value)
    {
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_P), value);
    }

    
    public final byte[] getX()
    {
        return FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_X), null);
    }

    
    /**
     * loadPublic writes an empty array to this property, and saveToXML only emits X on its private
     * branch.
     */
    public final void setX(byte[] value)
    {
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_X), value);
    }

    
    public final byte[] getY()
    {
        return FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_Y), null);
    }

    
    public final void setY(byte[] value)
    {
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_Y), value);
    }

    
    /**
     * Only the store format is set here; the key and provider fields are untouched, which is why
     * the constructors can call it before assigning them.
     */
    public final void reset()
    {
        FStoreFormat = TSBKeyStoreFormat.ksfRaw;
    }

    /**
     * Adopts an existing key instead of creating one; when provider is null the key's own provider
     * is used, so key must not be null in that case.
     */
    public TElElGamalKeyMaterial(TElCustomCryptoKey key, TElCustomCryptoProvider provider)
    {
        reset();
        TElCustomCryptoProvider prov;
        prov = provider;

        if (prov == null)
            prov = key.getCryptoProvider();

        // The key is assigned as given, so this material and the caller refer to the same key
        // object.
        FCryptoKey = key;
        FProvider = prov;
    }


    /**
     * Relies on the base constructor having set FProvider, since the new key is requested from it
     * right after reset.
     */
    public TElElGamalKeyMaterial(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
    {
        super(manager, provider);
        reset();
        FCryptoKey = FProvider.createKey(29699, 0, null);
    }


    public TElElGamalKeyMaterial(TElCustomCryptoProvider provider)
    {
        super(provider);
        reset();
        FCryptoKey = FProvider.createKey(29699, 0, null);
    }


    /**
     * A null provider goes to the base constructor, and the key is then created from whatever
     * FProvider that constructor leaves in place.
     */
    public TElElGamalKeyMaterial()
    {
        super((TElCustomCryptoProvider)null);
        reset();
        FCryptoKey = FProvider.createKey(29699, 0, null);
    }


    @Override
    public void Destroy()
    {
        super.Destroy();
    }


    /**
     * The new material first gets its own key from the provider, then assign releases that key and
     * installs a provider-side clone of this one, so the copy does not share FCryptoKey with the
     * original.
     */
    @Override
    public Object clone()
    {
        TElElGamalKeyMaterial ret;
        ret = new TElElGamalKeyMaterial(FProvider);
        ret.assign(this);
        return ret;
    }


    /**
     * Generation is delegated to the provider key with bits passed straight through; a progress
     * handler bound to the working thread's progressHandler is built only when a working thread
     * exists.
     */
    @Override
    public void internalGenerate(int bits)
    {
        TSBProgressFunc progressFunc = new TSBProgressFunc();
        if(FWorkingThread == null)
            progressFunc = new TSBProgressFunc();
        else
            progressFunc = new TSBProgressFunc((TElPublicKeyMaterialWorkingThread)(FWorkingThread), "progressHandler", new Class[] {long.class, long.class, DestructibleObject.class, TSBBoolean.class});
        
        // the prepared progress callback is not handed to the key generator
        FCryptoKey.generate(bits, null, new TSBProgressFunc(), null);
    }


    @Override
    public int getBits()
    {
        return FCryptoKey.getBits();
    }


    @Override
    public boolean getValid()
    {
        return (FCryptoKey.getIsValid());
    }


    @Override
    public void clearPublic()
    {
        FCryptoKey.clearPublic();
    }


    @Override
    public void clearSecret()
    {
        FCryptoKey.clearSecret();
    }


    /**
     * Replaces this material's key with a copy of the source key and takes over the source's
     * provider and manager. A source of another type raises an error before anything is released,
     * so the current key is kept in that case.
     */
    @Override
    public void assign(TElKeyMaterial material)
    {
        TElElGamalKeyMaterial key;
        // Check the source material
        if (!(material instanceof TElElGamalKeyMaterial))
            throw new EElPublicKeyCryptoError("Invalid key material type");

        // Free current crypto key
        TElCustomCryptoKey[] tmpVariable0 = {FCryptoKey};
        // releaseKey takes the key in a one-element array so it can write back a reference, which
        // is then copied into FCryptoKey.
        FProvider.releaseKey(tmpVariable0);
        FCryptoKey = tmpVariable0[0];


        // Copy the key
        key = (TElElGamalKeyMaterial)(material);
        // The clone is made by the provider that owns the source key, not by FProvider, which is
        // only replaced on the next line.
        FCryptoKey = key.FCryptoKey.getCryptoProvider().cloneKey(key.FCryptoKey);
        // Copy providers
        FProvider = key.FProvider;
        FProviderManager = key.FProviderManager;
    }


    /**
     * Materials differ at once if the type or the public flag differs. If both hold secrets and
     * includePrivate is false, the key's own equals decides. Otherwise the result comes from
     * comparing G, P and Y byte by byte.
     */
    @Override
    public boolean equals(TElKeyMaterial material, boolean includePrivate)
    {
        boolean result;
        TElElGamalKeyMaterial key;
        byte[] g1;
        byte[] g2;
        byte[] p1;
        byte[] p2;
        byte[] y1;
        byte[] y2;
        result = false;
        if (!(material instanceof TElElGamalKeyMaterial))
            return result;


        if (material.getCryptoKey().getIsPublic() != getCryptoKey().getIsPublic())
            return result;


        if (getCryptoKey().getIsSecret() && material.getCryptoKey().getIsSecret() && !includePrivate)
        {
            result = getCryptoKey().equals(material.getCryptoKey(), false, null);
            return result;
        }


        key = (TElElGamalKeyMaterial)(material);
        g1 = key.getG();
        g2 = getG();
        // A null array counts as length zero, so null and empty values compare equal; the length
        // test comes first, so compareMem only runs over equal sizes.
        result = ((g1 != null ? g1.length : 0) == (g2 != null ? g2.length : 0)) && SBBufferUtils.compareMem(g2, 0, g1, 0, (g2 != null ? g2.length : 0));
        p1 = key.getP();
        p2 = getP();
        result = result && ((p1 != null ? p1.length : 0) == (p2 != null ? p2.length : 0)) && SBBufferUtils.compareMem(p2, 0, p1, 0, (p2 != null ? p2.length : 0));
        y1 = key.getY();
        y2 = getY();
        result = result && ((y1 != null ? y1.length : 0) == (y2 != null ? y2.length : 0)) && SBBufferUtils.compareMem(y2, 0, y1, 0, (y2 != null ? y2.length : 0));
        return result;
    }


    @Override
    public boolean matches(TElKeyMaterial material)
    {
        // The type check comes first, so material of another class never matches and its key is
        // never consulted.
        return (material instanceof TElElGamalKeyMaterial) && getCryptoKey().matches(material.getCryptoKey(), null);
    }


    /**
     * Exports through a two-step call: the first exportSecret with an empty buffer reports the
     * size needed, the second fills a buffer of that size, and the reported length becomes the
     * length of the result.
     */
    @Override
    public void saveSecret(byte[] buffer, int bufferOffset, TSBInteger size)
    {
        byte[] LocalBuffer = new byte[0];
        byte[] XmlTemplate = new byte[0];
        int SizeWithXML = 0;
        int Size = 0;
        byte[] tmpSource;
		Size = 0;
		SizeWithXML = 0;
		// first call only queries the required size
		byte[][] sizeQueryBuffer = new byte[][] {LocalBuffer};
		int[] sizeQuery = new int[] {Size};
		FCryptoKey.exportSecret(sizeQueryBuffer, 0, sizeQuery, null);
		Size = sizeQuery[0];
		LocalBuffer = new byte[Size];
		SizeWithXML = Size;
		tmpSource = (byte[])(ArrayHelper.setLength(XmlTemplate, (byte[])(LocalBuffer), false, true));
		byte[][] exportBuffer = new byte[][] {tmpSource};
		int[] exportSize = new int[] {SizeWithXML};
		FCryptoKey.exportSecret(exportBuffer, 0, exportSize, null);
		SizeWithXML = exportSize[0];
		// LocalBuffer is rebuilt at the length reported by the second export, and the size checks
		// below use that length.
		LocalBuffer = (byte[])(ArrayHelper.setLength(exportBuffer[0], new byte[SizeWithXML], false, true));
		// size works both ways. Zero asks only for the required length, which is written back into
		// size. A nonzero value is the caller's capacity: it must reach the exported length, then
		// size is set to that length and the bytes are copied to buffer at bufferOffset. Example:
		// a 600-byte export with size 512 raises the error; with size 1024, size becomes 600 and
		// 600 bytes are copied.
		if (!((TSBInteger.equal(size, 0))))
		{
			if (TSBInteger.lower(size, (LocalBuffer != null ? LocalBuffer.length : 0)))
			{
				throw new EElPublicKeyCryptoError("Output buffer is too small");
			}
			
			TSBInteger.assign((LocalBuffer != null ? LocalBuffer.length : 0)).fpcDeepCopy(size);
			SBBufferUtils.sbMove(LocalBuffer, 0, buffer, bufferOffset, TSBInteger.assign(size));
		}
		else
		{
			TSBInteger.assign((LocalBuffer != null ? LocalBuffer.length : 0)).fpcDeepCopy(size);
		}
    }


    /**
     * Follows the same size query, length check and copy as saveSecret, but exports through
     * exportPublic.
     */
    @Override
    public void savePublic(byte[] buffer, int bufferOffset, TSBInteger size)
    {
        byte[] LocalBuffer = new byte[0];
        byte[] XmlTemplate = new byte[0];
        int SizeWithXML = 0;
        int Size = 0;
        byte[] tmpSource;
		Size = 0;
		SizeWithXML = 0;
		// first call only queries the required size
		byte[][] sizeQueryBuffer = new byte[][] {LocalBuffer};
		int[] sizeQuery = new int[] {Size};
		FCryptoKey.exportPublic(sizeQueryBuffer, 0, sizeQuery, null);
		Size = sizeQuery[0];
		LocalBuffer = new byte[Size];
		SizeWithXML = Size;
		tmpSource = (byte[])(ArrayHelper.setLength(XmlTemplate, (byte[])(LocalBuffer), false, true));
		byte[][] exportBuffer = new byte[][] {tmpSource};
		int[] exportSize = new int[] {SizeWithXML};
		FCryptoKey.exportPublic(exportBuffer, 0, exportSize, null);
		SizeWithXML = exportSize[0];
		LocalBuffer = (byte[])(ArrayHelper.setLength(exportBuffer[0], new byte[SizeWithXML], false, true));
		if (!((TSBInteger.equal(size, 0))))
		{
			if (TSBInteger.lower(size, (LocalBuffer != null ? LocalBuffer.length : 0)))
			{
				throw new EElPublicKeyCryptoError("Output buffer is too small");
			}
			
			TSBInteger.assign((LocalBuffer != null ? LocalBuffer.length : 0)).fpcDeepCopy(size);
			SBBufferUtils.sbMove(LocalBuffer, 0, buffer, bufferOffset, TSBInteger.assign(size));
		}
		else
		{
			TSBInteger.assign((LocalBuffer != null ? LocalBuffer.length : 0)).fpcDeepCopy(size);
		}
    }


    /**
     * Each slice of the caller's arrays goes through cloneArray before being set as a property, in
     * the order P, G, Y, then X.
     */
    public final void loadSecret(byte[] p, int pOffset, int p_len, byte[] g, int gOffset, int g_len, byte[] y, int yOffset, int y_len, byte[] x, int xOffset, int x_len)
    {
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_P), SBBufferUtils.cloneArray(p, pOffset, p_len));
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_G), SBBufferUtils.cloneArray(g, gOffset, g_len));
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_Y), SBBufferUtils.cloneArray(y, yOffset, y_len));
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_X), SBBufferUtils.cloneArray(x, xOffset, x_len));
    }


    /**
     * X is set to an empty array after the public values, so a key that held an X before no longer
     * keeps it.
     */
    public final void loadPublic(byte[] p, int pOffset, int p_len, byte[] g, int gOffset, int g_len, byte[] y, int yOffset, int y_len)
    {
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_P), SBBufferUtils.cloneArray(p, pOffset, p_len));
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_G), SBBufferUtils.cloneArray(g, gOffset, g_len));
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_Y), SBBufferUtils.cloneArray(y, yOffset, y_len));
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_X), SBUtils.emptyArray());
    }


    /**
     * Clears the material before parsing, so a failed parse leaves it cleared rather than holding
     * the old key.
     */
    @Override
    public void loadFromXML(String xml)
    {
        byte[][] buffers;
        byte[] y;
        byte[] p;
        byte[] g;
        byte[] x;
        clear();
        buffers = SBPublicKeyCrypto.parseXmlString(xml, "ElGamalKeyValue", new String[] {"P", "G", "Y", "X", "Generator", "Public"});
        // The parse must yield exactly six slots in the order of the names given, so index 0 is P,
        // 1 is G, 2 is Y, 3 is X, 4 is Generator and 5 is Public.
        if ((buffers == null) || ((buffers != null ? buffers.length : 0) != 6))
            throw new EElPublicKeyCryptoError("Invalid XML string");


        // Example: XML with a Generator element but no G leaves slot 1 empty, so slot 4 is copied
        // into it before the check that P, G and Y are all present.
        if ((buffers[1] == null) || ((buffers[1] != null ? buffers[1].length : 0) == 0))
            buffers[1] = buffers[4];
        if ((buffers[2] == null) || ((buffers[2] != null ? buffers[2].length : 0) == 0))
            buffers[2] = buffers[5];
        if ((buffers[0] == null) || ((buffers[0] != null ? buffers[0].length : 0) == 0) || (buffers[1] == null) || ((buffers[1] != null ? buffers[1].length : 0) == 0) || (buffers[2] == null) || ((buffers[2] != null ? buffers[2].length : 0) == 0))
            throw new EElPublicKeyCryptoError("Invalid XML string");


        p = buffers[0];
        g = buffers[1];
        y = buffers[2];
        x = buffers[3];
        // A missing or empty X loads only the public values, which also blanks X in the key.
        if (x == null || (x != null ? x.length : 0) <= 0)
            loadPublic(p, 0, p != null ? p.length : 0, g, 0, g != null ? g.length : 0, y, 0, y != null ? y.length : 0);
        else
            loadSecret(p, 0, p != null ? p.length : 0, g, 0, g != null ? g.length : 0, y, 0, y != null ? y.length : 0, x, 0, x != null ? x.length : 0);
    }


    /**
     * Writes the XML form that loadFromXML reads, with each value in Base64. X is added only when
     * includePrivate is set and getSecretKey holds. Otherwise the public form is written if
     * getPublicKey holds, and an empty string is returned when neither applies.
     */
    @Override
    public String saveToXML(boolean includePrivate)
    {
        String result;
        result = "";
        if (includePrivate && (getSecretKey()))
        {
            result = SBStrUtils.format("<ElGamalKeyValue><P>%s</P><G>%s</G><Y>%s</Y><X>%s</X></ElGamalKeyValue>", new Object[] { SBPublicKeyCrypto.convertToBase64String(getP()), SBPublicKeyCrypto.convertToBase64String(getG()), SBPublicKeyCrypto.convertToBase64String(getY()), SBPublicKeyCrypto.convertToBase64String(getX()) });
        }
        else
        {
            if (getPublicKey())
                result = SBStrUtils.format("<ElGamalKeyValue><P>%s</P><G>%s</G><Y>%s</Y></ElGamalKeyValue>", new Object[] { SBPublicKeyCrypto.convertToBase64String(getP()), SBPublicKeyCrypto.convertToBase64String(getG()), SBPublicKeyCrypto.convertToBase64String(getY()) });
        }


        return result;
    }


    /**
     * Target of the no-argument create dispatcher; cls is not used and the default constructor
     * runs.
     */
    public static TElElGamalKeyMaterial create__fpcvirtualclassmethod__(Class cls)
    {
        return new TElElGamalKeyMaterial();
    }


    /**
     * Invoker with a typed invoke that takes no extra arguments and casts the result to
     * TElElGamalKeyMaterial.
     */
    public static final class NoArgCreateInvoker extends VirtualClassMethodInvoker
    {
        public NoArgCreateInvoker(MethodRecord method)
        {
            super(method);
        }


        public NoArgCreateInvoker(Object instance, String method, java.lang.Class[] paramklasses)
        {
            super(instance, method, paramklasses);
        }


        public NoArgCreateInvoker()
        {
            super();
        }


        public final TElElGamalKeyMaterial invoke()
        {
            return ((TElElGamalKeyMaterial)(invokeObjectFunc(new Object[] {})));
        }
    };


    /**
     * Binds an invoker to the method named create__fpcvirtualclassmethod__ with a Class parameter
     * on cls, copies it into a fresh invoker through fpcDeepCopy, and calls it through invoke.
     */
    static public TElElGamalKeyMaterial create(Class cls)
    {
        TElElGamalKeyMaterial result;
        
        NoArgCreateInvoker invoker = new NoArgCreateInvoker();
        
        new NoArgCreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(invoker);
        
        result = invoker.invoke();
        return result;
    }

    
    /**
     * The helper called here has an empty body, so loading the class sets no state.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    
    /**
     * Counterpart of NoArgCreateInvoker for the overload that takes a provider, passed as the
     * single argument.
     */
    public static final class ProviderCreateInvoker extends VirtualClassMethodInvoker
    {
        public ProviderCreateInvoker(MethodRecord method)
        {
            super(method);
        }


        public ProviderCreateInvoker(Object instance, String method, java.lang.Class[] paramklasses)
        {
            super(instance, method, paramklasses);
        }


        public ProviderCreateInvoker()
        {
            super();
        }


        public final TElElGamalKeyMaterial invoke(TElCustomCryptoProvider param1)
        {
            return ((TElElGamalKeyMaterial)(invokeObjectFunc(new Object[] { param1 })));
        }
    };


    /**
     * Dispatches to the create__fpcvirtualclassmethod__ overload with Class and provider
     * parameters found on cls, which builds the material on param1.
     */
    static public TElElGamalKeyMaterial create(Class cls, TElCustomCryptoProvider param1)
    {
        TElElGamalKeyMaterial result;
        
        ProviderCreateInvoker invoker = new ProviderCreateInvoker();
        
        new ProviderCreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
        
        result = invoker.invoke(param1);
        return result;
    }


    public static TElElGamalKeyMaterial create__fpcvirtualclassmethod__(Class cls, TElCustomCryptoProvider param1)
    {
        return new TElElGamalKeyMaterial(param1);
    }


    /**
     * Invoker for the manager-and-provider overload, passing both values in that order.
     */
    public static final class ManagerProviderCreateInvoker extends VirtualClassMethodInvoker
    {
        public ManagerProviderCreateInvoker(MethodRecord method)
        {
            super(method);
        }


        public ManagerProviderCreateInvoker(Object instance, String method, java.lang.Class[] paramklasses)
        {
            super(instance, method, paramklasses);
        }


        public ManagerProviderCreateInvoker()
        {
            super();
        }


        public final TElElGamalKeyMaterial invoke(TElCustomCryptoProviderManager param1, TElCustomCryptoProvider param2)
        {
            return ((TElElGamalKeyMaterial)(invokeObjectFunc(new Object[] { param1, param2 })));
        }
    };


    /**
     * Dispatches to the three-parameter create__fpcvirtualclassmethod__ on cls, whose body calls
     * the manager-and-provider constructor.
     */
    static public TElElGamalKeyMaterial create(Class cls, TElCustomCryptoProviderManager param1, TElCustomCryptoProvider param2)
    {
        TElElGamalKeyMaterial result;
        
        ManagerProviderCreateInvoker invoker = new ManagerProviderCreateInvoker();
        
        new ManagerProviderCreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
        
        result = invoker.invoke(param1, param2);
        return result;
    }


    public static TElElGamalKeyMaterial create__fpcvirtualclassmethod__(Class cls, TElCustomCryptoProviderManager param1, TElCustomCryptoProvider param2)
    {
        return new TElElGamalKeyMaterial(param1, param2);
    }

}
