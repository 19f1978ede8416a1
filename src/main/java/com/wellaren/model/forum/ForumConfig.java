/*
 * Config flags from the server's config reply, kept as strings and null when missing; ForumInfo
 * treats only "1" as on.
 */
package com.wellaren.model.forum;

/** The forum's config flags, each "1" or "0". */
public class ForumConfig {
	public String signUpEnabled;
	public String guestPeopleEnabled;
	public String messagesEnabled;
	public String conversationsEnabled;
	public String peopleHidden;
	public String guestSearchEnabled;
}
