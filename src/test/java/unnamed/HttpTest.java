package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/** The HTTP helpers against a small server on 127.0.0.1 set as NetUtil's proxy. */
public class HttpTest {
    HttpServer server;
    /** Each request as "X-Online-Host path?query". */
    final Vector seen = new Vector();
    int code = 200;
    String body = "";

    @Before
    public void serve() throws IOException {
        // Port 0 takes a free port; the proxy string is then built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                // The X-Online-Host header is recorded beside the path, so tests see the original
                // host as well as the path sent to the proxy.
                seen.addElement(ex.getRequestHeaders().getFirst("X-Online-Host") + " " + ex.getRequestURI());
                // ISO-8859-1 turns each char into one byte, so b.length is the exact body length.
                byte[] b = body.getBytes("ISO-8859-1");
                ex.sendResponseHeaders(code, b.length);
                OutputStream out = ex.getResponseBody();
                out.write(b);
                out.close();
            }
        });
        server.start();
        NetUtil.proxy = "127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void statusAndStatisticsGoThroughTheProxy() throws Exception {
        // The key is HRET in upper case and still gives 7. The "ok" line and the empty line do not
        // stop the scan.
        body = "ok\rHRET=7\r\rstatus=2\r";
        String[] ret = new HttpStatusFetcher("http://billing.example/check/q?id=1").requestStatus();
        assertEquals("7", ret[0]);
        assertEquals("2", ret[1]);
        assertEquals("billing.example /check/q?id=1", seen.elementAt(0));

        // The expected query below fixes what each string becomes: S is sid, G gid, F gfid, U
        // uuid, and the array gives code and stat.
        Thread t = new StatReporter("http://stat.example:8080/s", "S", "G", "F", "U", new String[] { "c1", "on" });
        t.start();
        // join waits for the request to reach the server before seen is read.
        t.join(5000);
        assertEquals("stat.example:8080 /s?m=w&gfid=F&gid=G&sid=S&uuid=U&code=c1&stat=on", seen.elementAt(1));
    }

    @Test
    public void failuresGiveMinusOne() throws Exception {
        // Non-200 (with a path and without one: that goes to the proxy's root), and no server at all.
        code = 500;
        body = "hret=7\rstatus=2\r";
        String[] urls = { "http://billing.example/x", "http://billing.example", "http://billing.example/x" };
        for (int i = 0; i < urls.length; i++) {
            if (i == 2) {
                // The third URL meets a stopped server, so only the first two requests are
                // recorded.
                server.stop(0);
            }
            String[] ret = new HttpStatusFetcher(urls[i]).requestStatus();
            assertEquals(urls[i], "-1", ret[0]);
            assertEquals("-1", ret[1]);
        }
        assertEquals("[billing.example /x, billing.example /]", seen.toString());
    }

    @Test
    public void linesAndHosts() throws IOException {
        // Lines end at '\r' only; a leading '\r' is an empty line; the end of the stream ends the
        // last line, and then gives null.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream("\rab\r\ncd".getBytes("ISO-8859-1")));
        assertEquals("", NetUtil.readLine(in));
        assertEquals("ab", NetUtil.readLine(in));
        // '\n' is an ordinary character here, so "\r\n" leaves it at the start of the next line.
        assertEquals("\ncd", NetUtil.readLine(in));
        assertNull(NetUtil.readLine(in));

        assertEquals("a.example:81", NetUtil.getHostFromUrl("http://a.example:81/p/q?x=/y"));
        // The proxy replaces host and port, and the path and query stay as they were, slash in the
        // query included.
        assertEquals("http://" + NetUtil.proxy + "/p/q?x=/y", NetUtil.buildHttpUrl("http://a.example:81/p/q?x=/y"));
        // With no path the host is the rest of the URL, and the path is empty.
        assertEquals("a.example", NetUtil.getHostFromUrl("http://a.example"));
        assertEquals("http://" + NetUtil.proxy + "/", NetUtil.buildHttpUrl("http://a.example"));
    }
}
