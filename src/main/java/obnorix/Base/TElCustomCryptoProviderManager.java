package obnorix.Base;

/**
 * Keeps an ordered list of crypto providers and a default one, guarded by a shared read/write
 * lock. Lookups scan the list in registration order, so when several enabled providers qualify,
 * the earliest registered one answers.
 */
public class TElCustomCryptoProviderManager extends TSBBaseObject
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * List order is registration order. The index returned by registerCryptoProvider is a position
	 * here, and removing an entry shifts every later index down by one.
	 */
	protected ArrayList FProviders = new ArrayList();
	/**
	 * Queries take waitToRead and changes take waitToWrite. Every path releases the lock with
	 * done() in a finally block, so an exception from a provider cannot leave it held.
	 */
	protected TElSharedResource FLock = new TElSharedResource();
	/**
	 * Set automatically to the first provider registered, and changed only by the setDefault
	 * methods or setDefaultCryptoProviderType.
	 */
	protected TElCustomCryptoProvider FDefaultProvider = null;



	/**
	 Returns the algorithm class reported by the first enabled provider that supports the algorithm.
	 
	 @param algorithmCode Algorithm ID.
	 */
	public final int getAlgorithmClass(int algorithmCode)
	{
		// Stays 0 when no enabled provider supports the algorithm, including when no provider is
		// registered.
		int Result = 0;
		FLock.waitToRead();
		try
		{
			for (int i = 0; i <= FProviders.getCount() - 1; i++)
			{
				// Disabled providers are skipped even if they support the algorithm.
				if (((TElCustomCryptoProvider)FProviders.getItem(i)).getEnabled() && 
					((TElCustomCryptoProvider)FProviders.getItem(i)).isAlgorithmSupported(algorithmCode, 0))
				{
					Result = ((TElCustomCryptoProvider)FProviders.getItem(i)).getAlgorithmClass(algorithmCode);
					break;
				}
			}
		}
		finally
		{
			FLock.done();
		}
		return Result;
	}

	
	/**
	 Returns an algorithm class for a given algorithm OID and a data buffer.
	 
	 @param algorithmCode Binary algorithm OID.
	 @param oidData Custom algorithm data buffer.
	 */
	public final int getAlgorithmClass(byte[] algorithmCode, byte[] oidData)
	{
		int Result = 0;
		FLock.waitToRead();
		try
		{
			for (int i = 0; i <= FProviders.getCount() - 1; i++)
			{
				if (((TElCustomCryptoProvider)FProviders.getItem(i)).getEnabled() && 
					((TElCustomCryptoProvider)FProviders.getItem(i)).isAlgorithmSupported(algorithmCode, oidData, 0))
				{
					Result = ((TElCustomCryptoProvider)FProviders.getItem(i)).getAlgorithmClass(algorithmCode, oidData);
					break;
				}
			}
		}
		finally
		{
			FLock.done();
		}
		return Result;
	
	}

	
	/**
	 Returns a property of an algorithm.
	 
	 @param algorithm Algorithm ID.
	 @param propertyId Property ID.
	 @param paramBuffer Algorithm parameters, if present.
	 */
	public final byte[] getAlgorithmProperty(int algorithm, int propertyId, byte[] paramBuffer)
	{
		// Stays an empty array when no enabled provider matches.
		byte[] Result = SBUtils.emptyArray();
		FLock.waitToRead();
		try
		{
			for (int i = 0; i <= FProviders.getCount() - 1; i++)
			{
				if (((TElCustomCryptoProvider)FProviders.getItem(i)).getEnabled() && 
					((TElCustomCryptoProvider)FProviders.getItem(i)).isAlgorithmSupported(algorithm, propertyId))
				{
					Result = ((TElCustomCryptoProvider)FProviders.getItem(i)).getAlgorithmProperty(algorithm, propertyId, paramBuffer);
					break;
				}
			}
		}
		finally
		{
			FLock.done();
		}
			
		return Result;
	}

	
	/**
	 Returns a property of an algorithm.
	 
	 @param algorithmCode Binary algorithm OID.
	 @param algorithmData Custom algorithm data buffer.
	 @param propertyId Property ID.
	 @param paramBuffer Algorithm parameters, if present.
	 */
	public final byte[] getAlgorithmProperty(byte[] algorithmCode, byte[] algorithmData, int propertyId, byte[] paramBuffer)
	{
		byte[] Result = SBUtils.emptyArray();
		FLock.waitToRead();
		try
		{
			for (int i = 0; i <= FProviders.getCount() - 1; i++)
			{
				if (((TElCustomCryptoProvider)FProviders.getItem(i)).getEnabled() && 
					((TElCustomCryptoProvider)FProviders.getItem(i)).isAlgorithmSupported(algorithmCode, algorithmData, propertyId))
				{
					Result = ((TElCustomCryptoProvider)FProviders.getItem(i)).getAlgorithmProperty(algorithmCode, algorithmData, propertyId, paramBuffer);
					break;
				}
			}
		}
		finally
		{
			FLock.done();
		}
		return Result;
	}

	
	/**
	 Checks whether an algorithm is supported by any enabled provider.
	 
	 @param algorithm Algorithm ID.
	 @param propertyId Property ID describing the required algorithm features.
	 */
	public final boolean isAlgorithmSupported(int algorithm, int propertyId)
	{
		FLock.waitToRead();
		try
		{
			for (int i = 0; i <= FProviders.getCount() - 1; i++)
			{
				if (((TElCustomCryptoProvider)FProviders.getItem(i)).getEnabled() && 
					((TElCustomCryptoProvider)FProviders.getItem(i)).isAlgorithmSupported(algorithm, propertyId))
				{
					return true;
				}
			}
			// Also reached when the list is empty.
			return false;
		
		}
		finally
		{
			FLock.done();
		}
	}

	
	/**
	 Checks whether an algorithm is supported by any enabled provider.
	 
	 @param algorithmCode Binary algorithm OID.
	 @param algorithmData Custom algorithm data.
	 @param propertyId Property ID describing the required algorithm features.
	 */
	public final boolean isAlgorithmSupported(byte[] algorithmCode, byte[] algorithmData, int propertyId)
	{
		FLock.waitToRead();
		try
		{
			for (int i = 0; i <= FProviders.getCount() - 1; i++)
			{
				if (((TElCustomCryptoProvider)FProviders.getItem(i)).getEnabled() && 
					((TElCustomCryptoProvider)FProviders.getItem(i)).isAlgorithmSupported(algorithmCode, algorithmData, propertyId))
				{
					return true;
				}
			}
			return false;
		
		}
		finally
		{
			FLock.done();
		}
	}

	
	/**
	 Checks whether a crypto operation is supported by any enabled provider.
	 
	 @param operation Operation ID.
	 @param algorithmId Algorithm ID.
	 @param propertyId Property ID.
	 @param key Crypto key.
	 @param Params Crypto operation parameters.
	 */
	public final boolean isOperationSupported(int operation, int algorithmId, int propertyId, TElCustomCryptoKey key, 
		TElCPParameters  Params)
	{
		FLock.waitToRead();
		try
		{
			for (int i = 0; i <= FProviders.getCount() - 1; i++)
			{
				if (((TElCustomCryptoProvider)FProviders.getItem(i)).getEnabled() && 
					((TElCustomCryptoProvider)FProviders.getItem(i)).isOperationSupported(operation, algorithmId, 
					propertyId, key, Params))
				{
					return true;
				}
			}
	
			return false;
		
		}
		finally
		{
			FLock.done();
		}
	}

	
	/**
	 Checks whether a crypto operation is supported by any enabled provider.
	 
	 @param operation Operation ID.
	 @param algorithmCode Binary algorithm OID.
	 @param algorithmData Custom algorithm data.
	 @param propertyId Property ID.
	 @param key Crypto key.
	 @param Params Crypto operation parameters.
	 */
	public final boolean isOperationSupported(int operation, byte[] algorithmCode, byte[] algorithmData, int propertyId, 
		TElCustomCryptoKey key, TElCPParameters  Params)
	{
		FLock.waitToRead();
		try
		{
			for (int i = 0; i <= FProviders.getCount() - 1; i++)
			{
				if (((TElCustomCryptoProvider)FProviders.getItem(i)).getEnabled() && 
					((TElCustomCryptoProvider)FProviders.getItem(i)).isOperationSupported(operation, algorithmCode, 
					algorithmData, propertyId, key, Params))
				{
					return true;
				}
			}
	
			return false;
		
		}
		finally
		{
			FLock.done();
		}
	}

	
	/**
	 Sets the crypto provider at the given index as default.
	 
	 @param index Index of the crypto provider in the manager.
	 */
	public final void setDefaultCryptoProvider(int index)
	{
		FLock.waitToWrite();
		try
		{
			// The index refers to the current list order, so it changes meaning after any
			// unregistration.
			FDefaultProvider = ((TElCustomCryptoProvider)FProviders.getItem(index));
		}
		finally
		{
			FLock.done();
		}
	}

	
	/**
	 Makes the provider the default one, registering it first if needed.
	 
	 @param provider Crypto provider object to use as default.
	 */
	public final void setDefaultCryptoProvider(TElCustomCryptoProvider provider)
	{
		FLock.waitToWrite();
		try
		{
			// Registering first keeps the default among the listed providers and links the
			// provider back to this manager.
			if (FProviders.indexOf(provider) < 0)
			{
				registerCryptoProvider(provider);
			}
			FDefaultProvider = provider;
		}
		finally
		{
			FLock.done();
		}
	}

	
	/**
	 Unregisters the Cryptographic Provider at index.
	 
	 @param index Index of a provider to remove from the manager.
	 */
	public final void unregisterCryptoProvider(int index)
	{
		FLock.waitToWrite();
		try
		{
			((TElCustomCryptoProvider)FProviders.getItem(index)).FCryptoProviderManager = null;
			FProviders.removeAt(index);
		}
		finally
		{
			FLock.done();
		}
	}

	
	/**
	 Unregisters a Cryptographic Provider. Note that the default
	 Cryptographic Provider cannot be unregistered.
	 
	 @param provider Provider to remove from the manager.
	 */
	public final void unregisterCryptoProvider(TElCustomCryptoProvider  provider)
	{
		FLock.waitToWrite();
		try
		{
			// The check comes before any change, so a rejected call leaves both the list and the
			// provider untouched.
			if (getDefaultCryptoProvider() == provider)
			{
				throw new EElCryptoProviderManagerError(88087, "Cannot unregister the default cryptographic provider");
			}
			int i = FProviders.indexOf(provider);
			// A provider that is not registered is ignored without an error.
			if (i >= 0)
			{
				provider.FCryptoProviderManager = null;
				FProviders.removeAt(i);
			}
		}
		finally
		{
			FLock.done();
		}
	}

	/**
	 Default public constructor for class.
	 */
	public TElCustomCryptoProviderManager()
	{
		super();
		init();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public void Destroy()
	{
		// deinit runs first, while the lock and the list still exist, so overrides can still use
		// them.
		deinit();
		{
			Object[] TempObj = {FLock};
			// The one-element array lets freeAndNil replace the reference. The field then takes
			// whatever value the array slot holds.
			SBUtils.freeAndNil(TempObj);
			FLock = (TElSharedResource) (TempObj[0]);
		}
		{
			Object[] TempObj_ = {FProviders};
			SBUtils.freeAndNil(TempObj_);
			FProviders = (ArrayList) (TempObj_[0]);
		}
		super.Destroy();
	}

	
	/**
	 Empty method called from Destroy. Override to perform class-specific cleanup.
	 */
	public void deinit()
	{
		
	}

	
	/**
	 Returns a number of registered Cryptographic Providers.
	 */
	public final int getCount()
	{
		int Result = 0;
		FLock.waitToRead();
		try
		{
			Result = FProviders.getCount();
		}
		finally
		{
			FLock.done();
		}
		return Result;
	}

	
	/**
	 Returns a registered crypto provider by index.
	 
	 @param index Index of a provider in the manager.
	 */
	public final TElCustomCryptoProvider getCryptoProvider(int index)
	{
		TElCustomCryptoProvider Result = null;
		FLock.waitToRead();
		try
		{
			Result = ((TElCustomCryptoProvider)FProviders.getItem(index));
		}
		finally
		{
			FLock.done();
		}
		return Result;
	}

	
	/**
	 Same as getCryptoProvider.
	 
	 @param index Index of the crypto provider in the manager.
	 */
	public final TElCustomCryptoProvider getCryptoProviders(int index)
	{
		// Alias of getCryptoProvider with identical behavior.
		return getCryptoProvider(index);
	}

	
	/**
	 Returns the default Cryptographic Provider.
	 */
	public final TElCustomCryptoProvider getDefaultCryptoProvider()
	{
		TElCustomCryptoProvider Result = null;
		FLock.waitToRead();
		try
		{
			Result = FDefaultProvider;
		}
		finally
		{
			FLock.done();
		}
		return Result;
	}

	
	/**
	 Returns a crypto provider that supports a given crypto operation, preferring the default one.
	 
	 @param operation Operation ID.
	 @param algorithmId Algorithm ID.
	 @param propertyId Property ID.
	 @param key Crypto key.
	 @param keyParams Crypto operation parameters.
	 */
	public final TElCustomCryptoProvider getSuitableProvider(int operation, int algorithmId, int propertyId, TElCustomCryptoKey  key, 
		TElCPParameters  keyParams)
	{
		TElCustomCryptoProvider Result = null;
		FLock.waitToRead();
		try
		{
			// The default provider is asked first. The scan below is only a fallback, so the
			// default wins even over an earlier listed provider that also qualifies.
			if (FDefaultProvider.getEnabled() && FDefaultProvider.isOperationSupported(operation, algorithmId, propertyId, key, keyParams))
			{
				Result = FDefaultProvider;
			}
			else
			{
				for (int i = 0; i <= FProviders.getCount() - 1; i++)
				{
					if (((TElCustomCryptoProvider)FProviders.getItem(i)).getEnabled() && 
						((TElCustomCryptoProvider)FProviders.getItem(i)).isOperationSupported(operation, algorithmId, 
						propertyId, key, keyParams))
					{
						Result = ((TElCustomCryptoProvider)FProviders.getItem(i));
						break;
					}
				}
			}
		}
		finally
		{
			FLock.done();
		}
		// The error is raised only after the read lock has been released.
		if (Result == null)
		{
			SBCryptoProv.raiseNoSuitableProvError(operation, algorithmId, propertyId);
		}
		return Result;
	}

	
	/**
	 Returns a crypto provider that supports a given crypto operation, preferring the default one.
	 
	 @param operation Operation ID.
	 @param algorithmCode Binary algorithm OID.
	 @param algorithmData Custom algorithm data.
	 @param propertyId Property ID.
	 @param key Crypto key.
	 @param keyParams Crypto operation parameters.
	 */
	public final TElCustomCryptoProvider getSuitableProvider2(int operation, byte[] algorithmCode, byte[] algorithmData, int propertyId, 
		TElCustomCryptoKey  key, TElCPParameters  keyParams)
	{
		TElCustomCryptoProvider Result = null;
		FLock.waitToRead();
		try
		{
			if (FDefaultProvider.getEnabled() && FDefaultProvider.isOperationSupported(operation, algorithmCode, algorithmData, propertyId, key, keyParams))
			{
				Result = FDefaultProvider;
			}
			else
			{
				for (int i = 0; i <= FProviders.getCount() - 1; i++)
				{
					if (((TElCustomCryptoProvider)FProviders.getItem(i)).getEnabled() && 
						((TElCustomCryptoProvider)FProviders.getItem(i)).isOperationSupported(operation, algorithmCode, 
						algorithmData, propertyId, key, keyParams))
					{
						Result = ((TElCustomCryptoProvider)FProviders.getItem(i));
						break;
					}
				}
			}
		}
		finally
		{
			FLock.done();
		}
		if (Result == null)
		{
			// The OID and data are turned into text only for the error message.
			SBCryptoProv.raiseNoSuitableProvError(operation, SBStrUtils.oidToStr(algorithmCode), SBBufferUtils.binaryToString(algorithmData), propertyId);
		}
		return Result;
	}

	
	/**
	 Returns a crypto provider that supports a given algorithm, preferring the default one.
	 
	 @param algorithmId Algorithm ID.
	 @param propertyId Property ID.
	 */
	public final TElCustomCryptoProvider getSuitableProvider3(int algorithmId, int propertyId)
	{
		TElCustomCryptoProvider Result = null;
		FLock.waitToRead();
		try
		{
			if (FDefaultProvider.getEnabled() && FDefaultProvider.isAlgorithmSupported(algorithmId, propertyId))
			{
				Result = FDefaultProvider;
			}
			else
			{
				for (int i = 0; i <= FProviders.getCount() - 1; i++)
				{
					if (((TElCustomCryptoProvider)FProviders.getItem(i)).getEnabled() && 
						((TElCustomCryptoProvider)FProviders.getItem(i)).isAlgorithmSupported(algorithmId, propertyId))
					{
						Result = ((TElCustomCryptoProvider)FProviders.getItem(i));
						break;
					}
				}
			}
		}
		finally
		{
			FLock.done();
		}
		if (Result == null)
		{
			// Operation 0 is passed because this lookup concerns an algorithm, not an operation.
			SBCryptoProv.raiseNoSuitableProvError(0, algorithmId, propertyId);
		}
		return Result;
	}

	
	/**
	 Returns a crypto provider that supports a given algorithm, preferring the default one.
	 
	 @param algorithmCode Binary algorithm OID.
	 @param algorithmData Custom algorithm data.
	 @param propertyId Property ID.
	 */
	public final TElCustomCryptoProvider getSuitableProvider4(byte[] algorithmCode, byte[] algorithmData, int propertyId)
	{
		TElCustomCryptoProvider Result = null;
		FLock.waitToRead();
		try
		{
			if (FDefaultProvider.getEnabled() && FDefaultProvider.isAlgorithmSupported(algorithmCode, algorithmData, 
				propertyId))
			{
				Result = FDefaultProvider;
			}
			else
			{
				for (int i = 0; i <= FProviders.getCount() - 1; i++)
				{
					if (((TElCustomCryptoProvider)FProviders.getItem(i)).getEnabled() && 
						((TElCustomCryptoProvider)FProviders.getItem(i)).isAlgorithmSupported(algorithmCode, algorithmData, propertyId))
					{
						Result = ((TElCustomCryptoProvider)FProviders.getItem(i));
						break;
					}
				}
			}
		}
		finally
		{
			FLock.done();
		}
		if (Result == null)
		{
			SBCryptoProv.raiseNoSuitableProvError(0, SBStrUtils.oidToStr(algorithmCode), SBBufferUtils.binaryToString(algorithmData), propertyId);
		}
		return Result;
	}

	
	/**
	 Empty method called at the end of constructor. Override to perform class-specific initialization.
	 */
	public void init()
	{
		
	}

	
	/**
	 Allows or prevents Cryptographic Provider inclusion in Cryptographic Provider Manager.
	 */
	public boolean isProviderAllowed(TElCustomCryptoProvider  provider)
	{
		// The base class accepts every provider; subclasses can override this to restrict it.
		return true;
	}

	
	/**
	 Registers a Cryptographic Provider. Note that only those providers whose
	 Enabled property is True will be used when suitable providers are chosen.
	 Disabled providers will be registered, but cannot be selected as a suitable
	 provider.
	 
	 @param provider Provider to register.
	 */
	public final int registerCryptoProvider(TElCustomCryptoProvider provider)
	{
		int Result = 0;
		FLock.waitToWrite();
		try
		{
			// The provider is linked to this manager before it is added to the list.
			provider.setCryptoProviderManager(this);
			Result = FProviders.add_2(provider);
			// On an empty manager, the first registered provider becomes the default.
			if (FDefaultProvider == null)
			{
				FDefaultProvider = provider;
			}
		}
		finally
		{
			FLock.done();
		}
		return Result;
	}

	
	/**
	 This method registers the specified cryptographic provider type as default.
	 
	 @param cpType Cryptographic provider class.
	 */
	public final void setDefaultCryptoProviderType(Class<? extends TElCustomCryptoProvider> cpType)
	{
		// If the current default is already an instance of the type, including a subclass, nothing
		// changes and no lock is taken.
		if (!(cpType.isInstance(FDefaultProvider)))
		{
			FLock.waitToWrite();
			try
			{
				TElCustomCryptoProvider i = null;
				for (int i_ = 0; i_ <= FProviders.getCount() - 1; i_++)
				{
					// An already registered instance of the type is reused in preference to
					// creating a new one. The first match in list order becomes the default.
					if (cpType.isInstance(((TElCustomCryptoProvider)FProviders.getItem(i_))))
					{
						i = ((TElCustomCryptoProvider)FProviders.getItem(i_));
						FDefaultProvider = i;
						return;
					}
				}
				// No registered provider of this type: register its default instance
				TElCustomCryptoProvider TmpObject = TElCustomCryptoProvider.create(cpType);
				try
				{
					i =  (TmpObject.getDefaultInstance());
				}
				finally
				{
					Object[] TempObj = {TmpObject};
					SBUtils.freeAndNil(TempObj);
					TmpObject = (TElCustomCryptoProvider) (TempObj[0]);
				}
				int idx = registerCryptoProvider(i);
				// The provider is re-read from the list at the index that add reported.
				i = ((TElCustomCryptoProvider)FProviders.getItem(idx));
				FDefaultProvider = i;
			}
			finally
			{
				FLock.done();
			}
		}
	}

	
}
