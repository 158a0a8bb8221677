/*
 * Publishes one text message to one topic on the shared MqttConnector client. The text is encoded
 * with the platform's default charset, and a failed publish is dropped without notice.
 */
package handlers;

import app.mqtt.MqttConnector;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class PublishTask implements Runnable {

	private final String msg, topic;

	public PublishTask(int task, String msg, String topic) {
		this.msg = msg;
		this.topic = topic;
	}

	@Override
	public void run() {
		try {
			MqttConnector.client.publish(topic, new MqttMessage(msg.getBytes()));
		} catch (MqttException ignored) {
		}
	}
}
