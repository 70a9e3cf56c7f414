/*
 * Shows a seek bar for picking a number and hands the chosen value to a PageChosenListener when OK
 * is tapped. onCreate looks up the text, button and bar, sets their start value, and then keeps
 * selectedPage and the text in step with the bar. The OK handler reports whatever selectedPage
 * holds at that moment.
 */
package com.tellelia.doctruyentranhonline.C_content_comic_image.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tellelia.doctruyentranhonline.R;
import com.tellelia.doctruyentranhonline.common.AppConstants;

public class PageSeekDialog extends Dialog {
    Activity activity;
    SeekBar seekBar;
    TextView progressText;
    TextView okButton;
    int selectedPage;
    PageChosenListener listener;

    public interface PageChosenListener {
        void choosePage(int page);
    }

    /**
     * The context is cast to Activity, so any other kind of Context throws ClassCastException.
     */
    public PageSeekDialog(@NonNull Context context, int selectedPage, PageChosenListener listener) {
        super(context);
        this.listener = listener;
        this.activity = (Activity) context;
        this.selectedPage = selectedPage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This class sets no content of its own, so the dialog's content must already hold
        // tvProcess, tvOk and seekBar when the dialog is first shown.
        progressText = findViewById(R.id.tvProcess);
        okButton = findViewById(R.id.tvOk);
        seekBar = findViewById(R.id.seekBar);
        // When scrollSpeed is not 8, the bar and the chosen page start at scrollSpeed instead of the
        // passed page. setProgress clamps to the bar's range.
        if (AppConstants.scrollSpeed!=8) {
            selectedPage = AppConstants.scrollSpeed;
            progressText.setText("" + AppConstants.scrollSpeed);
            seekBar.setProgress(AppConstants.scrollSpeed);
        } else {
            progressText.setText("" + selectedPage);
            seekBar.setProgress(selectedPage);
        }
        // The listener is attached after the start value is set, so that first setProgress does
        // not reach it; that is why the text is set by hand above.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressText.setText("" + progress);
                // fromUser is not checked, so changes made from code update selectedPage as well.
                selectedPage = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog stays open after reporting, and listener must be non-null.
                listener.choosePage(selectedPage);
            }
        });
    }


}
