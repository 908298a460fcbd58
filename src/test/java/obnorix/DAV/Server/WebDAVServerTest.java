package obnorix.DAV.Server;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import javax.xml.parsers.DocumentBuilderFactory;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

/** The WebDAV server's error bodies, as its request handlers leave them for the response. */
@RunWith(RobolectricTestRunner.class)
public class WebDAVServerTest {
    @Test
    public void aPrivilegeFailureNamesTheURLAsTextAndThePrivilegeByItsName() throws Exception {
        TElWebDAVServer server = new TElWebDAVServer();
        server.FCurrentResponse = new TElHTTPServerResponseParams();
        server.reportNeedPrivileges("/docs/a<b>&c.txt", SBWebDAVServer.wdpRead);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document body = factory.newDocumentBuilder().parse(new ByteArrayInputStream(server.FRespXML.getBytes(StandardCharsets.UTF_8)));
        assertEquals("/docs/a<b>&c.txt", body.getElementsByTagNameNS("DAV:", "href").item(0).getTextContent());
        assertEquals("read", body.getElementsByTagNameNS("DAV:", "privilege").item(0).getFirstChild().getLocalName());
        assertEquals(403, server.FCurrentResponse.getStatusCode());
    }
}
