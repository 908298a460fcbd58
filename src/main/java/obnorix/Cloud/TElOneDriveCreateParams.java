/*
 * Carries the parameters of a OneDrive create request: the inherited object and parent IDs, the
 * name to create, and whether an object is expected back. It also holds a slot for the
 * TElOneDriveFile that results. It offers the same class-dispatched create as the copy parameters,
 * and Destroy releases the name.
 */
package obnorix.Cloud;

import app.crypto.support.MethodRecord;
import app.crypto.support.ArrayHelper;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;

class TElOneDriveCreateParams extends TElOneDriveOperationParams
{
  /**
   * Null until setCreatedObject is called with the file produced by the request.
   */
  TElOneDriveFile FCreatedObject;

  String FName;

  /**
   * The two-argument constructor assigns neither this nor FName, so they keep the Java defaults of
   * false and null.
   */
  boolean FObjectExpected;

  public TElOneDriveCreateParams(String objectID, String parentID)
  {
    super(objectID, parentID);
  }

  public TElOneDriveCreateParams(String objectID, String parentID, String name, boolean objectExpected)
  {
    super(objectID, parentID);
    FCreatedObject = null;
    FName = name;
    FObjectExpected = objectExpected;
  }

  public TElOneDriveCreateParams()
  {
  }

  public static TElOneDriveCreateParams create(Class SelfClass, String objectID, String parentID)
  {
    // Dispatches to create__fpcvirtualclassmethod__ of the given class
    CreateParamsCreator lv_VClassMethImplementation = new CreateParamsCreator();
    new CreateParamsCreator(SelfClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class, String.class, String.class }).fpcDeepCopy(lv_VClassMethImplementation);
    return lv_VClassMethImplementation.invoke(objectID, parentID);
  }

  public static TElOneDriveCreateParams create__fpcvirtualclassmethod__(Class SelfClass, String objectID, String parentID)
  {
    // Uses the two-argument constructor, so the name is null and no object is expected.
    return new TElOneDriveCreateParams(objectID, parentID);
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
    s[0] = FName;
    SBUtils.releaseString(s);
    FName = s[0];
    // Only the reference is dropped; Destroy is not called on the file.
    FCreatedObject = null;
    super.Destroy();
  }

  public TElOneDriveFile getCreatedObject()
  {
    return FCreatedObject;
  }

  public String getName()
  {
    return FName;
  }

  public boolean getObjectExpected()
  {
    return FObjectExpected;
  }

  public void setCreatedObject(TElOneDriveFile value)
  {
    FCreatedObject = value;
  }

  public static final class CreateParamsCreator extends VirtualClassMethodInvoker
  {
    public CreateParamsCreator(MethodRecord lvMethodInfo)
    {
      super(lvMethodInfo);
    }

    public CreateParamsCreator(Object lvObject, String lvMethod, Class[] lvParams)
    {
      super(lvObject, lvMethod, lvParams);
    }

    public CreateParamsCreator()
    {
      super();
    }

    /**
     * Casts whatever the bound method returns, so a method returning another type raises
     * ClassCastException here.
     */
    public final TElOneDriveCreateParams invoke(String objectID, String parentID)
    {
      return (TElOneDriveCreateParams)(invokeObjectFunc(new Object[] { objectID, parentID }));
    }

  }
}
