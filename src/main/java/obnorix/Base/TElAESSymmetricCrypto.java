/*
 * Provides an AES variant of TElSymmetricCrypto: constructors paired with static create factories,
 * static forwards to the parent's key-length and algorithm-support checks, and a key-wrap routine
 * in both directions. Every create builds a nested invoker that names
 * create__fpcvirtualclassmethod__ on the class passed in, so the call is dispatched through that
 * class. The matching create__fpcvirtualclassmethod__ here just calls the constructor with the
 * same arguments. keyWrapEncrypt and keyWrapDecrypt each build their own ECB cipher with no
 * padding, keyed by the KEK, and run six passes over 8-byte blocks with an 8-byte check register.
 * Each frees its cipher, key material and work buffers in a finally block.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Declares no fields of its own; cipher state lives in TElSymmetricCrypto, and FAlgID is the only
 * inherited field this class writes.
 */
public class TElAESSymmetricCrypto extends TElSymmetricCrypto {

	static {
		fpc_init_typed_consts_helper();
	}

	public TElAESSymmetricCrypto(int keyBits, int bufferSize,
			TSBSymmetricCryptoMode cryptoMode,
			TElCustomCryptoProvider provider) {
		// Passes key size, buffer size, mode and provider to the parent unchanged; unlike the
		// mode/provider constructor, it leaves FAlgID alone.
		super(keyBits, bufferSize, cryptoMode, provider);
	}

	public static TElAESSymmetricCrypto create(
			Class cls, int keyBits, int bufferSize,
			TSBSymmetricCryptoMode cryptoMode,
			TElCustomCryptoProvider provider) {
		// The empty invoker receives the configured one's state through fpcDeepCopy. The lookup
		// therefore runs against cls rather than this class, and the result is cast to
		// TElAESSymmetricCrypto.
		IntIntModeProviderInvoker i = new IntIntModeProviderInvoker();
    	// The Class[] must match the target's parameter list exactly, with Class.class first for
    	// its leading class argument, or the named method cannot be found.
    	new IntIntModeProviderInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(i);
		// Only the four real arguments are packed, in declaration order; the leading class
		// argument is not part of this array.
		return i.invoke(keyBits, bufferSize, cryptoMode, provider);		
	}

    //create a.k.a. constructor
    public static TElAESSymmetricCrypto create__fpcvirtualclassmethod__(
    		Class __fpcvirtualclassmethodarg_cls, int keyBits, int bufferSize,
			TSBSymmetricCryptoMode cryptoMode,
			TElCustomCryptoProvider provider) {
        // The class argument is ignored: whichever class the dispatch started from, this factory
        // always builds a plain TElAESSymmetricCrypto.
        TElAESSymmetricCrypto self = null;
        self = new TElAESSymmetricCrypto(keyBits, bufferSize, cryptoMode, provider);
        return self;
    }

