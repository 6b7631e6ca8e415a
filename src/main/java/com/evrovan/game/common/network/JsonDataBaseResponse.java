/*
 * Gson fills the private fields directly. A reply with no code field leaves code at 0, which reads
 * as success.
 */
package com.evrovan.game.common.network;

/**
 * The server's answer: {"code":int,"msg":String,"data":...}; code 0 is success.
 */
public class JsonDataBaseResponse<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
