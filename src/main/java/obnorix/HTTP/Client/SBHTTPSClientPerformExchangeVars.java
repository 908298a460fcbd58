/*
 * Groups four boolean flags and a TElHTTPSClient reference into one package-private Copyable
 * object with public, directly written fields.
 */
package obnorix.HTTP.Client;

import app.crypto.support.Copyable;

/* friendly */
final class SBHTTPSClientPerformExchangeVars extends Copyable
{
    public boolean CloseOK;
    public boolean hiddenCloseOK;
    public boolean ReqWithBody;
    public boolean hiddenReqWithBody;
    public TElHTTPSClient self;
    
    public SBHTTPSClientPerformExchangeVars()
    {
        super();
    }
}
