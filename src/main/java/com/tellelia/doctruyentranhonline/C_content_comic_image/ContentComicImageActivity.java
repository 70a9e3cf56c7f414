/*
 * Shows one comic chapter as a vertical image list or a horizontal pager, and falls back to the
 * chapter's web page in a WebView when the image list is empty or an image fails to prefetch.
 * onCreate reads the chapter and comic from the intent extras and starts the ChapterLoader. The
 * loader's onChapterLoaded callback fills both adapters and starts a background prefetch through
 * Fresco; a prefetch failure reaches loadPage through onFinished. Chapter buttons step through
 * comicDetail.chapterLinks, save the continue-reading map and restart the loader, while counters
 * kept in preferences decide when an interstitial appears and when those buttons stop responding.
 * The MediaPlayer and broadcast receiver created in onCreate are stopped or released in the
 * lifecycle methods.
 */
package com.tellelia.doctruyentranhonline.C_content_comic_image;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.tellelia.doctruyentranhonline.C_content_comic_image.adapter.ComicImageListAdapter;
import com.tellelia.doctruyentranhonline.C_content_comic_image.adapter.ComicImagePagerAdapter;
import com.tellelia.doctruyentranhonline.C_content_comic_image.dialog.PageSeekDialog;
import com.tellelia.doctruyentranhonline.C_content_comic_image.c.ChapterDoneListener;
import com.tellelia.doctruyentranhonline.C_content_comic_image.c.ChapterImageLoader;
import com.tellelia.doctruyentranhonline.C_content_comic_image.c.ChapterLoader;
import com.tellelia.doctruyentranhonline.C_content_comic_image.d.ChapterContentCallback;
import com.tellelia.doctruyentranhonline.R;
import com.tellelia.doctruyentranhonline.common.AdHelper;
import com.tellelia.doctruyentranhonline.common.AppConstants;
import com.tellelia.doctruyentranhonline.common.AppHelper;
import com.tellelia.doctruyentranhonline.common.threadpool.ThreadPoolReceiver;
import com.tellelia.doctruyentranhonline.info.ComicDetail;
import com.tellelia.doctruyentranhonline.info.ComicInfo;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Scanner;

import net.frederico.showtipsview.ShowTipsBuilder;

/**
 * The activity is its own click handler for every button, its own ChapterDoneListener (onFinished
 * opens the WebView fallback) and its own ChapterContentCallback (onChapterLoaded receives the
 * chapter's title and image urls).
 */
public class ContentComicImageActivity extends AppCompatActivity implements View.OnClickListener, ChapterDoneListener, ChapterContentCallback {
    Activity activity;
    /**
     * Set to this activity in onCreate; loadImage calls it from the Fresco failure callback, so it
     * must be set before any prefetch starts.
     */
    ChapterDoneListener doneListener;
    ChapterLoader chapterLoader;
    /**
     * Url of the last chapter delivered to onChapterLoaded; reload, the empty-list case and the
     * prefetch-failure fallback all pass it to loadPage, and it stays null until the first
     * callback.
     */
    private String currentUrl;
    ComicImageListAdapter verticalAdapter;
    ComicImagePagerAdapter horizontalAdapter;

    ListView pageList;
    ViewPager viewPager;

    WebView webView;

