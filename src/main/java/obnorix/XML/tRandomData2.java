/*
 * Extends tRandomData with a third string, s3. Destroy releases s3 first, then lets the parent
 * release s1 and s2.
 */
package obnorix.XML;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;

class tRandomData2 extends tRandomData
{
    static
    {
        fpc_init_typed_consts_helper();
    }


   public String s3;
    public void Destroy()
    {
        String[] tmpVar = new String[1];
        ArrayHelper.initElement(tmpVar,0);
        tmpVar[0] = s3;
        SBUtils.releaseString(tmpVar);
        s3 = tmpVar[0];
        // Calling super last releases the parent's strings after this one.
        super.Destroy();
    }

    public tRandomData2()
    {
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
