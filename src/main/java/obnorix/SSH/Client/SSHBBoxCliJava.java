/*
 * An empty final class that declares no fields, methods or constructors.
 */
package obnorix.SSH.Client;

public final class SSHBBoxCliJava
{
}
