/*
 * Package-private Copyable object whose only field is a TElHTTPSClient reference.
 */
package obnorix.HTTP.Client;

import app.crypto.support.Copyable;

/* friendly */
final class SBHTTPSClientVars199 extends Copyable
{
    public TElHTTPSClient self;
    
    public SBHTTPSClientVars199()
    {
        super();
    }
}
