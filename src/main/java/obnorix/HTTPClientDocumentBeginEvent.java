/*
 * Marks the start of a document and carries no data beyond its source object.
 */
package obnorix;

public class HTTPClientDocumentBeginEvent extends java.util.EventObject {
    public HTTPClientDocumentBeginEvent(Object source) { super(source); }
}
