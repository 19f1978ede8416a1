/*
 * Builds GET requests from Settings.forumUrl, a path, the module id and optional parameters, then
 * parses each JSON reply and copies its data field into model objects. Every reply must carry
 * success and message, which read copies into a ServiceResult before any data is parsed. ForumInfo
 * objects are kept one per module id and shared with the screens, so login, loadForum and
 * getStatistics update what screens already hold. The login token is kept for signOut; network and
 * JSON errors are thrown to the callers.
 */
package com.wellaren.manager.forum;

import com.wellaren.context.Enums;
import com.wellaren.context.Settings;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.model.ProfileField;
import com.wellaren.model.forum.ForumConfig;
import com.wellaren.model.forum.ForumInfo;
import com.wellaren.model.forum.ForumUser;
import com.wellaren.model.forum.UserProfile;
import com.wellaren.util.ErrorLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Talks to the forum server at the settings' URL over HTTP and JSON. It holds the credentials to log
 * in with and the server session; login and loadForum reuse cachedAccount and cachedForum until
 * sign-out clears them.
 */
public final class ForumManager {
	/**
	 * Shared across all module ids: whichever module loads first fills it, and later loads or
	 * logins for any module reuse it.
	 */
	public ForumUser cachedAccount;
	public ForumConfig cachedForum;

	private final Settings settings;
	/**
	 * Touched only inside the synchronized getForumInfo, which runs both on the UI thread and in
	 * background tasks.
	 */
	private final Map<Long, ForumInfo> forums = new HashMap<Long, ForumInfo>();
	private String username;
	private String password;
	private String token;

	public ForumManager(Settings settings) {
		this.settings = settings;
	}

	public synchronized ForumInfo getForumInfo(long moduleId) {
		ForumInfo forum = forums.get(moduleId);
		// The first request for an id creates an empty entry, so callers never get null and all of
		// them see the same instance.
		if (forum == null) {
			forum = new ForumInfo();
			forum.moduleId = moduleId;
			forums.put(moduleId, forum);
		}
		return forum;
	}

	/** Fetches the forum's config into its info; a refusal leaves the info as it was. */
	public void loadForum(long moduleId) throws Exception {
		if (cachedForum == null) {
			JSONObject json = call("config", moduleId);
			if (!json.getBoolean("success")) {
				// A refusal leaves info null, so the ForumInfo checks all return false.
				return;
			}
			JSONObject data = json.getJSONObject("data");
			ForumConfig config = new ForumConfig();
			// optString with a null fallback keeps a missing flag null; ForumInfo compares each
			// flag to "1", so missing counts as off.
			config.signUpEnabled = data.optString("signUpEnabled", null);
			config.guestPeopleEnabled = data.optString("guestPeopleEnabled", null);
			config.messagesEnabled = data.optString("messagesEnabled", null);
			config.conversationsEnabled = data.optString("conversationsEnabled", null);
			config.peopleHidden = data.optString("peopleHidden", null);
			config.guestSearchEnabled = data.optString("guestSearchEnabled", null);
			cachedForum = config;
		}
		// Runs for cached configs too, so every module gets the same config object and changing a
		// flag through one module's info changes it for all.
		getForumInfo(moduleId).info = cachedForum;
	}

	public boolean hasCredentials() {
		// Only the user name is checked; a null password still counts.
		return username != null;
	}

	public void setCredentials(String username, String password) {
		this.username = username;
		this.password = password;
	}

	/** Logs in with the held credentials and puts the user into the forum's info. */
	public ServiceResult<ForumUser> login(long moduleId) throws Exception {
		ServiceResult<ForumUser> result = new ServiceResult<ForumUser>();
		// With an account cached, no request is made and the held credentials aren't checked
		// again.
		if (cachedAccount == null) {
			// The held user name and password go out as query parameters; a null one is left out.
			JSONObject json = call("login", moduleId, "user", username, "password", password);
			// On refusal the result keeps the server's message and no data, which the sign-in
			// screen toasts.
			if (!read(json, result)) {
				return result;
			}
			JSONObject data = json.getJSONObject("data");
			ForumUser user = new ForumUser();
			// getString throws when id, name or token is missing, so such a reply fails before
			// anything is cached.
			user.id = data.getString("id");
			user.name = data.getString("name");
			user.avatarUrl = data.optString("avatarUrl", null);
			token = data.getString("token");
			cachedAccount = user;
		}
		result.success = true;
		// The chained assignment puts the same user object on the forum's info and into the
		// result.
		result.data = getForumInfo(moduleId).user = cachedAccount;
		return result;
	}

