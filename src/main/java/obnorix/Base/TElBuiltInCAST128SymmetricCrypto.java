/*
 * Provides a symmetric cipher with 8-byte blocks and 16-byte keys, built on the SBCAST128 routines
 * and plugged into TElBuiltInSymmetricCrypto through overridden block and key-expansion hooks.
 * Instances come from three constructors: by numeric id, by OID, or by mode alone. Each is reached
 * from a static create overload that dispatches through an invoker to the matching
 * create__fpcvirtualclassmethod__. setKeyMaterial checks key and IV lengths before handing the key
 * to the superclass. expandKeyForEncryption or expandKeyForDecryption then fill FKey, which
 * encryptBlock8 and decryptBlock8 read, so expansion must come first for block calls to use the
 * key.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/* package */class TElBuiltInCAST128SymmetricCrypto extends TElBuiltInSymmetricCrypto {
	/**
	 * Key schedule of 32 ints, written by SBCAST128.expandKey and read by every block call;
	 * encryption and decryption expand into this same array.
	 */
	protected int FKey[] = new int[(31 + 1)];

	public TElBuiltInCAST128SymmetricCrypto() {
		super();
		FKey = new int[(31 + 1)]; 
	}
	
	/**
	 * Builds an invoker from cls plus the name and argument types of the id overload, copies it
	 * into a fresh invoker with fpcDeepCopy, then calls it, so the result comes from
	 * create__fpcvirtualclassmethod__ as resolved for cls.
	 */
	public static TElBuiltInCAST128SymmetricCrypto create(Class cls, int id, TSBBuiltInSymmetricCryptoMode mode) {
		TElBuiltInCAST128SymmetricCrypto.CreateByIdInvoker invoker = new TElBuiltInCAST128SymmetricCrypto.CreateByIdInvoker();
		new TElBuiltInCAST128SymmetricCrypto.CreateByIdInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TSBBuiltInSymmetricCryptoMode.class}).fpcDeepCopy(invoker);
		return invoker.invoke(id, mode);
	}

	public static TElBuiltInCAST128SymmetricCrypto create__fpcvirtualclassmethod__(Class cls, int id, TSBBuiltInSymmetricCryptoMode mode) {
		return new TElBuiltInCAST128SymmetricCrypto(id, mode);
	}
	
	/**
	 * Out-parameters are one-element arrays: the incoming values are copied into fresh arrays,
	 * passed to the superclass version, and the results are written back into keyLen[0] and
	 * blockLen[0].
	 */
	public static void getDefaultKeyAndBlockLengths(Class cls, int id, int[] keyLen, int[] blockLen) {
	{
			int[] keyLenrefparam = new int[]{ keyLen[0]};
			int[] blockLenrefparam = new int[]{ blockLen[0]};
			TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, id, keyLenrefparam, blockLenrefparam);
			keyLen[0] = keyLenrefparam[0];
			blockLen[0] = blockLenrefparam[0];
		}
		return;
	}
	
	public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class cls, int id, int[] keyLen, int[] blockLen) {
		// Reports 16-byte keys and 8-byte blocks whatever id is given.
		keyLen[0] = 16;
		blockLen[0] = 8;
	}
	
	public static boolean isAlgorithmSupported(Class cls, int id) {
		return TElBuiltInSymmetricCrypto.isAlgorithmSupported(cls, id);
	}
	
	public TElBuiltInCAST128SymmetricCrypto(int id, TSBBuiltInSymmetricCryptoMode mode) {
		// Only id 28691 passes the caller's mode through; any other id gives the superclass
		// cmDefault and then throws 88081, so no instance is returned.
		super((id == 28691) ? mode : TSBBuiltInSymmetricCryptoMode.cmDefault);
		if (id == 28691) {
			FKey = new int[(31 + 1)]; 
			FBlockSize = 8;
			FKeySize = 16;
		}
		else {
			throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%d)", id);
		}
	}

	public static TElBuiltInCAST128SymmetricCrypto create(Class cls, TSBBuiltInSymmetricCryptoMode mode) {
		TElBuiltInCAST128SymmetricCrypto.CreateInvoker invoker = new TElBuiltInCAST128SymmetricCrypto.CreateInvoker();
		new TElBuiltInCAST128SymmetricCrypto.CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TSBBuiltInSymmetricCryptoMode.class}).fpcDeepCopy(invoker);
		return invoker.invoke(mode);
	}

	public static TElBuiltInCAST128SymmetricCrypto create__fpcvirtualclassmethod__(Class cls, TSBBuiltInSymmetricCryptoMode mode) {
		return new TElBuiltInCAST128SymmetricCrypto(mode);
	}
	
	public static void getDefaultKeyAndBlockLengths(Class cls, byte[] Oid, int[] keyLen, int[] blockLen)  throws ClassNotFoundException {
	{
			int[] keyLenrefparam1 = new int[]{ keyLen[0]};
			int[] blockLenrefparam1 = new int[]{ blockLen[0]};
			TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, Oid, keyLenrefparam1, blockLenrefparam1);
			keyLen[0] = keyLenrefparam1[0];
			blockLen[0] = blockLenrefparam1[0];
		}
		return;
	}
	
	public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class cls, byte[] Oid, int[] keyLen, int[] blockLen) {
		keyLen[0] = 16;
		blockLen[0] = 8;
	}
	
	public static boolean isAlgorithmSupported(Class cls, int id, int mode) {
		return TElBuiltInSymmetricCrypto.isAlgorithmSupported(cls, id, mode);
	}
	
	public TElBuiltInCAST128SymmetricCrypto(TSBBuiltInSymmetricCryptoMode mode) {
		// Accepts any mode with no algorithm check; FKey keeps its 32-int field initializer.
		super(mode);
		FBlockSize = 8;
		FKeySize = 16;
	}
	
	public static TElBuiltInCAST128SymmetricCrypto create(Class cls, byte[] Oid, TSBBuiltInSymmetricCryptoMode mode) {
		TElBuiltInCAST128SymmetricCrypto.CreateByOidInvoker invoker = new TElBuiltInCAST128SymmetricCrypto.CreateByOidInvoker();
		new TElBuiltInCAST128SymmetricCrypto.CreateByOidInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, byte[].class, TSBBuiltInSymmetricCryptoMode.class}).fpcDeepCopy(invoker);
		return invoker.invoke(Oid, mode);
	}
	
	public static TElBuiltInCAST128SymmetricCrypto create__fpcvirtualclassmethod__(Class cls, byte[] Oid, TSBBuiltInSymmetricCryptoMode mode) {
		return new TElBuiltInCAST128SymmetricCrypto(Oid, 
			mode);
	}
	
	public static boolean isAlgorithmSupported(Class cls, byte[] Oid) {
		return TElBuiltInSymmetricCrypto.isAlgorithmSupported(cls, Oid);
	}

	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cls, byte[] Oid) {
		return SBBufferUtils.compareContent(Oid, SBConstants.SB_OID_CAST5_CBC);
	}

	public TElBuiltInCAST128SymmetricCrypto(byte[] Oid, TSBBuiltInSymmetricCryptoMode mode) {
		// The mode is resolved by checkOidMode inside the super call, so a bad OID or mode throws
		// before this constructor's body runs.
		super(checkOidMode(Oid, mode));
		FKey = new int[(31 + 1)];
		
		// The caller's OID array is stored by reference, not copied.
		FOID = Oid;
		FBlockSize = 8;
		FKeySize = 16;
	}

	// Validates the OID and mode before the superclass is constructed; CAST5 by OID always runs in CBC mode
	static private TSBBuiltInSymmetricCryptoMode checkOidMode(byte[] oid, TSBBuiltInSymmetricCryptoMode mode) {
		if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_CAST5_CBC)) 
		{
			// Ordinals 0 and 2 both become cmCBC; for example, a mode with ordinal 1 throws 88076,
			// and a different OID throws 88081 with the OID rendered as text.
			switch (mode.fpcOrdinal()) 
			{
				case 0 :
				case 2 : 
					return TSBBuiltInSymmetricCryptoMode.cmCBC;
				default:
					throw new EElSymmetricCryptoError(88076, "Invalid cipher mode of operation");
			}
		}
		else
			throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(oid));
	}
	
	public static void fpc_init_typed_consts_helper() {
		
	}
	
	/**
	 * Typed wrapper that boxes id and mode into an Object array and casts the result of
	 * invokeObjectFunc.
	 */
	public static final class CreateByIdInvoker extends VirtualClassMethodInvoker {
		public CreateByIdInvoker() {
			super();
		}
		
		public CreateByIdInvoker(Object targetObject, String methodName, Class<?>[] argTypes){
			super(targetObject, methodName, argTypes);
		}
		
		public CreateByIdInvoker(MethodRecord methodData) {
			super(methodData);
		}
		
		public final TElBuiltInCAST128SymmetricCrypto invoke(int id, TSBBuiltInSymmetricCryptoMode mode) {
			return (TElBuiltInCAST128SymmetricCrypto)invokeObjectFunc(new Object[] {Integer.valueOf(id), mode});
		}
	}
	
	public static final class CreateByOidInvoker extends VirtualClassMethodInvoker {
		public CreateByOidInvoker() {
			super();
		}
		
		public CreateByOidInvoker(Object targetObject, String methodName, Class<?>[] argTypes){
			super(targetObject, methodName, argTypes);
		}
		
		public CreateByOidInvoker(MethodRecord methodData) {
			super(methodData);
		}
		
		public final TElBuiltInCAST128SymmetricCrypto invoke(byte[] oid, TSBBuiltInSymmetricCryptoMode mode) {
			return (TElBuiltInCAST128SymmetricCrypto)invokeObjectFunc(new Object[] {oid, mode});
		}
	}
	
	public static final class CreateInvoker extends VirtualClassMethodInvoker {
		public CreateInvoker() {
			super();
		}
		
		public CreateInvoker(Object targetObject, String methodName, Class<?>[] argTypes){
			super(targetObject, methodName, argTypes);
		}
		
		public CreateInvoker(MethodRecord methodData) {
			super(methodData);
		}
		
		public final TElBuiltInCAST128SymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode mode) {
			return (TElBuiltInCAST128SymmetricCrypto)invokeObjectFunc(new Object[] {mode});
		}
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Both id overloads accept only 28691; the three-argument form ignores mode.
	 */
	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cls, int id) {
		return id == 28691;
	}
	
	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cls, int id, int mode) {
		return id == 28691;
	}
	
	public static boolean streamCipher(Class cls) {
		return TElBuiltInSymmetricCrypto.streamCipher(cls);
	}
	
	public static boolean streamCipher__fpcvirtualclassmethod__(Class cls) {
		return TElBuiltInSymmetricCrypto.streamCipher__fpcvirtualclassmethod__(cls);
	}
	
	@Override
	public void decryptBlock8(int[] left, int[] right) {
	{
			// left and right each carry one 32-bit half of the 8-byte block; temporaries go to
			// SBCAST128.decrypt16, and the results are written back through the one-element
			// arrays.
			int[] leftrefparam = new int[]{ left[0]};
			int[] rightrefparam = new int[]{ right[0]};
			SBCAST128.decrypt16(leftrefparam, rightrefparam, FKey);
			left[0] = leftrefparam[0];
			right[0] = rightrefparam[0];
		}
	}

	@Override
	public void encryptBlock8(int[] left, int[] right) {
	{
			int[] leftrefparam = new int[]{ left[0]};
			int[] rightrefparam = new int[]{ right[0]};
			SBCAST128.encrypt16(leftrefparam, rightrefparam, FKey);
			left[0] = leftrefparam[0];
			right[0] = rightrefparam[0];
		}
	}

	@Override
	public void expandKeyForDecryption() {
		// Decryption expands the same schedule from the raw key bytes as encryption does.
		SBCAST128.expandKey(FKeyMaterial.getValue(), FKey);
	}

	@Override
	public void expandKeyForEncryption() {
		SBCAST128.expandKey(FKeyMaterial.getValue(), FKey);
	}

	@Override
	public void setKeyMaterial(TElCustomCryptoKey key) {
		int length = 0;
	{
			byte[] iv = key.getIV();
			// A null IV counts as length 0.
			length = (iv == null ? 0 : iv.length);
		}
		// The IV must be absent or exactly 8 bytes, one block, and the key exactly 16 bytes; for
		// example, a 16-byte key with no IV passes, while a 24-byte key or a 16-byte IV throws
		// 88070.
		if ((length != 0 && length != 8)) 
			throw new EElSymmetricCryptoError(88070, "Invalid key material");
	{
			byte[] value = key.getValue();
			if (value == null || value.length != 16)
			throw new EElSymmetricCryptoError(88070,"Invalid key material");
		}
		// The superclass only receives key material that passed both length checks.
		super.setKeyMaterial(key);
	}

}
