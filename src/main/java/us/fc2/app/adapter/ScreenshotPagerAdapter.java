/*
 * Pages through screenshot URLs, one fragment_image_viewer layout per page, with each image loaded
 * by Glide into image_content. The URL array is copied into a list at construction, and getCount
 * is that list's size. instantiateItem adds each layout to the container and returns the same
 * layout as the page key. isViewFromObject matches that key with equals, and destroyItem removes
 * it.
 */
package us.fc2.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.fc2.app.R;

public class ScreenshotPagerAdapter extends PagerAdapter {
    private LayoutInflater inflater;
    private List<String> imageUrls;
    private Context context;

    public ScreenshotPagerAdapter(Context context, String[] imageUrls) {
        Log.d("ScreenshotPagerAdapter", "+ ScreenshotPagerAdapter(Context, String[])");
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageUrls = new ArrayList<String>();
        // The elements are copied, so later changes to the caller's array don't change the pages.
        // A null array throws NullPointerException.
        this.imageUrls.addAll(Arrays.asList(imageUrls));
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.d("ScreenshotPagerAdapter", "+ instantiateItem(ViewGroup, int)");
        String imageUrl = imageUrls.get(position);
        Log.d("ScreenshotPagerAdapter", "  image url : " + imageUrl);
        // Inflated without attaching because the pager requires instantiateItem to add the view
        // itself, which happens below.
        ViewGroup imageLayout = (ViewGroup) inflater.inflate(R.layout.fragment_image_viewer, container, false);
        ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image_content);
        Glide.with(context)
                .load(imageUrl)
                .fitCenter()
                .dontAnimate()
                .into(imageView);
        container.addView(imageLayout);
        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the layout returned from instantiateItem, so it can be removed directly as a
        // View.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
