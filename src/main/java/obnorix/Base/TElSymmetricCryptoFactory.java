/*
 * Builds symmetric cipher objects and answers algorithm queries for them, after first resolving a
 * crypto provider. Every public method resolves the provider in the same order. A provider set
 * through setCryptoProvider wins; otherwise the manager set through setCryptoProviderManager, or
 * the default manager when none is set, picks a suitable provider for the algorithm and mode.
 * Algorithms are given either as an integer constant or as an OID byte array, and each form has
 * its own overloads of createInstance, getDefaultKeyAndBlockLengths and isAlgorithmSupported. The
 * two fields are read on every call, so changing them affects later calls.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElSymmetricCryptoFactory extends DestructibleObject
{
    /**
     * When non-null, every method uses this provider directly and skips the manager for provider
     * selection.
     */
    TElCustomCryptoProvider FCryptoProvider;
    /**
     * Consulted only when no provider is set; null here means the default manager from
     * SBCryptoProvManager is used.
     */
    TElCustomCryptoProviderManager FCryptoProviderManager;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Returns null when no provider is found or when the resolved provider rejects the algorithm
     * in the converted mode. Otherwise the concrete class is chosen by algorithm, and for 28708
     * also by variant. Variant 29462 of 28708 yields a TElAEADChaCha20Poly1305SymmetricCrypto,
     * which the two-argument overload never creates.
     */
    public final TElSymmetricCrypto createInstance(int algorithm, int variant, TSBSymmetricCryptoMode mode)
    {
        TElSymmetricCrypto result = null;
		// Stays null when an explicit provider is set, so the created instance then receives no
		// manager.
		TElCustomCryptoProviderManager mngr = null;
        TElCustomCryptoProvider prov = FCryptoProvider;
        if (prov == null)
        {
            mngr = FCryptoProviderManager;
            if (mngr == null)
                mngr = SBCryptoProvManager.defaultCryptoProviderManager();
            // The mode is converted to the provider's integer form before selection, and the same
            // conversion is repeated for the support check below.
            prov = mngr.getSuitableProvider3(algorithm, SBSymmetricCrypto.convertSymmetricCryptoMode(mode));
        }
        // The support check applies both to a provider chosen by the manager and to an explicitly
        // set one, which is otherwise never filtered by algorithm.
        if ((prov != null) && prov.isAlgorithmSupported(algorithm, SBSymmetricCrypto.convertSymmetricCryptoMode(mode)))
        {
            switch (algorithm)
            {
            case 28707:
                result = new TElGOST28147SymmetricCrypto(algorithm, mode, mngr, prov);
                break;
            case 28673:
                result = new TElRC4SymmetricCrypto(algorithm, mode, mngr, prov);
                break;
            case 28708:
                // Any other variant of 28708 falls back to the generic TElSymmetricCrypto class.
                if (variant == 29462)
                    result = new TElAEADChaCha20Poly1305SymmetricCrypto(algorithm, mode, mngr, prov);
                else
                    result = new TElSymmetricCrypto(algorithm, mode, mngr, prov);
                break;
            default:
                result = new TElSymmetricCrypto(algorithm, mode, mngr, prov);
            }
        }
        return result;
    }

    /**
     * Writes the provider's default key size and block size for the algorithm into the caller's
     * object, mutating it in place. Both values are read as integer properties from byte buffers,
     * using mode 0. The method returns true once both fields are stored.
     */
    public final boolean getDefaultKeyAndBlockLengths(int algorithm, TElSymmetricKeyAndBlockLengths keyAndBlockLengths)
    {
        TElCustomCryptoProvider prov = FCryptoProvider;
        if (prov == null)
        {
            TElCustomCryptoProviderManager mngr = FCryptoProviderManager;
            if (mngr == null)
                mngr = SBCryptoProvManager.defaultCryptoProviderManager();
            // Mode 0 is used for provider selection here, whereas createInstance passes the
            // caller's converted mode.
            prov = mngr.getSuitableProvider3(algorithm, 0);
        }
        keyAndBlockLengths.KeyLen =
            SBCryptoProvUtils.getIntegerPropFromBuffer(prov.getAlgorithmProperty(algorithm, 0, TByteArrayConst.assign_2(SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE)), 0);
        keyAndBlockLengths.BlockLen =
            SBCryptoProvUtils.getIntegerPropFromBuffer(prov.getAlgorithmProperty(algorithm, 0, TByteArrayConst.assign_2(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)), 0);
        return true;
    }

    /**
     * With no explicit provider, the question goes to the manager itself rather than to one
     * selected provider.
     */
    public final boolean isAlgorithmSupported(int algorithm)
    {
        boolean result;
        TElCustomCryptoProvider prov = FCryptoProvider;
        if (prov == null)
        {
            TElCustomCryptoProviderManager mngr = FCryptoProviderManager;
            if (mngr == null)
                mngr = SBCryptoProvManager.defaultCryptoProviderManager();
            result = mngr.isAlgorithmSupported(algorithm, 0);
        }
        else
            result = prov.isAlgorithmSupported(algorithm, 0);
        return result;
    }

    /**
     * Uses the same resolution and support check as the three-argument overload, but takes no
     * variant, so algorithm 28708 always gets the generic TElSymmetricCrypto class.
     */
    public final TElSymmetricCrypto createInstance(int algorithm, TSBSymmetricCryptoMode mode)
    {
        TElSymmetricCrypto result = null;
        TElCustomCryptoProviderManager mngr = null;
        TElCustomCryptoProvider prov = FCryptoProvider;
        if (prov == null)
        {
            mngr = FCryptoProviderManager;
            if (mngr == null)
                mngr = SBCryptoProvManager.defaultCryptoProviderManager();
            prov = mngr.getSuitableProvider3(algorithm, SBSymmetricCrypto.convertSymmetricCryptoMode(mode));
        }
        if ((prov != null) && prov.isAlgorithmSupported(algorithm, SBSymmetricCrypto.convertSymmetricCryptoMode(mode)))
        {
            switch (algorithm)
            {
            case 28707:
                result = new TElGOST28147SymmetricCrypto(algorithm, mode, mngr, prov);
                break;
            case 28673:
                result = new TElRC4SymmetricCrypto(algorithm, mode, mngr, prov);
                break;
            default:
                result = new TElSymmetricCrypto(algorithm, mode, mngr, prov);
            }
        }
        return result;
    }

    /**
     * OID-based form. The provider lookup and the support check both take the OID plus an empty
     * parameter array. The concrete class is chosen by comparing the OID bytes with the
     * SB_OID_GOST_28147_1989 and SB_OID_RC4 constants.
     */
    public final TElSymmetricCrypto createInstance(byte algorithm[], TSBSymmetricCryptoMode mode)
    {
        TElSymmetricCrypto result = null;
        TElCustomCryptoProvider prov;
        prov = FCryptoProvider;
        if (prov == null)
        {
            TElCustomCryptoProviderManager mngr = FCryptoProviderManager;
            if (mngr == null)
                mngr = SBCryptoProvManager.defaultCryptoProviderManager();
            prov = mngr.getSuitableProvider4(algorithm, SBUtils.emptyArray(), SBSymmetricCrypto.convertSymmetricCryptoMode(mode));
        }
        if ((prov != null) && prov.isAlgorithmSupported(algorithm, SBUtils.emptyArray(), SBSymmetricCrypto.convertSymmetricCryptoMode(mode)))
        {
            if (SBBufferUtils.compareContent(algorithm, SBConstants.SB_OID_GOST_28147_1989))
                result = new TElGOST28147SymmetricCrypto(algorithm, mode, FCryptoProvider);
            else
                if (SBBufferUtils.compareContent(algorithm, SBConstants.SB_OID_RC4))
                    result = new TElRC4SymmetricCrypto(algorithm, mode, FCryptoProvider);
                else
                    result = new TElSymmetricCrypto(algorithm, mode, FCryptoProvider);
        }
        else
            result = null;
        return result;
    }

    /**
     * OID-based counterpart of the integer overload. Both property reads pass an empty parameter
     * array and mode 0, and the results are written into keyAndBlockLengths.
     */
    public final boolean getDefaultKeyAndBlockLengths(byte algorithm[], TElSymmetricKeyAndBlockLengths keyAndBlockLengths)
    {
        TElCustomCryptoProvider prov = FCryptoProvider;
        if (prov == null)
        {
            TElCustomCryptoProviderManager mngr = FCryptoProviderManager;
            if (mngr == null)
                mngr = SBCryptoProvManager.defaultCryptoProviderManager();
            prov = mngr.getSuitableProvider4(algorithm, SBUtils.emptyArray(), 0);
        }
        keyAndBlockLengths.KeyLen =
            SBCryptoProvUtils.getIntegerPropFromBuffer(prov.getAlgorithmProperty(algorithm, SBUtils.emptyArray(), 0, TByteArrayConst.assign_2(SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE)), 0);
        keyAndBlockLengths.BlockLen =
            SBCryptoProvUtils.getIntegerPropFromBuffer(prov.getAlgorithmProperty(algorithm, SBUtils.emptyArray(), 0, TByteArrayConst.assign_2(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)), 0);
        return true;
    }

    /**
     * Resolves in the same order as the other methods, but calls the default manager inline
     * instead of storing it. No single provider is selected when only a manager is available.
     */
    public final boolean isAlgorithmSupported(byte algorithm[])
    {
        boolean result;
        TElCustomCryptoProvider prov = FCryptoProvider;
        if (prov == null)
        {
            TElCustomCryptoProviderManager mngr = FCryptoProviderManager;
            if (mngr == null)
                result = SBCryptoProvManager.defaultCryptoProviderManager().isAlgorithmSupported(algorithm, SBUtils.emptyArray(), 0);
            else
                result = mngr.isAlgorithmSupported(algorithm, SBUtils.emptyArray(), 0);
        }
        else
            result = prov.isAlgorithmSupported(algorithm, SBUtils.emptyArray(), 0);
        return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public TElCustomCryptoProvider getCryptoProvider()
    {
        return FCryptoProvider;
    }

    public TElCustomCryptoProviderManager getCryptoProviderManager()
    {
        return FCryptoProviderManager;
    }

    /**
     * Setting a non-null provider makes every method bypass the manager when choosing a provider.
     */
    public void setCryptoProvider(TElCustomCryptoProvider value)
    {
        FCryptoProvider = value;
    }

    public void setCryptoProviderManager(TElCustomCryptoProviderManager value)
    {
        FCryptoProviderManager = value;
    }

    @Override
    public void Destroy()
    {
        super.Destroy();
    }
}
