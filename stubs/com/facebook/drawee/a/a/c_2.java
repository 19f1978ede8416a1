/*
 * Stand-in for the image loader's controller builder (a renderer, not rebuilt here); what c() builds
 * is the controller that names the image.
 */
package com.facebook.drawee.a.a;

import android.net.Uri;

import com.facebook.imagepipeline.l.b_2;

public final class c_2 {
	public b_2 request;
	public boolean autoPlay;
	public c_2 oldController;

	/** Names the image by its request. */
	public c_2 a(b_2 request) {
		this.request = request;
		return this;
	}

	/** Names the image by its URI. */
	public c_2 a(Uri uri) {
		return a(b_2.a(uri).a());
	}

	/** Whether animations play by themselves. */
	public c_2 a(boolean autoPlay) {
		this.autoPlay = autoPlay;
		return this;
	}

	/** The controller that this one replaces. */
	public c_2 a(c_2 oldController) {
		this.oldController = oldController;
		return this;
	}

	/** Builds the controller. */
	public c_2 c() {
		return this;
	}
}
