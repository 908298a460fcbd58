package obnorix.SSH.Server;

import static org.junit.Assert.assertArrayEquals;

import app.crypto.support.DestructibleObject;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import obnorix.SSH.TSBSSHPublicKeyReceiveEvent;
import obnorix.SSH.TSBSSHPublicKeySendEvent;
import org.junit.Test;

/** The public-key subsystem's server (RFC 4819) answers over the channel that its events stand for. */
public class PublicKeyServerTest {
    private final ByteArrayInputStream in = new ByteArrayInputStream(new byte[] {
        0, 0, 0, 15, 0, 0, 0, 7, 'v', 'e', 'r', 's', 'i', 'o', 'n', 0, 0, 0, 2});
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public int receive(DestructibleObject sender, byte[] buffer, int maxSize) {
        return Math.max(in.read(buffer, 0, maxSize), 0);
    }

    public void send(DestructibleObject sender, byte[] buffer, int index, int count) {
        out.write(buffer, index, count);
    }

    @Test
    public void answersTheClientsVersionInOnePacketOfItsOwnLength() {
        TElSSHPublicKeyServer server = new TElSSHPublicKeyServer();
        server.setOnReceive(new TSBSSHPublicKeyReceiveEvent(this, "receive", new Class[] {DestructibleObject.class, byte[].class, int.class}));
        server.setOnSend(new TSBSSHPublicKeySendEvent(this, "send", new Class[] {DestructibleObject.class, byte[].class, int.class, int.class}));
        server.open();
        server.dataAvailable();
        server.dataAvailable();
        assertArrayEquals(new byte[] {0, 0, 0, 15, 0, 0, 0, 7, 'v', 'e', 'r', 's', 'i', 'o', 'n', 0, 0, 0, 2}, out.toByteArray());
    }
}
