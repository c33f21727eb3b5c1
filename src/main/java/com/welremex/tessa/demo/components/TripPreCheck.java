/*
 * Checks a trip's start place before the trip request is handed to CommandFragment. If the start
 * is not a point of interest, has no street number and the poi_list preference is off, it shows
 * MorePrecisionDialog; otherwise it posts at once. A typed number is stored on the start place. A
 * picked nearby place is first resolved to an address through Utils.getAddressFromPlace and then
 * replaces the start. Each path ends in post, which converts the places to maps and passes the end
 * place only when one was given.
 */
package com.welremex.tessa.demo.components;

import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.main.CommandFragment;
import com.welremex.tessa.demo.main.ListenerAddFromPos;
import com.welremex.tessa.demo.model.PlaceModel;
import com.welremex.tessa.demo.utils.Utils;

import java.util.HashMap;

public class TripPreCheck {

    private CommandFragment commandFragment;
    private PlaceModel placeStart;
    private PlaceModel placeEnd;

    private MorePrecisionDialog.MorePrecisionInterface morePrecision = new MorePrecisionDialog.MorePrecisionInterface() {
        @Override
        public void onFinish(PlaceModel place, String number) {
            // Both values null means the dialog was closed without a choice; the error is reported
            // and no trip request is sent.
            if(place == null && number == null){
                commandFragment.errorHappend();
            }
            if(number != null){
                placeStart.setNumber(number);
                if(isThereADestination)
                    post(true);
                else
                    post(false);
            }
            if(place != null){
                Utils.getAddressFromPlace(commandFragment.getContext(), place, listenerAddFromPos);
            }
        }
    };

    private ListenerAddFromPos listenerAddFromPos = new ListenerAddFromPos() {
        @Override
        public void onResult(PlaceModel place) {
            placeStart = place;
            if(isThereADestination)
                post(true);
            else
                post(false);
        }
    };

    public TripPreCheck(CommandFragment c, PlaceModel pStart){
        commandFragment = c;
        placeStart = pStart;
        search();
    }

    public TripPreCheck(CommandFragment c, PlaceModel pStart, PlaceModel pEnd){
        commandFragment = c;
        isThereADestination = true;
        placeStart = pStart;
        placeEnd = pEnd;
        search();
    }

    /**
     * Field initializers run before constructor bodies, so the true set in the two-place
     * constructor is not overwritten by this false.
     */
    private boolean isThereADestination = false;

    private void search(){
        // Constructing the dialog already starts its nearby search, even when the dialog is never
        // shown.
        MorePrecisionDialog dialog = new MorePrecisionDialog(commandFragment, placeStart.getLatitude(), placeStart.getLongitude(), morePrecision);
        Utils.loge("TripPreCheck", "isPOI = "+placeStart.isPOI()+" number = "+placeStart.getNumber());
        if(!placeStart.isPOI() && (placeStart.getNumber() == null || placeStart.getNumber().equals(""))
                && !BaseActivity.mPreferences.getBoolean("poi_list", false)){
            dialog.show();
        }
        else{
            if(isThereADestination)
                post(true);
            else
                post(false);
        }
    }

    private void post(boolean isThereADestination){
        if(!isThereADestination)
            commandFragment.resquestTrip(placeToHashMap(placeStart), null);
        else
            commandFragment.resquestTrip(placeToHashMap(placeStart), placeToHashMap(placeEnd));
    }

    private HashMap<String, Object> placeToHashMap(PlaceModel place){

        HashMap<String, Object> p = new HashMap<>();

        p.put("latitude", place.getLatitude());
        p.put("longitude", place.getLongitude());
        p.put("city", place.getCity());
        // For the name Cafe and the street Main St, the address is "Cafe, Main St". With no name,
        // it is just the street.
        String aux = place.getName() != null ? place.getName()+", " : "";
        aux += place.getStreet();
        p.put("address", aux);
        if(place.getNumber() != null && !place.isPOI())
            p.put("street_number", place.getNumber());
        return p;
    }
}
