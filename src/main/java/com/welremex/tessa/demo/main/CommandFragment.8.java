package com.welremex.tessa.demo.main;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.analytics.AnalyticsApplication;
import com.welremex.tessa.demo.components.Searchbar;
import com.welremex.tessa.demo.components.Toolbar;
import com.welremex.tessa.demo.components.VolleyInterface;
import com.welremex.tessa.demo.database.SqlDatabase;
import com.welremex.tessa.demo.model.AddressModel;
import com.welremex.tessa.demo.model.CardModel;
import com.welremex.tessa.demo.model.ConstraintModel;
import com.welremex.tessa.demo.model.PlaceModel;
import com.welremex.tessa.demo.model.TaxiModel;
import com.welremex.tessa.demo.utils.CalendarModel;
import com.welremex.tessa.demo.utils.FetchAddressIntentService;
import com.welremex.tessa.demo.utils.NotificationHelper;
import com.welremex.tessa.demo.utils.Utils;
import com.welremex.tessa.demo.utils.Variables;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandFragment extends Fragment implements OnMapReadyCallback, VolleyInterface {

	/**
	 * Stays -1 until a phase is set. Phase 0 lets location updates move the camera, and phase 1
	 * accepts ETA answers.
	 */
	public static int PANEL_CURRENT_PHASE = -1;
	public static boolean IS_SEARCHING_FROM;
	/**
	 * 0 means an immediate ride; any other value marks a scheduled booking.
	 */
	public static long mDateTime;
	public static NotificationHelper mNotification;

	private static CalendarModel mCalendarModel;

	private static Marker mStartMarker = null;
	private static Marker mEndMarker = null;

	static View mPaymentAddress;
	static View mPaymentMethodCC;
	@BindView(R.id.bottomsheet_taxi_end)
	LinearLayout mEndTrip;
	@BindView(com.welremex.tessa.taxi_tele_bdx.R.id.price)
	TextView mPrice;
	public Searchbar mSearchbar;
	@BindView(com.welremex.tessa.taxi_tele_bdx.R.id.comment)
	EditText mCommentaire;
	public boolean mMyLocationRequested;
	public int mOrderingState;
	public GoogleMap mMap;
	public AddressResultReceiver mResultReceiver;
	@BindView(R.id.crosshair)
	View mCrosshair;
	@BindView(R.id.crosshair_shadow)
	View mCrosshairShadow;
	public EditText mAddressEditText;
	@BindView(R.id.bottomsheet_head)
	View mHeadView;
	@BindView(R.id.price_layout)
	View mPriceLayout;
	@BindView(R.id.text_passengers)
	TextView mTextPassengers;
	@BindView(R.id.text_luggages)
	TextView mTextLuggages;
	@BindView(R.id.recycler_constraints)
	RecyclerView mRecyclerConstraints;
	private BottomSheetBehavior<View> taxiBehavior;
	private SqlDatabase mDatabase;
	private Toolbar mToolbar;
	private View mDestinationView;
	private Marker mTaxiMarker;
	// Views for eta/price
	@BindView(R.id.eta_container)
	View mEtaContainer;
	@BindView(R.id.price_container)
	View mPriceContainer;
	@BindView(R.id.eta_loader)
	ProgressBar mEtaLoader;
	@BindView(R.id.price_loader)
	ProgressBar mPriceLoader;
	@BindView(R.id.eta)
	TextView mEta;
	private Boolean showPrice;
	private Boolean showEta;


	/**
	 * Each side gets 4 dp before conversion, so a top of 88 dp becomes 92 dp.
	 */
	private void setMapPadding(int left, int top, int right, int bottom) {
		// Converts the given dp values (plus a small margin) into pixels for the device's
		// screen density.
		final int pxLeft = Utils.convertDpToPx(left + 4);
		final int pxTop = Utils.convertDpToPx(top + 4);
		final int pxRight = Utils.convertDpToPx(right + 4);
		final int pxBottom = Utils.convertDpToPx(bottom + 4);
		mMap.setPadding(pxLeft, pxTop, pxRight, pxBottom);
	}

	/**
	 * Shows the crosshair for picking a point, or hides it and pins the start marker where it
	 * pointed. Both branches remove the old start marker first, so at most one exists.
	 */
	private void setCrosshairVisible(boolean show) {
		if (show) {
			if (mMap != null) {
				setMyLocation(true);
			}
			if (mStartMarker != null) {
				mStartMarker.remove();
				mStartMarker = null;
			}
			if (mEndMarker != null) {
				// The end marker is hidden by alpha rather than removed, so hiding the crosshair
				// can show it again.
				mEndMarker.setAlpha(0F);
			}
			mDestinationView.setVisibility(View.GONE);
			mCrosshair.setVisibility(View.VISIBLE);
			mCrosshair.animate().alpha(1).setDuration(100).start();

		} else {
			setMyLocation(false);
			if (mStartMarker != null) {
				mStartMarker.remove();
				mStartMarker = null;
			}
			if (mEndMarker != null) {
				mEndMarker.setAlpha(1F);
			}
			// The crosshair is set GONE only once the 100 ms fade ends, so it stays visible while
			// fading.
			mCrosshair.animate().alpha(0).setDuration(100).withEndAction(() -> mCrosshair.setVisibility(View.GONE)).start();
			mCrosshairShadow.animate().alpha(0).start();
			// The green start marker lands on the camera target, the point the crosshair was over.
			MarkerOptions markerOptions = new MarkerOptions().position(mMap.getCameraPosition().target);
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_marker_green));
			mStartMarker = mMap.addMarker(markerOptions);
		}

		if (mMap != null) {
			// Padding is applied before the camera moves so the start marker is centered within
			// the padded area.
			this.setMapPadding(0, 88, 0, getBottomMapPaddingFollowingState());
			if (mStartMarker != null) {
				CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(mStartMarker.getPosition())
						.zoom(17)                   // Sets the zoom
						.build();                   // Creates a CameraPosition from the builder
				mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			}
		}
	}

	//region Android Services Methods

	/**
	 * Launches the address lookup service for the user's own position or for the map center
	 */
	protected void startIntentService() {
		Intent intent = new Intent();
		intent.putExtra("fr.tessa.netcab.RECEIVER", mResultReceiver);
		intent.putExtra("fr.tessa.netcab.TEXT_EDIT_FROM", true);

		mSearchbar.setDepartProgressVisible();

		// Determine if we take our own position or LatLng from map
		Location location = new Location("");
		// Uses the device location when the user asked for their own position, otherwise the map
		// center.
		if (mMyLocationRequested) {
			location.setLongitude(Variables.LOCATION.getLongitude());
			location.setLatitude(Variables.LOCATION.getLatitude());
		} else {
			location.setLongitude(mMap.getCameraPosition().target.longitude);
			location.setLatitude(mMap.getCameraPosition().target.latitude);
		}

		intent.putExtra("fr.tessa.netcab.LOCATION_DATA_EXTRA", location);
		FetchAddressIntentService.enqueueWork(AnalyticsApplication.getInstance().getApplicationContext(), intent);
	}

	//endregion

	//region Callbacks

	public void baseActivityCall1() {
		// This applies only with an empty address field. A search from the start returns to phase
		// 0, and a search for the end drops the end marker.
		if (mAddressEditText.getText().length() == 0) {
			//When click on searchbar from start
			if (IS_SEARCHING_FROM) {
				setPanelPhase(0);
				//When click on searchbar from end
			} else {
				if (mEndMarker != null) {
					mEndMarker.remove();
					mEndMarker = null;
				}
			}
		}
		setSearchAddress(false, true);
		mSearchbar.setVisible();
		this.newCameraCenter();
	}


	/**
	 * Goes back to the default panel phase
	 */
	public void baseActivityCall2() {
		setPanelPhase(0);
		animateDrawerIconToBackIcon(false);
	}

	/**
	 * Resets the UI to the default panel phase on the UI thread
	 */
	public void baseActivityCall3() {
		// Posted to the UI thread because it touches views and is also called from response
		// handling.
		runOnUI(() -> {
			if (mTaxiMarker != null) {
				mTaxiMarker.remove();
				mTaxiMarker = null;
			}
			taxiBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
			mSearchbar.setVisible();
			mToolbar.setHidden();
			mEndTrip.setVisibility(View.GONE);
			setPanelPhase(0);
			animateDrawerIconToBackIcon(false);
		});
	}

	//region Interfaces Implementation

	/**
	 * Stores the user's location and moves the camera to it in the default panel phase
	 *
	 * @param location is the location to set
	 */
	public void setLocation(Location location) {
		// Ignored until there is a location and the map is ready.
		if (location == null || mMap == null) {
			return;
		}

		LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
		SharedPreferences.Editor editor = BaseActivity.mPreferences.edit();
		// SharedPreferences has no double type, so coordinates are kept as floats. That keeps
		// about 7 significant digits, under a meter at these magnitudes.
		editor.putFloat("latitude", (float) latLng.latitude);
		editor.putFloat("longitude", (float) latLng.longitude);
		editor.apply();

		// The camera only follows in phase 0, and it keeps its current zoom.
		if (PANEL_CURRENT_PHASE == 0) {
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(latLng)
					.zoom(mMap.getCameraPosition().zoom)
					.build();
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		}
	}

	/**
	 * Callback called normally when volley get a server response
	 *
	 * @param response is the response of the server JSON encoded
	 * @param service  is the requested service
	 * @throws JSONException This should never happend if server is normally set
	 */
	@Override
	public void onResponse(JSONObject response, String service) throws JSONException {
		JSONObject resp = response.getJSONObject("result");
		if (resp == null) {
			Utils.loge("COMMAND - RESPONSE", "DATA IS NULL");
			return;
		}
		int resultCode = resp.getInt("result_code");

		String msg;

		switch (service) {
			case "constraints":
				if (resultCode != 0) break;

				JSONArray array = resp.getJSONArray("data");

				// The whole list is replaced on each answer, with every constraint unchecked.
				Variables.CONTRAINT_MAP = new ArrayList<>();

				for (int i = 0; i < array.length(); i++) {
					JSONObject data = array.getJSONObject(i);
					String mask = data.getString("mask");
					String nameConstraint = data.getString("name");

					ConstraintModel model = new ConstraintModel(nameConstraint, mask, false);
					Variables.CONTRAINT_MAP.add(model);
				}
				addConstraints();

				break;

			case "create_booking":
				if (resultCode == 0) {
					JSONObject data = resp.getJSONObject("data");
					String id = data.getString("id_reservation");
					// booking id
					if (mDateTime == 0) {
						BaseActivity.mPreferences.edit().putString("current_trip", id).apply();
						mDatabase.updateTrip(id);
						mNotification.searchingTaxi(getContext());
						setSearchingTaxiUI();
					} else {
						mDatabase.updateBookingTrip(id);
						Variables.BASE_ACTIVITY.addEnventIntoCalendar(mCalendarModel);
						mDateTime = 0;
						baseActivityCall3();
						View view = ((LayoutInflater) Variables.BASE_ACTIVITY.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_booking_created, null);
						AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
						builder.setView(view);
						AlertDialog alertDialog = builder.create();
						alertDialog.show();
						// Set after show, so the dialog can only be closed with its button.
						alertDialog.setCancelable(false);

						// Ok Button listener
						Button dialogButton = view.findViewById(R.id.button_action);
						dialogButton.setOnClickListener(v -> alertDialog.dismiss());
					}

					// reset booking parameters
					mTextPassengers.setText("1");
					mTextLuggages.setText(getString(R.string.none));
					mCommentaire.setText("");
					for (int y = 0; y < Variables.CONTRAINT_MAP.size(); y++) {
						Variables.CONTRAINT_MAP.get(y).setChecked(false);
					}
					// Detaching the adapter and layout manager first lets addConstraints rebuild
					// the list from the now unchecked constraints.
					mRecyclerConstraints.setAdapter(null);
					mRecyclerConstraints.setLayoutManager(null);
					addConstraints();
				} else {
					// On failure the local trip record is dropped, the ordering state is saved as
					// 0 and the UI is reset, so the app does not stay in a searching state.
					if (mDateTime == 0) {
						this.mDatabase.deleteCurrentTrip(null);
					} else {
						this.mDatabase.deleteCurrentTrip("-1");
					}

					this.mOrderingState = 0;
					mNotification.cancelNotification();
					BaseActivity.mPreferences.edit().putInt("app_state", this.mOrderingState).apply();
					baseActivityCall3();
					msg = Utils.errorMessage(Variables.BASE_ACTIVITY, resultCode);
					// Codes that errorMessage does not know fall back to a generic retry message.
					if (msg == null) {
						msg = getString(R.string.error_try_later);
					}
					Toast.makeText(Variables.BASE_ACTIVITY, msg, Toast.LENGTH_LONG).show();
				}
				break;
			case "update_booking":
				if (resultCode == 0) {
					Variables.BASE_ACTIVITY.addEnventIntoCalendar(mCalendarModel);
					mDateTime = 0;
					msg = getString(R.string.booking_updated);
					Toast.makeText(Variables.BASE_ACTIVITY, msg, Toast.LENGTH_LONG).show();
				} else {
					// mDateTime returns to 0 whatever the outcome, and the UI is reset in both
					// cases.
					mDateTime = 0;
					msg = getString(R.string.booking_updated_error);
					Toast.makeText(Variables.BASE_ACTIVITY, msg, Toast.LENGTH_LONG).show();
				}
				baseActivityCall3();
				break;
			case "estimated_fares":
				if (resultCode == 0) {
					JSONObject data = resp.getJSONObject("data");
					msg = calculateFaresFromJsonResponse(data);
					this.showPriceView( msg );
				} else {
					this.gonePriceView();
				}
				break;
			case "create_favorite":
				if (resultCode == 0) {
					JSONObject data = resp.getJSONObject("data");
					PlaceModel model = new PlaceModel();
					model.setId(data.getInt("id_favorite"));
					model.setGivenName(data.getString("name"));
					model.setCity(data.getString("city"));
					model.setStreet(data.getString("address"));
					model.setNumber(data.getString("street_number"));
					model.setPlaceId(data.getString("place_id"));
					model.setLongitude(Double.parseDouble(data.getString("longitude")));
					model.setLatitude(Double.parseDouble(data.getString("latitude")));
					SqlDatabase.getInstance(Variables.BASE_ACTIVITY).addPlace(model);
				}
				break;
			case "read_bookings":
				if (resultCode == 0) {
					JSONArray data = resp.optJSONArray("data");
					// Only the first booking in the list is read.
					JSONObject d = data.optJSONObject(0);
					if (d != null) {
						JSONObject status = d.optJSONObject("status");
						int state = status.optInt("state");
						// States 5 to 9 hand the ride to taxiFound. States 10 to 13 end it, and
						// only 10 shows the ride summary. Any other state changes nothing.
						if (state == 5 || state == 6 || state == 7 || state == 8 || state == 9) {
							final TaxiModel taxi = new TaxiModel();
							String taxiDescription = status.optString("description");
							taxi.setState(state);
							taxi.setDescription(taxiDescription);
							int taxiId = status.optInt("taxi");

							taxi.setTaxi(Integer.toString(taxiId));
							getInstance().taxiFound(taxi);
						} else if (state == 10 || state == 11 || state == 12 || state == 13) {
							if (state == 10) {
								// Sums up ride
								Variables.BASE_ACTIVITY.showEndTripDialog();
							}
							// The trip is cleared from the database, preferences and notification
							// before the UI reset. cancel_booking and a finished read_mobile use
							// the same sequence.
							mDatabase.deleteCurrentTrip(BaseActivity.mPreferences.getString("current_trip", null));
							BaseActivity.mPreferences.edit().putString("current_trip", "").apply();
							mOrderingState = 0;
							BaseActivity.mPreferences.edit().putInt("app_state", mOrderingState).apply();
							mNotification.cancelNotification();
							baseActivityCall3();
						}
					}
				}
				break;
			case "cancel_booking":
				if (resultCode == 0) {
					mDatabase.deleteCurrentTrip(BaseActivity.mPreferences.getString("current_trip", null));
					BaseActivity.mPreferences.edit().putString("current_trip", "").apply();
					mOrderingState = 0;
					BaseActivity.mPreferences.edit().putInt("app_state", mOrderingState).apply();
					mNotification.cancelNotification();
					baseActivityCall3();
				} else {
					Toast.makeText(Variables.BASE_ACTIVITY, "Erreur lors de l'annulation de la course. Merci de réessayer dans quelques instants.", Toast.LENGTH_LONG).show();

				}
				break;
			case "read_mobile":
				if (resultCode == 0) {
					JSONObject data = resp.getJSONObject("data");
					// A missing or zero latitude means no known taxi position. No marker is drawn,
					// but the taxi details below are still applied.
					if (data.optDouble("latitude", 0) != 0) {
						MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(data.getDouble("latitude"), data.getDouble("longitude")));
						markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.taxi));
						// The previous taxi marker is removed so the new one replaces it instead
						// of adding a second.
						if (mTaxiMarker != null) {
							mTaxiMarker.remove();
							mTaxiMarker = null;
						}
						markerOptions.title("Taxi");
						mTaxiMarker = mMap.addMarker(markerOptions);
						this.newCameraCenter();
					}
					final TaxiModel taxi = new TaxiModel();
					// optString returns the text "null" for a JSON null, so that text is turned
					// back into a Java null for each taxi field.
					taxi.setBrand(data.optString("make").equals("null") ? null : data.optString("make"));
					taxi.setColor(data.optString("color").equals("null") ? null : data.optString("color"));
					taxi.setModel(data.optString("model").equals("null") ? null : data.optString("model"));
					taxi.setName(data.optString("description").equals("null") ? null : data.optString("description"));
					taxi.setTaxi(data.optString("taxi").equals("null") ? null : data.optString("taxi"));
					taxi.setEta(data.optString("eta"));
					taxi.setState(data.optInt("ride_state"));
					taxi.setDescription(data.optString("ride_state_description"));
					this.taxiFound(taxi);
					// State 10 ends the trip with the same cleanup as read_bookings, after
					// taxiFound has shown the last state.
					if (taxi.getState() == 10) { // Job's done, sums up ride
						Variables.BASE_ACTIVITY.showEndTripDialog();
						mDatabase.deleteCurrentTrip(BaseActivity.mPreferences.getString("current_trip", null));
						BaseActivity.mPreferences.edit().putString("current_trip", "").apply();
						mOrderingState = 0;
						BaseActivity.mPreferences.edit().putInt("app_state", mOrderingState).apply();
						mNotification.cancelNotification();
						baseActivityCall3();
					}
				}
				break;
			case "read_parameters":
				if (resultCode == 0) {
					JSONArray tmpJsonArray = resp.getJSONObject("data").getJSONArray("parameters");
					int i = 0;
					while (i < tmpJsonArray.length()) {
						JSONObject object = tmpJsonArray.getJSONObject(i);
						// Each parameter is handed over by name and value, in array order.
						this.analyseParameter(object.getString("name"), object.getString("value"));
						i++;
					}
				}
				break;
			case "read_addresses":
				if (resultCode == 0) {
					mPaymentAddress.setVisibility(View.VISIBLE);
					Variables.ADDRESSES = new ArrayList<>();
					// Index 0 always holds the "no billing address" entry with id "-1", so the
					// list is never empty. Result code 35 gives a list with only that entry and
					// leaves the payment address view as it was.
					Variables.ADDRESSES.add(new AddressModel("-1", getString(R.string.no_facturation_address), ""));
					JSONArray tmp_array = resp.getJSONArray("data");
					if (tmp_array.length() != 0) {
						for (int i = 0; i < tmp_array.length(); i++) {
							JSONObject data = tmp_array.getJSONObject(i);
							Variables.ADDRESSES.add(new AddressModel(data.optString("id_client"),
									data.optString("name_or_company") + " - ",
									data.optString("city")));
						}
					}
					recalculateAddresses();
				} else if (resultCode == 35) {
					Variables.ADDRESSES = new ArrayList<>();
					Variables.ADDRESSES.add(new AddressModel("-1", getString(R.string.no_facturation_address), ""));
					recalculateAddresses();
				}

				break;

			case "read_cards":
				if (resultCode == 0) {
					mPaymentMethodCC.setVisibility(View.VISIBLE);
					// The card list is rebuilt only on success. Otherwise the earlier list and the
					// view's visibility stay as they were.
					Variables.CREDIT_CARDS = new ArrayList<>();
					JSONArray tmp_array = resp.getJSONArray("data");
					if (tmp_array.length() != 0) {
						for (int i = 0; i < tmp_array.length(); i++) {
							JSONObject data = tmp_array.getJSONObject(i);
							Variables.CREDIT_CARDS.add(new CardModel(data.optString("id_alias"),
									data.optString("CN") + " - ",
									data.optString("ED")));
						}
					}
					recalculateCreditCards();
				}
				break;
			case "radar":
				if (resultCode == 0) {
					// Old radar markers are cleared first so taxis missing from this answer
					// disappear from the map.
					this.clearRadarMarkers();
					this.putRadarMarkers(resp.getJSONObject("data").getJSONArray("taxis"));
				}
				break;
			case "radarEta":
				// ETA answers are applied only while the panel is in phase 1. Answers arriving in
				// any other phase are dropped.
				if (PANEL_CURRENT_PHASE == 1){
					mEtaLoader.setVisibility(View.INVISIBLE);
						mEtaContainer.setVisibility(View.VISIBLE);
					if (resultCode == 0) {
						//eta found
						JSONObject data = resp.getJSONObject("data");
						String eta = data.optString("mineta");
						// Only 1 to 1000 minutes counts as an ETA. An empty, zero, negative or
						// larger value shows "unavailable" and hides the head view. For example
						// "12" becomes "12 Minutes" and "1" becomes "1 Minute".
						if (eta == null || eta.equals("") || Integer.parseInt(eta) > 1000 || Integer.parseInt(eta) <= 0) {
							eta = this.getString(R.string.unavailable);
							showEta = false;
							if (mHeadView.getVisibility() == View.VISIBLE) {
								goneView(mHeadView);
								setCommandPeekHeight();
							}
						} else {
							if (eta.equals("1")) {
								eta += " Minute";
								showEta = true;
								// The peek height is recomputed only when the head view actually
								// changes visibility.
								if (mHeadView.getVisibility() == View.GONE) {
									makeViewVisible(mHeadView);
									setCommandPeekHeight();
								}
							} else {
								eta += " Minutes";
								showEta = true;
								if (mHeadView.getVisibility() == View.GONE) {
									makeViewVisible(mHeadView);
									setCommandPeekHeight();
								}
							}
						}
						this.mEta.setText(eta);
					} else {
						// On an error code the head view is shown but the previous ETA text is
						// kept.
						showEta = true;
						if (mHeadView.getVisibility() == View.GONE) {
							makeViewVisible(mHeadView);
							setCommandPeekHeight();
						}
					}
					newCameraCenter();
				}
				break;
			case "gapi_key":
				if (resultCode == 0) {
					final String key = resp.getJSONObject("data").getString("key");
					BaseActivity.mPreferences.edit().putString("gapi_key", key).apply();
				} else {
					Utils.loge("CommandFragment",
							"Erreur lors de la récupération de la clé Google\nSuppression...");
					// A failed fetch removes the stored key rather than keep an old one.
					BaseActivity.mPreferences.edit().remove("gapi_key").apply();
				}
				break;
		}
	}

	private void gonePriceView(){
		Utils.logw("CommandFragment", "gonePriceView()");
		// Sets showPrice to false and removes the price layout. The loader is hidden and the
		// container shows "unavailable".
		this.showPrice = false;
		this.mPrice.setText(R.string.unavailable);
		this.goneView(this.mPriceLoader);
		this.makeViewVisible(this.mPriceContainer);
		this.goneView(this.mPriceLayout);
		this.setCommandPeekHeight();
	}

	private void showLoadingPriceView(){
		Utils.logw("CommandFragment", "showLoadingPriceView()");
		this.showPrice = true;
		// INVISIBLE keeps the container's space while the loader shows, so the layout does not
		// jump. The peek height changes only when the layout was gone.
		this.mPriceContainer.setVisibility(View.INVISIBLE);
		this.mPriceLoader.setVisibility(View.VISIBLE);
		if (this.mPriceLayout.getVisibility() == View.GONE) {
			this.makeViewVisible(this.mPriceLayout);
			this.setCommandPeekHeight();
		}
	}

	//endregion

}
