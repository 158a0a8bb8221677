/*
 * Connects the shared MqttConnector client, subscribes with the timeout flag, and publishes the
 * client info on client/status/android. Any MqttException in these steps schedules a reconnect
 * instead.
 */
package connection;

import android.app.Activity;

import app.mqtt.MqttConnector;

import org.eclipse.paho.client.mqttv3.MqttException;

public class ConnectTask implements Runnable {

	private final Activity ctx;
	private final boolean isTimeout;

	public ConnectTask(Activity ctx, boolean isTimeout) {
		this.ctx = ctx;
		this.isTimeout = isTimeout;
	}

	@Override
	public void run() {
		try {
			MqttConnector.client.connect();
			MqttConnector.subscribeTopics(isTimeout);
			// This runs last, so the status message shows that the client is connected and
			// subscribed; the tests wait for it.
			MqttConnector.publishMessage(MqttConnector.buildClientInfo(ctx), "client/status/android");
		} catch (MqttException e) {
			MqttConnector.scheduleReconnect(ctx);
		}
	}
}
