/*
 * Lets the user pick a country for SignUp. It loads the country list from the server, shows the
 * names in a ListView and filters them by case-insensitive substring as the user types. Tapping a
 * row sends the country's id, calling code and name to SignUp and closes this screen. names is
 * kept parallel to items.getCountriesList(), index for index, and both the search and the click
 * handling rely on that.
 */
package com.torremex.www.geox;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.geox.items.CountriesItems;
import com.torremex.www.geox.restful.RetrofitClient;
import com.torremex.www.geox.utils.CustomExceptionHandler;
import com.torremex.www.geox.utils.Dialogs;
import com.torremex.www.geox.utils.GlobalConstants;
import com.torremex.www.geox.utils.UiConstants;
import com.torremex.www.geox.utils.UtilityHelper;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CountriesActivity extends AppCompatActivity {
    private Intent myIntent ;
    private EditText searchEdit ;
    private ListView listView ;
    /**
     * items is null until a response with a body arrives, and every list-building method checks it
     * first.
     */
    private CountriesItems items ;

    /**
     * Index i here is the same country as index i in items.getCountriesList(). The full-list
     * adapter holds this exact list, so it is refilled in place rather than replaced.
     */
    private ArrayList<String> names = new ArrayList<>();
    /**
     * Holds the filtered names and is held by searchAdapter, so it is also cleared and refilled in
     * place.
     */
    private ArrayList<String> searchNames = new ArrayList<>();

    private ArrayAdapter<String> adapter , searchAdapter ;
    private ProgressBar progressBar ;
    private MaterialMenuDrawable materialMenu ;
    private Toolbar toolbar ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initUI();
        // Must follow initUI, because it tints and shows the progressBar found there.
        getAllCountries();

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Empty text restores the full list. Any other text filters it, so typing "jo" and
                // then deleting both letters brings back every country.
                if(searchEdit.getText().toString()!=null){
                    if(searchEdit.getText().toString().length()==0){
                        setAdapterList();
                    }else{
                        if(!searchEdit.getText().toString().matches("")){
                            searchList(searchEdit.getText().toString());
                        }
                    }
                }

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped text comes from whichever adapter is showing, so it is looked up in
                // names to find the index into the country list. For example, a name at row 0 of a
                // filtered list can sit at index 60 in names.
                String item = parent.getAdapter().getItem(position).toString();

                for (int i = 0 ; i<names.size() ; i++)
                    if(names.get(i).equals(item)){

                        myIntent = new Intent(CountriesActivity.this, SignUp.class);
                        // With REORDER_TO_FRONT, an existing SignUp in the task is brought forward
                        // and receives these extras instead of a new one being created. finish
                        // then removes the picker.
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        myIntent.putExtra("CountryId", ""+items.getCountriesList().get(i).getId());
                        myIntent.putExtra("CallingCode", items.getCountriesList().get(i).getCallingCode());
                        myIntent.putExtra("CountryName" , items.getCountriesList().get(i).getName());
                        startActivity(myIntent);
                        finish();
                    }
            }
        });
    }

    private void getAllCountries() {
        // Tints the indeterminate spinner with the primary dark colour.
        progressBar.getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);

        // With no connection, no request is made and the spinner stays hidden.
        if (Dialogs.isConnectedDialog(CountriesActivity.this, false))
        {
            progressBar.setVisibility(View.VISIBLE);

            RetrofitClient.getInstance(getApplicationContext())
                    .getAPIWorker()
                    .getCountries(GlobalConstants.UserLanguageValue)
                    .enqueue(new Callback<CountriesItems>() {
                        @Override
                        public void onResponse(Call<CountriesItems> call, Response<CountriesItems> response) {
                            if(response.body() != null){
                                // A null body keeps the previous items, and setAdapterList does
                                // nothing while items is still null.
                                items = response.body();
                            }
                            setAdapterList();
                            progressBar.setVisibility(View.GONE);


                        }

                        @Override
                        public void onFailure(Call<CountriesItems> call, Throwable t) {
                            // On failure the progress bar stops and the error toast shows.
                            Log.e("onFailure" , "onFailure");
                            progressBar.setVisibility(View.GONE);
                            UtilityHelper.showToast(CountriesActivity.this, "Something went wrong please try again later");
                        }
                    });
        }
    }
    /**
     * Rebuilds names from the current items in list order, keeping the index match that searchList
     * and the click handler need.
     */
    private void setAdapterList(){
        if(items != null && items.getCountriesList() != null){
            if(names != null)
                names.clear();


            for (int i = 0 ; i<items.getCountriesList().size() ; i++)
                names.add(items.getCountriesList().get(i).getName());


            if(adapter == null){
                adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                        android.R.id.text1, names);
                listView.setAdapter(adapter);

            }else {
                // The adapter is set again because a search may have switched the ListView to
                // searchAdapter.
                adapter.notifyDataSetChanged();
                listView.setAdapter(adapter);
            }

        }


    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    private void initUI() {




        // Sets the default uncaught exception handler for every thread in the process each time
        // this activity is created.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), CountriesActivity.class, "CountriesActivity"));
        setContentView(R.layout.activity_countries);

        toolbar = findViewById(R.id.toolbar);
        searchEdit = findViewById(R.id.searchEdit);
        listView = findViewById(R.id.searchList);
        progressBar = findViewById(R.id.progressBar);

        // A white, thin-stroke menu drawable, shown as an arrow below, whose tap finishes the
        // activity.
        materialMenu = new MaterialMenuDrawable(this, Color.WHITE , MaterialMenuDrawable.Stroke.THIN);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        if (GlobalConstants.UserLanguage != null) {
            if(GlobalConstants.UserLanguage.equals("ar")){
                materialMenu.setRTLEnabled(true);
            }else if(GlobalConstants.UserLanguage.equals("en")){
                materialMenu.setRTLEnabled(false);
            }
        }

        // The divider is a gradient, transparent at both ends and the countries colour in the
        // middle, drawn 1 pixel high.
        listView.setDivider(new GradientDrawable(
                GradientDrawable.Orientation.RIGHT_LEFT,
                new int[] {0,UiConstants.Colors.colorCountries ,0}));
        listView.setDividerHeight(1);

    }

    /**
     * Matches a name when it contains the search text, ignoring case. For example, "an" keeps both
     * "Oman" and "Jordan".
     */
    private void searchList(String searchText){
        if(items != null && items.getCountriesList() != null){
            if(searchNames != null)
                searchNames.clear();

            for (int i= 0 ; i<items.getCountriesList().size() ; i++){
                // Reads names by the country list's index, so this depends on names being filled
                // from the same list in the same order.
                if(names.get(i).toLowerCase().contains(searchText.toLowerCase())){
                    searchNames.add(items.getCountriesList().get(i).getName());
                }

            }


            if(searchAdapter == null){
                searchAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                        android.R.id.text1, searchNames);
                listView.setAdapter(searchAdapter);

            }else {
                // The adapter is set again to switch the ListView back from the full-list adapter
                // after an earlier empty search.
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
