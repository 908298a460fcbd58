/*
 * Holds a pushed Data string with its Marker and three int positions. Destroy releases both
 * strings through SBUtils.releaseString before the base class teardown runs.
 */
package obnorix.XML;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBUtils;

class TPushedData extends DestructibleObject
{
    static
    {
        fpc_init_typed_consts_helper();
    }


   public String Data;
   public String Marker;
   public int Pos;
   public int LastPos;
   public int StoredPos;
       public void Destroy()
    {
        // Each string passes through a one-element array so releaseString can replace its value,
        // which is then copied back to the field.
        String[] tmpVar = new String[1];
        ArrayHelper.initElement(tmpVar,0);
        tmpVar[0] = Data;
        SBUtils.releaseString(tmpVar);
        Data = tmpVar[0];
        String[] tmpVar1 = new String[1];
        ArrayHelper.initElement(tmpVar1,0);
        tmpVar1[0] = Marker;
        SBUtils.releaseString(tmpVar1);
        Marker = tmpVar1[0];
        super.Destroy();
    }

    public TPushedData()
    {
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
