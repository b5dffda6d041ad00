/*
 * Callbacks used by initSDK and by the INIT_SUCCESS and INIT_FAILED handler messages.
 */
package com.ck.android.app;

public interface InitResultListener {


    public void InitSuccess();

    public void InitFail();
}
