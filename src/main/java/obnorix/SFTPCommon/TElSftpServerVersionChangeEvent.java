package obnorix.SFTPCommon;

import m.e_2;
import m.t;
import m.u;

public final class TElSftpServerVersionChangeEvent extends e_2
{
  public TElSftpServerVersionChangeEvent()
  {
  }
  public TElSftpServerVersionChangeEvent(Object aobject, String aname, Class[] aargTypes)
  {
    super(aobject, aname, aargTypes);
  }
  public TElSftpServerVersionChangeEvent(t classTypeDescriptor)
  {
    super(classTypeDescriptor);
  }

  /**
   * The callback is bound by method name and argument types, which must match the Callback
   * interface exactly.
   */
  public TElSftpServerVersionChangeEvent(Callback clbk)
  {
    new e_2(clbk, "tElSftpServerVersionChangeEventCallback", new Class[] {u.class, short.class}).method
      .fpcDeepCopy(method);
  }

  public final void invoke(u sender, short version)
  {
    // version is boxed, and the argument order must match Callback.
    invokeObjectFunc(new Object[] {sender, version});
  }

  public interface Callback
  {
    void tElSftpServerVersionChangeEventCallback(u sender, short version);
  }
}
