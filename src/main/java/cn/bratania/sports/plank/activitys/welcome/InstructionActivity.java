/*
 * Shows a four-page swipeable introduction and then leaves for the main screen. onCreate creates a
 * ViewPagerAdapter, whose constructor fills the shared views list, and attaches a listener that
 * swaps the progress image and tracks scroll state. The screen is left by pressing the go button
 * on the last page, which also opens a forum page in PlanWebView, or by swiping on the last page
 * without the pager moving. curPostion and misScrolled are written by the listener and read when
 * the pager goes idle.
 */
package cn.bratania.sports.plank.activitys.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.activitys.BaseActivity;
import cn.bratania.sports.plank.activitys.MainActivity;
import cn.bratania.sports.plank.activitys.PlanWebView;
import cn.bratania.sports.plank.login.LoginManager;
import cn.bratania.sports.plank.view.ParallaxViewPager;

import java.util.LinkedList;

/**
 * 新手指导
 * 
 */
public class InstructionActivity extends BaseActivity {
    private ViewPagerAdapter mAdapter;
    private ParallaxViewPager viewpager;
    /**
     * Filled by the ViewPagerAdapter constructor, so it stays null until mAdapter exists; holds
     * one inflated page per position.
     */
    private LinkedList<View> views;
    private ImageView selector;
    /**
     * False only between the start of a drag and the next settle or idle, which tells a drag that
     * went nowhere from one that changed page.
     */
    private boolean misScrolled;
    private int curPostion = 0;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);

        misScrolled = false;
        selector = (ImageView) findViewById(R.id.selector_tip);
        mAdapter = new ViewPagerAdapter(this);
        // 引导界面的viewpager
        viewpager = (ParallaxViewPager) findViewById(R.id.viewpager);
        viewpager.setBackgroundResource(R.drawable.bg_instruction);
        viewpager.setAdapter(mAdapter);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            
            @Override
            public void onPageSelected(int position) {
                // Positions 0 to 3 each map to their own progress image; any other position leaves
                // the current image unchanged.
                curPostion = position;
                switch (position) {
                case 0:
                    selector.setImageResource(R.drawable.img_guidle_progress1);
                    break;
                case 1:
                    selector.setImageResource(R.drawable.img_guidle_progress2);
                    break;
                case 2:
                    selector.setImageResource(R.drawable.img_guidle_progress3);
                    break;
                case 3:
                    selector.setImageResource(R.drawable.img_guidle_progress4);
                    break;
                default:
                    break;
                }
            }

            
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            
            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                case ParallaxViewPager.SCROLL_STATE_IDLE:
                    // 在最后一页且未发生滑动时进入主界面
                    if (curPostion == mAdapter.getCount()-1&&!misScrolled) {
                        InstructionActivity.this.finish();
                        startActivity(new Intent(InstructionActivity.this, MainActivity.class));

                    }
                    // Reset after every idle so a later idle without a new drag cannot trigger the
                    // exit.
                    misScrolled = true;
                    break;
                case ParallaxViewPager.SCROLL_STATE_DRAGGING:
                    misScrolled = false;
                    break;
                case ParallaxViewPager.SCROLL_STATE_SETTLING:
                    misScrolled = true;
                    break;
                default:
                    break;

                }
            }
        });
    }


    class ViewPagerAdapter extends PagerAdapter {
        private LayoutInflater mInflater;
        public ViewPagerAdapter(Context c) {
            // Assigns the activity's views field; each page is inflated once here and reused for
            // the adapter's lifetime.
            views = new LinkedList<View>();
            mInflater = (LayoutInflater) c
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            views.add(mInflater.inflate(R.layout.instruction_1, null));
            views.add(mInflater.inflate(R.layout.instruction_2, null));
            views.add(mInflater.inflate(R.layout.instruction_3, null));
            views.add(mInflater.inflate(R.layout.instruction_4, null));

        }

        
        @Override
        public int getCount() {
            return views.size();
        }

        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the cached view; instantiateItem adds the same object back when the
            // page returns.
            container.removeView(views.get(position));
        }

        
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = views.get(position);
            container.addView(page);
            // Position 3 is the last of the four layouts, so instruction_4 must contain the go
            // view or findViewById returns null here.
            if (position == 3) {
                View goButton = page.findViewById(R.id.go);
                goButton.setOnClickListener(new View.OnClickListener() {

                    
                    @Override
                    public void onClick(View arg0) {
                        // MainActivity is started before PlanWebView, so the web page opens on top
                        // of it; the forum URL carries the logged-in user's open id, or 0 when
                        // nobody is logged in.
                        InstructionActivity.this.finish();
                        startActivity(new Intent(InstructionActivity.this, MainActivity.class));
                        String url;
                        if (LoginManager.getInstance().isLogin()) {
                            url = "http://forum.sportsapp.example/index.php?m=plank&c=read&tid=2&fid=2&openid="
                                + LoginManager.getInstance().getCurUserInfo().getOpenId();
                        } else {
                            url = "http://forum.sportsapp.example/index.php?m=plank&c=read&tid=2&fid=2&openid=" + "0";
                        }
                        startActivity(new Intent(InstructionActivity.this,PlanWebView.class)
                        .putExtra("url", url));
                    }
                });
            }



            return page;
        }

        
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the page view itself as the key object.
            return view == object;
        }

    }

}
