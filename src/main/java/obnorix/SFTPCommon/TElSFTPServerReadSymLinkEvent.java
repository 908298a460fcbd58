/*
 * Binds a ReadSymLink handler and calls it with the sender, a path, a TElSftpFileInfo named
 * Attributes and result-code and error-message holders, packed in Callback order for
 * invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerReadSymLinkEvent extends MethodPointer { 

  public TElSFTPServerReadSymLinkEvent() { 

  }

  public TElSFTPServerReadSymLinkEvent(Object CodeObj, String CodeMethod, Class[] ArgTypes) {
    super(CodeObj, CodeMethod, ArgTypes);
  }

  public TElSFTPServerReadSymLinkEvent(ClassTypeDescriptor codePointer) {
    super(codePointer);
  }

  /**
   * Binds e through a temporary MethodPointer given the method name and five types, then passes
   * this object's method field to fpcDeepCopy on it; the name string must equal the Callback
   * method name.
   */
  public TElSFTPServerReadSymLinkEvent(final Callback e) { 
    new MethodPointer (e, "tElSFTPServerReadSymLinkEventCallback", new Class[] {
        EventSender.class, String.class, TElSftpFileInfo.class, TSBInteger.class, TSBString.class })
        .method.fpcDeepCopy(method);
  }


  

  public final void invoke(EventSender Sender, String Path, TElSftpFileInfo Attributes, TSBInteger ResultCode, TSBString ErrorMessage) {
    invokeObjectFunc(new Object[] {Sender, Path, Attributes, ResultCode, ErrorMessage });
  }


	public interface Callback {

		void tElSFTPServerReadSymLinkEventCallback(EventSender Sender, String Path, TElSftpFileInfo Attributes, TSBInteger ResultCode, TSBString ErrorMessage);
	}
}
