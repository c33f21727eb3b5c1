// Stand-in for the Places SDK for Android (com.google.android.libraries.places.api.model): one
// autocomplete suggestion. The given style is put on the parts of the text that matched the query.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

public final class AutocompletePrediction {
    private final String placeId, primaryText, secondaryText;
    private final int[] primaryMatches, secondaryMatches;

    /** Made by the stand-in PlacesClient; matches are (offset, length) pairs into each text. */
    public AutocompletePrediction(String placeId, String primaryText, int[] primaryMatches, String secondaryText, int[] secondaryMatches) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.primaryMatches = primaryMatches;
        this.secondaryText = secondaryText;
        this.secondaryMatches = secondaryMatches;
    }

    public String getPlaceId() {
        return placeId;
    }

    public SpannableString getPrimaryText(CharacterStyle style) {
        return styled(primaryText, primaryMatches, style);
    }

    public SpannableString getSecondaryText(CharacterStyle style) {
        return styled(secondaryText, secondaryMatches, style);
    }

    private static SpannableString styled(String text, int[] matches, CharacterStyle style) {
        SpannableString s = new SpannableString(text);
        for (int i = 0; style != null && i + 1 < matches.length; i += 2) {
            int start = Math.min(matches[i], text.length()), end = Math.min(matches[i] + matches[i + 1], text.length());
            s.setSpan(CharacterStyle.wrap(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }
}
