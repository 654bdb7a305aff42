/*
 * Shows a square close button that counts down whole seconds, then becomes clickable and forwards
 * taps to the close listener. setCount starts the count, and a main-looper Handler runs tick once
 * per second. showRemaining both redraws the text and schedules the next tick while time remains,
 * so the count stops by itself at zero.
 */
package com.zenrimex.android.sdk.ads.self.playableads.presenter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 右上角的关闭控件：先按秒倒数，到 0 后显示关闭文字并可点击。
 */
public class CountdownCloseView extends FrameLayout {

    private final TextView textView;
    private final String closeText;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View.OnClickListener closeClickedListener;
    private int remaining;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remaining--;
            showRemaining();
        }
    };

    /** resourceInfo：关闭按钮上的文字，空时为 "×" */
    public CountdownCloseView(Context context, String resourceInfo) {
        super(context);
        closeText = TextUtils.isEmpty(resourceInfo) ? "×" : resourceInfo;
        // 36 dp converted to pixels; for example, density 3.0 gives a minimum square of 108 px.
        int size = (int) (36 * context.getResources().getDisplayMetrics().density);
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));

        textView = new TextView(context);
        textView.setMinWidth(size);
        textView.setMinHeight(size);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(0x88000000);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (remaining <= 0 && closeClickedListener != null) {
                    closeClickedListener.onClick(CountdownCloseView.this);
                }
            }
        });
        addView(textView);
        // remaining is still 0 here, so a new view shows the close text and is clickable until
        // setCount is called.
        showRemaining();
    }

    public void setCloseClickedListener(View.OnClickListener listener) {
        closeClickedListener = listener;
    }

    /** 从 seconds 秒开始倒数，每秒减一；seconds <= 0 时立即可关闭 */
    public void setCount(int seconds) {
        // The pending tick is cancelled first so that two tick chains never run; for example,
        // setCount(5) during a count from 3 restarts at 5 with one tick per second.
        handler.removeCallbacks(tick);
        remaining = seconds;
        showRemaining();
    }

    private void showRemaining() {
        if (remaining > 0) {
            textView.setText(String.valueOf(remaining));
            textView.setClickable(false);
            // Each tick schedules the next; for example, setCount(3) shows 3, 2, 1 and then the
            // close text after about three seconds.
            handler.postDelayed(tick, 1000);
        } else {
            textView.setText(closeText);
            textView.setClickable(true);
        }
    }
}
