/*
 * Represents a Google Docs file inside a Google Drive storage and adds no state of its own to
 * TElGoogleDriveCustomFile. Its Destroy, assign and clear overrides only delegate to the base
 * class. create builds an instance by reflectively invoking a static factory found on the given
 * class. clone makes a copy in the same storage through assign.
 */
package obnorix.Cloud;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Google Docs file.
 * 
 */
public class TElGoogleDocument extends TElGoogleDriveCustomFile
{
  /**
   * Typed wrapper over VirtualClassMethodInvoker that returns the reflected factory's result as a
   * TElGoogleDocument.
   */
  static public final class CreateInvoker extends VirtualClassMethodInvoker
  {
    public CreateInvoker(MethodRecord methodRecord)
    {
      super(methodRecord);
    }
    
    
    public CreateInvoker(Object tinstance, String methodName, Class[] paramtypes)
    {
      super(tinstance, methodName, paramtypes);
    }
    
    
    public CreateInvoker()
    {
      super();
    }
    
    
    /**
     * The result is cast, so a factory returning another type would raise ClassCastException here.
     */
    public final TElGoogleDocument invoke(TElGoogleDriveDataStorage AStorage)
    {
      return (TElGoogleDocument) invokeObjectFunc(new Object[]{AStorage});
    }
    
  }
  
  
  /**
   * Constructs an instance of the <link TElGoogleDocument> object.
   * 
   * @param AStorage The data storage to which the created object will belong.
   */
  public TElGoogleDocument(TElGoogleDriveDataStorage AStorage)
  {
    super(AStorage);
  }
  
  
  /**
   * Does not pass a storage to the base class, unlike the storage constructor.
   */
  public TElGoogleDocument()
  {
  }
  
  
  /**
   * Binds create__fpcvirtualclassmethod__ with a (Class, TElGoogleDriveDataStorage) signature on
   * cls, deep-copies that binding into a fresh invoker, and calls it with the storage. The object
   * produced therefore depends on the method found on cls.
   */
  static public TElGoogleDocument create(Class cls, TElGoogleDriveDataStorage AStorage)
  {
    CreateInvoker invoker = new CreateInvoker();
    new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElGoogleDriveDataStorage.class}).
      fpcDeepCopy(invoker);
    return invoker.invoke(AStorage);
  }
  
  
  /**
   * Factory reached through create; it ignores cls and returns a TElGoogleDocument for the given
   * storage.
   */
  static public TElGoogleDocument create__fpcvirtualclassmethod__(Class cls, TElGoogleDriveDataStorage AStorage)
  {
    return new TElGoogleDocument(AStorage);
  }
  
  
  /**
   * Destroys the object.
   * Do not call this method directly; use <link TElGoogleDocument.Free> (from {@link TObject}) instead.
   */
  @Override
  public void Destroy()
  {
    super.Destroy();
  }
  
  
  @Override
  public void assign(TElCustomDataStorageObject AObject)
  {
    super.assign(AObject);
  }
  
  
  @Override
  public void clear()
  {
    super.clear();
  }
  
  
  @Override
  public TElCustomDataStorageObject clone()
  {
    // The clone is created with this object's storage reference, and assign then copies the
    // remaining state.
    TElGoogleDocument clone = new TElGoogleDocument(FStorage);
    clone.assign(this);
    return clone;
  }
  
  
}
