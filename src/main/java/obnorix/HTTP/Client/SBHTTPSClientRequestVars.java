/*
 * Carries the client to static nested routines such as getAbsPath, through self.
 */
package obnorix.HTTP.Client;

import app.crypto.support.Copyable;

/* friendly */
final class SBHTTPSClientRequestVars extends Copyable
{
    /**
     * Helpers dereference this without checking, so it must be set first.
     */
    public TElHTTPSClient self;
    
    public SBHTTPSClientRequestVars()
    {
        super();
    }
}
