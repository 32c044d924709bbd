/*
 * Lazily created singleton around a Commons Configuration loaded from server.properties; every
 * caller gets the same mutable Configuration, which the tests change at runtime with setProperty.
 */
package com.rensarix.zookeeper;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * 服务配置: 读取 server.properties (工作目录优先, 其次 classpath)。
 */
public class ServerConfig {

	private static ServerConfig serverConfig;

	private Configuration configure;

	private ServerConfig() {
		try {
			// Loading happens here, and a missing or unreadable file throws
			// ConfigurationException.
			configure = new PropertiesConfiguration("server.properties");
		} catch (ConfigurationException e) {
			e.printStackTrace();
			// Falls back to an empty configuration so getConfigure never returns null; lookups
			// then find no keys.
			configure = new PropertiesConfiguration();
		}
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance.
	 */
	public static synchronized ServerConfig getInstance() {
		if (serverConfig == null) {
			serverConfig = new ServerConfig();
		}
		return serverConfig;
	}

	public Configuration getConfigure() {
		return configure;
	}
}
