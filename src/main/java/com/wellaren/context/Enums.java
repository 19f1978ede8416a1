/*
 * Holds small shared enums; DisplayMode's constant names are sent to the server as the topics
 * request's mode value.
 */
package com.wellaren.context;

public final class Enums {
	/** Which of a member's topics a list shows. */
	public enum DisplayMode {
		StartedBy, RepliedBy
	}
}
