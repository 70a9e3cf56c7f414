/*
 * Broadcast receiver whose onReceive is empty, so any intent delivered to it is accepted and
 * ignored.
 */
package com.tellelia.doctruyentranhonline.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
