// Stand-in for ShowTipsView's builder: collects the tip's texts, delay and dimming for a ShowTipsView.
package net.frederico.showtipsview;

import android.app.Activity;
import android.view.View;

/**
 * Each setter stores its value and returns the builder; build passes title, description, button
 * text, alpha and delay to ShowTipsView.
 */
public class ShowTipsBuilder {
    private final Activity activity;
    private String title, description, buttonText;
    private int delay, backgroundAlpha;

    public ShowTipsBuilder(Activity activity) {
        this.activity = activity;
    }

    /** The stand-in does not mark the target. */
    public ShowTipsBuilder setTarget(View target) {
        return this;
    }

    public ShowTipsBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ShowTipsBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    public ShowTipsBuilder setDelay(int delay) {
        this.delay = delay;
        return this;
    }

    public ShowTipsBuilder setBackgroundAlpha(int backgroundAlpha) {
        this.backgroundAlpha = backgroundAlpha;
        return this;
    }

    public ShowTipsBuilder setButtonText(String buttonText) {
        this.buttonText = buttonText;
        return this;
    }

    public ShowTipsView build() {
        return new ShowTipsView(activity, title, description, buttonText, backgroundAlpha, delay);
    }
}
