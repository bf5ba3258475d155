/*
 * Files a complaint as a new data object in the given space's complaints folder, under a name
 * chosen by the caller. The constructor only sets the type, path and complaint kind. create then
 * builds metadata from the kind's index and bWork, creates the object on the aqua thread pool and
 * posts the result to the Handler.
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

public class CourseHourComplaint extends aquaObject {

    public static final String META_TYPE = "type";

    public static final String META_BWORK = "bWork";

    private static Logger Log = Logger.getLogger(CourseHourComplaint.class);

    /**
     * Each kind pairs a label with the index stored in metadata, from 1 for political to 4 for
     * others.
     */
    public static enum complaint {
        political("政治", 1),
        sexy("色情", 2),
        harmful("不良", 3),
        others("其他", 4);

        private String name;
        private int index;

        private complaint(String name, int index) {
            this.name = name;
            this.index = index;
        }

        public String getName() {
            return name;
        }

        public int getIndex() {
            return index;
        }
    }

    public complaint complaintType = null;

    /**
     * Sent as bWork in the metadata; it stays 0 unless the caller sets it before create.
     */
    public int bWork = 0;

    public CourseHourComplaint(aqua Aqua, String spaceID, String objectName, complaint complaintType) {
        super(Aqua);
        objectType = "application/cdmi-object";
        this.complaintType = complaintType;
        parentURI = "/default/tif/spaces/" + spaceID + "/complaints/";
        this.objectName = objectName;
    }

    /**
     * Metadata is rebuilt on every call, and complaintType must be non-null because getIndex is
     * called on it. If a put fails, the partial metadata is still sent.
     */
    public void create(Handler h) {
        aqua.fixedThreadPool.execute(new MyRunnable(h) {

            @Override
            public void run() {
                try {
                    metadata = new JSONObject();
                    metadata.put(META_TYPE, complaintType.getIndex());
                    metadata.put(META_BWORK, bWork);
                } catch (JSONException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
                wHandler.sendMessage(createCDMIObject(null, metadata, true).toMessage());
            }
        });
    }

}
