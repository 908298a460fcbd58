/*
 * Package-private Copyable holder with one public field referencing a TElHTTPSClient.
 */
package obnorix.HTTP.Client;

import app.crypto.support.Copyable;

/* friendly */
final class SBHTTPSClientVars247 extends Copyable
{
    public TElHTTPSClient self;
    
    public SBHTTPSClientVars247()
    {
        super();
    }
}
