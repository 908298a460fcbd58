/*
 * Keeps an ordered list of TElBuiltInSymmetricCrypto subclasses and answers cipher queries by
 * scanning it from index 0. Each query goes to the first class whose isAlgorithmSupported accepts
 * the algorithm code, the code plus variant, or the OID. createInstance builds through that
 * class's create, getDefaultKeyAndBlockLengths copies that class's lengths, and
 * isAlgorithmSupported reports whether any class matched. Both constructors register the default
 * classes before returning.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElBuiltInSymmetricCryptoFactory extends DestructibleObject
{
	/**
	 * Stored and returned by getHardwareCryptoUsePolicy; no method here acts on it.
	 */
	protected TSBHardwareCryptoUsePolicy FHardwareCryptoUsePolicy;

	
	/**
	 * Position in this list is lookup priority: the first matching entry wins.
	 */
	protected ArrayList FRegisteredClasses = 
		new ArrayList();
	
	public TElBuiltInSymmetricCryptoFactory() 
	{
		super();
		FHardwareCryptoUsePolicy = TSBHardwareCryptoUsePolicy.hcupAuto;
		this.registerDefaultClasses();
	}

	/**
	 * Returns null when no class matches, including when the list is empty; a code that two
	 * classes both accept is built by the one at the lower index.
	 */
	public final TElBuiltInSymmetricCrypto createInstance(int algorithm, int algorithmVariant, TSBBuiltInSymmetricCryptoMode mode) 
	{
		int i = 0;
		// j is the last index; the do-while tries i from 0 to j and is skipped when the count is
		// 0, which makes j -1.
		int j = FRegisteredClasses.getCount() - 1;
		if (j >= 0) 
		{
			do 
			{
				Class<? extends TElBuiltInSymmetricCrypto> iCls = (Class<? extends TElBuiltInSymmetricCrypto>)
						( FRegisteredClasses.getItem(i));
				
				if (TElBuiltInSymmetricCrypto.isAlgorithmSupported(iCls, algorithm, algorithmVariant)) 
				{
					return TElBuiltInSymmetricCrypto.create(iCls,algorithm,mode); 
				}
				i++;
				
			} while (j >= i);
		}
		
		return null;
	}

	/**
	 * On a match, returns true and overwrites both outputs; otherwise returns false and leaves
	 * keySize and blockSize untouched. Matching uses the two-argument isAlgorithmSupported, with
	 * no variant.
	 */
	public final boolean getDefaultKeyAndBlockLengths(int algorithm, int[] keySize, int[] blockSize) 
	{
		boolean result = true;

		int i = 0;
		
		int j = FRegisteredClasses.getCount() - 1;
		
		if (j >= 0) 
		{
			do 
			{
				Class<? extends TElBuiltInSymmetricCrypto> iCls = (Class<? extends TElBuiltInSymmetricCrypto>)
						( FRegisteredClasses.getItem(i));
				if (TElBuiltInSymmetricCrypto.isAlgorithmSupported(iCls, algorithm)) 
				{
					Class<? extends TElBuiltInSymmetricCrypto> iCls1 = (Class<? extends TElBuiltInSymmetricCrypto>)
							( FRegisteredClasses.getItem(i));

					// The holders let the called method write results, which are copied back only
					// after it returns.
					int[] keySizeRef = new int[1];
					keySizeRef[0] = keySize[0];
					int[] blockSizeRef = new int[1]; 
					blockSizeRef[0] = blockSize[0];
					TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(iCls1,algorithm, keySizeRef, blockSizeRef);
					keySize[0] = keySizeRef[0];
					blockSize[0] = blockSizeRef[0];
       	  			return result;
				}
				i++;
			} while (j >= i);
		}
		
		return false;
	}

	public final boolean isAlgorithmSupported(int algorithm)
	{
		int i = 0;
		int j = FRegisteredClasses.getCount() - 1;
		if (j >= 0) 
		{
			do 
			{
				Class<? extends TElBuiltInSymmetricCrypto> iCls = (Class<? extends TElBuiltInSymmetricCrypto>)
						( FRegisteredClasses.getItem(i));
				if (TElBuiltInSymmetricCrypto.isAlgorithmSupported(iCls, algorithm)) 
				{
					return true;
				}
				i++;
			} while (j >= i);
		}
		
		return false;
	}

	public TElBuiltInSymmetricCryptoFactory(TSBHardwareCryptoUsePolicy hardwareCryptoUsePolicy) 
	{
		super();
		FHardwareCryptoUsePolicy = hardwareCryptoUsePolicy;
		this.registerDefaultClasses();
	}

	/**
	 * Same first-match scan with a long counter: k keeps the last index and the loop breaks after
	 * index k is tested, so with three entries it tries 0, 1 and 2, then stops.
	 */
	public final TElBuiltInSymmetricCrypto  createInstance(int algorithm, TSBBuiltInSymmetricCryptoMode mode) 
	{
		int i = 0;
		long j = (long) 0;
		j = (long)FRegisteredClasses.getCount() - 1;
		if (j >= 0) {
			long k = j;
			j = i;
			do 
			{
				i = (int)(j);
				Class<? extends TElBuiltInSymmetricCrypto> iCls = (Class<? extends TElBuiltInSymmetricCrypto>)
						( FRegisteredClasses.getItem(i));
				
				if (TElBuiltInSymmetricCrypto.isAlgorithmSupported(iCls, algorithm)) 
				{
					return TElBuiltInSymmetricCrypto.create(iCls,algorithm,mode); 
				}
				
				if (j == k) {
					break;
				}
				j++;
			} while (true);
		}
		return null;
	}

	/**
	 * OID counterpart of the code-based lengths lookup, with the same true/false and
	 * untouched-output contract; ClassNotFoundException propagates from the OID lengths call.
	 */
	public final boolean getDefaultKeyAndBlockLengths(byte[] oid, int[] keySize, int[] blockSize) throws ClassNotFoundException 
	{

		boolean result = true;
		int i = 0;
		long j = (long) 0;
		j = (long)(FRegisteredClasses.getCount() - 1);
		if (j >= 0) {
			long k = j;
			j = i;
			int n;
			
			do 
			{
				n = (int)(j);
				Class<? extends TElBuiltInSymmetricCrypto> iCls = (Class<? extends TElBuiltInSymmetricCrypto>)
						( FRegisteredClasses.getItem(n));
				
				if (TElBuiltInSymmetricCrypto.isAlgorithmSupported(iCls, oid)) 
				{
					Class<? extends TElBuiltInSymmetricCrypto> iCls1 = (Class<? extends TElBuiltInSymmetricCrypto>)
							( FRegisteredClasses.getItem(n));
					int[] keySizeRef = new int[1];
					keySizeRef[0] = keySize[0];
					int[] blockSizeRef = new int[1]; 
					blockSizeRef[0] = blockSize[0];
					TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(iCls1,oid, keySizeRef, blockSizeRef);
					keySize[0] = keySizeRef[0];
					blockSize[0] = blockSizeRef[0];
	      			return result;	
				}
				
				if (j == k) {
					break;
				}
				j++;
			} while (true);
		}
		return false;
	}

	/**
	 * Asks each class with the variant as well; a class may ignore it, as the Serpent class does.
	 */
	public final boolean isAlgorithmSupported(int algorithm, int algorithmVariant) 
	{
		int i = 0;
		long j = (long) 0;
		j = FRegisteredClasses.getCount() - 1;
		if (j >= 0) 
		{
			long k = j;
			j = i;
			int n;
			
			do 
			{
				n = (int)(j);
				Class<? extends TElBuiltInSymmetricCrypto> iCls = (Class<? extends TElBuiltInSymmetricCrypto>)
						( FRegisteredClasses.getItem(n));
				
				if (TElBuiltInSymmetricCrypto.isAlgorithmSupported(iCls, algorithm, algorithmVariant)) 
				{
					return true;
				}
				
				if (j == k) 
				{
					break;
				}
				j++;
			}
			while (true);
		}
		
		return false;
	}
 


	/**
	 * Matches by OID and builds through that class's OID create; returns null when no class
	 * accepts the OID.
	 */
	public final TElBuiltInSymmetricCrypto  createInstance(byte[] oid, TSBBuiltInSymmetricCryptoMode mode) 
	{
		int i = 0;
		long j = (long) 0;
		j = FRegisteredClasses.getCount() - 1;
		if (j >= 0) 
		{
			long k = j;
			j = i;
			do {
				i = (int)(j);

				
				Class<? extends TElBuiltInSymmetricCrypto> iCls = (Class<? extends TElBuiltInSymmetricCrypto>)
						( FRegisteredClasses.getItem(i));
				if (TElBuiltInSymmetricCrypto.isAlgorithmSupported(iCls, oid)) 
				{
					return TElBuiltInSymmetricCrypto.create(iCls,oid,mode); 
				}
				
				if (j == k) {
					break;
				}
				j++;
				
			} while (true);
		}
		
		return null;
	}

	public final boolean isAlgorithmSupported(byte[] oid) 
	{
		int i = 0;
		long j = 0L;
		j = FRegisteredClasses.getCount() - 1;
		if (j >= 0) 
		{
			long k = j;
			j = i;
			do 
			{
				int n = (int)(j);
				
				Class<? extends TElBuiltInSymmetricCrypto> iCls = (Class<? extends TElBuiltInSymmetricCrypto>)
						( FRegisteredClasses.getItem(n));
				
				if (TElBuiltInSymmetricCrypto.isAlgorithmSupported(iCls, oid)) 
				{
					return true;
				}
				
				if (j == k) {
					break;
				}
				j++;
			}
			while (true);
		}
		return false;
	}

	
	
	  static 
	  {
		fpc_init_typed_consts_helper();
	  }
	  
	  public static void fpc_init_typed_consts_helper() 
	  {
	  }
	  
	/**
	 * freeAndNil works on a one-element array so that it can replace the reference; its result is
	 * written back to FRegisteredClasses before the base Destroy runs.
	 */
	@Override
	public void Destroy() 
	{
		Object[] oarr = new Object[1];

		oarr[0]=FRegisteredClasses;
		SBUtils.freeAndNil(oarr);
		FRegisteredClasses=(ArrayList)oarr[0];

		super.Destroy();
	}

	/**
	 * Returns the policy given at construction, or hcupAuto from the no-argument constructor.
	 */
	public TSBHardwareCryptoUsePolicy getHardwareCryptoUsePolicy() 
	{
		TSBHardwareCryptoUsePolicy defaultPolicy = TSBHardwareCryptoUsePolicy.hcupAuto;
		return FHardwareCryptoUsePolicy;
	}

	/**
	 * The index goes straight to the list; no range check is made here.
	 */
	public final Class getRegisteredClass(int j)
	{
		return (Class)( FRegisteredClasses.getItem(j));
	}
	
	public final int getRegisteredClassCount() 
	{
		return FRegisteredClasses.getCount();
	}

	/**
	 * Same result as getRegisteredClass for the same index.
	 */
	public final Class getRegisteredClasses(int index) 
	{
		return this.getRegisteredClass(index);
	}


	/**
	 * Adds cls to the list that every lookup scans; its position relative to earlier entries
	 * decides its priority.
	 */
	public final void registerClass(Class<? extends TElBuiltInSymmetricCrypto> cls) 
	{
		FRegisteredClasses.add_2(cls);
	}

	/**
	 * The order here is lookup priority: AES is tried first and GOST 28147 last, so if two classes
	 * accept the same code or OID, the one listed earlier wins. Both constructors call this before
	 * returning.
	 */
	public void registerDefaultClasses() 
	{
		registerClass(TElBuiltInAESSymmetricCrypto.class);
	    registerClass(TElBuiltInIdentitySymmetricCrypto.class);
	    registerClass(TElBuiltInBlowfishSymmetricCrypto.class);
	    registerClass(TElBuiltInTwofishSymmetricCrypto.class);
	    registerClass(TElBuiltInCAST128SymmetricCrypto.class);
	    registerClass(TElBuiltInRC2SymmetricCrypto.class);
	    registerClass(TElBuiltInRC4SymmetricCrypto.class);
	    registerClass(TElBuiltInSEEDSymmetricCrypto.class);
	    registerClass(TElBuiltInRabbitSymmetricCrypto.class);
	    registerClass(TElBuiltInDESSymmetricCrypto.class);
	    registerClass(TElBuiltIn3DESSymmetricCrypto.class);
	    registerClass(TElBuiltInCamelliaSymmetricCrypto.class);
	    registerClass(TElBuiltInSerpentSymmetricCrypto.class);
	    registerClass(TElBuiltInChaCha20SymmetricCrypto.class);
	    registerClass(TElBuiltInAEADChaCha20Poly1305SymmetricCrypto.class);
	    registerClass(TElBuiltInGOST28147SymmetricCrypto.class);
	}
}
