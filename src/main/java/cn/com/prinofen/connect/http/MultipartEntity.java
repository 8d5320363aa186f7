/*
 * Streams one file as a multipart/form-data body: a header for a part named FileData, the raw
 * bytes of the input stream, then the closing boundary line.
 */
package cn.com.prinofen.connect.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.apache.http.entity.AbstractHttpEntity;

import cn.com.prinofen.connect.error.PrinofenException;

public final class MultipartEntity extends AbstractHttpEntity {

	private InputStream fileStream;
	private String boundary;
	private byte[] fileHeader;
	/**
	 * Nothing in this class assigns preamble or body, so both stay null and writeTo always copies
	 * fileStream.
	 */
	private byte[] preamble;
	private byte[] body;
	private byte[] trailer;
		
	public MultipartEntity(InputStream input, String filename, String encode) {
		super();
		// A random UUID string has 36 characters, so the trailer is 4 + 36 + 2 = 42 bytes; the
		// header opens with CRLF before its boundary line.
		boundary = UUID.randomUUID().toString();
		try {
			String formFileFormat = "\r\n--%1$s\r\nContent-Disposition: form-data; name=\"%2$s\"; filename=\"%3$s\"\r\nContent-Type: application/octet-stream\r\n\r\n";
			fileHeader = String.format(formFileFormat, boundary, "FileData", filename).getBytes(encode);
			trailer = ("\r\n--" + boundary + "--").getBytes(encode);
		} catch (UnsupportedEncodingException e) {
			throw new PrinofenException(0x3c, e.getMessage(), "动态格式错误");
		}
		fileStream = input;
		setContentType(String.format("multipart/form-data; boundary=" + boundary));
	}
	
	@Override
	public InputStream getContent() {
		return null;
	}
	
	/**
	 * Header plus trailer plus whatever fileStream.available() reports; if available throws, the
	 * stack trace is printed and 0 is returned.
	 */
	public long getContentLength() {
		long size = 0;
		try {
			size = (preamble != null ? preamble.length : 0) + fileHeader.length + trailer.length + (body != null ? body.length : 0) + fileStream.available();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return size;
	}
	
	public boolean isRepeatable() {
		return false;
	}
	
	public boolean isStreaming() {
		return false;
	}
	
	/**
	 * Copies the stream in 4096-byte chunks until read returns -1, then writes the trailer; the
	 * input stream is left open.
	 */
	public void writeTo(OutputStream outputstream) throws IOException {
		if (preamble != null) {
			outputstream.write(preamble);
		}
		outputstream.write(fileHeader);
		if (body != null && body.length > 0) {
			outputstream.write(body);
		} else {
			byte[] loadBuffer = new byte[4096];
			int loadLength;
			while ((loadLength = fileStream.read(loadBuffer)) != -1) {
				outputstream.write(loadBuffer, 0, loadLength);
			}
		}
		outputstream.write(trailer);
		outputstream.flush();
	}
	
}
