/*
 * Wraps each flag via TSBBoolean.assign and deep-copies the result into its paired target, b1
 * first.
 */
package obnorix.Base;

import obnorix.Base.TSBBoolean;

public abstract class BooleanAssignHelper
{
    public static void assignBooleans(boolean b1, TSBBoolean target1, boolean b2, TSBBoolean target2)
    {
        TSBBoolean.assign(b1).fpcDeepCopy(target1);
        TSBBoolean.assign(b2).fpcDeepCopy(target2);
    }
}
