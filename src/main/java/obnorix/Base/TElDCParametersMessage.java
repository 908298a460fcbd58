/*
 * Defines a message type that adds no fields to the base message. Loading from and saving to a
 * node do nothing here. Cloning creates a new instance and copies the base state through assign.
 * The static create looks up the create__fpcvirtualclassmethod__ method on the class passed in and
 * invokes it through an invoker. getMessageTypeID returns the string that tags this message kind.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElDCParametersMessage extends TElDCBaseMessage {

  /**
   * Binds an invoker to the given class and the virtual-class-method name, then copies that
   * invoker's state into a fresh one. It casts whatever invoke returns to this type.
   */
  public static TElDCParametersMessage create(Class aClass) {
    CreateInvoker invoker = new CreateInvoker();
    new CreateInvoker(aClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(invoker);
    return invoker.invoke();
  }

  public static TElDCParametersMessage create__fpcvirtualclassmethod__(Class aClass) {
    return new TElDCParametersMessage();
  }

  public TElDCParametersMessage() {
    super();
  }

  public TElDCParametersMessage(TElDCBaseMessage anObj) {
    super(anObj);
  }

  @Override
  public void Destroy() {
    super.Destroy();
  }

  @Override
  public void assign(TElDCBaseMessage anObj) {
    // The type check runs before super.assign, so a message of another kind throws without
    // overwriting any state here.
    if (!((anObj instanceof TElDCParametersMessage))) 
      throw new EElDCMessageError("Bad object type");
    super.assign(anObj);
  }

  @Override
  public TElDCBaseMessage clone() {
    TElDCParametersMessage result = new TElDCParametersMessage();
    // clone copies the base state through assign, so it stays correct as long as assign does.
    result.assign(this);
    return result;
  }

  @Override
  public TElDCBaseMessage createInstance() {
    TElDCParametersMessage result = new TElDCParametersMessage();
    return result;
  }

  @Override
  public void customLoadFromNode(TElDCNode node) {
  }

  @Override
  public void customSaveToNode(TElDCNode node) {
  }

  @Override
  public java.lang.String getMessageTypeID() {
    return "Message.Pars";
  }

  public static final class CreateInvoker extends VirtualClassMethodInvoker {
  	
  	public CreateInvoker() {
  		super();
  	}
  	
  	public CreateInvoker(Object classType, String method, Class[] params) {
  		super(classType, method, params);
  	}
  	
  	public CreateInvoker(MethodRecord rec) {
  		super(rec);
  	}
  	
    public final TElDCParametersMessage invoke() {
      return (TElDCParametersMessage)invokeObjectFunc(new Object[] {});
    }
    
  }

  public static void fpc_init_typed_consts_helper() {
  }

  static {
    fpc_init_typed_consts_helper();
  }


}
