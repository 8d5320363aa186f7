/*
 * Unchecked exception carrying a numeric code and an operation detail text, used by the model
 * parsers to report network, parse and HTTP-status failures. describe() turns the code and detail
 * into a user-facing string.
 */
package cn.com.prinofen.connect.error;

/**
 * 连接库内部异常
 *
 */
public class PrinofenException extends RuntimeException {
    /**
     * Zero when the one-argument constructor is used, which matches no case in describe().
     */
    private int code;
    /**
     * Stays null with the one-argument constructor, so describe() then returns null.
     */
    private String detail;

    public PrinofenException(String detailMessage) {
        super(detailMessage);
    }
    public PrinofenException(int code, String detailMessage, String detailOperation) {
        super(detailMessage);
        this.detail = detailOperation;
        this.code = code;
    }


    /**
     * 返回此次操作的具体含义
     */
    public final String describe() {
        // Only CONNECT_ERROR and PARSE_ERROR append a fixed suffix to the detail; every other
        // code, including unknown ones, returns the detail unchanged, e.g. code 10 with detail
        // "Author" gives "Author:连接异常，请检查网络".
        switch (this.code) {
            case CONNECT_ERROR:
                return this.detail + ":" + "连接异常，请检查网络";
            case PARSE_ERROR:
                return this.detail + ":" + "数据解析错误";
            case BAD_REQUEST:
                // 400
                return this.detail;
            case UNAUTHORIZED:
                // 401
                return this.detail;
            case ACCESS_FORBIDDEN:
                // 403
                return this.detail;
            case NOT_FOUND:
                // 404
                return this.detail;
            case SERVER_ERROR:
                // 500
                return this.detail;
            case U_R_FORBIDDEN:
                // 502
                return this.detail;
            case SOCKET_EXCEPTION:
                return this.detail;
            case SOCKETTIMEOUT_EXCEPTION:
                return this.detail;
            case PRINOFEN_PARAM_ERROR:
                return this.detail;
            default:
                return this.detail;
        }
    }

    /**
     * The HTTP-style codes reuse status numbers, while the other codes use small values from 10 to
     * 80 that do not collide with them.
     */
    public static final int SERVER_ERROR 			= 500;
    public static final int PARSE_ERROR				= 40;
    public static final int ACCESS_FORBIDDEN 		= 403;
    public static final int BAD_REQUEST  			= 400;
    public static final int NOT_FOUND				= 404;
    public static final int UNAUTHORIZED			= 401;
    public static final int CONNECT_ERROR			= 10;
    public static final int U_R_FORBIDDEN			= 502;
    public static final int SOCKET_EXCEPTION		= 70;
    public static final int SOCKETTIMEOUT_EXCEPTION	= 80;
    public static final int PRINOFEN_PARAM_ERROR		= 30;
}
