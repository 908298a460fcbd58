/*
 * Binds a Receive handler and calls it with the sender, a byte array, a length and a TSBInteger
 * named Handled; among these events it is the one with no result-code or error-message holders.
 */
package obnorix.SFTPCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;

public final class TElSFTPServerReceiveEvent extends MethodPointer { 

  public TElSFTPServerReceiveEvent() { 

  }

  public TElSFTPServerReceiveEvent(Object CodeObj, String CodeMethod, Class[] ArgTypes) {
    super(CodeObj, CodeMethod, ArgTypes);
  }

  public TElSFTPServerReceiveEvent(ClassTypeDescriptor codePointer) {
    super(codePointer);
  }

  /**
   * Class.forName("[B") resolves byte[] and may throw the checked ClassNotFoundException, hence
   * the throws clause.
   */
  public TElSFTPServerReceiveEvent(final Callback e) throws ClassNotFoundException {
    new MethodPointer (e, "tElSFTPServerReceiveEventCallback", new Class[] {
        EventSender.class, Class.forName("[B"), Integer.TYPE, TSBInteger.class })
        .method.fpcDeepCopy(method);
  }


  

  /**
   * Length is boxed to Integer; nothing here checks it against DataBytes.length.
   */
  public final void invoke(EventSender Sender, byte[] DataBytes, int Length, TSBInteger Handled) {
    invokeObjectFunc(new Object[] {Sender, DataBytes, Length, Handled });
  }


	public interface Callback {

		void tElSFTPServerReceiveEventCallback(EventSender Sender, byte[] DataBytes, int Length, TSBInteger Handled);
	}
}
