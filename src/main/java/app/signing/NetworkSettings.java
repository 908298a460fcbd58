/*
 * Holds network settings as a copyable value object whose DNS mode decides whether a static DNS
 * manager exists. setDnsMode is the one place that creates or drops the manager, and both copyFrom
 * and resetDefaults go through it. splitInto is a standalone helper that turns a comma- or
 * semicolon-separated string into trimmed list items.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElStaticDNSManager;
import obnorix.Base.TElStringList;

/**
 * Network-related settings.
 * 
 */
public final class NetworkSettings extends CloneableState {
    public int timeout;
    public String proxyHost;
    public int proxyPort;
    public int retries;
    public int cacheTtl;
    public boolean useProxy;
    public int maxConnections;
    public String host;
    public int connectTimeout;
    public int readTimeout;
    public int writeTimeout;

    /**
     * DNS mode; mode 1 keeps a static DNS manager.
     */
    public int dnsMode = 0;

    /**
     * Static DNS manager, only present when the DNS mode is 1.
     */
    public TElStaticDNSManager dnsManager = null;

    public NetworkSettings() {
        resetDefaults();
    }

    @Override
    public final CloneableState newInstance() {
        return new NetworkSettings();
    }

    @Override
    public final void copyFrom(CloneableState source) {
        // A null source also fails this check, because null is never an instance of a class.
        if (!(source instanceof NetworkSettings)) {
            ValueUtils.throwInvalidObjectType();
            throw null;
        }
        NetworkSettings src = (NetworkSettings) source;
        timeout = src.timeout;
        proxyHost = src.proxyHost;
        proxyPort = src.proxyPort;
        retries = src.retries;
        cacheTtl = src.cacheTtl;
        useProxy = src.useProxy;
        maxConnections = src.maxConnections;
        host = src.host;
        connectTimeout = src.connectTimeout;
        readTimeout = src.readTimeout;
        writeTimeout = src.writeTimeout;

        // The mode is set before the copy so the manager exists when assign runs. If this instance
        // was already in mode 1, its existing manager is kept and overwritten.
        setDnsMode(src.dnsMode);
        if (dnsMode == 1)
            dnsManager.assign(src.dnsManager);
    }

    public static void splitInto(TElStringList lst, String s) {
        lst.clear();
        // Commas become semicolons first. For example, "a, b;c" becomes "a; b;c", splits into "a",
        // " b" and "c", and is added as a, b and c after trimming.
        String str = ValueUtils.trimNullable(SBStrUtils.stringReplace(s, ",", ";"));
        String[] strs = SBStrUtils.stringSplit(str, ';', true);
        // A null split result gives an upper bound of -1, so the list stays empty.
        int upperBound = strs != null ? strs.length - 1 : -1;
        for (int i = 0; i <= upperBound; i++)
            lst.add(ValueUtils.trimNullable(strs[i]));
    }

    public final void setDnsMode(int dnsMode) {
        // Setting the current mode again does nothing, so an existing manager and its contents are
        // kept.
        if (this.dnsMode == dnsMode)
            return;

        if (dnsMode == 1)
            dnsManager = new TElStaticDNSManager(false);
        else
            dnsManager = null;

        this.dnsMode = dnsMode;
    }

    public final void resetDefaults() {
        timeout = 60000; // 1 min
        proxyHost = "";
        proxyPort = 0;
        retries = 0;
        cacheTtl = 0;
        useProxy = false;
        maxConnections = 0;
        host = "";
        connectTimeout = 0;
        readTimeout = 0;
        writeTimeout = 0;
        setDnsMode(0);
    }
}
