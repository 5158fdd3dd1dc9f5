/*
 * Starts a backend server process once per JUnit run unless something already accepts connections
 * on local port 443. A JVM shutdown hook stops it. testRunStarted checks the port with listening,
 * starts the server source file through the java launcher, then polls listening until the port
 * opens.
 */
package ir.torvitra.google.search.image;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Paths;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the backend stand-in (stubs/server) in its own JVM for the whole test run, logging to
 * target/backend.log, and stops it when the run's JVM exits. A backend already listening is used
 * as it is.
 */
public class BackendListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        if (listening()) {
            System.out.println("backend: using the backend already listening on this machine");
            return;
        }
        // Uses the java binary of the running JVM, so the server runs on the same Java as the
        // tests.
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        Process server = new ProcessBuilder(java, "stubs/server/backend/BackendServer.java")
                .redirectErrorStream(true).redirectOutput(new File("target/backend.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Waits at most 300 x 100 ms = 30 s, and returns without error even if the port never
        // opens.
        for (int i = 0; i < 300 && !listening(); i++) Thread.sleep(100);
    }

    static boolean listening() {
        // A completed TCP connect is the only readiness check; any IOException, refused or
        // otherwise, counts as not listening.
        try (Socket socket = new Socket("127.0.0.1", 443)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
