/*
 * Mutable record of one message or document: addressing fields, body, raw content and an optional
 * stream, copied through the CloneableState pattern.
 */
package app.signing;

import obnorix.Base.TElStream;

public final class DocumentRecord extends CloneableState 
{
    public String name;
    public String host;
    public String user; 
    public String folder;
    public String subject;
    public String sender;
    public String recipient;
    public String body;
    public byte[] content;
    public TElStream stream;
    public String label;
    public String uid;

    @Override
    public final CloneableState newInstance()
    {
        return new DocumentRecord();
    }

    @Override
    public final void copyFrom(CloneableState x)
    {
        // A null source resets the text fields to empty strings and drops the stream reference
        // instead of throwing.
        if (x == null)
        {
            body = sender = host = user = subject = folder = recipient = label = name = "";
            if (stream != null)
            {
                stream = null;
            }
        }
        else
        {
        	if (!(x instanceof DocumentRecord))
        		ValueUtils.throwInvalidObjectType();
            // Only the eight text fields from name to body are copied; label, uid, content and
            // stream keep their current values.
            name = ((DocumentRecord)x).name;
            host = ((DocumentRecord)x).host;
            user = ((DocumentRecord)x).user;
            folder = ((DocumentRecord)x).folder;
            subject = ((DocumentRecord)x).subject;
            sender = ((DocumentRecord)x).sender;
            recipient = ((DocumentRecord)x).recipient;
            body = ((DocumentRecord)x).body;
        }
    }
    
    public DocumentRecord()
    {
    	super();
    	// Text fields start as empty strings rather than null, and content starts as an empty
    	// array.
    	name = body = sender = host = user = subject = folder = recipient = label = "";
    	content = ValueUtils.emptyBytes();
    	stream = null;    
    }
}
