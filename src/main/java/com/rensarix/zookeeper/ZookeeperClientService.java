package com.rensarix.zookeeper;

import java.util.List;

/**
 * zookeeper客户端连接服务。
 */
public interface ZookeeperClientService {

	
	/**
	 * 客户端连接zookeeper.
	 * 
	 * @param host
	 *            服务连接串
	 * @return true 成功。
	 */
	public boolean connect(String host);

	/**
	 * 创建节点.
	 * 
	 * @param nodeName
	 *            配置名。
	 * @return 返回节点名。
	 */
	public String getCreateNode(String nodeName);

	
	/**
	 * 获取配置数据据.
	 * 
	 * @param nodeName
	 *            配置名。
	 * @return 配置内容。
	 */
	public Object getDataByServerName(String nodeName);

	

	/**
	 * 获取配置数据.
	 * 
	 * @param fullName
	 *            全名
	 * @return 获取配置数据。
	 */
	public String getData(String fullName);
	
	
	/**
	 * 创建配置.
	 * 
	 * @param nodeName
	 *            配置名。
	 * @param datas
	 *            配置数。
	 * @return true。
	 */
	public boolean create(String nodeName, Object datas);

	/**
	 * 创建全路径配置.
	 * 
	 * @param fullName
	 *            配置名。
	 * @param datas
	 *            配置内容。
	 * @return true。
	 */
	public boolean createByPath(String fullName, Object datas);

	/**
	 * 删除配置.
	 * 
	 * @param nodeName
	 *            配置。
	 * @return true。
	 */
	public boolean remove(String nodeName);

	/**
	 * 删除配置.
	 * 
	 * @param fullName
	 *            配置名
	 * @return true。
	 */
	public boolean removeByPath(String fullName);

	/**
	 * 修改配置.
	 * 
	 * @param nodeName
	 *            配置名。
	 * @param datas
	 *            配置内容。
	 * @return true。
	 */
	public boolean update(String nodeName, Object datas);

	
	/**
	 * 修改配置.
	 * <p>
	 * 全路径。
	 * 
	 * @param fullName
	 *            全名。
	 * @param datas
	 *            值。
	 * @return true。
	 */
	public boolean updateByPath(String fullName, Object datas);


	/**
	 * 获取配置列表.
	 */
	public List getChildConfigs(String serverName, String path);


	/**
	 * Takes a name and a path separately, like getChildConfigs.
	 */
	public boolean deleteRootConfig(String name, String path);

	/**
	 * Returns a raw List, so the element type is unchecked and callers must cast.
	 */
	public List getConfigsByName(String name, String path);



}
