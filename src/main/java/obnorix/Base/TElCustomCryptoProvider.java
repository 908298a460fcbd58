/*
 * Defines an abstract crypto provider base. Subclasses implement the init, update and final steps
 * for encryption, decryption, hashing, signing and verification, plus keys, objects, key
 * containers and random generation. This base combines those steps into one-shot encrypt, decrypt,
 * hash, sign and verify calls. Each one-shot call opens a context through the matching init
 * method, runs update and then final over a caller buffer held in a one-element array, and passes
 * the context to releaseCryptoContext in a finally block. Each instance carries a random 16-byte
 * identifier that ownsObject compares with the owner identifier stored on keys, key containers and
 * crypto objects.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public abstract class TElCustomCryptoProvider extends TSBBaseObject {
   /**
    * Manager this provider belongs to. Only setCryptoProviderManager writes it, with no checks, so
    * it stays null until that setter is called.
    */
   protected TElCustomCryptoProviderManager FCryptoProviderManager;
   /**
    * Created non-null at construction, like the two object events below.
    */
   protected TSBMathProgressFunc FOnProgress = new TSBMathProgressFunc();
   /**
    * Event fired by doCreateObject. The setter copies into this instance and the getter returns a
    * copy, so callers never hold this stored instance.
    */
   protected TSBCryptoProviderObjectEvent FOnCreateObject = new TSBCryptoProviderObjectEvent();
   /**
    * Counterpart fired by doDestroyObject. It follows the same copy-in, copy-out rule as the
    * create event.
    */
   protected TSBCryptoProviderObjectEvent FOnDestroyObject = new TSBCryptoProviderObjectEvent();
   /**
    * Options owned by this provider. Both constructors build it through createOptions, getOptions
    * returns this same instance, and Destroy frees it.
    */
   protected TElCustomCryptoProviderOptions FOptions;
   /**
    * Starts true in both constructors; only setEnabled changes it afterwards.
    */
   protected boolean FEnabled;
   /**
    * Random 16-byte identity of this instance. ownsObject matches it byte for byte against the
    * FOwnerUniqueID of keys, containers and objects.
    */
   protected byte[] FUniqueID;

   static {
      // Runs once when the class is loaded, before any constructor; the helper it calls has an
      // empty body in this class.
      fpc_init_typed_consts_helper();
   }

   public TElCustomCryptoProvider() {
      super();
      // createOptions is overridable and is called from the constructor. A subclass override
      // therefore runs before that subclass's own field initializers and must not rely on them.
      FOptions = createOptions();
      FEnabled = true;
      // FUniqueID is still null here, and setLength sizes it from a 16-byte array. The next line
      // fills the array with random bytes, and that value is what ownsObject later tells providers
      // apart by.
      FUniqueID = (byte[])(ArrayHelper.setLength(FUniqueID, new byte[16], false, true));
      SBRandom.sbRndGenerate(FUniqueID, 0, (FUniqueID != null) ? FUniqueID.length : 0);
      // init comes last, so an override already sees FOptions, FEnabled and FUniqueID set. The
      // base init does nothing.
      init();
   }
   
   public TElCustomCryptoProvider(TElCustomCryptoProviderOptions options) {
      super();
      FOptions = createOptions();
      // The argument is applied through assign to the fresh object from createOptions. FOptions is
      // therefore the provider's own instance, not the one the caller passed in, as long as
      // createOptions returns a new object.
      FOptions.assign(options);
      FEnabled = true;
      FUniqueID = (byte[])(ArrayHelper.setLength(FUniqueID, new byte[16], false, true));
      SBRandom.sbRndGenerate(FUniqueID, 0, (FUniqueID != null) ? FUniqueID.length : 0);
      init();
   }
   
   /**
    * Invoker for a provider factory that takes no invoke arguments. It is bound either to a
    * MethodRecord or to an object, a method name and a parameter signature. invoke casts whatever
    * invokeObjectFunc returns to TElCustomCryptoProvider, which throws ClassCastException for any
    * other non-null type.
    */
   public static final class CreateInvoker extends VirtualClassMethodInvoker {
      public CreateInvoker(MethodRecord target) {
         super(target);
      }
      
      public CreateInvoker(Object object, String methodName, Class[] parSignatures) {
         super(object, methodName, parSignatures);
      }
      
      public CreateInvoker() {
         super();
      }
      
      public final TElCustomCryptoProvider invoke() {
         return (TElCustomCryptoProvider)invokeObjectFunc(new Object[0]);
      }
   }
   
   /**
    * Same pattern as CreateInvoker, except that invoke forwards the options as the single element
    * of the argument array.
    */
   public static final class CreateWithOptionsInvoker extends VirtualClassMethodInvoker {
      public CreateWithOptionsInvoker(MethodRecord target) {
         super(target);
      }
      
      public CreateWithOptionsInvoker(Object object, String methodName, Class[] parSignatures) {
         super(object, methodName, parSignatures);
      }
      
      public CreateWithOptionsInvoker() {
         super();
      }
      
      public final TElCustomCryptoProvider invoke(TElCustomCryptoProviderOptions options) {
         return (TElCustomCryptoProvider)invokeObjectFunc(new Object[] {options});
      }
   }
   
   /**
    * Builds an invoker bound to vClassType, the name create__fpcvirtualclassmethod__ and a
    * signature of one Class parameter. It copies that binding into the empty invoker with
    * fpcDeepCopy, then invokes it with no arguments. The result is whatever that static method
    * yields, cast to this type.
    */
   public static TElCustomCryptoProvider create(Class vClassType) {
      CreateInvoker invoker = new CreateInvoker();
      new CreateInvoker(vClassType, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(invoker);
      return invoker.invoke();
   }
   
   /**
    * Same dispatch as the one-argument create. The signature is Class plus
    * TElCustomCryptoProviderOptions, and options is passed as the only invoke argument.
    */
   public static TElCustomCryptoProvider create(Class vClassType, TElCustomCryptoProviderOptions options) {
      CreateWithOptionsInvoker invoker = new CreateWithOptionsInvoker();
      new CreateWithOptionsInvoker(vClassType, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElCustomCryptoProviderOptions.class}).fpcDeepCopy(invoker);
      return invoker.invoke(options);
   }
   
   /**
    * Invoker used by setAsDefault; invoke calls invokeObjectFunc with no arguments and discards
    * the result.
    */
   public static final class SetAsDefaultInvoker extends VirtualClassMethodInvoker {
      public SetAsDefaultInvoker(MethodRecord target) {
         super(target);
      }
      
      public SetAsDefaultInvoker(Object object, String methodName, Class[] parSignatures) {
         super(object, methodName, parSignatures);
      }
      
      public SetAsDefaultInvoker() {
         super();
      }
      
      public final void invoke() {
         invokeObjectFunc(new Object[0]);
      }
   }
   
   public static TElCustomCryptoProvider create__fpcvirtualclassmethod__(Class vClassType) {
      TElCustomCryptoProvider result = null;
      return result;
   }
   
   public static TElCustomCryptoProvider create__fpcvirtualclassmethod__(Class vClassType, TElCustomCryptoProviderOptions options) {
      TElCustomCryptoProvider result = null;
      return result;
   }
   
   public abstract int getAlgorithmClass(int algorithm);
   public abstract int getAlgorithmClass(byte[] algorithm, byte[] parameters);
   /**
    * Copies AValue into the stored event rather than keeping the reference, so later changes to
    * AValue do not reach this provider. A null AValue throws NullPointerException.
    */
   public void setOnCreateObject(TSBCryptoProviderObjectEvent AValue) {
      AValue.fpcDeepCopy(FOnCreateObject);
   }
   
   /**
    * Returns a fresh copy of the stored event, so changing the result does not alter what
    * doCreateObject fires.
    */
   public TSBCryptoProviderObjectEvent getOnCreateObject() {
      TSBCryptoProviderObjectEvent result = new TSBCryptoProviderObjectEvent();
      FOnCreateObject.fpcDeepCopy(result);
      return result;
   }
   
   /**
    * Same copy-in rule as setOnCreateObject, applied to the destroy event.
    */
   public void setOnDestroyObject(TSBCryptoProviderObjectEvent AValue) {
      AValue.fpcDeepCopy(FOnDestroyObject);
   }
   
   /**
    * Returns a fresh copy, so the stored destroy event cannot be changed through the result.
    */
   public TSBCryptoProviderObjectEvent getOnDestroyObject() {
      TSBCryptoProviderObjectEvent result = new TSBCryptoProviderObjectEvent();
      FOnDestroyObject.fpcDeepCopy(result);
      return result;
   }
   
   /**
    * One-shot decrypt built from decryptInit, decryptUpdate and decryptFinal. On entry output[0]
    * is the caller buffer and outputSize[0] its capacity; on return outputSize[0] holds the total
    * bytes written. When output[0] is null or empty, nothing is decrypted and outputSize[0]
    * receives only the context's estimate. The progressFunc argument is deep-copied into a new
    * object, while each inner call gets its own new TSBProgressFunc and a null canDestroy.
    */
   public void decrypt(int algorithm, int flags, TElCustomCryptoKey keyContext, byte[] input, int inputOffset, int inputSize, byte[][] output, int outputOffset, int[] outputSize, TElCPParameters mechanismParams, TSBProgressFunc progressFunc, DestructibleObject canDestroy) {
      progressFunc.fpcDeepCopy(new TSBProgressFunc());
      TElCustomCryptoContext p;
      byte[] outData;
      int outSize = 0;
      // decryptInit sits outside the try block. If it throws, no context exists and
      // releaseCryptoContext is not reached.
      p = decryptInit(algorithm, flags, keyContext, mechanismParams, new TSBProgressFunc(), null);
      try {
         outData = output[0];
         if ((outData != null) && (outData.length != 0)) {
            // The whole capacity goes to the update step; on return the slot holds the number of
            // bytes update wrote.
            int[] updateSize = {outputSize[0]};
            // Update and final receive the buffer through one-element holders, so an
            // implementation may replace the array. output[0] is reloaded from each holder
            // afterwards, so the caller sees any replacement.
            byte[][] updateOutput = new byte[1][];
            ArrayHelper.initEmpty(updateOutput, 0);
            updateOutput[0] = output[0];
            decryptUpdate(p, input, inputOffset, inputSize, updateOutput, outputOffset, updateSize, mechanismParams, new TSBProgressFunc(), null);
            output[0] = updateOutput[0];
            outSize = updateSize[0];
            // Capacity left for the final step. For example, with capacity 64 and 48 bytes from
            // update, final gets 16 bytes of room starting at outputOffset + 48.
            outputSize[0] -= outSize;
            byte[][] finalOutput = new byte[1][];
            ArrayHelper.initEmpty(finalOutput, 0);
            finalOutput[0] = output[0];
            int[] finalSize = {outputSize[0]};
            // The final step writes directly after the update output, so the two parts form one
            // contiguous run in the buffer.
            decryptFinal(p, finalOutput, outputOffset + outSize, finalSize, mechanismParams, new TSBProgressFunc(), null);
            output[0] = finalOutput[0];
            // Total written is update plus final; in the example above, 48 + 16 gives 64.
            outputSize[0] = outSize + finalSize[0];
         }
         else {
            // Size-query path: the estimate for inputSize input bytes is cast to int, and the
            // input itself is not processed.
            outputSize[0] = (int)(p.estimateOutputSize(inputSize));
         }
      } finally {
         // Runs on normal completion and on any exception from update or final, so the opened
         // context is released once per call.
         releaseCryptoContext(new TElCustomCryptoContext[] {p});
      }
   }
   
   /**
    * Same flow as the numeric decrypt, except that decryptInit picks the algorithm by OID and
    * parameters. The output and size rules are identical.
    */
   public void decrypt(byte[] oid, byte[] parameters, int flags, TElCustomCryptoKey keyContext, byte[] input, int inputOffset, int inputSize, byte[][] output, int outputOffset, int[] outputSize, TElCPParameters mechanismParams, TSBProgressFunc progressFunc, DestructibleObject canDestroy) {
      progressFunc.fpcDeepCopy(new TSBProgressFunc());
      TElCustomCryptoContext p;
      byte[] outData;
      int outSize = 0;
      p = decryptInit(oid, parameters, flags, keyContext, mechanismParams, new TSBProgressFunc(), null);
      try {
         outData = output[0];
         if ((outData != null) && (outData.length != 0)) {
            int[] updateSize = {outputSize[0]};
            byte[][] updateOutput = new byte[1][];
            ArrayHelper.initEmpty(updateOutput, 0);
            updateOutput[0] = output[0];
            decryptUpdate(p, input, inputOffset, inputSize, updateOutput, outputOffset, updateSize, mechanismParams, new TSBProgressFunc(), null);
            output[0] = updateOutput[0];
            outSize = updateSize[0];
            outputSize[0] -= outSize;
            byte[][] finalOutput = new byte[1][];
            ArrayHelper.initEmpty(finalOutput, 0);
            finalOutput[0] = output[0];
            int[] finalSize = {outputSize[0]};
            decryptFinal(p, finalOutput, outputOffset + outSize, finalSize, mechanismParams, new TSBProgressFunc(), null);
            output[0] = finalOutput[0];
            outputSize[0] = outSize + finalSize[0];
         }
         else {
            outputSize[0] = (int)(p.estimateOutputSize(inputSize));
         }
      } finally {
         releaseCryptoContext(new TElCustomCryptoContext[] {p});
      }
   }
   
   /**
    * One-shot encrypt with the same buffer contract as decrypt. outputSize[0] is the capacity on
    * entry and the bytes written on return, or only the estimate when output[0] is null or empty.
    */
   public void encrypt(int algorithm, int flags, TElCustomCryptoKey keyContext, byte[] input, int inputOffset, int inputSize, byte[][] output, int outputOffset, int[] outputSize, TElCPParameters mechanismParams, TSBProgressFunc progressFunc, DestructibleObject canDestroy) {
      progressFunc.fpcDeepCopy(new TSBProgressFunc());
      TElCustomCryptoContext p;
      byte[] outData;
      int outSize = 0;
      p = encryptInit(algorithm, flags, keyContext, mechanismParams, new TSBProgressFunc(), null);
      try {
         outData = output[0];
         if ((outData != null) && (outData.length != 0)) {
            int[] updateSize = {outputSize[0]};
            byte[][] updateOutput = new byte[1][];
            ArrayHelper.initEmpty(updateOutput, 0);
            updateOutput[0] = output[0];
            encryptUpdate(p, input, inputOffset, inputSize, updateOutput, outputOffset, updateSize, mechanismParams, new TSBProgressFunc(), null);
            output[0] = updateOutput[0];
            outSize = updateSize[0];
            // encryptFinal receives only the capacity left after update and writes at outputOffset
            // plus outSize.
            outputSize[0] -= outSize;
            byte[][] finalOutput = new byte[1][];
            ArrayHelper.initEmpty(finalOutput, 0);
            finalOutput[0] = output[0];
            int[] finalSize = {outputSize[0]};
            encryptFinal(p, finalOutput, outputOffset + outSize, finalSize, mechanismParams, new TSBProgressFunc(), null);
            output[0] = finalOutput[0];
            outputSize[0] = outSize + finalSize[0];
         }
         else {
            outputSize[0] = (int)(p.estimateOutputSize(inputSize));
         }
      } finally {
         // The context is released even when encryptUpdate or encryptFinal throws.
         releaseCryptoContext(new TElCustomCryptoContext[] {p});
      }
   }
   
   /**
    * OID form of encrypt; only the encryptInit overload it calls differs.
    */
   public void encrypt(byte[] oid, byte[] parameters, int flags, TElCustomCryptoKey keyContext, byte[] input, int inputOffset, int inputSize, byte[][] output, int outputOffset, int[] outputSize, TElCPParameters mechanismParams, TSBProgressFunc progressFunc, DestructibleObject canDestroy) {
      progressFunc.fpcDeepCopy(new TSBProgressFunc());
      TElCustomCryptoContext p;
      byte[] outData;
      int outSize = 0;
      p = encryptInit(oid, parameters, flags, keyContext, mechanismParams, new TSBProgressFunc(), null);
      try {
         outData = output[0];
         if ((outData != null) && (outData.length != 0)) {
            int[] updateSize = {outputSize[0]};
            byte[][] updateOutput = new byte[1][];
            ArrayHelper.initEmpty(updateOutput, 0);
            updateOutput[0] = output[0];
            encryptUpdate(p, input, inputOffset, inputSize, updateOutput, outputOffset, updateSize, mechanismParams, new TSBProgressFunc(), null);
            output[0] = updateOutput[0];
            outSize = updateSize[0];
            outputSize[0] -= outSize;
            byte[][] finalOutput = new byte[1][];
            ArrayHelper.initEmpty(finalOutput, 0);
            finalOutput[0] = output[0];
            int[] finalSize = {outputSize[0]};
            encryptFinal(p, finalOutput, outputOffset + outSize, finalSize, mechanismParams, new TSBProgressFunc(), null);
            output[0] = finalOutput[0];
            outputSize[0] = outSize + finalSize[0];
         }
         else {
            outputSize[0] = (int)(p.estimateOutputSize(inputSize));
         }
      } finally {
         releaseCryptoContext(new TElCustomCryptoContext[] {p});
      }
   }
   
   /**
    * This class rejects every numeric algorithm with error 88081 and puts the id in the message,
    * so supplying algorithm properties needs an override.
    */
   public byte[] getAlgorithmProperty(int algorithm, int flags, byte[] input) {
      throw new EElCryptoProviderError(88081, "Unsupported algorithm (%d)", algorithm);
   }
   
   /**
    * OID form of the same rejection; the message renders the OID with SBStrUtils.oidToStr.
    */
   public byte[] getAlgorithmProperty(byte[] oid, byte[] parameters, int flags, byte[] input) {
      throw new EElCryptoProviderError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(oid));
   }
   
   /**
    * hash passes the bytes returned here through SBBufferUtils.cloneArray before returning them to
    * its caller.
    */
   public abstract byte[] hashFinal(TElCustomCryptoContext hashContext, TElCPParameters cpParams, TSBProgressFunc progressFunc, DestructibleObject canDestroy);
   
   /**
    * Computes a digest in one call: hashInit, then a single hashUpdate over messageSize bytes
    * starting at messageOffset, then hashFinal, with the context released in finally. If any step
    * throws, the exception propagates after the release and no result is returned.
    */
   public byte[] hash(int algorithm, TElCustomCryptoKey keyContext, byte[] message, int messageOffset, int messageSize, TElCPParameters mechanismParams, TSBProgressFunc progressFunc, DestructibleObject canDestroy) {
      byte[] result = new byte[0];
      progressFunc.fpcDeepCopy(new TSBProgressFunc());
      TElCustomCryptoContext p;
      p = hashInit(algorithm, keyContext, mechanismParams, new TSBProgressFunc(), null);
      try {
         hashUpdate(p, message, messageOffset, messageSize, mechanismParams, new TSBProgressFunc(), null);
         result = SBBufferUtils.cloneArray(hashFinal(p, mechanismParams, new TSBProgressFunc(), null));
      } finally {
         releaseCryptoContext(new TElCustomCryptoContext[] {p});
      }
      return result;
   }
   
   /**
    * OID form of hash. It starts from null rather than an empty array, but on a normal return both
    * forms give the hashFinal result.
    */
   public byte[] hash(byte[] oid, byte[] parameters, TElCustomCryptoKey keyContext, byte[] message, int messageOffset, int messageSize, TElCPParameters mechanismParams, TSBProgressFunc progressFunc, DestructibleObject canDestroy) {
      byte[] result = null;
      progressFunc.fpcDeepCopy(new TSBProgressFunc());
      TElCustomCryptoContext p;
      p = hashInit(oid, parameters, keyContext, mechanismParams, new TSBProgressFunc(), null);
      try {
         hashUpdate(p, message, messageOffset, messageSize, mechanismParams, new TSBProgressFunc(), null);
         result = SBBufferUtils.cloneArray(hashFinal(p, mechanismParams, new TSBProgressFunc(), null));
      } finally {
         releaseCryptoContext(new TElCustomCryptoContext[] {p});
      }
      return result;
   }
   
   /**
    * Returns the field as stored; it is null until setCryptoProviderManager has been called.
    */
   public TElCustomCryptoProviderManager getCryptoProviderManager() {
      TElCustomCryptoProviderManager result = null;
      result = FCryptoProviderManager;
      return result;
   }
   
   public boolean getEnabled() {
      boolean result = false;
      result = FEnabled;
      return result;
   }
   
   /**
    * Returns the owned options instance itself, not a copy. Changes made through it affect this
    * provider, and Destroy frees it.
    */
   public TElCustomCryptoProviderOptions getOptions() {
      TElCustomCryptoProviderOptions result = null;
      result = FOptions;
      return result;
   }
   
   /**
    * Factory for the options object, called from both constructors before init. The base version
    * returns a plain TElCustomCryptoProviderOptions.
    */
   public TElCustomCryptoProviderOptions createOptions() {
      return new TElCustomCryptoProviderOptions();
   }
   
   /**
    * Base behaviour for provider properties: every name is rejected with error 88082, and the name
    * is rendered through SBBufferUtils.binaryToString.
    */
   public byte[] getProviderProp(byte[] name, byte[] value) {
      throw new EElCryptoProviderError(88082, "Unsupported property (%s)", SBBufferUtils.binaryToString(name));
   }
   
   public abstract TElCustomCryptoKey decryptKey(byte[] encAlgorithm, int sigAlgorithm, int flags, byte[] certificate, byte[] keyBlob, TElCustomCryptoKey keyContext, byte[] encKeyBlob, byte[] iv, TElCPParameters mechanismParams, TSBProgressFunc progressFunc, DestructibleObject canDestroy);
   
   /**
    * Hook run first in Destroy, while FOptions is still set; the body is empty here.
    */
   public void deinit() {
      
   }
   
   /**
    * Hook run at the end of both constructors; the body is empty here.
    */
   public void init() {
      
   }
   
   /**
    * Only cryptoProviderClass is passed on, to SBCryptoProvDefault.setDefaultCryptoProviderType.
    */
   public static void doSetAsDefault(Class baseClass,  Class cryptoProviderClass) {
      SBCryptoProvDefault.setDefaultCryptoProviderType(cryptoProviderClass);
   }
   
   /**
    * Static target that setAsDefault reaches by name. It fixes the base-class argument to
    * TElCustomCryptoProvider.
    */
   public static void setAsDefault__fpcvirtualclassmethod__(Class vClassType) {
      doSetAsDefault(TElCustomCryptoProvider.class, vClassType);
   }
   
   public static void fpc_init_typed_consts_helper() {
      
   }
   
   /**
    * Binds an invoker to the static setAsDefault__fpcvirtualclassmethod__ of vClassType with one
    * Class parameter. It copies that binding into the empty invoker and invokes it with no
    * arguments.
    */
   public static void setAsDefault(Class vClassType) {
      SetAsDefaultInvoker invoker = new SetAsDefaultInvoker();
      new SetAsDefaultInvoker(vClassType, "setAsDefault__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(invoker);
      invoker.invoke();
   }
   
   /**
    * sign calls this after signUpdate. The offset is moved past the update output, and
    * signatureSize[0] holds the remaining capacity.
    */
   public abstract void signFinal(TElCustomCryptoContext signContext, byte[][] signature, int signatureOffset, int[] signatureSize, TElCPParameters cpParams, TSBProgressFunc progressFunc, DestructibleObject canDestroy);
   
   /**
    * isDigest is passed through unchanged from sign.
    */
   public abstract TElCustomCryptoContext signInit(int algorithm, TElCustomCryptoKey keyContext, boolean isDigest, TElCPParameters cpParams, TSBProgressFunc progressFunc, DestructibleObject canDestroy);
   
   public abstract TElCustomCryptoContext signInit(byte[] oid, byte[] parameters, TElCustomCryptoKey keyContext, boolean isDigest, TElCPParameters cpParams, TSBProgressFunc progressFunc, DestructibleObject canDestroy);
   
   /**
    * One-shot signature: signInit, signUpdate over the data, then signFinal, each writing into
    * signature[0]. signatureSize[0] is the capacity on entry and the total bytes on return. A null
    * or empty signature[0] turns the call into a size query that uses the estimate for dataSize
    * bytes.
    */
   public void sign(int algorithm, TElCustomCryptoKey keyContext, boolean isDigest, byte[] data, int dataOffset, int dataSize, byte[][] signature, int signatureOffset, int[] signatureSize, TElCPParameters cpParams, TSBProgressFunc progressFunc, DestructibleObject canDestroy) {
      progressFunc.fpcDeepCopy(new TSBProgressFunc());
      TElCustomCryptoContext p;
      byte[] outData;
      int actualSize = 0;
      p = signInit(algorithm, keyContext, isDigest, cpParams, new TSBProgressFunc(), null);
      try {
         outData = signature[0];
         if ((outData != null) && (outData.length != 0)) {
            int[] updateSize = {signatureSize[0]};
            byte[][] updateOutput = new byte[1][];
            ArrayHelper.initEmpty(updateOutput, 0);
            updateOutput[0] = signature[0];
            signUpdate(p, data, dataOffset, dataSize, updateOutput, signatureOffset, updateSize, cpParams, new TSBProgressFunc(), null);
            signature[0] = updateOutput[0];
            actualSize = updateSize[0];
            // Example: with capacity 256 and an update that writes 0 bytes, signFinal gets all 256
            // at signatureOffset, and the final total is 0 plus what signFinal wrote.
            signatureSize[0] -= actualSize;
            byte[][] finalOutput = new byte[1][];
            ArrayHelper.initEmpty(finalOutput, 0);
            finalOutput[0] = signature[0];
            int[] finalSize = {signatureSize[0]};
            signFinal(p, finalOutput, signatureOffset + actualSize, finalSize, cpParams, new TSBProgressFunc(), null);
            signature[0] = finalOutput[0];
            signatureSize[0] = actualSize + finalSize[0];
         }
         else {
            signatureSize[0] = (int)(p.estimateOutputSize(dataSize));
         }
      } finally {
         // The context is released whether signing succeeds or throws.
         releaseCryptoContext(new TElCustomCryptoContext[] {p});
      }
   }
   
   /**
    * OID form of sign; its flow and buffer rules match the numeric overload.
    */
   public void sign(byte[] oid, byte[] parameters, TElCustomCryptoKey keyContext, boolean isDigest, byte[] data, int dataOffset, int dataSize, byte[][] signature, int signatureOffset, int[] signatureSize, TElCPParameters cpParams, TSBProgressFunc progressFunc, DestructibleObject canDestroy) {
      progressFunc.fpcDeepCopy(new TSBProgressFunc());
      TElCustomCryptoContext p;
      byte[] outData;
      int actualSize = 0;
      p = signInit(oid, parameters, keyContext, isDigest, cpParams, new TSBProgressFunc(), null);
      try {
         outData = signature[0];
         if ((outData != null) && (outData.length != 0)) {
            int[] updateSize = {signatureSize[0]};
            byte[][] updateOutput = new byte[1][];
            ArrayHelper.initEmpty(updateOutput, 0);
            updateOutput[0] = signature[0];
            signUpdate(p, data, dataOffset, dataSize, updateOutput, signatureOffset, updateSize, cpParams, new TSBProgressFunc(), null);
            signature[0] = updateOutput[0];
            actualSize = updateSize[0];
            signatureSize[0] -= actualSize;
            byte[][] finalOutput = new byte[1][];
            ArrayHelper.initEmpty(finalOutput, 0);
            finalOutput[0] = signature[0];
            int[] finalSize = {signatureSize[0]};
            signFinal(p, finalOutput, signatureOffset + actualSize, finalSize, cpParams, new TSBProgressFunc(), null);
            signature[0] = finalOutput[0];
            signatureSize[0] = actualSize + finalSize[0];
         }
         else {
            signatureSize[0] = (int)(p.estimateOutputSize(dataSize));
         }
      } finally {
         releaseCryptoContext(new TElCustomCryptoContext[] {p});
      }
   }
   
   /**
    * Stores the reference with no validation; null is accepted.
    */
   public void setCryptoProviderManager(TElCustomCryptoProviderManager AValue) {
      FCryptoProviderManager = AValue;
   }
   
   public void setEnabled(boolean AValue) {
      FEnabled = AValue;
   }
   
   /**
    * Writing a property is rejected the same way as reading one, with error 88082.
    */
   public void setProviderProp(byte[] name, byte[] value) {
      throw new EElCryptoProviderError(88082, "Unsupported property (%s)", SBBufferUtils.binaryToString(name));
   }
   
   /**
    * The int result becomes the return value of verify and verifyDetached.
    */
   public abstract int verifyFinal(TElCustomCryptoContext verifyContext, byte[][] signature, int signatureOffset, int[] signatureSize, TElCPParameters cpParams, TSBProgressFunc progressFunc, DestructibleObject canDestroy);
   
   /**
    * verify passes a null signature with offset and size 0 here and supplies the signature bytes
    * later through the update and final buffers. verifyDetached passes the detached signature here
    * instead.
    */
   public abstract TElCustomCryptoContext verifyInit(int algorithm, TElCustomCryptoKey keyContext, byte[] signature, int signatureOffset, int signatureSize, TElCPParameters cpParams, TSBProgressFunc progressFunc, DestructibleObject canDestroy);
   
   public abstract TElCustomCryptoContext verifyInit(byte[] oid, byte[] parameters, TElCustomCryptoKey keyContext, byte[] signature, int signatureOffset, int signatureSize, TElCPParameters cpParams, TSBProgressFunc progressFunc, DestructibleObject canDestroy);
   
   /**
    * Buffered verification: verifyInit gets no signature, then verifyUpdate and verifyFinal work
    * on signature[0] with the same capacity bookkeeping as sign. The verifyFinal result is
    * returned. When signature[0] is null or empty, signatureSize[0] gets the estimate for dataSize
    * and the method returns 3 without processing any data.
    */
   public int verify(int algorithm, TElCustomCryptoKey keyContext, byte[] data, int dataOffset, int dataSize, byte[][] signature, int signatureOffset, int[] signatureSize, TElCPParameters cpParams, TSBProgressFunc progressFunc, DestructibleObject canDestroy) {
      int result = 0;
      progressFunc.fpcDeepCopy(new TSBProgressFunc());
      TElCustomCryptoContext p;
      byte[] outData;
      int outSize = 0;
      p = verifyInit(algorithm, keyContext, null, 0, 0, cpParams, new TSBProgressFunc(), null);
      try {
         outData = signature[0];
         if ((outData != null) && (outData.length != 0)) {
            int[] updateSize = {signatureSize[0]};
            byte[][] updateOutput = new byte[1][];
            ArrayHelper.initEmpty(updateOutput, 0);
            updateOutput[0] = signature[0];
            verifyUpdate(p, data, dataOffset, dataSize, updateOutput, signatureOffset, updateSize, cpParams, new TSBProgressFunc(), null);
            signature[0] = updateOutput[0];
            outSize = updateSize[0];
            // Capacity left for verifyFinal after the count verifyUpdate reported.
            signatureSize[0] -= outSize;
            byte[][] finalOutput = new byte[1][];
            ArrayHelper.initEmpty(finalOutput, 0);
            finalOutput[0] = signature[0];
            int[] finalSize = {signatureSize[0]};
            result = verifyFinal(p, finalOutput, signatureOffset + outSize, finalSize, cpParams, new TSBProgressFunc(), null);
            signature[0] = finalOutput[0];
            signatureSize[0] = outSize + finalSize[0];
         }
         else {
            // no output buffer: only the required size is reported
            signatureSize[0] = (int)(p.estimateOutputSize(dataSize));
            // On this size-query path, 3 is returned in place of a verifyFinal result.
            result = 3;
         }
      } finally {
         releaseCryptoContext(new TElCustomCryptoContext[] {p});
      }
      return result;
   }
   
   /**
    * OID form of verify, with the same size-query path that returns 3.
    */
   public int verify(byte[] oid, byte[] parameters, TElCustomCryptoKey keyContext, byte[] data, int dataOffset, int dataSize, byte[][] signature, int signatureOffset, int[] signatureSize, TElCPParameters cpParams, TSBProgressFunc progressFunc, DestructibleObject canDestroy) {
      int result = 0;
      progressFunc.fpcDeepCopy(new TSBProgressFunc());
      TElCustomCryptoContext p;
      byte[] outData;
      int outSize = 0;
      p = verifyInit(oid, parameters, keyContext, null, 0, 0, cpParams, new TSBProgressFunc(), null);
      try {
         outData = signature[0];
         if ((outData != null) && (outData.length != 0)) {
            int[] updateSize = {signatureSize[0]};
            byte[][] updateOutput = new byte[1][];
            ArrayHelper.initEmpty(updateOutput, 0);
            updateOutput[0] = signature[0];
            verifyUpdate(p, data, dataOffset, dataSize, updateOutput, signatureOffset, updateSize, cpParams, new TSBProgressFunc(), null);
            signature[0] = updateOutput[0];
            outSize = updateSize[0];
            signatureSize[0] -= outSize;
            byte[][] finalOutput = new byte[1][];
            ArrayHelper.initEmpty(finalOutput, 0);
            finalOutput[0] = signature[0];
            int[] finalSize = {signatureSize[0]};
            result = verifyFinal(p, finalOutput, signatureOffset + outSize, finalSize, cpParams, new TSBProgressFunc(), null);
            signature[0] = finalOutput[0];
            signatureSize[0] = outSize + finalSize[0];
         }
         else {
            // no output buffer: only the required size is reported
            signatureSize[0] = (int)(p.estimateOutputSize(dataSize));
            result = 3;
         }
      } finally {
         releaseCryptoContext(new TElCustomCryptoContext[] {p});
      }
      return result;
   }
   
   /**
    * Verifies data against a detached signature given to verifyInit. Update and final each run
    * twice: a first call with an empty buffer and size 0 leaves a needed size in the size slot, a
    * buffer of that length is allocated, and a second call receives it. The second verifyFinal
    * result is returned, and the context is released in finally.
    */
   public int verifyDetached(int algorithm, TElCustomCryptoKey keyContext, byte[] data, int dataOffset, int dataSize, byte[] signature, int signatureOffset, int signatureSize, TElCPParameters cpParams, TSBProgressFunc progressFunc, DestructibleObject canDestroy) {
      ProgressFuncCopy.copyProgressFunc(progressFunc);
      byte[] outData = new byte[0];
      TElCustomCryptoContext p;
      p = verifyInit(algorithm, keyContext, signature, signatureOffset, signatureSize, cpParams, new TSBProgressFunc(), null);
      try {
         // first pass with an empty buffer queries the needed size
         byte[][] updateOutput = new byte[1][];
         ArrayHelper.initEmpty(updateOutput, 0);
         updateOutput[0] = outData;
         int[] updateSize = new int[1];
         // The size slot starts at 0, so the implementation sees no capacity on this first call.
         int[] querySize = {0};
         verifyUpdate(p, data, dataOffset, dataSize, updateOutput, 0, querySize, cpParams, new TSBProgressFunc(), null);
         outData = updateOutput[0];
         int neededSize = querySize[0];
         // A needed size of 0 gives an empty buffer; a negative value makes new byte[] throw
         // NegativeArraySizeException.
         byte[] sizedData = new byte[neededSize];
         updateSize[0] = neededSize;
         outData = (byte[])(ArrayHelper.setLength(outData, sizedData, false, true));
         byte[][] sizedOutput = new byte[1][];
         ArrayHelper.initEmpty(sizedOutput, 0);
         sizedOutput[0] = outData;
         // Second verifyUpdate over the same dataOffset and dataSize range, now with the sized
         // buffer and updateSize set to the needed size.
         verifyUpdate(p, data, dataOffset, dataSize, sizedOutput, 0, updateSize, cpParams, new TSBProgressFunc(), null);
         outData = sizedOutput[0];
         byte[][] finalQueryOutput = new byte[1][];
         ArrayHelper.initEmpty(finalQueryOutput, 0);
         finalQueryOutput[0] = outData;
         int[] finalSize = new int[1];
         int[] finalQuerySize = {0};
         // Same query step for verifyFinal, at offset 0, using the buffer left by the update
         // calls.
         verifyFinal(p, finalQueryOutput, 0, finalQuerySize, cpParams, new TSBProgressFunc(), null);
         outData = finalQueryOutput[0];
         int finalNeededSize = finalQuerySize[0];
         byte[] finalSizedData = new byte[finalNeededSize];
         finalSize[0] = finalNeededSize;
         outData = (byte[])(ArrayHelper.setLength(outData, finalSizedData, false, true));
         byte[][] finalOutput = new byte[1][];
         ArrayHelper.initEmpty(finalOutput, 0);
         finalOutput[0] = outData;
         // Returning from inside try still runs the finally block, so the context is released
         // after this result has been computed.
         return verifyFinal(p, finalOutput, 0, finalSize, cpParams, new TSBProgressFunc(), null);
      } finally {
         releaseCryptoContext(new TElCustomCryptoContext[] {p});
      }
   }
   
   /**
    * OID form of verifyDetached, but with one update call and one final call. Each gets the empty
    * buffer and a size of 0, and the verifyFinal result is returned.
    */
   public int verifyDetached(byte[] oid, byte[] parameters, TElCustomCryptoKey keyContext, byte[] data, int dataOffset, int dataSize, byte[] signature, int signatureOffset, int signatureSize, TElCPParameters cpParams, TSBProgressFunc progressFunc, DestructibleObject canDestroy) {
      ProgressFuncCopy.copyProgressFunc(progressFunc);
      byte[] outData = new byte[0];
      TElCustomCryptoContext p;
      p = verifyInit(oid, parameters, keyContext, signature, signatureOffset, signatureSize, cpParams, new TSBProgressFunc(), null);
      try {
         byte[][] updateOutput = new byte[1][];
         ArrayHelper.initEmpty(updateOutput, 0);
         updateOutput[0] = outData;
         verifyUpdate(p, data, dataOffset, dataSize, updateOutput, 0, new int[] {0}, cpParams, new TSBProgressFunc(), null);
         outData = updateOutput[0];
         byte[][] finalOutput = new byte[1][];
         ArrayHelper.initEmpty(finalOutput, 0);
         finalOutput[0] = outData;
         return verifyFinal(p, finalOutput, 0, new int[] {0}, cpParams, new TSBProgressFunc(), null);
      } finally {
         releaseCryptoContext(new TElCustomCryptoContext[] {p});
      }
   }
   
   public abstract int randomGenerate(int maxValue);
   public abstract void randomGenerate(byte[][] buffer, int offset, int size);
   public abstract void randomInit(byte[] seed, int offset, int seedSize, TElCPParameters cpParams);
   public abstract void randomSeed(byte[] seed, int offset, int seedSize);
   /**
    * encrypt calls this last, with outputOffset moved past the update output and outputSize[0] set
    * to the capacity left.
    */
   public abstract void encryptFinal(TElCustomCryptoContext encryptContext, byte[][] output, int outputOffset, int[] outputSize, TElCPParameters cpParams, TSBProgressFunc progressFunc, DestructibleObject canDestroy);
   
   public abstract TElCustomCryptoContext encryptInit(int algorithm, int flags, TElCustomCryptoKey keyContext, TElCPParameters cpParams, TSBProgressFunc progressFunc, DestructibleObject canDestroy);
   
   public abstract TElCustomCryptoContext encryptInit(byte[] oid, byte[] parameters, int flags, TElCustomCryptoKey keyContext, TElCPParameters cpParams, TSBProgressFunc progressFunc, DestructibleObject canDestroy);
   
   /**
    * encrypt takes the count left in outputSize[0] as the bytes written and reloads output[0]
    * afterwards, so an implementation may return a different array.
    */
   public abstract void encryptUpdate(TElCustomCryptoContext encryptContext, byte[] message, int messageOffset, int messageSize, byte[][] output, int outputOffset, int[] outputSize, TElCPParameters cpParams, TSBProgressFunc progressFunc, DestructibleObject canDestroy);
   
   /**
    * decrypt calls this last, with the same offset and capacity arithmetic as encryptFinal.
    */
   public abstract void decryptFinal(TElCustomCryptoContext decryptContext, byte[][] output, int outputOffset, int[] outputSize, TElCPParameters cpParams, TSBProgressFunc progressFunc, DestructibleObject canDestroy);
   
   public abstract TElCustomCryptoContext decryptInit(int algorithm, int flags, TElCustomCryptoKey key, TElCPParameters cpParams, TSBProgressFunc progressFunc, DestructibleObject canDestroy);
   
   public abstract TElCustomCryptoContext decryptInit(byte[] oid, byte[] parameters, int flags, TElCustomCryptoKey key, TElCPParameters cpParams, TSBProgressFunc progressFunc, DestructibleObject canDestroy);
   
   /**
    * decrypt reads back the written count and the buffer in the same way encrypt does for
    * encryptUpdate.
    */
   public abstract void decryptUpdate(TElCustomCryptoContext decryptContext, byte[] message, int messageOffset, int messageSize, byte[][] output, int outputOffset, int[] outputSize, TElCPParameters cpParams, TSBProgressFunc progressFunc, DestructibleObject canDestroy);
   
   /**
    * hash calls this once with the whole message range; hashFinal then produces the digest.
    */
   public abstract void hashUpdate(TElCustomCryptoContext hashContext, byte[] message, int messageOffset, int messageSize, TElCPParameters cpParams, TSBProgressFunc progressFunc, DestructibleObject canDestroy);
   
   public abstract TElCustomCryptoContext hashInit(int algorithm, TElCustomCryptoKey key, TElCPParameters cpParams, TSBProgressFunc progressFunc, DestructibleObject canDestroy);
   
   public abstract TElCustomCryptoContext hashInit(byte[] oid, byte[] parameters, TElCustomCryptoKey key, TElCPParameters cpParams, TSBProgressFunc progressFunc, DestructibleObject canDestroy);
   
   /**
    * Besides verify, verifyDetached calls this with an empty buffer and size 0 and reads a needed
    * size back from the slot.
    */
   public abstract void verifyUpdate(TElCustomCryptoContext verifyContext, byte[] data, int dataOffset, int dataSize, byte[][] signature, int signatureOffset, int[] signatureSize, TElCPParameters cpParams, TSBProgressFunc progressFunc, DestructibleObject canDestroy);
   
   public abstract void signUpdate(TElCustomCryptoContext signContext, byte[] data, int dataOffset, int dataSize, byte[][] signature, int signatureOffset, int[] signatureSize, TElCPParameters cpParams, TSBProgressFunc progressFunc, DestructibleObject canDestroy);
   
   /**
    * The base version throws error 88086, so a subclass needs its own implementation to support
    * this call.
    */
   public TElCustomCryptoProvider getDefaultInstance() {
      throw new EElCryptoProviderError(88086, "Failed to instantiate the type");
   }
   
   /**
    * Throws the same error 88086 as getDefaultInstance; this class does no copying.
    */
   public TElCustomCryptoProvider clone() {
      throw new EElCryptoProviderError(88086, "Failed to instantiate the type");
   }
   
   public abstract TElCustomCryptoKey createKey(int kgAlgorithm, int keyLength, TElCPParameters cpParams);
   
   public abstract TElCustomCryptoKey createKey(byte[] kgOid, byte[] kgParameters, TElCPParameters cpParams);
   
   public abstract TElCustomCryptoObject createObject(TElCPParameters cpParams);
   
   public abstract TElCustomCryptoKey cloneKey(TElCustomCryptoKey key);
   
   public abstract TElCustomCryptoObject cloneObject(TElCustomCryptoObject value);
   
   /**
    * The base answer is false for every algorithm and flag combination, so a capable provider has
    * to override the support checks.
    */
   public boolean isAlgorithmSupported(int algorithm, int flags) {
      boolean result = false;
      return result;
   }
   
   public boolean isAlgorithmSupported(byte[] oid, byte[] parameters, int flags) {
      boolean result = false;
      return result;
   }
   
   /**
    * Same false default for operation checks, whatever the mode, key or parameters.
    */
   public boolean isOperationSupported(int algorithm, int mode, int flags, TElCustomCryptoKey keyContext, TElCPParameters cpParams) {
      boolean result = false;
      return result;
   }
   
   public boolean isOperationSupported(int algorithm, byte[] oid, byte[] parameters, int mode, TElCustomCryptoKey keyContext, TElCPParameters cpParams) {
      boolean result = false;
      return result;
   }
   
   /**
    * Takes a one-element array; every one-shot helper here passes a new array holding the context
    * it opened.
    */
   public abstract void releaseCryptoContext(TElCustomCryptoContext[] value);
   
   /**
    * The release and delete methods for keys, objects and key containers take one-element arrays,
    * like releaseCryptoContext.
    */
   public abstract void releaseKey(TElCustomCryptoKey[] handleValue);
   
   public abstract void deleteKey(TElCustomCryptoKey[] handleValue);
   
   public abstract void releaseObject(TElCustomCryptoObject[] handleValue);
   
   public abstract void deleteObject(TElCustomCryptoObject[] handleValue);
   
   public abstract void releaseKeyContainer(TElCustomCryptoKeyContainer[] handle);
   
   public abstract void deleteKeyContainer(TElCustomCryptoKeyContainer[] handle);
   
   public abstract TElCustomCryptoKeyContainer openKeyContainer(String keyContainerName, TSBKeyContainerAccessMode accessMode, boolean caseSensitiveLookup, TElCPParameters cpParams);
   
   public abstract int listKeyContainers(TElStringList keyContainerList, TElCPParameters cpParams);
   
   public abstract int listKeyContainers(TElStringList keyContainerList, int offset, int len, TElCPParameters cpParams);
   
   public abstract TElCustomCryptoKeyContainer createKeyContainer(boolean keyExchange, String keyContainerName, TSBKeyContainerAccessMode accessMode, TElCPParameters cpParams);
   
   /**
    * Checks in turn whether obj is a key, a key container or a crypto object, and compares its
    * FOwnerUniqueID with FUniqueID through compareArrays, treating 0 as a match. A failed key or
    * container check does not return but falls through to the later type checks. null or any other
    * type gives false, since instanceof is false for null.
    */
   public boolean ownsObject(DestructibleObject obj) {
      boolean result = false;
      if (obj instanceof TElCustomCryptoKey) {
         result = SBBufferUtils.compareArrays(((TElCustomCryptoKey) obj).FOwnerUniqueID, FUniqueID) == 0;
         if (result) {
            return result;
         }
      }
      if (obj instanceof TElCustomCryptoKeyContainer) {
         result = SBBufferUtils.compareArrays(((TElCustomCryptoKeyContainer) obj).FOwnerUniqueID, FUniqueID) == 0;
         if (result) {
            return result;
         }
      }
      if (obj instanceof TElCustomCryptoObject) {
         result = SBBufferUtils.compareArrays(((TElCustomCryptoObject) obj).FOwnerUniqueID, FUniqueID) == 0;
         // The crypto-object check is the last one, so its comparison is returned whether or not
         // it matches.
         return result;
      }
      return false;
   }
   
   /**
    * Fires the stored destroy event with this provider as sender and skips it when no method is
    * bound. It reads the field directly, not a copy.
    */
   public final void doDestroyObject(DestructibleObject obj) {
      TSBCryptoProviderObjectEvent event = FOnDestroyObject;
      if (event.method.method != null) {
         event.invoke(this, obj);
      }
   }
   
   /**
    * Create counterpart of doDestroyObject, with the same guard against an unbound method.
    */
   public final void doCreateObject(DestructibleObject obj) {
      TSBCryptoProviderObjectEvent event = FOnCreateObject;
      if (event.method.method != null) {
         event.invoke(this, obj);
      }
   }
   
   /**
    * Teardown order matters. deinit runs first while the options still exist. The options are then
    * freed through a one-element holder so freeAndNil can clear the slot, and FOptions takes back
    * whatever that slot holds. The base Destroy runs last.
    */
   @Override
   public void Destroy() {
      deinit();
      Object optionsHolder[] = new Object[] {FOptions};
      SBUtils.freeAndNil(optionsHolder);
      FOptions = (TElCustomCryptoProviderOptions)optionsHolder[0];
      super.Destroy();
   }
}
