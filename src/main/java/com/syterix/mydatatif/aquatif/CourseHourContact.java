/*
 * Creates a contact record as a data object in the given space's contacts folder, with only bWork
 * in its metadata. create builds that metadata and calls createCDMIObject on the aqua thread pool,
 * sending its result to the Handler as a message; it returns before the call finishes.
 */
package com.syterix.mydatatif.aquatif;

import android.os.Handler;

import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseHourContact extends aquaObject {

    public static final String META_BWORK = "bWork";

    private static Logger Log = Logger.getLogger(CourseHourContact.class);

    /**
     * Defaults to 0; set it before create to send another value.
     */
    public int bWork = 0;

    public CourseHourContact(aqua Aqua, String spaceID, String objectName) {
        super(Aqua);
        objectType = "application/cdmi-object";
        parentURI = "/default/tif/spaces/" + spaceID + "/contacts/";
        this.objectName = objectName;
    }

    public void create(Handler h) {
        aqua.fixedThreadPool.execute(new MyRunnable(h) {

            @Override
            public void run() {
                try {
                    metadata = new JSONObject();
                    metadata.put(META_BWORK, bWork);
                } catch (JSONException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
                wHandler.sendMessage(createCDMIObject(null, metadata, true).toMessage());
            }
        });
    }

}
