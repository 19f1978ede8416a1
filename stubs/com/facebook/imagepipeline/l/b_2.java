/* Stand-in for the image loader's request builder (a renderer, not rebuilt here): a resource or a URI. */
package com.facebook.imagepipeline.l;

import android.net.Uri;

public final class b_2 {
	public int resId;
	public Uri uri;

	public static b_2 a(int resId) {
		b_2 request = new b_2();
		request.resId = resId;
		return request;
	}

	public static b_2 a(Uri uri) {
		b_2 request = new b_2();
		request.uri = uri;
		return request;
	}

	/** Builds the request. */
	public b_2 a() {
		return this;
	}
}
