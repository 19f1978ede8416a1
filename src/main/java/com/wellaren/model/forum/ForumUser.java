/*
 * The signed-in member from the login reply; id and name are required there, avatarUrl may be
 * null.
 */
package com.wellaren.model.forum;

public class ForumUser {
	public String id;
	public String name;
	public String avatarUrl;
}
