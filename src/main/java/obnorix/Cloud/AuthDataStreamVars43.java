package obnorix.Cloud;

import app.crypto.support.Copyable;

final class AuthDataStreamVars43 extends Copyable
{
    /**
     * Owner starts null; every use must set it first or check for null.
     */
    public TElAuthenticatedDataReadStream owner;
    
    public AuthDataStreamVars43() { }
}
