/*
 * Binds a RemoveResult handler and calls it with the sender, a name and result-code and
 * error-message holders, packed into an Object array for invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerRemoveResultEvent extends MethodPointer { 

  public TElSFTPServerRemoveResultEvent() { 

  }

  public TElSFTPServerRemoveResultEvent(Object CodeObj, String CodeMethod, Class[] ArgTypes) {
    super(CodeObj, CodeMethod, ArgTypes);
  }

  public TElSFTPServerRemoveResultEvent(ClassTypeDescriptor codePointer) {
    super(codePointer);
  }

  /**
   * Builds a temporary MethodPointer on e with the handler's name and four parameter types and
   * hands this object's method field to fpcDeepCopy on it; a class implementing both this Callback
   * and the Remove event's needs two differently named methods.
   */
  public TElSFTPServerRemoveResultEvent(final Callback e) { 
    new MethodPointer (e, "tElSFTPServerRemoveResultEventCallback", new Class[] {
        EventSender.class, String.class, TSBInteger.class, TSBString.class })
        .method.fpcDeepCopy(method);
  }


  

  public final void invoke(EventSender Sender, String Name, TSBInteger ResultCode, TSBString ErrorMessage) {
    invokeObjectFunc(new Object[] {Sender, Name, ResultCode, ErrorMessage });
  }


	public interface Callback {

		void tElSFTPServerRemoveResultEventCallback(EventSender Sender, String Name, TSBInteger ResultCode, TSBString ErrorMessage);
	}
}
