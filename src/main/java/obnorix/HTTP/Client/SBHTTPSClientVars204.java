/*
 * Package-private Copyable holder with one public field referencing a TElHTTPSClient.
 */
package obnorix.HTTP.Client;

import app.crypto.support.Copyable;

/* friendly */
final class SBHTTPSClientVars204 extends Copyable
{
    public TElHTTPSClient self;
    
    public SBHTTPSClientVars204()
    {
        super();
    }
}
