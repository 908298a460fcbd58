/*
 * Holds one public field, owner, typed as TElAuthenticatedDataReadStream, with no logic.
 */
package obnorix.Cloud;

import app.crypto.support.Copyable;

final class AuthDataStreamRawWriteVars extends Copyable
{
    public TElAuthenticatedDataReadStream owner;
    
    public AuthDataStreamRawWriteVars() { }
}
