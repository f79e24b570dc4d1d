/*
 * Shows one brand's details: a cover image, a scrolling description, a button that opens its
 * branches and up to four external link rows. onCreate reads the brand id and title from the
 * launching intent, builds the views with every link row hidden, and asks GlobalConstants.db for
 * the response cached under the details URL for that id. GetCache_db draws any cached BrandDetails
 * at once and then always requests fresh details. GetResolver draws the answer and writes it back
 * under the same key. Link rows become visible only from setUI, after the field items has been
 * set, which their click handlers rely on.
 */
package com.torremex.www.geox;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.geox.branches.Branches;
import com.torremex.www.geox.database.ApiHelper;
import com.torremex.www.geox.database.DataBaseAble;
import com.torremex.www.geox.items.BrandDetails;
import com.torremex.www.geox.restful.RetrofitClient;
import com.torremex.www.geox.utils.CustomExceptionHandler;
import com.torremex.www.geox.utils.GlobalConstants;
import com.torremex.www.geox.utils.UiConstants;
import com.torremex.www.geox.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Brands extends AppCompatActivity implements DataBaseAble {
    private ImageView notification;
    private Toolbar toolbar;
    private MaterialMenuDrawable materialMenu;
    private ImageView CoverImage;
    private TextView description;
    private RelativeLayout ourBranches;
    private ImageView snapImage;
    private LinearLayout snapLayout;
    private ImageView facebookImage;
    private LinearLayout facebookLayout;
    private ImageView instagramImage;
    private LinearLayout instagramLayout;
    private ImageView youtubeImage;
    private LinearLayout youtubeLayout;
    private BrandDetails items;
    private String url;
    private String id;
    private String Title;
    private String HeaderText;
    private Type listType;
    // To Use With Db
    private ApiHelper apiHelper;
    /**
     * One callback instance serves every details request made by getData.
     */
    private GetResolver getResolver = new GetResolver();
    private String IsMostPopular;
    private String selectedBrandName;
    private String selectedBrandId;
    private int clickedPosition;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initUI, which puts Title in the action bar, and before the cache lookup,
        // which needs id.
        getIntentData();

        UtilityHelper.getTokens(this);
        initUI();
        apiHelper = new ApiHelper(this);
        // The key is the base URL plus the details path and the brand id; SetCache in GetResolver
        // builds the same string, so a change to one must be made to both, or cached details will
        // never be found again.
        GlobalConstants.db.GetCache(RetrofitClient.BASE_URL + "Brand/GetBrandDetails?brandId=" + id, 0, this, apiHelper.App, apiHelper.Cache);

        // Listeners are bound now but read items only when clicked.
        setEvents();
    }

    /**
     * Sends the access token and the numeric language value along with the id; Retrofit on Android
     * delivers the answer to getResolver on the main thread, so setUI can touch views there.
     */
    private void getData() {
        RetrofitClient.getInstance(this)
                .getAPIWorker()
                .getBrandDetails(id, GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue)
                .enqueue(getResolver);
    }

    /**
     * Can run twice per visit, first with cached details and again with the network answer; each
     * run posts fresh 500 ms reveals for the branches button and for every link row whose URL is
     * present.
     */
    private void setUI() {
        // A null or empty image URL leaves the cover image as laid out.
        if (items.getImageUrl() != null && !items.getImageUrl().isEmpty())
            Picasso.get().load(items.getImageUrl()).fit().into(CoverImage);
        description.setText(items.getDescription() + " ");
        // The branches button stays INVISIBLE until this fires half a second later and fades it in
        // from above.
        ourBranches.postDelayed(new Runnable() {
            @Override
            public void run() {
                ourBranches.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(ourBranches);
            }
        }, 500);
        // A null or empty URL hides its link row.
        if (items.getWebSiteUrl() != null && !items.getWebSiteUrl().isEmpty())
            snapLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    snapLayout.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeInUp).playOn(snapLayout);
                }
            }, 500);
        if (items.getFaceBookUrl() != null && !items.getFaceBookUrl().isEmpty())
            facebookLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    facebookLayout.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeInUp).playOn(facebookLayout);
                }
            }, 500);

        if (items.getInstagramUrl() != null && !items.getInstagramUrl().isEmpty())
            instagramLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    instagramLayout.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeInUp).playOn(instagramLayout);
                }
            }, 500);

        // The row named youtube is driven by getTiwtterUrl, both here and in its click handler.
        if (items.getTiwtterUrl() != null && !items.getTiwtterUrl().isEmpty())
            youtubeLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    youtubeLayout.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeInUp).playOn(youtubeLayout);
                }
            }, 500);
    }


    /**
     * Each link handler copies its URL into the shared field url at click time, so it always uses
     * the details currently held in items.
     */
    private void setEvents() {
        snapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A link no installed app can open (e.g. one without a scheme) is not started.
                url = items.getWebSiteUrl();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                if (i.resolveActivity(getPackageManager()) != null)
                    startActivity(i);
            }
        });
        facebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                url = items.getFaceBookUrl();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                if (i.resolveActivity(getPackageManager()) != null)
                    startActivity(i);
            }
        });

        instagramLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                url = items.getInstagramUrl();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                if (i.resolveActivity(getPackageManager()) != null)
                    startActivity(i);
            }
        });

        youtubeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                url = items.getTiwtterUrl();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                if (i.resolveActivity(getPackageManager()) != null)
                    startActivity(i);
            }
        });

        ourBranches.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Brands.this, Branches.class);
                // With REORDER_TO_FRONT an existing Branches instance is brought forward instead
                // of a new one being made; such an instance receives this Intent through
                // onNewIntent, not onCreate.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // The extra key here is "Id", while this screen reads its own id from "id".
                intent.putExtra("Id", id);
                startActivity(intent);
            }
        });

    }

    private void initUI() {
        // Replaces the process-wide default handler every time this screen is created, so the
        // handler set by the most recently created screen wins.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this, Brands.class, "Brands"));

        // Views must be inflated before initControls looks them up.
        setContentView(R.layout.brands_layout);
        initControls();

        materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorAccent, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        // The toolbar becomes the action bar here, which is why getSupportActionBar below can
        // return it.
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A null language, or one other than "ar" or "en", leaves the arrow's direction at the
        // drawable's default.
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);

            }
        }
            if (getSupportActionBar() != null)
                getSupportActionBar().setTitle(Title);
        notification.setVisibility(View.GONE);
        // Lets the description scroll within its own view when the text is taller than the view.
        description.setMovementMethod(new ScrollingMovementMethod());

    }

    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        notification = findViewById(R.id.notification);
        CoverImage = findViewById(R.id.CoverImage);
        description = findViewById(R.id.description);
        ourBranches = findViewById(R.id.ourBranches);
        snapImage = findViewById(R.id.snapImage);
        facebookImage = findViewById(R.id.facebookImage);
        instagramImage = findViewById(R.id.instagramImage);
        youtubeImage = findViewById(R.id.youtubeImage);
        snapLayout = findViewById(R.id.snapLayout);
        facebookLayout = findViewById(R.id.facebookLayout);
        instagramLayout = findViewById(R.id.instagramLayout);
        youtubeLayout = findViewById(R.id.youtubeLayout);
        // INVISIBLE keeps the branches button's space in the layout; the link rows use GONE, so
        // absent links take no space at all.
        ourBranches.setVisibility(View.INVISIBLE);
        snapLayout.setVisibility(View.GONE);
        facebookLayout.setVisibility(View.GONE);
        instagramLayout.setVisibility(View.GONE);
        youtubeLayout.setVisibility(View.GONE);
    }

    /**
     * Expects the launching intent to carry extras, since getExtras() returning null makes each
     * line here throw; a missing String key yields null and a missing "position" yields 0.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        Title = intent.getExtras().getString("Title");
        id = intent.getExtras().getString("id");
        clickedPosition = intent.getExtras().getInt("position");
        IsMostPopular = intent.getExtras().getString("IsMostPopular");
        selectedBrandName = intent.getExtras().getString("selectedBrandName");
        selectedBrandId = intent.getExtras().getString("selectedBrandId");
        HeaderText = intent.getExtras().getString("HeaderText");
    }

    /**
     * A null cache_value means nothing is stored yet, so only the network request runs; otherwise
     * the cached JSON is parsed and drawn first and then refreshed from the network.
     */
    @Override
    public void GetCache_db(String Url, String cache_value, int state) {
        if (cache_value != null) {
            listType = new TypeToken<BrandDetails>() {
            }.getType();
            items = GlobalConstants.gson.fromJson(cache_value, listType);

            setUI();
            getData();
        } else {
            getData();
        }
    }

    @Override
    public void GetApp_db(String Url, String app_value, int state) {

    }

    @Override
    public void SetCache_db(String Url, int state) {

    }

    @Override
    public void SetApp_db(String Url, int state) {

    }

    private class GetResolver implements Callback<BrandDetails> {

        @Override
        public void onResponse(Call<BrandDetails> call, Response<BrandDetails> response) {
            // A null body, as Retrofit gives for error statuses, is ignored, leaving any cached
            // details on screen.
            if (response.body() != null) {
                items = response.body();
                if (items != null) {
                    setUI();
                    // The body is stored as JSON under the key GetCache_db reads, with state 0 and
                    // no receiver, so the next visit can draw it before the network answers.
                    String cachedResult = new Gson().toJson(response.body());
                    GlobalConstants.db.SetCache(RetrofitClient.BASE_URL + "Brand/GetBrandDetails?brandId=" + id, cachedResult, 0, null, apiHelper.App, apiHelper.Cache);
                }
            }

        }

        /**
         * Failures are dropped: the screen keeps the cached details, or stays without content if
         * there were none.
         */
        @Override
        public void onFailure(Call<BrandDetails> call, Throwable t) {

        }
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
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));

    }
}
