/*
 * Callback with a single hook, onRefresh, for a listener to be told to refresh.
 */
package cn.com.prinofen.connect.api;

public interface ResourceListener {
    void onRefresh();
}
