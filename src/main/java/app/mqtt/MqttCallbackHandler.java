/*
 * Reacts to events from the Paho client that MqttConnector sets up. A lost connection asks
 * MqttConnector to schedule a reconnect for the held activity. A message whose whole text is
 * remove_player_settings hands its topic to MqttConnector.removePlayerSettings.
 */
package app.mqtt;

import android.app.Activity;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttCallbackHandler implements MqttCallback {

	private final MqttConnector connector;
	private final Activity activity;

	public MqttCallbackHandler(MqttConnector connector, Activity activity, boolean isTimeout) {
		this.connector = connector;
		this.activity = activity;
	}

	@Override
	public void connectionLost(Throwable cause) {
		MqttConnector.scheduleReconnect(activity);
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) {
		// The payload text must match exactly; any other text, on any topic, is ignored.
		if (message.toString().equals("remove_player_settings"))
			MqttConnector.removePlayerSettings(connector, activity, topic);
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
	}
}
