/*
 * Binds a RequestAttributesResult handler and calls it with the sender, a path, a FollowSymLinks
 * flag, a TElSftpFileAttributes and result-code and error-message holders, through
 * invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerRequestAttributesResultEvent extends MethodPointer { 

  public TElSFTPServerRequestAttributesResultEvent() { 

  }

  public TElSFTPServerRequestAttributesResultEvent(Object CodeObj, String CodeMethod, Class[] ArgTypes) {
    super(CodeObj, CodeMethod, ArgTypes);
  }

  public TElSFTPServerRequestAttributesResultEvent(ClassTypeDescriptor codePointer) {
    super(codePointer);
  }

  /**
   * Uses the same six parameter types as the RequestAttributes event, Boolean.TYPE standing for
   * the primitive boolean; only the method name string differs, and it must equal the Callback
   * method's name.
   */
  public TElSFTPServerRequestAttributesResultEvent(final Callback e) { 
    new MethodPointer (e, "tElSFTPServerRequestAttributesResultEventCallback", new Class[] {
        EventSender.class, String.class, Boolean.TYPE, TElSftpFileAttributes.class, TSBInteger.class, TSBString.class })
        .method.fpcDeepCopy(method);
  }


  

  /**
   * FollowSymLinks is boxed to Boolean when placed in the argument array, third after Sender and
   * Path.
   */
  public final void invoke(EventSender Sender, String Path, boolean FollowSymLinks, TElSftpFileAttributes Attributes, TSBInteger ResultCode, TSBString ErrorMessage) {
    invokeObjectFunc(new Object[] {Sender, Path, FollowSymLinks, Attributes, ResultCode, ErrorMessage });
  }


	public interface Callback {

		void tElSFTPServerRequestAttributesResultEventCallback(EventSender Sender, String Path, boolean FollowSymLinks, TElSftpFileAttributes Attributes, TSBInteger ResultCode, TSBString ErrorMessage);
	}
}
