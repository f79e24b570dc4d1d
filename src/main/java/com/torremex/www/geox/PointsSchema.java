/*
 * Shows the three loyalty tiers with each tier's points rate and discount, fetched from the
 * server. onCreate first builds the toolbar, binds the views and sets the gradient colours through
 * initUI. It then reads the stored tier preference and, if a connection is available, requests the
 * tier conversion values asynchronously. When the reply holds at least three entries, setUserTear
 * writes rounded percentages into nine text views and paints them with per-tier vertical
 * gradients. Back navigation, from the toolbar arrow or the system button, closes the screen.
 */
package com.torremex.www.geox;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torremex.www.geox.items.PointSchemaItems;
import com.torremex.www.geox.restful.RetrofitClient;
import com.torremex.www.geox.utils.CustomExceptionHandler;
import com.torremex.www.geox.utils.Dialogs;
import com.torremex.www.geox.utils.GlobalConstants;
import com.torremex.www.geox.utils.UiConstants;
import com.torremex.www.geox.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PointsSchema extends AppCompatActivity {
    private Toolbar toolbar;
    private ImageView notification, TopTierLogo;
    private MaterialMenuDrawable materialMenu;
    /**
     * Stays 0 when the preference is absent. A stored value that is not a plain integer makes
     * Integer.parseInt throw during onCreate.
     */
    private int UserTier = 0;
    /**
     * Null until a non-null response body arrives; setUserTear reads it and is only called after
     * it has been assigned.
     */
    private PointSchemaItems items;
    /**
     * Scratch values reused for each tier in turn, so after setUserTear they hold only the third
     * entry's scaled numbers.
     */
    private double percentage;
    private double discount;
    private TextView SilverPointsText, GoldenPointsText, PlatinumPointsText,
            SilverPointsTextDiscount, GoldenPointsTextDiscount, PlatinumPointsTextDiscount, SilverText,  GoldenText, PlatinumText;
    /**
     * Assigned at the end of initUI, which runs before the request is sent, so the gradients built
     * from these in setUserTear never see the default 0 (transparent).
     */
    private int SilverStartColor, SilverEndColor, GoldenStartColor, GoldenEndColor, PlatinumStartColor, PlatinumEndColor;
    String desc = "";
    /**
     * The tier-name shaders are kept in fields, while the points and discount shaders stay local;
     * each paint holds its own reference either way.
     */
    private Shader silverTextShader;
    private Shader goldenTextShader;
    private Shader platinumTextShader;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilityHelper.getTokens(PointsSchema.this);
        // Must run before the request so the views and colours exist when the response callback
        // fills them.
        initUI();
        String storedTier = UtilityHelper.getPref("UserTear", PointsSchema.this);
        if (storedTier != null )
            UserTier = Integer.parseInt(storedTier);

        // The request is sent only when this check returns true; otherwise the tier views keep
        // their layout text.
        if (Dialogs.isConnectedDialog(PointsSchema.this, false)) {
            RetrofitClient.getInstance(PointsSchema.this).getAPIWorker().getTierConversionValues(GlobalConstants.UserLanguageValue).enqueue(new Callback<PointSchemaItems>() {
                @Override
                public void onResponse(Call<PointSchemaItems> call, Response<PointSchemaItems> response) {
                    // The body is serialized and logged before the null check; Gson writes a null
                    // body as the text null.
                    Gson gson = new GsonBuilder().setPrettyPrinting().create();
                    String schemaJson = gson.toJson(response.body());
                    Log.e("UserTiersch", schemaJson + " !");
                    if (response.body() != null) {
                        items = response.body();

                        // With two entries or fewer, nothing on screen changes.
                        if (items.getPointsSchemaModel() != null && items.getPointsSchemaModel().size() > 2)
                        {
                            setUserTear();
                        }
                    }
                }
                @Override
                public void onFailure(Call<PointSchemaItems> call, Throwable t) {
                    // A failed call is only logged and leaves the screen as inflated.
                    Log.e("UserTier", "onFailure " + t.getMessage() + " t" + t.getStackTrace() );
                }
            });
        }
    }
    private void initUI() {
        // Installed before setContentView, so a crash during layout inflation already reaches this
        // handler.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(PointsSchema.this, PointsSchema.class, "PointsSchema"));
        setContentView(R.layout.activity_points_schema);
        // The toolbar and text fields are null until bound here, so the toolbar setup below
        // depends on this call coming first.
        initControls();
        materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorPrimary, MaterialMenuDrawable.Stroke.THIN);
        // The arrow icon fits the click handler below, which closes this screen instead of opening
        // a menu.
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(getResources().getString(R.string.PointsSchema_st));
        // Any language other than these two leaves the drawable's RTL setting unchanged.
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar"))
                materialMenu.setRTLEnabled(true);
            else if (GlobalConstants.UserLanguage.equals("en"))
                materialMenu.setRTLEnabled(false);
        }
        notification.setVisibility(View.GONE);
        
        // Only the start colours differ between tiers; all three fade into the same dark grey end
        // colour.
        SilverStartColor = Color.parseColor("#C0C0C0");
        SilverEndColor = Color.parseColor("#585555");
        GoldenStartColor = Color.parseColor("#DAA520");
        GoldenEndColor = Color.parseColor("#585555");
        PlatinumStartColor = Color.parseColor("#d10a0a");
        PlatinumEndColor = Color.parseColor("#585555");

    }
    private void initControls() {

        toolbar = findViewById(R.id.toolbar);
        notification = findViewById(R.id.notification);
        TopTierLogo = findViewById(R.id.TopTierLogo);
        SilverPointsText = findViewById(R.id.SilverPointsText);
        SilverText = findViewById(R.id.SilverText);
        GoldenPointsText = findViewById(R.id.GoldenPointsText);
        GoldenText = findViewById(R.id.GoldenText);
        PlatinumText = findViewById(R.id.PlatinumText);
        PlatinumPointsText = findViewById(R.id.PlatinumPointsText);
        SilverPointsTextDiscount = findViewById(R.id.SilverPointsTextDiscount);
        GoldenPointsTextDiscount = findViewById(R.id.GoldenPointsTextDiscount);
        PlatinumPointsTextDiscount = findViewById(R.id.PlatinumPointsTextDiscount);
    }
    /**
     * Runs only after the response holds at least three tiers. It reads positions 0, 1 and 2 of
     * that list as silver, golden and platinum, so the server's ordering decides which tier gets
     * which numbers.
     */
    private void setUserTear()
    {
        desc = getResources().getString(R.string.Percentage_st);
        // Values arrive as fractions and are scaled to whole percentages, rounded to the nearest:
        // 0.29 times 100 is 28.999999999999996 in double arithmetic and shows as 29.
        percentage = (items.getPointsSchemaModel().get(0).getPersentValue() * 100);
        // For example, a value of 0.05 becomes 5.0 and the view shows 5 followed by the localized
        // percentage label.
        SilverPointsText.setText(Math.round(percentage) + " " + desc);
        percentage = (items.getPointsSchemaModel().get(1).getPersentValue() * 100);
        GoldenPointsText.setText(Math.round(percentage) + " " + desc);
        percentage = (items.getPointsSchemaModel().get(2).getPersentValue() * 100);
        PlatinumPointsText.setText(Math.round(percentage) + " "+ desc);
        // Discounts use the same scaling but a plain percent sign, so 0.1 shows as 10%.
        discount = (items.getPointsSchemaModel().get(0).getDiscount() * 100);
        SilverPointsTextDiscount.setText(Math.round(discount) + "%");
        discount = (items.getPointsSchemaModel().get(1).getDiscount() * 100);
        GoldenPointsTextDiscount.setText(Math.round(discount) + "%");
        discount = (items.getPointsSchemaModel().get(2).getDiscount() * 100);
        PlatinumPointsTextDiscount.setText(Math.round(discount) + "%");

        // The tier titles come from resources, so they follow the app language rather than the
        // server reply.
        SilverText.setText(getResources().getText(R.string.TierOne_st));
        GoldenText.setText(getResources().getText(R.string.TierTow_st));
        PlatinumText.setText(getResources().getText(R.string.TierThree_st));

        // Vertical gradients spanning the text height, one per tier colour
        LinearGradient shader_SilverText = new LinearGradient(0,
                0, 0, SilverPointsText.getPaint().getTextSize(),
                new int[]{SilverStartColor, SilverEndColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        LinearGradient shader_GoldenText = new LinearGradient(0,
                0, 0, GoldenPointsText.getPaint().getTextSize(),
                new int[]{GoldenStartColor, GoldenEndColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        LinearGradient shader_PlatinumText = new LinearGradient(0,
                0, 0, PlatinumPointsText.getPaint().getTextSize(),
                new int[]{PlatinumStartColor, PlatinumEndColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        LinearGradient shader_SilverTextDiscount = new LinearGradient(0,
                0, 0, SilverPointsTextDiscount.getPaint().getTextSize(),
                new int[]{SilverStartColor, SilverEndColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        LinearGradient shader_GoldenTextDiscount = new LinearGradient(0,
                0, 0, GoldenPointsTextDiscount.getPaint().getTextSize(),
                new int[]{GoldenStartColor, GoldenEndColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        LinearGradient shader_PlatinumTextDiscount = new LinearGradient(0,
                0, 0, PlatinumPointsTextDiscount.getPaint().getTextSize(),
                new int[]{PlatinumStartColor, PlatinumEndColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        // Like the gradients above, these run from y 0 down to the view's text size in pixels;
        // with CLAMP, any part of a glyph drawn below that height keeps the end grey.
        silverTextShader = new LinearGradient(0,
                0, 0, SilverText.getPaint().getTextSize(),
                new int[]{SilverStartColor, SilverEndColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        goldenTextShader = new LinearGradient(0,
                0, 0, GoldenText.getPaint().getTextSize(),
                new int[]{GoldenStartColor, GoldenEndColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        platinumTextShader = new LinearGradient(0,
                0, 0, PlatinumText.getPaint().getTextSize(),
                new int[]{PlatinumStartColor, PlatinumEndColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);

        // A shader on the paint takes over from the view's text colour. With a text size of 48
        // pixels, the top of each line starts in the tier colour and reaches full grey at 48
        // pixels.
        SilverText.getPaint().setShader(silverTextShader);
        SilverPointsText.getPaint().setShader(shader_SilverText);
        SilverPointsTextDiscount.getPaint().setShader(shader_SilverTextDiscount);
        GoldenText.getPaint().setShader(goldenTextShader);
        GoldenPointsText.getPaint().setShader(shader_GoldenText);
        GoldenPointsTextDiscount.getPaint().setShader(shader_GoldenTextDiscount);
        PlatinumText.getPaint().setShader(platinumTextShader);
        PlatinumPointsText.getPaint().setShader(shader_PlatinumText);
        PlatinumPointsTextDiscount.getPaint().setShader(shader_PlatinumTextDiscount);
    }
    /**
     * Only delegates to the superclass; the screen loads its data once in onCreate and does not
     * refresh here.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    /**
     * Routed through back, which performs the default back behaviour and closes this screen.
     */
    @Override
    public void onBackPressed() {
        back();
    }
    private void back() {
        super.onBackPressed();
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here, before any view is inflated, lets ViewPump's inflation
        // interceptors apply to this activity's layout.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
