/*
 * Static helpers for a booking app's UI and data: time and date formatting and range checks,
 * clickable text links, MD5 and SHA-1 hex digests, card-brand and constraint icon lookup,
 * error-code messages, dp/px conversion, circular reveal animations and reverse geocoding. The
 * state they share sits outside this class: the Places session token in Variables.PLACES, the
 * company time zone read from BaseActivity.mPreferences, and the display density of
 * Variables.BASE_ACTIVITY. The pixel helpers, and setTextConstraint through them, need
 * Variables.BASE_ACTIVITY to be set before they are called. getAddressFromPlace is the only
 * asynchronous path: it geocodes on a worker thread, fills the given PlaceModel on the main thread
 * and then reports back through the listener.
 */
package com.welremex.tessa.demo.utils;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.main.ListenerAddFromPos;
import com.welremex.tessa.demo.model.PlaceModel;
import com.welremex.tessa.demo.volleyconstants.ErrorCodes;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class Utils {



    /**
     * Lazily creates the Places autocomplete token and stores it in the shared Variables.PLACES
     * field. Every later call returns that same token until setSessionToken replaces it, for
     * example with null, which makes the next call create a fresh one.
     */
    public static AutocompleteSessionToken getSessionToken() {
        if (Variables.PLACES.sessionToken == null) {
            loge("Utils", "sessionToken = null, création d'un nouveau sessionToken");

            Variables.PLACES.sessionToken = AutocompleteSessionToken.newInstance();
        } else {
            loge("Utils", "Un sessionToken à été trouvé, récupération..");
        }

        return Variables.PLACES.sessionToken;
    }

    /**
     * Overwrites the shared token that getSessionToken hands out; passing null forces a new token
     * on the next getSessionToken call.
     */
    public static void setSessionToken(AutocompleteSessionToken sessionToken) {
        Variables.PLACES.sessionToken = sessionToken;
    }

    public static void logd(String tag, String print) {
    }

    public static void loge(String tag, String print) {
    }

    public static void logi(String tag, String print) {
    }

    public static void logw(String tag, String print) {
    }

    /**
     * Reads the time zone ID stored under "company_timezone" and falls back to "Europe/Paris" when
     * none is stored. The date-string parsers below use this zone. Java's TimeZone.getTimeZone
     * returns GMT for an ID it does not recognise.
     */
    public static TimeZone getNetCabTimeZone() {
        return TimeZone.getTimeZone(BaseActivity.mPreferences.getString("company_timezone", "Europe/Paris"));
    }

    /**
     * Formats epoch milliseconds as zero-padded 24-hour "HH:mm". No zone is set on the formatter,
     * so the device's default zone is used, not the company zone.
     */
    public static String getFormattedTime(long date) {
        Date tmpD = new Date();
        tmpD.setTime(date);
        SimpleDateFormat formatH = new SimpleDateFormat("HH:mm", Locale.FRANCE);
        return formatH.format(tmpD);
    }

    /**
     * Same as getFormattedTime but with a day-month-year prefix ("dd-MM-yyyy HH:mm"), also in the
     * device's default zone.
     */
    public static String getFormattedDate(long date) {
        Date tmpD = new Date();
        tmpD.setTime(date);
        SimpleDateFormat formatH = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.FRANCE);
        return formatH.format(tmpD);
    }

    /**
     * Permet de convertir la date passée en paramètre en timestamp
     * @param str_date sert a recuperer la date et l'heure au format string
     */
    public static Long strDateToTimestamp(String str_date){
        // The input is read as wall-clock time in the company zone, so the same string gives
        // different epoch values for different zone settings. A string that does not parse yields
        // 0, so callers cannot tell a failure from the epoch itself.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
        formatter.setTimeZone(Utils.getNetCabTimeZone());
        Date date;
        try {
            date = formatter.parse(str_date);
            return date.getTime();
        } catch (ParseException e) {
            loge("Utils", "Impossible de convertir la date en timestamp");
            return 0l;
        }
    }

    /**
     * Epoch milliseconds of the moment of the call.
     */
    public static Long getCurrentTimestamp (){
        Date date = new Date();
        return date.getTime();
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and re-formats it in the same company zone, so the wall-clock
     * time is unchanged and only the layout is different. A parse failure or a formatting failure
     * both return the fixed text "Date indisponible".
     */
    public static String strDateToRealStrDate(String str_date){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
        formatter.setTimeZone(Utils.getNetCabTimeZone());
        Date date;
        try {
            date = formatter.parse(str_date);
        } catch (ParseException e) {
            loge("Utils", "Impossible de convertir la date en string");
            return "Date indisponible";
        }

        try{
            // LLLL is the stand-alone full month name, printed in French because of Locale.FRANCE;
            // the literal "à" sits between the date and the time.
            SimpleDateFormat format = new SimpleDateFormat("dd LLLL yyyy à HH:mm", Locale.FRANCE);
            format.setTimeZone(Utils.getNetCabTimeZone());
            return format.format(date);
        } catch (Exception e){
            return "Date indisponible";
        }
    }

    /**
     * Tells whether currentTime lies in the half-open window [startTime, endTime). All three
     * values are "HH:mm" strings, and a window may cross midnight. ParseException is declared, but
     * the regex check runs before any parsing.
     */
    public static boolean isTimeBetweenTwoTime(String startTime, String endTime, String currentTime) throws ParseException {
        logd("Utils", "Start date = " + startTime + " - current = " + currentTime + " - end date = " + endTime);

        // Accepts only 00:00 to 23:59 with two-digit hours and minutes. Values such as "9:30" or
        // "24:00" fail this check and make the method return false.
        String reg = "^([0-1][0-9]|2[0-3]):([0-5][0-9])$";

        // All three strings are parsed onto the same base day, so without the shift below a window
        // such as 22:00 to 02:00 would have its end before its start. When start equals end, no
        // shift happens and the window is empty, so the result is false.
        if (startTime.matches(reg) && endTime.matches(reg) && currentTime.matches(reg)) {
            boolean valid = false;
            //Start Time
            Date startDate = new SimpleDateFormat("HH:mm", Locale.FRANCE).parse(startTime);
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTime(startDate);

            //Current Time
            Date currentDate = new SimpleDateFormat("HH:mm", Locale.FRANCE).parse(currentTime);
            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.setTime(currentDate);

            //End Time
            Date endDate = new SimpleDateFormat("HH:mm", Locale.FRANCE).parse(endTime);
            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTime(endDate);

            // The HH:mm strings are zero-padded, so string order is time order. When end sorts
            // before start, end moves one day forward, and so does current when it sorts before
            // start. For example, start 22:00 and end 02:00: current 01:00 compares as next-day
            // 01:00 and current 23:00 stays 23:00, both inside, so the result is true.
            if (endTime.compareTo(startTime) < 0) {
                endCalendar.add(Calendar.DATE, 1);
                if (currentTime.compareTo(startTime) < 0) currentCalendar.add(Calendar.DATE, 1);
            }

            Date actualTime = currentCalendar.getTime();
            // Start is inclusive and end is exclusive. With start 08:00 and end 12:00, current
            // 08:00 is inside and current 12:00 is not.
            if ((actualTime.after(startCalendar.getTime()) ||
                    actualTime.compareTo(startCalendar.getTime()) == 0) &&
                    actualTime.before(endCalendar.getTime())) {
                valid = true;
            }
            return valid;
        } else {
            return false;
        }
    }

    /**
     * Epoch-millisecond version of isTimeBetweenTwoTime, using the same rule: start <= current <
     * end. If any of the three arguments is null, the result is false, and nothing crosses
     * midnight because full timestamps are compared.
     */
    public static boolean isTimestampBetweenTwoTimestamp(Long startTime, Long endTime, Long currentTime) {
        if ((startTime != null) && (endTime != null) && (currentTime != null)) {
            logd("Utils", "Start date = " + Utils.getFormattedDate(startTime) + " - current = " + Utils.getFormattedDate(currentTime) + " - end date = " + Utils.getFormattedDate(endTime));

            boolean valid = false;

            //Start Time
            Date startDate = new Date(startTime);
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTime(startDate);

            //Current Time
            Date currentDate = new Date(currentTime);
            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.setTime(currentDate);

            //End Time
            Date endDate = new Date(endTime);
            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTime(endDate);

            // Inclusive start and exclusive end, as in the HH:mm version.
            Date actualTime = currentCalendar.getTime();
            if ((actualTime.after(startCalendar.getTime()) ||
                    actualTime.compareTo(startCalendar.getTime()) == 0) &&
                    actualTime.before(endCalendar.getTime())) {
                valid = true;
            }
            return valid;
        } else {
            return false;
        }
    }

    /**
     * Turns the first occurrence of each map key in the view's current text into a clickable span,
     * and runs the mapped listener with the TextView as its argument. A key that is not found in
     * the text is skipped. A null map returns early and leaves the view untouched.
     */
    public static void makeLinks(final TextView textView, Map<String, View.OnClickListener> links) {
        SpannableString spannableString = new SpannableString(textView.getText());

        if (links == null) {
            return;
        }

        for (final Map.Entry<String, View.OnClickListener> entry : links.entrySet()) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The cast holds because the text is set below with BufferType.SPANNABLE.
                    // Resetting the selection to 0 and invalidating clears the highlight that
                    // LinkMovementMethod leaves on the tapped span.
                    Selection.setSelection((Spannable) textView.getText(), 0);
                    textView.invalidate();
                    entry.getValue().onClick(textView);
                }
            };

            // indexOf finds only the first match, so a phrase that appears twice becomes a link
            // only the first time. Spans are placed on the copy built before the loop, and
            // searches are made on the unchanged view text.
            int startIndexOfLink = textView.getText().toString().indexOf(entry.getKey());
            if (startIndexOfLink >= 0) {
                spannableString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + entry.getKey().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // ClickableSpan receives taps only when LinkMovementMethod is the view's movement method.
        // Setting the text as SPANNABLE keeps the spans and allows the cast done in onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    /**
     * Returns the application label from the manifest.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // labelRes is 0 when the label is given as a literal and not as a string resource; that
        // literal is then read from nonLocalizedLabel.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset. A null
     * input comes back as null, and an empty string is returned if MD5 is unavailable.
     */
    public static String MD5(String md5) {
        if (md5 != null) {
            try {
                java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
                byte[] array = md.digest(md5.getBytes());
                StringBuilder sb = new StringBuilder();
                // BigInteger with signum 1 treats the digest as unsigned, so its hex form never
                // has a minus sign. Leading zero nibbles are dropped, though: a digest whose first
                // byte is 0x0A yields only 31 characters here.
                sb.append(new BigInteger(1, array).toString(16));
                md5 = sb.toString();
                // Left-pads with zeros back to the full 32 hex characters of a 16-byte digest.
                while (md5.length() < 32) {
                    md5 = "0" + md5;
                }
            } catch (java.security.NoSuchAlgorithmException e) {
                e.printStackTrace();
                md5 = "";
            }
        }
        return md5;
    }

    @SuppressWarnings("deprecation")
    public static Spanned toSpanned(String text) {
        Spanned result;
        // From Android N (API 24) on, the mode flag is passed; older versions only have the
        // deprecated one-argument form, which the annotation above silences.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            result = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        else
            result = Html.fromHtml(text);
        return result;
    }

    /**
     * Returns true when either fine or coarse location is already granted. Otherwise it starts the
     * system permission request with BaseActivity.REQUEST_ACCESS_LOCATION and returns false right
     * away. The user's answer arrives later in the activity's permission callback, not through
     * this return value.
     */
    public static Boolean hasLocationPermission(Activity activity) {
        Boolean permission = true;
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    BaseActivity.REQUEST_ACCESS_LOCATION);
            permission = false;
        }
        return permission;
    }

    /**
     * Builds the string to sign by writing four parameters in a fixed alphabetical order, each as
     * KEY=value followed by the passphrase, and then SHA-1 hashes it. Changing the order, a key
     * name or the separator changes the digest. A key that is missing from params is written as
     * the text "null" by string concatenation.
     */
    public static String makeSHA1Key(LinkedHashMap<String, String> params, String shaInSign) {
        String separator = shaInSign;

        String shaIn = "ACCEPTURL=" + params.get("ACCEPTURL") + separator;
        shaIn += "ALIASPERSISTEDAFTERUSE=" + params.get("ALIASPERSISTEDAFTERUSE") + separator;
        shaIn += "EXCEPTIONURL=" + params.get("EXCEPTIONURL") + separator;
        shaIn += "PSPID=" + params.get("PSPID") + separator;

        // Falls back to the unhashed string when hashing fails
        String sha1Key = shaIn;

        try {
            sha1Key = SHA1(shaIn);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return sha1Key;
    }

    /**
     * Converts bytes into two lowercase hex characters each, high nibble first. For example, byte
     * 0xA3 gives "a3", and a 20-byte SHA-1 digest gives 40 characters.
     */
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();

        for (byte b : data) {
            // The byte is widened to an int with its sign before the shift, and masking with 0x0F
            // keeps only the high nibble. So a negative byte such as 0xF0 still gives 15 and not a
            // negative number.
            int halfbyte = (b >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                // The loop body runs exactly twice: first two_halfs++ < 1 compares 0 and
                // continues, then compares 1 and stops. The first pass writes the high nibble and
                // then loads the low nibble for the second pass. Values 0 to 9 map to '0'-'9', and
                // 10 to 15 map to 'a'-'f'.
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = b & 0x0F;
            } while (two_halfs++ < 1);
        }

        return buf.toString();
    }

    /**
     * Explicit UTF-8 encoding makes the digest the same on every device. The default charset is
     * not involved, which is a difference from MD5 above.
     */
    private static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");

        byte[] sha1hash;
        byte[] textBytes = text.getBytes("UTF-8");
        md.update(textBytes, 0, textBytes.length);
        sha1hash = md.digest();

        return convertToHex(sha1hash);
    }

    /**
     * Decodes the base64 text stored in the countries_code string resource and reads the bytes as
     * UTF-8. UnsupportedEncodingException is a subclass of IOException, which is why only
     * IOException is declared.
     */
    public static String readEncodedJsonString(Context context) throws IOException {
        byte[] buffer = Base64.decode(context.getResources().getString(R.string.countries_code), Base64.DEFAULT);
        return new String(buffer, "UTF-8");
    }

    /**
     * Maps a brand name to its logo in any letter case, through toUpperCase with the default
     * locale. An unknown brand gives 0; a null brand throws before the switch.
     */
    public static int getCardBrandFromStr(String cardBrand) {
        switch (cardBrand.toUpperCase()) {
            case ("VISA"):
                return R.mipmap.visa_logo;
            case ("MASTERCARD"):
                return R.mipmap.master_card_logo;
            case ("MAESTRO"):
                return R.mipmap.maestro_logo;
        }

        return 0;
    }

    /**
     * Guesses the brand from the digits of a card number and returns 0 when no pattern matches.
     * The maestro prefixes (50xx, 63xx, 67xx) overlap neither the visa pattern (starts with 4) nor
     * the mastercard pattern (starts with 51 to 55).
     */
    public static int getCardBrand(String card_number) {
        // Needs 12 to 19 digits in total: the four-digit prefix plus 8 to 15 more. For example,
        // "6759" followed by eight digits matches.
        if (card_number.matches("^(5018|5020|5038|6304|6759|6761|6763)[0-9]{8,15}$")) {
            return R.mipmap.maestro_logo;
        } else if (card_number.matches("^4[0-9]{6,}$")) {
            return R.mipmap.visa_logo;
        } else if (card_number.matches("^5[1-5][0-9]{5,}$")) {
            return R.mipmap.master_card_logo;
        } else {
            return 0;
        }
    }

    /**
     * Shows the view with a circular reveal that starts at (x, y) in the view's own coordinates.
     * The final radius is the view's diagonal, which reaches every corner from any point inside
     * the view.
     */
    public static void rippleEffect(View view, int x, int y) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // API 21
            Animator anim = ViewAnimationUtils.createCircularReveal(
                    view, x, y, 0, (float) Math.hypot(view.getWidth(), view.getHeight()));
            // The view is made visible before the animation starts, because the reveal only clips
            // a view that is already drawn. Below API 21 there is no animation and the view simply
            // appears.
            view.setVisibility(View.VISIBLE);
            anim.start();
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps a constraint code to a drawable; matching is case-sensitive. Some pairs share one icon
     * ("credit_card"/"cb" and "Pets"/"animaux"). A null or unknown code gives -1, where the card
     * helpers use 0 for no match.
     */
    public static int getConstraintIcon(String constraint) {
        if (constraint != null) {
            switch (constraint) {
                case "credit_card":
                case "cb":
                    return R.drawable.ic_credit_card;
                case "AR1H":
                    return R.drawable.ic_clock_fast;
                case "aero":
                    return R.drawable.ic_local_airport;
                case "Pets":
                case "animaux":
                    return R.drawable.ic_pets;
                case "med":
                    return R.drawable.ic_local_hospital;
                case "clim":
                    return R.drawable.ic_air_conditioner;
                case "delivery":
                    return R.drawable.ic_mailbox;
                case "RMQ":
                    return R.drawable.ic_truck_trailer;
                case "smoke_free":
                    return R.drawable.ic_smoke_free;
                case "smoking":
                    return R.drawable.ic_smoking;
                case "disabled":
                    return R.drawable.ic_accessible;
                case "aMEX":
                    return R.drawable.ic_amex;
                case "young":
                    return R.drawable.ic_child_care;
                case "group":
                    return R.drawable.ic_group_add;
                default:
                    return -1;
            }
        }
        return -1;
    }

    /**
     * Builds an ImageView for a constraint icon. The color argument is a color resource ID
     * resolved through ContextCompat, and SRC_ATOP tints only the opaque pixels of the icon. A
     * null listener leaves the view with no click handler.
     */
    public static View setImageConstraint(Context context, int icon, int color, View.OnClickListener l) {
        ImageView imageView = new ImageView(context);

        imageView.setImageResource(icon);
        imageView.setColorFilter(ContextCompat.getColor(context, color), android.graphics.PorterDuff.Mode.SRC_ATOP);
        if (l != null) {
            imageView.setOnClickListener(l);
        }

        return imageView;
    }

    /**
     * Builds a bold, centred, single-line label 110 dp wide. Its text shrinks in 1-dip steps from
     * 14 down to 2 dip so a long value still fits. The width goes through convertDpToPx, so
     * Variables.BASE_ACTIVITY must already be set.
     */
    public static View setTextConstraint(Context context, String value, int color, View.OnClickListener l) {
        TextView textView = new TextView(context);
        textView.setText(value);
        textView.setWidth(convertDpToPx(110));
        textView.setMaxLines(1);
        textView.setGravity(Gravity.CENTER);
        textView.setTypeface(null, Typeface.BOLD);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, 2, 14, 1, TypedValue.COMPLEX_UNIT_DIP);
        textView.setTextColor(ContextCompat.getColor(context, color));
        if (l != null) {
            textView.setOnClickListener(l);
        }

        return textView;
    }

    /**
     * Divides the screen width in dp by the column width and rounds to the nearest whole number.
     * For example, 1080 px at density 3 is 360 dp; with 100 dp columns that gives 3.6, which
     * rounds to 4. A columnWidthDp of 0 makes the float division infinite, and the rounding then
     * gives Integer.MAX_VALUE.
     */
    public static int calculateNbOfColumns(Context applicationContext, int columnWidthDp) {
        DisplayMetrics displayMetrics = applicationContext.getResources().getDisplayMetrics();
        float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
        return Math.round(screenWidthDp / columnWidthDp);
    }

    /**
     * Maps a server error code to its localized message. The Facebook token, Google token and
     * update-account codes share one message. A code not listed returns null, so callers need a
     * fallback text. A switch label needs each ErrorCodes value to be a distinct compile-time
     * constant.
     */
    public static String errorMessage(Context context, int errorNb) {
        switch (errorNb) {
            case (ErrorCodes.DATABASE_CONNECTION):
                return context.getString(R.string.database_connection);
            case (ErrorCodes.TAXI_PARAMETERS):
                return context.getString(R.string.taxi_parameters);
            case (ErrorCodes.COMPANY_NOT_FOUND):
                return context.getString(R.string.company_not_found);
            case (ErrorCodes.COMPANY_DISABLED):
                return context.getString(R.string.company_disabled);
            case (ErrorCodes.TAXI_DATABASE_CONNECTION):
                return context.getString(R.string.taxi_database_connection);
            case (ErrorCodes.NEW_USER_CREATION):
                return context.getString(R.string.new_user_creation);
            case (ErrorCodes.ALREADY_EXIST):
                return context.getString(R.string.already_exist);
            case (ErrorCodes.EMAIL_USED_BY_ANOTHER_ACCOUNT):
                return context.getString(R.string.email_used_by_another_account);
            case (ErrorCodes.PHONE_NUMBER_BLACKLISTED):
                return context.getString(R.string.phone_number_blacklisted);
            case (ErrorCodes.SMS_NOT_SENT):
                return context.getString(R.string.sms_not_sent);
            case (ErrorCodes.SELECT_USER_ERROR):
                return context.getString(R.string.select_user_error);
            case (ErrorCodes.USER_DOESNT_EXIST):
                return context.getString(R.string.user_doesnt_exist);
            case (ErrorCodes.PASSWORD_DOESNT_MATCH):
                return context.getString(R.string.password_doesnt_match);
            case (ErrorCodes.USER_ACCOUNT_IS_DISABLED):
                return context.getString(R.string.user_account_is_disabled);
            case (ErrorCodes.ACCOUNT_NOT_ACTIVATED):
                return context.getString(R.string.account_not_activated);
            case (ErrorCodes.MANDATORY_PARAMETER):
                return context.getString(R.string.mandatory_parameter);
            case (ErrorCodes.TOKEN_FACEBOOK):
                return context.getString(R.string.update_account_error);
            case (ErrorCodes.TOKEN_GOOGLE):
                return context.getString(R.string.update_account_error);
            case (ErrorCodes.UPDATE_ACCOUNT_ERROR):
                return context.getString(R.string.update_account_error);
            case (ErrorCodes.DELETE_ACCOUNT_ERROR):
                return context.getString(R.string.delete_account_error);
            case (ErrorCodes.RESERVATION_CREATION_ERROR_2):
                return context.getString(R.string.reservation_creation_error_2);
            case (ErrorCodes.ACCOUNT_ACTIVATION_ERROR):
                return context.getString(R.string.account_activation_error);
            case (ErrorCodes.ACTIVATION_CODE_MISMATCH):
                return context.getString(R.string.activation_code_mismatch);
            case (ErrorCodes.CANT_FIND_USER_ACCOUNT):
                return context.getString(R.string.cant_find_user_account);
            case (ErrorCodes.ACTIVATION_SENDING_REACHED_MAXIMUM):
                return context.getString(R.string.activation_sending_reached_maximum);
            case (ErrorCodes.LOGIN_ERROR):
                return context.getString(R.string.login_error);
            case (ErrorCodes.HOURS_OF_OPERATIONS_UNDEFINED):
                return context.getString(R.string.hours_of_operations_undefined);
            case (ErrorCodes.HOURS_OF_OPERATIONS_ERROR):
                return context.getString(R.string.hours_of_operations_error);
            case (ErrorCodes.ERROR_READING_GOOGLE_API_KEY):
                return context.getString(R.string.error_reading_google_api_key);
            case (ErrorCodes.CONSTRAINTS_READING_ERROR):
                return context.getString(R.string.constraints_reading_error);
            case (ErrorCodes.ERROR_READING_STATION_LIST):
                return context.getString(R.string.error_reading_station_list);
            case (ErrorCodes.FAVORITE_CREATION_ERROR):
                return context.getString(R.string.favorite_creation_error);
            case (ErrorCodes.FAVORITE_DELETION_ERROR):
                return context.getString(R.string.favorite_deletion_error);
            case (ErrorCodes.FAVORITES_READING_ERROR):
                return context.getString(R.string.favorites_reading_error);
            case (ErrorCodes.CANT_RECIEVE_COMPANY):
                return context.getString(R.string.company_recieve);
            case (ErrorCodes.CANT_RECIEVE_SECTOR):
                return context.getString(R.string.sector_recieve);
            case(ErrorCodes.ERROR_CANCELING_BOOKING):
                return context.getString(R.string.reservation_deletion_error);
            case(ErrorCodes.ERROR_DESTINATION_ZONE):
                return context.getString(R.string.dest_zone_error);
            case(ErrorCodes.ERROR_DESTINATION):
                return context.getString(R.string.dest_error);
        }
        return null;
    }

    /**
     * Each string in types is parsed as a number in base length, and all the values are OR-ed into
     * one bit mask. The mask is then written in hex and left-padded with zeros to length
     * characters. For example, with length 16 and types "1" and "4", the mask is 5 and the result
     * is fifteen zeros followed by "5". An empty list gives length zeros.
     */
    public static String getHexConstraint(List<String> types, int length) {
        String hexConstraint = "";
        long setup_code = 0l;
        for (String s : types) {
            // The same length argument serves as the radix here and as the output width below. A
            // string with a digit that is invalid in that radix throws NumberFormatException.
            setup_code = setup_code | Long.parseLong(s, length);
        }
        String setup_hex_code = Long.toHexString(setup_code);
        for (int i = length; i > setup_hex_code.length(); i--) {
            hexConstraint = hexConstraint + "0";
        }
        hexConstraint = hexConstraint + setup_hex_code;
        return hexConstraint;
    }

    /**
     * The cast cuts off the fraction. For example, 110 dp at density 2.625 is 288.75 px, which
     * becomes 288.
     */
    public static int convertDpToPx (int valueInDp) {
        return (int)(valueInDp * Variables.BASE_ACTIVITY.getResources().getDisplayMetrics().density);
    }

    /**
     * Inverse of convertDpToPx without rounding; it reads the density from the same shared
     * activity.
     */
    public static float convertPxToDp (float valueInPx) {
        return valueInPx / Variables.BASE_ACTIVITY.getResources().getDisplayMetrics().density;
    }

    /**
     * Grows the view from the middle of its bottom edge. The radius hypot(width/2, height) is the
     * distance from that point to the top corners. For example, a 200x100 view starts at (100,
     * 100) and its radius reaches 141.4.
     */
    public static void revealView(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // API 21
            int cx = view.getWidth() / 2;
            int cy = view.getHeight();

            Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, (float) Math.hypot(cx, cy));
            view.setVisibility(View.VISIBLE);
            anim.start();
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reverse of revealView: the circle shrinks from the same bottom-centre point and the same
     * radius down to zero.
     */
    public static void unrevealView(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // API 21
            int cx = view.getWidth() / 2;
            int cy = view.getHeight();

            Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, (float) Math.hypot(cx, cy), 0);
            // INVISIBLE is set only when the animation ends; hiding the view earlier would leave
            // nothing to animate. INVISIBLE, not GONE, keeps the view's space in the layout.
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator anim) {
                    super.onAnimationEnd(anim);
                    view.setVisibility(View.INVISIBLE);
                }
            });
            anim.start();
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reverse-geocodes the place's coordinates on an AsyncTask worker thread. It then fills the
     * missing street, city, number and zip code on that same PlaceModel on the main thread. The
     * listener is called in every case, even when geocoding fails or finds nothing, and then
     * receives the place unchanged. AsyncTask.execute has to be called from the main thread.
     */
    public static void getAddressFromPlace(final Context context, PlaceModel place, ListenerAddFromPos listener) {
        AsyncTask<PlaceModel, Void, List<Address>> task = new AsyncTask<PlaceModel, Void, List<Address>>() {
            PlaceModel placeModel;

            @Override
            protected List<Address> doInBackground(PlaceModel... places) {
                // The place is kept in a field so onPostExecute can change the same object that
                // was passed to execute.
                placeModel = places[0];

                List<Address> addresses = null;
                Geocoder geocoder;
                geocoder = new Geocoder(context, Locale.getDefault());

                try {
                    // Asks for up to 5 candidates near the point. An I/O failure leaves addresses
                    // null, and onPostExecute then skips all filling.
                    addresses = geocoder.getFromLocation(placeModel.getLatitude(), placeModel.getLongitude(), 5);

                } catch (IOException ioException) {
                    // Catch network or other I/O problems.
                    ioException.printStackTrace();
                }

                return addresses;
            }

            @Override
            public void onPostExecute(List<Address> addresses) {
                // Only fill in the place when an address was found.
                if (addresses != null && addresses.size() > 0) {
                    Address address = addresses.get(0);

                    // A street that is already set is kept. Otherwise the thoroughfare is used,
                    // and when there is none, all address lines are joined with the system line
                    // separator.
                    if (placeModel.getStreet() == null) {
                        ArrayList<String> addressFragments = new ArrayList<String>();

                        if (address.getThoroughfare() != null) {
                            placeModel.setStreet(address.getThoroughfare());
                        } else {
                            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                                addressFragments.add(address.getAddressLine(i));
                            }
                            String strStreet = TextUtils.join(System.getProperty("line.separator"), addressFragments);
                            placeModel.setStreet(strStreet);
                        }
                    }

                    // City order: locality, then sublocality of the first result, then the first
                    // non-empty locality among all results. The last step can still give null.
                    if (address.getLocality() != null) {
                        placeModel.setCity(address.getLocality());
                    } else if (address.getSubLocality() != null) {
                        placeModel.setCity(address.getSubLocality());
                    } else {
                        placeModel.setCity(getCityFromAddresses(addresses));
                    }

                    // The street number and the zip code only overwrite the place's values when
                    // the geocoder supplies them; an empty number is ignored.
                    if (address.getSubThoroughfare() != null && !"".equals(address.getSubThoroughfare())) {
                        placeModel.setNumber(address.getSubThoroughfare());
                    }

                    if (address.getPostalCode() != null) {
                        placeModel.setZipCode(address.getPostalCode());
                    }
                }

                // Runs on the main thread after the place has been updated, so the listener can
                // touch views directly.
                listener.onResult(placeModel);
            }

            // Scans every candidate, not just the first, for a non-empty locality and returns null
            // when none has one.
            private String getCityFromAddresses(List<Address> addressList) {
                String city = null;
                if (addressList != null && addressList.size() > 0 ) {
                    for (Address ad : addressList) {
                        if (ad.getLocality() != null && ad.getLocality().length() > 0) {
                            city = ad.getLocality();
                            break;
                        }
                    }
                }
                return city;
            }
        };

        // Runs the task with the given place as its single parameter; the method returns at once
        // and the result arrives only through the listener.
        task.execute(place);
    }
}
