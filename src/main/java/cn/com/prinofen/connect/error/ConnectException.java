/*
 * Unchecked exception signalling a failed connection; its constructor passes no message.
 */
package cn.com.prinofen.connect.error;

/**
 * 连接失败异常
 */
public final class ConnectException extends PrinofenException {
    protected ConnectException() {
        super(null);
    }
}
