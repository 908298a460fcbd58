/*
 * Binds a Remove handler and calls it with the sender, a name and result-code and error-message
 * holders, in Callback parameter order, through invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerRemoveEvent extends MethodPointer { 

  public TElSFTPServerRemoveEvent() { 

  }

  public TElSFTPServerRemoveEvent(Object CodeObj, String CodeMethod, Class[] ArgTypes) {
    super(CodeObj, CodeMethod, ArgTypes);
  }

  public TElSFTPServerRemoveEvent(ClassTypeDescriptor codePointer) {
    super(codePointer);
  }

  /**
   * The method name string and four parameter types must match the Callback declaration; the
   * parameter list equals the RemoveResult event's, so only the method names tell the two handlers
   * apart.
   */
  public TElSFTPServerRemoveEvent(final Callback e) { 
    new MethodPointer (e, "tElSFTPServerRemoveEventCallback", new Class[] {
        EventSender.class, String.class, TSBInteger.class, TSBString.class })
        .method.fpcDeepCopy(method);
  }


  

  public final void invoke(EventSender Sender, String Name, TSBInteger ResultCode, TSBString ErrorMessage) {
    invokeObjectFunc(new Object[] {Sender, Name, ResultCode, ErrorMessage });
  }


	public interface Callback {

		void tElSFTPServerRemoveEventCallback(EventSender Sender, String Name, TSBInteger ResultCode, TSBString ErrorMessage);
	}
}
