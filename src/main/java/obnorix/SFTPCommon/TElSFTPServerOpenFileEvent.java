/*
 * Binds an OpenFile handler and calls it with the sender, the path, three int values named
 * DesiredAccess, OpenFlags and AccessMask, a TElSftpFileAttributes, a TSBObject file handle and
 * result-code and error-message holders.
 */
package obnorix.SFTPCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBString;

public final class TElSFTPServerOpenFileEvent extends MethodPointer { 

  public TElSFTPServerOpenFileEvent() { 

  }

  public TElSFTPServerOpenFileEvent(Object CodeObj, String CodeMethod, Class[] ArgTypes) {
    super(CodeObj, CodeMethod, ArgTypes);
  }

  public TElSFTPServerOpenFileEvent(ClassTypeDescriptor codePointer) {
    super(codePointer);
  }

  /**
   * The three Integer.TYPE entries are int.class, one each for DesiredAccess, OpenFlags and
   * AccessMask in that order; the nine-entry list must line up with the Callback method's
   * parameters.
   */
  public TElSFTPServerOpenFileEvent(final Callback e) { 
    new MethodPointer (e, "tElSFTPServerOpenFileEventCallback", new Class[] {
        EventSender.class, String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, TElSftpFileAttributes.class, TSBObject.class, TSBInteger.class, TSBString.class })
        .method.fpcDeepCopy(method);
  }


  

  /**
   * The three ints are boxed to Integer inside the argument array; unlike the OpenFileResult
   * event, FileHandle is put in the array as received.
   */
  public final void invoke(EventSender Sender, String Path, int DesiredAccess, int OpenFlags, int AccessMask, TElSftpFileAttributes Attributes, TSBObject FileHandle, TSBInteger ResultCode, TSBString ErrorMessage) {
    invokeObjectFunc(new Object[] {Sender, Path, DesiredAccess, OpenFlags, AccessMask, Attributes, FileHandle, ResultCode, ErrorMessage });
  }


	public interface Callback {

		void tElSFTPServerOpenFileEventCallback(EventSender Sender, String Path, int DesiredAccess, int OpenFlags, int AccessMask, TElSftpFileAttributes Attributes, TSBObject FileHandle, TSBInteger ResultCode, TSBString ErrorMessage);
	}
}
