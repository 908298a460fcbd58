/*
 * Marks the end of a document and carries no data beyond its source object.
 */
package obnorix;

public class HTTPClientDocumentEndEvent extends java.util.EventObject {
    public HTTPClientDocumentEndEvent(Object source) { super(source); }
}
