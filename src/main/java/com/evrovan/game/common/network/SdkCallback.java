/*
 * Adapts Retrofit's two-argument callbacks to the one-argument ones that subclasses implement. A
 * successful status posts the body, anything else posts the failure, both through SoHandler.
 */
package com.evrovan.game.common.network;

import com.evrovan.game.common.utils.SoHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Hands a Retrofit result on as the body or the failure, on the main thread. An HTTP error
 * status counts as a failure.
 */
public abstract class SdkCallback<T> implements Callback<T> {

    public abstract void onResponse(T responseObj);

    public abstract void onFailure(Throwable t);

    @Override
    public void onResponse(Call<T> call, final Response<T> response) {
        // Statuses outside 200–299 take the failure path, so subclasses never receive an error
        // body as a result.
        if (!response.isSuccessful()) {
            onFailure(call, new HttpException(response));
            return;
        }
        SoHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The body can be null, e.g. for an empty reply, so implementations must check it.
                onResponse(response.body());
            }
        });
    }

    @Override
    public void onFailure(Call<T> call, final Throwable t) {
        SoHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                onFailure(t);
            }
        });
    }
}
