/*
 * Unchecked exception for a server response failure, created with no message.
 */
package cn.com.prinofen.connect.error;

/**
 * 服务器响应异常
 *
 */
public final class ResponseException extends PrinofenException
{
    protected ResponseException()
    {
    	super(null);
    }
}
