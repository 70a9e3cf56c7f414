/*
 * Shows the downloaded pages of one chapter from external storage in a scrolling list, and reports
 * download completions as snackbars while it is open. onCreate reads the ChapterInfo passed under
 * the "chap" extra, builds the page file URIs with listChapterImages from the chapter id, and
 * hands them to the image adapter. A receiver for the "sendBroadcastComplete" action is registered
 * in onCreate and unregistered in onDestroy, so the two calls must stay paired.
 */
package com.tellelia.doctruyentranhonline.C_content_comic_image;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellelia.doctruyentranhonline.C_content_comic_image.adapter.ComicImageListAdapter;
import com.tellelia.doctruyentranhonline.R;
import com.tellelia.doctruyentranhonline.common.AppConstants;
import com.tellelia.doctruyentranhonline.common.AppHelper;
import com.tellelia.doctruyentranhonline.common.threadpool.ThreadPoolReceiver;
import com.tellelia.doctruyentranhonline.download.model.ChapterInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentComicImageLocalActivity extends AppCompatActivity implements View.OnClickListener {
    ListView chapterList;
    ImageView backButton;
    TextView titleView;
    ChapterInfo chapter;
    ThreadPoolReceiver receiver;
    RelativeLayout rootContainer;
    ComicImageListAdapter imageAdapter;

    public List<String> listChapterImages(String chapName) {
        List<String> result = new ArrayList<>();
        List<Integer> listOrder = new ArrayList<>();
        Map<Integer, String> extensionMap = new HashMap<Integer, String>();
        File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + AppConstants.appDirectory + chapName);
        File[] files = f.listFiles();
        if (files != null && files.length > 0) {
            for (File inFile : files) {
                // Only pages named by number, such as "3.png", are listed; any other file is skipped.
                if (!inFile.getName().matches("[0-9]+\\.(jpg|png)")) continue;
                // The regex check above guarantees that only digits remain once the extension is
                // stripped.
                int order = Integer.parseInt(inFile.getName().toString().replace(".jpg", "").replace(".png", ""));
                listOrder.add(order);
                String path = Uri.fromFile(inFile).toString();

                // If two files share a number, such as "3.jpg" and "3.png", the order is added
                // twice and the extension seen last wins in the map, so the same path is listed
                // twice.
                if (path.toUpperCase().contains(".PNG")) {
                    extensionMap.put(order, ".png");
                } else if (path.toUpperCase().contains(".JPG")) {
                    extensionMap.put(order, ".jpg");
                }
            }
            Collections.sort(listOrder);
            for (int i : listOrder) {
                // The path is rebuilt from the folder path, the page number and the recorded
                // extension rather than from the URI computed above.
                result.add("file://" + f.getPath() + "/" + i + extensionMap.get(i));
            }
        } else {
            //error chap
            AppHelper.getInstance().showSingleConfirmDialog(this, "Lỗi mở chap", "Chap chưa tải xong hoặc lỗi",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgBack) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_comic_image_local_activity);
        chapterList = findViewById(R.id.recycler_view);
        titleView = findViewById(R.id.tvChapTitle);
        backButton = findViewById(R.id.imgBack);
        backButton.setOnClickListener(this);
        // Requires the launching intent to carry a Serializable ChapterInfo under "chap"; its id
        // names the chapter folder.
        chapter = (ChapterInfo) getIntent().getExtras().getSerializable("chap");
        titleView.setText(chapter.title);
        imageAdapter = new ComicImageListAdapter(this, listChapterImages(chapter.id));
        chapterList.setAdapter(imageAdapter);

        // add listener
        rootContainer = findViewById(R.id.rlContainer);
        //registerBroadcastComplete
        IntentFilter intentFilter = new IntentFilter("sendBroadcastComplete");
        receiver = new ThreadPoolReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                Snackbar snackbar;
                // When "isTotal" is true, the snackbar stays until the OK action dismisses it.
                // Otherwise a long snackbar names the chapter taken from the "ChapName" extra.
                if (bundle.getBoolean("isTotal")) {
                    snackbar = Snackbar
                            .make(rootContainer, "Tải hoàn thành tất cả các chap", Snackbar.LENGTH_INDEFINITE);
                    // A final copy lets the anonymous click listener refer to this snackbar.
                    final Snackbar totalSnackbar = snackbar;
                    snackbar.setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            totalSnackbar.dismiss();
                        }
                    });
                } else
                    snackbar = Snackbar
                            .make(rootContainer, "Tải thành công chap : " + bundle.getString("ChapName"), Snackbar.LENGTH_LONG);
                View sbView = snackbar.getView();
                // The message text is found through the support design library's snackbar_text id
                // and recolored green.
                TextView textView = sbView.findViewById(android.support.design.R.id.snackbar_text);
                textView.setTextColor(Color.GREEN);
                snackbar.show();
            }
        };
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
