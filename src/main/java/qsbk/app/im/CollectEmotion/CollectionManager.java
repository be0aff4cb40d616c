/*
 * Stores and reads collected chat pictures in one user's IM database. getInstance keeps a single
 * manager and replaces it when asked for a different user id, so callers pass the current user
 * each time. add writes a row with the type, the used time and the picture as JSON. feachAll reads
 * all rows back into data objects, newest used time first.
 */
package qsbk.app.im.CollectEmotion;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.QsbkApp;
import qsbk.app.im.LatestUsedCollectionData;
import qsbk.app.im.datastore.DatabaseHelper;
import qsbk.app.im.datastore.DatabaseHelper.LatestUsedCollectionRow;

/**
 * A user's collected chat pictures, kept in the user's IM database, most recently used first.
 */
public class CollectionManager {

    private static CollectionManager sInstance;

    private final String mUid;

    private CollectionManager(String uid) {
        mUid = uid;
    }

    /**
     * Synchronized so two threads asking at once get the same manager. For example, asking for "a"
     * and then "b" builds two managers in turn; asking for "b" again returns the second.
     */
    public static synchronized CollectionManager getInstance(String uid) {
        if (sInstance == null || !TextUtils.equals(sInstance.mUid, uid)) {
            sInstance = new CollectionManager(uid);
        }
        return sInstance;
    }

    private DatabaseHelper db() {
        // Looked up on each call, for the user this manager was built for.
        return DatabaseHelper.getInstance(QsbkApp.mContext, mUid);
    }

    public void add(CollectImageDomain image) {
        LatestUsedCollectionData data = new LatestUsedCollectionData(image);
        ContentValues cv = new ContentValues();
        cv.put(LatestUsedCollectionRow._TYPE, data.type);
        cv.put(LatestUsedCollectionRow._USEDTIME, data.usedTime);
        cv.put(LatestUsedCollectionRow._DATA, data.dataToJson());
        // Each call inserts a new row, even for a picture already stored.
        db().insert(DatabaseHelper.TABLE_LATEST_USED_COLLECTION, null, cv);
    }

    public List<LatestUsedCollectionData> feachAll() {
        List<LatestUsedCollectionData> list = db().query(false, DatabaseHelper.TABLE_LATEST_USED_COLLECTION, null, null, null,
                null, null, LatestUsedCollectionRow._USEDTIME + " DESC", null, new DatabaseHelper.RowMapping<List<LatestUsedCollectionData>>() {
                    @Override
                    public List<LatestUsedCollectionData> map(Cursor cursor) {
                        List<LatestUsedCollectionData> rows = new ArrayList<>();
                        // Reads every row in order, looking columns up by name.
                        while (cursor.moveToNext()) {
                            LatestUsedCollectionData data = new LatestUsedCollectionData();
                            data.id = cursor.getLong(cursor.getColumnIndex(LatestUsedCollectionRow._ID));
                            data.type = cursor.getInt(cursor.getColumnIndex(LatestUsedCollectionRow._TYPE));
                            data.usedTime = cursor.getLong(cursor.getColumnIndex(LatestUsedCollectionRow._USEDTIME));
                            data.parseData(cursor.getString(cursor.getColumnIndex(LatestUsedCollectionRow._DATA)));
                            rows.add(data);
                        }
                        return rows;
                    }
                });
        // A null from the query becomes an empty list, so callers never get null.
        return list == null ? new ArrayList<LatestUsedCollectionData>() : list;
    }
}
