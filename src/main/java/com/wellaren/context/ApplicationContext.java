/*
 * Creates the app-wide objects once at start-up as public fields that screens reach by casting
 * getApplicationContext(). Settings is built first because ForumManager keeps that same object and
 * reads its forumUrl on every request.
 */
package com.wellaren.context;

import android.app.Application;

import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.forum.ForumManager;
import com.facebook.drawee.backends.pipeline.Fresco;

public class ApplicationContext extends Application {
	public Settings settings;
	public ForumManager forumManager;
	public CredentialStore credentialStore;

	@Override
	public void onCreate() {
		super.onCreate();
		Fresco.initialize(this);
		settings = new Settings(this);
		forumManager = new ForumManager(settings);
		credentialStore = new CredentialStore(this);
	}
}
