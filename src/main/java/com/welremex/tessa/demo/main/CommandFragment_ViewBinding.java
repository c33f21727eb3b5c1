/*
 * ButterKnife binding for CommandFragment. The constructor looks up every bound view under the
 * given root, stores it in the fragment's fields, and wires ten views to fragment click handlers
 * through debouncing listeners. Each view that gets a listener is also kept in one of this
 * object's view7f… fields, because unbind needs it to take the listener off again. unbind clears
 * every fragment field and every listener. A second call throws. Lookups run in order, so the
 * first missing or wrongly typed view stops binding with an exception whose message names the
 * field or method involved.
 */
package com.welremex.tessa.demo.main;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welremex.tessa.demo.R;

public class CommandFragment_ViewBinding implements Unbinder {
    /**
     * The constructor sets this and unbind nulls it first. A null here is how a repeated unbind is
     * caught.
     */
    private CommandFragment target;

    /**
     * Holds the end-trip view so unbind can remove its onTaxiEndClicked listener.
     */
    private View view7f080078;

    /**
     * Holds the head container so unbind can remove its onTaxiHeaderClick listener.
     */
    private View view7f080130;

    /**
     * Holds the order layout so unbind can remove its onOrderClick listener.
     */
    private View view7f0801a6;

    /**
     * The payment addresses view has no fragment field, so this reference is unbind's only way to
     * reach its listener.
     */
    private View view7f0801b7;

    /**
     * The passengers view has only a click binding; unbind detaches its listener through this
     * reference.
     */
    private View view7f0801b3;

    /**
     * The luggages view has only a click binding; unbind detaches its listener through this
     * reference.
     */
    private View view7f08016b;

    /**
     * Holds the fab view, which is bound only to fabClick.
     */
    private View view7f080119;

    /**
     * Holds the back-address view, which is bound only to addressBackButton.
     */
    private View view7f08005e;

    /**
     * Holds the clear-address view, which is bound only to clearAddress.
     */
    private View view7f0800b6;

    /**
     * Holds the date view, which is bound only to dateClick.
     */
    private View view7f0800e3;

