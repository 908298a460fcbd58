package obnorix.SSL;

import app.crypto.support.Copyable;

/**
 * Extends Copyable and adds no fields or behaviour.
 */
final class SSLCommonTls13CalculateSharedFFDHESecretNestedVars extends Copyable
{
    public SSLCommonTls13CalculateSharedFFDHESecretNestedVars()
    {
    }
}
