/*
 * Holds two strings, s1 and s2. Destroy releases each one through SBUtils.releaseString before
 * calling the base Destroy.
 */
package obnorix.XML;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

class tRandomData extends TSBBaseObject
{
    static
    {
        fpc_init_typed_consts_helper();
    }


   public String s1;
   public String s2;
    public void Destroy()
    {
        // The one-element array lets releaseString change the string, and the result is stored
        // back into the field.
        String[] tmpVar = new String[1];
        ArrayHelper.initElement(tmpVar,0);
        tmpVar[0] = s1;
        SBUtils.releaseString(tmpVar);
        s1 = tmpVar[0];
        String[] tmpVar1 = new String[1];
        ArrayHelper.initElement(tmpVar1,0);
        tmpVar1[0] = s2;
        SBUtils.releaseString(tmpVar1);
        s2 = tmpVar1[0];
        super.Destroy();
    }

    public tRandomData()
    {
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
