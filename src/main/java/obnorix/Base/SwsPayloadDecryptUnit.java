/*
 * Decrypts a byte array taken from the shared data stack and pushes the result back: process
 * builds a software-only cipher (algorithm id 0x7005 in CFB8 mode) keyed from the hex-decoded
 * SBUtils.SB_SWS_SK, runs the decrypt in two passes to size and then fill the output buffer, and
 * frees the key, cipher and factory in reverse order of creation. Success returns 0xE, an
 * exception 0x49.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class SwsPayloadDecryptUnit extends TElSwSBaseProcessingUnit
{
    static { initTypedConsts(); }

    public SwsPayloadDecryptUnit() {}

    public static SwsPayloadDecryptUnit create(Class cls)
{
        SwsPayloadDecryptUnit.CreateInvoker invoker = new SwsPayloadDecryptUnit.CreateInvoker();
        (new SwsPayloadDecryptUnit.CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class })).fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    public static SwsPayloadDecryptUnit create__fpcvirtualclassmethod__(Class cls)
{
        return new SwsPayloadDecryptUnit();
    }
	
	public static void initTypedConsts()
	{
	}

    @Override
    public int process(ArrayList dataStack)
{
        int Result;
        byte[] a = null;
        // a starts empty so that, if an exception comes before a is replaced, an empty array is
        // still pushed.
        a = new byte[0];
        try {
            byte[] inBuf = SBUtils.swSPopByteArray(dataStack);
            // hcupDisable keeps the cipher off hardware acceleration.
            TElBuiltInSymmetricCryptoFactory fa = new TElBuiltInSymmetricCryptoFactory(TSBHardwareCryptoUsePolicy.hcupDisable);
            try {
                TElBuiltInSymmetricCrypto s = fa.createInstance(0x7005, TSBBuiltInSymmetricCryptoMode.cmCFB8);
                try {
                    TElBuiltInSymmetricCryptoKey bk = new TElBuiltInSymmetricCryptoKey(SBCryptoProvBuiltIn.builtInCryptoProvider());
                    try {
                        // first 16 bytes are the key, next 16 bytes the IV
                        byte[] sk = SBEncoding.base16DecodeString(SBUtils.SB_SWS_SK);
                        bk.setValue(SBBufferUtils.cloneArray(sk, 0, 16));
                        bk.setIV(SBBufferUtils.cloneArray(sk, 16, 16));
                        s.setKeyMaterial(bk);
                        // A null input is treated as zero length.
                        int len = inBuf != null ? inBuf.length : 0;
                        byte[][] _byteArr1 = new byte[][] { a };
                		int[] _int1 = new int[] { 0 };
                        // first call only reports the required output size
                        s.decrypt(inBuf, 0, len, _byteArr1, 0, _int1);
                		a = _byteArr1[0];
                		int l = _int1[0];
                        // a is resized to the reported size l before the second pass writes into
                        // it.
                        a = (byte[]) ArrayHelper.setLength(a, new byte[l], false, true);
                        len = inBuf != null ? inBuf.length : 0;
                        byte[][] _byteArr2 = new byte[][] { a };
                		int[] _int2 = new int[] { l };
                        s.decrypt(inBuf, 0, len, _byteArr2, 0, _int2);
                		a = _byteArr2[0];
                		l = _int2[0];
                        // The second resize trims a to the count the cipher actually wrote; with
                        // CFB8 this matches the input length, so 20 input bytes give 20 output
                        // bytes.
                        a = (byte[]) ArrayHelper.setLength(a, new byte[l], false, true);
                    } finally {
                        // The nested finally blocks free key, cipher and factory even when
                        // decryption throws.
                        SBUtils.freeAndNil(new Object[] { bk });
                    }
                } finally {
                    SBUtils.freeAndNil(new Object[] { s });
                }
            } finally {
                SBUtils.freeAndNil(new Object[] { fa });
            }
            Result = 0xE;
        }
        catch (Exception ee) {
            Result = 0x49;
        }

        // The array is pushed on both paths, so the stack gets exactly one array back whether or
        // not decryption succeeded.
        SBUtils.swSPushByteArray(dataStack, a);
        return Result;
    }
	
	

    public static final class CreateCaller extends VirtualClassMethodInvoker {
 public CreateCaller(MethodRecord methodRecord) {
 super(methodRecord);
 }
public CreateCaller(Object Sender, String procName, Class[] argTypes) {
super(Sender, procName, argTypes);
}
public CreateCaller() {}
public SwsPayloadDecryptUnit invoke() {
return (SwsPayloadDecryptUnit) (invokeObjectFunc(new Object[0]));
}

};
public static final class CreateInvoker extends VirtualClassMethodInvoker {
public CreateInvoker(MethodRecord methodRecord) {
super(methodRecord);
}
public CreateInvoker(Object Sender, String procName, Class[] argTypes) {
super(Sender, procName, argTypes);
}
public CreateInvoker() {}
public SwsPayloadDecryptUnit invoke() {
return (SwsPayloadDecryptUnit) (invokeObjectFunc(new Object[0]));
}

};
}
