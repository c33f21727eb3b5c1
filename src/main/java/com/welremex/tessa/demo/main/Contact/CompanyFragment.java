/*
 * Shows the company's contact page from values stored in BaseActivity.mPreferences. onCreateView
 * fills a logo, name, address and description. Four click handlers, wired by
 * CompanyFragment_ViewBinding through the @BindView and @OnClick annotations, start a phone call,
 * an email, a website or a legal-notice dialog using further preference values. getInstance hands
 * out one shared instance, which ContactFragment's pager uses as a page. ButterKnife.bind must run
 * in onCreateView before the bound fields are read.
 */
package com.welremex.tessa.demo.main.Contact;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.utils.ImageSaver;
import com.welremex.tessa.demo.utils.Utils;

public class CompanyFragment extends Fragment {

    /**
     * Created on the first getInstance call and then returned to every caller, so all callers
     * share one fragment.
     */
    private static CompanyFragment instance;

    @BindView(R.id.image) ImageView mImage;
    @BindView(R.id.title) TextView mTitle;
    @BindView(R.id.subtitle) TextView mSubtitle;
    @BindView(R.id.desc) TextView mDescription;

    public static CompanyFragment getInstance() {
        if (null == instance) {
            instance = new CompanyFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_grp, container, false);
        // Fills the @BindView fields, which are null until this call.
        ButterKnife.bind(this, view);

        // Set image
        Bitmap image = new ImageSaver(getContext()).setFileName(BaseActivity.mPreferences.getString("logo_start", "")).load();
        // When load returns null, for example because the file named by the logo_start preference
        // is missing, the image view keeps what the layout gives it.
        if (image != null) {
            mImage.setImageBitmap(image);
        }

        // Missing keys give empty strings, so unset company details show blank text rather than
        // failing.
        mTitle.setText(BaseActivity.mPreferences.getString("gie_name", ""));
        mSubtitle.setText(BaseActivity.mPreferences.getString("gie_address", ""));
        mDescription.setText(Utils.toSpanned(BaseActivity.mPreferences.getString("gie_description", "")));

        return view;
    }

    @OnClick(R.id.phone)
    void setPhoneClick() {
        // The call starts only when CALL_PHONE is already granted, and even then only after the
        // user confirms in a dialog.
        if (ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            // CALL permission is authorized
            new AlertDialog.Builder(this.getContext())
                    .setMessage(this.getString(R.string.company_call))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // For example, a gie_phone value of 12345 gives the URI tel:12345,
                            // which ACTION_CALL dials directly rather than opening the dialer.
                            String uri = "tel:" + BaseActivity.mPreferences.getString("gie_phone", "");
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse(uri));
                            startActivity(intent);
                        }})
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        // Declining only closes the dialog.
                        public void onClick(DialogInterface dialog, int whichButton) { }})
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
        } else {
            // CALL permission is not authorized
            this.getActivity().requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, BaseActivity.REQUEST_CALL_PERMISSION);
        }
    }

    @OnClick(R.id.mail)
    void setMailClick(View v) {
        // Goes through a chooser titled com_mail, with the gie_email value as the only recipient;
        // the view argument is not used.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {BaseActivity.mPreferences.getString("gie_email", "")});
        startActivity(Intent.createChooser(emailIntent, getString(R.string.com_mail)));
    }

    @OnClick(R.id.website)
    void setWebsiteClick() {
        // If no installed app can handle the URI, the tap does nothing.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(BaseActivity.mPreferences.getString("gie_website", "")));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    @OnClick(R.id.legal)
    void setLegalClick() {
        // When legal_not is not stored, the dialog shows the built-in French fallback text
        // instead.
        new AlertDialog.Builder(getContext())
                .setMessage(Utils.toSpanned(BaseActivity.mPreferences.getString("legal_not", "Mentions légales non trouvés.")))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> { })
                .show();
    }
}
