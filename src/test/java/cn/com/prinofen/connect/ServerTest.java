package cn.com.prinofen.connect;

import org.junit.After;
import org.junit.Before;

import connectserver.ConnectServer;

/** Tests against the replacement server, a fresh one for each test. */
public abstract class ServerTest {

    ConnectServer server;

    @Before
    public void startServer() {
        server = AppDriver.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
