/*
 * Shows either a one-page startup splash or, when started with extra "mark" set to 1, a guide of
 * several pages in a ViewPager with dot indicators. In splash mode a background thread waits two
 * seconds and then messages the handler. In guide mode the start button on the last page sends
 * that message instead. Each path ends in star, which opens the next screen in splash mode and
 * then closes this one. The pages are built once into frame and handed to the pager adapter by
 * index, and count sets how many are used.
 */
package com.velmerex.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.MyShared;
import com.util.Utils;
import com.velmerex.R;
import com.velmerex.login.LoginActivity;

import java.io.File;

/**
 * 启动或者启动导航图界面
 */
public class LoadingActivity extends Activity {

    private ViewPager viewPager;

    /**
     * Index 0 is the splash image; indexes 1 to 3 are the guide pages.
     */
    private int[] images = {R.drawable.weclome_default, R.drawable.welcome_1, R.drawable.welcome_2,
            R.drawable.welcome_3};
    /**
     * Sized for all images, but only the first count slots are filled and read.
     */
    private View[] frame = new View[images.length];
    /**
     * Number of pages shown: 1 for the splash, or images.length - 1 = 3 for the guide.
     */
    private int count = 1;

    private String imgPath;
    private Animation animation1;
    private LinearLayout ckLayout;
    private float detity;
    private LinearLayout.LayoutParams lp;
    private TextView welcome_starBtn;
    private Context context;
    private boolean isFirst;

    /**
     * Created with the main thread's looper, so star runs on the UI thread even when the message
     * comes from the background thread. The message code is not read, so any message ends the
     * screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A screen already left (back during the splash delay) opens nothing.
            if (!isFinishing()) {
                star();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_welcome);
        context = this;
        // initVie2 checks this path for the splash page; when no file exists there, the built-in
        // splash image is used.
        imgPath = "测试";
        init();
    }

    private void initWidgets() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sleeping on a separate thread keeps the UI responsive during the two-second
                    // splash.
                    Thread.sleep(2000);
                    handler.sendEmptyMessage(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void getStartUpImg(){
    }

    private void star() {
        // In guide mode (mark 1) this only closes the screen and opens nothing. Otherwise a
        // non-empty stored "password" (the login token that Login keeps) leads to LoginActivity and
        // an empty one to MainActivity.
        if (getIntent().getIntExtra("mark", 0)==0) {
            if (!MyShared.getString("password", "", context).equals("")) {
                startActivity(new Intent(this, LoginActivity.class));
            }else {
                startActivity(new Intent(this, MainActivity.class));
            }
        }

        // 设置退出启动页的动画效果
        overridePendingTransition(R.anim.welcome_in_anima, R.anim.welcome_out_anima);
        // Finishing removes this screen, so pressing back on the next screen does not return here.
        this.finish();
    }

    private void init() {
        detity = Utils.getDensity(context);
        // Dot size and left margin are given in dp and converted to pixels: at density 2 each dot
        // is 16 x 16 px with a 10 px gap.
        lp = new LinearLayout.LayoutParams((int) (8 * detity), (int) (8 * detity));
        lp.setMargins((int) (5 * detity), 0, 0, 0);
        welcome_starBtn = (TextView) findViewById(R.id.welcome_starBtn);

        animation1 = AnimationUtils.loadAnimation(context, R.anim.welcome_out_anima);
        animation1.setFillAfter(true);
        animation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                handler.sendEmptyMessage(1);
            }
        });
        welcome_starBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Guide mode skips the splash image by starting at index 1 with three pages and sets no
        // timer, so it waits for the start button. Splash mode shows only index 0 and starts the
        // timer.
        if (getIntent().getIntExtra("mark", 0)==1) {
            isFirst = true;
            count = images.length - 1;
            initView2(1);
        } else {
            isFirst = false;
            count = 1;
            initView2(0);
            initWidgets();
        }
    }

    private void initView2(int startIndex) {
        ckLayout = (LinearLayout) findViewById(R.id.welcome_ckLayout);
        viewPager = (ViewPager) findViewById(R.id.welcome_viewpager);

        for (int i = 0; i < count; i++) {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            // Only the splash page can come from a file on disk.
            if (i + startIndex == 0) {
                if (new File(imgPath).exists()) {
                    image.setImageBitmap(BitmapFactory.decodeFile(imgPath));
                } else {
                    image.setImageResource(images[i + startIndex]);
                }
            } else {
                image.setImageResource(images[i + startIndex]);
            }
            // Stored by page number rather than image index, so the adapter can look pages up by
            // position.
            frame[i] = image;
        }
        viewPager.setAdapter(new adpter());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // In guide mode the last page (position 2) swaps the dots for the start button,
                // and every other page shows the dots. ViewPager sends no callback for the first
                // page, so the starting visibility comes from the layout.
                if (isFirst && position == count - 1) {
                    welcome_starBtn.setVisibility(View.VISIBLE);
                    ckLayout.setVisibility(View.GONE);
                } else {
                    ckLayout.setVisibility(View.VISIBLE);
                    welcome_starBtn.setVisibility(View.GONE);
                }
                reflashCkLayout(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // A single splash page gets no indicator dots.
        if (count > 1) {
            initCkLayout(count);
        }
    }

    private void initCkLayout(int size) {
        ckLayout.removeAllViews();
        for (int i = 0; i < size; i++) {
            ImageView imageViewck = new ImageView(context);
            imageViewck.setLayoutParams(lp);
            if (i == 0) {
                imageViewck.setImageResource(R.drawable.app_drag_ic_s);
            } else {
                imageViewck.setImageResource(R.drawable.app_drag_ic);
            }
            ckLayout.addView(imageViewck);
        }
    }

    private void reflashCkLayout(int selected) {
        // Rebuilds all dots on each page change and draws the selected one with the highlighted
        // image.
        ckLayout.removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView imageViewck = new ImageView(context);
            imageViewck.setLayoutParams(lp);
            if (i == selected) {
                imageViewck.setImageResource(R.drawable.app_drag_ic_s);
            } else {
                imageViewck.setImageResource(R.drawable.app_drag_ic);
            }
            ckLayout.addView(imageViewck);
        }
    }


    private class adpter extends PagerAdapter {

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the same prebuilt view back each time its page is needed and returns it as the
            // key, which isViewFromObject compares by identity.
            container.addView(frame[position]);
            return frame[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(frame[position]);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
