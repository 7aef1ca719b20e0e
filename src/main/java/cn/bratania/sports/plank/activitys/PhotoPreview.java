/*
 * A swipeable pager of images, one ImageView per url, loaded by ImageLoader and opened at the
 * given position.
 */
package cn.bratania.sports.plank.activitys;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.bratania.sports.plank.R;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The pictures of a web page (extra urls), opened at the tapped one (extra position).
 */
public class PhotoPreview extends BaseActivity {

    /**
     * Required: getCount reads its length, so the intent must carry the urls extra.
     */
    private String[] urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        urls = getIntent().getStringArrayExtra("urls");
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page gets a new view, which is added to the container and returned as the
                // page key; isViewFromObject matches that key by identity.
                ImageView imageView = new ImageView(PhotoPreview.this);
                ImageLoader.getInstance().displayImage(urls[position], imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the same view that instantiateItem added, so a page is rebuilt when it
                // is swiped back into range.
                container.removeView((View) object);
            }
        });
        // Defaults to the first page; ViewPager clamps an out-of-range position to the valid
        // pages.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }
}
