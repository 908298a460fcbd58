/*
 * Applies client TLS settings, then turns HTTP proxy use on or off for an HTTPS client based on a
 * ProxySettingsData record.
 */
package app.signing;

import obnorix.HTTP.Client.TElHTTPSClient;

public abstract class HttpProxyConfigurer {
    public static void configureProxy(
            TElHTTPSClient http,
            EnvVarsHolder envVars,
            ProxySettingsData cert,
            SslConfigBase sslConfig
    ) {
        SslConfigurator.applyClientSettings(http, envVars, cert, sslConfig);

        int authentication;
        // Only a record whose flags equal 4 enables the proxy; a null record or any other flags
        // value clears every proxy field and sets authentication to 0.
        if (cert == null || cert.flags != 4) {
            authentication = 0;
            http.setUseHTTPProxy(false);
            http.setHTTPProxyUsername("");
            http.setHTTPProxyPassword("");
            http.setHTTPProxyHost("");
            http.setHTTPProxyPort(0);
            http.getHTTPProxyRequestHeaders().setText("");
        } else {
            http.setUseHTTPProxy(true);
            // The record's fields are reused as proxy values: subject is the username, issuer the
            // password, name the host, type the port, serialNumber the header text and validity
            // the authentication mode.
            http.setHTTPProxyUsername(cert.subject);
            http.setHTTPProxyPassword(cert.issuer);
            http.setHTTPProxyHost(cert.name);
            http.setHTTPProxyPort(cert.type);
            http.getHTTPProxyRequestHeaders().setText(cert.serialNumber);
            authentication = cert.validity;
        }
        http.setHTTPProxyAuthentication(authentication);
    }
}
