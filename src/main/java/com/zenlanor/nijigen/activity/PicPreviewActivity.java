/*
 * Pages through a list of LocalMedia in a ViewPager, building one full-size ImageView per page
 * only when the pager asks for it. Each page loads the picture's compressed file when it has one
 * and its original path otherwise. onCreate must set the adapter before it jumps to the start
 * page. The cover button sends back the pager's current index, so page order must match the order
 * of the caller's list.
 */
package com.zenlanor.nijigen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.luck.picture.lib.entity.LocalMedia;
import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.loader.ImageLoadHelper;

import java.util.List;

/**
 * Full-screen preview of the pictures picked for a graphic post, opened at "position". "设为封面"
 * returns the shown picture's index under "cover_path" (an index, despite the name); back returns
 * nothing, so the caller keeps its cover.
 */
public class PicPreviewActivity extends BaseActivity implements View.OnClickListener {
    private ImageLoadHelper imageLoader;
    private ViewPager viewPager;
    /**
     * The caller's list as read from the intent; the adapter indexes it directly, so page i shows
     * pictures.get(i).
     */
    private List<LocalMedia> pictures;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_preview);
        imageLoader = new ImageLoadHelper(this);
        pictures = (List<LocalMedia>) getIntent().getSerializableExtra("previewSelectList");
        int position = getIntent().getIntExtra("position", 0);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btn_set_cover).setOnClickListener(this);
        viewPager.setAdapter(new PicAdapter());
        // Jumps without animation, so the screen opens on the tapped picture. This must follow
        // setAdapter, because a pager with no adapter ignores the request.
        viewPager.setCurrentItem(position, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // No setResult here, so the caller receives RESULT_CANCELED with no data.
                finish();
                break;
            case R.id.btn_set_cover:
                Intent data = new Intent();
                // This is the page index, not a path: after swiping to the third picture it is 2.
                data.putExtra("cover_path", viewPager.getCurrentItem());
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    class PicAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity check
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(PicPreviewActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The release screen shows the compress path; pictures loaded in edit mode have both.
            LocalMedia media = pictures.get(position);
            // A picture that was never compressed has a null compress path, so its original file
            // is loaded instead.
            String path = media.getCompressPath() != null ? media.getCompressPath() : media.getPath();
            imageLoader.getRequests().load(path).into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes pages the pager no longer keeps, such as ones beyond its offscreen limit;
            // instantiateItem builds a fresh view if the user swipes back.
            container.removeView((View) object);
        }
    }
}
