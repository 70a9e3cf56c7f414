/*
 * Broadcast receiver whose constructor and onReceive do nothing, so any broadcast delivered to it
 * is ignored.
 */
package com.tellelia.doctruyentranhonline.common.threadpool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ThreadPoolReceiver extends BroadcastReceiver {
    public ThreadPoolReceiver() {

    }


    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
