package com.welremex.tessa.demo.main;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.components.Searchbar;
import com.welremex.tessa.demo.components.Toolbar;
import com.welremex.tessa.demo.components.VolleyInterface;
import com.welremex.tessa.demo.database.SqlDatabase;
import com.welremex.tessa.demo.main.SearchFragments.SearchViewPager;
import com.welremex.tessa.demo.model.AddressModel;
import com.welremex.tessa.demo.model.CardModel;
import com.welremex.tessa.demo.utils.CalendarModel;
import com.welremex.tessa.demo.utils.KeyboardUtil;
import com.welremex.tessa.demo.utils.NotificationHelper;
import com.welremex.tessa.demo.utils.TouchableMapFragment;
import com.squareup.picasso.Target;
import java.util.List;

/**
 * Fragment that shows the map and the order bottom sheets. As an OnMapReadyCallback, mMap stays
 * null until the map reports ready.
 */
public class CommandFragment extends Fragment implements OnMapReadyCallback, VolleyInterface {
    //SEARCHBAR & ADDRESSES
    @BindView(R.id.arrivee_text)
    TextView mToTextSearch;
    @BindView(R.id.depart_text)
    TextView mFromTextSearch;
    /**
     * Static flags are shared by all instances and can be read from other classes, so they outlive
     * any one view.
     */
    public static boolean IS_SEARCHING_ADDRESS = false;
    private String mUpdateId;
    private String mAddressText;
    private boolean mIsAnUpdate;
    public boolean mAddressRequested;
    public EditText mAddressEditText;
    public static boolean IS_SEARCHING_FROM = false;
    private ListenerAddFromPos listenerFrom;
    private ListenerAddFromPos listenerTo;

    /**
     * -1 matches none of the PANEL_PHASE_* values below, so it marks that no panel phase has been
     * set yet. Being static, it is shared by every instance.
     */
    public static int PANEL_CURRENT_PHASE = -1;
    /**
     * Panel phases run 0 to 4. Code that compares or stores PANEL_CURRENT_PHASE relies on these
     * values staying distinct.
     */
    public static final int PANEL_PHASE_ACTIONS = 0;
    public static final int PANEL_PHASE_COMMANDE = 1;
    public static final int PANEL_PHASE_RESA = 2;
    public static final int PANEL_PHASE_SEARCHING_TAXI = 3;
    public static final int PANEL_PHASE_FOUND_TAXI = 4;

    //GOOGLE MAPS
    public GoogleMap mMap;
    public GoogleApiClient mGoogleClientLoc;
    private String mStartLogoName;
    private String mMenuLogoName;
    /**
     * Picasso keeps only a weak reference to a Target. Holding the targets in fields keeps them
     * from being collected before the logo finishes loading.
     */
    private Target mTargetStartLogo;
    private Target mTargetMenuLogo;
    private boolean mIsMapTouchEnabled;
    private boolean mCanRequestRadar;
    private boolean mHaveToRequestRadar;
    /**
     * Boxed Boolean, so null is a third state apart from false. Unboxing it in a condition while
     * it is null throws NullPointerException.
     */
    private Boolean showPrice;
    private Boolean showEta;

    //GOOGLE PLACES
    public boolean mMyLocationRequested;
    private PlacesClient placesClient;

    //BOTTOM SHEETS VARS
    public BottomSheetBehavior<View> commandBehavior;
    private BottomSheetBehavior<View> taxiBehavior;
    /**
     * The callback instances are kept so that the same object can later be passed to
     * removeBottomSheetCallback.
     */
    private BottomSheetBehavior.BottomSheetCallback commandCallback;
    private BottomSheetBehavior.BottomSheetCallback taxiCallback;
    public FusedLocationProviderClient fusedLocationClient;
    private boolean taxiIsReveal;

    //RESULT RECEIVER
    public AddressResultReceiver mResultReceiver;

    //STATIC CONSTANT
    public static final int REQUEST_CHECK_SETTINGS = 1000;
    /**
     * Static markers are shared across instances rather than owned by one map.
     */
    private static Marker mStartMarker, mEndMarker;

    //VOLLEY
    private boolean mRequestRadar;
    public int mOrderingState;
    private static CalendarModel mCalendarModel;
    public static long mDateTime;
    public static TextView mDate;
    private static CommandFragment mFragment;
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread, whichever thread
     * posts it. Worker threads must go through it before touching views.
     */
    private static Handler UIHandler = new Handler(Looper.getMainLooper());
    private VolleyInterface checkTripsInterface;
    private static CheckTripStateThread mCheckTripStateThread;
    public static boolean mIsCheckTripStateThread;
    /**
     * Final with no initializer, so every constructor must assign it exactly once or the class
     * will not compile.
     */
    private final int someWaitInterval;
    public static boolean mFabClicked;
    private static TaxiThread mTaxiThread;
    public static boolean mIsTaxiThreadPaused;
    private List<Marker> mRadarMarkers;

    private static AddressModel mAddressSelected;
    private static CardModel mCCSelected;
    private static boolean mIsPaymentCC;
    static ImageView mPaymentAddressImage;
    static TextView mPaymentAddressText;
    static ImageView mPaymentMethodImage;
    static ImageView mPaymentMethodCCImage;
    static TextView mPaymentMethodCCText;
    static TextView mPaymentMethodText;
    static View mPaymentAddress;
    static View mPaymentMethod;
    static View mPaymentMethodCC;
    public static NotificationHelper mNotification;
    private Marker mTaxiMarker;
    private SqlDatabase mDatabase;

