package cn.com.prinofen.connect.json;

import java.io.Reader;

/**
 * 流式JSON读取器
 */
public class JsonReader extends com.google.gson.stream.JsonReader {
    public JsonReader(Reader in) {
        super(in);
    }
}
