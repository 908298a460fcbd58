/*
 * Declares an empty public final class with no fields, constructors or methods of its own.
 */
package obnorix.SSL.Server;

public final class SSLBBoxSrvJava {

}
