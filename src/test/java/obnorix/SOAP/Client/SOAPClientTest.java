/*
 * Before each test, a JDK HttpServer on a free loopback port handles /calc. It reads the a and b
 * numbers from the posted XML and replies with their sum, or with a client fault and status 500
 * when either is negative. add builds a SOAP Add call, saves it to a stream, posts it through
 * HttpClient, and passes the status code and reply body to processReply, whose parsed result the
 * tests read. A path with no context gets the JDK server's 404, and the add call on it is expected
 * to end in EElXMLSOAPError.
 */
package obnorix.SOAP.Client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import obnorix.Base.TElDataStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.SOAP.EElXMLSOAPError;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * SOAP calls: the client's message posted to a server on this machine that adds the two numbers
 * it is sent (a fault for a negative one), and the answer read from the reply; the HTTP client's
 * licence-gated request runs from the step after its check.
 */
@RunWith(RobolectricTestRunner.class)
public class SOAPClientTest {
    /**
     * A format string whose single %s receives the body's content, either the sum response or the
     * fault.
     */
    private static final String ENVELOPE = "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>%s</SOAP-ENV:Body></SOAP-ENV:Envelope>";
    private HttpServer server;

    /** post(url, stream, false) with performRequest's steps after its licence check. */
    static class HttpClient extends TElHTTPSClient {
        /**
         * Replaces any earlier data streams with the one body stream, then runs the request steps
         * in order: reset, initiate, prepare, open and exchange. performExchange must return 0,
         * and the server's status code is handed back for processReply to judge.
         */
        int post(String url, TElStream body) {
            FDataStreams.clear();
            FDataStreams.add_2(new TElDataStream(body, false));
            getRequestParameters().setContentLength(-1);
            resetConnectionComplete();
            resetAuth();
            // The request method field gets the same code that is passed to initiateRequest.
            FRequestMethod = 2;
            initiateRequest(2, url);
            initBeforeSending();
            open();
            assertEquals(0, performExchange());
            return FServerStatusCode;
        }
    }

    /**
     * Finds the first element with the given name, with or without a prefix, whose text is an
     * integer that may be negative. For "<m:a>-1</m:a>" group 2 is "-1". If nothing matches, group
     * throws IllegalStateException.
     */
    private static int number(String xml, String name) {
        Matcher m = Pattern.compile("<(\\w+:)?" + name + "[^>]*>(-?\\d+)<").matcher(xml);
        m.find();
        return Integer.parseInt(m.group(2));
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 makes the system pick a free port, which add reads back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/calc", exchange -> {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int a = number(request, "a"), b = number(request, "b");
            boolean fault = a < 0 || b < 0;
            byte[] reply = String.format(ENVELOPE, fault
                ? "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode><faultstring>negative number</faultstring></SOAP-ENV:Fault>"
                : "<m:AddResponse xmlns:m=\"urn:calc\"><sum>" + (a + b) + "</sum></m:AddResponse>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            // The full reply length is given before the body is written: 500 for a fault, 200 for
            // a sum.
            exchange.sendResponseHeaders(fault ? 500 : 200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** sendMessage, with the HTTP client's post run from the step after its licence check. */
    private TElXMLSOAPClient add(String path, int a, int b) {
        // The URL uses the port the server actually bound.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        TElXMLSOAPClient client = new TElXMLSOAPClient();
        client.setURL(url);
        client.setOperationName("Add");
        client.setOperationNamespaceURI("urn:calc");
        client.addIntegerParameter("a", a);
        client.addIntegerParameter("b", b);
        HttpClient http = new HttpClient();
        client.setHTTPClient(http);
        // generateMessage builds the XML document that the next lines serialise in the client's
        // encoding.
        client.generateMessage();
        TElMemoryStream request = new TElMemoryStream();
        client.getXMLDocument().saveToStream(request, (short) 0, client.getEncoding());
        // The stream is rewound so the post reads the request from its first byte.
        request.setPosition(0);
        // The charset in the content type is the encoding the document was saved with.
        http.getRequestParameters().setContentType("text/xml; charset=" + client.getEncoding());
        TElMemoryStream response = new TElMemoryStream();
        http.setOutputStream(response);
        // The status code and the collected reply body go to processReply, which fills in the
        // response parameters or faults.
        client.processReply(http.post(url, request), response);
        return client;
    }

    @Test
    public void callIsAnsweredByALocalServer() {
        TElXMLSOAPClient client = add("/calc", 2, 40);
        // The server sums 2 + 40, so the reply carries one parameter, "42".
        assertEquals(1, client.getResponseParameterCount());
        assertEquals("42", client.getResponseParameterValue(0));
    }

    @Test
    public void faultsAndUnexpectedStatusesAreReported() {
        // A negative number makes the server send a fault with status 500, which processReply
        // records as a single fault.
        TElXMLSOAPClient client = add("/calc", -1, 40);
        assertEquals(1, client.getFaultCount());
        assertEquals("negative number", client.getFaultString());
        try {
            // No context is registered for /nowhere, so the reply is a 404.
            add("/nowhere", 2, 40);
            fail("a 404 reply read as an answer");
        } catch (EElXMLSOAPError expected) {
        }
    }
}
