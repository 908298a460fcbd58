/*
 * Manages the provider list, with the built-in provider registered and set as default during init.
 * Switching the engine type to ordinal 0 re-enables every provider and makes the first enabled
 * built-in provider the default. getBuiltInCryptoProvider scans the list under a read lock.
 * isProviderAllowed accepts any provider.
 */
package obnorix.Base;

/**
 * Crypto provider manager that registers the built-in provider.
 */
public class TElBuiltInCryptoProviderManager extends TElCustomCryptoProviderManager {
	TSBCryptoEngineType FEngineType;

	static {
		fpc_init_typed_consts_helper();
	}

	public TSBCryptoEngineType getEngineType() {
		TSBCryptoEngineType result = TSBCryptoEngineType.cetDefault;
		result = FEngineType;
		return result;
	}

	public final void setEngineType(TSBCryptoEngineType AValue) {
		int i;
		// setEngineType acts only on an actual change. It reads FEngineType, so init must have run
		// first.
		if (this.FEngineType.fpcOrdinal() != AValue.fpcOrdinal()) { 
			if (AValue.fpcOrdinal() == 0) { 
				for (int start = i = 0, step = 1, last = this.FProviders.getCount() - 1; (step > 0) ? i <= last : i >= last; i += step) { 
					((TElCustomCryptoProvider)this.FProviders.getItem(i)).setEnabled(true);
				}
				// Because every provider was just enabled, this picks the first built-in provider
				// in list order, or null if there is none.
				this.FDefaultProvider = getBuiltInCryptoProvider();
			}
			this.FEngineType = AValue;
		}
	}

	/**
	 * Returns the first enabled built-in ObnoRix provider, or null.
	 *
	 */
	public final TElCustomCryptoProvider getBuiltInCryptoProvider() {
		TElCustomCryptoProvider result;
		FLock.waitToRead();
		try {
			// The first match in registration order is returned, and the lock is released in
			// finally even on that early return.
			for (int i = 0, stop = FProviders.getCount()-1; i <= stop; i++) {
				if (((TElCustomCryptoProvider)FProviders.getItem(i)).getEnabled() && ((TElCustomCryptoProvider)FProviders.getItem(i)) instanceof TElBuiltInCryptoProvider) {
					result = (TElCustomCryptoProvider)(FProviders.getItem(i));
					return result;
				}
			}
		}
		finally
		{
			FLock.done();
		}
		return null;
	}

	/**
	 * Always returns null; no Win32 provider is available.
	 *
	 */
	public final TElCustomCryptoProvider getWin32CryptoProvider() {
		TElCustomCryptoProvider result;
		result = null;
		return result;
	}

	/**
	 * 
	 *   Initializes the internal data structures.
	 * 
	 */
	@Override
	public void init() {
		super.init();
		this.registerCryptoProvider(SBCryptoProvBuiltInEx.builtInCryptoProviderEx());
		FDefaultProvider = SBCryptoProvBuiltInEx.builtInCryptoProviderEx();
		// FEngineType is assigned only here and in setEngineType.
		FEngineType = TSBCryptoEngineType.cetDefault;
	}

	@Override
	public boolean isProviderAllowed(TElCustomCryptoProvider provider) {
		return true;
	}

	/**
	 * 
	 *   Deinitializes the internal data structures.
	 * 
	 */
	@Override
	public void deinit() {
		super.deinit();
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
