/*
 * Represents a book stored as a data object. Its value holds a JSON "chapters" array, and its
 * metadata holds the name, vendor, organization and current chapter. setByJSONObject parses both
 * parts. get(Handler) fetches the book online on the shared thread pool and reports success or
 * failure through the handler.
 */
package com.syterix.mydatatif.aquatif;

import android.os.Handler;
import android.os.Message;

import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.mydatatif.MyDataTifDefaultValue;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Book extends aquaObject {
    private static Logger Log = Logger.getLogger(Book.class);

    public static final String META_BOOK_NAME = "book_name";
    public static final String META_BOOK_VENDOR_NAME = "book_vendor_name";
    public static final String META_BOOK_ORGNIZATION = "book_orgnization";
    public static final String META_BOOK_CURRENT_CHAPTER = "book_current_chapter";


    public static final String[] needFields = {META_BOOK_NAME, META_BOOK_VENDOR_NAME, META_BOOK_ORGNIZATION, META_BOOK_CURRENT_CHAPTER};
    public String name = null;
    public String vendorName = null;
    public String orgnization = null;
    public String currentChapter = null;

    /**
     * Rebuilt in setByJSONObject whenever the value has a "chapters" key.
     */
    public ArrayList<chapter> chapters = new ArrayList<chapter>();

    /**
     * The other two constructors chain here, so every Book has the same type, needValue flag and
     * needed fields.
     */
    public Book(aqua paqua) {
        super(paqua);
        objectType = "application/cdmi-object";
        needValue = true;
        setNeedMetadatas(needFields);
    }

    /**
     * Sets the name and the book root folder, then starts a background fetch with no handler.
     */
    public Book(aqua paqua, String bookName) {
        this(paqua);
        objectName = bookName;
        parentURI = MyDataTifDefaultValue.bookRootFolderPath;
        get(null);
    }

    public Book(aqua paqua, JSONObject jsonObject) {
        this(paqua);
        setByJSONObject(jsonObject);
    }

    @Override
    public boolean setByJSONObject(JSONObject jsonObject) {
        boolean r = super.setByJSONObject(jsonObject);
        if (r && null != jsonObject) {
            try {
                // The value is parsed as JSON. Invalid JSON throws, and since the metadata reads
                // share this try, they are skipped too.
                if (null != value && value.length() > 0) {
                    JSONObject valueObject = new JSONObject(value);
                    if (valueObject.has("chapters")) {
                        JSONArray chaptersArray = valueObject.getJSONArray("chapters");
                        // Cleared only when the key is present; otherwise the earlier chapters
                        // stay.
                        chapters.clear();
                        // Index 0 is skipped, e.g. three entries give chapters from indexes 1 and
                        // 2, and a single entry gives none.
                        if (chaptersArray.length() > 1) {
                            for (int i = 1; i < chaptersArray.length(); i++) {
                                chapters.add(new chapter(chaptersArray.getJSONObject(i)));
                            }
                        }
                    }
                }
                if (null != metadata) {
                    if (metadata.has(META_BOOK_NAME) && !metadata.isNull(META_BOOK_NAME)) {
                        name = metadata.getString(META_BOOK_NAME);
                    }
                    if (metadata.has(META_BOOK_VENDOR_NAME) && !metadata.isNull(META_BOOK_VENDOR_NAME)) {
                        vendorName = metadata.getString(META_BOOK_VENDOR_NAME);
                    }
                    if (metadata.has(META_BOOK_ORGNIZATION) && !metadata.isNull(META_BOOK_ORGNIZATION)) {
                        orgnization = metadata.getString(META_BOOK_ORGNIZATION);
                    }
                    if (metadata.has(META_BOOK_CURRENT_CHAPTER) && !metadata.isNull(META_BOOK_CURRENT_CHAPTER)) {
                        currentChapter = metadata.getString(META_BOOK_CURRENT_CHAPTER);
                    }
                }
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
        }
        return r;
    }

    /**
     * Runs on aqua.fixedThreadPool and does an online fetch; the message's what is 0 on success
     * and 1 on failure, sent to wHandler.
     */
    public void get(final Handler handler) {
        aqua.fixedThreadPool.execute(new MyRunnable(handler) {
            @Override
            public void run() {
                Message msg = new Message();
                XHResult result = Book.this.get(Book.this.setPathAndName(null), true);
                if (result.isSuccess()) {
                    msg.what = 0;
                } else {
                    msg.what = 1;
                }
                wHandler.sendMessage(msg);
            }
        });
    }

    @Override
    protected void finalize() throws Throwable {
        chapters.clear();
        super.finalize();
    }

    /**
     * One entry from the book's chapters array; missing keys keep null, 0 and 0.
     */
    public static class chapter {
        public String name = null;
        // 0不可见，1可见，默认为0（不可见）
        public int bView = 0;
        // 0否，1是
        public int bCurrent = 0;

        public chapter(JSONObject jsonObject) {
            if (null != jsonObject) {
                try {
                    if (jsonObject.has("name") && !jsonObject.isNull("name")) {
                        name = jsonObject.getString("name");
                    }
                    if (jsonObject.has("bView") && !jsonObject.isNull("bView")) {
                        // A non-numeric bView throws, which also skips reading bCurrent.
                        bView = jsonObject.getInt("bView");
                    }
                    if (jsonObject.has("bCurrent") && !jsonObject.isNull("bCurrent")) {
                        bCurrent = jsonObject.getInt("bCurrent");
                    }
                } catch (JSONException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
            }
        }
    }
}
