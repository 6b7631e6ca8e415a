/*
 * Generic holder that Gson fills from the result field of a reply's data.
 */
package com.evrovan.game.common.network;

/**
 * data of the form {"result": ...}.
 */
public class ResultWrapper<T> {
    private T result;

    public T getResult() {
        return result;
    }
}
