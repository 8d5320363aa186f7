/*
 * Reads an error object holding ErrorCode and ErrorDesc from a Gson JsonReader positioned at its
 * opening brace, either in the JsonReader constructor or through a later parse call, and keeps
 * both values for the getters; socket, I/O and reader-state errors come back as PrinofenException.
 */
package cn.com.prinofen.connect.model;

import com.google.gson.stream.JsonReader;
import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.parse.Parsable;

import java.io.IOException;
import java.net.SocketException;

public final class ErrorResponse implements Parsable {
	
	private int errorCode;
	private String errorDesc;

	public ErrorResponse() {
		
	}
	
	public ErrorResponse(JsonReader json) throws PrinofenException {
		parse(json);
	}
	
	public final int getErrorCode() {
		return this.errorCode;
	}
	
	@Override
	public final void parse(JsonReader json) throws PrinofenException {
		try {
			
			json.beginObject();
	        while (json.hasNext()) {
	            String name = json.nextName();
	            if (name.equals("ErrorCode")) {
                    this.errorCode = json.nextInt();
                } else if (name.equals("ErrorDesc")) {
                	this.errorDesc = json.nextString();
                } else {
                	// Unknown keys are skipped so the reader stays in step and endObject closes
                	// the same object that beginObject opened.
                	json.skipValue();
                }
	        }
	        json.endObject();

		} catch (SocketException se) {
			// SocketException is caught before IOException because it is a subclass; swapping the
			// two would report timeouts as PARSE_ERROR.
			throw new PrinofenException(PrinofenException.SOCKETTIMEOUT_EXCEPTION, se.getMessage(), "操作失败，请重试");
		} catch (IOException ie) {
			throw new PrinofenException(PrinofenException.PARSE_ERROR, ie.getMessage(), "ErrorMSG");
		} catch (IllegalStateException e) {
			e.printStackTrace();
			throw new PrinofenException(PrinofenException.PARSE_ERROR, e.getMessage(), "ErrorMSG");
		}
	}

	@Override
	public final String getTypeName() {
		return null;
	}

	public final String getErrorDesc() {
		return errorDesc;
	}
}
