package cn.com.prinofen.connect.model;

/**
 * Marker interface of the results an API call returns.
 */
public interface ApiResult {

}
