package cn.com.prinofen.connect.parse;

import com.google.gson.stream.JsonReader;
import cn.com.prinofen.connect.error.PrinofenException;

/**
 * 可解析的模型
 *
 */
public interface Parsable {
    /**
     * 解析数据
     * @param parser 解析器
     * @throws PrinofenException 数据错误
     */
    void parse(JsonReader parser) throws PrinofenException;
    /**
     * 获取类型名字
     */
    String getTypeName();
}
