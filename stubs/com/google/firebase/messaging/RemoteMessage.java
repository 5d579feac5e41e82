/*
 * Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging), which no
 * registry here serves. Here: a message made from the Bundle an FCM intent carries. The keys
 * "gcm.n.body" and "gcm.n.title" make it a notification message; without them it is data only and
 * getNotification() is null.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

public final class RemoteMessage {

	private final Notification notification;

	public RemoteMessage(Bundle bundle) {
		if(bundle.containsKey("gcm.n.body") || bundle.containsKey("gcm.n.title")) {
			// The title is dropped; Firebase's Notification also offers getTitle.
			notification = new Notification(bundle.getString("gcm.n.body"));
		} else {
			notification = null;
		}
	}

	public Notification getNotification() {
		return notification;
	}

	//-----------------------------------------------
	public static class Notification {

		private final String body;

		private Notification(String body) {
			this.body = body;
		}

		public String getBody() {
			return body;
		}
	}

}
