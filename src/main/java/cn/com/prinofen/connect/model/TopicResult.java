/*
 * Parses a topic reply: inside the outer object, the topic object supplies an id, a feed count, a
 * title passed through HtmlDecoder and an array of Feed objects built from the same reader in
 * turn. Socket, I/O and reader-state errors are rethrown as PrinofenException, and getFeeds
 * returns the parsed list.
 */
package cn.com.prinofen.connect.model;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.stream.JsonReader;
import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.parse.Parsable;
import cn.com.prinofen.connect.util.HtmlDecoder;

public final class TopicResult implements Parsable, Typed {
	/**
	 * Tag passed with the Error, I/O and state exceptions; the socket case passes different text
	 * instead.
	 */
	private static String topicTag = "Topic";
	private int topicId;
	private int feedCount;
	private String title;
	/**
	 * Stays null until a feeds array is read; an empty array gives an empty list.
	 */
	private List feeds;
	
	public final List getFeeds() {
		return this.feeds;
	}

	/**
	 * Keys other than topic and Error are skipped. An Error object is read and thrown as a
	 * PrinofenException carrying its code and description.
	 */
	@Override
	public final void parse(JsonReader json) throws PrinofenException {
		try {
			
			json.beginObject();
	        while (json.hasNext()) {
	            String name = json.nextName();
	            if (name.equals("topic")) {
                	json.beginObject();
                    while (json.hasNext()) {
                        String field = json.nextName();
                        if (field.equals("id")) {
                        	this.topicId = json.nextInt();
                        } else if (field.equals("feedCount")) {
                        	this.feedCount = json.nextInt();
                        } else if (field.equals("title")) {
                        	this.title = HtmlDecoder.decode(json.nextString());
                        } else if (field.equals("feeds")) {
                        	//	数组feeds 
                        	json.beginArray();
                            // The list is built locally and assigned only after endArray, so a
                            // failure partway through leaves any earlier list in place.
                            List result = new ArrayList();
                            while (json.hasNext()) {
                            	// Each Feed must leave the shared reader past its own element, or
                            	// hasNext would not advance to the closing bracket.
                            	result.add(new Feed(json));
                            }
                            json.endArray();
                            this.feeds = result;
                        } else {
                        	json.skipValue();
                        }
                    }
                    json.endObject();
                } else if (name.equals("Error")) {
                	ErrorResponse errorResponse = new ErrorResponse(json);
                	throw new PrinofenException(errorResponse.getErrorCode(), 
                			errorResponse.getErrorDesc(), topicTag);
                } else {
                	json.skipValue();
                }
	        }
	        json.endObject();

		} catch (SocketException se) {
			// SocketException is caught ahead of IOException because it is a subclass; otherwise
			// timeouts would surface as PARSE_ERROR.
			throw new PrinofenException(PrinofenException.SOCKETTIMEOUT_EXCEPTION, se.getMessage(), "操作失败，请重试");
		} catch (IOException ie) {
			throw new PrinofenException(PrinofenException.PARSE_ERROR, ie.getMessage(), topicTag);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			throw new PrinofenException(PrinofenException.PARSE_ERROR, e.getMessage(), topicTag);
		}
	}

	@Override
	public final String getTypeName() {
		// With a null type name, ResponseParser never matches a key to this class, so it only
		// fills itself through its own parse call.
		return null;
	}
}
