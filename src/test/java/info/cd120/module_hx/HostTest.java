package info.cd120.module_hx;

import java.net.URI;

import org.junit.BeforeClass;

import standin.server.ApiServer;

/**
 * The host around every run: the stand-in server at BuildConfig.API_HOST, started before
 * Robolectric creates HXApplication, and set back to its seed before each test class.
 */
public abstract class HostTest {
    protected static ApiServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) server = ApiServer.start(URI.create(BuildConfig.API_HOST).getPort());
        else server.reset();
    }
}
