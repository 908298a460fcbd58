/*
 * Binds a RequestAbsolutePath handler and calls it with the sender, the requested path, a
 * TSBString result-path holder, a TSBSftpRealpathControl value, a TElStringList and result-code
 * and error-message holders, in Callback order.
 */
package obnorix.SFTPCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TElStringList;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerRequestAbsolutePathEvent extends MethodPointer { 

  public TElSFTPServerRequestAbsolutePathEvent() { 

  }

  public TElSFTPServerRequestAbsolutePathEvent(Object CodeObj, String CodeMethod, Class[] ArgTypes) {
    super(CodeObj, CodeMethod, ArgTypes);
  }

  public TElSFTPServerRequestAbsolutePathEvent(ClassTypeDescriptor codePointer) {
    super(codePointer);
  }

  /**
   * Seven parameter types, two of them TSBString: ResultPath comes third and ErrorMessage last,
   * and since both share a type the order alone keeps them apart.
   */
  public TElSFTPServerRequestAbsolutePathEvent(final Callback e) { 
    new MethodPointer (e, "tElSFTPServerRequestAbsolutePathEventCallback", new Class[] {
        EventSender.class, String.class, TSBString.class, TSBSftpRealpathControl.class, TElStringList.class, TSBInteger.class, TSBString.class })
        .method.fpcDeepCopy(method);
  }


  

  /**
   * All seven arguments, ControlByte and ComposePath included, go into the array in declaration
   * order.
   */
  public final void invoke(EventSender Sender, String Path, TSBString ResultPath, TSBSftpRealpathControl ControlByte, TElStringList ComposePath, TSBInteger ResultCode, TSBString ErrorMessage) {
    invokeObjectFunc(new Object[] {Sender, Path, ResultPath, ControlByte, ComposePath, ResultCode, ErrorMessage });
  }


	public interface Callback {

		void tElSFTPServerRequestAbsolutePathEventCallback(EventSender Sender, String Path, TSBString ResultPath, TSBSftpRealpathControl ControlByte, TElStringList ComposePath, TSBInteger ResultCode, TSBString ErrorMessage);
	}
}
