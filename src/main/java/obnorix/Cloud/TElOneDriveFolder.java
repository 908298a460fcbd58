/*
 * Represents a folder item in a OneDrive drive. It holds the child count and the root and special
 * flags read from the item's JSON, and passes creation, acquisition and listing of its children to
 * the owning storage. createFolder asks the storage to create the item, builds a new folder object
 * from the JSON that comes back, and frees that JSON whether or not loading succeeds. load fills
 * the base fields first and then the folder fields, while assign and clone copy those three fields
 * on top of the base state. The static create builds a CreateInvoker from the given class, a
 * method name and parameter types, then runs it with the storage and drive id.
 */
package obnorix.Cloud;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;

public class TElOneDriveFolder extends TElOneDriveDataStorageObject 
{
    
	/**
	 * A new folder counts as not root, not special and with no children until load fills these
	 * from JSON.
	 */
	public TElOneDriveFolder(TElOneDriveDataStorage AStorage, String ADriveId) 
    {
        super(AStorage, ADriveId);
        FChildCount = 0;
        FRoot = false;
        FSpecial = false;
    }

    public final TElOneDriveFolder createFolder(String AName) 
    {
        return createFolder(AName, SBStrUtils.EmptyString);
    }

    public final TElOneDriveFile createObject(String AName) throws ClassNotFoundException 
    {
        return createObject(AName, null);
    }

    public final TElOneDriveFolder createFolder(String AName, String ADescription) 
    {
        TElJsonObject jObject;
        TElOneDriveFolder fld;
        // The storage creates the item with this folder's FDriveId and FId as the parent and
        // returns the new item's JSON, which this method must free.
        jObject = getStorage().driveItemCreate(FDriveId, FId, AName, ADescription);
        try 
        {
            fld = new TElOneDriveFolder(FStorage, FDriveId);
            try 
            {
                fld.load(jObject, false);
            }
            catch(Throwable e) 
            {
                // If load throws, the half-built folder is freed before the error is rethrown, so
                // the caller never gets it.
                Object[] fldRef = {fld};
                SBUtils.freeAndNil(fldRef);
                fld = (TElOneDriveFolder) fldRef[0];
                throw e;
            }
        }
        finally 
        {
            // This runs on success and on failure alike, so the JSON from driveItemCreate is freed
            // in every case.
            Object[] jObjectRef = {jObject};
            SBUtils.freeAndNil(jObjectRef);
            jObject = (TElJsonObject) jObjectRef[0];
        }
        return fld;
    }

    public final TElOneDriveFile createObject(String AName, TElCustomDataStorageSecurityHandler ASecurityHandler) throws ClassNotFoundException 
    {
        // The storage builds the file object in this folder; the one-argument overload passes a
        // null handler.
        return getStorage().createObject(this, AName, ASecurityHandler);
    }

    /**
     * Child count taken from the folder facet's childCount in the last loaded JSON.
     */
    protected int FChildCount;

    /**
     * True when the last loaded item JSON holds a root object.
     */
    protected boolean FRoot;

    /**
     * True when the last loaded item JSON holds a specialFolder object.
     */
    protected boolean FSpecial;

    /**
     * Sets nothing here, so the count and flags keep the Java defaults of 0 and false.
     */
    public TElOneDriveFolder()
    {
        
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static TElOneDriveFolder create(Class cl, TElOneDriveDataStorage AStorage, String ADriveId)
    {
        CreateInvoker invoker = new CreateInvoker();
        Class[] paramTypes = new Class[]{Class.class, TElOneDriveDataStorage.class, String.class};
        // The invoker is built against cl with the method name and parameter types, then
        // deep-copied into the empty invoker, which is the one actually run.
        CreateInvoker method = new CreateInvoker(cl, "create__fpcvirtualclassmethod__", paramTypes);
        method.fpcDeepCopy(invoker);
        return invoker.invoke(AStorage, ADriveId);
    }

    public static TElOneDriveFolder create__fpcvirtualclassmethod__(Class cl, TElOneDriveDataStorage AStorage, String ADriveId)
    {
        // Target method of create: builds a plain folder from the storage and drive id.
        return new TElOneDriveFolder(AStorage, ADriveId);
    }

    public static void fpc_init_typed_consts_helper()
    {
        
    }

    @Override
    public void Destroy()
    {
        super.Destroy();
    }

    public final TElOneDriveDataStorageObject acquireObject(String AName)
    {
        return getStorage().acquireObject(this, AName);
    }

    @Override
    public void assign(TElCustomDataStorageObject AFrom)
    {
        // Only another folder is a valid source; any other object is reported through assignError.
        if (!(AFrom instanceof TElOneDriveFolder))
            assignError(AFrom, this);
        // Base fields are copied first, then the three folder fields.
        super.assign(AFrom);
        TElOneDriveFolder fld = (TElOneDriveFolder) AFrom;
        FChildCount = fld.FChildCount;
        FRoot = fld.FRoot;
        FSpecial = fld.FSpecial;
    }

    @Override
    public TElCustomDataStorageObject clone()
    {
        // The copy gets the same storage and drive id, and all other state comes through assign.
        TElOneDriveFolder fld = new TElOneDriveFolder(FStorage, FDriveId);
        fld.assign(this);
        return fld;
    }

    public int getChildCount()
    {
        return FChildCount;
    }

    public boolean getRoot()
    {
        return FRoot;
    }

    public boolean getSpecial()
    {
        return FSpecial;
    }

    public final void list(TElDataStorageObjectList AList)
    {
        // Fills AList with every child of this folder; listFolders is the variant that lists
        // folders only.
        getStorage().listAll(this, AList);
    }

    public final void listFolders(TElDataStorageObjectList AList)
    {
        getStorage().listFolders(this, AList);
    }

    @Override
    public void load(TElJsonObject AJSON, boolean AUpdate)
    {
        TElJsonObject jFld;
        String s;
        // One-slot holder that tryStrToInt writes the parsed number into.
        int[] tmpI = new int[1];
        super.load(AJSON, AUpdate);
        // Only whether a root object is present matters; its content is not read.
        if (AJSON.getObjectIfExists("root") == null)
            FRoot = false;
        else
            FRoot = true;
        if (AJSON.getObjectIfExists("specialFolder") == null)
            FSpecial = false;
        else
            FSpecial = true;
        // Without a folder facet, FChildCount keeps the value it had before.
        jFld = AJSON.getObjectIfExists("folder");
        if (jFld != null) 
        {
            // A missing childCount gives an empty string, which goes to tryStrToInt like any other
            // value.
            s = jFld.getStringValue("childCount", SBStrUtils.EmptyString);
            SBStrUtils.tryStrToInt(s, tmpI);
            FChildCount = tmpI[0];
        }
    }

    /**
     * Typed wrapper that runs the looked-up create method with a storage and drive id and casts
     * the result to a folder.
     */
    public static final class CreateInvoker extends VirtualClassMethodInvoker
    {
        public CreateInvoker(MethodRecord record)
        {
            super(record);
        }

        public CreateInvoker(Object target, String methodName, Class[] paramTypes)
        {
            super(target, methodName, paramTypes);
        }

        public CreateInvoker()
        {
        }

        public final TElOneDriveFolder invoke(TElOneDriveDataStorage AStorage, String ADriveId)
        {
            return (TElOneDriveFolder) invokeObjectFunc(new Object[] {AStorage, ADriveId});
        }
    }
}
