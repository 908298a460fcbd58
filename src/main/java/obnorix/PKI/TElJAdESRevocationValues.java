/*
 * Adds nothing to TElJAdESCustomRevocationValues, so all of its behaviour is inherited unchanged.
 */
package obnorix.PKI;

public class TElJAdESRevocationValues extends TElJAdESCustomRevocationValues
{
    static public void fpc_init_typed_consts_helper()
    {
    }
    
    static 
    {
        fpc_init_typed_consts_helper();
    }
    
}
