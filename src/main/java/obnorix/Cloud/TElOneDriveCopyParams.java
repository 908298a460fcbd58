/*
 * Carries the parameters of a OneDrive copy: the inherited object and parent IDs, plus a new name
 * that stays empty unless the three-argument constructor supplies one. create builds an invoker
 * bound to the static create__fpcvirtualclassmethod__ of SelfClass, copies it into a fresh invoker
 * and calls it. The returned object therefore comes from that class's method of this name.
 */
package obnorix.Cloud;

import app.crypto.support.MethodRecord;
import app.crypto.support.ArrayHelper;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

class TElOneDriveCopyParams extends TElOneDriveOperationParams
{
  String FNewName;

  public TElOneDriveCopyParams(String objectID, String parentID)
  {
    super(objectID, parentID);
    FNewName = SBStrUtils.EmptyString;
  }

  public TElOneDriveCopyParams(String objectID, String parentID, String newName)
  {
    super(objectID, parentID);
    FNewName = newName;
  }

  public TElOneDriveCopyParams()
  {
  }

  public static TElOneDriveCopyParams create(Class SelfClass, String objectID, String parentID)
  {
    // Dispatches to create__fpcvirtualclassmethod__ of the given class
    CopyParamsCreator lv_VClassMethImplementation = new CopyParamsCreator();
    // The invoker bound to SelfClass is copied into the empty one created above, and that one then
    // performs the call.
    new CopyParamsCreator(SelfClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class, String.class, String.class }).fpcDeepCopy(lv_VClassMethImplementation);
    return lv_VClassMethImplementation.invoke(objectID, parentID);
  }

  public static TElOneDriveCopyParams create__fpcvirtualclassmethod__(Class SelfClass, String objectID, String parentID)
  {
    // Uses the two-argument constructor, so the new name is empty.
    return new TElOneDriveCopyParams(objectID, parentID);
  }

  static
  {
      fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  @Override
  public void Destroy()
  {
    String[] s = new String[1];
    ArrayHelper.initString(s, 0);
    s[0] = FNewName;
    SBUtils.releaseString(s);
    FNewName = s[0];
    super.Destroy();
  }

  public String getNewName()
  {
    return FNewName;
  }

  public static final class CopyParamsCreator extends VirtualClassMethodInvoker
  {
    public CopyParamsCreator(MethodRecord lvMethodInfo)
    {
      super(lvMethodInfo);
    }

    public CopyParamsCreator(Object lvObject, String lvMethod, Class[] lvParams)
    {
      super(lvObject, lvMethod, lvParams);
    }

    public CopyParamsCreator()
    {
      super();
    }

    /**
     * Passes the two IDs as the call's arguments and casts the returned object to
     * TElOneDriveCopyParams.
     */
    public final TElOneDriveCopyParams invoke(String objectID, String parentID)
    {
      return (TElOneDriveCopyParams)(invokeObjectFunc(new Object[] { objectID, parentID }));
    }

  }
}
