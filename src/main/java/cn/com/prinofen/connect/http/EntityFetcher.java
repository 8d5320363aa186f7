/*
 * Abstracts a single fetch that turns a URI into an HTTP entity.
 */
package cn.com.prinofen.connect.http;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpEntity;

public abstract interface EntityFetcher {
	
	public abstract HttpEntity fetch(URI uri) throws IOException;
		
}