	/** Ends the server session and drops the held credentials. */
	public boolean signOut(long moduleId) {
		// Cleared first, so the credentials are gone even when the request below fails.
		setCredentials(null, null);
		try {
			return call("logout", moduleId, "token", token).getBoolean("success");
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			return false;
		} finally {
			// Cleared in finally, so a failed request also drops the local session token.
			token = null;
		}
	}

	/** The forum's counts; they are also kept in the forum's info. */
	public ServiceResult<ForumStatistics> getStatistics(long moduleId) throws Exception {
		ServiceResult<ForumStatistics> result = new ServiceResult<ForumStatistics>();
		JSONObject json = call("statistics", moduleId);
		if (read(json, result)) {
			JSONObject data = json.getJSONObject("data");
			ForumStatistics statistics = new ForumStatistics();
			statistics.totalThreads = number(data, "totalThreads");
			statistics.totalPosts = number(data, "totalPosts");
			statistics.totalMembers = number(data, "totalMembers");
			statistics.activeMembers = number(data, "activeMembers");
			statistics.totalOnline = number(data, "totalOnline");
			statistics.guestOnline = number(data, "guestOnline");
			// Only a successful reply replaces the kept statistics; a refusal leaves the previous
			// ones.
			result.data = getForumInfo(moduleId).statistics = statistics;
		}
		return result;
	}

	/** The member named by id, or by name when no id is given. */
	public ServiceResult<UserProfile> getUserProfile(long moduleId, String name, String id) throws Exception {
		ServiceResult<UserProfile> result = new ServiceResult<UserProfile>();
		JSONObject json = call("profile", moduleId, "name", name, "id", id);
		if (read(json, result)) {
			JSONObject data = json.getJSONObject("data");
			UserProfile profile = new UserProfile();
			profile.userName = data.optString("userName", null);
			profile.avatarUrl = data.optString("avatarUrl", null);
			// Kept as a Boolean so a missing value is null rather than false.
			profile.isOnline = data.has("isOnline") ? data.getBoolean("isOnline") : null;
			// The server value is read as milliseconds since the epoch.
			profile.lastActivity = date(data, "lastActivity");
			profile.registeredOn = date(data, "registeredOn");
			profile.postCount = number(data, "postCount");
			profile.followingCount = number(data, "followingCount");
			profile.followerCount = number(data, "followerCount");
			JSONArray fields = data.optJSONArray("customFields");
			// Absent custom fields leave the list null; a present but empty array gives an empty
			// list.
			if (fields != null) {
				profile.customFields = new ArrayList<ProfileField>();
				for (int i = 0; i < fields.length(); i++) {
					ProfileField field = new ProfileField();
					field.name = fields.getJSONObject(i).optString("name", null);
					field.value = fields.getJSONObject(i).optString("value", null);
					profile.customFields.add(field);
				}
			}
			result.data = profile;
		}
		return result;
	}

	/** The titles of the topics that the member started or replied to. */
	public ServiceResult<List<String>> getUserTopics(long moduleId, String name, String id, Enums.DisplayMode mode) throws Exception {
		ServiceResult<List<String>> result = new ServiceResult<List<String>>();
		// mode.name() sends "StartedBy" or "RepliedBy".
		JSONObject json = call("topics", moduleId, "name", name, "id", id, "mode", mode.name());
		if (read(json, result)) {
			JSONArray titles = json.getJSONArray("data");
			// Only a successful reply gets a list; a refusal leaves data null.
			result.data = new ArrayList<String>();
			for (int i = 0; i < titles.length(); i++) {
				result.data.add(titles.getString(i));
			}
		}
		return result;
	}

	private static boolean read(JSONObject json, ServiceResult<?> result) {
		// A reply without these keys reads as success false with a null message.
		result.success = json.optBoolean("success");
		result.message = json.optString("message", null);
		return result.success;
	}

	private static Long number(JSONObject data, String key) throws Exception {
		// Returns null when the key is absent, so a zero count stays distinct from no count.
		return data.has(key) ? data.getLong(key) : null;
	}

	private static Date date(JSONObject data, String key) throws Exception {
		return data.has(key) ? new Date(data.getLong(key)) : null;
	}

	/** GETs path with the module id and the given name and value pairs; null values are left out. */
	private JSONObject call(String path, long moduleId, String... params) throws Exception {
		StringBuilder url = new StringBuilder(settings.forumUrl).append(path).append("?module=").append(moduleId);
		// params alternate name and value; only the values are URL-encoded.
		for (int i = 0; i < params.length; i += 2) {
			// A null value drops its pair: ("name", "x", "id", null) adds only "&name=x".
			if (params[i + 1] != null) {
				url.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
		// getInputStream throws an IOException for an HTTP error status, so such replies never
		// reach the JSON parser.
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			return new JSONObject(body.toString("UTF-8"));
		} finally {
			connection.disconnect();
		}
	}
}
