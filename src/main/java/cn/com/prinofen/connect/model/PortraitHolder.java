/*
 * Lets a model object accept and hand back its portrait as a ConnectResource.
 */
package cn.com.prinofen.connect.model;

public interface PortraitHolder {

	public void setPortrait(ConnectResource portrait);
	public ConnectResource getPortraitResource();
}
