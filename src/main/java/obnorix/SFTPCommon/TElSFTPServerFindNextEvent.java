/*
 * Binds a FindNext handler and calls it with the sender, an EventSender search handle, a
 * TElSftpFileInfo and result-code and error-message holders, placed in an Object array in Callback
 * order.
 */
package obnorix.SFTPCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerFindNextEvent extends MethodPointer { 

  public TElSFTPServerFindNextEvent() { 

  }

  public TElSFTPServerFindNextEvent(Object CodeObj, String CodeMethod, Class[] ArgTypes) {
    super(CodeObj, CodeMethod, ArgTypes);
  }

  public TElSFTPServerFindNextEvent(ClassTypeDescriptor codePointer) {
    super(codePointer);
  }

  /**
   * Binds e by the Callback method name and five parameter types; the search handle is EventSender
   * here, as in the FindClose event, not the TSBObject used by FindFirst.
   */
  public TElSFTPServerFindNextEvent(final Callback e) { 
    new MethodPointer (e, "tElSFTPServerFindNextEventCallback", new Class[] {
        EventSender.class, EventSender.class, TElSftpFileInfo.class, TSBInteger.class, TSBString.class })
        .method.fpcDeepCopy(method);
  }


  

  public final void invoke(EventSender Sender, EventSender SearchHandle, TElSftpFileInfo FileInfo, TSBInteger ResultCode, TSBString ErrorMessage) {
    invokeObjectFunc(new Object[] {Sender, SearchHandle, FileInfo, ResultCode, ErrorMessage });
  }


	public interface Callback {

		void tElSFTPServerFindNextEventCallback(EventSender Sender, EventSender SearchHandle, TElSftpFileInfo FileInfo, TSBInteger ResultCode, TSBString ErrorMessage);
	}
}
