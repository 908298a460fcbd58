/*
 * Decrypts an RSA-encrypted blob from the shared stack using a public key that is itself stored
 * encrypted. process pops an expected length and then a byte array, and rejects a length mismatch.
 * It base64-decodes SBUtils.SB_SWS_PUB and decrypts it with a built-in symmetric cipher in CFB8
 * mode keyed from SBUtils.SB_SWS_PUB_SK. It then decodes the result into RSA key parts, decrypts
 * the blob with them and pushes the output. Each library call runs twice: first with an empty
 * buffer to learn the size, then with a buffer of that size.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.ArrayHelper;
import app.crypto.support.VirtualClassMethodInvoker;

class SwsRsaDecryptUnit extends TElSwSBaseProcessingUnit
{

    public SwsRsaDecryptUnit()
    {
        super();
    }

    /* public virtual constructor ancestor */
    public static SwsRsaDecryptUnit create(Class classType_)
    {
        final class CreateInvoker extends VirtualClassMethodInvoker
        {
            public CreateInvoker(MethodRecord __methodRecord)
            {
                super(__methodRecord);
            }

            public CreateInvoker(Object instance, String methodName, Class[] parameterTypes)
            {
                super(instance, methodName, parameterTypes);
            }

            public CreateInvoker()
            {
            }

            public final SwsRsaDecryptUnit invoke()
            {
                return (SwsRsaDecryptUnit)invokeObjectFunc(new Object[]
                                                          {                               
                                                          });
            }
        }

        CreateInvoker invoker = new CreateInvoker();
        CreateInvoker __fpc_virtual_method_invoker__ = new CreateInvoker(classType_, "create__fpcvirtualclassmethod__", new Class[]
                                                                                                                        {Class.class                                                                                                                             });
        __fpc_virtual_method_invoker__.fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    public static SwsRsaDecryptUnit create__fpcvirtualclassmethod__(Class classType_)
    {
        return new SwsRsaDecryptUnit();
    }

    @Override
    public int process(ArrayList stack)
    {
        int result = 0;
        // Status codes returned to the caller: 93 for a length mismatch, 43 for any exception, 3
        // when RSA decryption reports failure, and 38 on success.
        final int STATUS_INVALIDBLOB = 93, STATUS_ERROR = 43, STATUS_INCORRECTDATA = 3, STATUS_OK = 38;


        byte[] t0 = new byte[0];
        byte [] t1 = new byte[0];
        byte [] t2 = new byte[0];
        byte [] t3 = new byte[0];
        byte [] t4 = new byte[0];
        int apl;

        /* expected input data length */
        apl = (int) (SBUtils.swSPopInteger(stack));
        byte[] arg = SBUtils.swSPopByteArray(stack);
        // A null array counts as length 0, so it passes only when the popped length is 0; on a
        // mismatch nothing is pushed back.
        if (((arg != null) ? arg.length : 0) != apl)
        {
            return STATUS_INVALIDBLOB;
        }

        /* decrypt the embedded public key blob with the internal key */
        try
        {
            // Everything from here runs inside the try, so any exception from decoding or
            // decryption becomes STATUS_ERROR and skips the push.
            t0 = SBEncoding.base64DecodeArray(SBUtils.SB_SWS_PUB);

            TElBuiltInSymmetricCryptoFactory factory = new TElBuiltInSymmetricCryptoFactory(TSBHardwareCryptoUsePolicy.hcupDisable);
            try {
                TElBuiltInSymmetricCrypto decryptor = factory.createInstance(0x7005, TSBBuiltInSymmetricCryptoMode.cmCFB8);
                try {
                    TElBuiltInCryptoKey key = new TElBuiltInSymmetricCryptoKey(SBCryptoProvBuiltIn.builtInCryptoProvider());
                    try {
                        // The hex-decoded value supplies the 16-byte key from offset 0 and the
                        // 16-byte IV from offset 16.
                        byte [] b = SBEncoding.base16DecodeString(SBUtils.SB_SWS_PUB_SK);
                        key.setValue(SBBufferUtils.cloneArrayPtr(b, 0, 16));
                        key.setIV(SBBufferUtils.cloneArrayPtr(b, 16, 16));
                        decryptor.setKeyMaterial(key);

                        int preloc = (t0 != null) ? t0.length : 0;
                        byte [][] r0 = new byte[1][];

                        ArrayHelper.clearSlot(r0, 0);
                        r0[0] = t1;
                        int[] r1 = new int[]{0};

                        // The first pass, with an empty output and capacity 0, reports the
                        // plaintext length in r1. apl is reused to hold that length, so from here
                        // on it no longer holds the input length.
                        decryptor.decrypt(t0, 0, preloc, r0, 0, r1);
                        t1 = r0[0];
                        apl = r1[0];
                        byte [] o0 = (byte[]) ArrayHelper.copyTo(t1, new byte[apl], false, true);
                        preloc = (t0 != null) ? t0.length : 0;

                        r0 = new byte[1][];

                        ArrayHelper.clearSlot(r0, 0);
                        r0[0] = o0;
                        r1 = new int[]{apl};
                        // The second pass writes into a buffer of the reported size, and the
                        // result is trimmed to the length that pass returns.
                        decryptor.decrypt(t0, 0, preloc, r0, 0, r1);
                        byte [] data = r0[0];
                        int datalen = r1[0];
                        t1 = (byte[]) ArrayHelper.copyTo(data, new byte[datalen], false, true);

                    } finally {
                        // Each resource is released through SBUtils.freeAndNil via a one-element
                        // array: key first, then decryptor, then factory. Each sits in its own
                        // finally, so the later ones are still released if an earlier step throws.
                        Object[] os = {key};
                        SBUtils.freeAndNil(os);
                        key = (TElBuiltInSymmetricCryptoKey) os[0];
                    }
                } finally {
                    Object[] os = {decryptor};
                    SBUtils.freeAndNil(os);
                    decryptor = (TElBuiltInSymmetricCrypto) os[0];
                }
            } finally {
                Object[] os = {factory};
                SBUtils.freeAndNil(os);
                factory = (TElBuiltInSymmetricCryptoFactory) os[0];
            }

            byte[][] r0 = new byte[1][];
            ArrayHelper.clearSlot(r0, 0);
            r0[0] = t2;
            int[] r1 = new int[] { 0 };

            byte[][] r3 = new byte[1][];
            ArrayHelper.clearSlot(r3, 0);
            r3[0] = t4;
            int[] r4 = new int[] { 0 };

            byte[][] r6 = new byte[1][];
            ArrayHelper.clearSlot(r6, 0);
            r6[0] = t3;

            /* the first call reports the buffer sizes */
            SBRSA.decodePublicKey(t1, r0, r1, r3, r4, r6, false);
            // The sizes of the two components come back in r1 and r4; the third output, t3, is not
            // resized.
            t2 = r0[0];
            t4 = r3[0];
            t3 = r6[0];

            byte [] o0 = (byte[]) ArrayHelper.copyTo(t2, new byte[r1[0]], false, true);
            byte [] o1 = (byte[]) ArrayHelper.copyTo(t4, new byte[r4[0]], false, true);
            t2 = o0; t4 = o1;

            // r1 is reused as is, so its first-pass size serves as the capacity for the second
            // call, while r4 is copied into a new array holding the same value.
            r0 = new byte[1][];
            ArrayHelper.clearSlot(r0, 0);
            r0[0] = t2;
            r3 = new byte[1][];
            ArrayHelper.clearSlot(r3, 0);
            r3[0] = t4;
            r4 = new int[] { r4[0] };
            r6 = new byte[1][];
            ArrayHelper.clearSlot(r6, 0);
            r6[0] = t3;
            SBRSA.decodePublicKey(t1, r0, r1, r3, r4, r6, false);
            byte [] newt2 = r0[0];
            byte [] newt4 = r3[0];
    
            t2 = (byte[]) ArrayHelper.copyTo(newt2, new byte[r1[0]], false, true);
            t4 = (byte[]) ArrayHelper.copyTo(newt4, new byte[r4[0]], false, true);

            //first, determine the length
            t0 = new byte[0];
            byte[][] r7 = new byte[1][];
            ArrayHelper.clearSlot(r7, 0);
            r7[0] = t0;
            int[] r8 = new int[] { 0 };

            // Same two-pass pattern for the RSA decryption of the popped blob; this pass only
            // reports the output size in r8.
            SBRSA.decrypt(arg, t2, t4, r7, r8, null);
            t0 = r7[0];

            byte [] outputbuf = (byte[]) ArrayHelper.copyTo(t0, new byte[r8[0]], false, true);

            r7 = new byte[1][];
            ArrayHelper.clearSlot(r7, 0);
            r7[0] = outputbuf;
            r8 = new int[] { outputbuf.length };
            boolean res = SBRSA.decrypt(arg, t2, t4, r7, r8, null);
            outputbuf = r7[0]; 

            int datalen = r8[0];

            // On failure the buffer is pushed untrimmed with status 3; on success it is cut to the
            // length in r8 before the push.
            if (!res)
            {
                result = STATUS_INCORRECTDATA;
            }
            else
            {
                result = STATUS_OK;
                outputbuf = (byte[]) ArrayHelper.copyTo(outputbuf, new byte[datalen], false, true);
            }

            SBUtils.swSPushByteArray(stack, outputbuf);
        }
        catch (Exception e)
        {
            result = STATUS_ERROR;
        }

        return result;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
