package com.welremex.tessa.demo.main;
import static com.welremex.tessa.demo.utils.Variables.BASE_ACTIVITY;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.analytics.AnalyticsApplication;
import com.welremex.tessa.demo.components.Searchbar;
import com.welremex.tessa.demo.components.Toolbar;
import com.welremex.tessa.demo.components.VolleyHelper;
import com.welremex.tessa.demo.components.VolleyInterface;
import com.welremex.tessa.demo.model.AddressModel;
import com.welremex.tessa.demo.model.CardModel;
import com.welremex.tessa.demo.utils.KeyboardUtil;
import com.welremex.tessa.demo.utils.ScrollingBottomSheetBehavior;
import com.welremex.tessa.demo.utils.TouchableMapFragment;
import com.welremex.tessa.demo.utils.Utils;
import com.welremex.tessa.demo.utils.Variables;
import java.util.HashMap;
import java.util.Locale;
import org.json.JSONObject;

public class CommandFragment extends Fragment implements OnMapReadyCallback, VolleyInterface {

    private static CommandFragment mFragment;

    private PlacesClient placesClient;

    public TextView mLibelle;
    public static TextView mDate;

    public TextView mTextOrderButton;
    public TextView mTextOrderButtonDesc;

    public int mOrderingState;

    public FusedLocationProviderClient fusedLocationClient;

    private TouchableMapFragment mapFragment;

    private FloatingActionButton mFab;

    public BottomSheetBehavior<View> commandBehavior;
    private BottomSheetBehavior<View> taxiBehavior;

    /**
     * This is -1 until onViewCreated sets phase 0. It is static, so every instance reads and
     * writes the same value.
     */
    public static int PANEL_CURRENT_PHASE =  -1;

    private FrameLayout bottomSheetCommand;
    private FrameLayout bottomSheetTaxi;

    @BindView(R.id.bottom_sheet_second_view)
            View mCommandeView;

    @BindView(R.id.bottom_sheet_srcollview)
    ScrollView mScrollViewOptions;

    @BindView(R.id.sub_options)
    TextView mSubOptions;

    @BindView(R.id.sub_options_layout)
    LinearLayout mSubOptionsLayout;

    @BindView(R.id.order_layout)
    View mOrderLayout;

    @BindView(R.id.order_text)
    TextView mOrderText;

    @BindView(R.id.price_desc)
    TextView mPriceDesc;

    @BindView(R.id.text_max_passengers)
    TextView mTextMaxPassengers;

    @BindView(R.id.text_passengers)
    TextView mTextPassengers;

    @BindView(R.id.text_luggages)
    TextView mTextLuggages;

    private Boolean showPrice;

    private static CardModel mCCSelected;
    private static AddressModel mAddressSelected;
    private static boolean mIsPaymentCC;
    static View mPaymentMethod;
    static ImageView mPaymentMethodImage;
    static TextView mPaymentMethodText;
    static View mPaymentMethodCC;
    static ImageView mPaymentMethodCCImage;
    static TextView mPaymentMethodCCText;
    static View mPaymentAddress;
    static TextView mPaymentAddressText;
    static ImageView mPaymentAddressImage;

    private View mDestinationView;
    public Searchbar mSearchbar;
    private Toolbar mToolbar;
    private static KeyboardUtil keyboardUtil;

    public AddressResultReceiver mResultReceiver;

    private static Marker mEndMarker;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View args = inflater.inflate(R.layout.fragment_command, container, false);
        ButterKnife.bind(this, args);

        placesClient = BaseActivity.mPlacesClient;
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(args.getContext());

