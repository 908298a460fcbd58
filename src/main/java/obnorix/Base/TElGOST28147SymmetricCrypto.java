/*
 * Configures a symmetric cipher object for the GOST 28147-1989 context properties and builds a
 * provider crypto context from them. Callers obtain instances through the static create overloads,
 * which route through an invoker bound to the given class so that a subclass's
 * create__fpcvirtualclassmethod__ runs in place of this one. Before initializeEncryption or
 * initializeDecryption, the parameter set, S-box bytes and key-meshing flag are set through the
 * setters. Those methods release any earlier context, collect the three values into a
 * TElCPParameters bag, and open a new context by OID or by integer id. Setters called while a
 * context exists also push the new value into it.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Adds three GOST-specific settings to the base cipher. It overrides init and both initialize
 * methods and leaves the remaining work to TElSymmetricCrypto.
 */
public class TElGOST28147SymmetricCrypto extends TElSymmetricCrypto
{
	/**
	 * Parameter-set bytes sent under SB_CTXPROP_GOST28147_1989_PARAMSET. They are sent only when
	 * non-null and non-empty, so an empty array means the property is not sent at all.
	 */
	byte[] FParamSet;

	/**
	 * S-box bytes sent under SB_CTXPROP_GOST28147_1989_PARAMETERS. Like FParamSet, they are left
	 * out of the context when empty.
	 */
	byte[] FSBoxes;

	/**
	 * Key-meshing flag. Unlike the two arrays, it is always sent to a new context, as a buffer
	 * built from the boolean, so false is passed explicitly.
	 */
	boolean FUseKeyMeshing;

	/**
	 * Forwards the algorithm id, block length, mode and provider to the base constructor and sets
	 * nothing of its own.
	 */
	public TElGOST28147SymmetricCrypto(int AlgID, int BlockLength, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider)
	{
		super(AlgID, BlockLength, Mode, Provider);
	}

	/**
	 * Runs the create__fpcvirtualclassmethod__ found on the class passed in, so passing a subclass
	 * builds that subclass. The class argument picks the target and is not a constructor argument.
	 */
	public static TElGOST28147SymmetricCrypto create(Class TElGOST28147SymmetricCryptoType, int AlgID, int BlockLength, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider)
	{
		// Starts as an empty invoker that receives the bound method through fpcDeepCopy on the
		// next line.
		CreateIntIntModeProvider TempCall = new CreateIntIntModeProvider();
		// The signature array lists Class first, matching the static target method's parameters,
		// while invoke below passes only the remaining four values.
		new CreateIntIntModeProvider(TElGOST28147SymmetricCryptoType, "create__fpcvirtualclassmethod__", new Class[] {Class.class,
			int.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(TempCall);
		// Boxes the ints into an Object array and casts the invoker's result back to this type.
		return TempCall.invoke(AlgID, BlockLength, Mode, Provider);
	}

	/**
	 * Default target of the create above. It ignores the class argument and always builds this
	 * exact type.
	 */
	public static TElGOST28147SymmetricCrypto create__fpcvirtualclassmethod__(Class TElGOST28147SymmetricCryptoType, int AlgID, int BlockLength, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider)
	{
		return new TElGOST28147SymmetricCrypto(AlgID, BlockLength, Mode, Provider);
	}

	/**
	 * Passes this class's type argument straight through to the base, so the result comes entirely
	 * from TElSymmetricCrypto.
	 */
	public static void getDefaultKeyAndBlockLengths(Class TElGOST28147SymmetricCryptoType, int AlgID, TElSymmetricKeyAndBlockLengths Info, TElCustomCryptoProvider Provider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(TElGOST28147SymmetricCryptoType, AlgID, Info, Provider);
	}

	/**
	 * Same forwarding as above, but into the base's own class-method counterpart.
	 */
	public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class TElGOST28147SymmetricCryptoType, int AlgID, TElSymmetricKeyAndBlockLengths Info, TElCustomCryptoProvider Provider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(TElGOST28147SymmetricCryptoType, AlgID, Info, Provider);
	}

	/**
	 * Delegates the support check to the base unchanged. No GOST-specific answer is added here.
	 */
	public static boolean isAlgorithmSupported(Class TElGOST28147SymmetricCryptoType, int AlgID, TElCustomCryptoProvider Provider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported(TElGOST28147SymmetricCryptoType, AlgID, Provider);
	}

	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class TElGOST28147SymmetricCryptoType, int AlgID, TElCustomCryptoProvider Provider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(TElGOST28147SymmetricCryptoType, AlgID, Provider);
	}

