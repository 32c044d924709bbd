/*
 * A shared fixture backs every test: one in-process server, an unauthenticated admin client that
 * seeds the /config tree, and the singleton ZooKeeperConfiguration, obtained only after the
 * ServerConfig properties are overwritten. Tests share that session and the local properties file.
 * Several of them therefore restore hosts or reconnect in finally blocks. Effects that arrive
 * through watches are checked by polling with await.
 */
package com.rensarix.zookeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher.Event.EventType;
import org.apache.zookeeper.Watcher.Event.KeeperState;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 在本机回环地址上启动真实的 ZooKeeper 服务器, 通过 MaizuoConfig 测试各项功能。
 */
public class ZooKeeperConfigurationTest {

	private static ZooKeeperServer server;
	private static ServerCnxnFactory factory;
	private static String hosts;
	private static ZooKeeper admin;
	private static ZooKeeperConfiguration config;
	/**
	 * A null path leaves the file choice to PropertiesUtils; the tests expect this file to mirror
	 * server nodes keyed by full path.
	 */
	private static PropertiesUtils localFile = new PropertiesUtils(null);

	@BeforeClass
	public static void startServer() throws Exception {
		File dir = Files.createTempDirectory("zk").toFile();
		// The same temp directory holds snapshots and logs; the tick time is 2000 ms.
		server = new ZooKeeperServer(dir, dir, 2000);
		// Port 0 lets the OS choose a free port, which is read back into hosts; at most 100 client
		// connections are allowed.
		factory = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", 0), 100);
		factory.startup(server);
		hosts = "127.0.0.1:" + factory.getLocalPort();
		admin = new ZooKeeper(hosts, 30000, e -> {
		});
		// Nodes are created parent first, since a create fails without its parent; test exists
		// under both app and common so read precedence can be checked.
		String[][] nodes = { { "/config", "" }, { "/config/app", "" }, { "/config/common", "" },
				{ "/config/app/test", "hello" }, { "/config/common/test", "common" }, { "/config/common/shared", "42" },
				{ "/config/app/expire", "old" } };
		for (String[] n : nodes) {
			admin.create(n[0], n[1].getBytes(), ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
		}
		// These overrides go into the in-memory Configuration before MaizuoConfig is first
		// obtained.
		ServerConfig.getInstance().getConfigure().setProperty("serverName", "app");
		ServerConfig.getInstance().getConfigure().setProperty("zooKeeperHosts", hosts);
		// The created-node test shows that nodes made by config need this digest to be read.
		ServerConfig.getInstance().getConfigure().setProperty("zooKeeperDigest", "ops:secret");
		config = MaizuoConfig.getInstance().getConfig();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		// The client closes first, then the listener, then the server.
		admin.close();
		factory.shutdown();
		server.shutdown();
	}

	/**
	 * Polls up to 100 times at 100 ms, about 10 s, then asserts once more so a timeout fails the
	 * test.
	 */
	private static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.call());
	}

	/**
	 * Swaps System.err for a buffer and restores it in finally even if run throws; autoflush keeps
	 * the buffer current.
	 */
	private static String stderrOf(Runnable run) {
		PrintStream old = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setErr(new PrintStream(buf, true));
		try {
			run.run();
		} finally {
			System.setErr(old);
		}
		return buf.toString();
	}

	@Test
	public void appMainPrintsTestAndEndsOnExit() throws Exception {
		PrintStream oldOut = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A single EXIT line on stdin lets App.main return instead of waiting for input.
		System.setIn(new ByteArrayInputStream("EXIT\n".getBytes()));
		System.setOut(new PrintStream(out, true));
		try {
			App.main(new String[0]);
		} finally {
			System.setOut(oldOut);
			// Reconnects the shared config to service app so later tests get a working session,
			// whatever App.main left behind.
			config.connect("app");
		}
		assertTrue(out.toString().contains("hello"));
		// Running App also wrote the value into the local file under its full path.
		assertEquals("hello", localFile.getStrValue("/config/app/test"));
	}

	@Test
	public void readsTakeServiceRootThenCommonThenLocalFile() {
		MaizuoConfig maizuo = MaizuoConfig.getInstance();
		// test resolves to the app value over common; shared exists only under common, giving 42;
		// missing gives 0L.
		assertEquals("hello", maizuo.getString("test"));
		assertEquals(42, maizuo.getInt("shared"));
		assertEquals(0L, maizuo.getLong("missing"));
		assertEquals("hello", maizuo.getStringByFullName("/app/test"));
		assertEquals("42", config.getDataByServerName("shared"));
		// A key held only in the local file is still found by both read styles.
		localFile.writeKeyValue("/config/app/fileonly", "f", null);
		assertEquals("f", maizuo.getString("fileonly"));
		assertEquals("f", config.getData("/config/app/fileonly"));
	}

	@Test
	public void serverChangesAreMirroredToCacheAndFile() throws Exception {
		// A watch carries each step: the create shows up in the cache, setData shows up in the
		// file, and the delete clears the cache.
		admin.create("/config/app/live", "1".getBytes(), ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
		await(() -> "1".equals(config.getDataByServerName("live")));
		// Version -1 matches any current version.
		admin.setData("/config/app/live", "2".getBytes(), -1);
		await(() -> "2".equals(localFile.getStrValue("/config/app/live")));
		assertEquals("2", config.getDataByServerName("live"));
		admin.delete("/config/app/live", -1);
		await(() -> config.getDataByServerName("live") == null);
	}

	@Test
	public void createUpdateRemoveByNameAndPath() throws Exception {
		// admin holds no auth, so reading the node made by config throws NoAuthException, while a
		// client with the ops digest can read it.
		assertTrue(config.create("made", "a"));
		assertThrows(KeeperException.NoAuthException.class, () -> admin.getData("/config/app/made", false, null));
		ZooKeeper owner = new ZooKeeper(hosts, 30000, e -> {
		});
		owner.addAuthInfo("digest", "ops:secret".getBytes());
		assertEquals("a", new String(owner.getData("/config/app/made", false, null)));
		owner.close();
		assertTrue(config.update("made", "b"));
		assertEquals("b", config.getData("/config/app/made"));
		assertTrue(config.remove("made"));
		assertNull(admin.exists("/config/app/made", false));

		assertTrue(config.createByPath("/config/app/bypath", "x"));
		assertTrue(config.updateByPath("/config/app/bypath", "y"));
		assertEquals("y", config.getData("/config/app/bypath"));
		assertTrue(config.removeByPath("/config/app/bypath"));
		assertNull(admin.exists("/config/app/bypath", false));

		// Empty names or paths return false and write a log line to stderr, captured here.
		String log = stderrOf(() -> {
			assertFalse(config.create("", "a"));
			assertFalse(config.createByPath("", "a"));
		});
		assertTrue(log.contains("create/params|serverName won't be null or ''"));
		assertTrue(log.contains("createByPath/params|path won't be null or ''"));
	}

	@Test
	public void listFindAndDeleteRootConfig() throws Exception {
		config.createByPath("/config/tree", "");
		config.createByPath("/config/tree/alpha", "1");
		config.createByPath("/config/tree/beta", "2");
		List children = config.getChildConfigs("tree", "config");
		assertEquals(2, children.size());
		// Name matching picks alpha for alp but not beta; the result carries name, value and full
		// path.
		List found = config.getConfigsByName("alp", "config/tree");
		assertEquals(1, found.size());
		EquNode node = (EquNode) found.get(0);
		assertEquals("alpha", node.getName());
		assertEquals("1", node.getValue());
		assertEquals("/config/tree/alpha", node.getPath());
		// The node is removed together with its children, since exists then finds nothing.
		assertTrue(config.deleteRootConfig("tree", "config"));
		assertNull(admin.exists("/config/tree", false));
	}

	@Test
	public void unreachableServerReadsFromLocalFile() throws Exception {
		int closedPort;
		// Binding port 0 and closing the socket leaves a port that nothing listens on.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		localFile.writeKeyValue("/config/app/offline", "v", null);
		ServerConfig.getInstance().getConfigure().setProperty("zooKeeperHosts", "127.0.0.1:" + closedPort);
		ZooKeeperConfiguration offline = new ZooKeeperConfiguration();
		String log;
		try {
			log = stderrOf(() -> offline.connect("app"));
			// A non-numeric port makes connect return false.
			ServerConfig.getInstance().getConfigure().setProperty("zooKeeperHosts", "127.0.0.1:port");
			assertFalse(new ZooKeeperConfiguration().connect("app"));
		} finally {
			// Restores the real hosts so later tests, and the reconnect below, reach the server.
			ServerConfig.getInstance().getConfigure().setProperty("zooKeeperHosts", hosts);
		}
		assertTrue(log.contains("连接不到zooKeeper服务器:127.0.0.1:" + closedPort));
		// While disconnected, reads fall back to the local file.
		assertEquals("v", offline.getString("offline"));
		assertEquals("v", offline.getData("/config/app/offline"));
		assertTrue(offline.connect("app"));
		assertTrue(offline.judgeConnection());
	}

	@Test
	public void expiredSessionReconnectsAndReloads() throws Exception {
		// The session is closed and the data changed behind it; a simulated Expired event must
		// then reconnect and reload, so new is read.
		config.close();
		admin.setData("/config/app/expire", "new".getBytes(), -1);
		config.process(new WatchedEvent(EventType.None, KeeperState.Expired, null));
		assertEquals("new", config.getDataByServerName("expire"));
	}

	@Test
	public void appConnectOpensSessionAndHandleBlocks() throws Exception {
		// Snapshot of session ids; the await passes once App's connection adds a new one.
		Set<Long> before = new HashSet<Long>(server.getZKDatabase().getSessionWithTimeOuts().keySet());
		App app = new App();
		app.connect(hosts);
		await(() -> !before.containsAll(server.getZKDatabase().getSessionWithTimeOuts().keySet()));
		Thread handler = new Thread(() -> {
			try {
				app.handle();
			} catch (InterruptedException e) {
			}
		});
		handler.start();
		// After 300 ms handle must still be blocking; the interrupt then ends it.
		handler.join(300);
		assertTrue(handler.isAlive());
		handler.interrupt();
	}
}
