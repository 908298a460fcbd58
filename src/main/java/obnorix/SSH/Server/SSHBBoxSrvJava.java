/*
 * An empty final class with no fields, constructors or methods of its own.
 */
package obnorix.SSH.Server;

public final class SSHBBoxSrvJava {
  
}