        //Setting MAP
        mapFragment = (TouchableMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        // The map loads asynchronously; this fragment receives it in onMapReady.
        mapFragment.getMapAsync(this);

        // The keyboard helper is bound to the command panel view, so it must be created after
        // ButterKnife.bind fills mCommandeView.
        keyboardUtil = new KeyboardUtil(BASE_ACTIVITY, mCommandeView);
        keyboardUtil.enable();

        mResultReceiver = new AddressResultReceiver(new Handler());
        // The stored "app_state" defaults to 0 when it has never been saved.
        mOrderingState = BaseActivity.mPreferences.getInt("app_state", 0);

        setAddressView(args);

        mToolbar = new Toolbar(this, args.findViewById(com.welremex.tessa.taxi_tele_bdx.R.id.toolbar));

        mDate = args.findViewById(com.welremex.tessa.taxi_tele_bdx.R.id.date);

        mLibelle = args.findViewById(R.id.libelle);

        mTextOrderButton = args.findViewById(R.id.text_commander_now);
        mTextOrderButtonDesc = args.findViewById(R.id.text_commander_now_desc);

        mPaymentMethod = args.findViewById(R.id.payment_method);
        // The price is recomputed after a payment change only once a destination marker exists,
        // because there is no trip to price without one.
        mPaymentMethod.setOnClickListener(v -> {
            onPaymentMethodClick();
            if (mEndMarker != null) {
                showPrice();
            }
        });
        mPaymentMethodImage = args.findViewById(R.id.payment_method_image);
        mPaymentMethodText = args.findViewById(R.id.payment_method_text);

        mPaymentMethodCC = args.findViewById(R.id.payment_method_cc);
        mPaymentMethodCC.setOnClickListener(v -> {
            onPaymentMethodCCClick();
            if (mEndMarker != null) {
                showPrice();
            }
        });
        mPaymentMethodCCImage = args.findViewById(R.id.payment_method_cc_image);
        mPaymentMethodCCText = args.findViewById(R.id.payment_method_cc_text);

        mPaymentAddress = args.findViewById(R.id.payment_addresses);
        mPaymentAddressText = args.findViewById(R.id.payment_addresses_text);
        mPaymentAddressImage = args.findViewById(R.id.payment_addresses_image);

        mFab = args.findViewById(R.id.fab);
        setFabVisible(mFab, true);

        mDestinationView = BASE_ACTIVITY.findViewById(R.id.search_bar_expanded);

        mSearchbar = new Searchbar(this, BASE_ACTIVITY.findViewById(R.id.search_bar));

        mSearchbar.setAdresses(BASE_ACTIVITY.findViewById(R.id.depart), BASE_ACTIVITY.findViewById(R.id.arrivee));
        mSearchbar.setProgresses(BASE_ACTIVITY.findViewById(R.id.progress_start), BASE_ACTIVITY.findViewById(R.id.progress_end));

        // The stored "paiement_method" value is 0 for the method handled by onPaymentMethodClick
        // and 1 for card payment. Any other value leaves neither option selected. Both handlers
        // write the value back.
        if (BaseActivity.mPreferences.getInt("paiement_method", 0) == 0) {
            onPaymentMethodClick();
        } else if (BaseActivity.mPreferences.getInt("paiement_method", 0) == 1) {
            onPaymentMethodCCClick();
        }

        // When "pax_obl" is set, the count starts at "none" so the user has to pick one; otherwise
        // it defaults to 1.
        if (BaseActivity.mPreferences.getBoolean("pax_obl", false)) {
            mTextPassengers.setText(getString(R.string.none));
        } else {
            mTextPassengers.setText("1");
        }

        // Luggage choices only change the label text. No other state is stored.
        mTextLuggages.setText(getString(R.string.none));

        // "fixed_price" only switches the label between a firm price and an estimate.
        if (BaseActivity.mPreferences.getBoolean("fixed_price", false)) {
            mPriceDesc.setText(R.string.price);
        } else {
            mPriceDesc.setText(R.string.price_estimation);
        }

        // The sub-options header is marked selected whenever the options list can still scroll up,
        // that is, whenever it is not at its top.
        ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = () -> mSubOptionsLayout.setSelected(mScrollViewOptions.canScrollVertically(-1));

        mScrollViewOptions.setOnTouchListener(new View.OnTouchListener() {

            private ViewTreeObserver observer;

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // The scroll listener is attached on the first touch rather than at creation. It
                // is moved to a fresh observer once the held one is no longer alive, so the header
                // keeps tracking scroll after the view tree changes.
                if(observer == null)
                {
                    observer = mScrollViewOptions.getViewTreeObserver();
                    observer.addOnScrollChangedListener(onScrollChangedListener);
                }
                else if (!observer.isAlive())
                {
                    observer.removeOnScrollChangedListener(onScrollChangedListener);
                    observer = mScrollViewOptions.getViewTreeObserver();
                    observer.addOnScrollChangedListener(onScrollChangedListener);
                }

                // Returning false leaves the touch unconsumed, so the ScrollView still scrolls
                // normally.
                return false;
            }

        });
        return args;
    }

    public void onPaymentMethodClick() {
        if (mFragment == null) {
            Utils.loge("lol", "null 1");
        }
        if (BASE_ACTIVITY == null) {
            Utils.loge("lol", "null 2");
        }
        mPaymentMethodText.setTextColor(ContextCompat.getColor(BASE_ACTIVITY, R.color.colorAccent));
        mPaymentMethodImage.setColorFilter(ContextCompat.getColor(BASE_ACTIVITY, R.color.colorAccent));

        BaseActivity.mPreferences.edit().putInt("paiement_method", 0).apply();

        mPaymentAddressText.setTextColor(ContextCompat.getColor(BASE_ACTIVITY, R.color.grey_450));
        mPaymentAddressImage.setColorFilter(ContextCompat.getColor(BASE_ACTIVITY, R.color.grey_450), PorterDuff.Mode.SRC_ATOP);

        // The card option stays greyed out when its view is disabled, so the user does not read it
        // as selectable.
        if (mPaymentMethodCC.isEnabled()) {
            mPaymentMethodCCImage.setColorFilter(ContextCompat.getColor(BASE_ACTIVITY, R.color.primary_icone));
            mPaymentMethodCCText.setTextColor(ContextCompat.getColor(BASE_ACTIVITY, R.color.primary_icone));
        } else {
            mPaymentMethodCCImage.setColorFilter(ContextCompat.getColor(BASE_ACTIVITY, R.color.grey_450), PorterDuff.Mode.SRC_ATOP);
            mPaymentMethodCCText.setTextColor(ContextCompat.getColor(BASE_ACTIVITY, R.color.grey_450));
        }
        mPaymentAddressText.setText(R.string.no_facturation_address);
        // A billing address applies only to card payment, so it is disabled here and enabled again
        // in changePaymentMethodCCColor.
        mPaymentAddress.setEnabled(false);
        mIsPaymentCC = false;
        // For this payment method, the destination is marked required only when "dst_obl" is set.
        // Card payment always marks it required.
        if (BaseActivity.mPreferences.getBoolean("dst_obl", false)) {
            mSearchbar.setArriveeHint(getString(R.string.dest_address_req));
        } else {
            mSearchbar.setArriveeHint(getString(R.string.dest_address));
        }
    }

    private void onPaymentMethodCCClick() {
        // The card chooser appears only with two or more cards. With one card or none, the method
        // switches to card payment without touching the "credit_card" preference or mCCSelected.
        if (Variables.CREDIT_CARDS.size() > 1) {

            PopupMenu popupMenu = new PopupMenu(BASE_ACTIVITY, mPaymentMethodCC);

            for (CardModel cardModel : Variables.CREDIT_CARDS) {
                // Titles are the name and date joined with no separator. The selection handler
                // rebuilds the same string to find the card.
                popupMenu.getMenu().add(cardModel.getName() + cardModel.getDate());
            }

            popupMenu.setOnMenuItemClickListener(item -> {
                mPaymentMethodCCText.setText(item.getTitle());
                changePaymentMethodCCColor();
                recalculateAddresses();
                for (CardModel cardModel : Variables.CREDIT_CARDS) {
                    // Cards are matched only by the concatenated name and date shown in the menu.
                    // The loop does not stop, so if two cards give the same title, the last one
                    // wins for both the stored "credit_card" id and mCCSelected.
                    if ((cardModel.getName() + cardModel.getDate()).contentEquals(item.getTitle())) {
                        BaseActivity.mPreferences.edit().putString("credit_card", cardModel.getId()).apply();
                        mCCSelected = cardModel;
                    }
                }
                return false;
            });
            popupMenu.show();
        } else {
            changePaymentMethodCCColor();
            recalculateAddresses();
        }
    }

    private void changePaymentMethodCCColor() {
        mIsPaymentCC = true;
        mPaymentAddress.setEnabled(true);
        BaseActivity.mPreferences.edit().putInt("paiement_method", 1).apply();

        mPaymentMethodText.setTextColor(ContextCompat.getColor(BASE_ACTIVITY, R.color.primary_icone));
        mPaymentMethodImage.setColorFilter(ContextCompat.getColor(BASE_ACTIVITY, R.color.primary_icone));

        mPaymentAddressText.setTextColor(ContextCompat.getColor(BASE_ACTIVITY, R.color.primary_icone));
        mPaymentAddressImage.setColorFilter(ContextCompat.getColor(BASE_ACTIVITY, R.color.primary_icone));

        mPaymentMethodCCText.setTextColor(ContextCompat.getColor(BASE_ACTIVITY, R.color.colorAccent));
        mPaymentMethodCCImage.setColorFilter(ContextCompat.getColor(BASE_ACTIVITY, R.color.colorAccent));

        mSearchbar.setArriveeHint(getString(R.string.dest_address_req));
    }

    private void getCreditCards() {
        HashMap<String, Object> postData = new HashMap<>();
        HashMap<String, Object> parameters = new HashMap<>();
        postData.put("parameters", new JSONObject(parameters));

        // Each request stores its tag, body, path and callback in the shared Variables.LAST_*
        // fields and is sent from those fields. They therefore always describe the most recent
        // request made. The body here is {"parameters": {}}.
        Variables.LAST_TAG = "read_cards";
        Variables.LAST_DATA = postData;
        Variables.LAST_ADDRESS = "/admin/read_cards.php";
        Variables.LAST_INTERFACE = this;

        VolleyHelper.jsonObjectRequest(
                Variables.LAST_DATA,
                Variables.LAST_TAG,
                Variables.LAST_ADDRESS,
                Variables.LAST_INTERFACE);
    }

    private void getConstraints() {
        HashMap<String, Object> postData = new HashMap<>();
        HashMap<String, Object> parameters = new HashMap<>();
        // This is the only request with a parameter: the device language code, such as "fr",
        // giving {"parameters": {"language": "fr"}}.
        parameters.put("language", Locale.getDefault().getLanguage());
        postData.put("parameters", new JSONObject(parameters));

        Variables.LAST_TAG = "constraints";
        Variables.LAST_DATA = postData;
        Variables.LAST_ADDRESS = "/status/constraints";
        Variables.LAST_INTERFACE = this;

        VolleyHelper.jsonObjectRequest(
                Variables.LAST_DATA,
                Variables.LAST_TAG,
                Variables.LAST_ADDRESS,
                Variables.LAST_INTERFACE);
    }

    private void getGoogleApiKey() {
        HashMap<String, Object> postData = new HashMap<>();
        HashMap<String, Object> parameters = new HashMap<>();
        postData.put("parameters", new JSONObject(parameters));

        Variables.LAST_TAG = "gapi_key";
        Variables.LAST_DATA = postData;
        Variables.LAST_ADDRESS = "/admin/gapi_key";
        Variables.LAST_INTERFACE = this;

        VolleyHelper.jsonObjectRequest(
                Variables.LAST_DATA,
                Variables.LAST_TAG,
                Variables.LAST_ADDRESS,
                Variables.LAST_INTERFACE);
    }

    @OnClick(R.id.payment_addresses)
    void onPaymentAdressesClick() {
        // With an empty address list no menu is shown, and the click does nothing.
        if (Variables.ADDRESSES.size() > 0) {
            PopupMenu popupMenu = new PopupMenu(BASE_ACTIVITY, mPaymentAddressText);
            for (int i = 0; i < Variables.ADDRESSES.size(); i++) {
                popupMenu.getMenu().add(Variables.ADDRESSES.get(i).getCompany() + Variables.ADDRESSES.get(i).getCity());
            }
            popupMenu.setOnMenuItemClickListener(item -> {
                mPaymentAddressText.setText(item.getTitle());
                for (AddressModel address : Variables.ADDRESSES) {
                    // Addresses are matched by company plus city, the same text used for the menu
                    // titles. The first match is stored and ends the search. If nothing matches,
                    // "-1" is stored, but mAddressSelected keeps its previous value.
                    if ((address.getCompany() + address.getCity()).contentEquals(item.getTitle())) {
                        BaseActivity.mPreferences.edit().putString("address", address.getId()).apply();
                        mAddressSelected = address;
                        return false;
                    }
                }
                BaseActivity.mPreferences.edit().putString("address", "-1").apply();
                return false;
            });
            popupMenu.show();
        }
    }

    private void getCreditAddresses() {
        HashMap<String, Object> postData = new HashMap<>();
        HashMap<String, Object> parameters = new HashMap<>();
        postData.put("parameters", new JSONObject(parameters));

        Variables.LAST_TAG = "read_addresses";
        Variables.LAST_DATA = postData;
        Variables.LAST_ADDRESS = "/admin/read_invoicing_accounts.php";
        Variables.LAST_INTERFACE = this;

        VolleyHelper.jsonObjectRequest(
                Variables.LAST_DATA,
                Variables.LAST_TAG,
                Variables.LAST_ADDRESS,
                Variables.LAST_INTERFACE);
    }

    @OnClick(R.id.order_layout)
    void onOrderClick() {
        // Phase 1 moves the panel to phase 3, and phase 2 runs the trip pre-check. In any other
        // phase this click does nothing.
        if (PANEL_CURRENT_PHASE == 1) {
            setPanelPhase(3);
        } else if (PANEL_CURRENT_PHASE == 2) {
            tripPreCheck();
        }
    }

    @OnClick(R.id.taxi_header)
    void onTaxiHeaderClick() {
        if (taxiBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            taxiBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            taxiBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    private void showSubOptions() {
        mSubOptions.setText(getString(R.string.less_options_libelle));
    }

    private void hideSubOptions() {
        mSubOptions.setText(getString(R.string.more_options_libelle));
    }

    private void hideOrderLayout(Boolean animate) {
        // This only hides from VISIBLE. Together with showOrderLayout, which only shows from GONE,
        // an INVISIBLE layout is never changed by either method.
        if (mOrderLayout.getVisibility() == View.VISIBLE) {
            if (animate) {
                // The application context is used to load the animation, so loading does not need
                // the fragment to be attached.
                Animation hideAnimation = AnimationUtils.loadAnimation(AnalyticsApplication.getInstance().getApplicationContext(), R.anim.fade_out);
                try {
                    mOrderLayout.startAnimation(hideAnimation);
                } catch (Exception e) {
                    Utils.loge("CommandFragment", "hideOrderLayout error : " + e.getMessage());
                }
                goneView(mOrderLayout);
            } else {
                goneView(mOrderLayout);
            }
        }
    }

    private void showOrderLayout(Boolean animate, Integer text) {
        if (mOrderLayout.getVisibility() == View.GONE) {
            if (animate) {
                // The layout is made visible before the fade-in starts; an animation on a GONE
                // view is not drawn.
                makeViewVisible(mOrderLayout);
                Animation showAnimation = AnimationUtils.loadAnimation(AnalyticsApplication.getInstance().getApplicationContext(), R.anim.fade_in);
                try {
                    mOrderLayout.startAnimation(showAnimation);
                } catch (Exception e) {
                    Utils.loge("CommandFragment", "showOrderLayout error : " + e.getMessage());
                }
            } else {
                makeViewVisible(mOrderLayout);
            }
        }
        // The label is updated even when the layout was already visible. A null text keeps the
        // current label.
        if (text != null) {
            mOrderText.setText(getString(text));
        }
    }

    private void enableOrderLayout() {
        mOrderLayout.setEnabled(true);
    }

    private void disableOrderLayout() {
        mOrderLayout.setEnabled(false);
    }

    private void goneView(View view) {
        view.setVisibility(View.GONE);
    }

    private void makeViewVisible(View view) {
        view.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.text_passengers)
    void onPassengersClick() {
        PopupMenu popupMenu = new PopupMenu(BASE_ACTIVITY, mTextPassengers);

        popupMenu.getMenu().add("1");
        popupMenu.getMenu().add("2");
        popupMenu.getMenu().add("3");
        popupMenu.getMenu().add("4");
        popupMenu.getMenu().add("5");
        popupMenu.getMenu().add("6");
        popupMenu.getMenu().add("7");

        popupMenu.setOnMenuItemClickListener(item -> {
            String number = item.getTitle().toString();
            mTextPassengers.setText(number);
            // Menu titles are always "1" to "7", so Integer.valueOf cannot fail here. A "pax_max"
            // of 99 when unset means no limit applies. Going over the limit always shows
            // "message_pax", but it disables ordering only when "block_pax" is set.
            if (Integer.valueOf(number) > BaseActivity.mPreferences.getInt("pax_max", 99)) {
                if (BaseActivity.mPreferences.getBoolean("block_pax", false)) {
                    disableOrderLayout();
                }
                mTextMaxPassengers.setText(BaseActivity.mPreferences.getString("message_pax", ""));
                mTextMaxPassengers.setVisibility(View.VISIBLE);
            } else {
                mTextMaxPassengers.setVisibility(View.GONE);
                // Ordering is re-enabled whenever the count is back within the limit, which undoes
                // a block from an earlier choice.
                enableOrderLayout();
            }
            return false;
        });
        popupMenu.show();
    }

    @OnClick(R.id.text_luggages)
    void onLuggagesClick() {
        PopupMenu popupMenu = new PopupMenu(BASE_ACTIVITY, mTextLuggages);

        popupMenu.getMenu().add(getString(R.string.none));
        popupMenu.getMenu().add(getString(R.string.some));
        popupMenu.getMenu().add(getString(R.string.alot));

        popupMenu.setOnMenuItemClickListener(item -> {
            mTextLuggages.setText(item.getTitle());
            return false;
        });
        popupMenu.show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The bottom sheets must be set up first, because commandBehavior is read on the next line
        // and the collapse methods depend on both behaviors.
        initBottomSheet(view);
        // The peek height is logged in dp to make it easier to compare with layout values.
        Utils.loge("CommandFragment", "setCommandPeekHeight, Hauteur par défaut du bottom layout = " + Utils.convertPxToDp(commandBehavior.getPeekHeight()));
        setPanelPhase(0);

        bottomSheetActions(getView());

        launch();
    }

    /**
     * Handle the bottomSheets
     */
    private void initBottomSheet(View view) {

        // Command Behavior
        //================================================================================
        // Get command bottom sheet
        bottomSheetCommand = view.findViewById(R.id.bottom_sheet_command);
        // Init a BottomSheetBehavior object
        commandBehavior = ScrollingBottomSheetBehavior.from(bottomSheetCommand);

        //================================================================================
        //================================================================================
        // Taxi Behavior
        //================================================================================
        // Get taxi bottom sheet
        bottomSheetTaxi = view.findViewById(R.id.bottom_sheet_taxi);
        // Init a BottomSheetBehavior object
        taxiBehavior = BottomSheetBehavior.from(bottomSheetTaxi);

        //================================================================================
        // bottomsheet element initialization...
        LinearLayout linearLayoutSubOptions = view.findViewById(R.id.sub_options_layout);
        linearLayoutSubOptions.setOnClickListener(v -> collapseExpendBottomSheet());
    }

    private void collapseExpendBottomSheet() {
        // Phases 3 and 4 act on the taxi sheet, and every other phase acts on the command sheet.
        // The two collapse methods below split the phases the same way.
        if (PANEL_CURRENT_PHASE == 3 || PANEL_CURRENT_PHASE == 4) {
            // taxi info
            if (taxiBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                taxiBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else {
                taxiBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        } else {
            // command
            if (commandBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                commandBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else {
                commandBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
    }

    /**
     * This only collapses a sheet that is fully expanded. A hidden or settling sheet is left as it
     * is.
     */
    public void collapseBottomSheet() {
        if (PANEL_CURRENT_PHASE == 3 || PANEL_CURRENT_PHASE == 4) {
            // taxi info
            if (taxiBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                taxiBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        } else {
            // command
            if (commandBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                commandBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
    }

    /**
     * This brings back only a hidden sheet, to its collapsed height. An expanded sheet stays
     * expanded.
     */
    public void collapseBottomSheetIfHidden() {
        if (PANEL_CURRENT_PHASE == 3 || PANEL_CURRENT_PHASE == 4) {
            // taxi info
            if (taxiBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                taxiBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        } else {
            // command
            if (commandBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                commandBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
    }

    private void getParameters() {
        HashMap<String, Object> postData = new HashMap<>();
        HashMap<String, Object> parameters = new HashMap<>();
        postData.put("parameters", new JSONObject(parameters));

        Variables.LAST_TAG = "read_parameters";
        Variables.LAST_DATA = postData;
        Variables.LAST_ADDRESS = "/admin/read_parameters.php";
        Variables.LAST_INTERFACE = this;

        VolleyHelper.jsonObjectRequest(
                Variables.LAST_DATA,
                Variables.LAST_TAG,
                Variables.LAST_ADDRESS,
                Variables.LAST_INTERFACE);
    }
}
