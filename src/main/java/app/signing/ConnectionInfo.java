/*
 * Static helpers that read connection details from an EventSource that is a simple SSL client, a
 * plain SSL client or an FTPS client. getRemoteEndpoint returns one display address,
 * getAcceptableCAsText joins the distinguished names of the acceptable CAs the client's extensions
 * report, and fillConnectionInfo copies host, cipher suite, session ID and a protocol label into a
 * SignedDataEntry. A source of any other type gives empty or default values rather than an error.
 */
package app.signing;

import obnorix.FTPS.Client.TElSimpleFTPSClient;
import obnorix.SSL.Client.TElCustomSimpleSSLClient;
import obnorix.SSL.Client.TElSSLClient;
import obnorix.SSL.SBSSLConstants;

public abstract class ConnectionInfo extends AbstractPropertyBag {

    public static String getRemoteEndpoint(EventSource clientObj) {
        // Slot 0 holds the host name and slot 1 the IP; both start empty, so a source of any other
        // type returns an empty string.
        final String[] host = new String[2];
        host[0] = "";
        host[1] = "";

        if (clientObj instanceof TElCustomSimpleSSLClient) {
            host[0] = ((TElCustomSimpleSSLClient) clientObj).getRemoteHost();
            host[1] = ((TElCustomSimpleSSLClient) clientObj).getRemoteIP();
        } else if (clientObj instanceof TElSSLClient) {
            host[0] = ((TElSSLClient) clientObj).getRemoteHost();
            host[1] = ((TElSSLClient) clientObj).getRemoteIP();
        } else if (clientObj instanceof TElSimpleFTPSClient) {
            host[0] = ((TElSimpleFTPSClient) clientObj).getRemoteHost();
            host[1] = ((TElSimpleFTPSClient) clientObj).getRemoteIP();
        }

        // The host name is preferred; when it is null or empty the IP is returned, so a connection
        // opened by address still gets a label.
        return host[0] == null || host[0].length() == 0 ? host[1] : host[0];
    }

    public static String getAcceptableCAsText(EventSource clientObj) {
        int i;
        String result = "";
        int count = 0;
        String dn = "";

        if (clientObj instanceof TElCustomSimpleSSLClient) {
            count = ((TElCustomSimpleSSLClient) clientObj).getExtensions().getAcceptableCACount();
            i = 0;
            // The guard skips the do-while when count is 0; without it the loop would request CA 0
            // and then step past count without stopping. Each DN is followed by CRLF, so two CAs
            // give dn0 CRLF dn1 CRLF, and a null DN adds only the line break.
            if (i <= count - 1) {
                do {
                    dn = ((TElCustomSimpleSSLClient) clientObj).getExtensions().getAcceptableCA(i).saveToDNString();
                    if (result == null) {
                        result = dn;
                    } else if (dn != null) {
                        result = result + dn;
                    }

                    if (result == null) {
                        result = "\r\n";
                    } else {
                        result = result + "\r\n";
                    }

                    ++i;
                } while (i != count);
            }
        } else if (clientObj instanceof TElSSLClient) {
            count = ((TElSSLClient) clientObj).getExtensions().getAcceptableCACount();
            i = 0;
            // Same accumulation as the first branch, reading the CA list from the plain SSL
            // client's extensions.
            if (i <= count - 1) {
                do {
                    dn = ((TElSSLClient) clientObj).getExtensions().getAcceptableCA(i).saveToDNString();
                    if (result == null) {
                        result = dn;
                    } else if (dn != null) {
                        result = result + dn;
                    }

                    if (result == null) {
                        result = "\r\n";
                    } else {
                        result = result + "\r\n";
                    }

                    ++i;
                } while (i != count);
            }
        } else if (clientObj instanceof TElSimpleFTPSClient) {
            count = ((TElSimpleFTPSClient) clientObj).getExtensions().getAcceptableCACount();
            i = 0;
            // Same accumulation again, reading the CA list from the FTPS client's extensions.
            if (i <= count - 1) {
                do {
                    dn = ((TElSimpleFTPSClient) clientObj).getExtensions().getAcceptableCA(i).saveToDNString();
                    if (result == null) {
                        result = dn;
                    } else if (dn != null) {
                        result = result + dn;
                    }

                    if (result == null) {
                        result = "\r\n";
                    } else {
                        result = result + "\r\n";
                    }

                    ++i;
                } while (i != count);
            }
        }

        return result;
    }

