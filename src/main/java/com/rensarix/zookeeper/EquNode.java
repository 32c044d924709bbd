/*
 * Value holder for one configuration entry; all four fields are set only by the constructor and
 * read back through getters, with no setters.
 */
package com.rensarix.zookeeper;

/**
 * 配置项节点: getChildConfigs 和 getConfigsByName 返回的列表元素。
 */
public class EquNode {

	private String name;

	private String value;

	/**
	 * Full node path, for example /config/tree/alpha in the tests.
	 */
	private String path;

	private String parent;

	public EquNode(String name, String value, String path, String parent) {
		this.name = name;
		this.value = value;
		this.path = path;
		this.parent = parent;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getPath() {
		return path;
	}

	public String getParent() {
		return parent;
	}
}
