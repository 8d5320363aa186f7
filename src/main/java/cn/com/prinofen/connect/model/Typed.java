/*
 * Marker interface adding nothing to ApiResult; ResponseParser and TopicResult implement it.
 */
package cn.com.prinofen.connect.model;

public interface Typed extends ApiResult {

}