    ImageView backButton;
    RelativeLayout container;
    RelativeLayout header;
    LinearLayout nextChapButton, prevChapButton, viewStyleButton;
    TextView chapterTitle, viewStyleText;
    ImageView viewStyleIcon;
    AdView bannerAd;
    ImageView playButton;
    ImageView musicButton;
    MediaPlayer player;
    Handler handler = new Handler();
    ComicDetail comicDetail;
    ComicInfo chapContent;
    /**
     * Count of openings of this screen, persisted as a string under "KEY_READ_COMIC" and raised by
     * one in each onCreate; an interstitial is shown when it is a multiple of 8, for example on
     * the 8th and 16th opening.
     */
    int readCount;
    /**
     * Becomes true only in the banner's onAdLoaded; updateClickLimit reads it to decide whether a
     * click that hits the limit may disable the chapter buttons.
     */
    boolean adLoaded = false;
    RelativeLayout bottomBar;
    ImageView reloadButton;
    ThreadPoolReceiver downloadReceiver;
    public ProgressDialog progressDialog;
    /**
     * Number of chapter-button clicks, persisted as a string under "KEY_NO_CLICK", so the limit
     * check in updateClickLimit spans screens and restarts.
     */
    int clickCount;
    /**
     * The limit comes from "KEY_LIMIT_DISPLAY_ADS" (default "10") and is parsed on each call, so a
     * non-numeric value throws NumberFormatException and a limit of 0 throws ArithmeticException
     * at the modulo. While the buttons are disabled their listeners are null, so clicks cannot
     * reach this method again; the shown code re-enables them only through the call in onCreate,
     * for example after the banner's onAdOpened recreates the screen.
     */
    private void updateClickLimit(){
        int limit=Integer.parseInt(AppHelper.getInstance().getStringPreference(this,"KEY_LIMIT_DISPLAY_ADS","10"));

        // When the count lands on a multiple of the limit but no banner has loaded, the count
        // drops by one so the check below fails; with limit 10 and count 20, it becomes 19 and the
        // buttons stay enabled.
        if(clickCount%limit==0&&!adLoaded ){
            clickCount--;
        }
        // With limit 10, count 20 and a loaded banner, the count moves to 21 and is saved, so the
        // next onCreate reads 21, 21 % 10 is not 0, and the buttons come back.
        if (clickCount % limit == 0 && clickCount > 10) {
            clickCount++;
            AppHelper.getInstance().saveStringPreference(this,"KEY_NO_CLICK", clickCount + "");
            Log.e("da chay vao day",clickCount+"");
           bottomBar.setClickable(false);
           prevChapButton.setOnClickListener(null);
           nextChapButton.setOnClickListener(null);
           prevChapButton.setClickable(false);
           nextChapButton.setClickable(false);
        }else{
                // Listeners are attached here and not in onCreate, so this branch is the only
                // place the previous and next buttons get this activity as their click handler.
                Log.e("da chay vao day1",clickCount+"");
                prevChapButton.setOnClickListener(this);
                nextChapButton.setOnClickListener(this);
                bottomBar.setClickable(true);
                prevChapButton.setClickable(true);
                nextChapButton.setClickable(true);
        }
    }

