// Stand-in for ShowTipsView: a dimmed overlay on the activity with the title, the description and a button that removes it; the target is not circled.
package net.frederico.showtipsview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The constructor stacks white title and description views and a button over black of the given
 * alpha; show waits delay milliseconds on the main looper, then adds it full-screen to the decor
 * view.
 */
public class ShowTipsView extends LinearLayout {
    private final int delay;

    ShowTipsView(Context context, String title, String description, String buttonText, int backgroundAlpha, int delay) {
        super(context);
        this.delay = delay;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.argb(backgroundAlpha, 0, 0, 0));
        setClickable(true);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(null, Typeface.BOLD);
        addView(titleView);
        TextView descriptionView = new TextView(context);
        descriptionView.setText(description);
        descriptionView.setTextColor(Color.WHITE);
        addView(descriptionView);
        Button button = new Button(context);
        button.setText(buttonText);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(ShowTipsView.this);
            }
        });
        addView(button);
    }

    public void show(final Activity activity) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) activity.getWindow().getDecorView()).addView(ShowTipsView.this,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }, delay);
    }
}
