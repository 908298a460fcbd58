/*
 * Holds the drive id and object id that name the target of a OneDrive operation, readable through
 * getDriveID and getObjectID. Subclasses such as the list parameters add their own fields on top.
 * Destroy hands each id to SBUtils.releaseString through a one-slot array, writes the slot back,
 * and then calls the base Destroy. The static create builds a CreateInvoker from the passed class
 * and the create__fpcvirtualclassmethod__ name and runs it with both ids.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

class TElOneDriveOperationParams extends TSBBaseObject 
{
    /**
     * Defaults both ids to empty strings rather than leaving them null.
     */
    public TElOneDriveOperationParams() 
    {
        FDriveId = "";
        FObjectId = "";
    }

    /**
     * Stores both ids as given, with no checks.
     */
    public TElOneDriveOperationParams(String ADriveId, String AObjectId) 
    {
        FDriveId = ADriveId;
        FObjectId = AObjectId;
    }

    /**
     * Id of the drive that holds the target object.
     */
    String FDriveId;

    /**
     * Id of the target object within that drive.
     */
    String FObjectId;

    static {
        fpc_init_typed_consts_helper();
    }

    public static TElOneDriveOperationParams create(Class cl, String ADriveId, String AObjectId)
    {
        CreateInvoker invoker = new CreateInvoker();
        Class[] paramTypes = new Class[]{Class.class, String.class, String.class};
        CreateInvoker method = new CreateInvoker(cl, "create__fpcvirtualclassmethod__", paramTypes);
        method.fpcDeepCopy(invoker);
        return invoker.invoke(ADriveId, AObjectId);
    }

    public static TElOneDriveOperationParams create__fpcvirtualclassmethod__(Class cl, String ADriveId, String AObjectId)
    {
        return new TElOneDriveOperationParams(ADriveId, AObjectId);
    }

    public static void fpc_init_typed_consts_helper()
    {
        
    }

    @Override
    public void Destroy()
    {
        // Each id goes through its own one-slot array because releaseString takes an array and may
        // change the slot; the result is written back to the field.
        String[] arr = new String[1];
        ArrayHelper.initStrings(arr, 0);
        arr[0] = FDriveId;
        SBUtils.releaseString(arr);
        FDriveId = arr[0];
        String[] arr1 = new String[1];
        ArrayHelper.initStrings(arr1, 0);
        arr1[0] = FObjectId;
        SBUtils.releaseString(arr1);
        FObjectId = arr1[0];
        // Base teardown runs last, after both ids have been released.
        super.Destroy();
    }

    public String getDriveID()
    {
        return FDriveId;
    }

    public String getObjectID()
    {
        return FObjectId;
    }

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

        public final TElOneDriveOperationParams invoke(String ADriveId, String AObjectId)
        {
            return (TElOneDriveOperationParams) invokeObjectFunc(new Object[] {ADriveId, AObjectId});
        }
    }
}
