/*
 * Disconnects the shared MqttConnector client and ignores any MqttException the disconnect throws.
 */
package tasks;

import app.mqtt.MqttConnector;

import org.eclipse.paho.client.mqttv3.MqttException;

public class DisconnectTask implements Runnable {

	public DisconnectTask(int task) {
	}

	@Override
	public void run() {
		try {
			MqttConnector.client.disconnect();
		} catch (MqttException ignored) {
		}
	}
}
