/*
 * Lets the user choose a location by panning a Google map, and returns the camera's center as the
 * activity result. onCreate reads the optional edit coordinates, builds the UI and calls setUpMap.
 * setUpMap checks Play services, location permission and GPS, then gets the map asynchronously,
 * centers it on the device position or the edit point, and registers this activity as the camera
 * idle listener. Each idle event reverse-geocodes the center on a single background thread and
 * shows the text in AddressTextView. The Select button confirms through a dialog and returns
 * Latitude, Longitude and GlobalAddress as strings with RESULT_OK; setUpMap runs again after a
 * permission grant and after returning from location settings.
 */
package com.torremex.www.geox.ordering;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.torremex.www.geox.BaseActivity;
import com.torremex.www.geox.R;
import com.torremex.www.geox.utils.GPSTracker;
import com.torremex.www.geox.utils.UiConstants;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MapActivity extends BaseActivity implements GoogleMap.OnCameraIdleListener {

    /**
     * Request code for the location permission prompt; onRequestPermissionsResult acts only on
     * this value.
     */
    private static final int REQUEST_CODE = 17;
    private String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
    private ImageView basket, notification;
    private Button selectButton;
    private TextView AddressTextView;
    private MapView mapView;
    /**
     * Null until onMapReady runs; onCameraIdle and clickedSelect depend on it.
     */
    private GoogleMap map;
    private GPSTracker gps;
    private LocationManager locationManager;
    /**
     * Edit mode is chosen by the mere presence of the "Edit" extra; its value is never read.
     */
    private boolean isEdit;
    private double latitudeEdit;
    private double longitudeEdit;
    private LocationManager mLocationManager;
    /**
     * Written on the geocoding thread in getCompleteAddressString and read on the main thread by
     * the select dialog; volatile makes the latest finished lookup visible there. It stays null
     * until the first lookup completes.
     */
    private volatile String globalAddressStr;
    /**
     * Has a single worker thread, so lookups run one at a time in the order the camera stopped,
     * and the newest lookup is the last to write globalAddressStr and the text view.
     */
    private ExecutorService geocoding = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent myintent = getIntent();
        if (myintent.hasExtra("Edit")) {
            isEdit = true;
            // The coordinates arrive as decimal strings, the same format the select dialog
            // returns; a missing or non-numeric value makes parseDouble throw.
            latitudeEdit = Double.parseDouble(myintent.getStringExtra("Latitude"));
            longitudeEdit = Double.parseDouble(myintent.getStringExtra("Longitude"));
        } else {
            isEdit = false;
        }
        // initUI must come first, because it finds mapView, which then needs onCreate forwarded
        // before any other MapView lifecycle call.
        initUI();
        mapView.onCreate(savedInstanceState);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        setUpMap();


    }

    @Override
    public void onCameraIdle() {
        Log.e("onCameraIdle", "onCameraIdle");
        // Each time panning stops, the camera center is reverse-geocoded off the main thread, one
        // lookup after another. It also updates globalAddressStr, which the select dialog returns.
        final LatLng target = map.getCameraPosition().target;
        // target is read here on the main thread, since GoogleMap must be used there; the worker
        // gets only the LatLng value.
        geocoding.execute(new Runnable() {
            @Override
            public void run() {
                final String address = getCompleteAddressString(target.latitude, target.longitude);
                // The TextView may only be changed on the UI thread, so the finished address is
                // posted back.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AddressTextView.setText(address);
                    }
                });
            }
        });
    }

    private void initUI() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_map);
        initControls();
        initDrawableMenu();
        // toolbar and materialMenu come from BaseActivity; the arrow icon together with finish()
        // makes the navigation button act as back.
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.SelectAddress_st, null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        basket.setVisibility(View.GONE);
        notification.setVisibility(View.GONE);
    }

    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        basket = findViewById(R.id.basket);
        notification = findViewById(R.id.notification);
        mapView = findViewById(R.id.map);
        AddressTextView = findViewById(R.id.AddressTextView);
        selectButton = findViewById(R.id.selectButton);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickedSelect();
            }
        });
    }

    private void setUpMap() {


            // A new GPSTracker is made on every call, so each rerun after a permission grant or a
            // settings return reads fresh location state.
            gps = new GPSTracker(this);


        try {
            // A failure here is only logged; the Play services check below decides whether the map
            // loads.
            MapsInitializer.initialize(MapActivity.this);
        } catch (Exception ce) {
            Log.e("Address Map", "Could not initialize google play");

        }

        // Only SUCCESS loads the map. The other results show a toast and leave map null, so Select
        // then does nothing.
        int playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        switch (playServicesStatus) {
            case ConnectionResult.SUCCESS:


                if (mapView != null) {
                    // The callback runs on the main thread once the map is ready; each call of
                    // setUpMap requests it again and repeats all the setup inside.
                    mapView.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap mMap) {
                            map = mMap;
                            map.getUiSettings().setMapToolbarEnabled(false);
                            try {
                                // The watermark is found by its view tag; if it is missing, the
                                // null view throws inside the try and only a log line follows.
                                View googleLogo = mapView.findViewWithTag("GoogleWatermark");
                                RelativeLayout.LayoutParams glLayoutParams = (RelativeLayout.LayoutParams) googleLogo.getLayoutParams();
                                // move the Google logo to the top start corner
                                glLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                                // A second argument of 0 removes a rule, so the bottom and
                                // left/start anchors are cleared before the top and start anchors
                                // go in; keeping both top and bottom would stretch the view.
                                glLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                                glLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, 0);
                                glLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                                glLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START,
                                        RelativeLayout.TRUE);

                                googleLogo.setLayoutParams(glLayoutParams);
                            } catch (Exception ignore) {
                                Log.e("googleLogo", "Could not googleLogo");
                            }


                            // From API 23, location access is granted at run time and must be
                            // checked. On older versions it is granted at install, so that branch
                            // goes straight to the GPS check.
                            if (Build.VERSION.SDK_INT > 22) {
                                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                                {
                                    // With no usable location source, a dialog offers the location
                                    // settings screen, and onActivityResult reruns setUpMap when
                                    // it closes.
                                    if (!gps.canGetLocation()) {
                                        showSettingsAlert();
                                    } else {
                                        map.setMyLocationEnabled(true);
                                        map.getUiSettings().setMyLocationButtonEnabled(true);


                                        // A reading of exactly 0.0, 0.0 is taken as no fix. The
                                        // camera then falls back to the most accurate last known
                                        // location, or stays put when there is none.
                                        if (gps.getLatitude() == 0.0 && gps.getLongitude() == 0.0) {

                                            try {
                                                Location location = getLastKnownLocation();
                                                if (location != null) {
                                                    Log.e("Location", "!=null");
                                                    CameraUpdate center =
                                                            CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),
                                                                    location.getLongitude()), 15);
                                                    map.animateCamera(center);
                                                }
                                            } catch (NullPointerException e) {
                                                Log.e("myLocation", "getLastKnownLocation NullPointerException");
                                            }
                                        } else {
                                            CameraUpdate center =
                                                    CameraUpdateFactory.newLatLngZoom(new LatLng(gps.getLatitude(),
                                                            gps.getLongitude()), 15);
                                            map.animateCamera(center);
                                        }
                                    }
                                } else {
                                    // The answer arrives in onRequestPermissionsResult, which
                                    // reruns setUpMap on a grant; meanwhile this pass still
                                    // registers the idle listener and applies any edit position
                                    // below.
                                    requestPermissions(permissions, REQUEST_CODE);
                                }
                            } else {
                                if (!gps.canGetLocation()) {
                                    showSettingsAlert();
                                } else {
                                    map.setMyLocationEnabled(true);
                                    map.getUiSettings().setMyLocationButtonEnabled(true);

                                    if (gps.getLatitude() == 0.0 && gps.getLongitude() == 0.0) {
                                        try {
                                            Location location = getLastKnownLocation();

                                            if (location != null) {
                                                Log.e("Location", "!=null");
                                                CameraUpdate center =
                                                        CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),
                                                                location.getLongitude()), 15);
                                                map.animateCamera(center);
                                            }
                                        } catch (NullPointerException e) {
                                            Log.e("myLocation", "getLastKnownLocation NullPointerException 2");

                                        }
                                    } else {
                                        CameraUpdate center =
                                                CameraUpdateFactory.newLatLngZoom(new LatLng(gps.getLatitude(),
                                                        gps.getLongitude()), 15);
                                        map.animateCamera(center);
                                    }
                                }
                            }
                            // Registered only here, after map is assigned, so onCameraIdle can
                            // read map without a null check.
                            map.setOnCameraIdleListener(MapActivity.this);
                            // Issued after any my-location move, so in edit mode the saved point
                            // is the camera's final target.
                            if (isEdit) {
                                CameraUpdate center =
                                        CameraUpdateFactory.newLatLngZoom(new LatLng(latitudeEdit,
                                                longitudeEdit), 15);
                                map.animateCamera(center);
                            }
                        }

                    });
                }
                break;
            case ConnectionResult.SERVICE_MISSING:
                Toast.makeText(this, "SERVICE MISSING", Toast.LENGTH_SHORT).show();
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                Toast.makeText(this, "UPDATE REQUIRED", Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(this, GooglePlayServicesUtil.isGooglePlayServicesAvailable(this), Toast.LENGTH_SHORT).show();
        }
    }

    private void clickedSelect() {
        // map is assigned only in onMapReady; without it (Play services unavailable or the map not
        // ready yet) there is no point to select.
        if (map == null)
            return;
        // cancelable(false) keeps back presses and outside taps from closing the dialog, so only a
        // button does.
        new MaterialDialog.Builder(this)
                .title(R.string.MapSelect_st)
                .content(R.string.MapSelectDesc_st)
                .contentColorRes(R.color.black)
                .titleColorRes(R.color.black)
                .positiveColorRes(R.color.black)
                .negativeColorRes(R.color.black)
                .positiveText(R.string.oK_st)
                .negativeText(R.string.cancel_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        Intent intent = new Intent();
                        // Coordinates are sent as decimal strings, the form onCreate parses in
                        // edit mode. GlobalAddress is the last finished lookup, which may lag the
                        // center while one is still running, and is the text "null" if none has
                        // finished.
                        intent.putExtra("Latitude", "" + map.getCameraPosition().target.latitude);
                        intent.putExtra("Longitude", "" + map.getCameraPosition().target.longitude);
                        intent.putExtra("GlobalAddress", "" + globalAddressStr);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                })
                .cancelable(false)
                .show();
    }

    @Override
    public void onResume() {
        // MapView needs each Activity lifecycle call forwarded to it; this override and the ones
        // below do so.
        mapView.onResume();
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Drops queued lookups and interrupts the running one, so the worker thread can end with
        // the screen.
        geocoding.shutdownNow();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE) {
            // Only one permission is requested, so only the first result is checked; an empty
            // array, which means the request was interrupted, counts as a denial here.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                setUpMap();
            else
                Toast.makeText(this, "PERMISSION_DENIED", Toast.LENGTH_SHORT).show();
        }

    }

    public void showSettingsAlert() {


        new MaterialDialog.Builder(this)
                .title(R.string.EnableGPS_st)
                .content(R.string.GPSSittings_st)
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .negativeColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.Settings_st)
                .negativeText(R.string.cancel_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        // Request code 1 is matched in onActivityResult, which reruns setUpMap
                        // after the settings screen closes.
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 1);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                        // No result is set before finishing, so the caller receives
                        // RESULT_CANCELED.
                        finish();
                    }
                })
                .cancelable(false)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen does not return a result, so resultCode is normally RESULT_CANCELED
        // (0); the map is set up again whatever it is.
        if (requestCode == 1) {
            setUpMap();
        }
    }

    private Location getLastKnownLocation() {
        mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // Only providers that are enabled now are asked, and a provider with no cached fix is
        // skipped.
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            // getAccuracy is a radius in meters, so the smaller one wins: with a 20 m GPS fix and
            // a 50 m network fix, the GPS fix is kept. The result is null when no provider has a
            // fix.
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    /**
     * Runs on the geocoding thread, since Geocoder.getFromLocation blocks during the lookup; it
     * asks for at most one result.
     */
    private String getCompleteAddressString(double LATITUDE, double LONGITUDE) {
        Log.e("Complete", "Begin");

        String strAdd = "";
        Address returnedAddress;
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            if (addresses.size() >= 1) {
                returnedAddress = addresses.get(0);
                // Builds the first address line, plus the sub-locality when that is non-null, not
                // the literal text "null" and not empty. For example, line "12 Main St" with
                // sub-locality "Downtown" gives "12 Main St Downtown"; an absent address line
                // becomes the text "null" through the concatenation.
                strAdd = "" + returnedAddress.getAddressLine(0);
                if (addresses.get(0).getSubLocality() != null &&
                        !addresses.get(0).getSubLocality().equals("null") &&
                        !addresses.get(0).getSubLocality().matches("")) {
                    strAdd += " " + addresses.get(0).getSubLocality();

                }

            } else {
                strAdd = "No Address";
            }
            Log.e("Current address", strAdd + " !");
        } catch (Exception e) {
            // Any exception, such as an I/O failure or a null result list, leaves strAdd as the
            // empty string, which is then shown and stored.
            e.printStackTrace();
            Log.e("Exception address", e.toString() + "");
            Log.e("Current address", "Canont get Address!");
        }
        globalAddressStr = strAdd;
        return strAdd;
    }
}
