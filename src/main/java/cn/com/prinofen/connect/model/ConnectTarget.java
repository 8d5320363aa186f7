package cn.com.prinofen.connect.model;

import java.net.URI;

/**
 * <code>ConnectTarget</code> 用于描述服务器.
 * 提供一个初始化方式和获取服务器地址和端口的方法.
 */
public final class ConnectTarget {
	
	private URI uri;
	private int port;
	private String remark;
	private String name;
	private String path;
	
	/**
	 * 唯一初始化方法.
	 * @param port 端口
	 * @param uri 地址
	 * @param name 名称
	 * @param path 路径
	 */
	public ConnectTarget(int port, URI uri, String name, String path) {
		this.port = port;
		this.remark = null;
		this.uri = uri;
		this.name = name;
		this.path = path;
	}
	
	/**
	 * The port is stored apart from the URI and is never read from or checked against it. Neither
	 * value is validated.
	 */
	public final int getPort() {
		return port;
	}
	
	public final URI getUri() {
		return uri;
	}
	
	public final String getName() {
		return this.name;
	}
	
	public final String getPath() {
		return this.path;
	}
}
