package cn.com.prinofen.connect.model;

import java.net.URI;

/**
 * <code>ConnectTarget</code> 用于描述服务端下发的版本信息.
 * 提供一个初始化方式和获取版本号、下载地址、更新说明和启动页地址的方法.
 */
public final class ConnectTarget {
	
	private URI downloadUri;
	private int version;
	private String remark;
	private String changeLog;
	private String startPageUrl;
	
	/**
	 * 唯一初始化方法.
	 * @param version 版本号
	 * @param downloadUri 下载地址
	 * @param changeLog 更新说明
	 * @param startPageUrl 启动页地址
	 */
	public ConnectTarget(int version, URI downloadUri, String changeLog, String startPageUrl) {
		this.version = version;
		this.remark = null;
		this.downloadUri = downloadUri;
		this.changeLog = changeLog;
		this.startPageUrl = startPageUrl;
	}
	
	/**
	 * The version is stored apart from the download URI and is never read from or checked against
	 * it. Neither value is validated.
	 */
	public final int getVersion() {
		return version;
	}
	
	public final URI getDownloadUri() {
		return downloadUri;
	}
	
	public final String getChangeLog() {
		return this.changeLog;
	}
	
	public final String getStartPageUrl() {
		return this.startPageUrl;
	}
}
