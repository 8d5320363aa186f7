package cn.com.prinofen.connect.data;

// Marker interface.
public interface ResourceKey {
}
