/*
 * Adapts a keyboard-interactive handler to the invoker base. The handler receives the sender, the
 * user name, prompt and response string lists, instruction and language-tag holders, and a TElBits
 * value for echoes. invoke passes all of them in a seven-element array.
 */
package obnorix.SSH.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElBits;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBString;

/**
 * <p>Fires when the server requests keyboard/interactive authentication.</p>
 */
public final class TSSHAuthKeyboardEvent extends VirtualClassMethodInvoker {

  public interface Callback {
    void tsshAuthKeyboardEventCallback(DestructibleObject Sender, String Username, TElStringList Prompts, TSBString Instruction, TSBString LanguageTag, TElStringList Responses, TElBits Echoes);
  };

  public TSSHAuthKeyboardEvent(Callback __callback) {
    // The seven entries follow the Callback order: DestructibleObject, String, TElStringList, two
    // TSBString, TElStringList, then TElBits.
    new VirtualClassMethodInvoker(__callback, "tsshAuthKeyboardEventCallback", new Class[] {DestructibleObject.class, String.class, TElStringList.class, TSBString.class, TSBString.class, TElStringList.class, TElBits.class}).method.fpcDeepCopy(method);
  }
  
  public TSSHAuthKeyboardEvent(Object klass, String method, Class[] args) {
    super(klass, method, args);
  }
  
  public TSSHAuthKeyboardEvent(MethodRecord method) {
  	super(method);
  }
  
  public TSSHAuthKeyboardEvent() {
  }
  
  /**
   * Prompts and Responses share a type, as do Instruction and LanguageTag, so the compiler will
   * not catch a swapped argument.
   */
  public final void invoke(DestructibleObject Sender, String Username, TElStringList Prompts, TSBString Instruction, TSBString LanguageTag, TElStringList Responses, TElBits Echoes) {
    invokeObjectFunc(new Object[] { Sender, Username, Prompts, Instruction, LanguageTag, Responses, Echoes});
  }
  
} /* TSSHAuthKeyboardEvent */
