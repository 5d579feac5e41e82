/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging),
 * which no registry here serves. Here: a plain android.app.Service that nothing binds to; no
 * messages arrive on their own, so onMessageReceived and onNewToken run only when called, and by
 * default do nothing.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

	public FirebaseMessagingService() { }

	public void onMessageReceived(RemoteMessage message) { }

	public void onNewToken(String token) { }

	@Override
	public final IBinder onBind(Intent intent) {
		return null;
	}

}
