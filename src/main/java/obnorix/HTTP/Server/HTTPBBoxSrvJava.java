/*
 * Final class with no members; it declares nothing and cannot be subclassed.
 */
package obnorix.HTTP.Server;

public final class HTTPBBoxSrvJava {

}
