/*
 * Declares an empty final class with no fields or methods.
 */
package obnorix.SSHClient;

public final class SSHBBoxCliJava
{

    
}
