/*
 * Contact page: each row of the layout is a tap target that either starts a phone call, opens an
 * e-mail chooser or shows the postal address on a map. ButterKnife connects the rows to the click
 * methods once the view is inflated. Both phone rows go through call(), which checks the call
 * permission first, and both mail rows go through mail().
 */
package com.welremex.tessa.demo.main.Contact;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;

/**
 * Contact page of the application's publisher: phone, e-mail, hotline and postal address.
 */
public class AppFragment extends Fragment {

    /**
     * One fragment object is shared by every caller of getInstance; it is created on first use and
     * reused after that.
     */
    private static AppFragment instance;

    public static AppFragment getInstance() {
        if (null == instance) {
            instance = new AppFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_app, container, false);
        // Binding must follow inflation: it attaches the @OnClick methods below to the views of
        // this layout, and without it no row reacts to taps.
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.layout_phone)
    void setPhoneClick() {
        call(getString(R.string.app_phone));
    }

    @OnClick(R.id.layout_mail)
    void setMailClick() {
        mail(getString(R.string.app_email));
    }

    @OnClick(R.id.layout_phone2)
    void setHotlinePhoneClick() {
        call(getString(R.string.app_hotline_phone));
    }

    @OnClick(R.id.layout_mail2)
    void setHotlineMailClick() {
        mail(getString(R.string.app_hotline_email));
    }

    @OnClick(R.id.layout_adresse)
    void setAdressClick() {
        // A geo URI with 0,0 coordinates and a q parameter asks a map app to search for the
        // address. Uri.encode keeps spaces and commas of the address from breaking the URI.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:0,0?q=" + Uri.encode(getString(R.string.app_address))));
        startActivity(intent);
    }

    /**
     * Same flow as the company page: the call is offered only when CALL_PHONE is granted,
     * otherwise the permission is asked with code 5.
     */
    private void call(final String number) {
        if (ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(this.getContext())
                    .setMessage(this.getString(R.string.app_call))
                    .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        // NEW_TASK lets the dial activity start in its own task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("tel:" + number));
                        startActivity(intent);
                    })
                    .setNegativeButton(android.R.string.no, (dialog, whichButton) -> { })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
        } else {
            // The request goes through the host activity, so the permission result reaches the
            // activity's callback, not this fragment. Nothing is dialled on this tap.
            this.getActivity().requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, BaseActivity.REQUEST_CALL_PERMISSION);
        }
    }

    private void mail(String address) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        // EXTRA_EMAIL takes an array of recipients, hence the one-element array.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        // The chooser lets the user pick the mail app; its title comes from resources.
        startActivity(Intent.createChooser(emailIntent, getString(R.string.com_mail)));
    }
}
