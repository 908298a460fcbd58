/*
 * An empty final class with no fields, methods or constructor.
 */
package obnorix.DAV.Server;

public final class DAVBBoxSrvJava {
}
