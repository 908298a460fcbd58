/*
 * Keeps an ordered list of public-key crypto classes, plus a crypto provider and an optional
 * provider manager, and builds algorithm objects and key material from them. isAlgorithmSupported
 * and createInstance scan the list from index 0 and stop at the first class that accepts an
 * algorithm constant or a context byte array. createInstance then passes the stored manager and
 * provider to TElPublicKeyCrypto.create. The createKeyInstance overloads take another route: they
 * map an algorithm constant to a key material class through fixed offsets from 29697, wrap an
 * existing crypto key, or probe a raw buffer by trying RSA, DSA and EC loaders in turn. Destroy
 * frees the class list before the inherited teardown.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.io.InputStream;

public class TElPublicKeyCryptoFactory extends DestructibleObject
{
    /**
     * Classes consulted by the lookup methods, in the order they were added. Both provider-taking
     * constructors register the defaults first, so defaults always precede any class a caller
     * adds.
     */
    ArrayList FRegisteredClasses;
    /**
     * Provider handed to every algorithm and key-material object this factory builds.
     */
    TElCustomCryptoProvider FCryptoProvider;
    /**
     * Manager passed alongside the provider; the single-provider constructor leaves it null, so
     * objects built then receive null for it.
     */
    TElCustomCryptoProviderManager FCryptoProviderManager;
    
    public static void initTypedConstsHelper()
    {
        
    }
    
    @Override
    public void Destroy()
    {
        // freeAndNil takes a one-element array so it can hand back the cleared reference, which is
        // written back to the field; the list is released before the superclass teardown runs.
        java.lang.Object[] tempObj1 = {FRegisteredClasses};
        SBUtils.freeAndNil(tempObj1);
        FRegisteredClasses = (ArrayList)tempObj1[0];
        super.Destroy();
    }
    
    /**
     * The index goes straight to the list's getItem with no range check in this method.
     */
    public final Class getRegisteredClass(int index)
    {
        Class result;
        result = (Class)(FRegisteredClasses.getItem(index));
        return result;
    }
    
    public final int getRegisteredClassCount()
    {
        int result;
        result = FRegisteredClasses.getCount();
        return result;
    }
    
    /**
     * Adds the class to the list; because every lookup takes the first match, an added class is
     * asked only after each earlier entry, defaults included, has declined.
     */
    public final void registerClass(Class<? extends TElPublicKeyCrypto> clazz)
    {
        FRegisteredClasses.add_2(clazz);
    }
    
    /**
     * This order is the lookup priority: for a constant that both the RSA class and a later class
     * accept, createInstance builds the RSA object.
     */
    public final void registerDefaultClasses()
    {
        registerClass(TElRSAPublicKeyCrypto.class);
        registerClass(TElDSAPublicKeyCrypto.class);
        registerClass(TElDHPublicKeyCrypto.class);
        registerClass(TElElGamalPublicKeyCrypto.class);
        registerClass(TElECDSAPublicKeyCrypto.class);
        registerClass(TElEdDSAPublicKeyCrypto.class);
        registerClass(TElGOST94PublicKeyCrypto.class);
        registerClass(TElGOST2001PublicKeyCrypto.class);
    }
    
    public TElPublicKeyCryptoFactory(TElCustomCryptoProvider cp)
    {
        // The list is created and filled with the defaults before the provider is stored; the
        // manager stays null with this constructor.
        FRegisteredClasses = new ArrayList();
        registerDefaultClasses();
        FCryptoProvider = cp;
    }
    
    public TElPublicKeyCryptoFactory(TElCustomCryptoProviderManager cpm, TElCustomCryptoProvider cp)
    {
        // Same setup as the single-provider constructor, but the manager is stored too and reaches
        // every created object.
        FRegisteredClasses = new ArrayList();
        registerDefaultClasses();
        FCryptoProvider = cp;
        FCryptoProviderManager = cpm;
    }
    
    /**
     * Assigns nothing, so the class list, provider and manager all stay null.
     */
    public TElPublicKeyCryptoFactory()
    {
    }
    
    public final boolean isAlgorithmSupported(int algorithm)
    {
        boolean result;
        result = false;
        int tempInt1;
        // Index of the last entry; for an empty list it is -1, the loop is skipped and false is
        // returned.
        tempInt1 = FRegisteredClasses.getCount() - 1;
        if (tempInt1 >= 0)
        {
            int i = 0;
            for(;;)
            {
                // Returns at the first class that accepts the constant; the loop stops after index
                // tempInt1, so each registered class is asked at most once.
                if (TElPublicKeyCrypto.isAlgorithmSupported((Class)(FRegisteredClasses.getItem(i)), algorithm))
                {
                    result = true;
                    return result;
                }
                if (tempInt1 <= i)
                {
                    break;
                }
                else
                {
                    i++;
                }
            }
        }
        return result;
    }
    
    /**
     * Builds the object from the first registered class that supports algorithm and returns null
     * if the list is empty or nothing matches. Example: with the defaults, a constant accepted
     * only by the DSA class is declined at index 0 by RSA and built at index 1.
     */
    public final TElPublicKeyCrypto createInstance(int algorithm)
    {
        TElPublicKeyCrypto result1;
        result1 = null;
        int tempInt1;
        tempInt1 = FRegisteredClasses.getCount() - 1;
        if (tempInt1 >= 0)
        {
            int i = 0;
            for(;;)
            {
                Class tempObj1;
                tempObj1 = (Class)(FRegisteredClasses.getItem(i));
                if (TElPublicKeyCrypto.isAlgorithmSupported(tempObj1, algorithm))
                {
                    // The class that passed the support check is the one instantiated, with the
                    // stored manager and provider.
                    result1 = TElPublicKeyCrypto.create(tempObj1, algorithm, FCryptoProviderManager, FCryptoProvider);
                    return result1;
                }
                if (tempInt1 <= i)
                {
                    break;
                }
                else
                {
                    i++;
                }
            }
        }
        return result1;
    }
    
    /**
     * Same first-match scan as the constant overload, but each class decides from the ctx bytes
     * and ctx is also passed to create; null when nothing accepts it.
     */
    public final TElPublicKeyCrypto createInstance(byte[] ctx)
    {
        TElPublicKeyCrypto result;
        result = null;
        int tempInt1;
        tempInt1 = FRegisteredClasses.getCount() - 1;
        if (tempInt1 >= 0)
        {
            int i = 0;
            for(;;)
            {
                Class tempObj1;
                tempObj1 = (Class)(FRegisteredClasses.getItem(i));
                if (TElPublicKeyCrypto.isAlgorithmSupported(tempObj1, ctx))
                {
                    result = TElPublicKeyCrypto.create(tempObj1, ctx, FCryptoProviderManager, FCryptoProvider);
                    return result;
                }
                if (tempInt1 <= i)
                {
                    break;
                }
                else
                {
                    i++;
                }
            }
        }
        return result;
    }
    
    /**
     * Byte-context counterpart of the constant check; false for an empty list or when no class
     * accepts ctx.
     */
    public final boolean isAlgorithmSupported(byte[] ctx)
    {
        boolean result;
        result = false;
        int tempInt1;
        tempInt1 = FRegisteredClasses.getCount() - 1;
        if (tempInt1 >= 0)
        {
            int i = 0;
            for(;;)
            {
                if (TElPublicKeyCrypto.isAlgorithmSupported((Class)(FRegisteredClasses.getItem(i)), ctx))
                {
                    result = true;
                    return result;
                }
                if (tempInt1 <= i)
                {
                    break;
                }
                else
                {
                    i++;
                }
            }
        }
        return result;
    }
    
    /**
     * Picks a key material class from the normalized constant's offset above 29697 and returns an
     * instance holding no key yet. Offsets 0 to 3 give RSA, DSA, ElGamal and GOST94, 4 and 5 give
     * EC, 6 gives DH, 9 gives GOST2001 and 10 gives EdDSA. Offsets 7, 8 and above 10, and any
     * value below 29697, return null.
     */
    public final TElPublicKeyMaterial createKeyInstance(int algorithm)
    {
        TElPublicKeyMaterial result;
        result = null;
        int alg;
        // Normalization runs first, so the offset arithmetic below works on the normalized
        // constant rather than the caller's raw value.
        alg = SBConstants.normalizeAlgorithmConstant(algorithm);
        if (alg >= 29697)
        {
            alg -= 29697;
            if (alg == 0)
            {
                result = new TElRSAKeyMaterial(FCryptoProviderManager, FCryptoProvider);
            }
            else
            {
                alg--;
                if (alg == 0)
                {
                    result = new TElDSAKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                }
                else
                {
                    alg--;
                    if (alg == 0)
                    {
                        result = new TElElGamalKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                    }
                    else
                    {
                        alg--;
                        if (alg == 0)
                        {
                            result = new TElGOST94KeyMaterial(FCryptoProviderManager, FCryptoProvider);
                        }
                        else
                        {
                            alg--;
                            // By now alg is the offset minus 4, so it is negative only if the
                            // offset was below 4, which earlier branches already handled.
                            if (alg >= 0)
                            {
                                // two consecutive constants map to EC key material
                                if (alg <= 1)
                                {
                                    result = new TElECKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                                }
                                else
                                {
                                    // Example: offset 6 arrives here with alg 2, becomes 0 and
                                    // selects DH; offset 9 arrives with 5, drops to 3 here and to
                                    // 0 after the next subtraction, selecting GOST2001.
                                    alg -= 2;
                                    if (alg == 0)
                                    {
                                        result = new TElDHKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                                    }
                                    else
                                    {
                                        alg -= 3;
                                        if (alg == 0)
                                        {
                                            // Unlike the other branches, only the provider is
                                            // passed here, not the manager.
                                            result = new TElGOST2001KeyMaterial(FCryptoProvider);
                                        }
                                        else
                                        {
                                            alg--;
                                            if (alg == 0)
                                            {
                                                result = new TElEdDSAKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                                            }
                                            else
                                            {
                                                result = null;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Wraps an existing key in key material chosen from the key's own algorithm, using the same
     * offset table as the constant overload. Each branch gets the key and the provider but not the
     * manager; constants outside the table give null.
     */
    public final TElPublicKeyMaterial createKeyInstance(TElCustomCryptoKey key)
    {
        TElPublicKeyMaterial result;
        result = null;
        int alg;
        alg = SBConstants.normalizeAlgorithmConstant(key.getAlgorithm());
        if (alg >= 29697)
        {
            alg -= 29697;
            if (alg == 0)
            {
                result = new TElRSAKeyMaterial(key, FCryptoProvider);
            }
            else
            {
                alg--;
                if (alg == 0)
                {
                    result = new TElDSAKeyMaterial(key, FCryptoProvider);
                }
                else
                {
                    alg--;
                    if (alg == 0)
                    {
                        result = new TElElGamalKeyMaterial(key, FCryptoProvider);
                    }
                    else
                    {
                        alg--;
                        if (alg == 0)
                        {
                            result = new TElGOST94KeyMaterial(key, FCryptoProvider);
                        }
                        else
                        {
                            alg--;
                            if (alg >= 0)
                            {
                                // two consecutive constants map to EC key material
                                if (alg <= 1)
                                {
                                    result = new TElECKeyMaterial(key, FCryptoProvider);
                                }
                                else
                                {
                                    alg -= 2;
                                    if (alg == 0)
                                    {
                                        result = new TElDHKeyMaterial(key, FCryptoProvider);
                                    }
                                    else
                                    {
                                        alg -= 3;
                                        if (alg == 0)
                                        {
                                            result = new TElGOST2001KeyMaterial(key, FCryptoProvider);
                                        }
                                        else
                                        {
                                            alg--;
                                            if (alg == 0)
                                            {
                                                result = new TElEdDSAKeyMaterial(key, FCryptoProvider);
                                            }
                                            else
                                            {
                                                result = null;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Reads input into a buffer of count bytes and probes it with the buffer overload from
     * position 0. After parsing, the buffer goes to releaseArray through a one-element array. The
     * result is null if no loader accepts the bytes.
     */
    public final TElPublicKeyMaterial createKeyInstance(InputStream input, String passphrase, int count)
    {
        TElPublicKeyMaterial result;
        byte[] buffer;
        buffer = SBUtils.streamToBuffer(input, count);
        result = createKeyInstance(buffer, 0, count, passphrase);
        byte[][] tempArr = new byte[1][];
        ArrayHelper.initElement(tempArr, 0);
        tempArr[0] = buffer;
        SBUtils.releaseArray(tempArr);
        return result;
    }
    
    /**
     * Loads a key of a stated algorithm from buffer starting at position for len bytes, trying the
     * secret form first and the public form when that fails. algorithmType is not normalized.
     * Offset 0 from 29697 loads RSA, 1 loads DSA, and 4 or 5 load EC. Offsets 2, 3 and above 5,
     * and values below 29697, return null.
     */
    public final TElPublicKeyMaterial createKeyInstance(int algorithmType, int KeyType, byte[] buffer, int position, int len, String
            passphrase)
    {
        TElPublicKeyMaterial result;
        result = null;
        if (algorithmType >= 29697)
        {
            algorithmType -= 29697;
            if (algorithmType == 0)
            {
                TElRSAKeyMaterial tempObj0;
                tempObj0 = new TElRSAKeyMaterial();
                result = tempObj0;
                try 
                {
                    // The passphrase is set before loading; if this call fails, both loads are
                    // skipped and control goes to the outer handler.
                    tempObj0.setPassphrase(passphrase);
                    try 
                    {
                        tempObj0.loadSecret(buffer, position, len);
                    }
                    catch (Exception tempObj2)
                    {
                        // If the default handler marks the exception for propagation it is
                        // rethrown; otherwise the same bytes are retried as a public key.
                        if (SBBaseClasses.defaultExceptionHandler(tempObj2, ""))
                            throw tempObj2;
                        else
                            tempObj0.loadPublic(buffer, position, len);
                    }
                }
                catch (Exception tempObj1)
                {
                    // Reached when setting the passphrase or the public-key fallback fails and the
                    // handler does not rethrow. The half-built object is freed through freeAndNil,
                    // and the reference it hands back becomes the result.
                    if (SBBaseClasses.defaultExceptionHandler(tempObj1, ""))
                        throw tempObj1;
                    else
                    {
                        java.lang.Object[] tempObj3 = {result};
                        SBUtils.freeAndNil(tempObj3);
                        result = (TElPublicKeyMaterial)tempObj3[0];
                    }
                }
            }
            else
            {
                algorithmType--;
                if (algorithmType == 0)
                {
                    TElDSAKeyMaterial tempObj4;
                    tempObj4 = new TElDSAKeyMaterial();
                    result = tempObj4;
                    try 
                    {
                        tempObj4.setPassphrase(passphrase);
                        try 
                        {
                            tempObj4.loadSecret(buffer, position, len);
                        }
                        catch (Exception tempObj6)
                        {
                            if (SBBaseClasses.defaultExceptionHandler(tempObj6, ""))
                                throw tempObj6;
                            else
                                tempObj4.loadPublic(buffer, position, len);
                        }
                    }
                    catch (Exception tempObj5)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(tempObj5, ""))
                            throw tempObj5;
                        else
                        {
                            java.lang.Object[] tempObj7 = {result};
                            SBUtils.freeAndNil(tempObj7);
                            result = (TElPublicKeyMaterial)tempObj7[0];
                        }
                    }
                }
                else
                {
                    // The two decrements turn offset 2 into -1 and offset 3 into 0, both below 1,
                    // so those offsets produce null. Offset 4 arrives as 1 and offset 5 as 2.
                    algorithmType--;
                    algorithmType--;
                    if (algorithmType >= 1)
                    {
                        algorithmType--;
                        // After one more decrement, offsets 4 and 5 become 0 and 1, the EC case;
                        // offset 6 and above fail this test and leave result null.
                        if (algorithmType <= 1)
                        {
                            TElECKeyMaterial tempObj8;
                            tempObj8 = new TElECKeyMaterial();
                            result = tempObj8;
                            try 
                            {
                                // A nonzero KeyType is applied as the curve before loading, and
                                // zero skips setCurve. Unlike RSA and DSA, no passphrase is set on
                                // this object.
                                if (KeyType != 0)
                                    tempObj8.setCurve(KeyType);
                                try 
                                {
                                    tempObj8.loadSecret(buffer, position, len);
                                }
                                catch (Exception tempObj10)
                                {
                                    if (SBBaseClasses.defaultExceptionHandler(tempObj10, ""))
                                        throw tempObj10;
                                    else
                                        tempObj8.loadPublic(buffer, position, len);
                                }
                            }
                            catch (Exception tempObj9)
                            {
                                if (SBBaseClasses.defaultExceptionHandler(tempObj9, ""))
                                    throw tempObj9;
                                else
                                {
                                    java.lang.Object[] tempObj11 = {result};
                                    SBUtils.freeAndNil(tempObj11);
                                    result = (TElPublicKeyMaterial)tempObj11[0];
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }
    
    // Tries RSA, then DSA, then EC key material until one of them loads the buffer
    public final TElPublicKeyMaterial createKeyInstance(byte[] buffer, int position, int len, String
            passphrase)
    {
        TElRSAKeyMaterial tempObj0;
        TElDSAKeyMaterial tempObj4;
        TElECKeyMaterial tempObj8;
        TElPublicKeyMaterial result;
        // Candidates are tried in sequence; each later one is created only after the previous one
        // failed on both forms and was freed, so result refers to the candidate being loaded.
        tempObj0 = new TElRSAKeyMaterial();
        result = tempObj0;
        try 
        {
            tempObj0.setPassphrase(passphrase);
            try 
            {
                tempObj0.loadSecret(buffer, position, len);
            }
            catch (Exception tempObj2)
            {
                if (SBBaseClasses.defaultExceptionHandler(tempObj2, ""))
                    throw tempObj2;
                else
                    tempObj0.loadPublic(buffer, position, len);
            }
        }
        catch (Exception tempObj1)
        {
            // RSA failed and the handler did not rethrow, so it is freed and DSA is tried on the
            // same buffer with the same passphrase.
            if (SBBaseClasses.defaultExceptionHandler(tempObj1, ""))
                throw tempObj1;
            else
            {
                java.lang.Object[] tempObj3 = {result};
                SBUtils.freeAndNil(tempObj3);
                result = (TElPublicKeyMaterial)tempObj3[0];
                tempObj4 = new TElDSAKeyMaterial();
                result = tempObj4;
                try 
                {
                    tempObj4.setPassphrase(passphrase);
                    try 
                    {
                        tempObj4.loadSecret(buffer, position, len);
                    }
                    catch (Exception tempObj6)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(tempObj6, ""))
                            throw tempObj6;
                        else
                            tempObj4.loadPublic(buffer, position, len);
                    }
                }
                catch (Exception tempObj5)
                {
                    if (SBBaseClasses.defaultExceptionHandler(tempObj5, ""))
                        throw tempObj5;
                    else
                    {
                        java.lang.Object[] tempObj7 = {result};
                        SBUtils.freeAndNil(tempObj7);
                        result = (TElPublicKeyMaterial)tempObj7[0];
                        // EC is the last candidate and, unlike RSA and DSA, is loaded without
                        // setPassphrase.
                        tempObj8 = new TElECKeyMaterial();
                        result = tempObj8;
                        try 
                        {
                            tempObj8.loadSecret(buffer, position, len);
                        }
                        catch (Exception tempObj10)
                        {
                            // The rethrow check and the public-key fallback share one try block,
                            // so an exception the handler marks for propagation is caught by the
                            // inner catch and passed to the handler again.
                            try 
                            {
                                if (SBBaseClasses.defaultExceptionHandler(tempObj10, ""))
                                    throw tempObj10;
                                tempObj8.loadPublic(buffer, position, len);
                            }
                            catch (Exception tempObj11)
                            {
                                if (SBBaseClasses.defaultExceptionHandler(tempObj11, ""))
                                    throw tempObj11;
                                else
                                {
                                    // All three candidates failed and the handler did not rethrow,
                                    // so the EC object is freed and null is returned for data none
                                    // of them could load.
                                    java.lang.Object[] tempObj12 = {result};
                                    SBUtils.freeAndNil(tempObj12);
                                    result = (TElPublicKeyMaterial)tempObj12[0];
                                    result = null;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Holds the first candidate that loaded on either form, or null.
        return result;
    }
    
}
