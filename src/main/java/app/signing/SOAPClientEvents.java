/*
 * HTTP events plus callbacks fired before an attachment is sent or received.
 */
package app.signing;

public interface SOAPClientEvents extends HttpEventListener {
    void fireBeforeSendAttachment(boolean[] skipRef);

    void fireBeforeReceiveAttachment();
}
