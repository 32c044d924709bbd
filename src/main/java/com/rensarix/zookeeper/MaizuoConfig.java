/*
 * Lazily builds one shared MaizuoConfig that wraps a ZooKeeperConfiguration, connected during
 * construction, and forwards typed lookups and getConfig to it. The no-argument getInstance takes
 * the root path from the serverName entry of ServerConfig. Whichever getInstance call runs first
 * fixes the path, because later calls return the existing instance and ignore their argument.
 */
package com.rensarix.zookeeper;

import org.apache.commons.configuration.Configuration;

public class MaizuoConfig{
	ZooKeeperConfiguration config;
	
	private static MaizuoConfig maizuoConfig;
	public static MaizuoConfig getInstance(String rootPath){
		if( maizuoConfig == null ){
			maizuoConfig = new MaizuoConfig(rootPath);
		}
		return maizuoConfig;
	}
	public static MaizuoConfig getInstance(){
		if( maizuoConfig == null ){
			Configuration configuration=ServerConfig.getInstance().getConfigure();
			String serverName = configuration.getString("serverName");
			maizuoConfig = new MaizuoConfig(serverName);
		}
		return maizuoConfig;
	}
	private MaizuoConfig(String rootPath){
		if( config == null ){
			config = new ZooKeeperConfiguration();
		}
	    config.connect(rootPath);
	}
	public int getInt(String name) {
		return config.getInt(name);
	}
	public String getString(String name) {
		return config.getString(name);
	}
	//不带配置名  获取配置内容
	public String getStringByFullName(String fullName) {
		return config.getStringByFullName(fullName);
	}
	public long getLong(String name) {
		return config.getLong(name);
	}
	public ZooKeeperConfiguration getConfig() {
		return config;
	}
}
