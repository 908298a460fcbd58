package obnorix.SSL;

import app.crypto.support.Copyable;

/**
 * Extends Copyable and adds no fields or behaviour.
 */
final class $SBSSLCommon$$_fpc_nestedvars$1742 extends Copyable
{
    public $SBSSLCommon$$_fpc_nestedvars$1742()
    {
    }
}
