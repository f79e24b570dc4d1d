/*
 * Shows the areas of one city, loaded over the network, lets the user filter them by typed text,
 * and hands the chosen area back to the calling activity as its result. onCreate reads the
 * "CityId" extra, builds the views, then starts the request; the GetResolver callback stores the
 * response in items and fills the list through setAdapterList. names keeps the same order as
 * items' area list, so an index into names also picks the matching area record. The search box
 * switches the list view between the full adapter over names and a filtered adapter over
 * searchNames, and tapping an entry sets RESULT_OK with the area's id and name and finishes.
 */
package com.torremex.www.geox;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.geox.items.AreaItems;
import com.torremex.www.geox.restful.RetrofitClient;
import com.torremex.www.geox.utils.CustomExceptionHandler;
import com.torremex.www.geox.utils.Dialogs;
import com.torremex.www.geox.utils.GlobalConstants;
import com.torremex.www.geox.utils.UiConstants;
import com.torremex.www.geox.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AreaActivity extends AppCompatActivity {


    private Intent myIntent;
    /**
     * City id taken from the launch extras and sent as the filter of the area request.
     */
    private String CityId;
    /**
     * Names of every loaded area, index-aligned with items.getAreasList(); the full adapter holds
     * this same list, so it is cleared and refilled in place rather than replaced.
     */
    private ArrayList<String> names = new ArrayList<>();
    /**
     * Entries matching the current search text; the search adapter holds this same list, so it too
     * is only cleared and refilled.
     */
    private ArrayList<String> searchNames = new ArrayList<>();

    private ArrayAdapter<String> adapter;
    private ArrayAdapter<String> searchAdapter;
    /**
     * One callback instance is shared by every request this activity sends.
     */
    private GetResolver getResolver = new GetResolver();
    /**
     * Last response body; while it is null, setAdapterList and searchList do nothing.
     */
    private AreaItems items;
    /*UI*/
    private Toolbar toolbar;
    private EditText searchEdit;
    private ListView listView;
    private MaterialMenuDrawable materialMenu;
    private ProgressBar progressBar;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so views inflated by this activity pass through ViewPump's
        // inflation interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*Handle CityId*/
        Bundle extras = getIntent().getExtras();
        // Read before getAllAreas runs, because the request sends CityId.
        CityId = extras.getString("CityId");
        // Must come before getAllAreas and the listeners below, since they use the progress bar,
        // search box and list view that initUI looks up.
        initUI();
        getAllAreas();
        /*Handling Search Input*/
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text restores the full list and any other text filters it, so deleting a
                // query back to "" shows every area again.
                if (searchEdit.getText().toString().length() == 0) {
                    setAdapterList();
                }else if(!searchEdit.getText().toString().matches("")){
                    searchList(searchEdit.getText().toString());
                }
            }
        });
        /*Handling ClickListener for SearchList*/
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position belongs to whichever adapter is showing, possibly the filtered one,
                // so the area is found by matching its name in names, whose index lines up with
                // items.getAreasList(). For example, position 0 of a filtered list showing "North
                // Hills" maps to the index where names holds "North Hills".
                String Name = parent.getAdapter().getItem(position).toString();
                for (int i = 0; i < names.size(); i++) {
                    if (names.get(i).equals(Name)) {
                        Intent data = new Intent();
                        // Concatenating "" turns the id into a String extra.
                        data.putExtra("AreaId", items.getAreasList().get(i).getId()+"");
                        data.putExtra("AreaName", items.getAreasList().get(i).getName()+"");
                        // The caller receives RESULT_OK with the AreaId and AreaName extras.
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
            }
        });
    }

    private void getAllAreas() {
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
        // The request is sent only when the connectivity check returns true; otherwise no list is
        // loaded.
        if (Dialogs.isConnectedDialog(AreaActivity.this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            // enqueue sends the call asynchronously with the access token and language from
            // GlobalConstants; the outcome arrives in getResolver.
            RetrofitClient.getInstance(getApplicationContext()).getAPIWorker().getAreasByCityId(CityId, GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue).enqueue(getResolver);
        }
    }
    /**
     * On Android, Retrofit runs these callbacks on the main thread, which is why they can change
     * views directly.
     */
    private class GetResolver implements Callback<AreaItems> {
        @Override
        public void onResponse(Call<AreaItems> call, Response<AreaItems> response) {
            // The list stays hidden until a body arrives. A null body, like a failure, stops the
            // progress bar and shows the error toast.
            if (response.body() != null) {
                // Replacing items makes later searches and taps use the new list.
                items = response.body();
                if (items != null) {
                    progressBar.setVisibility(View.GONE);
                    setAdapterList();
                }
            } else {
                // Passes a null Throwable; onFailure does not read it.
                onFailure(call, null);
            }
        }

        @Override
        public void onFailure(Call<AreaItems> call, Throwable t) {
            progressBar.setVisibility(View.GONE);
            UtilityHelper.showToast(AreaActivity.this, "Something went wrong please try again later");
        }
    }

    /**
     * Rebuilds names from items, then creates the full adapter on the first call and afterwards
     * notifies it of the change.
     */
    private void setAdapterList() {
        if (items != null && items.getAreasList() != null) {
            if (names != null) {
                // Clearing first keeps repeated calls, one each time the search box is emptied,
                // from appending duplicate names.
                names.clear();
            }
            for (int x = 0; x < items.getAreasList().size(); x++) {
                names.add(items.getAreasList().get(x).getName());
            }

            if (adapter == null) {
                adapter = new ArrayAdapter<>(AreaActivity.this,
                        android.R.layout.simple_list_item_1, android.R.id.text1, names);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
                // Reattaching is needed because the list view may currently show the search
                // adapter.
                listView.setAdapter(adapter);
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initUI() {

        // Installs a default handler for uncaught exceptions on every thread of the process, not
        // only for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(AreaActivity.this, AreaActivity.class, "AreaActivity"));
        // The activity_countries layout supplies the toolbar, search box, list and progress bar
        // looked up below.
        setContentView(R.layout.activity_countries);
        toolbar = findViewById(R.id.toolbar);
        searchEdit = findViewById(R.id.searchEdit);
        listView = findViewById(R.id.searchList);
        progressBar = findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);

        /*Initializing Drawable Menu*/
        materialMenu = new MaterialMenuDrawable(AreaActivity.this, UiConstants.Colors.colorPrimary, MaterialMenuDrawable.Stroke.THIN);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        // Closing through the arrow sets no result, so the caller gets Android's default
        // RESULT_CANCELED.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        // "ar" mirrors the menu icon for right-to-left text; other languages keep the drawable's
        // current setting.
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }

        }

        // A colour of 0 is fully transparent, so each 1-pixel divider fades from transparent at
        // both ends to the countries colour in the middle.
        int[] colors = {0, UiConstants.Colors.colorCountries, 0};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
        listView.setDivider(gradientDrawable);
        listView.setDividerHeight(1);

    }

    //Search Method Implementation
    private void searchList(String text) {
        // Matching is a case-insensitive substring test against names, but entries are copied from
        // the area list at the same index; for example, "nor" matches "North Hills".
        if (items != null && items.getAreasList() != null) {
            if (searchNames != null) {
                searchNames.clear();
            }
            for (int x = 0; x < items.getAreasList().size(); x++) {
                if (names.get(x).toLowerCase().contains(text.toLowerCase())) {
                    searchNames.add(items.getAreasList().get(x).getName());
                }
            }
            // Same pattern as setAdapterList: the adapter is created once, then notified and
            // reattached so it replaces the full list on screen.
            if (searchAdapter == null) {
                searchAdapter = new ArrayAdapter<>(AreaActivity.this,
                        android.R.layout.simple_list_item_1, android.R.id.text1, searchNames);

                listView.setAdapter(searchAdapter);
            } else {
                searchAdapter.notifyDataSetChanged();
                listView.setAdapter(searchAdapter);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
