/*
 * Connects the app to an MQTT broker and lets the rest of the app publish status messages and
 * subscribe to its topics through static methods. The constructor must run first: it reads the
 * customer id, device id and broker URL from shared preferences, and creates the shared client
 * with in-memory persistence and a callback. It then starts connecting on a separate thread. Every
 * static method reads the state the constructor stored. Client ids and subscription topics share
 * one prefix form, so the client's own topics follow from its id.
 */
package app.mqtt;

import tasks.DisconnectTask;

import connection.ConnectTask;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.internal.ads.mF;
import com.nathnetwork.blmtv.R;
import com.nathnetwork.blmtv.encryption.Encrypt;
import com.nathnetwork.blmtv.util.Methods;
import com.nathnetwork.blmtv.util.OTRApp;

import handlers.DelayedAction;
import handlers.PublishTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;

import profiles.ProfileReader;

public final class MqttConnector {

	/**
	 * Stays null until a constructor call succeeds; publishMessage checks for null and a live
	 * connection, subscribeTopics does not.
	 */
	public static MqttClient client;
	/**
	 * profile and appName are only assigned when isTimeout is false, so after a timeout-mode
	 * construction they keep their earlier values.
	 */
	public static String mqttUrl = "", profile = "", appName = "", customerId = "", deviceId = "";
	public static SharedPreferences prefs = null;
	/**
	 * A no-argument Handler binds to the Looper of the thread that first initializes this class.
	 */
	public final static Handler handler = new Handler();

	/**
	 * Creates the MQTT client and starts connecting on a background thread.
	 * 
	 * @param ctx       The Activity context.
	 * @param isTimeout When true, the client id and topics leave out the profile name.
	 */
	public MqttConnector(Activity ctx, boolean isTimeout) {

		// buildClientInfo reads prefs, so it needs a constructor call to have happened first.
		prefs = ctx.getSharedPreferences("com.nathnetwork.blmtv", Context.MODE_PRIVATE);

		customerId = prefs.getString("customerid", null);
		deviceId = prefs.getString("did", null);
		mqttUrl = prefs.getString("mqtt_url", null);

		String clientId;
		// With customerId "c1", profile "bob" and deviceId "d9", the id is "c1/d9" in timeout mode
		// and "c1/bob/d9" otherwise; subscribeTopics uses the same prefixes.
		if (isTimeout) {
			clientId = customerId + "/" + deviceId;
		} else {
			profile = getUsername(ctx);
			appName = OTRApp.appContext.getString(R.string.app_name).replaceAll(" ", "");
			clientId = customerId + "/" + profile + "/" + deviceId;
		}

		try {
			// In-flight message state is held only in memory and is lost when the process ends.
			MemoryPersistence persistentStore = new MemoryPersistence();
			client = new MqttClient(mqttUrl, clientId, persistentStore);
			client.setCallback(new MqttCallbackHandler(this, ctx, isTimeout));
			Log.d("XCIPTV_TAG", "Connection Trying.....connect called");
			// The constructor returns before the connection exists, and publishMessage drops
			// messages until the client reports it is connected.
			new Thread(new ConnectTask(ctx, isTimeout)).start();
		} catch (Exception e) {
			Log.e("XCIPTV_TAG", "MQTT client not created", e);
		}
	}

	/**
	 * Reports the removal of the player settings on the given topic, clears them
	 * and runs a follow-up action after five seconds.
	 */
	public static void removePlayerSettings(MqttConnector connector, Context context, String topic) {
		publishMessage("Player settings has been removed", topic);
		Methods.resetPlayerSettings(OTRApp.appContext);
		new Handler(Looper.getMainLooper()).postDelayed(new DelayedAction(context, 4), 5000);
	}

	/**
	 * Signals the client is disconnecting.
	 */
	public static void disconnectFromApp() {
		Log.d("XCIPTV_TAG", "disconnectFromApp called------------------------------------");
		// For example "c1:d9---disconnected".
		String reply = customerId + ":" + deviceId + "---disconnected";
		publishMessage(reply, "client/status/android");
		// The publish runs on its own thread, so only this 300 ms delay separates it from
		// DisconnectTask.
		new Handler(Looper.getMainLooper()).postDelayed(new DisconnectTask(1), 300);
	}

	public static String buildClientInfo(Context ctx) {
		String ipAddress = "";
		// The ip field is an empty string when no address has been stored.
		if (prefs.contains("public_ip_address"))
			ipAddress = prefs.getString("public_ip_address", null);
		String userAgent = "";
		try {
			// The value may be null if the property is unset; org.json's put with a null value
			// leaves the key out.
			userAgent = System.getProperty("http.agent");
		} catch (Exception ignored) {
		}

		JSONObject info = new JSONObject();
		try {
			info.put("appname", OTRApp.appContext.getString(R.string.app_name));
			info.put("username", getUsername(ctx));
			info.put("ver", "v7.0-1001");
			info.put("uid", prefs.getString("did", null));
			info.put("cid", prefs.getString("customerid", null));
			info.put("ip", ipAddress);
			info.put("agent", userAgent);
			info.put("player_agent", prefs.getString("agent", null));
			info.put("package", "com.nathnetwork.blmtv");
			info.put("os_ver", Build.VERSION.RELEASE);
			info.put("model", (Build.MANUFACTURER + "-" + Build.MODEL));
			// Formatted in the device's default time zone and locale.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar cal = Calendar.getInstance();
			info.put("time", df.format(cal.getTime()));
		} catch (JSONException ignored) {
		}
		// A JSONException is swallowed, so the string may describe a partly filled object.
		return String.valueOf(info);
	}

	public static String getUsername(Context ctx) {
		try (ProfileReader reader = new ProfileReader(ctx, 0)) {
			String user = mF.C().c("ORT_PROFILE", "Default (XC)");
			// The stored username is encrypted and is decrypted before it is returned; the reader
			// is closed by try-with-resources.
			return Encrypt.decrypt(reader.getProfile(user).username);
		}
	}

	public static void publishMessage(String msg, String topic) {
		// Messages are not queued; they are discarded while disconnected.
		if (client != null && client.isConnected()) {
			new Thread(new PublishTask(27, msg, topic)).start();
		}
	}

	public static void scheduleReconnect(Context context) {
		Log.d("XCIPTV_TAG", "MQTT Client Reconnect Trying--------------------------------");
		// Each call posts one more action on the shared handler, so repeated calls queue repeated
		// attempts.
		handler.postDelayed(new DelayedAction(context, 1), 5000);
	}

	public static void subscribeTopics(boolean isTimeout) {
		try {
			if (isTimeout) {
				// "#" matches every subtopic under this client's prefix.
				client.subscribe(customerId + "/" + deviceId + "/#");
			} else {
				String name = OTRApp.appContext.getString(R.string.app_name);
				name = name.replaceAll(" ", "");
				client.subscribe(customerId + "/" + profile + "/" + deviceId + "/#");
				// Spaces are removed from the app name, so "My App" gives "c1/ann/MyApp".
				client.subscribe(customerId + "/ann/" + name);
			}
		} catch (MqttException ignored) {
		}
	}

}
