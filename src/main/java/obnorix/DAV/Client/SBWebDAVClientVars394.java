/*
 * Copyable holder with one public client reference, initially null.
 */
package obnorix.DAV.Client;

import app.crypto.support.Copyable;

final class SBWebDAVClientVars394 extends Copyable
{
    public TElWebDAVClient client;

    public SBWebDAVClientVars394()
    {
    }
}
