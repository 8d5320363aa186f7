/*
 * Reads one JSON reply object in the constructor: it creates a T by reflection, reads the Created
 * flag, hands the value under T's type name to T.parse, and turns an Error object into a thrown
 * PrinofenException. Other keys are skipped, so isCreated and getResult only return what the
 * constructor stored.
 */
package cn.com.prinofen.connect.model;

import java.io.IOException;
import java.net.SocketException;

import com.google.gson.stream.JsonReader;
import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.parse.Parsable;

public final class ResponseParser<T extends Parsable> implements Typed {

	private T result;
	private boolean created;

	public ResponseParser(JsonReader json, Class<T> parserClass) throws PrinofenException {
		try {
			
			json.beginObject();
			this.result = parserClass.newInstance();
	        while (json.hasNext()) {
	            String name = json.nextName();
	            if (name.equals("Created")) {
                	// Created is read as a string and only the exact text true sets it; a JSON
                	// boolean there makes nextString throw IllegalStateException, reported as
                	// PARSE_ERROR.
                	this.created = json.nextString().equals("true");
                } else if (name.equals(this.result.getTypeName())) {
                	this.result.parse(json);
                } else if (name.equals("Error")) {
                	ErrorResponse errorResponse = new ErrorResponse(json);
                	throw new PrinofenException(errorResponse.getErrorCode(), 
                			errorResponse.getErrorDesc(), "PostResult");
                } else {
                	json.skipValue();
                }
	        }
	        json.endObject();

		} catch (SocketException se) {
			throw new PrinofenException(PrinofenException.SOCKETTIMEOUT_EXCEPTION, se.getMessage(), "操作失败，请重试");
		} catch (IllegalAccessException iae) {
			// When T can't be instantiated the failure is only printed, the constructor returns
			// normally and getResult yields null.
			iae.printStackTrace();
		} catch (InstantiationException ie) {
			ie.printStackTrace();
		}  catch (PrinofenException fe) {
			fe.printStackTrace();
			// The caller's close is skipped by the throw, so the reply is closed here and its
			// connection goes back to the pool.
			try {
				json.close();
			} catch (IOException ce) {
				ce.printStackTrace();
			}
			throw fe;
		} catch (IOException ie) {
			throw new PrinofenException(PrinofenException.PARSE_ERROR, ie.getMessage(), "PostResult");
		} catch (IllegalStateException e) {
			e.printStackTrace();
			throw new PrinofenException(PrinofenException.PARSE_ERROR, e.getMessage(), "PostResult");
		}
	}

	public final boolean isCreated() {
		return this.created;
	}
	
	public final T getResult() {
		return this.result;
	}

}
