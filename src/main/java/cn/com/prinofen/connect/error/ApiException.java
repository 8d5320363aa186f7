/*
 * Carries the code, message and operation of an error the server returned, passing them unchanged
 * to PrinofenException.
 */
package cn.com.prinofen.connect.error;

/**
 * 服务器返回的错误
 */
public class ApiException extends PrinofenException {
    public ApiException(int code, String detailMessage, String detailOperation) {
        super(code, detailMessage, detailOperation);
    }
}
