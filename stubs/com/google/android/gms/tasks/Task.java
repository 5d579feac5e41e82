/*
 * Stand-in for com.google.android.gms.tasks.Task (Google Play services tasks API), which no registry
 * here serves. Here: the result of an asynchronous SDK call; the stand-ins return tasks that
 * have already completed.
 */
package com.google.android.gms.tasks;

import android.app.Activity;

public abstract class Task<TResult> {

	public abstract boolean isSuccessful();

	public abstract Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener);

}
