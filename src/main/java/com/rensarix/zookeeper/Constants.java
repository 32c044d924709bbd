/*
 * Holds fixed connection, credential, session-timeout and path values. PropertiesUtils falls back
 * to PROPERTIESPATH when given no path.
 */
package com.rensarix.zookeeper;

public interface Constants {

	String HOSTS = "10.132.39.40:2288";
	 
    String DIGEST = "zoo:PASSWORD_PLACEHOLDER";

	 
    int SESSION_TIME = 30000;

    
    String COMMONDIRE = "/common";

    
    String ROOTPATH = "/config";

	String PROPERTIESPATH = "/tmp/zookeeper.properties";
}
