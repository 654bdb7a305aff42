/*
 * A FrameLayout that runs its normal focus handling and then passes every window focus change to
 * the listener supplied at construction.
 */
package com.zenrimex.android.sdk.ads.selfmedia.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 广告根容器，把自身的窗口焦点变化转给监听器
 */
public class AdContainer extends FrameLayout {

	private final IAdContainerOnWindowFocusChanged listener;

	public AdContainer(Context context, IAdContainerOnWindowFocusChanged listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// The listener may be null; focus changes are then handled only by FrameLayout.
		if (listener != null) {
			listener.onWindowFocusChanged(hasWindowFocus);
		}
	}

	/**
	 * 窗口焦点变化监听
	 */
	public interface IAdContainerOnWindowFocusChanged {
		void onWindowFocusChanged(boolean hasWindowFocus);
	}

}
