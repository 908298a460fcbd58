package app.signing;

public final class ConnectionSettings2 extends app.signing.CloneableState
{
    public String host;
    public String userAgent;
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
    public ConnectionSettings2()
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
        this.maxRetries = 1;
    }

    @Override
    public app.signing.CloneableState newInstance()
    {
        return new app.signing.ConnectionSettings2();
    }

    @Override
    public void copyFrom(app.signing.CloneableState x)
    {
        if (x instanceof ConnectionSettings2)
        {
            // Strings are shared by reference, which is safe for copying because Java strings are
            // immutable.
            this.host = ((ConnectionSettings2)x).host;
            this.userAgent = ((ConnectionSettings2)x).userAgent;
            this.port = ((ConnectionSettings2)x).port;
            this.path = ((ConnectionSettings2)x).path;
            this.query = ((ConnectionSettings2)x).query;
            this.referer = ((ConnectionSettings2)x).referer;
            this.origin = ((ConnectionSettings2)x).origin;
            this.followRedirects = ((ConnectionSettings2)x).followRedirects;
            this.keepAlive = ((ConnectionSettings2)x).keepAlive;
            this.useProxy = ((ConnectionSettings2)x).useProxy;
            this.timeoutSeconds = ((ConnectionSettings2)x).timeoutSeconds;
            this.maxRetries = ((ConnectionSettings2)x).maxRetries;
        }
        else
        {
            throw app.signing.ValueUtils.exInvalidCloneableType();
        }
    }

    /**
     * userAgent, port, keepAlive and useProxy are not touched. The other fields return to their
     * constructor defaults.
     */
    public void reset()
    {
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
