/*
 * Binds a FindClose handler and calls it with the sender, a search handle typed EventSender, and
 * result-code and error-message holders, packed in Callback parameter order for invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerFindCloseEvent extends MethodPointer { 

  public TElSFTPServerFindCloseEvent() { 

  }

  public TElSFTPServerFindCloseEvent(Object CodeObj, String CodeMethod, Class[] ArgTypes) {
    super(CodeObj, CodeMethod, ArgTypes);
  }

  public TElSFTPServerFindCloseEvent(ClassTypeDescriptor codePointer) {
    super(codePointer);
  }

  /**
   * Registers e by method name plus four parameter types; the list has EventSender twice, once for
   * the sender and once for the search handle, and must match the Callback signature.
   */
  public TElSFTPServerFindCloseEvent(final Callback e) { 
    new MethodPointer (e, "tElSFTPServerFindCloseEventCallback", new Class[] {
        EventSender.class, EventSender.class, TSBInteger.class, TSBString.class })
        .method.fpcDeepCopy(method);
  }


  

  public final void invoke(EventSender Sender, EventSender SearchHandle, TSBInteger ResultCode, TSBString ErrorMessage) {
    invokeObjectFunc(new Object[] {Sender, SearchHandle, ResultCode, ErrorMessage });
  }


	public interface Callback {

		void tElSFTPServerFindCloseEventCallback(EventSender Sender, EventSender SearchHandle, TSBInteger ResultCode, TSBString ErrorMessage);
	}
}
