/*
 * Binds a RequestAttributes handler and calls it with the sender, a path, a boolean
 * FollowSymLinks, a TElSftpFileAttributes and result-code and error-message holders, in Callback
 * order.
 */
package obnorix.SFTPCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerRequestAttributesEvent extends MethodPointer { 

  public TElSFTPServerRequestAttributesEvent() { 

  }

  public TElSFTPServerRequestAttributesEvent(Object CodeObj, String CodeMethod, Class[] ArgTypes) {
    super(CodeObj, CodeMethod, ArgTypes);
  }

  public TElSFTPServerRequestAttributesEvent(ClassTypeDescriptor codePointer) {
    super(codePointer);
  }

  /**
   * Boolean.TYPE is boolean.class, matching the primitive FollowSymLinks parameter; Boolean.class
   * would name a different parameter type.
   */
  public TElSFTPServerRequestAttributesEvent(final Callback e) { 
    new MethodPointer (e, "tElSFTPServerRequestAttributesEventCallback", new Class[] {
        EventSender.class, String.class, Boolean.TYPE, TElSftpFileAttributes.class, TSBInteger.class, TSBString.class })
        .method.fpcDeepCopy(method);
  }


  

  /**
   * FollowSymLinks is boxed to Boolean in the array.
   */
  public final void invoke(EventSender Sender, String Path, boolean FollowSymLinks, TElSftpFileAttributes Attributes, TSBInteger ResultCode, TSBString ErrorMessage) {
    invokeObjectFunc(new Object[] {Sender, Path, FollowSymLinks, Attributes, ResultCode, ErrorMessage });
  }


	public interface Callback {

		void tElSFTPServerRequestAttributesEventCallback(EventSender Sender, String Path, boolean FollowSymLinks, TElSftpFileAttributes Attributes, TSBInteger ResultCode, TSBString ErrorMessage);
	}
}
