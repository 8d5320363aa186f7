package cn.com.prinofen.connect.model;

/**
 * Implemented by models that carry a downloadable ConnectResource.
 */
public interface ResourceHolder {

	public ConnectResource getResource();
	public void setResource(ConnectResource resource);
}
