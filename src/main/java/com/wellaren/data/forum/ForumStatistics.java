/*
 * Plain holder filled by ForumManager.getStatistics and kept on ForumInfo; Long lets a count be
 * absent rather than zero.
 */
package com.wellaren.data.forum;

/** The forum's counts; null where the server gives none. */
public class ForumStatistics {
	public Long totalThreads;
	public Long totalPosts;
	public Long totalMembers;
	public Long activeMembers;
	public Long totalOnline;
	public Long guestOnline;
}
