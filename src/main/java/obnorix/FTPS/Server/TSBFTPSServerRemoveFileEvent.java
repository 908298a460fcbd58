/*
 * Wraps a handler receiving a sender, a path String and a TSBInteger handle, and fires it through
 * the reflective VirtualClassMethodInvoker base when invoke is called.
 */
package obnorix.FTPS.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerRemoveFileEvent extends VirtualClassMethodInvoker
{
  public interface Callback
  {
    void tsbftpsServerRemoveFileEventCallback
    (
      DestructibleObject Sender,
      String path,
    	TSBInteger dirHandle
    );
  }

  public TSBFTPSServerRemoveFileEvent(MethodRecord aCallback)
  {
    super(aCallback);
  }

  public void invoke
  (
    DestructibleObject Sender,
    String path,
  	TSBInteger dirHandle
  )
  {
    // The array order must follow the Class array in the Callback constructor, because the base
    // matches arguments by position.
    this.invokeObjectFunc
    (
      new Object[]
      {
        Sender,
        path,
        dirHandle
      }
    );
  }

  public TSBFTPSServerRemoveFileEvent(Object aData, String aMethodName, Class [] aParameters)
  {
    super(aData, aMethodName, aParameters);
  }

  public TSBFTPSServerRemoveFileEvent(Callback aCallback)
  {
    // The method name literal must equal the Callback method's name, and the types must follow its
    // parameter order.
    new VirtualClassMethodInvoker(
      aCallback,
      "tsbftpsServerRemoveFileEventCallback",
      new Class [] {DestructibleObject.class, String.class, TSBInteger.class}
    ).method.fpcDeepCopy(method);
  }

  public TSBFTPSServerRemoveFileEvent()
  {
  }
  
}
