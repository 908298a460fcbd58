package app.signing;

public interface MailAttachmentListener extends HttpEventListener {
    /**
     * Setting skipRef[0] lets the handler skip the attachment.
     */
    void fireBeforeSendAttachment(boolean[] skipRef);

    void fireBeforeReceiveAttachment();
}
