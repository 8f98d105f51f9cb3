/*
 * Callback interface reporting a request's success, error and progress.
 */
package com.brilezo.cube.net;

public interface ResponseListener {
    void onSuccess(Object responseObject);

    void onError(Exception e);

    void onProgress(Object progress);
}
