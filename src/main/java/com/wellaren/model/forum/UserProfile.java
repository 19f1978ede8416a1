/*
 * A member's profile as parsed by getUserProfile; boxed and nullable fields mean the server left
 * that value out.
 */
package com.wellaren.model.forum;

import com.wellaren.model.ProfileField;

import java.util.Date;
import java.util.List;

public class UserProfile {
	public String userName;
	public String avatarUrl;
	public Boolean isOnline;
	public Date lastActivity;
	public Date registeredOn;
	public Long postCount;
	public Long followingCount;
	public Long followerCount;
	public List<ProfileField> customFields;
}