    @BindView(R.id.address_container)
    View mAddress;
    @BindView(R.id.price_container)
    View mPriceContainer;
    @BindView(R.id.card_view)
    View mCardView;
    @BindView(R.id.bottomsheet_taxi_head_green) View mBackgroundGreen;
    @BindView(R.id.bottomsheet_taxi_progress) View mBackgroundProgress;
    @BindView(R.id.bottomsheet_taxi_body) View mBottomsheetTaxiBody;
    @BindView(R.id.bottomsheet_taxi_end) LinearLayout mEndTrip;
    @BindView(R.id.bottomsheet_taxi_cancel) LinearLayout mCancelTrip;
    @BindView(R.id.text_passengers) TextView mTextPassengers;
    @BindView(R.id.text_max_passengers) TextView mTextMaxPassengers;
    /**
     * These two ids come from the com.welremex.tessa.taxi_tele_bdx R class rather than this
     * package's R. They must exist in that resource set for binding to resolve.
     */
    @BindView(com.welremex.tessa.taxi_tele_bdx.R.id.comment) EditText mCommentaire;
    @BindView(com.welremex.tessa.taxi_tele_bdx.R.id.price) TextView mPrice;
    @BindView(R.id.order_text) TextView mOrderText;
    @BindView(R.id.text_luggages) TextView mTextLuggages;
    @BindView(R.id.text_luggages_recap) TextView mLuggagesRecap;
    @BindView(R.id.text_payment_recap) TextView mPaymentRecap;
    @BindView(R.id.text_passengers_recap) TextView mPassengersRecap;
    @BindView(R.id.crosshair) View mCrosshair;
    @BindView(R.id.crosshair_shadow) View mCrosshairShadow;
    @BindView(R.id.card_view_background) View backgroundCard;
    @BindView(R.id.card_view_background_parent) View backgroundCardParent;
    @BindView(R.id.eta_container) View mEtaContainer;
    @BindView(R.id.eta_taxi) TextView mEtaFound;
    @BindView(R.id.eta_taxi_lib_mins) TextView mEtaMinFound;
    @BindView(R.id.libelle_found) TextView mLibelleFound;
    @BindView(R.id.recycler_constraints) RecyclerView mRecyclerConstraints;
    @BindView(R.id.eta_loader) ProgressBar mEtaLoader;
    @BindView(R.id.price_loader) ProgressBar mPriceLoader;
    @BindView(R.id.eta) TextView mEta;
    @BindView(R.id.price_desc) TextView mPriceDesc;
    @BindView(R.id.bottom_sheet_command_layout) LinearLayout mBottomSheetCommandLayout;
    @BindView(R.id.taxi_infos) TextView mInfosFound;
    @BindView(R.id.bottom_sheet_srcollview)
    ScrollView mScrollViewOptions;
    @BindView(R.id.num_taxi_layout)
    LinearLayout mNumTaxiLayout;
    @BindView(R.id.bottom_sheet_progress) View mBottomSheetProgressBar;
    @BindView(R.id.head_container)
    RelativeLayout mHeadContainer;
    @BindView(R.id.bottomsheet_head)
    View mHeadView;
    @BindView(R.id.bottomsheet_head_resa)
    View mHeadResaView;
    @BindView(R.id.bottom_sheet_actions)
    View mActionsView;
    @BindView(R.id.bottom_sheet_second_view)
    View mCommandeView;
    @BindView(R.id.bottom_sheet_infos_view)
    View mInfosView;
    @BindView(R.id.bottom_sheet_taxi_layout)
    CardView mBottomSheetTaxiLayout;
    @BindView(R.id.order_layout)
    View mOrderLayout;
    @BindView(R.id.price_layout)
    View mPriceLayout;
    @BindView(R.id.bg_color_reveal_accent)
    View mBgAccentReveal;
    @BindView(R.id.bg_color_reveal_green)
    View mBgGreenReveal;
    @BindView(R.id.sub_options_layout)
    LinearLayout mSubOptionsLayout;
    @BindView(R.id.sub_options_icon)
    ImageView mSubOptionsIcon;
    @BindView(R.id.sub_options)
    TextView mSubOptions;
    @BindView(R.id.num_taxi_value)
    TextView mNumTaxiValue;
    @BindView(R.id.num_taxi_txt)
    TextView mNumTaxiTxt;
    public TextView mLibelle;
    public TextView mTextOrderButton;
    public TextView mTextOrderButtonDesc;
    private boolean mBottomSheetCommandWasExpanded;
    private boolean mBottomSheetTaxiWasExpanded;
    private Toolbar mToolbar;
    public Searchbar mSearchbar;//Custom view
    private FloatingActionButton mFab;//Options fab
    private View mDestinationView; //Search layout
    private SearchViewPager searchViewPager;
    private FrameLayout bottomSheetCommand;
    private FrameLayout bottomSheetTaxi;

    private TouchableMapFragment mapFragment;
    private static KeyboardUtil keyboardUtil;
    private boolean mTaxiFound;
    private Runnable mCanRequestMapTimer;
    /**
     * Final with no initializer, so like someWaitInterval it must be set in each constructor.
     */
    private final String TAG;
}
