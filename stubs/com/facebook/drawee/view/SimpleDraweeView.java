/*
 * Stand-in for the image loader's view (a renderer, not rebuilt here): it shows the controller's
 * resource image; a network image is not fetched.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.a.a.c_2;

public class SimpleDraweeView extends ImageView {
	private c_2 controller;

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setController(c_2 controller) {
		this.controller = controller;
		if (controller.request != null && controller.request.resId != 0) {
			setImageResource(controller.request.resId);
		}
	}

	public c_2 getController() {
		return controller;
	}
}
