/*
 * Serves comic page images to a ViewPager, one page per URL, each in a zoomable Fresco view sized
 * to its image. instantiateItem inflates a page, starts the load through loadImage and adds the
 * page to the container; destroyItem removes it again. When the final image is set, the controller
 * listener calls resizeView with the screen width read in the constructor. Because getItemPosition
 * always returns POSITION_NONE, a data change makes the pager drop and rebuild every page.
 */
package com.tellelia.doctruyentranhonline.C_content_comic_image.adapter;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.tellelia.doctruyentranhonline.R;
import com.tellelia.doctruyentranhonline.common.zoom_able.zoomable.ZoomableDraweeView;

import java.util.List;

public class ComicImagePagerAdapter extends PagerAdapter {
    Context context;
    /**
     * Obtained from the system service in the constructor and used for every page.
     */
    LayoutInflater inflater;
    /**
     * Public; page i shows imageUrls.get(i), and the page count follows the list's size.
     */
    public List<String> imageUrls;
    /**
     * Read once in the constructor and used for every resize.
     */
    private int screenWidth;

    public ComicImagePagerAdapter(Context context, List<String> imageUrls) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageUrls = imageUrls;
        this.screenWidth = getScreenWidth(context);
    }


    /**
     * Sets the hierarchy and controller on the view; sizing happens later in the listener, once
     * Fresco delivers the final image.
     */
    private void loadImage(Uri imgUri, final ZoomableDraweeView fresco) {

        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(this.context.getResources())
                .setFadeDuration(300)
                .setPlaceholderImage(R.drawable.ic_placeholder)
                .setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                .setProgressBarImage(new ProgressBarDrawable())

                .setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                .setRetryImage(R.drawable.ic_retry)
                .setRetryImageScaleType(ScalingUtils.ScaleType.CENTER)

                .build();

        // Progressive rendering shows partial progressive JPEGs early, and FULL_FETCH allows the
        // load to reach the network.
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(imgUri)
                .setProgressiveRenderingEnabled(true)
                .setRequestPriority(Priority.HIGH)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .build();

        BaseControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
            // A helper of the anonymous listener, reached only through onFinalImageSet; null info
            // leaves the size as it was.
            public void onImageReady(String id, ImageInfo imageInfo, Animatable anim) {
                if (imageInfo != null) {
                    resizeView(fresco, imageInfo);
                }
            }

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                // Intermediate progressive images do not come through here, so only the final
                // image resizes the page.
                onImageReady(id, imageInfo, anim);
            }
        };

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(controllerListener)
                .setImageRequest(request).build();
        fresco.setHierarchy(hierarchy);
        fresco.setController(controller);
    }

    // Fits the view to the screen width, or to 70% of it when the image is less than half as wide as the screen.
    private void resizeView(ZoomableDraweeView draweeView, ImageInfo imageInfo) {
        Log.e("width ", imageInfo.getWidth() + "--Height=" + imageInfo.getHeight() + "-Screen=" + screenWidth);
        int imgWidth = imageInfo.getWidth();
        int imgHeight = imageInfo.getHeight();
        int finalHeight = 0;
        // With a 720 px screen and a 600 px wide image the ratio is 1.2, so a 900 px tall image
        // becomes 720 by 1080.
        float heightRatio = Float.parseFloat(screenWidth + "") / Float.parseFloat(imgWidth + "");
        if (heightRatio < 2) {
            finalHeight = (int) (imgHeight * heightRatio);
            draweeView.getLayoutParams().width = screenWidth;
        } else {
            // Example with a 720 px screen and a 300 by 500 image: the ratio 2.4 takes this
            // branch, 7 * 720 / 10 = 504, and 504 / 300 = 1.68, giving 504 by 840.
            float heightRatioTablet = Float.parseFloat(7 * screenWidth / 10 + "") / Float.parseFloat(imgWidth + "");
            finalHeight = (int) (imgHeight * heightRatioTablet);
            draweeView.getLayoutParams().width = 7 * screenWidth / 10;
        }
        draweeView.getLayoutParams().height = finalHeight;
        // The layout params were edited in place, so a new layout is requested for them to apply.
        draweeView.requestLayout();
    }

    public int getScreenWidth(Context ctx) {
        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every page tells the ViewPager that no existing page keeps
        // its place, so notifyDataSetChanged destroys and re-creates them all.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast needs the object returned by instantiateItem, the inflated root, to be a
        // RelativeLayout; any other root type throws ClassCastException here.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity comparison, because the page's own view serves as its key object; the same
        // RelativeLayout cast applies.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // attachToRoot is false because the page is added to the container explicitly below.
        View itemView = inflater.inflate(R.layout.content_comic_img_item, container, false);
        ZoomableDraweeView fresco = itemView.findViewById(R.id.photo_drawee_view);
        loadImage(Uri.parse(imageUrls.get(position)), fresco);
        container.addView(itemView);
        // The view itself is returned as the page key that isViewFromObject and destroyItem later
        // receive.
        return itemView;
    }

}
