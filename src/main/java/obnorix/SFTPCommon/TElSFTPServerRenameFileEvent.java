/*
 * Binds a RenameFile handler and calls it with the sender, a source and destination path, an int
 * of flags and result-code and error-message holders, in Callback order.
 */
package obnorix.SFTPCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerRenameFileEvent extends MethodPointer { 

  public TElSFTPServerRenameFileEvent() { 

  }

  public TElSFTPServerRenameFileEvent(Object CodeObj, String CodeMethod, Class[] ArgTypes) {
    super(CodeObj, CodeMethod, ArgTypes);
  }

  public TElSFTPServerRenameFileEvent(ClassTypeDescriptor codePointer) {
    super(codePointer);
  }

  /**
   * Integer.TYPE is int.class for Flags; PathFrom precedes PathTo in both lists, and because both
   * are String, swapping them would still match the types.
   */
  public TElSFTPServerRenameFileEvent(final Callback e) { 
    new MethodPointer (e, "tElSFTPServerRenameFileEventCallback", new Class[] {
        EventSender.class, String.class, String.class, Integer.TYPE, TSBInteger.class, TSBString.class })
        .method.fpcDeepCopy(method);
  }


  

  public final void invoke(EventSender Sender, String PathFrom, String PathTo, int Flags, TSBInteger ResultCode, TSBString ErrorMessage) {
    invokeObjectFunc(new Object[] {Sender, PathFrom, PathTo, Flags, ResultCode, ErrorMessage });
  }


	public interface Callback {

		void tElSFTPServerRenameFileEventCallback(EventSender Sender, String PathFrom, String PathTo, int Flags, TSBInteger ResultCode, TSBString ErrorMessage);
	}
}
