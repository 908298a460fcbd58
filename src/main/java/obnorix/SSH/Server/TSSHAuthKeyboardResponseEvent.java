/*
 * Binds a handler for checking keyboard-interactive responses. invoke sends the sender plus seven
 * values in an eight-element array that ends with a Valid flag.
 */
package obnorix.SSH.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElBits;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;

/**
 * <p>Fires when the server validates keyboard responses from the client.</p>
 */
public final class TSSHAuthKeyboardResponseEvent extends VirtualClassMethodInvoker {

  public interface Callback {
    /**
     * Three TElStringList parameters appear: Prompts at index 1, Responses at index 2, and
     * Responses1 at index 5, after Instruction and LanguageTag.
     */
    void tsshAuthKeyboardResponseEventCallback(DestructibleObject Sender, TElStringList Prompts, TElStringList Responses, TSBString Instruction, TSBString LanguageTag, TElStringList Responses1, TElBits ResponseEchoes, TSBBoolean Valid);
  };

  public TSSHAuthKeyboardResponseEvent(Callback __callback) {
    // The eight classes must stay in Callback order, because the temporary invoker is given the
    // handler method's name together with exactly these types.
    new VirtualClassMethodInvoker(__callback, "tsshAuthKeyboardResponseEventCallback", new Class[] {DestructibleObject.class, TElStringList.class, TElStringList.class, TSBString.class, TSBString.class, TElStringList.class, TElBits.class, TSBBoolean.class}).method.fpcDeepCopy(method);
  }
  
  public TSSHAuthKeyboardResponseEvent(Object klass, String method, Class[] args) {
    super(klass, method, args);
  }
  
  public TSSHAuthKeyboardResponseEvent(MethodRecord method) {
  	super(method);
  }
  
  public TSSHAuthKeyboardResponseEvent() {
  }
  
  /**
   * With three lists of the same type, the order of this array is the only thing that keeps
   * Prompts, Responses and Responses1 in their handler slots.
   */
  public final void invoke(DestructibleObject Sender, TElStringList Prompts, TElStringList Responses, TSBString Instruction, TSBString LanguageTag, TElStringList Responses1, TElBits ResponseEchoes, TSBBoolean Valid) {
    invokeObjectFunc(new Object[] { Sender, Prompts, Responses, Instruction, LanguageTag, Responses1, ResponseEchoes, Valid});
  }
  
} /* TSSHAuthKeyboardResponseEvent */
