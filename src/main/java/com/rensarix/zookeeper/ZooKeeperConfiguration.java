/*
 * Caches configuration values from a ZooKeeper tree in a shared static map and in a local
 * properties file, and keeps both current through watch callbacks. connect builds a client and
 * registers digest auth. It then loads the common subtree and the service's own subtree, or walks
 * the whole tree when rootPath is "/". Reads check the map first and then the file, with the
 * service path taking priority over the common path. Create, update and remove calls write
 * straight to ZooKeeper with a digest ACL, and the watch events they trigger reach process, which
 * refreshes or drops the map and file entries. On session expiry, process closes the client and
 * calls connect again with the service name recovered from rootPath.
 */
package com.rensarix.zookeeper;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.Watcher.Event.EventType;
import org.apache.zookeeper.Watcher.Event.KeeperState;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.data.ACL;
import org.apache.zookeeper.data.Id;
import org.apache.zookeeper.data.Stat;
import org.apache.zookeeper.server.auth.DigestAuthenticationProvider;

public class ZooKeeperConfiguration implements ZookeeperClientService, Watcher {

	/**
	 * Static and synchronized, so every instance and the ZooKeeper event thread share one cache.
	 * Keys are full node paths such as "/config/app/timeout", and values are node data as Strings.
	 */
	private static final Map<String, Object> nodeList = Collections.synchronizedMap(new HashMap<String, Object>());

	private ZooKeeper zooKeeper;

	/**
	 * Holds the client built in connect. When zooKeeper is still alive, connect skips the build
	 * and reassigns this same instance back to zooKeeper.
	 */
	private ZooKeeper copyZooKeeper;

	/**
	 * The service subtree, made by connect as "/config" plus the service path. The value "/"
	 * switches connect, listenerConfig and listenerConfigChild to whole-tree handling.
	 */
	private String rootPath;

	// common路径(以下以common替代)
	private static String common = "/config/common";

	private String hosts;

	/**
	 * Session timeout in milliseconds, passed to the ZooKeeper constructor.
	 */
	private int SESSION_TIME = 30000;

	// digest 认证信息, connect时从配置项zooKeeperDigest读取
	private String digest;

	// 保存配置的文件
	private PropertiesUtils propUtils = new PropertiesUtils("/tmp/zookeeper.properties");

	/**
	 * Turns a service name into rootPath under "/config", e.g. "app" or "/app" becomes
	 * "/config/app". A client is built only while zooKeeper is null or closed. Returns false for a
	 * blank name or an exception from the constructor.
	 */
	public boolean connect(String serverPath) {
		// With a live client this whole block is skipped, so rootPath and hosts keep their earlier
		// values and the serverPath argument is ignored.
		if (zooKeeper == null || !zooKeeper.getState().isAlive()) {
			if (serverPath != null && !serverPath.startsWith("/")) {
				serverPath = "/" + serverPath;
			}

			// The slash is added before this check, so only a null name fails here; an empty name
			// becomes "/" and gives rootPath "/config/".
			if (StringUtils.isBlank(serverPath)) {
				MaizuoLogUtil.writeLog("52", "52", "", "maizuoConfig", "serverName is null", rootPath, "1", "3");
				return false;
			}

			if (serverPath.charAt(0) != '/')
				serverPath = "/" + serverPath;
			rootPath = "/config" + serverPath;

			try {
				Configuration configuration = ServerConfig.getInstance().getConfigure();
				hosts = configuration.getString("zooKeeperHosts");
				// The digest defaults to an empty string and is used both for addAuthInfo below
				// and for the ACLs built in create and createByPath.
				digest = configuration.getString("zooKeeperDigest", "");
				if (StringUtils.isBlank(hosts)) {
					hosts = "10.132.39.40:2288";
				}
				// The constructor returns before the session is established; connection state
				// events and all watch events passed as this arrive later in process.
				copyZooKeeper = new ZooKeeper(hosts, SESSION_TIME, this);
			} catch (IOException ioEx) {
				MaizuoLogUtil.writeLog("52", "52", "", "maizuoConfig", "zookeeper client connection error!", rootPath,
						"1", "4");
				return false;
			} catch (Exception e) {
				System.out.println("aaaaaaaaa");
				e.printStackTrace();
				return false;
			}
		}

		zooKeeper = copyZooKeeper;

		// Sending the same digest string that create and createByPath turn into ACL ids lets this
		// session pass those ACLs.
		zooKeeper.addAuthInfo("digest", digest.getBytes());

		// getAllNodes reads one level only, the direct children of each path. Common is loaded
		// first, and both land in nodeList, where getString later prefers the service entry.
		if (rootPath != null && !rootPath.equals("/")) {
			getAllNodes(common);
			getAllNodes(rootPath);
		} else if (rootPath != null && rootPath.equals("/")) {
			getRootNodes(rootPath);
		}

		return true;
	}