    /**
     * source must be the root of the fragment's inflated layout, since every lookup searches under
     * it. target is final so the anonymous listeners can capture it, and each listener keeps the
     * fragment reachable from its view until unbind detaches it.
     */
    public CommandFragment_ViewBinding(final CommandFragment target, View source) {
        this.target = target;

        // Scratch variable reused for each view that needs a listener, and a field too for some of
        // them.
        View view;
        // findRequiredView throws IllegalStateException when the id is absent under source. The
        // quoted text goes into that message.
        target.mBackgroundProgress = Utils.findRequiredView(source, R.id.bottomsheet_taxi_progress, "field 'mBackgroundProgress'");
        target.mBackgroundGreen = Utils.findRequiredView(source, R.id.bottomsheet_taxi_head_green, "field 'mBackgroundGreen'");
        target.backgroundCard = Utils.findRequiredView(source, R.id.card_view_background, "field 'backgroundCard'");
        target.backgroundCardParent = Utils.findRequiredView(source, R.id.card_view_background_parent, "field 'backgroundCardParent'");
        target.mBgGreenReveal = Utils.findRequiredView(source, R.id.bg_color_reveal_green, "field 'mBgGreenReveal'");
        target.mBgAccentReveal = Utils.findRequiredView(source, R.id.bg_color_reveal_accent, "field 'mBgAccentReveal'");
        // findRequiredViewAsType also casts the view. It throws when the view is not a
        // LinearLayout, so the layout and the field type must agree.
        target.mBottomSheetCommandLayout = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_command_layout, "field 'mBottomSheetCommandLayout'", LinearLayout.class);
        target.mBottomSheetTaxiLayout = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_taxi_layout, "field 'mBottomSheetTaxiLayout'", CardView.class);
        target.mBottomSheetProgressBar = Utils.findRequiredView(source, R.id.bottom_sheet_progress, "field 'mBottomSheetProgressBar'");
        target.mCancelTrip = Utils.findRequiredViewAsType(source, R.id.bottomsheet_taxi_cancel, "field 'mCancelTrip'", LinearLayout.class);
        // The description names both the field and the handler, so the error for a missing view
        // points at both.
        view = Utils.findRequiredView(source, R.id.bottomsheet_taxi_end, "field 'mEndTrip' and method 'onTaxiEndClicked'");
        // castView reports a wrong view class together with the field name, instead of a bare
        // ClassCastException.
        target.mEndTrip = Utils.castView(view, R.id.bottomsheet_taxi_end, "field 'mEndTrip'", LinearLayout.class);
        view7f080078 = view;
        // A DebouncingOnClickListener ignores a click that arrives before its re-enable, posted to
        // the main thread, has run. So a quick double tap calls onTaxiEndClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTaxiEndClicked();
            }
        });
        // The following views only receive fields and no listeners, so unbind clears them just by
        // nulling.
        target.mLibelleFound = Utils.findRequiredViewAsType(source, R.id.libelle_found, "field 'mLibelleFound'", TextView.class);
        target.mEtaFound = Utils.findRequiredViewAsType(source, R.id.eta_taxi, "field 'mEtaFound'", TextView.class);
        target.mNumTaxiLayout = Utils.findRequiredViewAsType(source, R.id.num_taxi_layout, "field 'mNumTaxiLayout'", LinearLayout.class);
        target.mNumTaxiTxt = Utils.findRequiredViewAsType(source, R.id.num_taxi_txt, "field 'mNumTaxiTxt'", TextView.class);
        target.mNumTaxiValue = Utils.findRequiredViewAsType(source, R.id.num_taxi_value, "field 'mNumTaxiValue'", TextView.class);
        target.mEtaMinFound = Utils.findRequiredViewAsType(source, R.id.eta_taxi_lib_mins, "field 'mEtaMinFound'", TextView.class);
        target.mInfosFound = Utils.findRequiredViewAsType(source, R.id.taxi_infos, "field 'mInfosFound'", TextView.class);
        target.mFromTextSearch = Utils.findRequiredViewAsType(source, R.id.depart_text, "field 'mFromTextSearch'", TextView.class);
        target.mToTextSearch = Utils.findRequiredViewAsType(source, R.id.arrivee_text, "field 'mToTextSearch'", TextView.class);
        target.mPaymentRecap = Utils.findRequiredViewAsType(source, R.id.text_payment_recap, "field 'mPaymentRecap'", TextView.class);
        target.mPassengersRecap = Utils.findRequiredViewAsType(source, R.id.text_passengers_recap, "field 'mPassengersRecap'", TextView.class);
        target.mLuggagesRecap = Utils.findRequiredViewAsType(source, R.id.text_luggages_recap, "field 'mLuggagesRecap'", TextView.class);
        target.mEta = Utils.findRequiredViewAsType(source, R.id.eta, "field 'mEta'", TextView.class);
        target.mEtaContainer = Utils.findRequiredView(source, R.id.eta_container, "field 'mEtaContainer'");
        target.mEtaLoader = Utils.findRequiredViewAsType(source, R.id.eta_loader, "field 'mEtaLoader'", ProgressBar.class);
        // This id is read from com.welremex.tessa.taxi_tele_bdx.R, not the imported demo R. The
        // view under source must carry that id, and the same holds for the comment, passengers,
        // luggages and date lookups.
        target.mPrice = Utils.findRequiredViewAsType(source, com.welremex.tessa.taxi_tele_bdx.R.id.price, "field 'mPrice'", TextView.class);
        target.mPriceDesc = Utils.findRequiredViewAsType(source, R.id.price_desc, "field 'mPriceDesc'", TextView.class);
        target.mPriceContainer = Utils.findRequiredView(source, R.id.price_container, "field 'mPriceContainer'");
        target.mPriceLayout = Utils.findRequiredView(source, R.id.price_layout, "field 'mPriceLayout'");
        target.mPriceLoader = Utils.findRequiredViewAsType(source, R.id.price_loader, "field 'mPriceLoader'", ProgressBar.class);
        target.mCrosshair = Utils.findRequiredView(source, R.id.crosshair, "field 'mCrosshair'");
        target.mCrosshairShadow = Utils.findRequiredView(source, R.id.crosshair_shadow, "field 'mCrosshairShadow'");
        target.mSubOptions = Utils.findRequiredViewAsType(source, R.id.sub_options, "field 'mSubOptions'", TextView.class);
        target.mSubOptionsIcon = Utils.findRequiredViewAsType(source, R.id.sub_options_icon, "field 'mSubOptionsIcon'", ImageView.class);
        target.mSubOptionsLayout = Utils.findRequiredViewAsType(source, R.id.sub_options_layout, "field 'mSubOptionsLayout'", LinearLayout.class);
        target.mActionsView = Utils.findRequiredView(source, R.id.bottom_sheet_actions, "field 'mActionsView'");
        target.mCommandeView = Utils.findRequiredView(source, R.id.bottom_sheet_second_view, "field 'mCommandeView'");
        target.mInfosView = Utils.findRequiredView(source, R.id.bottom_sheet_infos_view, "field 'mInfosView'");
        target.mHeadView = Utils.findRequiredView(source, R.id.bottomsheet_head, "field 'mHeadView'");
        target.mHeadResaView = Utils.findRequiredView(source, R.id.bottomsheet_head_resa, "field 'mHeadResaView'");
        target.mAddress = Utils.findRequiredView(source, R.id.address_container, "field 'mAddress'");
        target.mScrollViewOptions = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_srcollview, "field 'mScrollViewOptions'", ScrollView.class);
        // The RecyclerView is only stored here. Its adapter and layout manager are not set by this
        // binding.
        target.mRecyclerConstraints = Utils.findRequiredViewAsType(source, R.id.recycler_constraints, "field 'mRecyclerConstraints'", RecyclerView.class);
        // Both the field and the listener come from this single lookup, so one missing
        // head_container reports both names.
        view = Utils.findRequiredView(source, R.id.head_container, "field 'mHeadContainer' and method 'onTaxiHeaderClick'");
        target.mHeadContainer = Utils.castView(view, R.id.head_container, "field 'mHeadContainer'", RelativeLayout.class);
        view7f080130 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTaxiHeaderClick();
            }
        });
        target.mBottomsheetTaxiBody = Utils.findRequiredView(source, R.id.bottomsheet_taxi_body, "field 'mBottomsheetTaxiBody'");
        target.mCardView = Utils.findRequiredView(source, R.id.card_view, "field 'mCardView'");
        view = Utils.findRequiredView(source, R.id.order_layout, "field 'mOrderLayout' and method 'onOrderClick'");
        // Assigned without castView. This compiles only because the field's type accepts a plain
        // View.
        target.mOrderLayout = view;
        view7f0801a6 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOrderClick();
            }
        });
        // The passenger and luggage count texts are bound separately from the clickable passengers
        // and luggages views bound further down.
        target.mOrderText = Utils.findRequiredViewAsType(source, R.id.order_text, "field 'mOrderText'", TextView.class);
        target.mTextPassengers = Utils.findRequiredViewAsType(source, R.id.text_passengers, "field 'mTextPassengers'", TextView.class);
        target.mTextMaxPassengers = Utils.findRequiredViewAsType(source, R.id.text_max_passengers, "field 'mTextMaxPassengers'", TextView.class);
        target.mTextLuggages = Utils.findRequiredViewAsType(source, R.id.text_luggages, "field 'mTextLuggages'", TextView.class);
        // The comment EditText is also bound by id from the taxi_tele_bdx R class.
        target.mCommentaire = Utils.findRequiredViewAsType(source, com.welremex.tessa.taxi_tele_bdx.R.id.comment, "field 'mCommentaire'", EditText.class);
        // Bound only for its click handler, so the description names just the method.
        view = Utils.findRequiredView(source, R.id.payment_addresses, "method 'onPaymentAdressesClick'");
        view7f0801b7 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPaymentAdressesClick();
            }
        });
        view = Utils.findRequiredView(source, com.welremex.tessa.taxi_tele_bdx.R.id.passengers, "method 'onPassengersClick'");
        view7f0801b3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPassengersClick();
            }
        });
        view = Utils.findRequiredView(source, com.welremex.tessa.taxi_tele_bdx.R.id.luggages, "method 'onLuggagesClick'");
        view7f08016b = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLuggagesClick();
            }
        });
        // From here on each view gets a listener and no fragment field, so unbind reaches it only
        // through its view7f… field.
        view = Utils.findRequiredView(source, R.id.fab, "method 'fabClick'");
        view7f080119 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.fabClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.back_address, "method 'addressBackButton'");
        view7f08005e = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addressBackButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.clear_address, "method 'clearAddress'");
        view7f0800b6 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clearAddress();
            }
        });
        // This is the last lookup. Once it succeeds, every field and listener is set and unbind
        // can be used.
        view = Utils.findRequiredView(source, com.welremex.tessa.taxi_tele_bdx.R.id.date, "method 'dateClick'");
        view7f0800e3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.dateClick();
            }
        });
    }

    /**
     * Clears the fragment's references so it stops holding the views of a destroyed layout.
     */
    @Override
    public void unbind() {
        CommandFragment target = this.target;
        // target is nulled before any field is cleared, so a second call fails here instead of
        // touching the fragment again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field set in the constructor is nulled here. A field added there must be added
        // here as well, or the fragment keeps that view.
        target.mBackgroundProgress = null;
        target.mBackgroundGreen = null;
        target.backgroundCard = null;
        target.backgroundCardParent = null;
        target.mBgGreenReveal = null;
        target.mBgAccentReveal = null;
        target.mBottomSheetCommandLayout = null;
        target.mBottomSheetTaxiLayout = null;
        target.mBottomSheetProgressBar = null;
        target.mCancelTrip = null;
        target.mEndTrip = null;
        target.mLibelleFound = null;
        target.mEtaFound = null;
        target.mNumTaxiLayout = null;
        target.mNumTaxiTxt = null;
        target.mNumTaxiValue = null;
        target.mEtaMinFound = null;
        target.mInfosFound = null;
        target.mFromTextSearch = null;
        target.mToTextSearch = null;
        target.mPaymentRecap = null;
        target.mPassengersRecap = null;
        target.mLuggagesRecap = null;
        target.mEta = null;
        target.mEtaContainer = null;
        target.mEtaLoader = null;
        target.mPrice = null;
        target.mPriceDesc = null;
        target.mPriceContainer = null;
        target.mPriceLayout = null;
        target.mPriceLoader = null;
        target.mCrosshair = null;
        target.mCrosshairShadow = null;
        target.mSubOptions = null;
        target.mSubOptionsIcon = null;
        target.mSubOptionsLayout = null;
        target.mActionsView = null;
        target.mCommandeView = null;
        target.mInfosView = null;
        target.mHeadView = null;
        target.mHeadResaView = null;
        target.mAddress = null;
        target.mScrollViewOptions = null;
        target.mRecyclerConstraints = null;
        target.mHeadContainer = null;
        target.mBottomsheetTaxiBody = null;
        target.mCardView = null;
        target.mOrderLayout = null;
        target.mOrderText = null;
        target.mTextPassengers = null;
        target.mTextMaxPassengers = null;
        target.mTextLuggages = null;
        target.mCommentaire = null;

        // Each anonymous listener holds the fragment, so removing it stops a view that outlives
        // the fragment from keeping it alive. The view reference is then dropped as well.
        view7f080078.setOnClickListener(null);
        view7f080078 = null;
        view7f080130.setOnClickListener(null);
        view7f080130 = null;
        view7f0801a6.setOnClickListener(null);
        view7f0801a6 = null;
        view7f0801b7.setOnClickListener(null);
        view7f0801b7 = null;
        view7f0801b3.setOnClickListener(null);
        view7f0801b3 = null;
        view7f08016b.setOnClickListener(null);
        view7f08016b = null;
        view7f080119.setOnClickListener(null);
        view7f080119 = null;
        view7f08005e.setOnClickListener(null);
        view7f08005e = null;
        view7f0800b6.setOnClickListener(null);
        view7f0800b6 = null;
        view7f0800e3.setOnClickListener(null);
        view7f0800e3 = null;
    }
}
