package obnorix.HTTP.Client;

import app.crypto.support.Copyable;

/* friendly */
final class SBHTTPSClientVars186 extends Copyable
{
    public TElHTTPSClient self;
    
    public SBHTTPSClientVars186()
    {
        super();
    }
}
