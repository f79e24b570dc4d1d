package com.torremex.www.geox.storyboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torremex.www.geox.R;
import com.torremex.www.geox.SignUp;
import com.torremex.www.geox.utils.CustomExceptionHandler;
import com.torremex.www.geox.utils.SampleSlide;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Intro shown to a user with no session: a few swipeable slides, then the start button opens
 * SignUp and closes this screen so back does not return to the intro.
 */
public class StoryBoardActivity extends AppCompatActivity {

    /**
     * One layout per slide, in the order they are shown.
     */
    private static final int[] SLIDES = {R.layout.intro_slide_1, R.layout.intro_slide_2, R.layout.intro_slide_3};

    private ViewPager storyPager;
    private Button storyStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
    }

    private void initUI() {
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this, StoryBoardActivity.class, "StoryBoardActivity"));
        setContentView(R.layout.activity_story_board);
        initControls();

        storyPager.setAdapter(new SlidesAdapter(getSupportFragmentManager()));

        storyStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StoryBoardActivity.this, SignUp.class));
                finish();
            }
        });
    }

    private void initControls() {
        storyPager = findViewById(R.id.storyPager);
        storyStart = findViewById(R.id.storyStart);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Builds each slide from its layout id through SampleSlide, so a recreated slide finds its
     * layout again in its arguments.
     */
    private static class SlidesAdapter extends FragmentPagerAdapter {

        SlidesAdapter(FragmentManager fragmentManager) {
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            return SampleSlide.newInstance(SLIDES[position]);
        }

        @Override
        public int getCount() {
            return SLIDES.length;
        }
    }
}
