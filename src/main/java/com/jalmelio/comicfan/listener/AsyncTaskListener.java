package com.jalmelio.comicfan.listener;

/**
 * Callback for a task producing a result of type T, delivered to onComplete.
 */
public interface AsyncTaskListener<T> {
	/**
	 * Called with the result once the asynchronous task has completed.
	 */
	public void onComplete(T t);
}
