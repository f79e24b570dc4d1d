/*
 * Runs a contact screen. The user writes an email and a message, and these are checked and sent to
 * the server, while a phone number fetched from the server is shown and can be dialled. onCreate
 * builds the views first, then fetches tokens, then requests the contact numbers, and only then
 * wires the click handlers, because the later steps use the views found in initUI. A send checks
 * the fields, builds a JSON body, checks connectivity, shows a loading dialog and sends the
 * request. On success it clears both fields and shows a confirmation dialog.
 */
package com.torremex.www.geox;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.textfield.TextInputLayout;
import com.torremex.www.geox.items.ContactUsItems;
import com.torremex.www.geox.items.DataResponse;
import com.torremex.www.geox.restful.RetrofitClient;
import com.torremex.www.geox.utils.CustomExceptionHandler;
import com.torremex.www.geox.utils.Dialogs;
import com.torremex.www.geox.utils.GlobalConstants;
import com.torremex.www.geox.utils.UiConstants;
import com.torremex.www.geox.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactUs extends BaseActivity {
    private ImageView notification;

    private ScrollView scrollContact;
    private EditText emailEdit, messageEdit;
    private TextView CallImage ;

    private TextInputLayout emailInput, messageInput;
    private Button sendButton;


    /**
     * PhoneNumber stays null until getNumbers gets a succeeded response, and the dial handler does
     * nothing while it is null.
     */
    private String PhoneNumber, SmsNumber;

    /**
     * A new dialog is created on each send, and both callbacks dismiss whatever instance this
     * field holds when they run.
     */
    private MaterialDialog loading ;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        // Runs before getNumbers, which reads GlobalConstants.AccessToken at the moment the
        // request is built.
        UtilityHelper.getTokens(this);
        getNumbers();

        setEventHandler();


    }





    private void setEventHandler() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validateControls stops at the first failing field, so nothing is built or sent
                // until all three checks pass.
                if (validateControls()){
                    // The body is built before the connectivity check. setContactEntity returns
                    // null only if a JSONException is thrown.
                    RequestBody entity = setContactEntity();

                    // When this check fails, no request is sent and the loading dialog is never
                    // created.
                    if (Dialogs.isConnectedDialog(ContactUs.this, false)){
                        loading = Dialogs.initLoadingDialog(ContactUs.this);
                        loading.show();

                        // The access token and language are read from GlobalConstants for each
                        // send. Retrofit delivers the callback on the main thread on Android, so
                        // views can be touched in it.
                        RetrofitClient.getInstance(getApplicationContext())
                                .getAPIWorker()
                                .sendContactMessage(
                                        entity,
                                        GlobalConstants.AccessToken,
                                        GlobalConstants.UserLanguageValue)
                                .enqueue(new Callback<DataResponse>() {
                                    @Override
                                    public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                                        // Dismissed first so the spinner closes on every response
                                        // path, including a null body, which shows nothing else. A
                                        // screen closed meanwhile shows nothing more.
                                        loading.dismiss();
                                        if (isFinishing() || isDestroyed()) return;
                                        if(response.body() != null){
                                            // Clearing both fields means a second tap on send
                                            // fails validation on the empty email, so the same
                                            // message is not sent again.
                                            if(response.body().getIsSucceeded()){
                                                emailEdit.setText("");
                                                messageEdit.setText("");

                                                // The dialog cannot be cancelled, so it closes only
                                                // through its OK button.
                                                new MaterialDialog.Builder(ContactUs.this)
                                                        .title(R.string.contactUsSend_st)
                                                        .content(R.string.thanksWeWillContact_st)
                                                        .contentColor(UiConstants.Colors.colorContact)
                                                        .titleColor(UiConstants.Colors.colorContact)
                                                        .positiveColor(UiConstants.Colors.colorContact)
                                                        .positiveText(R.string.oK_st)
                                                        .callback(new MaterialDialog.ButtonCallback() {
                                                            @Override
                                                            public void onPositive(MaterialDialog dialog) {
                                                                dialog.dismiss();
                                                            }
                                                        })
                                                        .cancelable(false)
                                                        .show();

                                            }else {
                                                // A body that reports failure shows this toast. A
                                                // null body shows nothing, because the spinner was
                                                // already dismissed above.
                                                Toast.makeText(ContactUs.this, "Something went wrong please try again", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<DataResponse> call, Throwable t) {
                                        // A network failure only closes the spinner and gives the
                                        // user no message.
                                        loading.dismiss();
                                    }
                                });
                    }
                }
            }
        });

        CallImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(PhoneNumber != null){
                    // ACTION_DIAL opens the dialer with the number filled in, and the user still
                    // has to place the call.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:"+PhoneNumber));
                    startActivity(callIntent);
                }
            }
        });


    }

    /**
     * Builds a JSON object with the keys Email and Message, both trimmed, and wraps it as a UTF-8
     * JSON request body.
     */
    private RequestBody setContactEntity() {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();

            jsonObject.put("Email", emailEdit.getText().toString().trim());
            jsonObject.put("Message", messageEdit.getText().toString().trim());
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    jsonObject.toString());



        } catch (JSONException e) {
            return null;
        }

    }

    /**
     * Old errors are cleared first so only the current failure shows. For example, an email such
     * as "a@b" that fails isEmailValid returns false with the email error, and the message field
     * is not checked at all.
     */
    private boolean validateControls(){
        emailInput.setError(null);
        messageInput.setError(null);

        if (emailEdit.getText().toString().trim().length() < 1) {
            setControlError(emailEdit, emailInput, R.string.pleaseAddEmail_st);
            return false;

        } else if (!UtilityHelper.isEmailValid(emailEdit.getText().toString().trim())) {
            setControlError(emailEdit, emailInput, R.string.pleaseAddValidEmail_st);
            return false;

        } else if (messageEdit.getText().toString().trim().length() < 1) {
            setControlError(messageEdit, messageInput, R.string.pleaseAddaMessage_st);
            return false;

        }else
            return true;

    }

    /**
     * Shakes the field, erases what was typed in it, shows the error text on its layout, focuses
     * it and scrolls to its bottom edge.
     */
    private void setControlError(EditText controlEdit, TextInputLayout controlInput, int stringID ){
        YoYo.with(Techniques.Shake)
                .playOn(controlEdit);

        controlEdit.setText("");
        controlInput.setError(getResources().getString(stringID));
        controlEdit.requestFocus();
        scrollContact.smoothScrollTo(0, controlEdit.getBottom());
    }
    /**
     * Posting the scroll to the main thread queue runs it after any pending layout, so
     * view.getBottom reflects the laid-out position.
     */
    private final void focusOnView(final View view){
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollContact.smoothScrollTo(0, view.getBottom());
            }
        });
    }
    /**
     * No connectivity check is made here, and a failure or an unsucceeded response leaves the
     * label empty and PhoneNumber null.
     */
    private void getNumbers(){

        RetrofitClient.getInstance(getApplicationContext())
                .getAPIWorker()
                .getContactInfo(GlobalConstants.AccessToken , GlobalConstants.UserLanguageValue)
                .enqueue(new Callback<ContactUsItems>() {
                    @Override
                    public void onResponse(Call<ContactUsItems> call, Response<ContactUsItems> response) {
                        if(response.body() != null){
                            ContactUsItems items = response.body();

                            if(items.getIsSucceeded()){
                                PhoneNumber = items.getContactCallNumber();
                                // The concatenation with an empty string turns the value into the
                                // label text.
                                CallImage.setText("" + PhoneNumber);
                                SmsNumber = items.getContactSmsNumber();
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<ContactUsItems> call, Throwable t) {

                    }
                });
    }
    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * onBackPressed routes here, and this hands the press to the default back handling.
     */
    public void back(){

        super.onBackPressed();


    }
    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Wraps the base context so ViewPump interceptors apply to the views this activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void initUI() {
        // Sets the default handler for every thread in the process, replacing any handler set
        // before, each time this screen is created.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), ContactUs.class, "ContactUs"));
        setContentView(R.layout.activity_contact_us);
        // Keeps the soft keyboard hidden when the screen opens, even though it has text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        // Must run before the toolbar and menu calls below, since initControls assigns the toolbar
        // field they use.
        initControls();
        initDrawableMenu();
        // The menu icon is shown as an arrow, and tapping it finishes the activity instead of
        // opening a drawer.
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.ContactUs_st, null);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only "ar" and "en" change the RTL setting, and any other value or null leaves the
        // drawable as it is.
        if (GlobalConstants.UserLanguage != null) {
            if(GlobalConstants.UserLanguage.equals("ar")){

                materialMenu.setRTLEnabled(true);
            }else if(GlobalConstants.UserLanguage.equals("en")){

                materialMenu.setRTLEnabled(false);
            }
        }

        notification.setVisibility(View.GONE);

        // INVISIBLE keeps the label's layout space, so the fade-in in animateControls does not
        // shift the other views.
        CallImage.setVisibility(View.INVISIBLE);

        UtilityHelper.tintWidget(emailEdit , UiConstants.Colors.colorWhite);
        UtilityHelper.tintWidget(messageEdit , UiConstants.Colors.colorWhite);


        animateControls();
    }

    private void initControls() {

        toolbar = findViewById(R.id.toolbar);
        notification = findViewById(R.id.notification);

        emailEdit = findViewById(R.id.emailEdit);
        messageEdit = findViewById(R.id.messageEdit);
        CallImage = findViewById(R.id.CallImage);

        scrollContact = findViewById(R.id.scrollContact);

        sendButton = findViewById(R.id.sendButton);
        emailInput = findViewById(R.id.emailInput);
        messageInput = findViewById(R.id.messageInput);

    }

    private void animateControls(){


        // The runnable is posted on the view itself and runs on the main thread after 500 ms,
        // making the label visible and then fading it in.
        CallImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                CallImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn)
                        .playOn(CallImage);
            }
        }, 500);

    }

}
