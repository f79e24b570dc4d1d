/*
 * Shows one branch's details, fetched from the server by the id passed in the intent. onCreate
 * reads the title and id, sets up the back-arrow toolbar, then calls getData. getData shows the
 * spinner, posts a 7000 ms runnable that hides it, and enqueues the Retrofit request. On a
 * response the runnable is cancelled, the body is kept in items, and setBranchData fills the views
 * and swaps the toolbar title for the server's branch name. A failed request is only logged, and
 * the spinner stays up until the runnable fires.
 */
package com.torremex.www.geox.branches;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.geox.R;
import com.torremex.www.geox.restful.RetrofitClient;
import com.torremex.www.geox.utils.CustomExceptionHandler;
import com.torremex.www.geox.utils.Dialogs;
import com.torremex.www.geox.utils.GlobalConstants;
import com.torremex.www.geox.utils.UiConstants;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen showing one branch: its image, name, brand, address, phone number and working hours. The
 * toolbar shows the branch name passed by Branches until the server answers.
 */
public class BranchDetails extends AppCompatActivity {
    //toolbar
    private Toolbar toolbar;
    private ImageView notification;
    private MaterialMenuDrawable materialMenu;
    //UI
    private ImageView branchImage;
    private TextView branchName, brandName, branchAddress, branchPhone, branchWorkingHours;
    private ProgressBar progressBar;
    /**
     * Built with no Looper argument while the activity is created on the main thread, so the
     * posted runnable runs on the UI thread and may touch views.
     */
    private Handler handler = new Handler();
    /**
     * Hides the spinner if no response has cancelled it within the 7000 ms delay posted with the
     * request.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    };
    //variables
    private String Title, branchId;
    private BranchesDetailsItems items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This handler is static and process-wide, so it replaces the default for every thread,
        // not only for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(BranchDetails.this, BranchDetails.class, "BranchDetails"));
        setContentView(R.layout.activity_branch_details);
        Title = getIntent().getStringExtra(UiConstants.BranchDetails.Title);
        // Null when the extra is missing; it is still passed unchanged to getBranchDetails.
        branchId = getIntent().getStringExtra(UiConstants.BranchDetails.id);
        // Must run before the next line, because progressBar and every other view field stays null
        // until initControls finds them.
        initControls();
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);

        //toolbar
        materialMenu = new MaterialMenuDrawable(BranchDetails.this, UiConstants.Colors.colorPrimary, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A language other than "ar" or "en", or none at all, leaves the arrow's RTL setting as
        // the drawable's default.
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }
        if (getSupportActionBar() != null) {
            // Without a passed title, the generic branches string is shown until setBranchData may
            // replace it.
            getSupportActionBar().setTitle(Title != null ? Title : getResources().getString(R.string.OurBranches_st));
        }
        notification.setVisibility(View.GONE);

        //get data
        getData();
    }

    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        notification = findViewById(R.id.notification);
        progressBar = findViewById(R.id.progressBar);
        branchImage = findViewById(R.id.branchImage);
        branchName = findViewById(R.id.branchName);
        brandName = findViewById(R.id.brandName);
        branchAddress = findViewById(R.id.branchAddress);
        branchPhone = findViewById(R.id.branchPhone);
        branchWorkingHours = findViewById(R.id.branchWorkingHours);
    }

    /**
     * Offline, the connection dialog is shown and the screen stays empty.
     */
    private void getData() {
        if (Dialogs.isConnectedDialog(BranchDetails.this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            // Fallback for a slow or failed request; only onResponse cancels it.
            handler.postDelayed(runnable, 7000);
            RetrofitClient.getInstance(BranchDetails.this)
                    .getAPIWorker()
                    .getBranchDetails(branchId, GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue)
                    .enqueue(new Callback<BranchesDetailsItems>() {
                        @Override
                        public void onResponse(Call<BranchesDetailsItems> call, Response<BranchesDetailsItems> response) {
                            // Without this, the runnable would still fire later and hide a spinner
                            // that a newer request might be showing.
                            handler.removeCallbacks(runnable);
                            progressBar.setVisibility(View.GONE);
                            // Retrofit gives a null body for a non-2xx reply, so the views stay
                            // empty and the toolbar keeps the title from the intent.
                            if (response.body() != null) {
                                items = response.body();
                                setBranchData();
                            }
                        }

                        @Override
                        public void onFailure(Call<BranchesDetailsItems> call, Throwable t) {
                            // The spinner is not hidden here; it goes away only when the 7000 ms
                            // runnable runs.
                            Log.e("onFailure", t.getMessage() + " ");
                        }
                    });
        }
    }

    /**
     * Fills the views from items. A missing text leaves its view empty; a missing image URL keeps
     * the placeholder from the layout.
     */
    private void setBranchData() {
        // A null name leaves both the name view and the toolbar title untouched.
        if (items.getName() != null) {
            branchName.setText(items.getName());
            if (getSupportActionBar() != null)
                getSupportActionBar().setTitle(items.getName());
        }
        setText(brandName, items.getBrandName());
        setText(branchAddress, items.getAddress());
        setText(branchPhone, items.getPhoneNumber());
        setText(branchWorkingHours, items.getWorkingHours());
        // An empty string is skipped as well as null, so the layout's own image stays in place.
        if (items.getImageUrl() != null && !items.getImageUrl().isEmpty()) {
            Picasso.get().load(items.getImageUrl()).placeholder(R.drawable.long_place_holder).fit().centerCrop().into(branchImage);
        }
    }

    private void setText(TextView textView, String value) {
        textView.setText(value != null ? value : "");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
