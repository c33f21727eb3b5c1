/*
 * Runs the account settings screen: two switches write straight to shared preferences, and click
 * handlers open dialogs for account details, invoicing addresses, credit cards and account
 * deletion. Each request first stores its tag, payload, path and callback in the static
 * Variables.LAST_* fields, then sends exactly those fields through VolleyHelper.jsonObjectRequest;
 * the card form instead goes through VolleyCCHelper. Replies arrive in onResponse, which branches
 * on the tag string to fill the adapters and the shared Variables.ADDRESSES and
 * Variables.CREDIT_CARDS lists, chain a re-read after a write, and call CommandFragment to
 * recalculate. Dialog views and widgets are kept in fields so the reply handler can update the
 * dialog that sent the request.
 */
package com.welremex.tessa.demo.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.adapter.AddressAdapter;
import com.welremex.tessa.demo.adapter.CardAdapter;
import com.welremex.tessa.demo.components.SnackBar;
import com.welremex.tessa.demo.components.VolleyCCHelper;
import com.welremex.tessa.demo.components.VolleyHelper;
import com.welremex.tessa.demo.components.VolleyInterface;
import com.welremex.tessa.demo.model.AddressModel;
import com.welremex.tessa.demo.model.CardModel;
import com.welremex.tessa.demo.utils.Utils;
import com.welremex.tessa.demo.utils.Variables;
import com.welremex.tessa.demo.volleyconstants.ErrorCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends Fragment implements VolleyInterface {
    // private members
    private static SettingsFragment mFragment;
    
    /**
     * Invoicing address list dialog; its floating button dismisses it before opening the
     * single-address editor.
     */
    private AlertDialog mAddressesDialog;
    /**
     * Card entry dialog built in editCreditCard; the card reply and onErrorResponse re-enable or
     * close it, and a successful creation sets it back to null.
     */
    private AlertDialog newCardDialog;
    /**
     * Error label of the card entry dialog, made visible when card creation fails.
     */
    private TextView newCardDialogError;
    /**
     * Submit button of the card entry dialog, disabled while a request is pending and enabled
     * again on failure.
     */
    private FloatingActionButton newCardDialogFab;
    /**
     * Card list dialog; dismissed before the card entry dialog opens.
     */
    private AlertDialog mCreditCardsDialog;
    /**
     * The account dialog's edit fields; onResponse reads them again on "update_account" to save
     * the values that were sent, so they must still hold the last opened account dialog.
     */
    private EditText mNom;
    private EditText mAddress;
    private EditText mNumAddress;
    private EditText mPassword;
    private EditText mCity;
    /**
     * Host activity, set in onAttach and used to inflate every dialog.
     */
    private FragmentActivity mContext;
    /**
     * Root view of the address list dialog; onResponse toggles its progress and empty views.
     */
    private View mAddressesView;
    /**
     * Root view of the card list dialog; onResponse toggles its progress and empty views.
     */
    private View mCreditCardsView;
    /**
     * Delete confirmation dialog, dismissed by the "delete_account" reply and by any network
     * error.
     */
    private AlertDialog mDeleteDialog;
    /**
     * Adapters are recreated each time their list dialog opens, and the read replies fill
     * whichever one is current.
     */
    private AddressAdapter mAddressAdapter;
    private CardAdapter mCardAdapter;

    // Default constructor
    public SettingsFragment() {

    }

    // Singleton
    public static SettingsFragment getInstance() {
        // Created lazily on the first call; every later call returns that same instance.
        if (mFragment == null) {
            mFragment = new SettingsFragment();
        }

        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onAttach (Context context) {
        // The cast throws ClassCastException unless the host is a FragmentActivity, and the
        // context is stored before the superclass runs.
        mContext = (FragmentActivity) context;
        
        super.onAttach(context);
    }
    

    // OnCreateView
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Bind views
        ButterKnife.bind(this, view);

        // Set Toolbar
        Toolbar toolbar = view.findViewById(com.welremex.tessa.taxi_tele_bdx.R.id.toolbar);
        // The toolbar id comes from a different package's R class; it becomes the action bar only
        // when the layout contains it, and the host must be an AppCompatActivity.
        if (toolbar != null) ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // Notifications
        SwitchCompat notif = view.findViewById(R.id.switch_notifications);
        // A missing "notifications" key shows the switch on, since the default is true.
        notif.setChecked(BaseActivity.mPreferences.getBoolean("notifications", true));

        notif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is written right away; apply() saves asynchronously without blocking
                // the UI thread.
                BaseActivity.mPreferences.edit().putBoolean("notifications", isChecked).apply();
            }
        });

        // Publish in calendar
        SwitchCompat calendar = view.findViewById(R.id.switch_calendar);
        // The calendar option is stored as an int, 1 for on and 0 for off, so a missing key shows
        // the switch off.
        if (BaseActivity.mPreferences.getInt("calendar_publish", 0) == 1) {
            calendar.setChecked(true);
        } else {
            calendar.setChecked(false);
        }

        calendar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes 1 or 0 to match the int read above, not a boolean.
                BaseActivity.mPreferences.edit().putInt("calendar_publish", (isChecked ? 1 : 0)).apply();
            }
        });

        // Credit cards support
        if (!BaseActivity.mPreferences.getBoolean("gie_cb", false)) {
            // When "gie_cb" is false or missing, both the invoicing address and credit card rows
            // are hidden.
            view.findViewById(R.id.fact_addresses).setVisibility(View.GONE);
            view.findViewById(R.id.credit_card).setVisibility(View.GONE);
        }

        return view;
    }

    @OnClick(R.id.fl_info)
    public void onInfoClicked() {
        // Builds the account dialog from stored preferences; email and phone are shown read-only
        // as TextViews, and the password field starts empty.
        LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = factory.inflate(R.layout.dialog_account, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);

        final AlertDialog dialog = builder.create();
        dialog.show();

        TextView email = view.findViewById(R.id.email);
        email.setText(BaseActivity.mPreferences.getString("email", ""));

        TextView phone = view.findViewById(R.id.phone);
        phone.setText(BaseActivity.mPreferences.getString("phone", ""));

        mNom = view.findViewById(R.id.name);
        mNom.setText(BaseActivity.mPreferences.getString("name", ""));

        mAddress = view.findViewById(R.id.address);
        mAddress.setText(BaseActivity.mPreferences.getString("address", ""));

        mNumAddress = view.findViewById(R.id.address_num);
        mNumAddress.setText(BaseActivity.mPreferences.getString("street_number", ""));

        mCity = view.findViewById(R.id.city);
        mCity.setText(BaseActivity.mPreferences.getString("city", ""));

        mPassword = view.findViewById(R.id.password);
        // Masks the typed password.
        mPassword.setTransformationMethod(new PasswordTransformationMethod());

        Button close = view.findViewById(com.welremex.tessa.taxi_tele_bdx.R.id.button_cancel);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button accept = view.findViewById(R.id.button_action);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the request is built, but mNom and the other fields
                // keep their text, which the "update_account" reply saves later.
                dialog.dismiss();

                HashMap<String, Object> data = new HashMap<>();
                HashMap<String, Object> vars = new HashMap<>();

                // Only non-empty fields go into the request; a blank field is left out of
                // "parameters".
                if (!mNom.getText().toString().equals(""))
                    vars.put("name", mNom.getText().toString());

                if (!mAddress.getText().toString().equals(""))
                    vars.put("address", mAddress.getText().toString());

                if (!mNumAddress.getText().toString().equals(""))
                    vars.put("street_number", mNumAddress.getText().toString());

                if (!mCity.getText().toString().equals(""))
                    vars.put("city", mCity.getText().toString());

                // The new password is sent as Utils.MD5 of the typed text under the key
                // "newpassword", never as plain text.
                if (!mPassword.getText().toString().equals(""))
                    vars.put("newpassword", Utils.MD5(mPassword.getText().toString()));

                // If all five fields are blank, nothing is sent and the dialog has already closed.
                if (vars.size() == 0) {
                    return;
                }

                // Example: only the name "Ann" filled gives a payload of {"parameters": {"name":
                // "Ann"}}.
                data.put("parameters", new JSONObject(vars));

                // The four shared fields are set first and then passed on unchanged, so they
                // always describe the most recent request made from this screen.
                Variables.LAST_TAG = "update_account";
                Variables.LAST_DATA = data;
                Variables.LAST_ADDRESS = "/admin/update_account.php";
                Variables.LAST_INTERFACE = SettingsFragment.this;

                VolleyHelper.jsonObjectRequest(Variables.LAST_DATA, Variables.LAST_TAG, Variables.LAST_ADDRESS, Variables.LAST_INTERFACE);
            }
        });
    }

    /**
     * Opens the address list dialog, attaches a fresh adapter and requests the list; the rows are
     * filled in later by the "read_addresses" branch of onResponse.
     */
    @OnClick(R.id.fl_addresses)
    public void onAddressesClicked() {
        LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = factory.inflate(R.layout.dialog_addresses, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);

        mAddressesDialog = builder.create();
        mAddressesDialog.show();

        // Kept so onResponse can reach this dialog's progress and no_addresses views.
        mAddressesView = view;

        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing null opens the editor in create mode; the "create_address" reply then
                // calls this method again to reopen the refreshed list.
                mAddressesDialog.dismiss();
                editAddress(getContext(), SettingsFragment.this, null);
            }
        });

        mAddressAdapter = new AddressAdapter(mContext, R.layout.row_address);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAddressAdapter);

        HashMap<String, Object> data = new HashMap<>();
        HashMap<String, Object> vars = new HashMap<>();

        // The read request sends empty parameters: {"parameters": {}}.
        data.put("parameters", new JSONObject(vars));

        Variables.LAST_TAG = "read_addresses";
        Variables.LAST_DATA = data;
        Variables.LAST_ADDRESS = "/admin/read_invoicing_accounts.php";
        Variables.LAST_INTERFACE = this;

        VolleyHelper.jsonObjectRequest(Variables.LAST_DATA, Variables.LAST_TAG, Variables.LAST_ADDRESS, Variables.LAST_INTERFACE);
    }

    /**
     * Opens the card list dialog, attaches a fresh adapter and requests the cards; the
     * "read_cards" reply fills the list.
     */
    @OnClick(R.id.fl_credit_cards)
    public void onCreditCardClicked() {
        LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = factory.inflate(R.layout.dialog_credit_cards_list, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);

        mCreditCardsDialog = builder.create();
        mCreditCardsDialog.show();

        mCreditCardsView = view;

        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The terms dialog appears only when the terms are not yet accepted and no card is
                // known (list null or empty). Example: "cgv_acc" false but one card loaded goes
                // straight to the card form.
                if (!BaseActivity.mPreferences.getBoolean("cgv_acc", false) && (Variables.CREDIT_CARDS == null || Variables.CREDIT_CARDS.size() <= 0)) {
                    LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View cgvView = factory.inflate(R.layout.dialog_cgv, null);

                    final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setView(cgvView);

                    final AlertDialog cgvDialog = builder.create();
                    cgvDialog.show();

                    TextView cgvText = cgvView.findViewById(R.id.cgv);
                    // Shows the stored "cgv_url" text, or the fallback message when the key is
                    // missing.
                    cgvText.setText(BaseActivity.mPreferences.getString("cgv_url", "Lien CGV non trouvé."));

                    Button ok = cgvView.findViewById(R.id.ok);
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Acceptance is saved before the card form opens, so the terms are not
                            // shown again.
                            BaseActivity.mPreferences.edit().putBoolean("cgv_acc", true).apply();

                            cgvDialog.dismiss();

                            mCreditCardsDialog.dismiss();
                            editCreditCard(false, null);
                        }
                    });
                } else {
                    mCreditCardsDialog.dismiss();
                    editCreditCard(false, null);
                }
            }
        });

        mCardAdapter = new CardAdapter(mContext, R.layout.row_card);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mCardAdapter);

        // Sends the card read request; the adapter set just above receives the rows.
        requestCards();
    }

    /**
     * Sends "read_cards" with empty parameters. It runs when the card list opens and again after a
     * successful "delete_card" reply.
     */
    private void requestCards() {
        HashMap<String, Object> data = new HashMap<>();
        HashMap<String, Object> vars = new HashMap<>();

        data.put("parameters", new JSONObject(vars));

        Variables.LAST_TAG = "read_cards";
        Variables.LAST_DATA = data;
        Variables.LAST_ADDRESS = "/admin/read_cards.php";
        Variables.LAST_INTERFACE = this;

        VolleyHelper.jsonObjectRequest(Variables.LAST_DATA, Variables.LAST_TAG, Variables.LAST_ADDRESS, Variables.LAST_INTERFACE);
    }

    @OnClick(R.id.logout)
    public void onLogOutClicked() {
        // Logout is handled entirely by the base activity.
        Variables.BASE_ACTIVITY.logout();
    }

    @OnClick(R.id.delete_account)
    public void onDeleteClicked() {
        LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = factory.inflate(R.layout.dialog_delete_account, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);

        mDeleteDialog = builder.create();
        mDeleteDialog.show();

        final View ok = view.findViewById(R.id.button_action);
        final View cancel = view.findViewById(R.id.cancel_action);

        // Sends "delete_account", then disables both buttons and makes the dialog non-cancelable
        // so it stays up until onResponse or onErrorResponse dismisses it.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> data = new HashMap<>();
                HashMap<String, Object> vars = new HashMap<>();

                data.put("parameters", new JSONObject(vars));

                Variables.LAST_TAG = "delete_account";
                Variables.LAST_DATA = data;
                Variables.LAST_ADDRESS = "/admin/delete_account.php";
                Variables.LAST_INTERFACE = SettingsFragment.this;

                VolleyHelper.jsonObjectRequest(Variables.LAST_DATA, Variables.LAST_TAG, Variables.LAST_ADDRESS, Variables.LAST_INTERFACE);

                ok.setEnabled(false);
                cancel.setEnabled(false);
                mDeleteDialog.setCancelable(false);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDeleteDialog.dismiss();
            }
        });
    }

    /**
     * Static so other screens can reuse it with their own callback, which receives the replies
     * through LAST_INTERFACE. A null address opens create mode; otherwise the form is pre-filled
     * for update and the delete button is shown.
     */
    public static void editAddress(final Context context, final VolleyInterface callback, final AddressModel address) {
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = factory.inflate(R.layout.dialog_address, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);

        final AlertDialog dialog = builder.create();
        dialog.show();

        TextView title = view.findViewById(R.id.dialog_title);
        final EditText number = view.findViewById(R.id.address_number);
        final EditText street = view.findViewById(R.id.address_address);
        final EditText postal = view.findViewById(R.id.address_postal_code);
        final EditText city = view.findViewById(R.id.address_city);
        final EditText company = view.findViewById(R.id.address_company);

        // Forces the soft keyboard open while the company field has focus.
        company.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus){
                if (hasFocus){
                    dialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        final Button delete = view.findViewById(R.id.button_delete);
        // Reads address.getId(), which works because this button is visible only in update mode,
        // where address is non-null.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> data = new HashMap<>();
                HashMap<String, Object> vars = new HashMap<>();

                vars.put("id_client", address.getId());
                
                data.put("parameters", new JSONObject(vars));

                Variables.LAST_ADDRESS = "/admin/delete_invoicing_account.php";
                Variables.LAST_TAG = "delete_invoicing_account";
                Variables.LAST_DATA = data;
                Variables.LAST_INTERFACE = callback;

                VolleyHelper.jsonObjectRequest(Variables.LAST_DATA, Variables.LAST_TAG, Variables.LAST_ADDRESS, Variables.LAST_INTERFACE);

                // The dialog closes right after sending, without waiting for the reply.
                dialog.dismiss();
            }
        });

        Button cancel = view.findViewById(com.welremex.tessa.taxi_tele_bdx.R.id.button_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button ok = view.findViewById(R.id.button_action);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only street, postal code and city are required; number and company may be empty.
                if (!isAddressValid(context, street, postal, city))
                    return;

                HashMap<String, Object> data = new HashMap<>();
                HashMap<String, Object> vars = new HashMap<>();

                // id_client is sent only in update mode. Email and phone are copied from
                // preferences and are empty strings when missing.
                if (address != null) vars.put("id_client", address.getId());
                vars.put("name_or_company", company.getText().toString());
                vars.put("street_number", number.getText().toString());
                vars.put("address", street.getText().toString());
                vars.put("postal_code", postal.getText().toString());
                vars.put("city", city.getText().toString());
                vars.put("email", BaseActivity.mPreferences.getString("email", ""));
                vars.put("phone", BaseActivity.mPreferences.getString("phone", ""));

                data.put("parameters", new JSONObject(vars));

                // The tag decides the follow-up: "update_invoicing_account" makes onResponse
                // re-read the list, while "create_address" makes it reopen the whole list dialog.
                if (address != null) {
                    Variables.LAST_ADDRESS = "/admin/update_invoicing_account.php";
                    Variables.LAST_TAG = "update_invoicing_account";
                } else {
                    Variables.LAST_ADDRESS = "/admin/create_invoicing_account.php";
                    Variables.LAST_TAG = "create_address";
                }

                Variables.LAST_DATA = data;
                Variables.LAST_INTERFACE = callback;

                VolleyHelper.jsonObjectRequest(Variables.LAST_DATA, Variables.LAST_TAG, Variables.LAST_ADDRESS, Variables.LAST_INTERFACE);

                dialog.dismiss();
            }
        });

        // The title, button text and pre-filled values are set after the listeners are wired;
        // create mode hides the delete button.
        if (address == null) {
            ok.setText(context.getString(R.string.add));
            title.setText(R.string.add_address);
            delete.setVisibility(View.GONE);
        } else {
            title.setText(R.string.update_address);
            delete.setVisibility(View.VISIBLE);

            company.setText(address.getCompany());
            number.setText(address.getStreet_number());
            street.setText(address.getAddress());
            postal.setText(address.getPostal_code());
            city.setText(address.getCity());
        }
    }

    @Override
    public void onResponse(JSONObject response, String tag) throws JSONException {
        // getJSONObject and getInt throw JSONException when "result" or "result_code" is missing,
        // so such a reply exits before any branch runs.
        final JSONObject result = response.getJSONObject("result");
        if (result == null) return;
        final int resultCode = result.getInt("result_code");

        // After an address update or delete, the list is re-read with this fragment as callback,
        // whatever callback sent the write, and its progress bar is shown if the list view exists.
        if ("update_invoicing_account".equals(tag) || "delete_invoicing_account".equals(tag)) {
            HashMap<String, Object> data = new HashMap<>();
            HashMap<String, Object> vars = new HashMap<>();

            data.put("parameters", new JSONObject(vars));

            Variables.LAST_TAG = "read_addresses";
            Variables.LAST_DATA = data;
            Variables.LAST_ADDRESS = "/admin/read_invoicing_accounts.php";
            Variables.LAST_INTERFACE = this;

            VolleyHelper.jsonObjectRequest(Variables.LAST_DATA, Variables.LAST_TAG, Variables.LAST_ADDRESS, Variables.LAST_INTERFACE);

            if (mAddressesView != null) mAddressesView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        } else if ("create_address".equals(tag)) {
            // Reopening the list dialog sends a fresh "read_addresses" request.
            onAddressesClicked();
        }

        // A second if-chain: the write tags above match none of these branches, so each reply is
        // handled once.
        if ("read_addresses".equals(tag)) {
            mAddressesView.findViewById(R.id.progress).setVisibility(View.GONE);

            if (resultCode == 0) {
                // On success the adapter is cleared and ADDRESSES is rebuilt from scratch,
                // starting with a placeholder whose id is "-1" and whose label is the "no
                // invoicing address" string. Example: two server rows give three ADDRESSES entries
                // and two adapter rows.
                mAddressAdapter.clearData();

                Variables.ADDRESSES = new ArrayList<>();

                Variables.ADDRESSES.add(new AddressModel("-1", getString(R.string.no_facturation_address), ""));

                JSONArray data = result.getJSONArray("data");

                // An empty array shows the empty view, and ADDRESSES keeps only the placeholder.
                if (data.length() == 0) {
                    mAddressesView.findViewById(R.id.no_addresses).setVisibility(View.VISIBLE);
                } else {
                    for (int i = 0; i < data.length(); ++i) {
                        JSONObject row = data.getJSONObject(i);
                        AddressModel address = new AddressModel();

                        // The adapter model uses getString, which throws if a key is missing and
                        // so ends the loop with the earlier rows already added.
                        address.setId(row.getString("id_client"));
                        address.setCompany(row.getString("name_or_company"));
                        address.setCity(row.getString("city"));
                        address.setAddress(row.getString("address"));
                        address.setStreet_number(row.getString("street_number"));
                        address.setPostal_code(row.getString("postal_code"));

                        mAddressAdapter.addItem(address);

                        // The shared item uses optString, so a missing key becomes an empty
                        // string. Example: company "Shop" and city "Lyon" give the label "Shop - "
                        // and the city "Lyon".
                        AddressModel item = new AddressModel(row.optString("id_client"), row.optString("name_or_company") + " - ", row.optString("city"));

                        Variables.ADDRESSES.add(item);
                    }
                }

                // update command fragment
                CommandFragment.recalculateAddresses();
            } else if (resultCode == ErrorCodes.NO_INVOICING_ACCOUNT) {
                // This code shows the same empty view but leaves ADDRESSES and CommandFragment
                // untouched.
                mAddressesView.findViewById(R.id.no_addresses).setVisibility(View.VISIBLE);
            } else {
                // Any other code is turned into a message by Utils.errorMessage and shown in a
                // snackbar on the activity's content view.
                String error = Utils.errorMessage(getContext(), resultCode);
                new SnackBar(Variables.BASE_ACTIVITY.findViewById(android.R.id.content)).show(error, Snackbar.LENGTH_LONG);
            }
        } else if ("read_cards".equals(tag)) {
            // Hides the card list's progress whatever the result.
            mCreditCardsView.findViewById(R.id.progress).setVisibility(View.GONE);

            if (resultCode == 0) {
                mCardAdapter.clearData();

                // Rebuilt from scratch with no placeholder, so an empty reply leaves an empty
                // list, which brings back the terms dialog if they are not accepted.
                Variables.CREDIT_CARDS = new ArrayList<>();

                JSONArray data = result.getJSONArray("data");

                if (data.length() == 0) {
                    mCreditCardsView.findViewById(R.id.no_credit_card).setVisibility(View.VISIBLE);
                } else {
                    for (int i = 0; i < data.length(); ++i) {
                        JSONObject row = data.getJSONObject(i);
                        CardModel card = new CardModel();

                        // Each row must contain id_alias, CN, ED, CARDNO and BRAND; getString
                        // throws on any missing key.
                        card.setId(row.getString("id_alias"));
                        card.setName(row.getString("CN"));
                        card.setDate(row.getString("ED"));
                        card.setNumber(row.getString("CARDNO"));
                        card.setBrand(row.getString("BRAND"));

                        mCardAdapter.addItem(card);

                        // Short entry for the shared list: alias id, holder name followed by " -
                        // ", and expiry, with empty strings for missing keys.
                        CardModel item = new CardModel(row.optString("id_alias"), row.optString("CN") + " - ", row.optString("ED"));
                        Variables.CREDIT_CARDS.add(item);
                    }
                }

                // update command fragment
                CommandFragment.recalculateCreditCards();
            } else {
                String error = Utils.errorMessage(getContext(), resultCode);
                new SnackBar(Variables.BASE_ACTIVITY.findViewById(android.R.id.content)).show(error, Snackbar.LENGTH_LONG);
            }
        } else if ("VolleyCCResquest".equals(tag)) {
            // Handles the card-creation reply using newCardDialog and its error views.
            if (resultCode == 0) {
                // If the entry dialog is still open, a ripple plays over its reveal view; 2000 ms
                // later the dialog is closed and cleared and the card list reopens, which re-reads
                // the cards.
                if (newCardDialog != null) {
                    // ripple effect
                    View view = newCardDialog.findViewById(R.id.reveal_view);
                    Utils.rippleEffect(view, view.getWidth(), view.getHeight());

                    // wait 2 secondes
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            newCardDialog.dismiss();
                            newCardDialog = null;

                            onCreditCardClicked();
                        }
                    }, 2000);

                    // The new card is added to CREDIT_CARDS immediately, before the delayed
                    // re-read, so the following recalculation already includes it.
                    JSONObject row = result.getJSONObject("data");
                    CardModel card = new CardModel(row.optString("id_alias"), row.optString("CN") + " - ", row.optString("ED"));

                    Variables.CREDIT_CARDS.add(card);
                }

                // update command fragment
                CommandFragment.recalculateCreditCards();
            } else {
                // On failure the form unlocks so the user can correct it and resubmit: it becomes
                // cancelable, the button is enabled again and the error text appears.
                newCardDialog.setCancelable(true);
                newCardDialogFab.setEnabled(true);
                newCardDialogError.setText(R.string.error_create_card);
                newCardDialogError.setVisibility(View.VISIBLE);
            }
        } else if ("delete_card".equals(tag)) {
            // On success the list is cleared and requestCards reloads it; that second reply is
            // handled by the "read_cards" branch.
            if (resultCode == 0) {
                mCreditCardsView.findViewById(R.id.progress).setVisibility(View.GONE);

                mCardAdapter.clearData();
                requestCards();
            } else {
                String error = Utils.errorMessage(getContext(), resultCode);
                new SnackBar(Variables.BASE_ACTIVITY.findViewById(android.R.id.content)).show(error, Snackbar.LENGTH_LONG);
            }
        } else if ("update_account".equals(tag)) {
            if (resultCode == 0) {
                // Saves what the account fields currently hold: name, address, number and city are
                // stored as typed.
                SharedPreferences.Editor editor = BaseActivity.mPreferences.edit();
                editor.putString("name", mNom.getText().toString());
                editor.putString("address", mAddress.getText().toString());
                editor.putString("street_number", mNumAddress.getText().toString());
                editor.putString("city", mCity.getText().toString());
                
                // The password is stored only when one was entered, as the same MD5 value that was
                // sent.
                if (!mPassword.getText().toString().equals("")) {
                    editor.putString("password", Utils.MD5(mPassword.getText().toString()));
                }

                editor.apply();

                String success = getString(R.string.account_updated);
                new SnackBar(Variables.BASE_ACTIVITY.findViewById(android.R.id.content)).show(success, Snackbar.LENGTH_LONG);
            } else {
                String error = Utils.errorMessage(getContext(), resultCode);
                new SnackBar(Variables.BASE_ACTIVITY.findViewById(android.R.id.content)).show(error, Snackbar.LENGTH_LONG);
            }
        } else if ("delete_account".equals(tag)) {
            // The confirmation dialog closes whatever the result; only success logs out.
            if (mDeleteDialog != null) mDeleteDialog.dismiss();

            if (resultCode == 0) {
                Variables.BASE_ACTIVITY.logout();
            } else {
                String error = Utils.errorMessage(getContext(), resultCode);
                new SnackBar(Variables.BASE_ACTIVITY.findViewById(android.R.id.content)).show(error, Snackbar.LENGTH_LONG);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A network-level failure of any request closes the delete dialog if one was created,
        // since the mDeleteDialog field keeps the last one.
        if (mDeleteDialog != null) mDeleteDialog.dismiss();

        // If the card form is open, it is unlocked and shows the same error as a failed creation.
        if (newCardDialog != null) {
            newCardDialog.setCancelable(true);
            newCardDialogFab.setEnabled(true);
            newCardDialogError.setText(R.string.error_create_card);
            newCardDialogError.setVisibility(View.VISIBLE);
        }
    }

    // Checks that the street, postal code and city fields are filled
    public static boolean isAddressValid(Context c, EditText street, EditText postal, EditText city) {
        // Every field is checked instead of stopping at the first empty one, so each empty field
        // gets its own error. Example: empty postal code and city mark both and return false.
        boolean valid = true;

        if (street.getText().length() == 0) {
            valid = false;
            street.setError(c.getString(R.string.isEmpty));
        }

        if (postal.getText().length() == 0) {
            valid = false;
            postal.setError(c.getString(R.string.isEmpty));
        }

        if (city.getText().length() == 0) {
            valid = false;
            city.setError(c.getString(R.string.isEmpty));
        }

        return valid;
    }

    private void editCreditCard(boolean hasCard, CardModel card) {
        // All three alias settings must be set; if any is null, a snackbar appears and no dialog
        // opens.
        if (Variables.ALIAS_URL == null || Variables.ALIAS_PSPID == null || Variables.ALIAS_SECRET == null) {
            String error = mContext.getString(R.string.error_aliases);
            new SnackBar(Variables.BASE_ACTIVITY.findViewById(android.R.id.content)).show(error, Snackbar.LENGTH_LONG);
            return;
        }

        LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = factory.inflate(R.layout.dialog_credit_card, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);

        newCardDialog = builder.create();
        newCardDialog.show();
        // Transparent window background, so only the layout's own shape shows.
        newCardDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText cardNumber = view.findViewById(R.id.card_number);
        final EditText cardDate = view.findViewById(R.id.card_date);
        final EditText cardCVV = view.findViewById(R.id.card_cvv);
        final EditText cardName = view.findViewById(R.id.card_name);
        newCardDialogError = view.findViewById(R.id.error_text);

        TextView title = view.findViewById(R.id.title);
        // With hasCard true, card must be non-null because its id goes into the title;
        // onCreditCardClicked passes false and null, so the new-card title is used there.
        title.setText(hasCard ? getString(R.string.credit_card) + card.getId() : getString(R.string.new_credit_card));

        // Found through the dialog after show(), when its content view exists.
        newCardDialogFab = newCardDialog.findViewById(R.id.fab);
        newCardDialogFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops here when any field is empty; errors are already set on those fields.
                if (!isCreditCardValid(cardNumber, cardDate, cardCVV, cardName)) return;

                newCardDialogError.setVisibility(View.GONE);

                // LinkedHashMap keeps insertion order, so Utils.makeSHA1Key receives the eight
                // entries in the order listed, which is alphabetical by key.
                LinkedHashMap<String, String> vars = new LinkedHashMap<>();
                vars.put("ACCEPTURL", "https://api.example" + "/admin/create_card_ok");
                vars.put("ALIASPERSISTEDAFTERUSE", "Y");
                vars.put("CARDNO", cardNumber.getText().toString());
                vars.put("CN", cardName.getText().toString());
                vars.put("CVC", cardCVV.getText().toString());
                vars.put("ED", cardDate.getText().toString());
                vars.put("EXCEPTIONURL", "https://api.example" + "/admin/create_card_nok");
                vars.put("PSPID", Variables.ALIAS_PSPID);
                // The signature is computed before SHASIGN is added, so it covers only the eight
                // entries above.
                vars.put("SHASIGN", Utils.makeSHA1Key(vars, Variables.ALIAS_SECRET));

                // The request goes to ALIAS_URL with this fragment passed for both listener
                // arguments.
                VolleyCCHelper.jsonObjectRequest(vars, Variables.ALIAS_URL, SettingsFragment.this, SettingsFragment.this);

                // The form stays locked until the reply; the failure paths in onResponse and
                // onErrorResponse unlock it.
                newCardDialog.setCancelable(false);
                newCardDialogFab.setEnabled(false);
            }
        });

        final ImageView cardBrand = view.findViewById(R.id.card_brand);
        cardNumber.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Utils.getCardBrand returns a drawable resource id for the number typed so far,
                // or 0 when no brand is found, which hides the icon.
                int brand = Utils.getCardBrand(cardNumber.getText().toString());

                if (brand == 0) {
                    cardBrand.setVisibility(View.GONE);
                } else {
                    cardBrand.setImageResource(brand);
                    cardBrand.setVisibility(View.VISIBLE);
                }
            }
        });

        cardNumber.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus){
                // Forces the soft keyboard open while the card number field has focus.
                if (hasFocus){
                    newCardDialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
    }

    private boolean isCreditCardValid(EditText cardNumber, EditText cardDate, EditText cardCVV, EditText cardName) {
        // Checks only that each field is non-empty; all four are checked so every empty one shows
        // an error.
        boolean valid = true;

        if (cardNumber.getText().length() == 0) {
            valid = false;
            cardNumber.setError(getString(R.string.isEmpty));
        }

        if (cardDate.getText().length() == 0) {
            valid = false;
            cardDate.setError(getString(R.string.isEmpty));
        }

        if (cardCVV.getText().length() == 0) {
            valid = false;
            cardCVV.setError(getString(R.string.isEmpty));
        }

        if (cardName.getText().length() == 0) {
            valid = false;
            cardName.setError(getString(R.string.isEmpty));
        }

        return valid;
    }
}
