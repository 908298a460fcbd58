/*
 * Applies the inherited TLS settings to either a TElSSLServer or a TElSimpleSSLServer. Both
 * configure methods load the predefined configuration first, then apply the cipher-suite and curve
 * lists and the version, option and renegotiation settings over it. The simple-server path also
 * sets TLS use and client authentication. The two static list parsers accept either target, or
 * both, and skip whichever is null.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.SSL.SBSSLConstants;
import obnorix.SSL.Server.TElSSLServer;
import obnorix.SSL.Server.TElSimpleSSLServer;
import obnorix.SSL.Server.TSBAuthenticationLevel;

public final class SslServerConfigurer extends SslConfigBase
{
    public static void applyEcCurves(TElSimpleSSLServer simpleServer, TElSSLServer sslServer, String curveList)
    {
        // Commas are turned into semicolons first, so either separator works; a null split result
        // counts as no tokens.
        String[] tokens = SBStrUtils.stringSplit(SBStrUtils.stringReplace(curveList, ",", ";"), ';', true);
        int count = tokens != null ? tokens.length : 0;
        int i = 0;
        if (count - 1 >= i)
        {
            do
            {
                boolean enabled;
                String token;

                token = tokens[i];
                // A leading '-' disables the curve, while '+' or no sign enables it, and the sign
                // is stripped before matching.
                enabled = token.charAt(0) != '-';
                if (token.charAt(0) == '-' || token.charAt(0) == '+')
                    token = SBStrUtils.stringRemove(token, 1, 1);

                // all sets every curve index from 1 to 30, and the name search below still runs;
                // later tokens can undo it, so all,-X enables every curve and then disables X.
                if (token != null && token.equals("all"))
                {
                    int j = 1;
                    do
                    {
                        if (simpleServer != null)
                            simpleServer.setECCurves(j, enabled);
                        if (sslServer != null)
                            sslServer.setECCurves(j, enabled);
                        j++;
                    } while (j != 31);
                }

                // Only the first curve whose name matches is changed.
                int j = 1;
                do
                {
                    if (SBStrUtils.stringEquals(token, SBSSLConstants.SSLEllipticCurvesNames[j], true))
                    {
                        if (simpleServer != null)
                            simpleServer.setECCurves(j, enabled);
                        if (sslServer != null)
                            sslServer.setECCurves(j, enabled);
                        break;
                    }
                    j++;
                } while (j != 31);

                i++;
            } while (i != count);
        }
    }

    public final void configureServer(TElSSLServer sslServer)
    {
        // The preset is applied first, so the explicit settings after it take precedence over it.
        sslServer.configure(predefinedConfig);
        applyCipherSuites((TElSimpleSSLServer) null, sslServer, cipherSuites);
        applyEcCurves((TElSimpleSSLServer) null, sslServer, ecCurves);
        sslServer.setVersions(versions);
        sslServer.setOptions(options);
        sslServer.setRenegotiationAttackPreventionMode(renegotiationMode);
    }

    public final void configureSimpleServer(TElSimpleSSLServer simpleServer)
    {
        simpleServer.configure(predefinedConfig);
        applyCipherSuites(simpleServer, (TElSSLServer) null, cipherSuites);
        applyEcCurves(simpleServer, (TElSSLServer) null, ecCurves);
        simpleServer.setVersions(versions);
        simpleServer.setOptions(options);
        simpleServer.setRenegotiationAttackPreventionMode(renegotiationMode);
        // UseTLS follows isTlsEnabled, so only protocolMode 2, 3 or 4 turns it on.
        simpleServer.setUseTLS(isTlsEnabled());

        // clientAuthMode 0 turns client authentication off, 1 requests a certificate, and any
        // other value requires one.
        if (clientAuthMode == 0)
            simpleServer.setClientAuthentication(false);
        else
        {
            simpleServer.setClientAuthentication(true);
            simpleServer.setAuthenticationLevel(
                    clientAuthMode == 1 ? TSBAuthenticationLevel.alRequestCert : TSBAuthenticationLevel.alRequireCert);
        }
    }

    public static void applyCipherSuites(TElSimpleSSLServer simpleServer, TElSSLServer sslServer, String suiteList)
    {
        int priority;
        int i;
        String suiteName;
        String[] tokens;
        int j;

        // The token syntax matches applyEcCurves, but suite indices run from 0 to 241 instead of 1
        // to 30.
        tokens = SBStrUtils.stringSplit(SBStrUtils.stringReplace(suiteList, ",", ";"), ';', true);
        int tokenCount = tokens != null ? tokens.length : 0;
        // Suites enabled earlier in the list get a higher priority.
        priority = 10000;
        i = 0;
        if (tokenCount - 1 >= i)
        {
            do
            {
                boolean add;

                suiteName = tokens[i];
                add = suiteName.charAt(0) != '-';
                if (suiteName.charAt(0) == '-' || suiteName.charAt(0) == '+')
                    suiteName = SBStrUtils.stringRemove(suiteName, 1, 1);

                // all toggles every suite without assigning priorities; only named suites get one.
                if (suiteName != null && suiteName.equals("all"))
                {
                    j = 0;
                    do
                    {
                        if (simpleServer != null)
                            simpleServer.setCipherSuite((short)j, add);
                        if (sslServer != null)
                            sslServer.setCipherSuite((short)j, add);
                        j++;
                    } while (j != 242);
                }

                j = 0;
                do
                {
                    // Matching stops at the first name found, so each token is applied to one
                    // index.
                    if (SBStrUtils.stringEquals(suiteName, SBSSLConstants.SSLCipherSuiteNames[j], true))
                    {
                        if (simpleServer != null)
                            simpleServer.setCipherSuite((short)j, add);
                        if (sslServer != null)
                            sslServer.setCipherSuite((short)j, add);
                        // Only enabled suites use up a priority; A,-B,C gives A 10000 and C 9999.
                        if (add)
                        {
                            if (simpleServer != null)
                                simpleServer.setCipherSuitePriority((short)j, priority);
                            if (sslServer != null)
                                sslServer.setCipherSuitePriority((short)j, priority);
                            priority--;
                        }
                        break;
                    }
                    j++;
                } while (j != 242);

                i++;
            } while (i != tokenCount);
        }
    }

    public SslServerConfigurer()
    {
        super();
        // This replaces the 16 set by resetDefaults in the base constructor, so a server
        // configuration starts with options 512.
        options = 512;
    }
}
