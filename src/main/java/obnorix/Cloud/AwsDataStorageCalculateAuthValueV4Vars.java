/*
 * Empty Copyable subclass with only a public no-argument constructor and no fields.
 */
package obnorix.Cloud;

import app.crypto.support.Copyable;

final class AwsDataStorageCalculateAuthValueV4Vars extends Copyable
{
    public AwsDataStorageCalculateAuthValueV4Vars() { }
}
