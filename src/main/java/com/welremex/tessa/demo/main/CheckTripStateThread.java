/*
 * Background poller that sends a read_bookings request for one reservation id every 20 seconds
 * until stopRunning is called, with the first request sent at once. CommandFragment.getInstance()
 * receives each response. Each round first writes the request body, tag, path and callback into
 * the shared Variables.LAST_* fields, then sends the request from those same fields.
 */
package com.welremex.tessa.demo.main;

import com.welremex.tessa.demo.components.VolleyHelper;
import com.welremex.tessa.demo.utils.Utils;
import com.welremex.tessa.demo.utils.Variables;

import java.util.HashMap;

import org.json.JSONObject;

public class CheckTripStateThread extends Thread {

    private String mId;
    private boolean run = true;

    public CheckTripStateThread(String id){
        mId = id;
    }

    @Override
    public void run() {
        Utils.logi("ReadBookings", "Thread Running");
        while (run){

            HashMap<String, Object> data = new HashMap<>();
            HashMap<String, Object> params  = new HashMap<>();
            params.put("id_reservation", mId);
            data.put("parameters", new JSONObject(params));

            Variables.LAST_DATA = data;
            Variables.LAST_TAG = "read_bookings";
            Variables.LAST_ADDRESS = "/booking/read_bookings.php";
            Variables.LAST_INTERFACE = CommandFragment.getInstance();

            VolleyHelper.jsonObjectRequest(Variables.LAST_DATA, Variables.LAST_TAG, Variables.LAST_ADDRESS, Variables.LAST_INTERFACE);

            try {
                Thread.sleep(20000);
            } catch (InterruptedException e) {
                // An interrupt only cuts the current sleep short. The loop goes on unless run has
                // been cleared.
                Utils.logi("ReadBookings", "Thread Interupted");
            }
        }
    }

    public void stopRunning(){
        // run is cleared before the interrupt, so the woken sleep falls through to a loop test
        // that now fails.
        run = false;
        interrupt();
    }
}
