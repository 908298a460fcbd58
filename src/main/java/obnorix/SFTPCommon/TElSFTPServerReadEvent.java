/*
 * Binds a Read handler and calls it with the sender, an EventSender file handle, a long file
 * offset, a buffer with a start index and count, and result-code, bytes-read and error-message
 * holders, in Callback order.
 */
package obnorix.SFTPCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerReadEvent extends MethodPointer { 

  public TElSFTPServerReadEvent() { 

  }

  public TElSFTPServerReadEvent(Object CodeObj, String CodeMethod, Class[] ArgTypes) {
    super(CodeObj, CodeMethod, ArgTypes);
  }

  public TElSFTPServerReadEvent(ClassTypeDescriptor codePointer) {
    super(codePointer);
  }

  /**
   * Long.TYPE is long.class for Offset and Class.forName("[B") is byte[].class; the latter's
   * checked ClassNotFoundException is why the constructor declares it.
   */
  public TElSFTPServerReadEvent(final Callback e) throws ClassNotFoundException {
    new MethodPointer (e, "tElSFTPServerReadEventCallback", new Class[] {
        EventSender.class, EventSender.class, Long.TYPE, Class.forName("[B"), Integer.TYPE, Integer.TYPE, TSBInteger.class, TSBInteger.class, TSBString.class })
        .method.fpcDeepCopy(method);
  }


  

  /**
   * Two TSBInteger holders sit side by side, ResultCode before BytesRead, and since they share a
   * type only their position in the array tells them apart.
   */
  public final void invoke(EventSender Sender, EventSender FileHandle, long Offset, byte[] Buffer, int BufferOffset, int Count, TSBInteger ResultCode, TSBInteger BytesRead, TSBString ErrorMessage) {
    invokeObjectFunc(new Object[] {Sender, FileHandle, Offset, Buffer, BufferOffset, Count, ResultCode, BytesRead, ErrorMessage });
  }


	public interface Callback {

		void tElSFTPServerReadEventCallback(EventSender Sender, EventSender FileHandle, long Offset, byte[] Buffer, int BufferOffset, int Count, TSBInteger ResultCode, TSBInteger BytesRead, TSBString ErrorMessage);
	}
}
