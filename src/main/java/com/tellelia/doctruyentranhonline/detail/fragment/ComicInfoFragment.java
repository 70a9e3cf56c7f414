/*
 * Shows one comic's detail screen: thumbnail, title, HTML description and introduction, three read
 * buttons and a banner ad. initViews finds the views and starts the ad; loadData fills the views
 * and needs comicDetail already assigned. readContinueChapter re-reads the READ_CONTINUE JSON from
 * config on each call and caches the result in continueChapter. It runs from loadData, the
 * continue button and onResume, so the continue button can reflect progress saved while the reader
 * was open. Each button opens ContentComicImageActivity with the chosen chapter and the full
 * detail.
 */
package com.tellelia.doctruyentranhonline.detail.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.tellelia.doctruyentranhonline.C_content_comic_image.ContentComicImageActivity;
import com.tellelia.doctruyentranhonline.R;
import com.tellelia.doctruyentranhonline.common.AdHelper;
import com.tellelia.doctruyentranhonline.common.AppHelper;
import com.tellelia.doctruyentranhonline.common.BaseFragment;
import com.tellelia.doctruyentranhonline.common.ImageLoaderHelper;
import com.tellelia.doctruyentranhonline.info.ComicDetail;
import com.tellelia.doctruyentranhonline.info.ComicInfo;

