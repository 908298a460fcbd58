/*
 * Checks what the WebDAV server leaves in its current response when a request fails. One test
 * calls reportNeedPrivileges directly and parses FRespXML as namespace-aware XML to read the href
 * and privilege elements. The other sets up a disk-backed server with ACLs enabled and a lock held
 * by another owner, then sends one ACL request body three times. The first request has no If
 * header and the next two carry the lock token, and the test counts how often the set-ACL handler
 * runs.
 */
package obnorix.DAV.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import javax.xml.parsers.DocumentBuilderFactory;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TSBBoolean;
import obnorix.DAV.TElWebDAVLock;
import obnorix.DAV.TSBWebDAVDepth;
import obnorix.DAV.TSBWebDAVLockScope;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

/** The WebDAV server's error bodies, as its request handlers leave them for the response. */
@RunWith(RobolectricTestRunner.class)
public class WebDAVServerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aPrivilegeFailureNamesTheURLAsTextAndThePrivilegeByItsName() throws Exception {
        TElWebDAVServer server = new TElWebDAVServer();
        // reportNeedPrivileges sets its status on FCurrentResponse, so a response object has to
        // exist before the call.
        server.FCurrentResponse = new TElHTTPServerResponseParams();
        // The URL contains <, > and &, so the XML parse below only succeeds if the body escapes
        // them as text.
        server.reportNeedPrivileges("/docs/a<b>&c.txt", SBWebDAVServer.wdpRead);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document body = factory.newDocumentBuilder().parse(new ByteArrayInputStream(server.FRespXML.getBytes(StandardCharsets.UTF_8)));
        assertEquals("/docs/a<b>&c.txt", body.getElementsByTagNameNS("DAV:", "href").item(0).getTextContent());
        // The privilege is written as a child element named after the privilege, so wdpRead shows
        // up as an element whose local name is read.
        assertEquals("read", body.getElementsByTagNameNS("DAV:", "privilege").item(0).getFirstChild().getLocalName());
        assertEquals(403, server.FCurrentResponse.getStatusCode());
    }

    /** ACL on a resource another client has locked: refused without the lock token; with it, set, and set again. */
    @Test
    public void aclOnALockedResourceNeedsTheLockToken() throws Exception {
        folder.newFile("a.txt");
        TElWebDAVServer server = new TElWebDAVServer();
        TElDiskFileSystemAdapter disk = new TElDiskFileSystemAdapter();
        disk.setBasePath(folder.getRoot().getPath());
        server.setFileSystemAdapter(disk);
        server.setupStandardProperties();
        server.getACLOptions().setUseACL(true);
        server.getACLOptions().setPrincipalBackend(new TElWebDAVPrincipalMemoryBackend());
        // A one-slot array serves as a counter the lambda can change.
        int[] sets = {0};
        server.getACLOptions().setOnSetACL(new TSBWebDAVSetACLEvent((sender, url, user, aces, error, code) -> sets[0]++));
        TElWebDAVMemoryLockList locks = new TElWebDAVMemoryLockList();
        // The lock's owner is not this request's user, so a request has to present the token
        // opaquelocktoken:1234 to change the resource.
        locks.add(new TElWebDAVLock("/a.txt", "other", TSBWebDAVLockScope.wlsExclusive, TSBWebDAVDepth.wddZero, 600, "opaquelocktoken:1234"));
        server.setGlobalLockList(locks);
        int[] codes = new int[3];
        for (int i = 0; i < codes.length; i++) {
            TElHTTPServerRequestParams request = new TElHTTPServerRequestParams();
            request.setURL("/a.txt");
            // Pass 0 has no If header; passes 1 and 2 both carry the token, which shows the same
            // token works twice.
            if (i > 0)
                request.getCustomHeaders().add("If: (<opaquelocktoken:1234>)");
            server.intProcessHeaders(request, false, new TSBBoolean());
            byte[] acl = "<D:acl xmlns:D=\"DAV:\"><D:ace><D:principal><D:all/></D:principal><D:grant><D:privilege><D:read/></D:privilege></D:grant></D:ace></D:acl>".getBytes(StandardCharsets.UTF_8);
            // The ACL body goes into FData and the position is rewound to 0, so processACLReq
            // reads it from the start.
            server.FData.write(acl, 0, acl.length);
            server.FData.setPosition(0);
            server.processACLReq();
            codes[i] = server.FCurrentResponse.getStatusCode();
        }
        // Without the token the request is refused with a 207 multistatus rather than a plain
        // error code, and the handler does not run.
        assertEquals(207, codes[0]);
        assertEquals(200, codes[1]);
        assertEquals(200, codes[2]);
        // The handler ran only for the two requests that had the token.
        assertEquals(2, sets[0]);
        // After the requests the lock is no longer marked in use.
        assertFalse(locks.getLockByIndex(0).getInUse());
    }
}