    private void loadInterstitial(final InterstitialAd interstitialAd)
    {
        if (interstitialAd != null) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    private void showInterstitialAd() {
        // A fresh InterstitialAd is built on each call; the listener reloads the same instance
        // once it is closed.
        final InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitial(interstitialAd);
            }
        });
        loadInterstitial(interstitialAd);
        // show() runs 2000 ms after the load request whether or not the load has finished by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                interstitialAd.show();
            }
        }, 2000);
    }
    /**
     * Set once the first prefetch of the current chapter fails; the chapter buttons reset it
     * before loading another chapter, so the fallback fires at most once per chapter.
     */
    boolean imageLoadFailed;
    /**
     * Prefetches one image into Fresco's pipeline and discards the bitmap, so the adapters find it
     * decoded later; the request may not be served from cache alone (FULL_FETCH). Nothing is
     * requested once a failure has been recorded.
     */
    private void loadImage(final Uri uri, Context context) {
        if (!imageLoadFailed) {
            ImageRequest imageRequest =
                    ImageRequestBuilder.newBuilderWithSource(uri)
                            .setProgressiveRenderingEnabled(true)
                            .setRequestPriority(Priority.HIGH)
                            .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                            .build();
            // fetchDecodedImage returns a DataSource whose subscriber receives the outcome; with
            // CallerThreadExecutor the callbacks run on whatever thread delivers the result.
            DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest,
                    context);

            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(@Nullable Bitmap bitmap) {
                    System.out.println("Download_Image--success");
                }
                @Override
                public void onFailureImpl(DataSource dataSource) {
                    System.out.println("Download_Image--false---" + uri.toString());
                    // Several prefetches can fail for one chapter; this check lets only the first
                    // one switch the screen to the WebView.
                    if (!imageLoadFailed) {
                        imageLoadFailed = true;
                        doneListener.onFinished();
                    }
                }
            }, CallerThreadExecutor.getInstance());
        }
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        doneListener = this;
        setContentView(R.layout.content_comic_image_activity);
        // Read before updateClickLimit runs further down, which compares it against the limit.
        clickCount=Integer.parseInt(AppHelper.getInstance().getStringPreference(this,"KEY_NO_CLICK","0"));
        readCount=Integer.parseInt(AppHelper.getInstance().getStringPreference(this,"KEY_READ_COMIC","0"));
        readCount++;
        AppHelper.getInstance().saveStringPreference(this,"KEY_READ_COMIC", readCount + "");
        viewPager = findViewById(R.id.viewPager);
        pageList = findViewById(R.id.recycler_view);
        chapterTitle = findViewById(R.id.tvChapTitle);
        backButton = findViewById(R.id.imgBack);
        backButton.setOnClickListener(this);
        nextChapButton = findViewById(R.id.llNextChap);
        prevChapButton = findViewById(R.id.llPreviousChap);
        viewStyleButton = findViewById(R.id.llViewStyle);
        viewStyleButton.setOnClickListener(this);
        viewStyleIcon = findViewById(R.id.imgViewStyle);
        viewStyleText = findViewById(R.id.tvViewStyle);
        container = findViewById(R.id.rlContainer);
        header = findViewById(R.id.rlHeader);
        bottomBar = findViewById(R.id.rlBottom);
        bannerAd = findViewById(R.id.av_banner_2);
        playButton = findViewById(R.id.imgPlay);
        playButton.setOnClickListener(this);
        musicButton = findViewById(R.id.imgMusic);
        musicButton.setOnClickListener(this);
        webView = findViewById(R.id.wbVerticalView);
        if (!AppHelper.getInstance().getBooleanPreference(this, "KEY_CHECK_FIREBASE", false)) {
            AdHelper.loadAdIfEnabled(bannerAd);
        }
        // The loader reports back to this activity through onChapterLoaded; the chapter link comes
        // from the "ChapContent" extra, and a missing extras bundle throws a NullPointerException
        // here.
        chapterLoader = new ChapterImageLoader(this, this);
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        chapContent= (ComicInfo) bundle.getSerializable("ChapContent");
        chapterLoader.startLoad(chapContent.link);
        // Assigned after startLoad, so the loader callback must not arrive before this line for
        // the code that reads comicDetail.
        comicDetail= (ComicDetail) bundle.getSerializable("comicNomalDetail");

        boolean chapNewest=bundle.getBoolean("ChapNewest");
        // For a newest-chapter screen both chapter buttons are hidden, and neither the
        // continue-reading map nor updateNavButtons is touched, because those need comicDetail.
        if(chapNewest){
            prevChapButton.setVisibility(View.GONE);
            nextChapButton.setVisibility(View.GONE);
        }else {
            saveContinueReading(comicDetail.url, chapContent.link);
        }
        // Must follow the findViewById calls for bottomBar and both chapter buttons, since it sets
        // their listeners and clickability.
        updateClickLimit();
        // readCount was already raised above, so the first opening counts as 1 and the
        // interstitial first appears on the 8th.
        if(readCount%8==0){
            showInterstitialAd();
        }

        IntentFilter filter = new IntentFilter("sendBroadcastComplete");
        // Shows a green Snackbar for each "sendBroadcastComplete" broadcast: an indefinite one
        // with an OK action when the extras flag "isTotal" is set, otherwise a long one naming the
        // "ChapName" extra.
        downloadReceiver = new ThreadPoolReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle=intent.getExtras();
                Snackbar snackbar;
                if(bundle.getBoolean("isTotal")){
                    snackbar = Snackbar.make(container , "Tải hoàn thành tất cả các chap", Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            snackbar.dismiss();
                        }
                    });
                }else {
                    snackbar = Snackbar.make(container , "Tải thành công chap : " + bundle.getString("ChapName"), Snackbar.LENGTH_LONG);
                }
                View sbView = snackbar.getView();
                TextView textView = sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.GREEN);
                snackbar.show();
            }
        };
        registerReceiver(downloadReceiver, filter);
        // Positions the chapter buttons for the current chapter; it runs after the chapNewest
        // check so a newest-chapter screen keeps both hidden.
        if(!chapNewest){
            updateNavButtons();
        }
        String text = "";
        // A true "KEY_COMIC_VIEW_STYLE" selects the horizontal pager and hides the play button,
        // whose auto-scroll works only on the vertical list; false selects the list. The
        // llViewStyle case in onClick flips between the same two states.
        if (AppHelper.getInstance().getBooleanPreference(this, "KEY_COMIC_VIEW_STYLE", false)) {
            viewStyleIcon.setImageResource(0);
            viewStyleIcon.setImageResource(R.drawable.ic_swap_vertical_black_24dp);
            viewStyleText.setText("Đ.Dọc");
            viewPager.setVisibility(View.VISIBLE);
            pageList.setVisibility(View.GONE);
            playButton.setVisibility(View.INVISIBLE);

            text = "Vuốt ngang để đọc";
        } else {
            viewStyleIcon.setImageResource(0);
            viewStyleIcon.setImageResource(R.drawable.ic_swap_horiz_white_24dp);
            viewStyleText.setText("Đ.Ngang");
            viewPager.setVisibility(View.GONE);
            pageList.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);

            text = "Vuốt dọc để đọc";
        }
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        // Created with one track but not started here; playRandomMusic replaces it with a random
        // track when music is switched on.
        player = MediaPlayer.create(this, R.raw.piano_relax);
        // Hides the header 2 seconds after opening; touches toggle it afterwards through
        // dispatchTouchEvent.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (header.getVisibility() == View.VISIBLE)
                    header.setVisibility(View.INVISIBLE);
            }
        }, 2000);
        reloadButton = findViewById(R.id.imgReload);
        reloadButton.setOnClickListener(this);

        // Only onAdLoaded and onAdOpened add behaviour; the other overrides just call the base
        // methods.
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Lets updateClickLimit disable the chapter buttons when the click count reaches
                // the limit.
                adLoaded = true;
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // 2 seconds after the banner is opened, this screen finishes and a new one starts
                // with the same extras, which reruns onCreate and with it updateClickLimit and the
                // read counter.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        // "ChapNewest" is carried over, so a newest-chapter screen (it has no comic
                        // detail) is recreated as one.
                        Intent intent=new Intent(ContentComicImageActivity.this,ContentComicImageActivity.class);
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("ChapContent", chapContent);
                        bundle.putSerializable("comicNomalDetail", comicDetail);
                        bundle.putBoolean("ChapNewest", chapNewest);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }, 2000);
            }
        });
        // Shows the reload-button tip on the first opening only, since checkFirstLogin sets its
        // flag as it reads it.
        if(checkFirstLogin()){
            new ShowTipsBuilder(this)
                    .setTarget(reloadButton)
                    .setTitle("Hướng dẫn")
                    .setDescription("Nếu bạn không đọc được thì ấn vào biểu tượng được khoanh đỏ (dưới cùng bên phải) để tải lại trang nha ")
                    .setDelay(500)
                    .setBackgroundAlpha(130)
                    .setButtonText("OK")
                    .build().show(this);
        }

    }
    /**
     * Returns true once: the first call finds "KEY_FIRST_LOGIN" unset, sets it to true and returns
     * true; every later call returns false.
     */
    private boolean checkFirstLogin() {
        if (!AppHelper.getInstance().getBooleanPreference(this, "KEY_FIRST_LOGIN", false)) {
            AppHelper.getInstance().saveBooleanPreference(this,"KEY_FIRST_LOGIN", true);
            return true;
        } else {
            return false;
        }
    }
    @Override
    public void onFinished() {
        // The Fresco failure callback can arrive off the main thread, and loadPage touches views
        // and the WebView, so it is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadPage(currentUrl);
            }
        });
    }

    /**
     * Shows the chapter's web page as a fallback: readers, play and style buttons are hidden, a
     * progress dialog covers the screen, and the WebView stays invisible until the delayed
     * runnable in onPageStarted shows it.
     */
    public void loadPage(String url) {
        // Each call closes the previous dialog and replaces the progressDialog field with a new one.
        if (progressDialog != null) progressDialog.dismiss();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Tải truyện có thể mất 3 đến 5 giây");
        progressDialog.show();
        pageList.setVisibility(View.INVISIBLE);
        viewPager.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        viewStyleButton.setVisibility(View.GONE);
        webView.setVisibility(View.INVISIBLE);
        // JavaScript must be enabled for the "javascript:" urls below, which inject jQuery and
        // then hide page elements by id, class and tag.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // jQuery is read from the app assets on each page finish and injected before the
                // script, which depends on $(document).ready.
                webView.loadUrl("javascript:" + getJqueryScript());
                webView.loadUrl("javascript:$(document).ready(function(){" +
                        "document.getElementById('ctl00_Body').style.pointerEvents='none';"
                        +"document.getElementsByClassName('header')[0].style.display = 'none';\n" +
                        "document.getElementsByClassName('main-nav hidden-xs')[0].style.display = 'none';\n" +
                        "document.getElementsByClassName('container')[3].style.display = 'none';\n" +
                        "document.getElementsByClassName('container')[5].style.display = 'none';\n" +
                        "document.getElementsByClassName('footer')[0].style.display = 'none';\n" +
                        "document.getElementsByTagName('iframe')[0].style.display = 'none';\n" +
                        "document.getElementsByTagName('iframe')[1].style.display = 'none';\n" +
                        "document.getElementsByTagName('iframe')[2].style.display = 'none';\n" +
                        "document.getElementsByTagName('iframe')[3].style.display = 'none';\n" +
                        "document.getElementsByTagName('iframe')[4].style.display = 'none';\n" +
                        "document.getElementsByTagName('iframe')[5].style.display = 'none';\n" +
                        "document.getElementsByTagName('iframe')[6].style.display = 'none';\n" +
                        "document.getElementsByClassName('bidgear mrt5 mrb0')[0].style.display = 'none';\n" +
                        "document.getElementsByClassName('container mrt5 mrb5 text-center')[0].style.display = 'none';\n" +
                        "document.getElementsByClassName('reklamstore mrt5 mrb5')[0].style.display = 'none';"+

                        "});");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);


                // 5 seconds after loading starts, the script is injected again, the WebView is
                // shown and the dialog closed; this is the only place the fallback WebView becomes
                // visible.
                new android.os.Handler().postDelayed(new Runnable() {
                    public void run() {
                        webView.loadUrl("javascript:" + getJqueryScript());
                        webView.loadUrl("javascript:$(document).ready(function(){" +
                                "document.getElementById('ctl00_Body').style.pointerEvents='none';"
                                +"document.getElementsByClassName('header')[0].style.display = 'none';\n" +
                                "document.getElementsByClassName('main-nav hidden-xs')[0].style.display = 'none';\n" +
                                "document.getElementsByClassName('container')[3].style.display = 'none';\n" +
                                "document.getElementsByClassName('container')[5].style.display = 'none';\n" +
                                "document.getElementsByClassName('footer')[0].style.display = 'none';\n" +
                                "document.getElementsByTagName('iframe')[0].style.display = 'none';\n" +
                                "document.getElementsByTagName('iframe')[1].style.display = 'none';\n" +
                                "document.getElementsByTagName('iframe')[2].style.display = 'none';\n" +
                                "document.getElementsByTagName('iframe')[3].style.display = 'none';\n" +
                                "document.getElementsByTagName('iframe')[4].style.display = 'none';\n" +
                                "document.getElementsByTagName('iframe')[5].style.display = 'none';\n" +
                                "document.getElementsByTagName('iframe')[6].style.display = 'none';\n" +
                                "document.getElementsByClassName('bidgear mrt5 mrb0')[0].style.display = 'none';\n" +
                                "document.getElementsByClassName('container mrt5 mrb5 text-center')[0].style.display = 'none';\n" +
                                "document.getElementsByClassName('reklamstore mrt5 mrb5')[0].style.display = 'none';"+
                                "});");
                        webView.setVisibility(View.VISIBLE);
                        // Refers to the progressDialog field at the time the runnable runs, which
                        // is the newest dialog if loadPage was called again meanwhile.
                        progressDialog.dismiss();
                    }
                }, 5000);
            }

        });
        webView.loadUrl(url);
    }

    /**
     * The continue-reading list is one JSON object in "READ_CONTINUE" mapping comic url to chapter
     * link. Gson returns null for the empty default, which starts a new map. Saving again for the
     * same comic replaces its link.
     */
    public void saveContinueReading(String idComic, String linkOfReadedChap) {
        String str = AppHelper.getInstance().getConfigValue("READ_CONTINUE", "");
        Log.e("SAVE_CONTINUE_COMIC_B", str);
        LinkedHashTreeMap<String, String> listReadContinue = null;
        Gson gson = new Gson();
        Type type = new TypeToken<LinkedHashTreeMap<String, String>>() {
        }.getType();
        listReadContinue = gson.fromJson(str, type);
        if (listReadContinue == null) {
            listReadContinue = new LinkedHashTreeMap<>();
        }
        listReadContinue.put(idComic, linkOfReadedChap);
        String strListReadContinue = gson.toJson(listReadContinue, type);
        Log.e("SAVE_CONTINUE_COMIC_A", strListReadContinue);
        AppHelper.getInstance().setConfigValue("READ_CONTINUE", strListReadContinue);
    }
    @Override
    public void onChapterLoaded(String url, String title, final List<String> images) {

        currentUrl = url;
        if (images.size() > 0) {
            if (AppHelper.getInstance().getBooleanPreference(this, "KEY_COMIC_VIEW_STYLE", false)) {
                viewPager.setVisibility(View.VISIBLE);
                pageList.setVisibility(View.GONE);
                playButton.setVisibility(View.INVISIBLE);
            } else {
                viewPager.setVisibility(View.GONE);
                pageList.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
            }
            webView.setVisibility(View.GONE);
            // The play button shows only with the list, as the style branch set it.
            playButton.setVisibility(pageList.getVisibility() == View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
            viewStyleButton.setVisibility(View.VISIBLE);
            // The caller's list is changed in place, and the same list is handed to new adapters
            // and to the prefetch thread.
            images.add(Uri.parse("android.resource://" + AppConstants.packageName + "/" + R.drawable.end_chapter).toString());
            /**************Xu ly truoc hinh anh ************/
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs off the main thread; loadImage only submits requests, and the pauses
                    // spread them out.
                    Log.e("Download_image","running");

                    // download first few image
                    List<String> imageCopy = new ArrayList<>(images);
                    // Each pass over the copy requests positions 0 to 4 when there are more than 4
                    // entries, waits 1 second, and unless a failure was recorded waits 2 more
                    // seconds and requests position 5 onwards; with 4 entries or fewer nothing is
                    // requested.
                    for (String p : imageCopy) {
                        for (int j = 0; j < images.size(); j++) {
                            if (j <= 4 && images.size() > 4) {
                                loadImage(Uri.parse(images.get(j)), activity);
                            }

                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // download remaining image
                        if (!imageLoadFailed) {
                            // A failure recorded during the first pause skips the remaining
                            // images, since the WebView fallback has taken over.
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            for (int j = 0; j < images.size(); j++) {
                                if (j > 4 && images.size() > 4) {
                                    loadImage(Uri.parse(images.get(j)), activity);
                                }
                            }
                        }

                    }
                }
            }).start();
            /**************Xu ly truoc hinh anh ************/
            if (verticalAdapter == null) {
                // Adapters are created on the first chapter only; later chapters replace the
                // contents of imageUrls and return to the first page.
                verticalAdapter = new ComicImageListAdapter(this, images);
                pageList.setAdapter(verticalAdapter);
            } else {
                verticalAdapter.imageUrls.clear();
                verticalAdapter.imageUrls.addAll(images);
                verticalAdapter.notifyDataSetChanged();
                pageList.setSelectionAfterHeaderView();
            }
            // Both adapters receive the same urls, so switching view style needs no reload.
            if (horizontalAdapter == null) {
                horizontalAdapter = new ComicImagePagerAdapter(this, images);
                viewPager.setAdapter(horizontalAdapter);
            } else {
                horizontalAdapter.imageUrls.clear();
                horizontalAdapter.imageUrls.addAll(images);
                horizontalAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(0, true);
            }
            // Keeps one page on each side of the current pager page.
            viewPager.setOffscreenPageLimit(1);
            // Pages are shown even with a missing title; only the title text is replaced by an
            // error dialog.
            if (title == null || title.length() == 0) {
                AppHelper.getInstance().showMessageDialog(this,"Có lỗi xảy ra", "Không có internet hoặc lỗi hệ thống");
            } else {
                chapterTitle.setText(Html.fromHtml(title));
            }
        } else {
            // Nothing to show as images, so the chapter's page opens in the WebView.
            loadPage(currentUrl);
        }

    }

    /**
     * Finds the current link in chapterLinks and moves to the entry at index i - 1, updating
     * chapContent.link so later lookups start from there. With links [A, B, C] and current B it
     * returns A; at index 0 or when the link is absent it returns "" and leaves the link
     * unchanged. The llNextChap button calls this method.
     */
    public String findPreviousChapter() {
        int size = comicDetail.chapterLinks.size();
        for (int i = 0; i < size; i++) {
            if (chapContent.link.equals(comicDetail.chapterLinks.get(i))) {
                if ((i - 1) >= 0) {
                    chapContent.link = comicDetail.chapterLinks.get(i - 1);
                    return comicDetail.chapterLinks.get(i - 1);
                }
            }
        }
        return "";
    }

    /**
     * Returns null when the asset cannot be opened, so getJqueryScript then yields the text "null"
     * after "javascript:".
     */
    private String readAsset(String assetPath) {
        try {
            return readAssetFile(assetPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * The "\\A" delimiter makes next() return the whole stream as one token. Closing the Scanner
     * closes the stream.
     */
    protected String readAssetFile(String filePath) throws IOException {
        InputStream is = this.getAssets().open(filePath);
        try (Scanner scanner = new Scanner(is, "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }
    /**
     * Mirror of findPreviousChapter toward index i + 1: with links [A, B, C] and current B it
     * returns C; at the last index or when absent it returns "". The llPreviousChap button calls
     * this method.
     */
    public String findNextChapter() {
        int size = comicDetail.chapterLinks.size();
        for (int i = 0; i < size; i++) {
            if (chapContent.link.equals(comicDetail.chapterLinks.get(i))) {
                if ((i + 1) < size) {
                    chapContent.link = comicDetail.chapterLinks.get(i + 1);
                    return comicDetail.chapterLinks.get(i + 1);
                }
            }
        }
        return "";
    }

    /**
     * Read from the assets on each call; loadPage's client calls it twice per page load.
     */
    protected String getJqueryScript() {
        return readAsset("real_library/jquery-3.4.1.min.js"); // the file you copy to Android assets folder
    }
    /**
     * Lets the toolbar hint toast appear once per screen instance, the first time a tap hides the
     * header.
     */
    boolean firstTouchHint = true;
    /**
     * Latest touch action, overwritten by every event; the delayed check below reads it.
     */
    int lastTouchAction;
    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        lastTouchAction = event.getAction();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The header toggles only if, 110 ms after the down event, the latest touch event was
            // ACTION_UP. The event still goes to the views in every case.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (lastTouchAction == MotionEvent.ACTION_UP) {
                        if (header.getVisibility() == View.VISIBLE){
                            header.setVisibility(View.INVISIBLE);
                            if(firstTouchHint){
                                Toast.makeText(activity,"Chạm vào màn hình để hiện/ẩn thanh công cụ",Toast.LENGTH_LONG).show();
                                firstTouchHint=false;
                            }

                        }
                        else
                            header.setVisibility(View.VISIBLE);
                    }
                }
            }, 110);
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Hides the next button at index 0 and the previous button at the last index, matching the
     * lookups behind them. With [A, B, C], current A hides next, current C hides previous, current
     * B shows both; a single-link list takes the index 0 case. If the link is absent both end up
     * visible.
     */
    private void updateNavButtons() {
        int index = 0;
        int linkCount = comicDetail.chapterLinks.size();
        for (String str : comicDetail.chapterLinks) {
            // Checked first, so with a single link the index 0 case wins over the last-index case.
            if (str.equals(chapContent.link) && index == 0) {
                nextChapButton.setVisibility(View.GONE);
                prevChapButton.setVisibility(View.VISIBLE);
                break;
            } else if (str.equals(chapContent.link) && index == (linkCount - 1)) {
                nextChapButton.setVisibility(View.VISIBLE);
                prevChapButton.setVisibility(View.GONE);
                break;
            } else {
                // Reached for each non-matching entry before the match, so a match in the middle
                // leaves both visible.
                nextChapButton.setVisibility(View.VISIBLE);
                prevChapButton.setVisibility(View.VISIBLE);
            }
            index++;
        }
    }

    @Override
    public void onClick(View v) {
        // Each button's id selects one case; unknown ids fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.imgMusic:
                // A newest-chapter screen has no comic detail; its chapter link stands in.
                String targetUrl = comicDetail != null ? comicDetail.url : chapContent.link;
                // AppConstants.musicComicUrl holds the url of the comic whose music is on. It is
                // static, so the state carries across screens.
                if (AppConstants.musicComicUrl.equals(targetUrl)) {
                    player.stop();
                    musicButton.setImageResource(R.drawable.ic_volume_up_black_24dp);
                    AppConstants.musicComicUrl = "";
                } else {
                    Toast.makeText(getApplicationContext(), "Tăng âm lượng loa để có thể nghe rõ hơn", Toast.LENGTH_LONG).show();
                    AppConstants.musicComicUrl = targetUrl;
                    musicButton.setImageResource(R.drawable.ic_volume_off_black_24dp);
                    playRandomMusic();
                }
                break;
            // Keeps the screen on and asks for an auto-scroll speed; the chosen value is stored in
            // AppConstants.scrollSpeed and scales the scroll duration.
            case R.id.imgPlay:
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                seekDialog = new PageSeekDialog(this, 8, new PageSeekDialog.PageChosenListener() {
                    @Override
                    public void choosePage(final int page) {
                        AppConstants.scrollSpeed=page;
                        Toast.makeText(getApplicationContext(), "Chạm vào màn hình để dừng tự đọc", Toast.LENGTH_LONG).show();
                        // The distance adds verticalAdapter.heights.get(0), parsed as an int, once
                        // per image, so it equals the image count times the first entry's height.
                        final int size = verticalAdapter.imageUrls.size();
                        dismissLoading();
                        int y=0;
                        for (int i = 0; i < size; i++) {
                            y=y+Integer.parseInt(verticalAdapter.heights.get(0));
                        }
                        final int scrollY=y;
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // The duration is size * page * 3000 ms; 10 images at speed 2
                                // scroll for 60000 ms, so a larger chosen value scrolls more
                                // slowly.
                                pageList.smoothScrollBy(scrollY, size * page * 3000);
                            }
                        });

                    }
                });
                // The title feature is requested before setContentView, as Dialog requires; the
                // width and height are applied after show().
                seekDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                seekDialog.setContentView(R.layout.seekbar_size_dialog);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(seekDialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                seekDialog.show();
                seekDialog.getWindow().setAttributes(lp);
                break;
            // Opens currentUrl in the WebView fallback; before the first onChapterLoaded it is
            // null.
            case R.id.imgReload:
                loadPage(currentUrl);
                break;
            case R.id.imgBack:
                finish();
                break;
            // The click is counted and saved before updateClickLimit so the limit sees the new
            // value. This button loads the chapter at the lower index in chapterLinks.
            case R.id.llNextChap:
                clickCount++;
                AppHelper.getInstance().saveStringPreference(this,"KEY_NO_CLICK", clickCount + "");
                updateClickLimit();
                String previousLink = findPreviousChapter();
                if (previousLink.length() > 0) {
                    saveContinueReading(comicDetail.url, previousLink);
                    // Cleared so the new chapter's prefetch runs and its first failure can open
                    // the fallback again.
                    imageLoadFailed=false;
                    chapterLoader.startLoad(previousLink);
                }
                // When music is on for this comic, a new random track starts with the new chapter.
                if (AppConstants.musicComicUrl.equals(comicDetail.url)) {
                    playRandomMusic();
                }
                updateNavButtons();
                break;
            // Same steps as the next button, but this one loads the chapter at the higher index.
            case R.id.llPreviousChap:
                clickCount++;
                AppHelper.getInstance().saveStringPreference(this,"KEY_NO_CLICK", clickCount + "");
                updateClickLimit();
                String nextLink = findNextChapter();
                if (nextLink.length() > 0) {
                    saveContinueReading(comicDetail.url, nextLink);
                    imageLoadFailed=false;
                    chapterLoader.startLoad(nextLink);
                }
                if (AppConstants.musicComicUrl.equals(comicDetail.url)) {
                    playRandomMusic();
                }
                updateNavButtons();
                break;
            // Flips "KEY_COMIC_VIEW_STYLE" and swaps which reader is visible; the icon is cleared
            // before setting the new resource.
            case R.id.llViewStyle:
                if (AppHelper.getInstance().getBooleanPreference(this, "KEY_COMIC_VIEW_STYLE", false)) {
                    viewStyleIcon.setImageResource(0);
                    viewStyleIcon.setImageResource(R.drawable.ic_swap_horiz_white_24dp);
                    viewStyleText.setText("Đ.Ngang");
                    viewPager.setVisibility(View.GONE);
                    pageList.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.VISIBLE);
                    AppHelper.getInstance().saveBooleanPreference(this,"KEY_COMIC_VIEW_STYLE", false);
                } else {
                    viewStyleIcon.setImageResource(0);
                    viewStyleIcon.setImageResource(R.drawable.ic_swap_vertical_black_24dp);
                    viewStyleText.setText("Đ.Dọc");
                    viewPager.setVisibility(View.VISIBLE);
                    pageList.setVisibility(View.GONE);
                    playButton.setVisibility(View.INVISIBLE);
                    AppHelper.getInstance().saveBooleanPreference(this,"KEY_COMIC_VIEW_STYLE", true);
                }

                break;
            default:
                break;
        }
    }
    PageSeekDialog seekDialog;



    /**
     * Releases the current player and creates a new one from one of four raw tracks picked by
     * nextInt(4), which returns 0 to 3, so the default case is not reached.
     */
    private void playRandomMusic() {
        if (player != null) {
            player.stop();
            player.release();
            Random random = new Random();
            int i = random.nextInt(4);
            switch (i) {
                case 0:
                    player = MediaPlayer.create(ContentComicImageActivity.this, R.raw.piano_relax);
                    break;
                case 1:
                    player = MediaPlayer.create(ContentComicImageActivity.this, R.raw.baroque_relax);
                    break;
                case 2:
                    player = MediaPlayer.create(ContentComicImageActivity.this, R.raw.eletrosamba_relax);
                    break;
                case 3:
                    player = MediaPlayer.create(ContentComicImageActivity.this, R.raw.jazz_space_relax);
                    break;
                default:
                    break;
            }
        }
        // Runs after the null check, so it starts the new track created above.
        player.start();
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate; the player is released here because it is not
        // reused after destruction.
        unregisterReceiver(downloadReceiver);
        player.stop();
        player.release();
        super.onDestroy();
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bannerAd != null) {
            bannerAd.pause();
        }
        // Music stops when the screen leaves the foreground.
        player.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.resume();
        }
        // The player is also stopped on resume, so no track plays after returning until music is
        // switched on again or a chapter button calls playRandomMusic; AppConstants.musicComicUrl
        // keeps its value.
        player.stop();
    }
    /**
     * Called only from choosePage, after seekDialog was assigned in the imgPlay case.
     */
    private void dismissLoading() {
        seekDialog.dismiss();
    }
}
