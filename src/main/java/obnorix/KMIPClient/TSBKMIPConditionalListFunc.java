/*
 * Wraps a boolean predicate over an object given by UID and type within a
 * TElKMIPCryptoKeyContainerObjectContext: a constructor binds the target method on the
 * MethodPointer base, and invoke calls it, returning its verdict and copying back what it stores
 * in Result.
 */
package obnorix.KMIPClient;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TElCPParameters;
import obnorix.Base.TSBObject;

/**
 * Checks whether a processed item meets the conditions.
 */
final class TSBKMIPConditionalListFunc extends MethodPointer
{
  public TSBKMIPConditionalListFunc() {
  }
  
  public TSBKMIPConditionalListFunc(Object obj, String methodName, Class[] params) {
    super(obj, methodName, params);
  }
  
  public TSBKMIPConditionalListFunc(ClassTypeDescriptor typeDesc) {
    super(typeDesc);
  }

  /**
   * Class.forName("[B") yields the byte[] class for the ObjectUID parameter, which is why this
   * constructor declares ClassNotFoundException.
   */
  public TSBKMIPConditionalListFunc(final Callback cb) throws java.lang.ClassNotFoundException {
    new MethodPointer(cb, "tsbkmipConditionalListFuncCallback", 
         new java.lang.Class[] { EventSender.class, TElKMIPCryptoKeyContainerObjectContext.class, Class.forName("[B"), String.class, TSBObject.class, TElCPParameters.class }).method.fpcDeepCopy(method);
  }
  
  public interface Callback {
    public boolean tsbkmipConditionalListFuncCallback(EventSender sender, TElKMIPCryptoKeyContainerObjectContext Context, byte[] ObjectUID, String ObjectType, TSBObject Result, TElCPParameters CryptoParams);
  }
  
  public final boolean invoke(EventSender sender, TElKMIPCryptoKeyContainerObjectContext Context, byte[] ObjectUID, String ObjectType, TSBObject Result, TElCPParameters CryptoParams) {
    // Result is deep-copied into a fresh box before the call and copied back afterwards, so
    // changes the callback makes reach the caller; Result must not be null.
    TSBObject resultBox = new TSBObject();
    Result.fpcDeepCopy(resultBox);
    // The returned object is cast to Boolean and unboxed, so the bound method must return a
    // boolean.
    boolean res = (Boolean)invokeObjectFunc(new java.lang.Object[]{sender, Context, ObjectUID, ObjectType, resultBox, CryptoParams});
    resultBox.fpcDeepCopy(Result);
    return res;
  }
  
}
