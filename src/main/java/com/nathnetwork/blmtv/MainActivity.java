/*
 * Starts an MQTT connection through MqttConnector when the activity is created, with the timeout
 * flag off, and disconnects before the activity is torn down.
 */
package com.nathnetwork.blmtv;

import android.app.Activity;
import android.os.Bundle;

import app.mqtt.MqttConnector;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new MqttConnector(this, false);
	}

	@Override
	protected void onDestroy() {
		MqttConnector.disconnectFromApp();
		super.onDestroy();
	}
}
