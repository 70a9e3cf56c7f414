/*
 * Callback for when a chapter's download batch ends, with success flag and chapter name.
 */
package com.tellelia.doctruyentranhonline.common.threadpool;

public interface PoolListener {
    void onFinished(boolean isSucess,String chapName);
}
