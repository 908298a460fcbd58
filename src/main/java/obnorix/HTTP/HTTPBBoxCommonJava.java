/*
 * Public final class with no declared members; nothing can extend it.
 */
package obnorix.HTTP;

public final class HTTPBBoxCommonJava {

}