	/**
	 * Manager variant of the id and block-length constructor. Both Manager and Provider go to the
	 * base as given.
	 */
	public TElGOST28147SymmetricCrypto(int AlgID, int BlockLength, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
	{
		super(AlgID, BlockLength, Mode, Manager, Provider);
	}

	/**
	 * Same dispatch as the four-argument create, with a six-entry signature that includes
	 * TElCustomCryptoProviderManager before the provider.
	 */
	public static TElGOST28147SymmetricCrypto create(Class TElGOST28147SymmetricCryptoType, int AlgID, int BlockLength, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
	{
		CreateIntIntModeManagerProvider TempCall = new CreateIntIntModeManagerProvider();
		new CreateIntIntModeManagerProvider(TElGOST28147SymmetricCryptoType, "create__fpcvirtualclassmethod__", new Class[] {
			Class.class, int.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class,
			TElCustomCryptoProvider.class}).fpcDeepCopy(TempCall);
		return TempCall.invoke(AlgID, BlockLength, Mode, Manager, Provider);
	}

	public static TElGOST28147SymmetricCrypto create__fpcvirtualclassmethod__(Class TElGOST28147SymmetricCryptoType, int AlgID, int BlockLength, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
	{
		return new TElGOST28147SymmetricCrypto(AlgID, BlockLength, Mode, Manager, Provider);
	}

	public static void getDefaultKeyAndBlockLengths(Class TElGOST28147SymmetricCryptoType, int AlgID, TElSymmetricKeyAndBlockLengths Info, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(TElGOST28147SymmetricCryptoType, AlgID, Info, Manager, Provider);
	}

	public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class TElGOST28147SymmetricCryptoType, int AlgID, TElSymmetricKeyAndBlockLengths Info, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(TElGOST28147SymmetricCryptoType, AlgID, Info, Manager, Provider);
	}

	public static boolean isAlgorithmSupported(Class TElGOST28147SymmetricCryptoType, int AlgID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported(TElGOST28147SymmetricCryptoType, AlgID, Manager, Provider);
	}

	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class TElGOST28147SymmetricCryptoType, int AlgID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(TElGOST28147SymmetricCryptoType, AlgID, Manager, Provider);
	}

	/**
	 * Id-only constructor. The block length is left for the base constructor to decide.
	 */
	public TElGOST28147SymmetricCrypto(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider)
	{
		super(AlgID, Mode, Provider);
	}

	/**
	 * Dispatches to the three-value create__fpcvirtualclassmethod__ on the given class, using the
	 * same deep-copy pattern as the other create methods.
	 */
	public static TElGOST28147SymmetricCrypto create(Class TElGOST28147SymmetricCryptoType, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider)
	{
		CreateIntModeProvider TempCall = new CreateIntModeProvider();
		new CreateIntModeProvider(TElGOST28147SymmetricCryptoType, "create__fpcvirtualclassmethod__", new Class[] {Class.class,
			int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(TempCall);
		return TempCall.invoke(AlgID, Mode, Provider);
	}

	public static TElGOST28147SymmetricCrypto create__fpcvirtualclassmethod__(Class TElGOST28147SymmetricCryptoType, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider)
	{
		return new TElGOST28147SymmetricCrypto(AlgID, Mode, Provider);
	}

	/**
	 * OID overload. The throws clause only widens the signature, because the body is a direct
	 * forward to the base.
	 */
	public static void getDefaultKeyAndBlockLengths(Class TElGOST28147SymmetricCryptoType, byte[] AlgOID, TElSymmetricKeyAndBlockLengths Info, TElCustomCryptoProvider Provider) throws ClassNotFoundException
	{
			TElSymmetricCrypto.getDefaultKeyAndBlockLengths(TElGOST28147SymmetricCryptoType, AlgOID, Info, Provider);
	}

	public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class TElGOST28147SymmetricCryptoType, byte[] AlgOID, TElSymmetricKeyAndBlockLengths Info, TElCustomCryptoProvider Provider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(TElGOST28147SymmetricCryptoType, AlgOID, Info, Provider);
	}

	public static boolean isAlgorithmSupported(Class TElGOST28147SymmetricCryptoType, byte[] AlgOID, TElCustomCryptoProvider Provider) throws ClassNotFoundException
	{
		return TElSymmetricCrypto.isAlgorithmSupported(TElGOST28147SymmetricCryptoType, AlgOID, Provider);
	}

	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class TElGOST28147SymmetricCryptoType, byte[] AlgOID, TElCustomCryptoProvider Provider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(TElGOST28147SymmetricCryptoType, AlgOID, Provider);
	}

	/**
	 * Id constructor with a manager. Nothing here touches FAlgID, unlike the mode-only
	 * constructors.
	 */
	public TElGOST28147SymmetricCrypto(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
	{
		super(AlgID, Mode, Manager, Provider);
	}

	public static TElGOST28147SymmetricCrypto create(Class TElGOST28147SymmetricCryptoType, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
	{
		CreateIntModeManagerProvider TempCall = new CreateIntModeManagerProvider();
		new CreateIntModeManagerProvider(TElGOST28147SymmetricCryptoType, "create__fpcvirtualclassmethod__", new Class[] {
			Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(TempCall);
		return TempCall.invoke(AlgID, Mode, Manager, Provider);
	}

	public static TElGOST28147SymmetricCrypto create__fpcvirtualclassmethod__(Class TElGOST28147SymmetricCryptoType, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
	{
		return new TElGOST28147SymmetricCrypto(AlgID, Mode, Manager, Provider);
	}

	public static void getDefaultKeyAndBlockLengths(Class TElGOST28147SymmetricCryptoType, byte[] AlgOID, TElSymmetricKeyAndBlockLengths Info, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider) throws ClassNotFoundException
	{
			TElSymmetricCrypto.getDefaultKeyAndBlockLengths(TElGOST28147SymmetricCryptoType, AlgOID, Info, Manager, Provider);
	}

	public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class TElGOST28147SymmetricCryptoType, byte[] AlgOID, TElSymmetricKeyAndBlockLengths Info, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(TElGOST28147SymmetricCryptoType, AlgOID, Info, Manager, Provider);
	}

	public static boolean isAlgorithmSupported(Class TElGOST28147SymmetricCryptoType, byte[] AlgOID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider) throws ClassNotFoundException
	{
		return TElSymmetricCrypto.isAlgorithmSupported(TElGOST28147SymmetricCryptoType, AlgOID, Manager, Provider);
	}

	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class TElGOST28147SymmetricCryptoType, byte[] AlgOID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(TElGOST28147SymmetricCryptoType, AlgOID, Manager, Provider);
	}

	/**
	 * This constructor and its manager variant set FAlgID, and do so after super. That
	 * overrides whatever the base constructor left in it.
	 */
	public TElGOST28147SymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider)
	{
		super(Mode, Provider);
		FAlgID = 28707;
	}

	/**
	 * Builds through the mode-only constructor, so the result carries the fixed FAlgID that the
	 * constructor sets.
	 */
	public static TElGOST28147SymmetricCrypto create(Class TElGOST28147SymmetricCryptoType, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider)
	{
		CreateModeProvider TempCall = new CreateModeProvider();
		new CreateModeProvider(TElGOST28147SymmetricCryptoType, "create__fpcvirtualclassmethod__", new Class[] {Class.class,
			TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(TempCall);
		return TempCall.invoke(Mode, Provider);
	}

	public static TElGOST28147SymmetricCrypto create__fpcvirtualclassmethod__(Class TElGOST28147SymmetricCryptoType, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider)
	{
		return new TElGOST28147SymmetricCrypto(Mode, Provider);
	}

	public TElGOST28147SymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
	{
		super(Mode, Manager, Provider);
		FAlgID = 28707;
	}

	public static TElGOST28147SymmetricCrypto create(Class TElGOST28147SymmetricCryptoType, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
	{
		CreateModeManagerProvider TempCall = new CreateModeManagerProvider();
		new CreateModeManagerProvider(TElGOST28147SymmetricCryptoType, "create__fpcvirtualclassmethod__", new Class[] {
			Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(TempCall);
		return TempCall.invoke(Mode, Manager, Provider);
	}

	public static TElGOST28147SymmetricCrypto create__fpcvirtualclassmethod__(Class TElGOST28147SymmetricCryptoType, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
	{
		return new TElGOST28147SymmetricCrypto(Mode, Manager, Provider);
	}

	/**
	 * OID constructor. FAlgOID is presumably set by the base, and when it is non-empty it makes
	 * both initialize methods choose the OID path.
	 */
	public TElGOST28147SymmetricCrypto(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider)
	{
		super(AlgOID, Mode, Provider);
	}

	/**
	 * Declares ClassNotFoundException because the signature array below looks up the byte-array
	 * class by name.
	 */
	public static TElGOST28147SymmetricCrypto create(Class TElGOST28147SymmetricCryptoType, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider) throws ClassNotFoundException
	{
			CreateBytesModeProvider TempCall = new CreateBytesModeProvider();
		// Class.forName("[B") yields the class of byte[], matching the AlgOID parameter of the
		// target method.
		new CreateBytesModeProvider(TElGOST28147SymmetricCryptoType, "create__fpcvirtualclassmethod__", new Class[] {Class.class,
			Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(TempCall);
		return TempCall.invoke(AlgOID, Mode, Provider);
	}

	public static TElGOST28147SymmetricCrypto create__fpcvirtualclassmethod__(Class TElGOST28147SymmetricCryptoType, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider)
	{
		return new TElGOST28147SymmetricCrypto(AlgOID, Mode, Provider);
	}

	public TElGOST28147SymmetricCrypto(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
	{
		super(AlgOID, Mode, Manager, Provider);
	}

	/**
	 * OID, manager and provider variant. Apart from the added manager entry in its signature, it
	 * follows the same steps as the three-value OID create.
	 */
	public static TElGOST28147SymmetricCrypto create(Class TElGOST28147SymmetricCryptoType, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider) throws ClassNotFoundException
	{
			CreateBytesModeManagerProvider TempCall = new CreateBytesModeManagerProvider();
		new CreateBytesModeManagerProvider(TElGOST28147SymmetricCryptoType, "create__fpcvirtualclassmethod__", new Class[] {
			Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(TempCall);
		return TempCall.invoke(AlgOID, Mode, Manager, Provider);
	}

	public static TElGOST28147SymmetricCrypto create__fpcvirtualclassmethod__(Class TElGOST28147SymmetricCryptoType, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
	{
		return new TElGOST28147SymmetricCrypto(AlgOID, Mode, Manager, Provider);
	}

	/**
	 * Runs no base setup beyond the implicit super call, so the three fields stay null until init
	 * runs. The null checks in the initialize methods and setters cover that state.
	 */
	public  TElGOST28147SymmetricCrypto()
	{
	}

	/**
	 * Empty hook, run once from the static initializer at the end of the class.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}

	/* public: Property accessors */
	public final byte[] getParamSet()
	{
		// Goes through SBBufferUtils.cloneArray rather than returning the field reference itself.
		return SBBufferUtils.cloneArray(FParamSet);
	}

	public final byte[] getSBoxes()
	{
		return SBBufferUtils.cloneArray(FSBoxes);
	}

	public final boolean getUseKeyMeshing()
	{
		return FUseKeyMeshing;
	}

	/**
	 * Calls the base init first, then resets the GOST settings, so the S-box and parameter-set
	 * properties are not sent until a setter supplies bytes.
	 */
	@Override
	public void init()
	{
		super.init();
		FParamSet = SBUtils.emptyArray();
		FSBoxes = SBUtils.emptyArray();
		FUseKeyMeshing = false;
	}

	@Override
	public void initializeDecryption()
	{
		TElCPParameters Params = null;
		byte[] Buf = null;
		// Releases a context left from an earlier initialization, but only if it has a provider to
		// release it through.
		if ((FContext != null) && (FContext.getCryptoProvider() != null))
		{
			TElCustomCryptoProvider FContext_2 = FContext.getCryptoProvider();
			{
				// The provider gets a one-element array so it can replace the reference, and
				// FContext then takes back whatever it left there.
				TElCustomCryptoContext[] gref_FContext = new TElCustomCryptoContext[] {FContext };
				FContext_2.releaseCryptoContext(gref_FContext);
				FContext = gref_FContext[0];
			}
		}
		// Checked after the old context is released, so a failure here still leaves no previous
		// context attached.
		if (FKeyMaterial == null)
			throw new EElSymmetricCryptoError("Key material is not set");
		Params = new TElCPParameters();
		// Example: with FParamSet empty and FSBoxes holding bytes, Params ends up holding two
		// entries, the S-box parameters and the key-meshing flag.
		if (FParamSet != null)
			if (FParamSet.length > 0)
				Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMSET), FParamSet, (byte) 0);
		if (FSBoxes != null)
			if (FSBoxes.length > 0)
				Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMETERS), FSBoxes, (byte) 0);
		{
			// The flag is always added, so a context built here never inherits a meshing default
			// from the provider.
			Buf = SBCryptoProvUtils.getBufferFromBool(FUseKeyMeshing);
			Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST28147_1989_USE_KEY_MESHING), Buf, (byte) 0);
			Buf = null;
		}
		try
		{
			// A non-empty FAlgOID takes precedence over FAlgID, and an empty second array is
			// passed alongside it. A null or zero-length OID falls back to the integer id.
			if (FAlgOID != null && ((byte[])FAlgOID).length != 0)
				FContext = getSuitableCryptoProvider().decryptInit(FAlgOID, SBUtils.emptyArray(), SBSymmetricCrypto.convertSymmetricCryptoMode(FMode), FKeyMaterial.FCryptoKey, Params, new TSBProgressFunc(), null);
			else
				FContext = getSuitableCryptoProvider().decryptInit(FAlgID, SBSymmetricCrypto.convertSymmetricCryptoMode(FMode), FKeyMaterial.FCryptoKey, Params, new TSBProgressFunc(), null);
		}
		finally
		{
			{
				Object[] gref_Params = new Object[] {Params };
				// Runs whether decryptInit succeeds or throws, so the parameter bag never outlives
				// this call.
				SBUtils.freeAndNil(gref_Params);
				Params = (TElCPParameters)gref_Params[0];
			}
		}
		// Padding is applied to the new context after Params is freed, using the base FPadding
		// converted to the provider's padding type.
		FContext.setPadding(SBSymmetricCrypto.convertSymmetricCipherPadding(FPadding));
	}

	@Override
	public void initializeEncryption()
	{
		TElCPParameters Params = null;
		byte[] Buf = null;
		// Same release step as in initializeDecryption, with the same reference written back from
		// the array.
		if ((FContext != null) && (FContext.getCryptoProvider() != null))
		{
			TElCustomCryptoProvider FContext_2 = FContext.getCryptoProvider();
			{
				TElCustomCryptoContext[] gref_FContext = new TElCustomCryptoContext[] {FContext };
				FContext_2.releaseCryptoContext(gref_FContext);
				FContext = gref_FContext[0];
			}
		}
		if (FKeyMaterial == null)
			throw new EElSymmetricCryptoError("Key material is not set");
		// Builds the same three properties, under the same rules, as the decryption path.
		Params = new TElCPParameters();
		if (FParamSet != null)
			if (FParamSet.length > 0)
				Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMSET), FParamSet, (byte) 0);
		if (FSBoxes != null)
			if (FSBoxes.length > 0)
				Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMETERS), FSBoxes, (byte) 0);
		{
			Buf = SBCryptoProvUtils.getBufferFromBool(FUseKeyMeshing);
			Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST28147_1989_USE_KEY_MESHING), Buf, (byte) 0);
			Buf = null;
		}
		try
		{
			// Uses the same OID-or-id choice as decryption, calling encryptInit in its place.
			if (FAlgOID != null && ((byte[])FAlgOID).length != 0)
				FContext = getSuitableCryptoProvider().encryptInit(FAlgOID, SBUtils.emptyArray(), SBSymmetricCrypto.convertSymmetricCryptoMode(FMode), FKeyMaterial.FCryptoKey, Params, new TSBProgressFunc(), null);
			else
				FContext = getSuitableCryptoProvider().encryptInit(FAlgID, SBSymmetricCrypto.convertSymmetricCryptoMode(FMode), FKeyMaterial.FCryptoKey, Params, new TSBProgressFunc(), null);
			// Padding is set inside the try here, so if it throws, the finally block still frees
			// Params.
			FContext.setPadding(SBSymmetricCrypto.convertSymmetricCipherPadding(FPadding));
		}
		finally
		{
			{
				Object[] gref_Params = new Object[] {Params };
				SBUtils.freeAndNil(gref_Params);
				Params = (TElCPParameters)gref_Params[0];
			}
		}
	}

	public final void setParamSet(byte[] value)
	{
		// Stored first, so initialize methods called later pick up the value even when no context
		// exists yet.
		FParamSet = SBBufferUtils.cloneArray(value);
		// A null or empty value is only stored. A live context keeps its previous parameter set
		// until it is initialized again.
		if (FContext != null && FParamSet != null)
			if (FParamSet.length > 0)
				FContext.setContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMSET), FParamSet);
	}

	public final void setSBoxes(byte[] value)
	{
		// Same rule as setParamSet. Clearing the S-boxes does not remove them from an existing
		// context.
		FSBoxes = SBBufferUtils.cloneArray(value);
		if (FContext != null && FSBoxes != null)
			if (FSBoxes.length > 0)
				FContext.setContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMETERS), FSBoxes);
	}

	public final void setUseKeyMeshing(boolean value)
	{
		FUseKeyMeshing = value;
		// Pushed on every change while a context exists, including a change to false, since the
		// flag is always a non-empty buffer.
		if (FContext != null)
			FContext.setContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_GOST28147_1989_USE_KEY_MESHING), SBCryptoProvUtils.getBufferFromBool(FUseKeyMeshing));
	}
	
	/**
	 * Runs the empty typed-constants hook when the class is loaded.
	 */
	static
	{
				TElGOST28147SymmetricCrypto.fpc_init_typed_consts_helper();
	}
	/**
	 * Wraps the create overload that takes an id, a mode and a provider. The no-argument
	 * constructor produces the empty target that the static create fills through fpcDeepCopy.
	 */
	public static final class CreateIntModeProvider extends VirtualClassMethodInvoker
	{
		public CreateIntModeProvider(MethodRecord Method)
		{
			super(Method);
		}
		public CreateIntModeProvider(Object Descendant, String VirtualMethod, Class[] Signature)
		{
			super(Descendant, VirtualMethod, Signature);
		}
		public CreateIntModeProvider()
		{}
		/**
		 * Packs the arguments in declared order, without the leading Class, and casts the
		 * reflective result.
		 */
		public final TElGOST28147SymmetricCrypto invoke(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider)
		{
			return (TElGOST28147SymmetricCrypto)invokeObjectFunc(new Object[]{AlgID, Mode, Provider});
		}
	}
	
	/**
	 * Invoker for the OID, mode and provider create. Its invoke passes the byte array as a single
	 * Object element.
	 */
	public static final class CreateBytesModeProvider extends VirtualClassMethodInvoker
	{
		public CreateBytesModeProvider(MethodRecord Method)
		{
			super(Method);
		}
		public CreateBytesModeProvider(Object Descendant, String VirtualMethod, Class[] Signature)
		{
			super(Descendant, VirtualMethod, Signature);
		}
		public CreateBytesModeProvider()
		{}
		public final TElGOST28147SymmetricCrypto invoke(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider)
		{
			return (TElGOST28147SymmetricCrypto)invokeObjectFunc(new Object[]{AlgOID, Mode, Provider});
		}
	}
	
	/**
	 * Invoker for the mode-and-provider create, which reaches the constructor that fixes FAlgID.
	 */
	public static final class CreateModeProvider extends VirtualClassMethodInvoker
	{
		public CreateModeProvider(MethodRecord Method)
		{
			super(Method);
		}
		public CreateModeProvider(Object Descendant, String VirtualMethod, Class[] Signature)
		{
			super(Descendant, VirtualMethod, Signature);
		}
		public CreateModeProvider()
		{}
		public final TElGOST28147SymmetricCrypto invoke(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider)
		{
			return (TElGOST28147SymmetricCrypto)invokeObjectFunc(new Object[]{Mode, Provider});
		}
	}
	
	/**
	 * Invoker for the id, mode, manager and provider create. The argument order in invoke must
	 * match the signature array built in that create.
	 */
	public static final class CreateIntModeManagerProvider extends VirtualClassMethodInvoker
	{
		public CreateIntModeManagerProvider(MethodRecord Method)
		{
			super(Method);
		}
		public CreateIntModeManagerProvider(Object Descendant, String VirtualMethod, Class[] Signature)
		{
			super(Descendant, VirtualMethod, Signature);
		}
		public CreateIntModeManagerProvider()
		{}
		public final TElGOST28147SymmetricCrypto invoke(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
		{
			return (TElGOST28147SymmetricCrypto)invokeObjectFunc(new Object[]{AlgID, Mode, Manager, Provider});
		}
	}
	
	/**
	 * Invoker for the OID create that also takes a manager.
	 */
	public static final class CreateBytesModeManagerProvider extends VirtualClassMethodInvoker
	{
		public CreateBytesModeManagerProvider(MethodRecord Method)
		{
			super(Method);
		}
		public CreateBytesModeManagerProvider(Object Descendant, String VirtualMethod, Class[] Signature)
		{
			super(Descendant, VirtualMethod, Signature);
		}
		public CreateBytesModeManagerProvider()
		{}
		public final TElGOST28147SymmetricCrypto invoke(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
		{
			return (TElGOST28147SymmetricCrypto)invokeObjectFunc(new Object[]{AlgOID, Mode, Manager, Provider});
		}
	}
	
	/**
	 * Invoker for the mode, manager and provider create. Like CreateModeProvider, it ends at a
	 * constructor that sets FAlgID.
	 */
	public static final class CreateModeManagerProvider extends VirtualClassMethodInvoker
	{
		public CreateModeManagerProvider(MethodRecord Method)
		{
			super(Method);
		}
		public CreateModeManagerProvider(Object Descendant, String VirtualMethod, Class[] Signature)
		{
			super(Descendant, VirtualMethod, Signature);
		}
		public CreateModeManagerProvider()
		{}
		public final TElGOST28147SymmetricCrypto invoke(TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
		{
			return (TElGOST28147SymmetricCrypto)invokeObjectFunc(new Object[]{Mode, Manager, Provider});
		}
	}
	
	/**
	 * Invoker for the id, block-length, mode and provider create. AlgID and BlockLength are boxed
	 * as two separate Integer elements.
	 */
	public static final class CreateIntIntModeProvider extends VirtualClassMethodInvoker
	{
		public CreateIntIntModeProvider(MethodRecord Method)
		{
			super(Method);
		}
		public CreateIntIntModeProvider(Object Descendant, String VirtualMethod, Class[] Signature)
		{
			super(Descendant, VirtualMethod, Signature);
		}
		public CreateIntIntModeProvider()
		{}
		public final TElGOST28147SymmetricCrypto invoke(int AlgID, int BlockLength, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider)
		{
			return (TElGOST28147SymmetricCrypto)invokeObjectFunc(new Object[]{AlgID, BlockLength, Mode, Provider});
		}
	}
	
	/**
	 * Invoker for the six-parameter create, the longest signature in the class.
	 */
	public static final class CreateIntIntModeManagerProvider extends VirtualClassMethodInvoker
	{
		public CreateIntIntModeManagerProvider(MethodRecord Method)
		{
			super(Method);
		}
		public CreateIntIntModeManagerProvider(Object Descendant, String VirtualMethod, Class[] Signature)
		{
			super(Descendant, VirtualMethod, Signature);
		}
		public CreateIntIntModeManagerProvider()
		{}
		/**
		 * Passes five values in the order the CreateIntIntModeManagerProvider signature declares
		 * after Class: id, block length, mode, manager, provider.
		 */
		public final TElGOST28147SymmetricCrypto invoke(int AlgID, int BlockLength, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
		{
			return (TElGOST28147SymmetricCrypto)invokeObjectFunc(new Object[]{AlgID, BlockLength, Mode, Manager, Provider});
		}
	}
}
