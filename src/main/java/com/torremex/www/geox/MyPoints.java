/*
 * Shows the signed-in user's loyalty summary in a list header, with their balance history as a
 * paged list below it. On start, and again when the reward screen returns with RESULT_OK or result
 * code 1, getMyPointsData sends two independent requests. One request fills the header labels, and
 * the other loads history page 1 through GetResolver. Later pages are requested by loadMore and
 * handled by GetLoadMoreResolver, which appends them to the list held in items; currentPage and
 * relatedLoading are the paging state they share. The three time-zone methods rewrite each page's
 * date strings in place before the adapter sees them.
 */
package com.torremex.www.geox;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.geox.adapters.MyPointsAdapter;
import com.torremex.www.geox.items.MyPointsItems;
import com.torremex.www.geox.items.UserLoyaltyItems;
import com.torremex.www.geox.restful.RetrofitClient;
import com.torremex.www.geox.utils.Connectivity;
import com.torremex.www.geox.utils.CustomExceptionHandler;
import com.torremex.www.geox.utils.Dialogs;
import com.torremex.www.geox.utils.GlobalConstants;
import com.torremex.www.geox.utils.UiConstants;
import com.torremex.www.geox.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyPoints extends AppCompatActivity {


	private Toolbar toolbar;
	private ImageView notification;
	private ProgressBar progressBar;
	private TextView MyPointsNumber, ExpiredText, RedeemedText, VisitsText, MyBalanceNumber;
	private Button rewardsGalleryButton;
	private MaterialMenuDrawable materialMenu;
	/**
	 * items holds the first page's response, and its history list grows as later pages are
	 * appended to it; newleyItems holds only the most recent extra page.
	 */
	private MyPointsItems items, newleyItems;
	private MyPointsAdapter adapter;
	private boolean relatedLoading;
	private GetResolver getResolver = new GetResolver();
	/**
	 * Number of the last history page asked for; every refresh asks for page 1 again.
	 */
	private int currentPage = 1;
	private ListView listview;
	/**
	 * Set when the reward screen returns RESULT_OK. GetResolver then opens the rewards list once
	 * after history records arrive, and both of its callbacks clear the flag.
	 */
	boolean FromGallery;
	private UserLoyaltyItems userLoyaltyItems;
	/**
	 * Balance from the last successful loyalty response, passed to the reward screen; it stays 0
	 * until such a response arrives.
	 */
	public int userPoints;
	private GetLoadMoreResolver getLoadMoreResolver = new GetLoadMoreResolver();
	private ImageView logo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called first, before any request reads values from GlobalConstants.
		UtilityHelper.getTokens(this);
		initUI();
		getMyPointsData();

	}

	/**
	 * Sends the summary call and the page 1 history call asynchronously, with no ordering between
	 * them; only the history callbacks hide the progress bar.
	 */
	private void getMyPointsData() {
		if (Dialogs.isConnectedDialog(this, true)) {
			progressBar.setVisibility(View.VISIBLE);

			RetrofitClient.getInstance(getApplicationContext()).
					getAPIWorker().getUserLoyaltyData(GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue)
					.enqueue(new Callback<UserLoyaltyItems>() {
						@Override
						public void onResponse(Call<UserLoyaltyItems> call, Response<UserLoyaltyItems> response) {
							if (response.body() != null) {
								userLoyaltyItems = response.body();
								if (userLoyaltyItems != null) {
									if (userLoyaltyItems.getIsSucceeded()) {
										userPoints = userLoyaltyItems.getBalance();
										String pointsText = getResources().getString(R.string.MyPoints2_st) + "  " + String.valueOf(userPoints);
										// Only the balance needs the conversion data; the other labels are
										// filled without it.
										if (userLoyaltyItems.getRedeemConvertionData() != null) {
											// The cast applies to the first operand, so the
											// division is done in float. With 5 cash units per 100
											// points the rate is 0.05, and a balance of 250 points
											// gives 12.5 before rounding.
											float pointCash = (float) userLoyaltyItems.getRedeemConvertionData().getEquivalentCashAmountPerUnit().intValue()
													/ userLoyaltyItems.getRedeemConvertionData().getNumberOfPoints().intValue();
											String balanceText = getResources().getString(R.string.MyBalance_st) + "  " + UtilityHelper.round(userPoints * pointCash, 2) + " " + userLoyaltyItems.getCurrencyDisplayName();
											MyBalanceNumber.setText(balanceText);
										}
										MyPointsNumber.setText(pointsText);
										VisitsText.setText(String.valueOf(userLoyaltyItems.getNumberOfVisits()));
										RedeemedText.setText(String.valueOf(userLoyaltyItems.getRedeemedPoints()));
										ExpiredText.setText(String.valueOf(userLoyaltyItems.getExpiredPoints()));
									}
								}
							}
						}

						// A failed summary call leaves the header labels as they were.
						@Override
						public void onFailure(Call<UserLoyaltyItems> call, Throwable t) {
						}
					});

			// A refresh starts the list again from page 1, so paging starts again after it.
			currentPage = 1;
			relatedLoading = false;
			// The page number is sent as a string.
			RetrofitClient.getInstance(getApplicationContext()).
					getAPIWorker().getUserBalanceHistory("1", GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue).enqueue(getResolver);
		}
	}

	private void initUI() {
		// This is process-wide: it replaces the default handler for every thread that has no
		// handler of its own, not only for this screen.
		Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this, MyPoints.class, "MyPoints"));
		setContentView(R.layout.activity_my_points);
		// Must follow setContentView, since it looks up views in the inflated layout.
		initControls();
		materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorPrimary, MaterialMenuDrawable.Stroke.THIN);
		materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(materialMenu);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(getResources().getString(R.string.MyPoints_st));
		}
		// Only "ar" and "en" change the arrow direction; any other language keeps the drawable's
		// current setting.
		if (GlobalConstants.UserLanguage != null) {
			if (GlobalConstants.UserLanguage.equals("ar")) {
				materialMenu.setRTLEnabled(true);
			} else if (GlobalConstants.UserLanguage.equals("en")) {
				materialMenu.setRTLEnabled(false);
			}
		}
		notification.setVisibility(View.GONE);
	}

	private void initControls() {
		toolbar = findViewById(R.id.toolbar);
		notification = findViewById(R.id.notification);

		listview = findViewById(R.id.listview);
		progressBar = findViewById(R.id.progressBar);
		progressBar.getIndeterminateDrawable().setColorFilter(UiConstants.Colors.colorPrimary,
				PorterDuff.Mode.MULTIPLY);


		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The header holds the summary labels, so they are looked up in headerView rather than in
		// the activity layout. The header is added before any adapter is set.
		View headerView = inflater.inflate(R.layout.my_points_header, null, false);
		listview.addHeaderView(headerView);

		MyPointsNumber = headerView.findViewById(R.id.MyPointsNumber);
		MyBalanceNumber = headerView.findViewById(R.id.MyBalanceNumber);
		RedeemedText = headerView.findViewById(R.id.RedeemedText);
		VisitsText = headerView.findViewById(R.id.VisitsText);
		ExpiredText = headerView.findViewById(R.id.ExpiredText);
		rewardsGalleryButton = headerView.findViewById(R.id.rewardsGalleryButton);
		logo = headerView.findViewById(R.id.logo);

		rewardsGalleryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MyPoints.this, RewardWallet.class);
				// Sends whatever balance the loyalty call has set so far, which is 0 if that call
				// has not returned yet.
				intent.putExtra("CurrentPoints", userPoints);
				// Request code 1 is the one onActivityResult checks.
				startActivityForResult(intent, 1);
			}
		});


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both handled results reload the summary and page 1, but only RESULT_OK also makes the
		// history callback open the rewards list. Result code 1 equals RESULT_FIRST_USER. Any
		// other result leaves the screen as it is.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				FromGallery = true;
				getMyPointsData();
			} else if (resultCode == 1) {
				FromGallery = false;
				getMyPointsData();
			}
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

	/**
	 * Rewrites each entry's creation date in place as "yyyy-MM-dd hh:mm aa" text and returns the
	 * same object. The "T" separator becomes a space so the text fits the pattern, in which kk
	 * means hour 1 to 24. DateFormat.parse stops at the end of the pattern, so trailing text such
	 * as fractional seconds is ignored.
	 */
	private MyPointsItems setCorrectTimeZone(MyPointsItems items) {
		SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
		TimeZone tz = TimeZone.getDefault();
		if (items.getUserBalanceHistoryModel() != null) {
			if (items.getUserBalanceHistoryModel().size() > 0) {
				for (int i = 0; i < items.getUserBalanceHistoryModel().size(); i++) {
					long milliseconds;
					String date = items.getUserBalanceHistoryModel().get(i).getCreationDate().replace("T", " ");
					try {
						Date mDate = sourceFormat.parse(date.trim());
						// In a UTC+3 zone getOffset returns 10,800,000, which moves the instant
						// three hours later.
						long timeInMilliseconds = mDate.getTime();
						// The server's time was read as local time; adding the zone's full offset
						// at that instant (half hours and DST included) gives the server's time.
						milliseconds = timeInMilliseconds + tz.getOffset(timeInMilliseconds);
					} catch (ParseException e) {
						// Unparseable text falls back to the current time, and the entry is still
						// rewritten.
						milliseconds = System.currentTimeMillis();
					}
					// convertDate receives the millisecond count as a decimal string.
					String convertedDate = UtilityHelper.convertDate(milliseconds + "", "yyyy-MM-dd hh:mm aa");
					items.getUserBalanceHistoryModel().get(i).setCreationDate(convertedDate);
				}
			}
		}
		return items;
	}

	/**
	 * Applies the same conversion as setCorrectTimeZone to activation dates; entries without an
	 * activation date keep null.
	 */
	private MyPointsItems setCorrectActivatedTimeZone(MyPointsItems items) {
		SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
		TimeZone tz = TimeZone.getDefault();
		if (items.getUserBalanceHistoryModel() != null) {
			if (items.getUserBalanceHistoryModel().size() > 0) {
				for (int i = 0; i < items.getUserBalanceHistoryModel().size(); i++) {
					if (items.getUserBalanceHistoryModel().get(i).getActivationDate() != null) {
						long milliseconds;
						String date = items.getUserBalanceHistoryModel().get(i).getActivationDate().replace("T", " ");
						try {
							Date mDate = sourceFormat.parse(date.trim());
							long timeInMilliseconds = mDate.getTime();
							milliseconds = timeInMilliseconds + tz.getOffset(timeInMilliseconds);
						} catch (ParseException e) {
							milliseconds = System.currentTimeMillis();
						}
						String convertedDate = UtilityHelper.convertDate(milliseconds + "", "yyyy-MM-dd hh:mm aa");
						items.getUserBalanceHistoryModel().get(i).setActivationDate(convertedDate);
					}
				}
			}
		}
		return items;
	}

	/**
	 * Applies the same conversion as setCorrectTimeZone to expiry dates; entries without an expiry
	 * date keep null.
	 */
	private MyPointsItems setCorrectExpiredTimeZone(MyPointsItems items) {
		SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
		TimeZone tz = TimeZone.getDefault();
		if (items.getUserBalanceHistoryModel() != null) {
			if (items.getUserBalanceHistoryModel().size() > 0) {
				for (int i = 0; i < items.getUserBalanceHistoryModel().size(); i++) {
					if (items.getUserBalanceHistoryModel().get(i).getExpiryDate() != null) {
						long milliseconds;
						String date = items.getUserBalanceHistoryModel().get(i).getExpiryDate().replace("T", " ");
						try {
							Date mDate = sourceFormat.parse(date.trim());
							long timeInMilliseconds = mDate.getTime();
							milliseconds = timeInMilliseconds + tz.getOffset(timeInMilliseconds);
						} catch (ParseException e) {
							milliseconds = System.currentTimeMillis();
						}
						String convertedDate = UtilityHelper.convertDate(milliseconds + "", "yyyy-MM-dd hh:mm aa");
						items.getUserBalanceHistoryModel().get(i).setExpiryDate(convertedDate);
					}
				}
			}
		}
		return items;
	}

	/**
	 * Makes each of the three header views visible and animates it 500 ms after the call, posted
	 * on that view's own queue.
	 */
	private void animateHeader() {
		logo.postDelayed(new Runnable() {
			@Override
			public void run() {
				logo.setVisibility(View.VISIBLE);
				YoYo.with(Techniques.FadeIn).playOn(logo);
			}
		}, 500);
		MyPointsNumber.postDelayed(new Runnable() {
			@Override
			public void run() {
				MyPointsNumber.setVisibility(View.VISIBLE);
				YoYo.with(Techniques.FadeInDown).playOn(MyPointsNumber);
			}
		}, 500);
		MyBalanceNumber.postDelayed(new Runnable() {
			@Override
			public void run() {
				MyBalanceNumber.setVisibility(View.VISIBLE);
				YoYo.with(Techniques.FadeInUp).playOn(MyBalanceNumber);
			}
		}, 500);
	}

	/**
	 * Requires items to be set. The first call builds the adapter over the history list in items
	 * and plays the header animation once. Later calls pass that same, possibly longer, list to
	 * restart.
	 */
	private void setAdapterList() {
		if (adapter == null) {
			adapter = new MyPointsAdapter(this, R.layout.my_points_history_items, items.getUserBalanceHistoryModel(), MyPoints.this);
			listview.setAdapter(adapter);
			animateHeader();
		} else {
			adapter.restart(items.getUserBalanceHistoryModel());
		}
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Handles page 1. A missing or empty list clears the adapter but still animates the header.
	 * The flag that opens the rewards list is cleared on every outcome, so a later plain refresh
	 * does not open it.
	 */
	private class GetResolver implements Callback<MyPointsItems> {

		@Override
		public void onResponse(Call<MyPointsItems> call, Response<MyPointsItems> response) {
			if (response.body() != null) {
				items = response.body();
				if (items != null) {
					if (items.getUserBalanceHistoryModel() != null && items.getUserBalanceHistoryModel().size() > 0) {
						// Each page's dates are converted exactly once, here before display;
						// converting an entry twice would add the offset twice.
						items = setCorrectTimeZone(items);
						items = setCorrectExpiredTimeZone(items);
						items = setCorrectActivatedTimeZone(items);
						setAdapterList();
						if (FromGallery) {
							Intent i = new Intent(MyPoints.this, RewardsListActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(i);
						}
					} else {
						listview.setAdapter(null);
						animateHeader();
					}
				}
			}
			progressBar.setVisibility(View.GONE);
			FromGallery = false;
		}

		@Override
		public void onFailure(Call<MyPointsItems> call, Throwable t) {
			FromGallery = false;
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Public so code outside this class can ask for the next page. currentPage is incremented
	 * before use, so the first call after page 1 asks for page 2.
	 */
	public void loadMore() {
		// This flag allows only one page request at a time. It is cleared when a page comes back
		// with at least one record, or when the page could not be had (offline, failure, no body),
		// which also gives its page number back. An empty page leaves it set: the history ends.
		if (relatedLoading) return;
		relatedLoading = true;
		currentPage += 1;
		if (Connectivity.isConnected(MyPoints.this)) {
			RetrofitClient.getInstance(getApplicationContext()).
					getAPIWorker().getUserBalanceHistory("" + currentPage, GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue).enqueue(getLoadMoreResolver);
		} else {
			currentPage -= 1;
			relatedLoading = false;
		}
	}

	/**
	 * Handles pages after the first, merging them into the list that page 1 started.
	 */
	private class GetLoadMoreResolver implements Callback<MyPointsItems> {
		@Override
		public void onResponse(Call<MyPointsItems> call, Response<MyPointsItems> response) {
			if (response.body() != null) {
				newleyItems = response.body();
				if (newleyItems != null) {
					if (newleyItems.getUserBalanceHistoryModel() != null && newleyItems.getUserBalanceHistoryModel().size() >= 1) {
						relatedLoading = false;
						newleyItems = setCorrectTimeZone(newleyItems);
						newleyItems = setCorrectExpiredTimeZone(newleyItems);
						newleyItems = setCorrectActivatedTimeZone(newleyItems);
						// Appends the converted page into the list held by items, which
						// setAdapterList then hands to the adapter; earlier entries are not
						// converted again.
						items.getUserBalanceHistoryModel().addAll(newleyItems.getUserBalanceHistoryModel());
						setAdapterList();
					} else relatedLoading = true;
				}
			} else {
				// A missing body is handled like a failure, so the page number is given back and
				// the next loadMore asks for the same page again.
				onFailure(call, null);
			}
		}

		@Override
		public void onFailure(Call<MyPointsItems> call, Throwable t) {
			currentPage -= 1;
			relatedLoading = false;
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * Runs the default back handling, which finishes this activity.
	 */
	private void back() {
		super.onBackPressed();
	}

	@Override
	protected void attachBaseContext(Context context) {
		// Wraps the base context so that views inflated by this activity pass through ViewPump.
		super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
	}
}
