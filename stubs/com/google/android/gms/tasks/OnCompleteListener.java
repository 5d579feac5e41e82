/*
 * Stand-in for com.google.android.gms.tasks.OnCompleteListener (Google Play services tasks API),
 * which no registry here serves. Here: the callback a completed Task hands itself to.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

	void onComplete(Task<TResult> task);

}
