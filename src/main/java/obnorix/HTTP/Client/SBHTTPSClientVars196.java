/*
 * Package-private Copyable holder with one public field referencing a TElHTTPSClient.
 */
package obnorix.HTTP.Client;

import app.crypto.support.Copyable;

/* friendly */
final class SBHTTPSClientVars196 extends Copyable
{
    public TElHTTPSClient self;
    
    public SBHTTPSClientVars196()
    {
        super();
    }
}
