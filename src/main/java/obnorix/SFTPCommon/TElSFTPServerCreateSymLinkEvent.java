/*
 * Binds a CreateSymLink handler and calls it: invoke packs the sender, link path, target path and
 * the result-code and error-message holders into one Object array, in the Callback parameter
 * order, for invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerCreateSymLinkEvent extends MethodPointer { 

  public TElSFTPServerCreateSymLinkEvent() { 

  }

  public TElSFTPServerCreateSymLinkEvent(Object CodeObj, String CodeMethod, Class[] ArgTypes) {
    super(CodeObj, CodeMethod, ArgTypes);
  }

  public TElSFTPServerCreateSymLinkEvent(ClassTypeDescriptor codePointer) {
    super(codePointer);
  }

  /**
   * Wraps e in a temporary MethodPointer by method name and parameter types, then hands this
   * object's method field to fpcDeepCopy on it; the string and type list must match the Callback
   * method exactly.
   */
  public TElSFTPServerCreateSymLinkEvent(final Callback e) { 
    new MethodPointer (e, "tElSFTPServerCreateSymLinkEventCallback", new Class[] {
        EventSender.class, String.class, String.class, TSBInteger.class, TSBString.class })
        .method.fpcDeepCopy(method);
  }


  

  public final void invoke(EventSender Sender, String LinkPath, String TargetPath, TSBInteger ResultCode, TSBString ErrorMessage) {
    invokeObjectFunc(new Object[] {Sender, LinkPath, TargetPath, ResultCode, ErrorMessage });
  }


	public interface Callback {

		void tElSFTPServerCreateSymLinkEventCallback(EventSender Sender, String LinkPath, String TargetPath, TSBInteger ResultCode, TSBString ErrorMessage);
	}
}
