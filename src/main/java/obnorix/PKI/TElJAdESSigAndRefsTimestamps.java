/*
 * Adds nothing to TElJAdESTimestampContainer, so all of its behaviour is inherited unchanged.
 */
package obnorix.PKI;

public class TElJAdESSigAndRefsTimestamps extends TElJAdESTimestampContainer
{
    static public void fpc_init_typed_consts_helper()
    {
    }
    
    static 
    {
        fpc_init_typed_consts_helper();
    }
    
}
