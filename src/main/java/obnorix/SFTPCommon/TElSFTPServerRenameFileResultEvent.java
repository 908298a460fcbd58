/*
 * Binds a RenameFileResult handler and calls it with the sender, a source and destination path, an
 * int of flags and result-code and error-message holders, through invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerRenameFileResultEvent extends MethodPointer { 

  public TElSFTPServerRenameFileResultEvent() { 

  }

  public TElSFTPServerRenameFileResultEvent(Object CodeObj, String CodeMethod, Class[] ArgTypes) {
    super(CodeObj, CodeMethod, ArgTypes);
  }

  public TElSFTPServerRenameFileResultEvent(ClassTypeDescriptor codePointer) {
    super(codePointer);
  }

  /**
   * Same six parameter types as the RenameFile event, in the Callback's order; only the method
   * name string differs from that event's binding, and it must equal the Callback method's name.
   */
  public TElSFTPServerRenameFileResultEvent(final Callback e) { 
    new MethodPointer (e, "tElSFTPServerRenameFileResultEventCallback", new Class[] {
        EventSender.class, String.class, String.class, Integer.TYPE, TSBInteger.class, TSBString.class })
        .method.fpcDeepCopy(method);
  }


  

  /**
   * Flags is boxed to Integer in the argument array.
   */
  public final void invoke(EventSender Sender, String PathFrom, String PathTo, int Flags, TSBInteger ResultCode, TSBString ErrorMessage) {
    invokeObjectFunc(new Object[] {Sender, PathFrom, PathTo, Flags, ResultCode, ErrorMessage });
  }


	public interface Callback {

		void tElSFTPServerRenameFileResultEventCallback(EventSender Sender, String PathFrom, String PathTo, int Flags, TSBInteger ResultCode, TSBString ErrorMessage);
	}
}
