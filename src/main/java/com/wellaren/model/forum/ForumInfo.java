/*
 * Per-module state that ForumManager fills and screens read through one shared instance; every
 * flag check returns false while no config has been loaded.
 */
package com.wellaren.model.forum;

import com.wellaren.data.forum.ForumStatistics;

/** What the app knows of one forum module: its config, the signed-in user and the statistics. */
public class ForumInfo {
	public long moduleId;
	public ForumUser user;
	public ForumConfig info;
	public ForumStatistics statistics;

	public boolean isSignedIn() {
		// Login sets user; signed-in status depends only on a user being present.
		return user != null;
	}

	public boolean canUseMessages() {
		return info != null && "1".equals(info.messagesEnabled);
	}

	public boolean canUseConversations() {
		return info != null && "1".equals(info.conversationsEnabled);
	}

	public boolean isPeopleHidden() {
		return info != null && "1".equals(info.peopleHidden);
	}

	/** Whether guests may search. */
	public boolean canSearch() {
		return info != null && "1".equals(info.guestSearchEnabled);
	}
}
