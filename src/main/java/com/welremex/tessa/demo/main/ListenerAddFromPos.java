/*
 * Callback that receives one PlaceModel as a result.
 */
package com.welremex.tessa.demo.main;

import com.welremex.tessa.demo.model.PlaceModel;

public interface ListenerAddFromPos {
    void onResult(PlaceModel placeModel);
}
