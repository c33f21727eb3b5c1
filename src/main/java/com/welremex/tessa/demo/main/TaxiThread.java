/*
 * Polls the server every 20 seconds for the booking tied to one mobile id until stopRunning is
 * called. Each request goes through VolleyHelper with CommandFragment's shared instance as the
 * receiver.
 */
package com.welremex.tessa.demo.main;

import com.welremex.tessa.demo.components.VolleyHelper;
import com.welremex.tessa.demo.utils.Utils;
import com.welremex.tessa.demo.utils.Variables;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TaxiThread extends Thread {
    /**
     * Loop flag, cleared only by stopRunning.
     */
    private boolean run = true;
    private String mReference;

    public TaxiThread (String sId){
        // For an id of 42, the reference is mob/42/1.
        mReference = "mob/"+sId+"/1";
    }
    public void run(){
        Utils.logi("ReadMobile", "Thread Running");
        while(run) {
            HashMap<String, Object> data = new HashMap<>();
            Map<String, Object> map = new HashMap<>();
            map.put("reference", mReference);

            data.put("parameters", new JSONObject(map));
            // Each round overwrites the shared Variables request fields with this request before
            // sending it.
            Variables.LAST_DATA = data;
            Variables.LAST_TAG = "read_mobile";
            Variables.LAST_ADDRESS = "/booking/read_mobile";
            Variables.LAST_INTERFACE = CommandFragment.getInstance();
            VolleyHelper.jsonObjectRequest(Variables.LAST_DATA, Variables.LAST_TAG, Variables.LAST_ADDRESS, Variables.LAST_INTERFACE);
            try
            {
                // 20000 ms, that is 20 seconds between requests.
                Thread.sleep(20000);
            }
            catch(InterruptedException e)
            {
                Utils.logi("ReadMobile", "Thread Interupted");
            }
        }
    }

    public void stopRunning() {
        run = false;
        // The interrupt cuts the sleep short; because run is already false, the loop ends after
        // the catch logs, without sending another request.
        this.interrupt();
    }
}
