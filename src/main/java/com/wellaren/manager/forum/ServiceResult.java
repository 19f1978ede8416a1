/*
 * Filled through ForumManager's read helper; data is set only when success is true.
 */
package com.wellaren.manager.forum;

/** The forum server's answer: data on success, otherwise the message that says why. */
public class ServiceResult<T> {
	public boolean success;
	public T data;
	public String message;
}
