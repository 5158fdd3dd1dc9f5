package ir.torvitra.google.search.image;

import backend.BackendServer;

import java.net.BindException;
import java.nio.file.Paths;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Starts the backend stand-in (stubs/server) for the whole test run, outside Robolectric's sandbox,
 * and stops it at the end. A backend already listening on the ports is used as it is.
 */
public class BackendListener extends RunListener {
    private BackendServer server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        try {
            server = BackendServer.start(Paths.get("stubs/server/data"));
        } catch (BindException e) {
            System.out.println("backend: ports taken, using the backend that holds them");
        }
    }

    @Override
    public void testRunFinished(Result result) {
        if (server != null) server.stop();
    }
}
