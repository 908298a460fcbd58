/*
 * Package-private Copyable holder with one public field referencing a TElHTTPTSPClient.
 */
package obnorix.HTTP.Client;

import app.crypto.support.Copyable;

/* friendly */
final class SBHTTPTSPClientVars15 extends Copyable
{
    public TElHTTPTSPClient self;
    
    public SBHTTPTSPClientVars15()
    {
        super();
    }
}
