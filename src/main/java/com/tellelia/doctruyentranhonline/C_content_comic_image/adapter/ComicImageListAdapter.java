/*
 * Supplies a list view with one zoomable image row per URL and sizes each row to its picture once
 * that picture arrives. getView inflates or reuses a row, points the holder at its
 * ZoomableDraweeView and hands the parsed URL to loadImage, which gives the view a Fresco
 * hierarchy and a controller for that URL. When Fresco sets the final image, the controller
 * listener passes the image size to resizeView. resizeView derives the row's width and height from
 * the screen width read in the constructor and records the height in heights.
 */
package com.tellelia.doctruyentranhonline.C_content_comic_image.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;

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

import java.util.ArrayList;
import java.util.List;

public class ComicImageListAdapter extends BaseAdapter {
    /**
     * Public and read on every getCount, getItem and getView call; row i shows the URL at index i.
     */
    public List<String> imageUrls;
    private Context context;
    /**
     * Pixel width of the default display, read once in the constructor; every resize uses this
     * value.
     */
    private int screenWidth;
    /**
     * Gets one decimal string per completed image load, in the order the loads finish rather than
     * by row. It is never cleared, so a row that is bound again adds another entry.
     */
    public List<String> heights;

    public ComicImageListAdapter(Context context, List<String> imageUrls) {
        this.imageUrls = imageUrls;
        this.context = context;
        this.screenWidth = getScreenWidth(this.context);
        heights = new ArrayList<>();
    }

    /**
     * Configures the given view to show the image at imgUri; the resize happens later, from the
     * controller listener, not before this returns.
     */
    private Bitmap loadImage(Uri imgUri, final ZoomableDraweeView photodraweeView) {
        final Bitmap[] bitmap = new Bitmap[1];

        // Shows the placeholder centered inside the view and a progress bar while loading, fades
        // in over 300 ms, and shows a centered retry image.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(this.context.getResources())
                .setFadeDuration(300)
                .setPlaceholderImage(R.drawable.ic_placeholder)
                .setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                .setProgressBarImage(new ProgressBarDrawable())

                .setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                .setRetryImage(R.drawable.ic_retry)
                .setRetryImageScaleType(ScalingUtils.ScaleType.CENTER)

                .build();

        // Progressive rendering lets a partly downloaded progressive JPEG show early; FULL_FETCH
        // lets the request go as far as the network instead of stopping at a cache.
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(imgUri)
                .setProgressiveRenderingEnabled(true)
                .setRequestPriority(Priority.HIGH)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .build();

        BaseControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
            // A helper of the anonymous listener, reached only through onFinalImageSet; a null
            // ImageInfo leaves the view's size unchanged.
            public void onImageReady(String id, ImageInfo imageInfo, Animatable anim) {
                if (imageInfo != null) {
                    resizeView(photodraweeView, imageInfo);
                }
            }

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                // Intermediate progressive results arrive through a different callback, so the
                // view is resized only for the final image.
                onImageReady(id, imageInfo, anim);
            }
        };

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(controllerListener)
                .setImageRequest(request).build();
        photodraweeView.setHierarchy(hierarchy);
        // A reused row gets a new controller here, so the request for its previous image is
        // replaced by this one.
        photodraweeView.setController(controller);

        return bitmap[0];
    }

    // Fits the view to the screen width, or to 70% of it when the image is less than half as wide as the screen.
    private void resizeView(ZoomableDraweeView draweeView, ImageInfo imageInfo) {
        Log.e("width ", imageInfo.getWidth() + "--Height=" + imageInfo.getHeight() + "-Screen=" + screenWidth);
        int imgWidth = imageInfo.getWidth();
        int imgHeight = imageInfo.getHeight();
        int finalHeight = 0;
        // Both ints become floats through strings before dividing. Example with a 1080 px screen:
        // an 800 px wide image gives 1.35, which is below 2, so a 1200 px tall image becomes 1080
        // by 1620.
        float heightRatio = Float.parseFloat(screenWidth + "") / Float.parseFloat(imgWidth + "");
        if (heightRatio < 2) {
            finalHeight = (int) (imgHeight * heightRatio);
            draweeView.getLayoutParams().width = screenWidth;
        } else {
            // 7 * screenWidth / 10 is integer arithmetic, so 1080 gives 756. A 400 by 600 image
            // (ratio 2.7) then scales by 1.89 to 756 by 1134.
            float heightRatioTablet = Float.parseFloat(7 * screenWidth / 10 + "") / Float.parseFloat(imgWidth + "");
            finalHeight = (int) (imgHeight * heightRatioTablet);
            draweeView.getLayoutParams().width = 7 * screenWidth / 10;
        }
        // The int cast truncates the float product toward zero.
        draweeView.getLayoutParams().height = finalHeight;
        heights.add(draweeView.getLayoutParams().height + "");
        // The layout params were changed in place, so a new layout pass is requested for them to
        // apply.
        draweeView.requestLayout();
    }

    /**
     * Returns the x size of the default display, in pixels, as Display.getSize reports it.
     */
    public int getScreenWidth(Context ctx) {
        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return imageUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a new row must be inflated and tagged with a fresh holder;
        // otherwise the holder is read back from the tag.
        if (convertView == null) {
            // Inflated with no parent, so the layout_ attributes on the root element are not
            // applied.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.content_comic_img_item,
                    null);
            holder = new ViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The lookup runs on every bind, for new and reused rows alike.
        holder.photoView = convertView.findViewById(R.id.photo_drawee_view);
        // A reused row keeps the size set for its previous image until the resize for the new
        // image runs.
        loadImage(Uri.parse(imageUrls.get(position)), holder.photoView);

        return convertView;
    }

    /**
     * Held as the row's tag so that a reused row brings its holder with it.
     */
    public class ViewHolder
    {
        ZoomableDraweeView photoView;
    }
}
