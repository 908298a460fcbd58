/*
 * Binds an OpenFileResult handler and calls it with the sender, a path and a UnicodePath, three
 * int access values, attributes, a file handle and result-code and error-message holders; invoke
 * hands the handler a fresh TSBObject instead of the caller's FileHandle.
 */
package obnorix.SFTPCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBString;

public final class TElSFTPServerOpenFileResultEvent extends MethodPointer { 

  public TElSFTPServerOpenFileResultEvent() { 

  }

  public TElSFTPServerOpenFileResultEvent(Object CodeObj, String CodeMethod, Class[] ArgTypes) {
    super(CodeObj, CodeMethod, ArgTypes);
  }

  public TElSFTPServerOpenFileResultEvent(ClassTypeDescriptor codePointer) {
    super(codePointer);
  }

  /**
   * Ten parameter types, two Strings first for Path and UnicodePath, must stay in the Callback's
   * order.
   */
  public TElSFTPServerOpenFileResultEvent(final Callback e) { 
    new MethodPointer (e, "tElSFTPServerOpenFileResultEventCallback", new Class[] {
        EventSender.class, String.class, String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, TElSftpFileAttributes.class, TSBObject.class, TSBInteger.class, TSBString.class })
        .method.fpcDeepCopy(method);
  }


  

  /**
   * FileHandle is dereferenced before the call, so a null handle throws NullPointerException and
   * the handler never runs.
   */
  public final void invoke(EventSender Sender, String Path, String UnicodePath, int DesiredAccess, int OpenFlags, int AccessMask, TElSftpFileAttributes Attributes, TSBObject FileHandle, TSBInteger ResultCode, TSBString ErrorMessage) {
    // The handler receives fileHandleCopy, which FileHandle.fpcDeepCopy is given as its argument,
    // and nothing here writes it back to FileHandle after the call returns.
    TSBObject fileHandleCopy = new TSBObject();
    FileHandle.fpcDeepCopy(fileHandleCopy);
    invokeObjectFunc(new Object[] {Sender, Path, UnicodePath, DesiredAccess, OpenFlags, AccessMask, Attributes, fileHandleCopy, ResultCode, ErrorMessage });
  }


	public interface Callback {

		void tElSFTPServerOpenFileResultEventCallback(EventSender Sender, String Path, String UnicodePath, int DesiredAccess, int OpenFlags, int AccessMask, TElSftpFileAttributes Attributes, TSBObject FileHandle, TSBInteger ResultCode, TSBString ErrorMessage);
	}
}
