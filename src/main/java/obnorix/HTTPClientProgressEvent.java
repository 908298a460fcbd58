package obnorix;

/**
 * Reports current and total counts as longs with a cancel flag starting false; guard division
 * while total is 0.
 */
public class HTTPClientProgressEvent extends java.util.EventObject {
    public HTTPClientProgressEvent(Object source) { super(source); }
    public long total = 0;
    public long current = 0;
    public boolean cancel = false;
}
