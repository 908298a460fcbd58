package obnorix.SFTP.Client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.crypto.support.DestructibleObject;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCaseConversion;
import obnorix.Base.TSBFileTransferMode;
import obnorix.Base.TSBTCPServerListeningStartedEvent;
import obnorix.FTPS.Client.SBSimpleFTPS;
import obnorix.FTPS.Client.TElFTPFileInfo;
import obnorix.FTPS.Client.TElSimpleFTPSClient;
import obnorix.SFTP.EElSFTPError;
import obnorix.SFTP.TElSftpFileInfo;
import obnorix.SFTP.TElSftpOperation;
import obnorix.SFTP.Server.TElSimpleSFTPServer;
import obnorix.SSH.SBSSHKeyStorage;
import obnorix.SSH.TElSSHKey;
import obnorix.SSH.TElSSHMemoryKeyStorage;
import obnorix.SSH.TSSHKeyValidateEvent;
import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.channel.ClientChannel;
import org.apache.sshd.client.channel.ClientChannelEvent;
import org.apache.sshd.client.keyverifier.AcceptAllServerKeyVerifier;
import org.apache.sshd.client.session.ClientSession;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The library's simple SFTP server and client on loopback, behind the client's licence gate. */
@RunWith(RobolectricTestRunner.class)
public class SimpleSFTPTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File root;
    private TElSimpleSFTPServer server;
    private Client client;
    private volatile int port;

    /** TElSimpleSFTPClient.open() and the TElSftpClient.open() it calls, after their licence checks. */
    static class Client extends TElSimpleSFTPClient {
        Client() throws ClassNotFoundException {
        }

        void openBehindGate() {
            FCmdTunnel.setTunnelList(null);
            FTunnel.setTunnelList(FTunnelList);
            FSFTPClient.setTunnel(FTunnel);
            openSocket();
            FErrorCode = 0;
            FClient.open();
            while (!FClient.getActive() && FErrorCode == 0) doMessageLoop(false);
            while (!FOpened && FErrorCode == 0) doMessageLoop(false);
            TElSftpClient sftp = FSFTPClient;
            sftp.openInternal();
            sftp.FSyncRequest = TElSftpOperation.soVersion;
            while (sftp.FSyncRequest != sftp.FSyncRequestComplete && sftp.getMessageLoop().invoke()) {
            }
            sftp.FSyncRequest = TElSftpOperation.soNone;
        }
    }

    /** The server listens on a free port and tells which. */
    public void listening(DestructibleObject sender, String address, int boundPort) {
        port = boundPort;
    }

    public void validateKey(DestructibleObject sender, TElSSHKey key, TSBBoolean validate) {
        TSBBoolean.assign(true).fpcDeepCopy(validate);
    }

    @Before
    public void start() throws Exception {
        root = folder.newFolder("root");
        Files.write(new File(root, "a.txt").toPath(), "hello".getBytes());
        TElSSHKey hostKey = new TElSSHKey();
        hostKey.generate(SBSSHKeyStorage.ALGORITHM_EDDSA, 256);
        TElSSHMemoryKeyStorage keys = new TElSSHMemoryKeyStorage();
        keys.add(hostKey);
        server = new TElSimpleSFTPServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setOnListeningStarted(new TSBTCPServerListeningStartedEvent(this, "listening", new Class[] {DestructibleObject.class, String.class, int.class}));
        server.setKeyStorage(keys);
        server.setSFTPBaseDir(root.getPath());
        server.getUsers().addSSHUser("user", "secret", null);
        server.setActive(true);
        while (port == 0) Thread.sleep(10);

        client = new Client();
        client.setAddress("127.0.0.1");
        client.setPort(port);
        client.setUsername("user");
        client.setPassword("secret");
        client.setOnKeyValidate(new TSSHKeyValidateEvent(this, "validateKey", new Class[] {DestructibleObject.class, TElSSHKey.class, TSBBoolean.class}));
    }

    @After
    public void stop() {
        server.setActive(false);
    }

    @Test
    public void opensOnlyBehindTheLicenceGate() {
        assertThrows(EElLicenseError.class, client::open);
    }

    @Test
    public void theFtpsClientOpensOnlyBehindTheLicenceGate() {
        assertThrows(EElLicenseError.class, new TElSimpleFTPSClient()::open);
    }

    @Test
    public void theFtpsClientReadsAFourDigitYearInAWindowsListing() {
        TElFTPFileInfo info = new TElFTPFileInfo();
        assertTrue(SBSimpleFTPS.parseWindowsFileListEntry("01-15-2023  10:30AM  1234 report.txt", info));
        assertEquals(2023, info.getModificationDate().getYear() + 1900);
    }

    @Test
    public void listsUploadsDownloadsRenamesAndRemoves() throws Exception {
        client.openBehindGate();
        ArrayList listing = new ArrayList();
        client.listDirectory("/", listing);
        assertEquals(3, listing.getCount());
        assertEquals("a.txt", ((TElSftpFileInfo) listing.getItem(0)).getName());

        File local = folder.newFile("up.txt");
        Files.write(local.toPath(), "uploaded".getBytes());
        client.uploadFile(local.getPath(), "/b.txt");
        assertEquals("uploaded", new String(Files.readAllBytes(new File(root, "b.txt").toPath())));

        client.downloadFile("/a.txt", local.getPath());
        assertEquals("hello", new String(Files.readAllBytes(local.toPath())));

        client.renameFile("/b.txt", "/c.txt");
        assertTrue(new File(root, "c.txt").exists());
        client.removeFile("/c.txt");
        assertFalse(new File(root, "c.txt").exists());
        assertFalse(new File(root, "b.txt").exists());

        assertThrows(EElSFTPError.class, () -> client.downloadFile("/missing.txt", local.getPath()));
    }

    @Test
    public void transfersAFileOfManyBlocksWhole() throws Exception {
        client.openBehindGate();
        byte[] data = new byte[70000];
        new Random(7).nextBytes(data);
        File local = folder.newFile("big.bin");
        Files.write(local.toPath(), data);
        client.uploadFile(local.getPath(), "/big.bin");
        assertArrayEquals(data, Files.readAllBytes(new File(root, "big.bin").toPath()));
        Files.delete(local.toPath());
        client.downloadFile("/big.bin", local.getPath());
        assertArrayEquals(data, Files.readAllBytes(local.toPath()));
    }

    @Test
    public void uploadsAndDownloadsTheFilesThatMatchAMask() throws Exception {
        client.openBehindGate();
        File local = folder.newFolder("local");
        Files.write(new File(local, "up.txt").toPath(), "up".getBytes());
        Files.write(new File(local, "up.bin").toPath(), "bin".getBytes());
        new File(root, "in").mkdir();
        client.uploadFiles(local.getPath(), "/in", "*.txt", TSBFileTransferMode.ftmOverwrite, false, TSBCaseConversion.sccNone, false);
        assertArrayEquals(new String[] {"up.txt"}, new File(root, "in").list());

        File down = folder.newFolder("down");
        client.downloadFiles("/", down.getPath(), "*.txt", TSBFileTransferMode.ftmOverwrite, false, TSBCaseConversion.sccNone, false);
        assertArrayEquals(new String[] {"a.txt"}, down.list());
    }

    @Test
    public void listsFoldersBesideFiles() throws Exception {
        new File(root, "docs").mkdir();
        client.openBehindGate();
        ArrayList listing = new ArrayList();
        client.listDirectory("/", listing);
        Set<String> names = new HashSet<>();
        for (int i = 0; i < listing.getCount(); i++) {
            TElSftpFileInfo info = (TElSftpFileInfo) listing.getItem(i);
            names.add(info.getName() + (info.getAttributes().getDirectory() ? "/" : ""));
        }
        assertEquals(new HashSet<>(Arrays.asList("a.txt", "docs/", "./", "../")), names);
    }

    @Test
    public void theServerClosesTheChannelAtTheClientsEndOfFile() throws Exception {
        SshClient ssh = SshClient.setUpDefaultClient();
        ssh.setServerKeyVerifier(AcceptAllServerKeyVerifier.INSTANCE);
        ssh.start();
        try (ClientSession session = ssh.connect("user", "127.0.0.1", port).verify(10000).getSession()) {
            session.addPasswordIdentity("secret");
            session.auth().verify(10000);
            ClientChannel channel = session.createSubsystemChannel("sftp");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            channel.setOut(out);
            channel.open().verify(10000);
            // SSH_FXP_INIT, version 3; the server answers SSH_FXP_VERSION
            channel.getInvertedIn().write(new byte[] {0, 0, 0, 5, 1, 0, 0, 0, 3});
            channel.getInvertedIn().flush();
            for (int i = 0; i < 1000 && out.size() < 9; i++) Thread.sleep(10);
            assertEquals(2, out.toByteArray()[4]);
            channel.getInvertedIn().close();
            assertTrue(channel.waitFor(EnumSet.of(ClientChannelEvent.CLOSED), 10000).contains(ClientChannelEvent.CLOSED));
        } finally {
            ssh.stop();
        }
    }
}
