// Stand-in for the Places SDK for Android (com.google.android.libraries.places.api.model): an area
// autocomplete results should favour.
package com.google.android.libraries.places.api.model;

public interface LocationBias {
}
