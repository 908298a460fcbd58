/*
 * Holds binding settings such as host, path, query, referer, origin, three flags, a timeout and a
 * retry count, as a CloneableState. newInstance returns a constructed instance for copyFrom to
 * fill. copyFrom copies all twelve fields from another SamlBindingInfo, or throws the exception
 * built by exInvalidCloneableType. reset clears only some fields, so a reset object can differ
 * from a new one.
 */
package app.signing;

public final class SamlBindingInfo extends app.signing.CloneableState
{
    public String host;
    public String userAgent;
    /**
     * The constructor and reset never set this; of the methods here, only copyFrom changes it.
     */
    public int port;
    public String path;
    public String query;
    public String referer;
    public String origin;
    public boolean followRedirects;
    public boolean keepAlive;
    public boolean useProxy;
    public int timeoutSeconds;
    public int maxRetries;

    /**
     * port keeps Java's default of 0, and maxRetries starts at 1.
     */
    public SamlBindingInfo()
    {
        this.host = "";
        this.userAgent = "";
        
        this.path = "";
        this.query = "";
        this.referer = "";
        this.origin = "";
        
        this.followRedirects = false;
        this.keepAlive = false;
        this.useProxy = false;
        
        this.timeoutSeconds = 0;
        // The only non-zero default; reset restores it as well.
        this.maxRetries = 1;
    }

    @Override
    public app.signing.CloneableState newInstance()
    {
        return new app.signing.SamlBindingInfo();
    }

    @Override
    public void copyFrom(app.signing.CloneableState x)
    {
        // Null fails this check and goes to the throw branch.
        if (x instanceof SamlBindingInfo)
        {
            // Strings are shared by reference, which is safe for copying because Java strings are
            // immutable.
            this.host = ((SamlBindingInfo)x).host;
            this.userAgent = ((SamlBindingInfo)x).userAgent;
            this.port = ((SamlBindingInfo)x).port;
            this.path = ((SamlBindingInfo)x).path;
            this.query = ((SamlBindingInfo)x).query;
            this.referer = ((SamlBindingInfo)x).referer;
            this.origin = ((SamlBindingInfo)x).origin;
            this.followRedirects = ((SamlBindingInfo)x).followRedirects;
            this.keepAlive = ((SamlBindingInfo)x).keepAlive;
            this.useProxy = ((SamlBindingInfo)x).useProxy;
            this.timeoutSeconds = ((SamlBindingInfo)x).timeoutSeconds;
            this.maxRetries = ((SamlBindingInfo)x).maxRetries;
        }
        else
        {
            // No field has been written yet when this exception escapes.
            throw app.signing.ValueUtils.exInvalidCloneableType();
        }
    }

    /**
     * userAgent, port, keepAlive and useProxy are not touched. The other fields return to their
     * constructor defaults.
     */
    public void reset()
    {
        // Example: after copying in userAgent "x" and port 8080, reset keeps both values but sets
        // host back to "".
        this.host = "";
        this.query = "";
        this.path = "";
        this.referer = "";
        this.origin = "";
        this.followRedirects = false;
        this.timeoutSeconds = 0;
        this.maxRetries = 1;
    }
}