	/**
	 * 关闭连接
	 * 
	 */
	public void close() {
		// Nulling zooKeeper makes the next connect build a new client; if close is interrupted,
		// the field keeps the old instance.
		try {
			zooKeeper.close();
			zooKeeper = null;
		} catch (InterruptedException e) {
			System.out.println("connection have closed");
		}
	}

	/**
	 * 判断状态
	 * 
	 */
	public boolean judgeConnection() {
		if (zooKeeper.getState().isAlive() && zooKeeper.getState().isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	// 获取新建子节点
	public String setChildWatcher(String path) {
		// Delegates to getCreateNode, whose getChildren call with this also re-arms the one-shot
		// child watch on path.
		return getCreateNode(path);
	}

	// 设置节点的监听
	public void setNodeWatcher(String path) {
		try {
			// exists with true registers the constructor's watcher (this) for create, delete and
			// data events; getChildren then adds a child watch so NodeChildrenChanged arrives for
			// this node.
			Stat stat = zooKeeper.exists(path, true);
			if (stat != null) {
				zooKeeper.getChildren(path, this);
			}
		} catch (KeeperException e) {
			MaizuoLogUtil.writeLog("52", "52", "", "setNodeWatcher", "设置配置项" + path + "监听异常", "", 0L, 1);
		} catch (InterruptedException e) {
			MaizuoLogUtil.writeLog("52", "52", "", "setNodeWatcher/connectLoss", "与服务器断开连接", "", 0L, 1);
		}
	}

	// 获取新创建的子节点 -- 用于循环遍历新增的子节点
	public String getCreateNode(String path) {

		try {

			// Returns the first child, in server order, whose full path is missing from nodeList,
			// so one call yields at most one new child. Example: children ["a","b"] under
			// "/config/app" with "/config/app/a" cached returns "/config/app/b".
			List<String> data = zooKeeper.getChildren(path, this);

			if (data != null && data.size() > 0) {
				if (path.equals("/")) {
					// Maps "/" to "" so children join as "/x" rather than "//x".
					path = "";
				}
				for (String s : data) {
					if (!nodeList.containsKey(path + "/" + s)) {
						// 有新创建的子节点
						return path + "/" + s;
					}
				}
				return null;
			} else {
				return null;
			}

		} catch (KeeperException e) {
			MaizuoLogUtil.writeLog("52", "52", "", "getCreateNode", "获取新建配置信息失败", "", 0L, 1);
			return null;
		} catch (InterruptedException e) {
			MaizuoLogUtil.writeLog("52", "52", "", "getCreateNode/connectLoss", "与服务器断开连接", "", 0L, 1);
			return null;
		}

	}

	/**
	 * 获取谋一个节点下的所有配置项
	 * 
	 * @param path
	 */
	public void getRootNodes(String path) {
		// Depth-first walk that caches every existing node, the starting path included, through
		// getData. getData sets a data watch and writes the file, and each level also gets exists
		// and child watches.
		try {
			List<String> data = null;
			Stat stat = zooKeeper.exists(path, true);
			if (stat != null) {
				nodeList.put(path, getData(path));
				data = zooKeeper.getChildren(path, this, stat);
			}
			if (data != null && data.size() > 0) {
				// The root needs its own join so children become "/x", not "//x".
				if (path.equals("/")) {
					for (String s : data) {
						getRootNodes("/" + s);
					}
				} else {
					for (String s : data) {
						getRootNodes(path + "/" + s);
					}
				}
			}
		} catch (KeeperException e) {
			MaizuoLogUtil.writeLog("52", "52", "", "connect/getRootNodes/readAllNodes", "获取所有配置项信息失败", "", 0L, 1);
		} catch (InterruptedException e) {
			MaizuoLogUtil.writeLog("52", "52", "", "connect/getRootNodes/connectLoss", "与服务器断开连接", "", 0L, 1);
		}

	}

	/**
	 * 获取对应路径下的所有配置项信息，并对每个节点进行监听 取根节点应该调用getDataByServerName
	 * 
	 * @param path
	 */
	public void getAllNodes(String path) {
		// Caches only direct children of path. Each child's data is read with a data watch and
		// mirrored to nodeList and the file. A child that vanishes between getChildren and exists
		// falls back to its file value, if one is present.
		if (path.charAt(0) != '/')
			path = "/" + path;

		try {
			List<String> data = null;
			System.out.println(zooKeeper.getState().toString());
			Stat stat = zooKeeper.exists(path, true);
			if (stat != null)
				data = zooKeeper.getChildren(path, this, stat);
			if (data != null && data.size() > 0) {
				for (String s : data) {
					stat = zooKeeper.exists(path + "/" + s, true);
					if (stat != null) {
						byte[] bytes = zooKeeper.getData(path + "/" + s, this, stat);
						nodeList.put(path + "/" + s, new String(bytes));
						propUtils.writeKeyValue(path + "/" + s, new String(bytes), null);
					} else {
						String val = propUtils.getStrValue(path + "/" + s);
						if (null != val) {
							nodeList.put(path + "/" + s, val);
						}
					}
				}
			}
		} catch (KeeperException e) {
			e.printStackTrace();
			System.out.println("aaa" + e.getMessage());
			// The state is read before closing so the log records the state in which the failure
			// happened.
			String state = zooKeeper == null ? "null" : zooKeeper.getState().toString();
			// After a failure during CONNECTING the client is closed. zooKeeper keeps the closed
			// instance until connect builds a new one.
			if ("CONNECTING".equalsIgnoreCase(state)) {
				try {
					zooKeeper.close();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			MaizuoLogUtil.writeLog("52", "52", "zooKeeper.getState()==" + state, "maizuoConfig",
					"连接不到zooKeeper服务器:" + hosts, rootPath, "1", "-1");
		} catch (InterruptedException e) {
			System.out.println("bb" + e.getMessage());
			String state = zooKeeper == null ? "null" : zooKeeper.getState().toString();
			MaizuoLogUtil.writeLog("52", "52", "zooKeeper.getState()==" + state, "maizuoConfig",
					"连接不到zooKeeper服务器:" + hosts, rootPath, "1", "-1");
		}
	}

	/**
	 * 获取int类型的配置项
	 */
	public int getInt(String str) {
		// A missing or blank value gives 0; a non-numeric value throws NumberFormatException from
		// parseInt.
		String s = getString(str);
		if (!StringUtils.isBlank(s)) {
			return Integer.parseInt(s);
		} else {
			return 0;
		}
	}

	/**
	 * 获取long类型的配置项
	 */
	public long getLong(String str) {
		// Same rules as getInt, with Long.parseLong.
		String s = getString(str);

		if (!StringUtils.isBlank(s)) {
			return Long.parseLong(s);
		} else {
			return 0L;
		}
	}

	/**
	 * 获取String类型的配置项
	 */
	public String getString(String str) {
		// Lookup order for str "timeout" with rootPath "/config/app": the map then the file at
		// "/config/app/timeout", then the map then the file at "/config/common/timeout". If all
		// four miss, the method logs and returns null.
		if (str.charAt(0) != '/') {
			str = "/" + str;
		}
		String key = rootPath + str;
		Object val = nodeList.get(key);
		if (val != null) // rootPath路径下查找
		{
			return val.toString();
		}
		String rootValue = propUtils.getStrValue(key);
		if (null != rootValue) {
			return rootValue;
		}
		key = common + str;
		val = nodeList.get(key);
		if (val != null) // common路径下查找
		{
			return val.toString();
		}

		String commonValue = propUtils.getStrValue(key);
		if (null != commonValue) {
			return commonValue;
		}

		MaizuoLogUtil.writeLog("52", "52", "", "maizuoConfig", rootPath + "配置项" + str + "信息不存在", rootPath, "1", "1");

		return null;
	}

	/**
	 * 输入配置项的绝对路径获取String值
	 * 
	 * @param fullName
	 *            绝对路径 如: fullServerName = /sport/tasks/meeting
	 * @return 配置值
	 */
	public String getStringByFullName(String fullName) {

		// "sport/tasks/meeting" becomes "/config/sport/tasks/meeting". On a cache miss, getData
		// queries the server and caches the result, or falls back to the file.
		if (fullName.charAt(0) != '/') {
			fullName = "/" + fullName;
		}
		fullName = "/config" + fullName;

		Object val = nodeList.get(fullName);

		if (val == null)
			val = getData(fullName);

		return (String) val;
	}

	/**
	 * 获取节点数据，节点不存在或连接不到服务器时从本地配置文件读取
	 */
	public String getData(String str) {
		// Checks existence first so that a missing node goes to the file with a null default, not
		// to an exception. The getData call passes this, which re-arms the data watch that process
		// depends on.
		if (str.charAt(0) != '/')
			str = "/" + str;
		try {
			Stat stat = zooKeeper.exists(str, true);
			if (stat == null) {
				MaizuoLogUtil.writeLog("52", "52", "", "maizuoConfig/getData", rootPath + "配置项" + str + "不存在！",
						rootPath, "1", "1");

				return propUtils.getStrValue(str, null);
			}

			byte[] val = zooKeeper.getData(str, this, stat);

			if (val == null) {
				return null;
			} else {
				// A successful read refreshes both the map and the file, so the file can serve
				// this key later when the server is unreachable.
				nodeList.put(str, new String(val));
				propUtils.writeKeyValue(str, new String(val), null);
				return new String(val);
			}
		} catch (KeeperException e) {
			e.printStackTrace();
			String state = zooKeeper == null ? "null" : zooKeeper.getState().toString();
			MaizuoLogUtil.writeLog("52", "52", "zooKeeper.getState()==" + state, "maizuoConfig",
					"连接不到zooKeeper服务器:" + hosts, rootPath, "1", "-1");
		} catch (InterruptedException e) {
			String state = zooKeeper == null ? "null" : zooKeeper.getState().toString();
			MaizuoLogUtil.writeLog("52", "52", "zooKeeper.getState()==" + state, "maizuoConfig",
					"连接不到zooKeeper服务器:" + hosts, rootPath, "1", "-1");
		}
		// Reached only after an exception; the file copy is the fallback value.
		return propUtils.getStrValue(str, null);
	}

	/**
	 * 输入配置项名称，输出配置值
	 */
	public Object getDataByServerName(String serverName) {

		// Unlike getString, both map lookups come before either file lookup, and no slash is
		// added, so serverName "x" maps to rootPath + "/x".
		if (serverName == null || serverName.equals("")) {
			MaizuoLogUtil.writeLog("52", "52", "", "create/params", "serverName won't be null or ''", rootPath, 0L, 1);
			return null;
		}

		// 先判断路径是否存在
		if (nodeList.containsKey(rootPath + "/" + serverName)) {
			return nodeList.get(rootPath + "/" + serverName);
		} else if (nodeList.containsKey(common + "/" + serverName)) {
			return nodeList.get(common + "/" + serverName);
		}

		String rootValue = propUtils.getStrValue(rootPath + "/" + serverName, null);
		if (null != rootValue) {
			return rootValue;
		}

		String commonValue = propUtils.getStrValue(common + "/" + serverName, null);
		if (null != commonValue) {
			return commonValue;
		}

		return null;
	}

	/**
	 * 输入配置项名称，添加配置项
	 */
	public boolean create(String serverName, Object data) {

		if (serverName == null || serverName.equals("")) {
			MaizuoLogUtil.writeLog("52", "52", "", "create/params", "serverName won't be null or ''", rootPath, 0L, 1);
			return false;
		}

		List<ACL> acls = new ArrayList<ACL>(1);
		try {
			// generateDigest turns the "user:password" digest string into the id form ZooKeeper
			// stores, and the ACL grants that id every permission.
			Id id = new Id("digest", DigestAuthenticationProvider.generateDigest(digest));

			ACL acl = new ACL(ZooDefs.Perms.ALL, id);

			acls.add(acl);
		} catch (NoSuchAlgorithmException e) {
			MaizuoLogUtil.writeLog("52", "52", "", "create/ACL", "实例化管理员用户权限失败", rootPath, 0L, 1);
			return false;
		}

		String path = rootPath + "/" + serverName;

		try {
			// The result is ignored. The call fails fast on a lost connection, and on a missing
			// path it leaves a watch that fires NodeCreated after the create below, which process
			// then caches.
			zooKeeper.exists(path, true);
		} catch (KeeperException e1) {
			MaizuoLogUtil.writeLog("52", "52", "", "create/exists", "配置项" + serverName + "不存在", rootPath, 0L, 1);
			return false;
		} catch (InterruptedException e1) {
			MaizuoLogUtil.writeLog("52", "52", "", "create/exists/connectionLoss", "与服务器连接中断", rootPath, 0L, 1);
			return false;
		}

		try {
			if (data == null)
				data = "";
			byte[] da = null;
			// Non-String data leaves da null, so the node is created without data.
			if (data instanceof String) {
				da = ((String) data).getBytes();
			}
			// Fails with false if the node already exists or its parent is missing, since
			// PERSISTENT create does not build parents.
			zooKeeper.create(path, da, acls, CreateMode.PERSISTENT);
			return true;
		} catch (KeeperException e) {
			MaizuoLogUtil.writeLog("52", "52", "", "create/create", "添加配置项" + serverName + "失败", rootPath, 0L, 1);
			return false;
		} catch (InterruptedException e) {
			MaizuoLogUtil.writeLog("52", "52", "", "create/connectionLoss", "与服务器连接中断", rootPath, 0L, 1);
			return false;
		}
	}

	/**
	 * 输入配置项路径，添加配置项
	 */
	public boolean createByPath(String path, Object data) {
		// Unlike create, the path is used as given, with no rootPath or "/config" prefix.
		if (path == null || path.equals("")) {
			MaizuoLogUtil.writeLog("52", "52", "", "createByPath/params", "path won't be null or ''", rootPath, 0L, 1);
			return false;
		}

		List<ACL> acls = new ArrayList<ACL>(1);
		try {
			Id id = new Id("digest", DigestAuthenticationProvider.generateDigest(digest));

			ACL acl = new ACL(ZooDefs.Perms.ALL, id);

			acls.add(acl);
		} catch (NoSuchAlgorithmException e) {
			MaizuoLogUtil.writeLog("52", "52", "", "createByPath/ACL", "实例化管理员用户权限失败", rootPath, 0L, 1);
			return false;
		}

		try {
			// Same purpose as the exists call in create: a connection check, plus a creation watch
			// on the raw path.
			zooKeeper.exists(path, true);
		} catch (KeeperException e1) {
			MaizuoLogUtil.writeLog("52", "52", "", "createByPath/exists", "配置项路径" + path + "不存在", rootPath, 0L, 1);
			return false;
		} catch (InterruptedException e1) {
			MaizuoLogUtil.writeLog("52", "52", "", "createByPath/exists/connectionLoss", "与服务器连接中断", rootPath, 0L, 1);
			return false;
		}

		try {
			if (data == null)
				data = "";
			byte[] da = null;
			if (data instanceof String) {
				da = ((String) data).getBytes();
			}
			zooKeeper.create(path, da, acls, CreateMode.PERSISTENT);
			return true;
		} catch (KeeperException e) {
			MaizuoLogUtil.writeLog("52", "52", "", "createByPath/create", "添加配置项路径" + path + "失败", rootPath, 0L, 1);
			return false;
		} catch (InterruptedException e) {
			MaizuoLogUtil.writeLog("52", "52", "", "createByPath/connectionLoss", "与服务器连接中断", rootPath, 0L, 1);
			return false;
		}
	}

	/**
	 * 输入配置项名称，删除配置项
	 */
	public boolean remove(String serverName) {

		// A missing node counts as success and returns true.
		Stat stat = null;

		if (serverName == null || serverName.equals("")) {
			MaizuoLogUtil.writeLog("52", "52", "", "remove/params", "serverName won't be null or ''", rootPath, 0L, 1);
			return false;
		}

		String path = rootPath + "/" + serverName;
		try {
			stat = zooKeeper.exists(path, true);
		} catch (KeeperException e) {
			MaizuoLogUtil.writeLog("52", "52", "", "remove/exists", "该路径配置项不存在", rootPath, 0L, 1);
			return false;
		} catch (InterruptedException e) {
			MaizuoLogUtil.writeLog("52", "52", "", "remove/connectionLoss", "与服务器连接中断", rootPath, 0L, 1);
			return false;
		}

		if (stat != null) {
			try {
				// Version -1 matches any version; a node that still has children fails with
				// NotEmpty and returns false.
				zooKeeper.delete(path, -1);
			} catch (Exception e) {
				// The connection state only selects which message is logged; the result is false
				// either way.
				if (judgeConnection()) {
					MaizuoLogUtil.writeLog("52", "52", "", "remove/delete", "删除配置项" + serverName + "失败", rootPath, 0L, 1);
				} else {
					MaizuoLogUtil.writeLog("52", "52", "", "delete/connectionLoss", "与服务器连接中断", rootPath, 0L, 1);
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * 输入配置项路径，删除配置
	 */
	public boolean removeByPath(String path) {
		// Same flow as remove, applied to a raw path.
		Stat stat = null;

		if (path == null || path.equals("")) {
			MaizuoLogUtil.writeLog("52", "52", "", "removeByPath/params", "path won't be null or ''", rootPath, 0L, 1);
			return false;
		}

		try {
			stat = zooKeeper.exists(path, true);
		} catch (KeeperException e) {
			MaizuoLogUtil.writeLog("52", "52", "", "removeByPath/exists", "该路径配置项不存在", rootPath, 0L, 1);
			return false;
		} catch (InterruptedException e) {
			MaizuoLogUtil.writeLog("52", "52", "", "removeByPath/connectionLoss", "与服务器连接中断", rootPath, 0L, 1);
			return false;
		}

		if (stat != null) {
			try {
				zooKeeper.delete(path, -1);
			} catch (Exception e) {
				if (judgeConnection()) {
					MaizuoLogUtil.writeLog("52", "52", "", "removeByPath/delete", "删除配置项路径" + path + "失败", rootPath, 0L, 1);
				} else {
					MaizuoLogUtil.writeLog("52", "52", "", "delete/connectionLoss", "与服务器连接中断", rootPath, 0L, 1);
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * 更新配置项
	 */
	public boolean update(String serverName, Object data) {

		// The cache is not written here. The exists watch set below fires NodeDataChanged after
		// setData, and process then refreshes the map and the file.
		Stat stat = null;

		if (serverName == null || serverName.equals("")) {
			MaizuoLogUtil.writeLog("52", "52", "", "update/params", "serverName won't be null or ''", rootPath, 0L, 1);
			return false;
		}

		String path = rootPath + "/" + serverName;

		try {
			stat = zooKeeper.exists(path, true);
		} catch (KeeperException e) {
			MaizuoLogUtil.writeLog("52", "52", "", "update/exists", "该配置项不存在", rootPath, 0L, 1);
			return false;
		} catch (InterruptedException e) {
			MaizuoLogUtil.writeLog("52", "52", "", "update/connectionLoss", "与服务器连接中断", rootPath, 0L, 1);
			return false;
		}

		// A missing node is not created; the method returns true without writing.
		if (stat != null) {
			try {
				if (data == null)
					data = "";
				byte[] da = null;
				if (data instanceof String) {
					da = ((String) data).getBytes();
				}
				zooKeeper.setData(path, da, -1);
			} catch (Exception e) {
				if (judgeConnection()) {
					MaizuoLogUtil.writeLog("52", "52", "", "update/setData", "更新配置项" + serverName + "数据错误", rootPath, 0L, 1);
				} else {
					MaizuoLogUtil.writeLog("52", "52", "", "setData/connectionLoss", "与服务器连接中断", rootPath, 0L, 1);
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * 更新配置项
	 */
	public boolean updateByPath(String path, Object data) {
		// Same flow as update, with the path used as given.
		Stat stat = null;

		if (path == null || path.equals("")) {
			MaizuoLogUtil.writeLog("52", "52", "", "updateByPath/params", "path won't be null or ''", rootPath, 0L, 1);
			return false;
		}

		try {
			stat = zooKeeper.exists(path, true);
		} catch (KeeperException e) {
			MaizuoLogUtil.writeLog("52", "52", "", "updateByPath/exists", "该配置项不存在", rootPath, 0L, 1);
			return false;
		} catch (InterruptedException e) {
			MaizuoLogUtil.writeLog("52", "52", "", "updateByPath/connectionLoss", "与服务器连接中断", rootPath, 0L, 1);
			return false;
		}

		if (stat != null) {
			try {
				if (data == null)
					data = "";
				byte[] da = null;
				if (data instanceof String) {
					da = ((String) data).getBytes();
				}
				zooKeeper.setData(path, da, -1);
			} catch (Exception e) {
				if (judgeConnection()) {
					MaizuoLogUtil.writeLog("52", "52", "", "update/setData", "更新配置项路径" + path + "数据错误", rootPath, 0L, 1);
				} else {
					MaizuoLogUtil.writeLog("52", "52", "", "setData/connectionLoss", "与服务器连接中断", rootPath, 0L, 1);
				}
				return false;
			}
		}

		return true;
	}

	/**
	 * 获取主配置项的下级子配置信息
	 * 
	 * @param serverName
	 *            主配置项 如/sports
	 * @param parentName
	 *            要查询的主配置项父路径 默认 /tasks 但传参时传值 tasks
	 * @return 子配置项信息 EquNode
	 */
	public List getChildConfigs(String serverName, String parentName) {

		// These reads pass no watcher and do not touch nodeList or the file. Example: parentName
		// "tasks" and serverName "sports" read "/tasks/sports". The result is null on any
		// exception and an empty list when there are no children.
		if (serverName == null || serverName.equals("")) {
			MaizuoLogUtil.writeLog("52", "52", "", "getchildConfigs/params", "serverName won't be null or ''", "", 0L,
					1);
			return null;
		}

		List<EquNode> nodes = new ArrayList<EquNode>();
		String path = null;

		if (parentName != null && !parentName.equals(""))
			path = "/" + parentName + "/" + serverName;
		else {
			if (serverName.equals("/")) {
				path = "/";
			} else {
				path = "/" + serverName;
			}
		}
		try {
			List<String> data = zooKeeper.getChildren(path, null);
			if (data != null && data.size() > 0) {
				if (path.equals("/")) {
					path = "";
				}

				for (String s : data) {
					// The new Stat only receives metadata that is then discarded.
					String value = new String(zooKeeper.getData(path + "/" + s, null, new Stat()));
					nodes.add(new EquNode(s, value, path + "/" + s, serverName));
				}
			}

		} catch (Exception e) {
			if (judgeConnection()) {
				MaizuoLogUtil.writeLog("52", "52", "", "getchildConfigs", "获取" + serverName + "子配置项失败", "", 0L, 1);
			} else {
				MaizuoLogUtil.writeLog("52", "52", "", "getchildConfigs/connectionLoss", "与服务器连接中断", "", 0L, 1);
			}
			return null;
		}

		return nodes;
	}

	/**
	 * 删除主配置项
	 */
	public boolean deleteRootConfig(String serverName, String parentName) {
		// Deletes direct children, then the node. A grandchild makes a delete fail with NotEmpty,
		// which returns false after some children may already be gone.
		if (serverName == null || serverName.equals("")) {
			MaizuoLogUtil.writeLog("52", "52", "", "deleteRootConfig/params", "serverName won't be null or ''", "", 0L,
					1);
			return false;
		}

		String path = null;

		if (parentName != null && !parentName.equals(""))
			path = "/" + parentName + "/" + serverName;
		else
			path = "/" + serverName;
		try {
			List<String> data = zooKeeper.getChildren(path, null);
			if (data != null && data.size() > 0) {
				for (String s : data) {
					zooKeeper.delete(path + "/" + s, -1);
				}
			}

			zooKeeper.delete(path, -1);

		} catch (Exception e) {
			if (judgeConnection()) {
				MaizuoLogUtil.writeLog("52", "52", "", "deleteRootConfig", "删除主配置项" + path + "失败", "", 0L, 1);
			} else {
				MaizuoLogUtil.writeLog("52", "52", "", "deleteRootConfig/connectionLoss", "与服务器连接中断", "", 0L, 1);
			}
			return false;
		}
		return true;
	}

	/**
	 * 根据主配置项配置名 和 主配置项名称 查询子配置项
	 * 
	 * @param serverName
	 *            主配置项配置名 /sports
	 * @param parentName
	 *            主配置项名称 /tasks 但在传参时传值 tasks
	 */
	public List getConfigsByName(String serverName, String parentName) {

		// Matches by substring: serverName "ort" selects "sports". A null or empty serverName
		// selects every child.
		if (parentName == null || parentName.equals("")) {
			MaizuoLogUtil.writeLog("52", "52", "", "getConfigsByName/params", "parentName won't be null or ''", "", 0L,
					1);
			return null;
		}

		List<EquNode> nodes = new ArrayList<EquNode>();

		try {
			String path = "/" + parentName;

			List<String> data = zooKeeper.getChildren(path, null);

			if (data != null && data.size() > 0) {
				for (String s : data) {
					if (serverName == null) {
						String value = new String(zooKeeper.getData(path + "/" + s, null, new Stat()));
						nodes.add(new EquNode(s, value, path + "/" + s, parentName));
					} else if (s.contains(serverName)) {
						String value = new String(zooKeeper.getData(path + "/" + s, null, new Stat()));
						nodes.add(new EquNode(s, value, path + "/" + s, parentName));
					}
				}
			}
		} catch (Exception e) {
			if (judgeConnection()) {
				MaizuoLogUtil.writeLog("52", "52", "", "getConfigsByName", "按名查询配置项失败", "", 0L, 1);
			} else {
				MaizuoLogUtil.writeLog("52", "52", "", "getConfigsByName/connectionloss", "与服务连接中断", "", 0L, 1);
			}
			return null;
		}

		return nodes;
	}

	/**
	 * creatNode, updateNode and removeNode change only the in-memory map, not the server or the
	 * file.
	 */
	public void creatNode(String value, String nodePath) {
		nodeList.put(nodePath, value);
	}

	public void removeNode(String nodePath) {
		nodeList.remove(nodePath);
	}

	public void updateNode(String value, String nodePath) {
		nodeList.put(nodePath, value);
	}

	/**
	 * Accepts paths strictly below rootPath or common. With rootPath "/config/app",
	 * "/config/app/x" passes, while "/config/app" and "/config/apple/x" fail thanks to the
	 * trailing slash.
	 */
	private boolean listenerConfig(String path) {
		if (rootPath.equals("/")) {
			return true;
		}

		if (!(path.startsWith(rootPath + "/")) && !(path.startsWith(common + "/"))) {
			return false;
		}

		return true;
	}

	/**
	 * Child events count only for rootPath or common itself, the parents whose children
	 * getAllNodes caches.
	 */
	private boolean listenerConfigChild(String path) {
		if (rootPath.equals("/")) {
			return true;
		}

		if (!(path.equals(rootPath)) && !(path.equals(common))) {
			return false;
		}

		return true;
	}

	/** 事件处理 */
	@SuppressWarnings("unused")
	public void process(WatchedEvent event) {
		// Runs on ZooKeeper's event thread. Watches are one-shot, so each handler below re-reads
		// with a watcher to re-arm it.
		System.out.println("change  node ==========" + event.getPath() + "  " + event.getType());
		KeeperState state = event.getState();
		// Expiry ends every watch. The client is closed and nulled so connect's liveness check
		// builds a new client and reloads the cache.
		if (state == KeeperState.Expired) {
			MaizuoLogUtil.writeLog("52", "52", "", "maizuoConfig", "连接到zooKeeper服务器:" + hosts + " is timeOut!",
					rootPath, "0", "-1");
			if (zooKeeper != null) {
				try {
					zooKeeper.close();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			zooKeeper = null;
			// connect会重新加上"/config"前缀
			this.connect(rootPath.startsWith("/config") ? rootPath.substring("/config".length()) : rootPath);
		} else if (state == KeeperState.Disconnected) {
			MaizuoLogUtil.writeLog("52", "52", "", "maizuoConfig", "zooKeeper服务器:" + hosts + " 已经断开！", rootPath, "1",
					"-1");
		} else if (state == KeeperState.SyncConnected) {
		}

		String nodeName = null;

		// 节点数据改变
		if (event.getType() == EventType.NodeDataChanged && listenerConfig(event.getPath())) {
			nodeName = event.getPath();
			String val = getData(nodeName);
			updateNode(val, event.getPath());
			if (null != propUtils) {
				boolean flag = propUtils.replaceKeyValue(nodeName, val);
				if (!flag) {
					propUtils.writeKeyValue(nodeName, val, null);
				}
			}
			MaizuoLogUtil.writeLog("52", "52", "", "configChange", nodeName + "===" + val, rootPath, "0", "2");
		}
		// 节点被删除
		if (event.getType() == EventType.NodeDeleted && listenerConfig(event.getPath())) {
			nodeName = event.getPath();
			removeNode(nodeName);
			if (null != propUtils) {
				propUtils.deleteKey(nodeName);
			}
			MaizuoLogUtil.writeLog("52", "52", "", "configChange", nodeName + " is deleted ", rootPath, "0", "3");
		}
		// 创建节点
		if (event.getType() == EventType.NodeCreated) {
			String path = event.getPath();
			if (listenerConfig(path)) {
				nodeName = path;
				setNodeWatcher(path);
				String val = getData(event.getPath());
				creatNode(val, event.getPath());
				if (null != propUtils) {
					propUtils.writeKeyValue(nodeName, val, null);
				}
				MaizuoLogUtil.writeLog("52", "52", "", "configChange", nodeName + "===" + val, rootPath, "0", "1");
			}
		}
		// 子节点发生改变
		if (event.getType() == EventType.NodeChildrenChanged) {
			String path = event.getPath();
			if (listenerConfigChild(path)) {
				String childPath = setChildWatcher(path);
				if (childPath != null) {
					String val = getData(childPath);
					creatNode(val, childPath);
					if (null != propUtils) {
						propUtils.writeKeyValue(childPath, val, null);
					}
					MaizuoLogUtil.writeLog("52", "52", "", "configChange", childPath + "===" + val, rootPath, "0", "1");
				}
			}
		}
	}
}
