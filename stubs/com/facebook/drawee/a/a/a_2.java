/* Stand-in for the image loader's entry point (a renderer, not rebuilt here): it hands out controller builders. */
package com.facebook.drawee.a.a;

public final class a_2 {
	public static final a_2 a = new a_2();

	/** A new controller builder. */
	public c_2 b() {
		return new c_2();
	}
}
