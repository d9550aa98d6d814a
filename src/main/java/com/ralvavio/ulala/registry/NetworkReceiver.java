/*
 * Broadcast receiver that turns every received intent into one onChanged() call on its listener,
 * ignoring the intent's contents and the context.
 */
package com.ralvavio.ulala.registry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkReceiver extends BroadcastReceiver
{
	public interface ChangeListener {
        void onChanged();
	}

	private final ChangeListener listener;

    public NetworkReceiver(ChangeListener listener) {
        this.listener = listener;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
        // A null listener is allowed; broadcasts are then received and dropped.
        if (listener != null) {
            listener.onChanged();
        }
	}

}