    public static void fillConnectionInfo(EventSource param, SignedDataEntry entry) {
        // pv starts at 1, so for a source of none of the three types name ends up as the empty IP
        // and mimeType as "SSL 2" (pv - 1 is 0).
        short pv = 1;
        String remoteIp = "";
        entry.name = "";
        entry.mimeType = "";
        entry.uri = "";
        String host = "";
        entry.content = ValueUtils.resizeBytes(0, (byte[]) null);
        if (param instanceof TElCustomSimpleSSLClient) {
            host = ((TElCustomSimpleSSLClient) param).getRemoteHost();
            remoteIp = ((TElCustomSimpleSSLClient) param).getRemoteIP();
            pv = ((TElCustomSimpleSSLClient) param).getCurrentVersion();
            // The cipher suite number indexes the library's name table directly; uri receives the
            // suite name and content the raw session ID.
            entry.uri = SBSSLConstants.SSLCipherSuiteNames[((TElCustomSimpleSSLClient) param).getCipherSuite()];
            entry.content = ((TElCustomSimpleSSLClient) param).getSessionID();
        } else if (param instanceof TElSSLClient) {
            host = ((TElSSLClient) param).getRemoteHost();
            remoteIp = ((TElSSLClient) param).getRemoteIP();
            pv = ((TElSSLClient) param).getCurrentVersion();
            entry.uri = SBSSLConstants.SSLCipherSuiteNames[((TElSSLClient) param).getCipherSuite()];
            entry.content = ((TElSSLClient) param).getSessionID();
        } else if (param instanceof TElSimpleFTPSClient) {
            host = ((TElSimpleFTPSClient) param).getRemoteHost();
            remoteIp = ((TElSimpleFTPSClient) param).getRemoteIP();
            // The FTPS client reports its version through getVersion and exposes the cipher suite
            // and session ID only through its inner SSL client.
            pv = ((TElSimpleFTPSClient) param).getVersion();
            entry.uri = SBSSLConstants.SSLCipherSuiteNames[((TElSimpleFTPSClient) param).getSSLClient().getCipherSuite()];
            entry.content = ((TElSimpleFTPSClient) param).getSSLClient().getSessionID();
        }

        // A host of at least one character wins; a null or empty host falls back to the IP, as in
        // getRemoteEndpoint.
        if (host != null && host.length() >= 1) {
            entry.name = host;
        } else {
            entry.name = remoteIp;
        }

        // The protocol version is a flag value; unknown values are shown as TLS 1.2
        String ent = "";
        // Switching on pv - 1 matches pv 1, 2 and 4 directly; every other value goes to default
        // and is tested one by one. For example pv 8 gives 7, which has no case, so default yields
        // "TLS 1.1", while pv 64 matches nothing and yields "TLS 1.2".
        switch (pv - 1) {
            case 0:
                ent = "SSL 2";
                break;
            case 1:
                ent = "SSL 3";
                break;
            case 3:
                ent = "TLS 1";
                break;
            default:
                if (pv == 1) {
                    ent = "SSL 2";
                } else if (pv == 2) {
                    ent = "SSL 3";
                } else if (pv == 4) {
                    ent = "TLS 1";
                } else if (pv == 8) {
                    ent = "TLS 1.1";
                } else if (pv == 16) {
                    ent = "TLS 1.2";
                } else if (pv == 32) {
                    ent = "TLS 1.3";
                } else {
                    ent = "TLS 1.2";
                }
        }

        // The protocol label is stored in the mimeType field.
        entry.mimeType = ent;
    }
}
