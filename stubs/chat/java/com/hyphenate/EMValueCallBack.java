// Stand-in for the chat SDK's EMValueCallBack: the result of an asynchronous call that returns a value.
package com.hyphenate;

public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
