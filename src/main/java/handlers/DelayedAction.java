/*
 * Performs a numbered action on its context, which must be an Activity. Action 1 builds a new
 * MqttConnector with the timeout flag off, action 4 finishes the activity, and any other value
 * does nothing.
 */
package handlers;

import android.app.Activity;
import android.content.Context;

import app.mqtt.MqttConnector;

public class DelayedAction implements Runnable {

	private final Context context;
	private final int action;

	public DelayedAction(Context context, int action) {
		this.context = context;
		this.action = action;
	}

	@Override
	public void run() {
		if (action == 1)
			new MqttConnector((Activity) context, false);
		else if (action == 4)
			((Activity) context).finish();
	}
}
