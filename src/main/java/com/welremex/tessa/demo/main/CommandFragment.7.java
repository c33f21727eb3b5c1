package com.welremex.tessa.demo.main;

import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.analytics.AnalyticsApplication;
import com.welremex.tessa.demo.components.Searchbar;
import com.welremex.tessa.demo.components.SnackBar;
import com.welremex.tessa.demo.components.Toolbar;
import com.welremex.tessa.demo.components.VolleyHelper;
import com.welremex.tessa.demo.components.VolleyInterface;
import com.welremex.tessa.demo.model.PlaceModel;
import com.welremex.tessa.demo.utils.FetchAddressIntentService;
import com.welremex.tessa.demo.utils.MapStateListener;
import com.welremex.tessa.demo.utils.TouchableMapFragment;
import com.welremex.tessa.demo.utils.Utils;
import com.welremex.tessa.demo.utils.Variables;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;

public class CommandFragment extends Fragment
        implements OnMapReadyCallback, VolleyInterface {

    @BindView(R.id.crosshair)
    View mCrosshair;
    @BindView(R.id.crosshair_shadow)
    View mCrosshairShadow;

    @BindView(R.id.text_passengers)
    TextView mTextPassengers;
    @BindView(R.id.price_layout)
    View mPriceLayout;
    @BindView(R.id.eta_loader)
    ProgressBar mEtaLoader;
    @BindView(R.id.libelle_found)
    TextView mLibelleFound;

    public int mOrderingState;

    private View mDestinationView;
    public GoogleMap mMap;
    private TouchableMapFragment mapFragment;

    private Marker mTaxiMarker;
    public Searchbar mSearchbar;
    public TextView mLibelle;
    public boolean mAddressRequested;

    private Toolbar mToolbar;

    private boolean mIsMapTouchEnabled;
    private boolean mTaxiFound;
    private boolean mRequestRadar;
    private boolean mCanRequestRadar;

    public AddressResultReceiver mResultReceiver;

    private Boolean showPrice;

    private FrameLayout bottomSheetTaxi;

    @BindView(R.id.eta)
    TextView mEta;
    @BindView(R.id.eta_container)
    View mEtaContainer;

    private PlacesClient placesClient;

    private static Marker mStartMarker, mEndMarker;


    public static int PANEL_CURRENT_PHASE = -1;

    private static CommandFragment mFragment;

    private ListenerAddFromPos listenerFrom;
    private ListenerAddFromPos listenerTo;


    // Mets à jour le marqueur de départ
    private void setStartMarker(LatLng latLng, boolean movable){
        // MIS A JOUR DE LA CARTE
        MarkerOptions markerOptions = new MarkerOptions().position(latLng);
        markerOptions.draggable(movable); // Définit le caractère mouvable du marqueur
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_marker_green));
        // The markers are static and shared by every instance. Removing the old one first keeps
        // exactly one start marker on the map. mMap must already be set.
        if(mStartMarker != null) { mStartMarker.remove(); mStartMarker = null; } // Suppression de l'ancien marqueur
        markerOptions.title("Départ"); // Modification du titre du marqueur
        mStartMarker = mMap.addMarker(markerOptions); // Ajout du nouveau marqueur sur la carte
    }

    // Mets à jour le marqueur de destination
    private void setEndMarker(LatLng latLng, boolean movable){
        MarkerOptions markerOptions = new MarkerOptions().position(latLng);
        markerOptions.draggable(movable); // Définit le caractère mouvable du marqueur
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_marker_red));
        // Same rule as the start marker: at most one destination marker at a time.
        if(mEndMarker != null) { mEndMarker.remove(); mEndMarker = null; } // Suppression de l'ancien marqueur
        markerOptions.title("Arrivée");
        mEndMarker = mMap.addMarker(markerOptions);
    }

    public void setSearchBarFromPlaceId(String placeId, boolean isDepart){
        List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME,Place.Field.TYPES,Place.Field.LAT_LNG, Place.Field.ADDRESS);

        // Récupération des informations du lieu Google à partir de son PlaceId
        Utils.loge("CommandFragment","placeId = "+placeId);
        FetchPlaceRequest request = FetchPlaceRequest.builder(placeId, placeFields).setSessionToken(Utils.getSessionToken()).build();
        placesClient.fetchPlace(request).addOnSuccessListener((response) -> {
            try {
                Place place = response.getPlace();
                Utils.logd("CommandFragment", "Place found: " + place.getName());
                LatLng latLng = place.getLatLng();
                PlaceModel placeDrawer = new PlaceModel();
                if(place.getTypes() != null) {
                    for (int i = 0; i < place.getTypes().size(); i++) {
                        // A name is stored only for points of interest. Other places keep only
                        // coordinates and rely on the address lookup.
                        if (place.getTypes().get(i) == Place.Type.POINT_OF_INTEREST) {
                            placeDrawer.setName(place.getName());
                            placeDrawer.setPOI(true);
                        }
                    }
                } else { return; }
                if(latLng != null) {
                    placeDrawer.setLatitude(latLng.latitude);
                    placeDrawer.setLongitude(latLng.longitude);
                } else { return; }
                // Zoom sur le point de départ sélectionné
                if(isDepart) {
                    // Récupération de l'adresse :
                    Utils.getAddressFromPlace(mFragment.getContext(), placeDrawer, listenerFrom);

                    // In phase 0 the crosshair picks the start, so only the camera moves and no
                    // start marker is placed.
                    if(PANEL_CURRENT_PHASE == 0) {
                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(latLng).zoom(16).build();
                        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    } else {
                        setStartMarker(latLng, true);
                        // A price is requested only once both ends are known.
                        if(mEndMarker != null){
                            showPrice();
                        }
                    }
                    // The ETA radar runs 2 s later, presumably once the camera has moved to the
                    // new start.
                    new android.os.Handler().postDelayed(() -> requestRadar(true), 2000);
                } else {
                    Utils.getAddressFromPlace(mFragment.getContext(), placeDrawer, listenerTo);
                    setEndMarker(latLng, true);
                    showPrice();
                }
                newCameraCenter();
            } catch (RuntimeException runtimeException){
                Utils.loge("CommandFragment","Une erreur est survenue lors de la récupération de l'adresse : "+runtimeException.getMessage());
            } finally {
                // This runs even on the early returns for null types or null position, so the
                // Places session always ends once a response arrives.
                Utils.setSessionToken(null); Utils.loge("CommandFragment","Fin de la session, sessionToken mis à null");
            }
        }).addOnFailureListener((e) -> {
            if (e instanceof ApiException) {
                ApiException apiException = (ApiException) e;
                int statusCode = apiException.getStatusCode();
                Utils.loge("CommandFragment","Place not found: " + e.getMessage() + " - Status code = "+statusCode);
                try {
                    if(getActivity() != null){
                        View rootView = getActivity().findViewById(android.R.id.content);
                        SnackBar snackBar = new SnackBar(rootView);
                        snackBar.show(getString(R.string.error_req), 0);
                    }
                } catch (Exception e1) {
                    // If the Snackbar cannot be shown, the same message is shown as a long Toast
                    // instead.
                    Toast.makeText(this.getContext(), getString(R.string.error_req), Toast.LENGTH_LONG).show();
                }
                // The session token is cleared only for ApiException failures. Any other failure
                // type leaves it set.
                Utils.loge("CommandFragment","Fin de la session, sessionToken mis à null");
                Utils.setSessionToken(null);
            }
        });
    }

    public void addFavoriteWith(PlaceModel placeModel){
        if(placeModel == null) {return;}
        String address = placeModel.getStreet();
        // getStreet() must not return null here. An empty street falls back to the place name.
        if(address.equals("")){
            address = placeModel.getName();
        }
        HashMap<String, Object> data1 = new HashMap<>();
        HashMap<String, Object> hashmap1 = new HashMap<>();
        hashmap1.put("name", placeModel.getGivenName());
        hashmap1.put("city", placeModel.getCity());
        hashmap1.put("address", address);
        hashmap1.put("street_number", placeModel.getNumber());
        hashmap1.put("place_id", placeModel.getPlaceId());
        hashmap1.put("latitude", placeModel.getLatitude());
        hashmap1.put("longitude", placeModel.getLongitude());
        JSONObject parameters = new JSONObject(hashmap1);
        data1.put("parameters", parameters);

        Variables.LAST_TAG = "create_favorite";
        Variables.LAST_DATA = data1;
        Variables.LAST_ADDRESS = "/status/create_favorite.php";
        Variables.LAST_INTERFACE = this;
        VolleyHelper.jsonObjectRequest(Variables.LAST_DATA, Variables.LAST_TAG, Variables.LAST_ADDRESS, Variables.LAST_INTERFACE);
    }

    private void showPrice() {
        // An "estimated_price" preference of 0 turns price estimation off, and a missing key
        // counts as enabled.
        if(BaseActivity.mPreferences.getInt("estimated_price",1) == 0){
            gonePriceView();
            return;
        }

        // Calcul du prix de la course
        if(PANEL_CURRENT_PHASE == 2 || PANEL_CURRENT_PHASE == 1){
            showLoadingPriceView();

            HashMap<String, Object> data = new HashMap<>();
            HashMap<String, Object> parametersMap = new HashMap<>();

            HashMap<String, Object> departMap = new HashMap<>();
            departMap.put("latitude", mStartMarker.getPosition().latitude);
            departMap.put("longitude", mStartMarker.getPosition().longitude);
            parametersMap.put("pickup", departMap);

            HashMap<String, Object> arriveMap = new HashMap<>();
            arriveMap.put("latitude",mEndMarker.getPosition().latitude);
            arriveMap.put("longitude", mEndMarker.getPosition().longitude);
            parametersMap.put("destination", arriveMap);

            // The passenger count is sent as the label's text, not as a number.
            parametersMap.put("passengers", mTextPassengers.getText().toString());

            JSONObject parameters = new JSONObject(parametersMap);
            data.put("parameters", parameters);
            Variables.LAST_TAG = "estimated_fares";
            Variables.LAST_DATA = data;
            Variables.LAST_ADDRESS = "/status/estimated_fares.php";
            Variables.LAST_INTERFACE = this;
            VolleyHelper.jsonObjectRequest(Variables.LAST_DATA, Variables.LAST_TAG, Variables.LAST_ADDRESS, Variables.LAST_INTERFACE);
        }
    }

    public void hidePrice(){
        showPrice = false;
        // The layout and peek height change only if the price view is visible, though the flag is
        // always cleared.
        if(mPriceLayout.getVisibility() == View.VISIBLE) {
            goneView(mPriceLayout);
            setCommandPeekHeight();
        }
    }

    private void hideToolbarTitle(){
        // This is a three-step animation: fade out while rising 16 dp, jump instantly to 16 dp
        // below, then fade back in at y 0.
        mToolbar.getTitle().animate().setStartDelay(150).alpha(0f).y(Utils.convertDpToPx(-16)).setDuration(300).setInterpolator(BaseActivity.interpolatorOut)
                .withEndAction(() -> {
                    mToolbar.getTitle().animate().y(Utils.convertDpToPx(16)).setDuration(0).setStartDelay(0)
                            .withEndAction(() -> {
                                mToolbar.getTitle().animate().alpha(1f).y(0).setDuration(300).setInterpolator(BaseActivity.interpolatorIn).start();
                            }).start();
                }).start();
        // mTaxiFound decides whether the found-taxi label or the default label is hidden.
        // showToolbarTitle must use the same choice to reverse it.
        if(mTaxiFound){
            mLibelleFound.setVisibility(View.GONE);
            mLibelleFound.animate().y(Utils.convertDpToPx(-16)).
                    setDuration(300).setInterpolator(BaseActivity.interpolatorOut).start();
        } else {
            mLibelle.setVisibility(View.GONE);
            mLibelle.animate().y(Utils.convertDpToPx(-16)).
                    setDuration(300).setInterpolator(BaseActivity.interpolatorOut).start();
        }
    }

    private void showToolbarTitle(){
        mToolbar.getTitle().setAlpha(0f);
        mToolbar.getTitle().setY(Utils.convertDpToPx(16));
        // The title text is replaced while it is invisible (alpha 0), so the change does not show
        // before the animation.
        mToolbar.setTitle(getString(R.string.toolbar_action3));
        mToolbar.getTitle().animate().y(Utils.convertDpToPx(-16)).setDuration(0).setStartDelay(0)
                .withEndAction(() -> {
                    mToolbar.getTitle().animate().setStartDelay(150).alpha(1f).y(0f).setDuration(300).setInterpolator(BaseActivity.interpolatorOut).start();
                    if(mTaxiFound){
                        mLibelleFound.setVisibility(View.VISIBLE);
                        mLibelleFound.animate().y(Utils.convertDpToPx(0)).
                                setDuration(300).setInterpolator(BaseActivity.interpolatorIn).start();
                    } else{
                        mLibelle.setVisibility(View.VISIBLE);
                        mLibelle.animate().y(Utils.convertDpToPx(16)).
                                setDuration(300).setInterpolator(BaseActivity.interpolatorIn).start();
                    }
                }).start();
    }

    private void newCameraCenter(){
        // With no start marker the camera is left unchanged.
        if(mStartMarker == null) {return;}
        CameraUpdate cameraUpdate;
        if(mEndMarker != null || mTaxiMarker != null) { // Si au moins 2 marqueurs sont affichés
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // Ajout de la position du départ :
            builder.include(mStartMarker.getPosition());
            // Ajout de la position de la destination si le marqueur est visible :
            if(mEndMarker != null && mOrderingState != 4){
                builder.include(mEndMarker.getPosition());
            }
            // Ajout de la position du taxi :
            if(mTaxiMarker != null) {
                builder.include(mTaxiMarker.getPosition());
            }
            // Construction du LatLng
            LatLngBounds latLngBounds = builder.build();
            if(bottomSheetTaxi.getVisibility() == View.VISIBLE) {
                // Bounds are framed with a 50 dp margin. The bottom padding is fixed at 238 while
                // the taxi sheet is shown and otherwise follows the panel state.
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, Utils.convertDpToPx(50));
                setMapPadding(0, 140, 0, 238);
            } else {
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, Utils.convertDpToPx(50));
                if(mSearchbar.isVisible()) {
                    // The top padding depends on what covers the map: 140 with the destination
                    // field shown, 82 with only the search bar, 80 without it.
                    if(mDestinationView.getVisibility() == View.VISIBLE) {
                        setMapPadding(0, 140, 0, getBottomMapPaddingFollowingState());
                    } else {
                        setMapPadding(0, 82, 0, getBottomMapPaddingFollowingState());
                    }
                } else {
                    setMapPadding(0, 80, 0, getBottomMapPaddingFollowingState());
                }
            }
        } else {
            // Sinon on centre sur le marqueur de départ
            if(bottomSheetTaxi.getVisibility() == View.VISIBLE) {
                cameraUpdate = CameraUpdateFactory.newCameraPosition(
                        new CameraPosition.Builder().target(mStartMarker.getPosition()).zoom(16).build());
                setMapPadding(0, 140, 0, 238);
            } else {
                cameraUpdate = CameraUpdateFactory.newCameraPosition(
                        new CameraPosition.Builder().target(mStartMarker.getPosition()).zoom(16).build());
                if(mSearchbar.isVisible()) {
                    if(mDestinationView.getVisibility() == View.VISIBLE) {
                        setMapPadding(0, 140, 0, getBottomMapPaddingFollowingState());
                    } else {
                        setMapPadding(0, 82, 0, getBottomMapPaddingFollowingState());
                    }
                } else {
                    setMapPadding(0, 80, 0, getBottomMapPaddingFollowingState());
                }
            }
        }
        mMap.animateCamera(cameraUpdate);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        setMyLocation(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);

        // Si l'utilisateur n'est pas connecté
        if(!Variables.IS_LOGGED_IN) {
            // A logged-out user gets fixed padding of 24 at the top and 196 at the bottom. A
            // logged-in user only gets padding here in phase 0.
            setMapPadding(0, 24, 0, 196);
        } else {
            if (PANEL_CURRENT_PHASE == 0) {
                setMapPadding(0, 88, 0, getBottomMapPaddingFollowingState());
            }
        }

        // Déplacement de la caméra sur la dernière position connue ou sur une position par défaut si aucune n'est connue
        if(Variables.LOCATION == null) {
            double latitude = BaseActivity.mPreferences.getFloat("latitude", 46.87331008911133F);
            double longitude = BaseActivity.mPreferences.getFloat("longitude", 2.085487127304077F);
            LatLng position = new LatLng(latitude, longitude);
            CameraPosition cameraPosition;
            // These literals must equal the float defaults widened to double. Otherwise a missing
            // preference would not be recognised as the default. The check uses &&, so a stored
            // position matching the default in either coordinate also falls back to zoom 6.
            if (latitude != 46.87331008911133 && longitude != 2.085487127304077) {
                cameraPosition = new CameraPosition.Builder().target(position).zoom(17.0f).build();
            } else {
                // With no saved position, a wide zoom of 6 is used instead of the street-level 17.
                cameraPosition = new CameraPosition.Builder().target(position).zoom(6.0f).build();
            }
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } else {
            LatLng lastPosition = new LatLng(Variables.LOCATION.getLatitude(), Variables.LOCATION.getLongitude());
            CameraPosition cameraPosition = new CameraPosition.Builder().target(lastPosition).zoom(17.0f).build();
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
        requestRadar(false);

        mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

            @Override
            public void onMarkerDragStart(Marker marker) {
                // Markers are matched by title ("Départ" / "Arrivée"), so the two titles must stay
                // distinct.
                if(mStartMarker != null && marker.getTitle().equals(mStartMarker.getTitle())){
                    mSearchbar.resetStartPlace();
                }
                if(mEndMarker != null && marker.getTitle().equals(mEndMarker.getTitle())){
                    mSearchbar.resetEndPlace();
                }
            }

            @Override
            public void onMarkerDrag(Marker marker) { }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                // A marker matching neither title sends the intent without the TEXT_EDIT_FROM
                // extra. The reverse geocoding result comes back through mResultReceiver.
                Intent intent = new Intent();
                if(mStartMarker != null && marker.getTitle().equals(mStartMarker.getTitle())){
                    intent.putExtra("fr.tessa.netcab.TEXT_EDIT_FROM", true);
                    mSearchbar.setDepartProgressVisible();
                }
                if(mEndMarker != null && marker.getTitle().equals(mEndMarker.getTitle())){
                    intent.putExtra("fr.tessa.netcab.TEXT_EDIT_FROM", false);
                    mSearchbar.setArriveeProgressVisible();
                }
                mAddressRequested = true;
                intent.putExtra("fr.tessa.netcab.RECEIVER", mResultReceiver);
                Location location = new Location("");
                location.setLongitude(marker.getPosition().longitude);
                location.setLatitude(marker.getPosition().latitude);
                intent.putExtra("fr.tessa.netcab.LOCATION_DATA_EXTRA", location);
                FetchAddressIntentService.enqueueWork(AnalyticsApplication.getInstance().getApplicationContext(),intent);
            }
        });

        new MapStateListener(mMap, mapFragment, Variables.BASE_ACTIVITY) {

            @Override
            public void onMapTouched() {
                if(mIsMapTouchEnabled) {
                    if (PANEL_CURRENT_PHASE == 0) {
                        mCrosshair.animate().translationY(-30).translationX(-10).setDuration(300).
                                setInterpolator(BaseActivity.interpolatorIn).start();
                        mCrosshairShadow.animate().alpha(.4f).setDuration(200).start();
                    } else {
                        collapseBottomSheet();
                    }
                }
            }

            @Override
            public void onMapReleased() {
                if(mIsMapTouchEnabled) {
                    collapseBottomSheet();
                    if (PANEL_CURRENT_PHASE == 0) {
                        mCrosshair.animate().translationY(0).translationX(0).setDuration(100).
                                setInterpolator(BaseActivity.interpolatorOut).start();
                        mCrosshairShadow.animate().alpha(0).setDuration(200).start();
                        mAddressRequested = true;

                        // The reverse geocode of the crosshair position only starts if the Google
                        // API client is connected. The radar request below still goes out, subject
                        // to its own throttle.
                        if (BaseActivity.mGoogleApiClient.isConnected()) {
                            startIntentService();
                        }
                        requestRadar(false);
                    }
                } else {
                    // When touch handling is disabled, only logged-out users still refresh nearby
                    // cabs on release.
                    if(!Variables.IS_LOGGED_IN) {
                        requestRadar(false);
                    }
                }
            }
            @Override
            public void onMapSettled(){
                collapseBottomSheetIfHidden();
                // mRequestRadar defers a radar request until the camera stops moving, and it is
                // cleared after one use.
                if(mRequestRadar){
                    requestRadar(false);
                    mRequestRadar = false;
                }
            }
            @Override
            public void onMapUnsettled(){
            }
        };
        // An address lookup asked for before the map was ready is started here, once the map
        // exists.
        if (mAddressRequested) {
            startIntentService();
        }
        fabClick();
    }

    private Runnable mCanRequestMapTimer;
    /**
     * Map-driven calls (getETA false) are throttled: once one runs, mCanRequestRadar stays false
     * until something sets it back, and mCanRequestMapTimer is posted for 5 s later. ETA calls
     * always go through.
     */
    private void requestRadar(boolean getETA) {
        if(!getETA) {
            if (!mCanRequestRadar){
                return;
            }
            mCanRequestRadar = false;
            new Handler().postDelayed(mCanRequestMapTimer, 5000);
        }

        HashMap<String, Object> data = new HashMap<>();
        HashMap<String, Object> parameters = new HashMap<>();

        //calcul du rayon des bordure de la carte

        LatLng far = mMap.getProjection().getVisibleRegion().farRight;
        LatLng near = mMap.getProjection().getVisibleRegion().nearLeft;
        double dLat  = Math.toRadians(near.latitude  - far.latitude);
        double dLong = Math.toRadians(near.longitude - far.longitude);

        double startLat = Math.toRadians(far.latitude);
        double endLat   = Math.toRadians(near.latitude);

        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.pow(Math.sin(dLong / 2),2) * Math.cos(startLat) * Math.cos(endLat);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double averageRadiusOfEarthInMile = 3958.75;
        double meterConversion = 1609;
        // The radius is half the diagonal in meters, so a circle around the camera target covers
        // roughly the whole screen. For example, c = 0.001 rad gives about 6,370 m of diagonal and
        // a radius of about 3,185 m. The (int) cast further down drops the fraction.
        float radius = (Double.valueOf(averageRadiusOfEarthInMile * c * meterConversion).floatValue())/2;

        //Fin calcul radius

        parameters.put("nb_cabs", 30);
        parameters.put("longitude", mMap.getCameraPosition().target.longitude);
        parameters.put("latitude", mMap.getCameraPosition().target.latitude);

        if(getETA){
            parameters.put("eta_enabled", "1");
            List<String> states = new ArrayList<>();
            states.add("00000010");
            states.add("00000100");
            parameters.put("states", Utils.getHexConstraint(states, 2));
            // In ETA mode the radius is fixed at 1000 m whatever the zoom, and the state filter is
            // added.
            parameters.put("radius", 1000); // 1000m
        } else {
            parameters.put("radius", (int)radius);
        }

        JSONObject jsonParameters = new JSONObject(parameters);
        data.put("parameters", jsonParameters);

        // The Variables.LAST_* globals hold whichever request was built last. Any later request
        // from anywhere overwrites them, so set all four together right before sending.
        Variables.LAST_DATA = data;
        Variables.LAST_INTERFACE = this;
        Variables.LAST_ADDRESS = "/status/radar.php";
        if(!getETA) {
            Variables.LAST_TAG = "radar";
            // Only the newest "radar" request is kept, so a slow answer for an earlier map area
            // cannot arrive after a newer one. "radarEta" requests are not cancelled.
            VolleyHelper.cancelPendingRequests(Variables.LAST_TAG);
            VolleyHelper.jsonObjectRequest(Variables.LAST_DATA, Variables.LAST_TAG, Variables.LAST_ADDRESS, Variables.LAST_INTERFACE);
        } else {
            Variables.LAST_TAG = "radarEta";
            mEta.setText("");
            mEtaContainer.setVisibility(View.INVISIBLE);
            mEtaLoader.setVisibility(View.VISIBLE);
            VolleyHelper.jsonObjectRequest(Variables.LAST_DATA, Variables.LAST_TAG, Variables.LAST_ADDRESS, Variables.LAST_INTERFACE);
        }
    }
}
