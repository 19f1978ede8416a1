/*
 * Wraps android.os.AsyncTask so subclasses override plain no-argument hooks and can read a status
 * field.
 */
package com.wellaren.task;

import android.os.AsyncTask;

/**
 * Runs doInBackground off the UI thread and onPreExecute, onPostExecute and onCancelled on it.
 * status is FINISHED once onPostExecute has run.
 */
public abstract class AsyncTaskBase {
	public enum TaskStatus {
		PENDING, RUNNING, FINISHED
	}

	public TaskStatus status = TaskStatus.PENDING;

	protected void onPreExecute() {
	}

	protected abstract Object doInBackground();

	protected abstract void onPostExecute(Object result);

	protected void onCancelled() {
	}

	public void execute(Void... params) {
		// Set before the task is queued, so status reads RUNNING even while it waits for the
		// executor.
		status = TaskStatus.RUNNING;
		// A new AsyncTask per call, so the same object can be executed more than once.
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onPreExecute() {
				AsyncTaskBase.this.onPreExecute();
			}

			@Override
			protected Object doInBackground(Void... voids) {
				return AsyncTaskBase.this.doInBackground();
			}

			@Override
			protected void onPostExecute(Object result) {
				AsyncTaskBase.this.onPostExecute(result);
				// Set after the hook, so code in onPostExecute still sees RUNNING; cancellation
				// never sets FINISHED.
				status = TaskStatus.FINISHED;
			}

			@Override
			protected void onCancelled() {
				AsyncTaskBase.this.onCancelled();
			}
		}.execute(params);
	}
}
