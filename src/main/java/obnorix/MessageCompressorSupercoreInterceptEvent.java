/*
 * Carries the operation id, id and argument of an intercepted compressor core call to the
 * listener.
 */
package obnorix;

import java.util.EventObject;

public class MessageCompressorSupercoreInterceptEvent extends EventObject {

    public int opId;
    public String id;
    public Object obj;

    public MessageCompressorSupercoreInterceptEvent(Object source) {
        super(source);
    }
}
