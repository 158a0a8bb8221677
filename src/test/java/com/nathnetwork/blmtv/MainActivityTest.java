/*
 * Runs Robolectric tests of the app against a live MQTT broker on localhost port 1883. Each test
 * seeds the preferences and two profile rows. An observer client subscribed to every topic records
 * each message as its topic, a space and its payload, and tests wait for the entries they expect.
 * MqttConnector's client is static and outlives each test, so tearDown disconnects it.
 */
package com.nathnetwork.blmtv;

import static java.util.concurrent.TimeUnit.*;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.content.SharedPreferences;
import app.mqtt.MqttConnector;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.eclipse.paho.client.mqttv3.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import profiles.ProfileReader;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * A reply on a command's topic is recorded as that topic followed by REMOVED, whose leading
	 * space comes from the topic-space-payload format.
	 */
	static final String URL = "tcp://127.0.0.1:1883", REMOVED = " Player settings has been removed";
	/**
	 * This list is synchronized because Paho adds to it on its own thread while the test thread
	 * reads it.
	 */
	final List<String> messages = Collections.synchronizedList(new ArrayList<>());
	SharedPreferences prefs;
	MqttClient observer;

	@Before
	public void setUp() throws Exception {
		prefs = getApplication().getSharedPreferences("com.nathnetwork.blmtv", 0);
		// mqtt_url points the app at the local broker, and agent is the value that the remove
		// command clears.
		prefs.edit().putString("customerid", "c1").putString("did", "d9").putString("mqtt_url", URL).putString("agent", "exo").commit();
		try (ProfileReader reader = new ProfileReader(getApplication(), 0)) {
			reader.getWritableDatabase().execSQL("INSERT INTO profiles VALUES (?, ?), (?, ?)",
					new Object[] { "Default (XC)", "YWxpY2U=", "kids", "Ym9i" });
		}
		observer = new MqttClient(URL, "observer", null);
		observer.connect();
		// The # filter matches every topic, including the app's own status messages and replies.
		observer.subscribe("#", (topic, message) -> messages.add(topic + " " + message));
	}

	@After
	public void tearDown() throws Exception {
		observer.disconnect();
		if (MqttConnector.client.isConnected())
			MqttConnector.client.disconnect();
		// Clearing the profile selector keeps usernameOfTheCurrentProfile from changing the
		// username seen by later tests.
		System.clearProperty("ORT_PROFILE");
	}

	/**
	 * Polls up to 100 times at 100 ms, about ten seconds, then asserts once more, so a condition
	 * that is still false fails the test.
	 */
	static void await(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(condition.getAsBoolean());
	}

	ActivityController<MainActivity> start() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Once the status JSON arrives, ConnectTask has finished connecting and subscribing, so
		// commands sent after this are received.
		await(() -> messages.stream().anyMatch(m -> m.startsWith("client/status/android {")));
		return controller;
	}

	void send(String topic, String text) throws Exception {
		observer.publish(topic, new MqttMessage(text.getBytes()));
	}

	void assertAnswered(String topic) throws Exception {
		send(topic, "remove_player_settings");
		await(() -> messages.contains(topic + REMOVED));
	}

	@Test
	public void startsConnectsAndSubscribes() throws Exception {
		start();
		// The client id is the customer id, the current profile's username and the device id,
		// joined by slashes.
		assertEquals("c1/alice/d9", MqttConnector.client.getClientId());
		// The app also answers on a topic that carries neither this username nor the device id.
		assertAnswered("c1/ann/BLMTV");
	}

	@Test
	public void timeoutModeLeavesOutTheProfile() throws Exception {
		new MqttConnector(Robolectric.buildActivity(MainActivity.class).get(), true);
		await(() -> MqttConnector.client.isConnected());
		// With the timeout flag on, the username is left out of the client id.
		assertEquals("c1/d9", MqttConnector.client.getClientId());
		assertAnswered("c1/d9/x");
	}

	@Test
	public void removePlayerSettingsCommand() throws Exception {
		MainActivity activity = start().get();
		send("c1/alice/d9/cmd", "hello");
		assertAnswered("c1/alice/d9/cmd");
		// Exactly one reply is expected: the earlier hello payload must not produce one.
		assertEquals(1, Collections.frequency(messages, "c1/alice/d9/cmd" + REMOVED));
		// The command removed the stored agent, so the client info no longer has player_agent.
		assertFalse(MqttConnector.buildClientInfo(activity).contains("player_agent"));
		assertFalse(activity.isFinishing());
		// The activity finishes only after a delay on the main looper, so the test checks it
		// before and after advancing five seconds.
		idleMainLooper(5, SECONDS);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void clientInfo() throws Exception {
		JSONObject info = new JSONObject(MqttConnector.buildClientInfo(start().get()));
		// ip comes back empty here, which gives the trailing space.
		assertEquals("BLM TV alice c1 d9 exo ", info.get("appname") + " " + info.get("username") + " " + info.get("cid") + " "
				+ info.get("uid") + " " + info.get("player_agent") + " " + info.get("ip"));
	}

	@Test
	public void usernameOfTheCurrentProfile() {
		System.setProperty("ORT_PROFILE", "kids");
		// With ORT_PROFILE set to kids, the username comes from the kids row instead of the
		// default profile.
		assertEquals("bob", MqttConnector.getUsername(getApplication()));
	}

	@Test
	public void publishesWhenConnected() throws Exception {
		start();
		MqttConnector.publishMessage("sent", "t/6");
		await(() -> messages.contains("t/6 sent"));
	}

	@Test
	public void destroyPublishesDisconnectedThenDisconnects() throws Exception {
		start().destroy();
		// The disconnected status is the customer id and the device id joined by a colon, followed
		// by a fixed suffix.
		await(() -> messages.contains("client/status/android c1:d9---disconnected"));
		// The disconnect itself runs later on the main looper, so the looper is advanced before
		// the check.
		idleMainLooper(300, MILLISECONDS);
		assertFalse(MqttConnector.client.isConnected());
	}

	@Test
	public void reconnectsAfterAFailedConnectAndALostConnection() throws Exception {
		// Port 1 refuses the connection, so the first connect fails and a reconnect is scheduled.
		prefs.edit().putString("mqtt_url", "tcp://127.0.0.1:1").commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		Thread.sleep(1000);
		prefs.edit().putString("mqtt_url", URL).commit();
		// Running the delayed reconnect after the URL is restored lets it reach the broker.
		idleMainLooper(5, SECONDS);
		await(() -> MqttConnector.client.isConnected());
		new MqttClient(URL, "c1/alice/d9", null).connect(); // same client id: the broker drops the app
		await(() -> !MqttConnector.client.isConnected());
		// Runs the reconnect that connectionLost scheduled after the broker dropped the app.
		idleMainLooper(5, SECONDS);
		await(() -> MqttConnector.client.isConnected());
	}
}