	public static void getDefaultKeyAndBlockLengths(
			Class cls, int modulusBits,
			TElSymmetricKeyAndBlockLengths lengths,
			TElCustomCryptoProvider provider) {
    	// AES adds nothing here; cls and the other arguments go straight to the parent's static
    	// version, so the parent's defaults apply.
    	TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, modulusBits, lengths, provider);
    };

    public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(
    		Class __fpcvirtualclassmethodarg_cls, int modulusBits,
    		TElSymmetricKeyAndBlockLengths lengths,
			TElCustomCryptoProvider provider) {
    	// Passes the dispatch class argument on instead of dropping it, so the parent sees the
    	// same class the caller named.
    	TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(__fpcvirtualclassmethodarg_cls, modulusBits, lengths, provider);
    }

    //check if this algorithm is supported by the class
    public static boolean isAlgorithmSupported(
    		Class cls, int algoId,
			TElCustomCryptoProvider provider) {
    	// The support answer comes entirely from the parent, with cls passed through unchanged.
    	return TElSymmetricCrypto.isAlgorithmSupported(cls, algoId, provider);
    };

    //check if this algorithm is supported by the class
    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(
    		Class __fpcvirtualclassmethodarg_cls, int algoId,
    		TElCustomCryptoProvider provider) {
    	return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(__fpcvirtualclassmethodarg_cls, algoId, provider);
    }

	public TElAESSymmetricCrypto(int keyBits, int bufferSize,
			TSBSymmetricCryptoMode cryptoMode,
			TElCustomCryptoProviderManager manager,
			TElCustomCryptoProvider provider) {
		// Same as the keyBits/bufferSize constructor, but adds a provider manager, which the
		// parent receives in fourth position.
		super(keyBits, bufferSize, cryptoMode, manager, provider);
	}

	public static TElAESSymmetricCrypto create(
			Class cls, int keyBits, int bufferSize,
			TSBSymmetricCryptoMode cryptoMode,
			TElCustomCryptoProviderManager manager,
			TElCustomCryptoProvider provider) {
		IntIntModeManagerProviderInvoker i = new IntIntModeManagerProviderInvoker();
    	// The type list has six entries here, with the manager class placed before the provider
    	// class, matching the overload below.
    	new IntIntModeManagerProviderInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(i);
		return i.invoke(keyBits, bufferSize, cryptoMode, manager, provider);		
	}

    //create a.k.a. constructor
    public static TElAESSymmetricCrypto create__fpcvirtualclassmethod__(
    		Class __fpcvirtualclassmethodarg_cls, int keyBits, int bufferSize,
			TSBSymmetricCryptoMode cryptoMode,
			TElCustomCryptoProviderManager manager,
			TElCustomCryptoProvider provider) {
        TElAESSymmetricCrypto self = null;
        // Ignores the class argument and always builds this class with the manager supplied.
        self = new TElAESSymmetricCrypto(keyBits, bufferSize, cryptoMode,  manager, provider);
        return self;
    }

	public static void getDefaultKeyAndBlockLengths(
			Class cls, int modulusBits,
			TElSymmetricKeyAndBlockLengths lengths,
			TElCustomCryptoProviderManager manager,
			TElCustomCryptoProvider provider) {
    	// Pure forward of the manager overload to the parent.
    	TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, modulusBits, lengths, manager, provider);
    };

    public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(
    		Class __fpcvirtualclassmethodarg_cls, int modulusBits,
    		TElSymmetricKeyAndBlockLengths lengths,
    		TElCustomCryptoProviderManager manager,
			TElCustomCryptoProvider provider) {
    	// Forward that keeps both the dispatch class and the manager.
    	TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(__fpcvirtualclassmethodarg_cls, modulusBits, lengths, manager, provider);
    }

    //check if this algorithm is supported by the class
    public static boolean isAlgorithmSupported(
    		Class cls, int algoId,
			TElCustomCryptoProviderManager manager,
			TElCustomCryptoProvider provider) {
    	// Algorithm support with a manager is decided by the parent alone.
    	return TElSymmetricCrypto.isAlgorithmSupported(cls, algoId, manager, provider);
    };

    //check if this algorithm is supported by the class
    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(
    		Class __fpcvirtualclassmethodarg_cls, int algoId,
    		TElCustomCryptoProviderManager manager,
    		TElCustomCryptoProvider provider) {
    	// Forwards the dispatch class, id, manager and provider in that order.
    	return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(__fpcvirtualclassmethodarg_cls, algoId, manager, provider);
    }

	public TElAESSymmetricCrypto(int keyBits,
			TSBSymmetricCryptoMode cryptoMode,
			TElCustomCryptoProvider provider) {
		// No buffer size is passed; the parent's three-argument constructor decides what it uses
		// instead.
		super(keyBits, cryptoMode, provider);
	}

	public static TElAESSymmetricCrypto create(
			Class cls, int keyBits,
			TSBSymmetricCryptoMode cryptoMode,
			TElCustomCryptoProvider provider) {
		IntModeProviderInvoker i = new IntModeProviderInvoker();
    	// No second int in this type list, so it resolves to the keyBits/mode/provider factory
    	// only.
    	new IntModeProviderInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(i);
		return i.invoke(keyBits, cryptoMode, provider);		
	}

    //create a.k.a. constructor
    public static TElAESSymmetricCrypto create__fpcvirtualclassmethod__(
    		Class __fpcvirtualclassmethodarg_cls, int keyBits,
			TSBSymmetricCryptoMode cryptoMode,
			TElCustomCryptoProvider provider) {
        TElAESSymmetricCrypto self = null;
        // Always constructs with keyBits, mode and provider, ignoring the class argument.
        self = new TElAESSymmetricCrypto(keyBits, cryptoMode, provider);
        return self;
    }

	public static void getDefaultKeyAndBlockLengths(
			Class cls, byte[] key,
			TElSymmetricKeyAndBlockLengths lengths,
			TElCustomCryptoProvider provider) throws ClassNotFoundException {
    	// The byte[] key overload is forwarded unchanged; lengths are filled by the parent.
    	TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, key, lengths, provider);
    };

    public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(
    		Class __fpcvirtualclassmethodarg_cls, byte[] key,
    		TElSymmetricKeyAndBlockLengths lengths,
			TElCustomCryptoProvider provider) {
    	// Unlike the non-dispatch overload, this one declares no checked exception.
    	TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(__fpcvirtualclassmethodarg_cls, key, lengths, provider);
    }

    //check if this algorithm is supported by the class
    public static boolean isAlgorithmSupported(
    		Class cls, byte[] key,
			TElCustomCryptoProvider provider) throws ClassNotFoundException {
    	// Support for a raw key is answered by the parent.
    	return TElSymmetricCrypto.isAlgorithmSupported(cls, key, provider);
    };

    //check if this algorithm is supported by the class
    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(
    		Class __fpcvirtualclassmethodarg_cls, byte[] key,
    		TElCustomCryptoProvider provider) {
    	// Forward of the key-based check with the dispatch class kept.
    	return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(__fpcvirtualclassmethodarg_cls, key, provider);
    }

	public TElAESSymmetricCrypto(int keyBits,
			TSBSymmetricCryptoMode cryptoMode,
			TElCustomCryptoProviderManager manager,
			TElCustomCryptoProvider provider) {
		// The key size, mode, manager and provider go to the parent; FAlgID is not set here.
		super(keyBits, cryptoMode, manager, provider);
	}

	public static TElAESSymmetricCrypto create(
			Class cls, int keyBits,
			TSBSymmetricCryptoMode cryptoMode,
			TElCustomCryptoProviderManager manager,
			TElCustomCryptoProvider provider) {
		IntModeManagerProviderInvoker i = new IntModeManagerProviderInvoker();
    	// The five-entry type list selects the keyBits/mode/manager/provider factory.
    	new IntModeManagerProviderInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(i);
		return i.invoke(keyBits, cryptoMode, manager, provider);		
	}

    //create a.k.a. constructor
    public static TElAESSymmetricCrypto create__fpcvirtualclassmethod__(
    		Class __fpcvirtualclassmethodarg_cls, int keyBits,
			TSBSymmetricCryptoMode cryptoMode,
			TElCustomCryptoProviderManager manager,
			TElCustomCryptoProvider provider) {
        TElAESSymmetricCrypto self = null;
        // Builds with the manager overload of the constructor.
        self = new TElAESSymmetricCrypto(keyBits, cryptoMode, manager, provider);
        return self;
    }

	public static void getDefaultKeyAndBlockLengths(
			Class cls, byte[] key,
			TElSymmetricKeyAndBlockLengths lengths,
			TElCustomCryptoProviderManager manager,
			TElCustomCryptoProvider provider) throws ClassNotFoundException {
    	// Forwards the key, lengths, manager and provider unchanged.
    	TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, key, lengths, manager, provider);
    };

    public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(
    		Class __fpcvirtualclassmethodarg_cls, byte[] key,
    		TElSymmetricKeyAndBlockLengths lengths,
    		TElCustomCryptoProviderManager manager,
			TElCustomCryptoProvider provider) {
    	// Forward that keeps the dispatch class for the key-plus-manager overload.
    	TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(__fpcvirtualclassmethodarg_cls, key, lengths, manager, provider);
    }

    //check if this algorithm is supported by the class
    public static boolean isAlgorithmSupported(
    		Class cls, byte[] key,
			TElCustomCryptoProviderManager manager,
			TElCustomCryptoProvider provider) throws ClassNotFoundException {
    	// Key-based support check with a manager, answered by the parent.
    	return TElSymmetricCrypto.isAlgorithmSupported(cls, key, manager, provider);
    };

    //check if this algorithm is supported by the class
    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(
    		Class __fpcvirtualclassmethodarg_cls, byte[] key,
    		TElCustomCryptoProviderManager manager,
    		TElCustomCryptoProvider provider) {
    	// Forwards the dispatch class, key, manager and provider.
    	return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(__fpcvirtualclassmethodarg_cls, key, manager, provider);
    }

	public TElAESSymmetricCrypto(TSBSymmetricCryptoMode cryptoMode,
			TElCustomCryptoProvider provider) {
		super(cryptoMode, provider);
        // Assigned after super returns, so it replaces whatever value the parent constructor left;
        // the other constructors leave FAlgID as the parent set it.
        FAlgID = 28677;
	}

	public static TElAESSymmetricCrypto create(
			Class cls,
			TSBSymmetricCryptoMode cryptoMode,
			TElCustomCryptoProvider provider) {
		ModeProviderInvoker i = new ModeProviderInvoker();
    	// The type list is just Class, mode and provider, matching the mode-only factory.
    	new ModeProviderInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(i);
		return i.invoke(cryptoMode, provider);		
	}

    //create a.k.a. constructor
    public static TElAESSymmetricCrypto create__fpcvirtualclassmethod__(
    		Class __fpcvirtualclassmethodarg_cls,
			TSBSymmetricCryptoMode cryptoMode,
			TElCustomCryptoProvider provider) {
        TElAESSymmetricCrypto self = null;
        // Goes through the constructor that writes FAlgID.
        self = new TElAESSymmetricCrypto(cryptoMode, provider);
        return self;
    }

	public TElAESSymmetricCrypto(TSBSymmetricCryptoMode cryptoMode,
			TElCustomCryptoProviderManager manager,
			TElCustomCryptoProvider provider) {
		// Takes mode, manager and provider; this path does not write FAlgID.
		super(cryptoMode, manager, provider);
	}

	public static TElAESSymmetricCrypto create(
			Class cls,
			TSBSymmetricCryptoMode cryptoMode,
			TElCustomCryptoProviderManager manager,
			TElCustomCryptoProvider provider) {
		ModeManagerProviderInvoker i = new ModeManagerProviderInvoker();
    	// The type list puts the manager before the provider.
    	new ModeManagerProviderInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(i);
		return i.invoke(cryptoMode, manager, provider);		
	}

    //create a.k.a. constructor
    public static TElAESSymmetricCrypto create__fpcvirtualclassmethod__(
    		Class __fpcvirtualclassmethodarg_cls,
			TSBSymmetricCryptoMode cryptoMode,
			TElCustomCryptoProviderManager manager,
			TElCustomCryptoProvider provider) {
        TElAESSymmetricCrypto self = null;
        // Builds with the mode/manager/provider constructor.
        self = new TElAESSymmetricCrypto(cryptoMode, manager,  provider);
        return self;
    }

	public TElAESSymmetricCrypto(byte[] key,
			TSBSymmetricCryptoMode cryptoMode,
			TElCustomCryptoProvider provider) {
		// The key array goes to the parent as given.
		super(key, cryptoMode, provider);
	}

	public static TElAESSymmetricCrypto create(
			Class cls, byte[] key,
			TSBSymmetricCryptoMode cryptoMode,
			TElCustomCryptoProvider provider) throws ClassNotFoundException {
		BytesModeProviderInvoker i = new BytesModeProviderInvoker();
		// "[B" is the JVM name of byte[], so this is byte[].class; forName declares
		// ClassNotFoundException, which is why this create declares it.
		Class<?> byteArrayClass = Class.forName("[B");		
    	// The byte[] class takes second place in the type list, after Class.class.
    	new BytesModeProviderInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, byteArrayClass, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(i);
		return i.invoke(key, cryptoMode, provider);		
	}

    //create a.k.a. constructor
    public static TElAESSymmetricCrypto create__fpcvirtualclassmethod__(
    		Class __fpcvirtualclassmethodarg_cls, byte[] key,
			TSBSymmetricCryptoMode cryptoMode,
			TElCustomCryptoProvider provider) {
        TElAESSymmetricCrypto self = null;
        // Builds with the key/mode/provider constructor.
        self = new TElAESSymmetricCrypto(key, cryptoMode, provider);
        return self;
    }

	public TElAESSymmetricCrypto(byte[] key,
			TSBSymmetricCryptoMode cryptoMode,
			TElCustomCryptoProviderManager manager,
			TElCustomCryptoProvider provider) {
		// Key, mode, manager and provider go straight to the parent.
		super(key, cryptoMode, manager, provider);
	}

	public static TElAESSymmetricCrypto create(
			Class cls, byte[] key,
			TSBSymmetricCryptoMode cryptoMode,
			TElCustomCryptoProviderManager manager,
			TElCustomCryptoProvider provider) throws ClassNotFoundException {
		BytesModeManagerProviderInvoker i = new BytesModeManagerProviderInvoker();
		// Same byte[] class lookup as the provider-only overload, for the same reason.
		Class<?> byteArrayClass = Class.forName("[B");		
    	new BytesModeManagerProviderInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, byteArrayClass, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(i);
		return i.invoke(key, cryptoMode, manager, provider);		
	}

    //create a.k.a. constructor
    public static TElAESSymmetricCrypto create__fpcvirtualclassmethod__(
    		Class __fpcvirtualclassmethodarg_cls, byte[] key,
			TSBSymmetricCryptoMode cryptoMode,
			TElCustomCryptoProviderManager manager,
			TElCustomCryptoProvider provider) {
        TElAESSymmetricCrypto self = null;
        // Builds with the key/mode/manager/provider constructor.
        self = new TElAESSymmetricCrypto(key, cryptoMode, manager, provider);
        return self;
    }

    public TElAESSymmetricCrypto() {
    }

    public static void fpc_init_typed_consts_helper() {
    }

	/**
	 * Returns a fresh 8-byte array each call, so a caller may hand it to keyWrapEncrypt, which
	 * overwrites the iv it receives.
	 */
	public static byte[] getDefaultKeyWrapIV(Class cls) {
        byte[] result = new byte[0];
        // Grows the empty array to 8 zero bytes before filling; the fill below then sets all 8
        // bytes to 0xA6.
        result = (byte[]) ArrayHelper.setLength(result, new byte[8], false, true);
        SBBufferUtils.fillByteArray(result, (byte)0xA6);
        return result;
    } 
       
    /**
     * Inverse of keyWrapEncrypt. It takes n+1 wrapped 8-byte blocks, undoes the six passes in
     * reverse order, and returns the n plaintext blocks only if the recovered check register
     * equals iv.
     */
    public static byte[] keyWrapDecrypt(Class cls, 
    		int algID, byte[] key, byte[] kek, byte[] iv, TElCustomCryptoProviderManager manager) {
        byte[] a = new byte[0];
        byte[] result = new byte[0];
        byte[] inp = new byte[0];
        byte[] tmp = new byte[0];
        byte[] tmp2 = new byte[0];
        int i;
        int j;
        int t;
        int decrLen;
        int blockCount;
        int blockSize;
        TElSymmetricCrypto decr;
        TElSymmetricKeyMaterial keyMat;

        // The iv is the value the check register must match at the end, so it must be exactly 8
        // bytes.
        if ((iv == null) || (iv.length != 8))
            throw new EElSymmetricCryptoError("Provided initialization vector has wrong size");
        
        // Counts 8-byte blocks, with null treated as length 0; for example, 24 bytes gives 3.
        blockCount = (key != null ? key.length : 0) >>> 3;
        // Needs a multiple of 8 and at least two blocks. For example, 8 bytes gives blockCount 1,
        // so 1 - 1 = 0 fails; 20 bytes fails the & 7 test.
        if (((key != null ? key.length : 0) & 7) != 0 || (blockCount - 1 <= 0))
            throw new EElSymmetricCryptoError(
            		"The length of the encrypted data in Key Wrap must be 16, 24, 32 and etc. bytes.");
        // algID goes into the constructor's int slot; ECB mode with no padding makes each call
        // transform exactly one block on its own.
        decr = new TElAESSymmetricCrypto(algID, TSBSymmetricCryptoMode.cmECB, manager, null);
        decr.setPadding(TSBSymmetricCipherPadding.cpNone);
        keyMat = new TElSymmetricKeyMaterial(manager, null);
        try
        {
            keyMat.setKey(kek);
            decr.setKeyMaterial(keyMat);
            // The code below fills inp with 8 register bytes plus 8 data bytes, so these paths
            // depend on the cipher's block being 16 bytes.
            blockSize = decr.getBlockSize();  
            tmp = (byte[]) ArrayHelper.setLength(tmp, new byte[blockSize], false, true);
            // With a 16-byte input there is only one data block, so a single block decryption
            // replaces the six passes.
            if (blockCount - 1 == 1) //only one block of encrypted data
            {
                byte[][] holder = new byte[1][];
                ArrayHelper.initElement(holder, 0);
                holder[0] = tmp;
                // The output goes through a one-slot holder so decrypt can replace the array; tmp
                // is read back afterwards.
                decr.decrypt(key, 0, blockSize, holder, 0, blockSize);
                tmp = holder[0];
                // The first 8 decrypted bytes act as the check register; any mismatch with iv is
                // reported as corrupt data or a wrong KEK.
                for (i = 0; i <= 7; i++)
                    if ((iv[i] & 0xFF) != (tmp[i] & 0xFF))
                        throw new EElSymmetricCryptoError(
                        		"The encrypted data in Key Wrap is corrupted or Key Encryption Key (KEK) is incorrect.");
                // The second half of the decrypted block, bytes 8 to 15, is the unwrapped 8-byte
                // key.
                tmp2 = (byte[]) ArrayHelper.setLength(tmp2, new byte[8], false, true);
                SBBufferUtils.sbMove(tmp, 8, tmp2, 0, 8);
                return tmp2;
            }

            inp = (byte[]) ArrayHelper.setLength(inp, new byte[blockSize], false, true);
            a = (byte[]) ArrayHelper.setLength(a, new byte[8], false, true);
            // The output is everything after the first 8 bytes; for example, 24 bytes of input
            // yields 16.
            result = (byte[]) ArrayHelper.setLength(result, new byte[(key != null ? key.length : 0) - 8], false, true);
            // a starts as the wrapped register from bytes 0 to 7, and result starts as the wrapped
            // data blocks.
            SBBufferUtils.sbMove(key, 0, a, 0, a != null ? a.length : 0);
            SBBufferUtils.sbMove(key, 8, result, 0, result != null ? result.length : 0);
            // Started only here, after the single-block return, because that branch uses decrypt
            // rather than decryptUpdate.
            decr.initializeDecryption();

            // Runs j from 5 to 0 and i from the last block down to 2, exactly reversing the
            // encrypt loop's order.
            for (j = 5; j >= 0; j--)
            {
                for (i = blockCount; i >= 2; i--)
                {
                    for (t = 0; t <= 3; t++)
                        inp[t] = (byte)(a[t] & 0xFF);

                    // n = blockCount - 1 data blocks and i - 1 in 1..n give the step encryption
                    // used. For 24 bytes, n = 2, and j = 5, i = 3 gives 2*5 + 2 = 12, the same as
                    // encrypt's 5*2 + 2.
                    decrLen = ((blockCount - 1)*j) + (i - 1);
                    // XORs the step, big-endian, into register bytes 4 to 7; for example, step 300
                    // (0x12C) changes byte 6 by 0x01 and byte 7 by 0x2C.
                    for (t = 4; t <= 7; t++)
                        inp[t] = (byte)((a[t] & 0xFF) ^ ((decrLen >>> ((8 * (7 - t)) & 0xFF)) & 0xFF));

                    // Data block i lives at offset (i - 2) * 8 in result; i = 2 maps to offset 0.
                    SBBufferUtils.sbMove(result, ((i - 2) << 3), inp, 8, 8);
                    byte[][] holder = new byte[1][];
                    ArrayHelper.initElement(holder, 0);
                    holder[0] = tmp;
                    // The returned length is stored back into blockSize, which the next call uses
                    // as its input and output length.
                    blockSize = decr.decryptUpdate(inp, 0, blockSize, holder, 0, blockSize);
                    tmp = holder[0];
                    // The first decrypted half becomes the new register, and the second half
                    // replaces the same data block.
                    SBBufferUtils.sbMove(tmp, 0, a, 0, 8);
                    SBBufferUtils.sbMove(tmp, 8, result, ((i - 2) << 3), 8);
                }
            }

            //check
            for (i = 0; i <= 7; i++)
                if ((a[i] & 0xFF) != (iv[i] & 0xFF))
                    throw new EElSymmetricCryptoError(
                    		"The encrypted data in Key Wrap is corrupted or Key Encryption Key (KEK) is incorrect.");

            // Reached only when the final register equals iv.
            return result;
        } finally {
            // The cipher and key material are freed through one-slot arrays so freeAndNil can
            // clear the slot; each local is then read back from its slot.
            Object[] plain = new Object[] { decr };
            SBUtils.freeAndNil(plain);
            decr = (TElAESSymmetricCrypto) plain[0];
            plain = new Object[] { keyMat };
            SBUtils.freeAndNil(plain);
            keyMat = (TElSymmetricKeyMaterial) plain[0];
            byte[][] plainArr = new byte[1][];
            ArrayHelper.initElement(plainArr, 0);
            plainArr[0] = a;
            // Work buffers are released after the objects, including the array this method may be
            // returning.
            SBUtils.releaseArray(plainArr);
            plainArr = new byte[1][];
            ArrayHelper.initElement(plainArr, 0);
            plainArr[0] = result;
            SBUtils.releaseArray(plainArr);
            plainArr = new byte[1][];
            ArrayHelper.initElement(plainArr, 0);
            plainArr[0] = inp;
            SBUtils.releaseArray(plainArr);
            plainArr = new byte[1][];
            ArrayHelper.initElement(plainArr, 0);
            plainArr[0] = tmp;
            SBUtils.releaseArray(plainArr);
        }
    }

    /**
     * Wraps n 8-byte blocks into n+1 blocks. The iv array is used as the working register and ends
     * holding the final register value, so the caller's iv array is changed.
     */
    public static byte[] keyWrapEncrypt(Class cls, int algID, byte[] key, byte[] kek, byte[] iv, TElCustomCryptoProviderManager manager) {
        byte[] t = new byte[0];
        byte[] inp = new byte[0];
        byte[] tmp = new byte[0];
        int i;
        int j;
        int k;
        int step;
        int blockCount;
        int blockSize;
        TElSymmetricCrypto encr;
        TElSymmetricKeyMaterial keyMat;

        // The iv seeds the register for the passes below and must be exactly 8 bytes.
        if ((iv == null) || (iv.length != 8))
            throw new EElSymmetricCryptoError("Provided initialization vector has wrong size");
        blockCount = (key != null ? key.length : 0) >>> 3;
        // Accepts any non-empty multiple of 8; null counts as length 0 and is rejected, and 12
        // bytes fails the & 7 test.
        if (((key != null ? key.length : 0) & 7) != 0 || (blockCount <= 0))
            throw new EElSymmetricCryptoError(
            		"The length of the data in Key Wrap must be 8, 16, 24 and etc. bytes.");
        // Same cipher setup as keyWrapDecrypt: an ECB cipher with no padding built from algID and
        // the manager.
        encr = new TElAESSymmetricCrypto(algID, TSBSymmetricCryptoMode.cmECB, manager, null);
        encr.setPadding(TSBSymmetricCipherPadding.cpNone);
        keyMat = new TElSymmetricKeyMaterial(manager, null);
        try
        {
            keyMat.setKey(kek);
            encr.setKeyMaterial(keyMat);
            // inp and tmp are sized to this block, while the code writes 8 + 8 bytes into inp, so
            // a 16-byte block is assumed.
            blockSize = encr.getBlockSize();

            inp = (byte[]) ArrayHelper.setLength(inp, new byte[blockSize], false, true);
            tmp = (byte[]) ArrayHelper.setLength(tmp, new byte[blockSize], false, true);

            // A single 8-byte key is wrapped by one encryption of iv followed by the key, skipping
            // the six passes; iv is not changed on this path.
            if (blockCount == 1) //only one block of data
            {
                SBBufferUtils.sbMove(iv, 0, inp, 0, iv != null ? iv.length : 0);
                // The key is placed right after the 8 iv bytes, at offset iv.length.
                SBBufferUtils.sbMove(key, 0, inp, iv != null ? iv.length : 0, key != null ? key.length : 0);

                byte[][] holder = new byte[1][];
                ArrayHelper.initElement(holder, 0);
                holder[0] = tmp;
                encr.encrypt(inp, 0, blockSize, holder, 0, blockSize);
                tmp = holder[0];
                // Returns the single 16-byte encrypted block.
                return tmp;
            }
            else
            {
            	// t holds the 8-byte register slot followed by the key blocks; for example, a
            	// 16-byte key gives a 24-byte t.
            	t = (byte[]) ArrayHelper.setLength(t, new byte[(key != null ? key.length : 0) + 8], false, true);
                SBBufferUtils.sbMove(key, 0, t, 8, key != null ? key.length : 0);
                // Needed before encryptUpdate; the single-block path above used encrypt and
                // returned before this point.
                encr.initializeEncryption();
                // Six passes; within each pass, blocks are processed in order 1..blockCount, and
                // each block sits at offset i * 8 in t.
                for (j = 0; j <= 5; j++)
                {
                    for (i = 1; i <= blockCount; i++)
                    {
                        // The register comes first in each block's input and the current data
                        // block second.
                        SBBufferUtils.sbMove(iv, 0, inp, 0, 8);
                        SBBufferUtils.sbMove(t, (i << 3), inp, 8, 8);
                        byte[][] holder = new byte[1][];
                        ArrayHelper.initElement(holder, 0);
                        holder[0] = tmp;
                        // As in decryption, the returned length feeds back into blockSize for the
                        // next call.
                        blockSize = encr.encryptUpdate(inp, 0, blockSize, holder, 0, blockSize);
                        tmp = holder[0];
                        for (k = 0; k <= 3; k++)
                            iv[k] = (byte)(tmp[k] & 0xFF);
                        // step runs from 1 to 6 * blockCount; for 2 blocks, j = 5, i = 2 gives 12.
                        step = (j*blockCount) + i;
                        for (k = 4; k <= 7; k++)
                            iv[k] = (byte)((((step >>> ((8 * (7 - k)) & 0xFF)) & 0xFF) ^ (tmp[k] & 0xFF)) & 0xFF);
                        // The second half of the output replaces the data block in place; the
                        // first half became the new register above.
                        SBBufferUtils.sbMove(tmp, 8, t, (i << 3), 8);
                    }
                }

                // The final register goes into the first 8 bytes of t, which the decrypt side
                // reads back as a.
                SBBufferUtils.sbMove(iv, 0, t, 0, 8);
                return t;
            }
        } finally {
			// Same cleanup order as keyWrapDecrypt: cipher, key material, then the t, inp and tmp
			// buffers.
			Object[] varrec6 = new Object[] { encr };
			SBUtils.freeAndNil(varrec6);
			encr = (TElAESSymmetricCrypto) varrec6[0];
			Object[] varrec5 = new Object[] { keyMat };
			SBUtils.freeAndNil(varrec5);
			keyMat = (TElSymmetricKeyMaterial) varrec5[0];
			byte[][] varrec7 = new byte[1][];
			ArrayHelper.initElement(varrec7, 0);
			varrec7[0] = t;
            SBUtils.releaseArray(varrec7);
			byte[][] varrec8 = new byte[1][];
			ArrayHelper.initElement(varrec8, 0);
			varrec8[0] = inp;
            SBUtils.releaseArray(varrec8);
			byte[][] varrec9 = new byte[1][];
			ArrayHelper.initElement(varrec9, 0);
			varrec9[0] = tmp;
            SBUtils.releaseArray(varrec9);
        }
    }

	/** Invokers dispatching the virtual class method "create" */
    
    public static final class IntModeProviderInvoker extends VirtualClassMethodInvoker {
    	/**
    	 * Empty instance that create fills from a configured invoker through fpcDeepCopy before
    	 * calling invoke.
    	 */
    	public IntModeProviderInvoker() {
    		
    	}
		/**
		 * Wraps an already resolved MethodRecord rather than looking the method up by name.
		 */
		public IntModeProviderInvoker(MethodRecord method) {
			super(method);
		}
		/**
		 * Looks up methodName with these exact parameter types on the given object or class.
		 */
		public IntModeProviderInvoker(Object instance, String methodName, Class<?>[] paramTypes) {
			super(instance, methodName, paramTypes);
		}
    	/**
    	 * Packs keyBits, mode and provider in order and casts the returned object, so a non-AES
    	 * result fails the cast.
    	 */
    	public final TElAESSymmetricCrypto invoke(int keyBits, TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProvider provider) {
            return (TElAESSymmetricCrypto)invokeObjectFunc(new Object[] { keyBits, cryptoMode, provider});
        }    	
    }

    public static final class BytesModeProviderInvoker extends VirtualClassMethodInvoker {
    	public BytesModeProviderInvoker() {
    		
    	}
		public BytesModeProviderInvoker(MethodRecord method) {
			super(method);
		}
		public BytesModeProviderInvoker(Object instance, String methodName, Class<?>[] paramTypes) {
			super(instance, methodName, paramTypes);
		}
    	/**
    	 * The key array is passed by reference inside the argument array.
    	 */
    	public final TElAESSymmetricCrypto invoke(byte[] key, TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProvider provider) {
            return (TElAESSymmetricCrypto)invokeObjectFunc(new Object[] { key, cryptoMode, provider});
        }    	
    }
    
    public static final class ModeProviderInvoker extends VirtualClassMethodInvoker {
    	public ModeProviderInvoker() {
    		
    	}
		public ModeProviderInvoker(MethodRecord method) {
			super(method);
		}
		public ModeProviderInvoker(Object instance, String methodName, Class<?>[] paramTypes) {
			super(instance, methodName, paramTypes);
		}
    	/**
    	 * Two-argument form for the mode-only factory.
    	 */
    	public final TElAESSymmetricCrypto invoke(TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProvider provider) {
            return (TElAESSymmetricCrypto)invokeObjectFunc(new Object[] { cryptoMode, provider});
        }    	
    }

    public static final class IntModeManagerProviderInvoker extends VirtualClassMethodInvoker {
    	public IntModeManagerProviderInvoker() {
    		
    	}
		public IntModeManagerProviderInvoker(MethodRecord method) {
			super(method);
		}
		public IntModeManagerProviderInvoker(Object instance, String methodName, Class<?>[] paramTypes) {
			super(instance, methodName, paramTypes);
		}
    	/**
    	 * Order here must match the Class[] in create: keyBits, mode, manager, provider.
    	 */
    	public final TElAESSymmetricCrypto invoke(int keyBits, TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
            return (TElAESSymmetricCrypto)invokeObjectFunc(new Object[] { keyBits, cryptoMode, manager, provider});
        }    	
    }

    public static final class BytesModeManagerProviderInvoker extends VirtualClassMethodInvoker {
    	public BytesModeManagerProviderInvoker() {
    		
    	}
		public BytesModeManagerProviderInvoker(MethodRecord method) {
			super(method);
		}
		public BytesModeManagerProviderInvoker(Object instance, String methodName, Class<?>[] paramTypes) {
			super(instance, methodName, paramTypes);
		}
    	/**
    	 * Packs key, mode, manager and provider for the key-plus-manager factory.
    	 */
    	public final TElAESSymmetricCrypto invoke(byte[] key, TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
            return (TElAESSymmetricCrypto)invokeObjectFunc(new Object[] { key, cryptoMode, manager, provider});
        }    	
    }
    
    public static final class ModeManagerProviderInvoker extends VirtualClassMethodInvoker {
    	public ModeManagerProviderInvoker() {
    		
    	}
		public ModeManagerProviderInvoker(MethodRecord method) {
			super(method);
		}
		public ModeManagerProviderInvoker(Object instance, String methodName, Class<?>[] paramTypes) {
			super(instance, methodName, paramTypes);
		}
    	/**
    	 * Three arguments: mode, manager, provider.
    	 */
    	public final TElAESSymmetricCrypto invoke(TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
            return (TElAESSymmetricCrypto)invokeObjectFunc(new Object[] { cryptoMode, manager, provider});
        }    	
    }
    
    public static final class IntIntModeProviderInvoker extends VirtualClassMethodInvoker {
    	public IntIntModeProviderInvoker() {
    		
    	}    	
		public IntIntModeProviderInvoker(MethodRecord method) {
			super(method);
		}
		public IntIntModeProviderInvoker(Object instance, String methodName, Class<?>[] paramTypes) {
			super(instance, methodName, paramTypes);
		}
    	/**
    	 * The bufferSize argument sits second, after keyBits, as in the matching factory.
    	 */
    	public final TElAESSymmetricCrypto invoke(int keyBits, int bufferSize, TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProvider provider) {
            return (TElAESSymmetricCrypto)invokeObjectFunc(new Object[] { keyBits, bufferSize, cryptoMode, provider});
        }
    }
	
    public static final class IntIntModeManagerProviderInvoker extends VirtualClassMethodInvoker {
    	public IntIntModeManagerProviderInvoker() {
    		
    	}    	
		public IntIntModeManagerProviderInvoker(MethodRecord method) {
			super(method);
		}
		public IntIntModeManagerProviderInvoker(Object instance, String methodName, Class<?>[] paramTypes) {
			super(instance, methodName, paramTypes);
		}
    	/**
    	 * Five arguments in the same order as the six-entry type list, minus its leading Class.
    	 */
    	public final TElAESSymmetricCrypto invoke(int keyBits, int bufferSize, TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
            return (TElAESSymmetricCrypto)invokeObjectFunc(new Object[] { keyBits, bufferSize, cryptoMode, manager, provider});
        }
    }
    
}
