/*
 * Carries a stream and a FreeOnClose flag as public fields, a mutable parameter holder for
 * creating a temporary stream.
 */
package obnorix.Office;

import app.crypto.support.DestructibleObject;

import obnorix.Base.TElStream;

public class TElOfficeCreateTemporaryStreamEventParams extends DestructibleObject 
{
   
	public TElStream Stream;
    

    public boolean FreeOnClose;
    
    static {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
}
