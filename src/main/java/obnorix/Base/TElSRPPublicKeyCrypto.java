/*
 * Provides SRP key-exchange steps on top of the generic public-key crypto type, working on a
 * TElSRPKeyMaterial whose FSRPContext carries the values X, A, B and S. A caller must first
 * install that material through setKeyMaterial. The client side then calls getClientKeyParam, and
 * the server side calls getServerKeyParam and getServerKey; each runs one SBSRP step on the shared
 * context and serializes one value into an out array. Encryption and signing are both reported as
 * unsupported. Each static query or factory comes as a pair: a public entry that forwards to the
 * base class or to an invoker keyed by a class id, and a __fpcvirtualclassmethod__ counterpart
 * that returns this class's own answer.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElSRPPublicKeyCrypto extends TElPublicKeyCrypto
{
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	
	/**
	 * Create SRP public key object.
	 */
	public TElSRPPublicKeyCrypto()
	{
		initialize(null);
	}
	
	/**
	 * Builds an instance through the invoker rather than calling the constructor directly, so
	 * which create__fpcvirtualclassmethod__ runs is decided by the class id passed in.
	 */
	public static TElSRPPublicKeyCrypto create(Class __fpcvirtualclassid)
	{
		CreateInvoker inv = new CreateInvoker();
		// The second invoker is bound to the class id, the method name and a Class[] that must
		// list the exact parameter types of the matching create__fpcvirtualclassmethod__ overload,
		// leading Class included. fpcDeepCopy moves that binding into inv, which is then invoked.
		new CreateInvoker(__fpcvirtualclassid,"create__fpcvirtualclassmethod__",new Class[] {Class.class}).fpcDeepCopy(inv);
		return inv.invoke();
	}
	
	public static TElSRPPublicKeyCrypto create__fpcvirtualclassmethod__(Class __fpcvirtualclassid)
	{
		return new TElSRPPublicKeyCrypto();
	};
	
	/**
	 * Checks if given algorithm is supported
	 * @param algoid Algorithm ID
	 * @return True if supported, False otherwise
	 */
	public static boolean isAlgorithmSupported(Class __fpcvirtualclassid, int algoid)
	{
		return TElPublicKeyCrypto.isAlgorithmSupported(__fpcvirtualclassid, algoid);
	}
	
	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class __fpcvirtualclassid, int algoid)
	{
		// Accepts a single integer id; every other value, including 0, yields false.
		return (algoid == 0x7408);
	};
	
	/**
	 * Checks for the trusted prime
	 * @param prime Diffie-Hellman prime to be checked
	 * @return True if trusted prime
	 */
	public static boolean isTrustedPrime(Class __fpcvirtualclassid, byte[] prime)
	{
		// Returns true only when prime is non-null, its byte length is one of seven values, and
		// compareMem matches it against the table of that size. The length picks the table: 128
		// bytes is 1024 bits and selects TSRPPrimes_1024, and 1024 bytes selects TSRPPrimes_8192.
		// A 100-byte or null prime returns false without any comparison.
		return  (prime != null && prime.length == 128  && SBBufferUtils.compareMem(SBSRP.TSRPPrimes_1024, prime))
			|| 	(prime != null && prime.length == 192  && SBBufferUtils.compareMem(SBSRP.TSRPPrimes_1536, prime))
			|| 	(prime != null && prime.length == 256  && SBBufferUtils.compareMem(SBSRP.TSRPPrimes_2048, prime))
			|| 	(prime != null && prime.length == 384  && SBBufferUtils.compareMem(SBSRP.TSRPPrimes_3072, prime))
			|| 	(prime != null && prime.length == 512  && SBBufferUtils.compareMem(SBSRP.TSRPPrimes_4096, prime))
			|| 	(prime != null && prime.length == 768  && SBBufferUtils.compareMem(SBSRP.TSRPPrimes_6144, prime))
			|| 	(prime != null && prime.length == 1024 && SBBufferUtils.compareMem(SBSRP.TSRPPrimes_8192, prime));
	}
	
	/**
	 * Requires SRP key material to be installed first; a null FKeyMaterial fails on the field
	 * access. The result goes into paramValue[0], so the caller must pass an array with at least
	 * one slot.
	 */
	public final void getClientKeyParam( String passwd,  String user, byte[][] paramValue)
	{
		TElSRPKeyMaterial kpm = (TElSRPKeyMaterial)(FKeyMaterial);
		// srpPrepareClientX hands back X through this one-element array, which is why the value is
		// copied back into the context on the next step.
		TLInt[] x = new TLInt[] {kpm.FSRPContext.X};
		SBSRP.srpPrepareClientX(passwd, user, kpm.FSRPContext.Salt, x);
		// store the value 
		kpm.FSRPContext.X = x[0];
		// Must run after X is stored, because it works on the context that now holds the new X;
		// the A it leaves there is what gets serialized next.
		SBSRP.srpPrepareClientKeyTLS(kpm.FSRPContext);
		paramValue[0] = SBSRP.srpLIntToBytesImplicit(kpm.FSRPContext.A);
	}
	
	public final void getServerKey(byte[][] pkey)
	{
		TElSRPKeyMaterial kpm = (TElSRPKeyMaterial)(FKeyMaterial);
		// The S field is read only after this step has run on the context, so the order of these
		// two lines cannot be swapped.
		SBSRP.srpPrepareServerKeyTLS(kpm.FSRPContext);
		pkey[0] = SBSRP.srpLIntToBytesImplicit(kpm.FSRPContext.S);
	}
	
	public final void getServerKeyParam(byte[][] paramValue)
	{
		TElSRPKeyMaterial kpm = (TElSRPKeyMaterial)(FKeyMaterial);
		// The key material prepares B itself before it is serialized; B is read from the same
		// context that getServerKey later uses.
		kpm.prepareServerKeyParam();
		paramValue[0] = SBSRP.srpLIntToBytesImplicit(kpm.FSRPContext.B);
	}
	
	/**
	 * Sets the key material; ignored while the object is busy
	 * @param value key material holding the parameters
	 * @throws EElPublicKeyCryptoError if the material is not SRP key material
	 */
	@Override
	public void setKeyMaterial(TElPublicKeyMaterial value)
	{
		// While FBusy is set the call returns silently, even for a wrong type, and the current
		// material is kept.
		if (!FBusy)
		{
			// A null value fails this test and raises the same error as a non-SRP material.
			if (value instanceof TElSRPKeyMaterial)
				FKeyMaterial = value;
			else
				throw new EElPublicKeyCryptoError("Bad key material");
				
		}
	}
	
	public static String getDescription(Class __fpcvirtualclassid)
	{
		return TElPublicKeyCrypto.getDescription(__fpcvirtualclassid);
	}
	
	public static String getDescription__fpcvirtualclassmethod__(Class __fpcvirtualclassid)
	{
		return "Implements base SRP key exchange functionality";
	};
	
	public static String getName(Class classid)
	{
		return TElPublicKeyCrypto.getName(classid);
	}
	
	public static String getName__fpcvirtualclassmethod__(Class classid)
	{
		return "SRP";
	};
	
	@Override
	public boolean getSupportsEncryption()
	{
		// Callers that check this flag will not route encryption to this object.
		return false;
	}
	
	@Override
	public boolean getSupportsSigning()
	{
		// Signing is likewise reported as unsupported.
		return false;
	}
	
	@Override
	public void initialize(TElCustomCryptoProvider prov)
	{
	}
	
	@Override
	public void initialize(TElCustomCryptoProviderManager provman, TElCustomCryptoProvider prov)
	{
	}
	
	@Override
	public void initialize(int options, TElCustomCryptoProvider prov)
	{
		// The options value is not passed on; only the provider reaches initialize(prov).
		initialize(prov);
	}
	
	/**
	 * No explicit super call, so the base class's no-argument constructor runs before the
	 * overridden initialize(prov).
	 */
	public TElSRPPublicKeyCrypto(int options, TElCustomCryptoProvider prov)
	{
		initialize(prov);
	}
	
	public static TElSRPPublicKeyCrypto create(Class __fpcvirtualclassid, int options, TElCustomCryptoProvider prov)
	{
		CreateIntProviderInvoker inv = new CreateIntProviderInvoker();
		// Integer.TYPE stands for the primitive int parameter; using Integer.class here would
		// describe a different signature from the overload below.
		new CreateIntProviderInvoker(__fpcvirtualclassid,"create__fpcvirtualclassmethod__",new Class[] {Class.class, Integer.TYPE, TElCustomCryptoProvider.class}).fpcDeepCopy(inv);
		return inv.invoke(options, prov);
	}
	
	public static TElSRPPublicKeyCrypto create__fpcvirtualclassmethod__(Class __fpcvirtualclassid, int options, TElCustomCryptoProvider prov)
	{
		return new TElSRPPublicKeyCrypto(options, prov);
	};
	
	public static boolean isAlgorithmSupported(Class __fpcvirtualclassid, byte[] oid)
	{
		return TElPublicKeyCrypto.isAlgorithmSupported(__fpcvirtualclassid, oid);
	}
	
	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class __fpcvirtualclassid, byte[] oid)
	{
		// Returns false for every OID, null included, so this class answers true only to the
		// integer-id query.
		return false;
	};
	
	@Override
	public void initialize(int options, TElCustomCryptoProviderManager provman, TElCustomCryptoProvider prov)
	{
		initialize(provman, prov);
	}
	
	public TElSRPPublicKeyCrypto(int options, TElCustomCryptoProviderManager provman, TElCustomCryptoProvider prov)
	{
		// Also starts from the base no-argument constructor, then applies the manager and provider
		// through the overridden initialize.
		initialize(provman, prov);
	}
	
	public static TElSRPPublicKeyCrypto create(Class __fpcvirtualclassid, int options, TElCustomCryptoProviderManager provman, TElCustomCryptoProvider prov)
	{
		CreateIntManagerProviderInvoker inv = new CreateIntManagerProviderInvoker();
		new CreateIntManagerProviderInvoker(__fpcvirtualclassid,"create__fpcvirtualclassmethod__",new Class[] {Class.class, Integer.TYPE, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(inv);
		return inv.invoke(options, provman, prov);
	}
	
	public static TElSRPPublicKeyCrypto create__fpcvirtualclassmethod__(Class __fpcvirtualclassid, int options, TElCustomCryptoProviderManager provman, TElCustomCryptoProvider prov)
	{
		return new TElSRPPublicKeyCrypto(options, provman, prov);
	};
	
	public TElSRPPublicKeyCrypto(TElCustomCryptoProvider prov)
	{
		// Unlike the overloads that take options or algoid, this one hands prov to the base
		// constructor.
		super(prov);
	}
	
	public static TElSRPPublicKeyCrypto create(Class __fpcvirtualclassid, TElCustomCryptoProvider prov)
	{
		CreateProviderInvoker inv = new CreateProviderInvoker();
		new CreateProviderInvoker(__fpcvirtualclassid,"create__fpcvirtualclassmethod__",new Class[] {Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(inv);
		return inv.invoke(prov);
	}
	
	public static TElSRPPublicKeyCrypto create__fpcvirtualclassmethod__(Class __fpcvirtualclassid, TElCustomCryptoProvider prov)
	{
		return new TElSRPPublicKeyCrypto(prov);
	};
	
	public TElSRPPublicKeyCrypto(TElCustomCryptoProviderManager provman, TElCustomCryptoProvider prov)
	{
		// Hands both the manager and the provider straight to the base constructor.
		super(provman, prov);
	}
	
	public static TElSRPPublicKeyCrypto create(Class __fpcvirtualclassid, TElCustomCryptoProviderManager provman, TElCustomCryptoProvider prov)
	{
		CreateManagerProviderInvoker inv = new CreateManagerProviderInvoker();
		new CreateManagerProviderInvoker(__fpcvirtualclassid,"create__fpcvirtualclassmethod__",new Class[] {Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(inv);
		return inv.invoke(provman, prov);
	}
	
	public static TElSRPPublicKeyCrypto create__fpcvirtualclassmethod__(Class __fpcvirtualclassid, TElCustomCryptoProviderManager provman, TElCustomCryptoProvider prov)
	{
		return new TElSRPPublicKeyCrypto(provman, prov);
	};
	
	@Override
	public void initialize(byte[] algoid, TElCustomCryptoProvider prov)
	{
		initialize(prov);
	}
	
	public TElSRPPublicKeyCrypto(byte[] algoid, TElCustomCryptoProvider prov)
	{
		// The algoid value is not passed on; only prov reaches initialize.
		initialize(prov);
	}
	
	public static TElSRPPublicKeyCrypto create(Class __fpcvirtualclassid, byte[] algoid, TElCustomCryptoProvider prov)
	{
		CreateBytesProviderInvoker inv = new CreateBytesProviderInvoker();
		new CreateBytesProviderInvoker(__fpcvirtualclassid,"create__fpcvirtualclassmethod__",new Class[] {Class.class, byte[].class, TElCustomCryptoProvider.class}).fpcDeepCopy(inv);
		return inv.invoke(algoid, prov);
	}
	
	public static TElSRPPublicKeyCrypto create__fpcvirtualclassmethod__(Class __fpcvirtualclassid, byte[] algoid, TElCustomCryptoProvider prov)
	{
		return new TElSRPPublicKeyCrypto(algoid, prov);
	};
	
	@Override
	public void initialize(byte[] algoid, TElCustomCryptoProviderManager provman, TElCustomCryptoProvider prov)
	{
		initialize(provman, prov);
	}
	
	public TElSRPPublicKeyCrypto(byte[] algoid, TElCustomCryptoProviderManager provman, TElCustomCryptoProvider prov)
	{
		// As with the other algoid overload, only provman and prov are applied.
		initialize(provman, prov);
	}
	
	public static TElSRPPublicKeyCrypto create(Class __fpcvirtualclassid, byte[] algoid, TElCustomCryptoProviderManager provman, TElCustomCryptoProvider prov)
	{
		CreateBytesManagerProviderInvoker inv = new CreateBytesManagerProviderInvoker();
		new CreateBytesManagerProviderInvoker(__fpcvirtualclassid,"create__fpcvirtualclassmethod__",new Class[] {Class.class, byte[].class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(inv);
		return inv.invoke(algoid, provman, prov);
	}
	
	public static TElSRPPublicKeyCrypto create__fpcvirtualclassmethod__(Class __fpcvirtualclassid, byte[] algoid, TElCustomCryptoProviderManager provman, TElCustomCryptoProvider prov)
	{
		return new TElSRPPublicKeyCrypto(algoid, provman, prov);
	};
	
	public static void fpc_init_typed_consts_helper() {}
	
	/**
	 * Each invoker class narrows VirtualClassMethodInvoker to one create signature: invoke packs
	 * its arguments into an Object[] in the same order as the Class[] given in the matching
	 * create, and casts the result back to TElSRPPublicKeyCrypto. The no-argument constructor
	 * yields an empty invoker that create fills through fpcDeepCopy.
	 */
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord _tablerecord)
		{
			super(_tablerecord);
		}
		
		public CreateInvoker(Object _instance,String _methodname,Class[] _parameters)
		{
			super(_instance,_methodname,_parameters);
		}
		
		public CreateInvoker()
		{
			super();
		}
		
		public final TElSRPPublicKeyCrypto invoke()
		{
			// The empty array matches the create overload whose only parameter is the class id.
			return (TElSRPPublicKeyCrypto)invokeObjectFunc(new Object[] {});
		}
	}
	public static final class CreateIntProviderInvoker extends VirtualClassMethodInvoker
	{
		public CreateIntProviderInvoker(MethodRecord _tablerecord)
		{
			super(_tablerecord);
		}
		
		public CreateIntProviderInvoker(Object _instance,String _methodname,Class[] _parameters)
		{
			super(_instance,_methodname,_parameters);
		}
		
		public CreateIntProviderInvoker()
		{
			super();
		}
		
		public final TElSRPPublicKeyCrypto invoke(int options, TElCustomCryptoProvider prov)
		{
			// options is autoboxed to Integer to match the Integer.TYPE entry in the binding.
			return (TElSRPPublicKeyCrypto)invokeObjectFunc(new Object[] {options, prov});
		}
	}
	public static final class CreateIntManagerProviderInvoker extends VirtualClassMethodInvoker
	{
		public CreateIntManagerProviderInvoker(MethodRecord _tablerecord)
		{
			super(_tablerecord);
		}
		
		public CreateIntManagerProviderInvoker(Object _instance,String _methodname,Class[] _parameters)
		{
			super(_instance,_methodname,_parameters);
		}
		
		public CreateIntManagerProviderInvoker()
		{
			super();
		}
		
		public final TElSRPPublicKeyCrypto invoke(int options, TElCustomCryptoProviderManager provman, TElCustomCryptoProvider prov)
		{
			return (TElSRPPublicKeyCrypto)invokeObjectFunc(new Object[] {options, provman, prov});
		}
	}
	public static final class CreateProviderInvoker extends VirtualClassMethodInvoker
	{
		public CreateProviderInvoker(MethodRecord _tablerecord)
		{
			super(_tablerecord);
		}
		
		public CreateProviderInvoker(Object _instance,String _methodname,Class[] _parameters)
		{
			super(_instance,_methodname,_parameters);
		}
		
		public CreateProviderInvoker()
		{
			super();
		}
		
		public final TElSRPPublicKeyCrypto invoke(TElCustomCryptoProvider prov)
		{
			return (TElSRPPublicKeyCrypto)invokeObjectFunc(new Object[] {prov});
		}
	}
	public static final class CreateManagerProviderInvoker extends VirtualClassMethodInvoker
	{
		public CreateManagerProviderInvoker(MethodRecord _tablerecord)
		{
			super(_tablerecord);
		}
		
		public CreateManagerProviderInvoker(Object _instance,String _methodname,Class[] _parameters)
		{
			super(_instance,_methodname,_parameters);
		}
		
		public CreateManagerProviderInvoker()
		{
			super();
		}
		
		public final TElSRPPublicKeyCrypto invoke(TElCustomCryptoProviderManager provman, TElCustomCryptoProvider prov)
		{
			return (TElSRPPublicKeyCrypto)invokeObjectFunc(new Object[] {provman, prov});
		}
	}
	public static final class CreateBytesProviderInvoker extends VirtualClassMethodInvoker
	{
		public CreateBytesProviderInvoker(MethodRecord _tablerecord)
		{
			super(_tablerecord);
		}
		
		public CreateBytesProviderInvoker(Object _instance,String _methodname,Class[] _parameters)
		{
			super(_instance,_methodname,_parameters);
		}
		
		public CreateBytesProviderInvoker()
		{
			super();
		}
		
		public final TElSRPPublicKeyCrypto invoke(byte[] algoid, TElCustomCryptoProvider prov)
		{
			return (TElSRPPublicKeyCrypto)invokeObjectFunc(new Object[] {algoid, prov});
		}
	}
	public static final class CreateBytesManagerProviderInvoker extends VirtualClassMethodInvoker
	{
		public CreateBytesManagerProviderInvoker(MethodRecord _tablerecord)
		{
			super(_tablerecord);
		}
		
		public CreateBytesManagerProviderInvoker(Object _instance,String _methodname,Class[] _parameters)
		{
			super(_instance,_methodname,_parameters);
		}
		
		public CreateBytesManagerProviderInvoker()
		{
			super();
		}
		
		public final TElSRPPublicKeyCrypto invoke(byte[] algoid, TElCustomCryptoProviderManager provman, TElCustomCryptoProvider prov)
		{
			// The argument order algoid, provman, prov must match the Class[] built in the
			// corresponding create, or the call would not line up with its binding.
			return (TElSRPPublicKeyCrypto)invokeObjectFunc(new Object[] {algoid, provman, prov});
		}
	}
}
