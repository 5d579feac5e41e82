/*
 * Builds the service with Robolectric, feeds it RemoteMessage objects made from a Bundle, and
 * checks what reaches the notification manager through its shadow. A payload with a "gcm.n.body"
 * key is read as a notification message. A payload with only plain keys is data-only.
 */
package io.syremex.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * MyFirebaseMessagingService turns a notification message into a posted notification and ignores
 * data-only messages.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

	private MyFirebaseMessagingService service;

	private NotificationManager notificationManager;

	@Before
	public void startService() {
		// setupService creates the service and runs its onCreate, so its context and system
		// services are ready before each case.
		service = Robolectric.setupService(MyFirebaseMessagingService.class);
		// The manager is taken from the service's own context, so its shadow records what the
		// service posts.
		notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void messageWithBodyPostsReminder() {
		Bundle payload = new Bundle();
		payload.putString("gcm.n.body", "hello");

		service.onMessageReceived(new RemoteMessage(payload));

		ShadowNotificationManager shadow = shadowOf(notificationManager);
		assertEquals(1, shadow.size());
		Notification notification = shadow.getNotification(0);
		// The expected channel id comes from the same string resource the service uses, so the
		// check follows any change to that resource.
		String channelId = service.getString(R.string.SyremexAppNotificationChannelId);
		assertEquals("hello", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(channelId, notification.getChannelId());
		assertEquals("reminder", notification.category);

		// The channel must already exist on the manager, so posting the notification also created
		// its channel with the name from resources.
		NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
		assertNotNull(channel);
		assertEquals(service.getString(R.string.SyremexAppNotificationChannelName), channel.getName().toString());
	}

	@Test
	public void dataOnlyMessagePostsNothing() {
		Bundle payload = new Bundle();
		// "score" is not a gcm.n. key, so the message carries no notification part and nothing is
		// posted.
		payload.putString("score", "5");

		service.onMessageReceived(new RemoteMessage(payload));

		assertEquals(0, shadowOf(notificationManager).size());
	}

}
