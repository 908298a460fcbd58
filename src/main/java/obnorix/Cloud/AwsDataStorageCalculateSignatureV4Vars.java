/*
 * Empty Copyable subclass: no fields, only a public no-argument constructor.
 */
package obnorix.Cloud;

import app.crypto.support.Copyable;

final class AwsDataStorageCalculateSignatureV4Vars extends Copyable
{
    public AwsDataStorageCalculateSignatureV4Vars() { }
}
