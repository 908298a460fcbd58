/*
 * Binds a RequestAttributes2 handler and calls it with the sender, an EventSender file handle, a
 * TElSftpFileAttributes and result-code and error-message holders, packed for invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerRequestAttributes2Event extends MethodPointer { 

  public TElSFTPServerRequestAttributes2Event() { 

  }

  public TElSFTPServerRequestAttributes2Event(Object CodeObj, String CodeMethod, Class[] ArgTypes) {
    super(CodeObj, CodeMethod, ArgTypes);
  }

  public TElSFTPServerRequestAttributes2Event(ClassTypeDescriptor codePointer) {
    super(codePointer);
  }

  /**
   * Registers e by name and five types; where the RequestAttributes event takes a path and a
   * follow-symlinks flag, this signature takes a single EventSender file handle.
   */
  public TElSFTPServerRequestAttributes2Event(final Callback e) { 
    new MethodPointer (e, "tElSFTPServerRequestAttributes2EventCallback", new Class[] {
        EventSender.class, EventSender.class, TElSftpFileAttributes.class, TSBInteger.class, TSBString.class })
        .method.fpcDeepCopy(method);
  }


  

  public final void invoke(EventSender Sender, EventSender FileHandle, TElSftpFileAttributes Attributes, TSBInteger ResultCode, TSBString ErrorMessage) {
    invokeObjectFunc(new Object[] {Sender, FileHandle, Attributes, ResultCode, ErrorMessage });
  }


	public interface Callback {

		void tElSFTPServerRequestAttributes2EventCallback(EventSender Sender, EventSender FileHandle, TElSftpFileAttributes Attributes, TSBInteger ResultCode, TSBString ErrorMessage);
	}
}
