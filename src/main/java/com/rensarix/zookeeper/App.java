/*
 * Runs a small demo client. main gets the shared MaizuoConfig and prints the configuration data
 * stored under the name "test". It then polls standard input every two seconds until the exact
 * text EXIT is entered, and closes the underlying configuration. main does not call connect or
 * handle: connect opens a separate ZooKeeper session, and handle blocks its calling thread
 * indefinitely.
 */
package com.rensarix.zookeeper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.data.Stat;

public class App {
    private ZooKeeper zooKeeper;
    private final static int SESSION_TIME = 30000;
    private Stat stat = new Stat();
    private volatile List<String> serverList;

    /**
     * 连接zookeeper
     *
     * @param host 地址。
     *             格式为host1:port1,host2:port2
     * @throws IOException          异常
     * @throws InterruptedException 异常
     */
    public void connect(String host) throws IOException, InterruptedException {
        // The watcher ignores every event, so session state changes are not acted on here. The
        // session timeout passed is 30000 ms.
        zooKeeper = new ZooKeeper(host, SESSION_TIME, new Watcher() {

            @Override
            public void process(WatchedEvent event) {

            }
        });
    }

    /**
     * 业务功能
     *
     * @throws InterruptedException 异常
     */
    public void handle() throws InterruptedException {
        // 阻塞主线程
        Thread.sleep(Long.MAX_VALUE);
    }

    /**
     * 获取配置信息.
     */
    public static void main(String[] args) throws Exception {
        MaizuoConfig maizuoConfig = MaizuoConfig.getInstance();
        System.out.println(maizuoConfig.getConfig().getDataByServerName("test"));
        String str = null;
        do {
            Thread.sleep(2000);// 2秒
            BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
            System.out.print("\u8bf7\u8f93\u5165\u9000\u51fa\u6807\u5fd7EXIT\uff1a");
            str = reader.readLine();
        } while (!"EXIT".equals(str));
        maizuoConfig.getConfig().close();
    }
}
