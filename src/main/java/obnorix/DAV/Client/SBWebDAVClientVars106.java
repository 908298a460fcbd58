/*
 * Empty Copyable subclass that holds no state of its own.
 */
package obnorix.DAV.Client;

import app.crypto.support.Copyable;

final class SBWebDAVClientVars106 extends Copyable
{
    public SBWebDAVClientVars106()
    {
    }
}