public class ComicInfoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Must be assigned before loadData and onClick, which dereference it directly.
     */
    public ComicDetail comicDetail;
    /*Views*/
    ImageView thumbImage;
    TextView titleView;
    TextView descView;
    TextView introView;
    Button continueButton;
    Button newestButton;
    Button firstButton;
    AdView adView;
    @Override
    public void onBeforeCreateView() {
        super.onBeforeCreateView();

    }

    @Override
    public void initViews(View view) {
        /*FindViews*/
        thumbImage = view.findViewById(R.id.imgThumb);
        titleView = view.findViewById(R.id.tvTitle);
        descView = view.findViewById(R.id.tvDesc);
        introView = view.findViewById(R.id.tvIntroduce);
        continueButton = view.findViewById(R.id.btnReadContinue);
        firstButton = view.findViewById(R.id.btnReadFirst);
        newestButton = view.findViewById(R.id.btnReadNewest);
        // Ad loading is left to AdHelper; the view is kept so pause, resume and destroy below can
        // reach it.
        adView = view.findViewById(R.id.av_banner_2);
        AdHelper.loadAdIfEnabled(adView);

    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_content_fragment;
    }

    @Override
    public void loadData() {
        // Each detail field falls back to an empty string when null or empty, so every view gets a
        // non-null value; for example a null title shows as blank text.
        String thumbImgLink = "";
        if (comicDetail.thumbnail != null && comicDetail.thumbnail.length() > 0) {
            thumbImgLink = comicDetail.thumbnail;
        }
        ImageLoaderHelper.getInstance(getContext()).displayImage(thumbImgLink, thumbImage);
        String title = "";
        if (comicDetail.title != null && comicDetail.title.length() > 0) {
            title = comicDetail.title;
        }
        titleView.setText(title);
        String desc = "";
        if (comicDetail.description != null && comicDetail.description.length() > 0) {
            desc = comicDetail.description;
        }
        descView.setText(Html.fromHtml(desc));
        String intro = "";
        if (comicDetail.introduction != null && comicDetail.introduction.length() > 0) {
            intro = comicDetail.introduction;
        }
        // Strips an embedded tracking pixel from the introduction HTML
        introView.setText(Html.fromHtml(intro.replace("<p><img src=\"http://pixel.example/vietnam.png\" alt=\"\" width=\"1\" height=\"1\"></p> ", "")));
        continueButton.setOnClickListener(this);
        newestButton.setOnClickListener(this);
        firstButton.setOnClickListener(this);
        // Fills continueChapter before the check below reads it; the field is null until this
        // first call.
        readContinueChapter();
        // The button is only ever shown in this class, never hidden, so its starting visibility
        // comes from the layout.
        if (continueChapter.length() > 0) {
            continueButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cached continue-chapter link for comicDetail.url; empty when none is saved or reading fails.
     */
    private String continueChapter;

    /**
     * Parses the saved map on every call so it sees progress written after the fragment was
     * created. Any exception, such as malformed JSON or a missing comicDetail, yields an empty
     * string.
     */
    public String readContinueChapter() {
        try {
            String readContinueJson = AppHelper.getInstance().getConfigValue("READ_CONTINUE", "");
            Log.e("SAVE_CONTINUE_COMIC_B", readContinueJson);
            TypeToken<LinkedHashTreeMap<String, String>> token = new TypeToken<LinkedHashTreeMap<String, String>>() {
            };

            Gson gson = new Gson();
            LinkedHashTreeMap<String, String> tmp = gson.fromJson(readContinueJson, token.getType());

            // A null parse result becomes an empty map so the lookup below needs no separate null
            // check.
            if (tmp == null) {
                tmp = new LinkedHashTreeMap<>();
            }

            continueChapter = tmp.get(comicDetail.url);


            // Normalizes a missing or empty entry to an empty string, so callers can test length
            // alone.
            if (continueChapter == null || continueChapter.length() <= 0) {
                continueChapter = "";
            }
            return continueChapter;
        } catch (Exception ex) {
            return continueChapter = "";
        }
    }

    @Override
    public void onClick(View v) {
        // Each of the three button cases sets chapter; any other id returns before an intent is
        // built.
        ComicInfo chapter = null;

        switch (v.getId()) {
            case R.id.btnReadContinue:
                chapter = new ComicInfo();
                // Only the link is known for a continued chapter, so the name stays empty and the
                // link is re-read from config at click time.
                chapter.name = "";
                chapter.link = readContinueChapter();
                break;
            case R.id.btnReadNewest:
                // Opening the newest chapter shows the continue button immediately, without
                // waiting for saved progress to be read back.
                continueButton.setVisibility(View.VISIBLE);
                chapter = new ComicInfo();
                // Newest name and link each fall back to an empty string when missing.
                if (comicDetail.newestChapterName != null && comicDetail.newestChapterName.length() > 0) {
                    chapter.name = comicDetail.newestChapterName;
                } else {
                    chapter.name = "";
                }
                if (comicDetail.newestChapterLink != null && comicDetail.newestChapterLink.length() > 0) {
                    chapter.link = comicDetail.newestChapterLink;
                } else {
                    chapter.link = "";
                }
                break;
            case R.id.btnReadFirst:
                // Same as the newest case, but with the first-chapter fields.
                continueButton.setVisibility(View.VISIBLE);
                chapter = new ComicInfo();
                if (comicDetail.firstChapterName != null && comicDetail.firstChapterName.length() > 0) {
                    chapter.name = comicDetail.firstChapterName;
                } else {
                    chapter.name = "";
                }
                if (comicDetail.firstChapterLink != null && comicDetail.firstChapterLink.length() > 0) {
                    chapter.link = comicDetail.firstChapterLink;
                } else {
                    chapter.link = "";
                }
                break;
            default:
                return;
        }
        Intent intent = new Intent(getActivity(), ContentComicImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ChapContent", chapter);
        // Unlike the list adapters, this intent carries the full detail under comicNomalDetail and
        // sets no ChapNewest flag.
        bundle.putSerializable("comicNomalDetail", comicDetail);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null-checked in each lifecycle hook; destroy releases the banner when the fragment is
        // torn down.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        // Re-reads saved progress before the superclass resume, so returning from the reader can
        // reveal the continue button; this relies on initViews having set continueButton.
        if (readContinueChapter().length() > 0) {
            continueButton.setVisibility(View.VISIBLE);
        }
        super.onResume();

        if (adView != null) {
            adView.resume();
        }
    }
}
