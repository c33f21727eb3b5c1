/*
 * Lets the user enter a phone number and pick a country, joins the country's dial code to the
 * number, and saves the result under "phone" in preferences. It then asks the server for a new
 * activation code and opens ConfirmSmsActivity with that number. Countries are read from an
 * encoded JSON source through Utils, sorted by name with this class as the Comparator, and cached
 * in mCountriesList. The spinner opens on the country that matches the SIM, and a stored number
 * that begins with that country's dial code has the code stripped from the field.
 */
package com.welremex.tessa.demo.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.adapter.CountriesAdapter;
import com.welremex.tessa.demo.components.VolleyHelper;
import com.welremex.tessa.demo.components.VolleyInterface;
import com.welremex.tessa.demo.model.CountriesModel;
import com.welremex.tessa.demo.utils.Utils;
import com.welremex.tessa.demo.utils.Variables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditPhoneActivity extends AppCompatActivity implements Comparator<CountriesModel>, VolleyInterface {

    /**
     * The cached list is in name order. getPhoneStr indexes it with the spinner position, so it
     * must be the same list that was given to the adapter.
     */
    private List<CountriesModel> mCountriesList;

    @BindView(R.id.phone)
    AutoCompleteTextView mPhone;

    @BindView(R.id.countries)
    Spinner mSpinnerCountries;

    /**
     * The activation request is sent without waiting for its reply, and onResponse ignores that
     * reply. This screen finishes right after starting the confirmation screen.
     */
    @OnClick(R.id.button_next)
    public void onNextClicked() {
        String phoneStr = getPhoneStr();
        SharedPreferences.Editor editor = BaseActivity.mPreferences.edit();
        editor.putString("phone", phoneStr);
        editor.apply();

        // Resend the code to the phone number
        resendActivation(phoneStr);

        Intent confirmActivation = new Intent(EditPhoneActivity.this, ConfirmSmsActivity.class);
        confirmActivation.putExtra("phone", phoneStr);
        startActivity(confirmActivation);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_phone);

        // Binding must follow setContentView so that the phone field and spinner exist before the
        // lines below use them.
        ButterKnife.bind(this);

        // Prefills the field with the last saved number, which may still include the dial code;
        // configureSpinnerCountries removes that code.
        mPhone.setText(BaseActivity.mPreferences.getString("phone", ""));
        mPhone.requestFocus();
        mPhone.setTag("phone");

        configureSpinnerCountries();
    }

    /**
     * Removes one leading zero, writes the trimmed number back into the field, and adds the
     * selected country's dial code in front. For example, "0612" with dial code "+33" gives
     * "+33612", and "00612" gives "+330612".
     */
    private String getPhoneStr() {

        String phone = mPhone.getText().toString();
        if (phone.length() > 0 && phone.charAt(0) == '0') {
            phone = phone.substring(1, phone.length());
            mPhone.setText(phone);
        }

        return mCountriesList.get(mSpinnerCountries.getSelectedItemPosition()).getDialCode() + phone;
    }

    private void configureSpinnerCountries() {
        List<CountriesModel> list = getCountries();
        CountriesAdapter adapter = new CountriesAdapter(this, list);
        mSpinnerCountries.setAdapter(adapter);
        // The selection must be set before the dial code is read below, so the stripping uses the
        // SIM's country.
        mSpinnerCountries.setSelection(getSimCountryPosition(list));

        // Get the text from phone and remove them from it if necessary
        if (list != null) {
            String dialCode = list.get(mSpinnerCountries.getSelectedItemPosition()).getDialCode();
            int length = dialCode.length();

            // Only a prefix equal to the dial code is removed, so "+33612" becomes "612" and
            // "0612" is left as it is.
            if (mPhone.getText().toString().startsWith(dialCode)) {
                mPhone.setText(mPhone.getText().toString().substring(length, mPhone.getText().toString().length()));
            }
        }
    }

    /**
     * Compares the upper-cased SIM country code with each entry's number field, which getCountries
     * fills from the JSON "code" key. It returns 0, the first country by name, when nothing
     * matches or there is no telephony service.
     */
    private int getSimCountryPosition(List<CountriesModel> list) {
        final TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if(tm != null) {
            String countryCodeValue = tm.getSimCountryIso().toUpperCase(Locale.FRENCH);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getNumber().equals(countryCodeValue.toUpperCase(Locale.FRENCH)))
                    return i;
            }
        }

        return 0;
    }

    /**
     * Returns the cached list once it is built. On any parse failure it prints the exception and
     * returns null, while mCountriesList keeps the entries added before the failure, so a later
     * call returns that partial, unsorted list.
     */
    private List<CountriesModel> getCountries() {
        if(mCountriesList!=null)
            return mCountriesList;
        try {
            mCountriesList = new ArrayList<>();
            String source = Utils.readEncodedJsonString(this);
            JSONArray jsonArray = new JSONArray(source);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject country = jsonArray.getJSONObject(i);
                CountriesModel model = new CountriesModel();
                model.setNumber(country.getString("code"));
                model.setName(country.getString("name"));
                model.setDialCode(country.getString("dial_code"));
                mCountriesList.add(model);
            }
            Collections.sort(mCountriesList, this);
            return mCountriesList;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private void resendActivation(String phoneStr) {
        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("phone", phoneStr);
        params.put("parameters", new JSONObject(parameters));
        Variables.LAST_TAG = "lost_activation_code";
        Variables.LAST_DATA = params;
        Variables.LAST_ADDRESS = "/admin/lost_activation_code.php";
        Variables.LAST_INTERFACE = EditPhoneActivity.this;
        VolleyHelper.jsonObjectRequest(Variables.LAST_DATA, Variables.LAST_TAG, Variables.LAST_ADDRESS, Variables.LAST_INTERFACE);
        Utils.loge("LoginActivity", "resendActivation : Phone = " + phoneStr);
    }

    /**
     * Orders countries by name with String.compareTo, which is case-sensitive and takes no account
     * of locale.
     */
    @Override
    public int compare(CountriesModel model1, CountriesModel model2) {
        return model1.getName().compareTo(model2.getName());
    }

    /**
     * Empty: the server's reply to the resend request is not inspected.
     */
    @Override
    public void onResponse(JSONObject response, String tag) throws JSONException {

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(this, getString(R.string.error_connectivity), Toast.LENGTH_LONG).show();
    }
}
