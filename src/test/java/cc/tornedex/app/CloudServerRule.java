package cc.tornedex.app;

import org.junit.rules.ExternalResource;

import cc.tornedex.stubs.CloudServer;

/** Starts the replacement cloud server for one test and points the app's one setting at it. */
public class CloudServerRule extends ExternalResource {
    public CloudServer server;

    @Override
    protected void before() throws Throwable {
        server = CloudServer.start(0);
        System.setProperty("tornedex.server", server.baseUrl());
    }

    @Override
    protected void after() {
        System.clearProperty("tornedex.server");
        server.stop();
    }
}
