/*
 * Binds a FindFirst handler: invoke passes the sender, the path, a TSBObject search handle, a
 * TElSftpFileInfo and result-code and error-message holders to invokeObjectFunc in Callback order.
 */
package obnorix.SFTPCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBString;

public final class TElSFTPServerFindFirstEvent extends MethodPointer { 

  public TElSFTPServerFindFirstEvent() { 

  }

  public TElSFTPServerFindFirstEvent(Object CodeObj, String CodeMethod, Class[] ArgTypes) {
    super(CodeObj, CodeMethod, ArgTypes);
  }

  public TElSFTPServerFindFirstEvent(ClassTypeDescriptor codePointer) {
    super(codePointer);
  }

  /**
   * Describes the handler method by name and six parameter types; here the search handle is
   * TSBObject, while the FindNext and FindClose events type it as EventSender.
   */
  public TElSFTPServerFindFirstEvent(final Callback e) { 
    new MethodPointer (e, "tElSFTPServerFindFirstEventCallback", new Class[] {
        EventSender.class, String.class, TSBObject.class, TElSftpFileInfo.class, TSBInteger.class, TSBString.class })
        .method.fpcDeepCopy(method);
  }


  

  /**
   * The six arguments go into the array in the same order as the Callback parameters, which a
   * positional array depends on.
   */
  public final void invoke(EventSender Sender, String Path, TSBObject SearchHandle, TElSftpFileInfo FileInfo, TSBInteger ResultCode, TSBString ErrorMessage) {
    invokeObjectFunc(new Object[] {Sender, Path, SearchHandle, FileInfo, ResultCode, ErrorMessage });
  }


	public interface Callback {

		void tElSFTPServerFindFirstEventCallback(EventSender Sender, String Path, TSBObject SearchHandle, TElSftpFileInfo FileInfo, TSBInteger ResultCode, TSBString ErrorMessage);
	}
}
