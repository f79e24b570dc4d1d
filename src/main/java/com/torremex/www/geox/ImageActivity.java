/*
 * Displays one image in a zoomable PhotoView, with the title and image URL taken from the
 * launching intent. Back navigation from either the toolbar arrow or the system button goes
 * through back(). When the screen was opened from checkout, back() reloads the image as a small
 * circle and fades it in before the activity closes; otherwise the activity closes at once.
 */
package com.torremex.www.geox;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.github.chrisbanes.photoview.PhotoView;
import com.torremex.www.geox.utils.CircleTransform;
import com.torremex.www.geox.utils.CustomExceptionHandler;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ImageActivity extends BaseBlackActivity {

    private PhotoView photoView;
    private String Title;
    private String ImageUrl;
    private ImageView notification;
    /**
     * Read once from the intent; it selects the circular fade-out exit in back().
     */
    private boolean FromCheckOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), ImageActivity.class, "ImageActivity"));
        setContentView(R.layout.image_activity);

        final Intent intent = getIntent();
        // The launching intent must carry extras; a missing key leaves Title or ImageUrl null and
        // FromCheckOut false.
        Title = intent.getExtras().getString("Title");
        ImageUrl = intent.getExtras().getString("ImageURL");
        FromCheckOut = intent.getExtras().getBoolean("FromCheckOut");
        //***************Init Layout****************

        initControls();
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), 0, Title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through back() rather than finish(), so the toolbar arrow gets the same
                // checkout exit as the system back button.
                back();
            }
        });
        notification.setVisibility(View.GONE);

        //Load Image
        if (ImageUrl != null && !ImageUrl.isEmpty()) {
            // A width of 0 tells Picasso to scale the width to keep the aspect ratio at a height
            // of 1000 pixels. With a null or empty URL nothing loads and the view keeps whatever
            // the layout gives it.
            Picasso.get().load(ImageUrl).resize(0, 1000).into(photoView);
        }
    }

    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        notification = findViewById(R.id.notification);
        photoView = findViewById(R.id.photoView);
    }

    private void back() {
        if (FromCheckOut) {
            // Dims the view to half opacity first, so the circular image can fade from 0.5 back to
            // 1 over 300 ms once it has loaded.
            photoView.setAlpha(0.5f);
            if (ImageUrl != null && !ImageUrl.isEmpty()) {
                Picasso.get().load(ImageUrl)
                        .resize(300, 300)
                        .transform(new CircleTransform())
                        .into(photoView, new Callback() {
                            @Override
                            public void onSuccess() {
                                photoView.animate()
                                        .setDuration(300)
                                        .alpha(1)
                                        .setListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                // The qualified super call reaches Activity's
                                                // default back handling. Calling onBackPressed here
                                                // would re-enter back() and start the reload again.
                                                ImageActivity.super.onBackPressed();
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {

                                            }
                                        }).start();
                            }

                            // On load failure the screen closes without the fade.
                            @Override
                            public void onError(Exception e) {
                                ImageActivity.super.onBackPressed();
                            }
                        });
            } else {
                super.onBackPressed();
            }
        } else {
            // Calls the superclass directly for the same reason: this class's onBackPressed
            // delegates to back(), so calling it would recurse.
            super.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

}
