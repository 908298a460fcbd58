/*
 * Carries the inputs of a OneDrive list operation: the drive id and object id held by the base
 * parameter class, plus a filter string. The filter is empty unless the three-argument constructor
 * supplies one. Destroy releases the filter before the base class releases the ids. The static
 * create builds a CreateInvoker from the given class and the create__fpcvirtualclassmethod__ name;
 * that method builds params with an empty filter.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

class TElOneDriveListParams extends TElOneDriveOperationParams 
{
    public TElOneDriveListParams(String ADriveId, String AObjectId) 
    {
        super(ADriveId, AObjectId);
        FFilter = SBStrUtils.EmptyString;
    }

    public TElOneDriveListParams(String ADriveId, String AObjectId, String AFilter) 
    {
        super(ADriveId, AObjectId);
        FFilter = AFilter;
    }

    /**
     * Filter text for the listing. It defaults to empty; otherwise it is stored exactly as given,
     * so a null passed in stays null.
     */
    String FFilter;

    public TElOneDriveListParams()
    {
        
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static TElOneDriveListParams create(Class cl, String ADriveId, String AObjectId)
    {
        CreateInvoker invoker = new CreateInvoker();
        Class[] paramTypes = new Class[]{Class.class, String.class, String.class};
        CreateInvoker method = new CreateInvoker(cl, "create__fpcvirtualclassmethod__", paramTypes);
        method.fpcDeepCopy(invoker);
        return invoker.invoke(ADriveId, AObjectId);
    }

    public static TElOneDriveListParams create__fpcvirtualclassmethod__(Class cl, String ADriveId, String AObjectId)
    {
        return new TElOneDriveListParams(ADriveId, AObjectId);
    }

    public static void fpc_init_typed_consts_helper()
    {
        
    }

    @Override
    public void Destroy()
    {
        // releaseString works on a one-element array, so the filter is put in a slot and whatever
        // the call leaves there is stored back into FFilter.
        String[] arr = new String[1];
        ArrayHelper.initStrings(arr, 0);
        arr[0] = FFilter;
        SBUtils.releaseString(arr);
        FFilter = arr[0];
        // The filter is released before the base class releases the drive and object ids.
        super.Destroy();
    }

    public String getFilter()
    {
        return FFilter;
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

        /**
         * Passes the two ids, in declaration order, as the argument array of the invoked method.
         */
        public final TElOneDriveListParams invoke(String ADriveId, String AObjectId)
        {
            return (TElOneDriveListParams) invokeObjectFunc(new Object[] {ADriveId, AObjectId});
        }
    }
}
