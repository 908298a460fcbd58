package obnorix.Base;

/**
 * ObnoRix built-in crypto provider's options.
 */
public class TElBuiltInCryptoProviderOptions extends TElCustomCryptoProviderOptions {
	/**
	 * These fields get their defaults in init(), not from initialisers, and assign copies all
	 * eight, so a new option must be added to both places.
	 */
	protected boolean FUsePlatformKeyGeneration;
	protected boolean FUseTimingAttackProtection;
	protected boolean FRollbackToBuiltInKeyGeneration;
	protected boolean FAutoVerifyCreatedSignatures;
	protected boolean FAlignEncryptedDataToKeyLength;
	protected boolean FUseShortenedDHKeys;
	/**
	 * As an object field this stays null until init or assign sets it; the getter returns it as
	 * stored, so its hcupAuto initial value is always overwritten.
	 */
	protected TSBHardwareCryptoUsePolicy FHardwareCryptoUsePolicy;
	protected boolean FSaveECPrivateKeyParameters;

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * 
	 *   Assigns the class contents from another object.
	 * 
	 * @param Source Source object.
	 */
	@Override
	public void assign(TElCustomCryptoProviderOptions Source) {
		super.assign(Source);
		// Base fields are always copied; the built-in fields are copied only when Source is a
		// TElBuiltInCryptoProviderOptions, and otherwise keep their current values.
		if (Source instanceof TElBuiltInCryptoProviderOptions) { 
			this.FUsePlatformKeyGeneration = ((TElBuiltInCryptoProviderOptions)Source).FUsePlatformKeyGeneration;
			this.FUseTimingAttackProtection = ((TElBuiltInCryptoProviderOptions)Source).FUseTimingAttackProtection;
			this.FRollbackToBuiltInKeyGeneration = ((TElBuiltInCryptoProviderOptions)Source).FRollbackToBuiltInKeyGeneration;
			this.FAutoVerifyCreatedSignatures = ((TElBuiltInCryptoProviderOptions)Source).FAutoVerifyCreatedSignatures;
			this.FAlignEncryptedDataToKeyLength = ((TElBuiltInCryptoProviderOptions)Source).FAlignEncryptedDataToKeyLength;
			this.FUseShortenedDHKeys = ((TElBuiltInCryptoProviderOptions)Source).FUseShortenedDHKeys;
			this.FHardwareCryptoUsePolicy = ((TElBuiltInCryptoProviderOptions)Source).FHardwareCryptoUsePolicy;
			this.FSaveECPrivateKeyParameters = ((TElBuiltInCryptoProviderOptions)Source).FSaveECPrivateKeyParameters;
		}
	}

	/**
	 * Whether encrypted data is aligned to the key length.
	 *
	 */
	public boolean getAlignEncryptedDataToKeyLength() {
		boolean result;
		result = FAlignEncryptedDataToKeyLength;
		return result;
	}

	/**
	 * 
	 *   Lets a built-in crypto provider verify its signatures on sign operation by default.
	 * 
	 */
	public boolean getAutoVerifyCreatedSignatures() {
		boolean result;
		result = FAutoVerifyCreatedSignatures;
		return result;
	}

	/**
	 * HW crypto library use policy.
	 *
	 */
	public TSBHardwareCryptoUsePolicy getHardwareCryptoUsePolicy() {
		TSBHardwareCryptoUsePolicy result = TSBHardwareCryptoUsePolicy.hcupAuto;
		result = FHardwareCryptoUsePolicy;
		return result;
	}

	/**
	 * 
	 *   Whether key generation falls back to the built-in implementation.
	 * 
	 */
	public boolean getRollbackToBuiltInKeyGeneration() {
		boolean result;
		result = FRollbackToBuiltInKeyGeneration;
		return result;
	}

	/**
	 * Whether EC private key parameters are saved.
	 *
	 */
	public boolean getSaveECPrivateKeyParameters() {
		boolean result;
		result = FSaveECPrivateKeyParameters;
		return result;
	}

	/**
	 * Whether platform key generation is used.
	 *
	 */
	public boolean getUsePlatformKeyGeneration() {
		boolean result;
		result = FUsePlatformKeyGeneration;
		return result;
	}

	/**
	 * Enables generation of shortened DH keys.
	 *
	 */
	public boolean getUseShortenedDHKeys() {
		boolean result;
		result = FUseShortenedDHKeys;
		return result;
	}

	/**
	 * 
	 *   Lets a built-in crypto provider use timing attack protection.
	 * 
	 */
	public boolean getUseTimingAttackProtection() {
		boolean result;
		result = FUseTimingAttackProtection;
		return result;
	}

	/**
	 * 
	 *   Initializes the internal data.
	 * 
	 */
	@Override
	public void init() {
		// The base is initialised first. Defaults: platform key generation off with fallback to
		// built-in generation on; timing attack protection, signature self-verification and
		// key-length alignment on; shortened DH keys and saving EC private key parameters off;
		// hardware use left to hcupAuto.
		super.init();
		this.FUsePlatformKeyGeneration = false;
		this.FRollbackToBuiltInKeyGeneration = true;
		this.FUseTimingAttackProtection = true;
		this.FAutoVerifyCreatedSignatures = true;
		this.FAlignEncryptedDataToKeyLength = true;
		this.FUseShortenedDHKeys = false;
		this.FHardwareCryptoUsePolicy = TSBHardwareCryptoUsePolicy.hcupAuto;
		this.FSaveECPrivateKeyParameters = false;
	}

	/**
	 * Whether encrypted data is aligned to the key length.
	 *
	 */
	public void setAlignEncryptedDataToKeyLength(boolean AValue) {
		this.FAlignEncryptedDataToKeyLength = AValue;
	}

	/**
	 * 
	 *   Lets a built-in crypto provider verify its signatures on sign operation by default.
	 * 
	 */
	public void setAutoVerifyCreatedSignatures(boolean AValue) {
		this.FAutoVerifyCreatedSignatures = AValue;
	}

	/**
	 * HW crypto library use policy.
	 *
	 */
	public void setHardwareCryptoUsePolicy(TSBHardwareCryptoUsePolicy AValue) {
		this.FHardwareCryptoUsePolicy = AValue;
	}

	/**
	 * 
	 *   Whether key generation falls back to the built-in implementation.
	 * 
	 */
	public void setRollbackToBuiltInKeyGeneration(boolean AValue) {
		this.FRollbackToBuiltInKeyGeneration = AValue;
	}

	/**
	 * Whether EC private key parameters are saved.
	 *
	 */
	public void setSaveECPrivateKeyParameters(boolean AValue) {
		this.FSaveECPrivateKeyParameters = AValue;
	}

	/**
	 * Whether platform key generation is used.
	 *
	 */
	public void setUsePlatformKeyGeneration(boolean AValue) {
		this.FUsePlatformKeyGeneration = AValue;
	}

	/**
	 * Enables generation of shortened DH keys.
	 *
	 */
	public void setUseShortenedDHKeys(boolean AValue) {
		this.FUseShortenedDHKeys = AValue;
	}

	/**
	 * 
	 *   Lets a built-in crypto provider use timing attack protection.
	 * 
	 */
	public void setUseTimingAttackProtection(boolean AValue) {
		this.FUseTimingAttackProtection = AValue;
	}

	static public void fpc_init_typed_consts_helper() {
	}

}
