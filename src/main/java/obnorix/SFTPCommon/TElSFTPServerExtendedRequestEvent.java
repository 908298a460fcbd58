/*
 * Binds an ExtendedRequest handler and calls it with the request name, a byte array with an offset
 * and length, a TElStream and result-code and error-message holders, passed through
 * invokeObjectFunc in the Callback parameter order.
 */
package obnorix.SFTPCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TElStream;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerExtendedRequestEvent extends MethodPointer { 

  public TElSFTPServerExtendedRequestEvent() { 

  }

  public TElSFTPServerExtendedRequestEvent(Object CodeObj, String CodeMethod, Class[] ArgTypes) {
    super(CodeObj, CodeMethod, ArgTypes);
  }

  public TElSFTPServerExtendedRequestEvent(ClassTypeDescriptor codePointer) {
    super(codePointer);
  }

  /**
   * Class.forName("[B") yields the runtime class of byte[], and its checked ClassNotFoundException
   * is why this constructor declares the throws; Integer.TYPE is int, matching Offset and Length.
   */
  public TElSFTPServerExtendedRequestEvent(final Callback e) throws ClassNotFoundException {
    new MethodPointer (e, "tElSFTPServerExtendedRequestEventCallback", new Class[] {
        EventSender.class, String.class, Class.forName("[B"), Integer.TYPE, Integer.TYPE, TElStream.class, TSBInteger.class, TSBString.class })
        .method.fpcDeepCopy(method);
  }


  

  /**
   * Offset and Length are boxed to Integer in the array, and nothing here checks them against
   * DataBytes.length.
   */
  public final void invoke(EventSender Sender, String RequestName, byte[] DataBytes, int Offset, int Length, TElStream Stream, TSBInteger ResultCode, TSBString ErrorMessage) {
    invokeObjectFunc(new Object[] {Sender, RequestName, DataBytes, Offset, Length, Stream, ResultCode, ErrorMessage });
  }


	public interface Callback {

		void tElSFTPServerExtendedRequestEventCallback(EventSender Sender, String RequestName, byte[] DataBytes, int Offset, int Length, TElStream Stream, TSBInteger ResultCode, TSBString ErrorMessage);
	}
}
