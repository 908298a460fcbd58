/*
 * Message texts for the public-key client: busy component, closed connection, invalid packets,
 * tunnel errors, unsupported protocol versions and invalid keys.
 */
package obnorix.SSH.Client;

public final class SBSSHPubKeyClient
{
    static final String SComponentBusy = "Component is busy";
    static final String SErrorConnectionClosed = "Connection closed by lower level protocol";
    static final String SErrorInvalidPacket = "Invalid Packet";
    static final String SErrorTunnelError = "Tunnel Error";
    static final String SErrorUnsupportedVersion = "Unsupported Protocol Version";
    static final String SInvalidPublicKey = "Invalid public key";
    static final String SUnsupportedByVersion = "Unsupported by protocol version";
}
