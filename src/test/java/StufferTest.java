/*
 * Tests the stuffer entry point: one test records every request to a local HTTP server and checks
 * the exact PUTs for a count of 2, one runs it in a child JVM without the count to check usage
 * output and exit code, and one aims it at a closed port and checks that stuffer.next() then
 * returns null.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class StufferTest {

    /**
     * Gives each test a real seed file, deleted when the JVM exits.
     */
    private static String seedFile(String text) throws Exception {
        File f = File.createTempFile("seed", ".txt");
        f.deleteOnExit();
        Files.writeString(f.toPath(), text);
        return f.getPath();
    }

    @Test(timeout = 30000)
    public void putsSeedAndUrlToEveryPath() throws Exception {
        // Synchronized because server handler threads add to it while the test thread runs.
        List<String> puts = Collections.synchronizedList(new ArrayList<String>());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            puts.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " "
                    + new String(ex.getRequestBody().readAllBytes()));
            // Length -1 sends the 201 with no response body.
            ex.sendResponseHeaders(201, -1);
            ex.close();
        });
        server.start();
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            stuffer.main(new String[] {host + "/rest", seedFile("seed text "), "2"});
        } finally {
            server.stop(0);
        }

        List<String> expected = new ArrayList<String>();
        // With n=2 each of three levels is 0 or 1, giving 2*2*2 = 8 PUTs, built in sorted order so
        // send order does not matter.
        for (int a = 0; a < 2; a++)
            for (int b = 0; b < 2; b++)
                for (int c = 0; c < 2; c++) {
                    String path = "/rest/" + a + "/" + b + "/" + c + "/ds1/fcr:content";
                    expected.add("PUT " + path + " seed text " + host + path);
                }
        // Copied before sorting so the sort does not touch the shared synchronized list.
        List<String> got = new ArrayList<String>(puts);
        Collections.sort(got);
        assertEquals(expected, got);
    }

    @Test(timeout = 30000)
    public void missingCountPrintsUsageAndExitsOne() throws Exception {
        // A separate JVM is used so a process exit cannot stop the test runner.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "stuffer", "http://127.0.0.1:1", seedFile("x"))
                .start();
        // Stderr is read fully before waitFor so the child cannot block on a full pipe.
        String err = new String(p.getErrorStream().readAllBytes());
        assertEquals(1, p.waitFor());
        assertTrue(err, err.startsWith("Usage: stuffer [url] [seed file] [n]"));
    }

    @Test(timeout = 30000)
    public void unreachableServerStillDrainsQueue() throws Exception {
        // Binding and then closing yields a local port with no listener.
        ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = s.getLocalPort();
        s.close();
        stuffer.main(new String[] {"http://127.0.0.1:" + port, seedFile("x"), "2"});
        assertNull(stuffer.next());
    }
}
