/*
 * Extends the provider options with an operation PIN string that init resets to empty and assign
 * copies across.
 */
package obnorix.PKI;

import obnorix.Base.TElCustomCryptoProviderOptions;

public class TElSmartCardCryptoProviderOptions extends TElCustomCryptoProviderOptions
{
    protected String FOperationPIN;
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    @Override
    public void assign(TElCustomCryptoProviderOptions src)
    {
        super.assign(src);
        // The PIN is copied only when the source is also smart-card options; otherwise the current
        // PIN is kept after the base fields are assigned.
        if (src instanceof TElSmartCardCryptoProviderOptions)
            FOperationPIN = ((TElSmartCardCryptoProviderOptions)src).FOperationPIN;
    }
    
    public String getOperationPIN()
    {
        return FOperationPIN;
    }
    
    @Override
    public void init()
    {
        super.init();
        FOperationPIN = "";
    }
    
    public void setOperationPIN(String Value)
    {
        FOperationPIN = Value;
    }
    
    //  Initialization
    public static void fpc_init_typed_consts_helper()
    {
    }
    
}
