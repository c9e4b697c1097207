/*
 * Stand-in for strongSwan's org.strongswan.android.data.VpnProfileDataSource (the strongSwan
 * Android library is not served): keeps the VPN profiles in an SQLite database through Android's
 * own API, values always passed as parameters. VpnProfileControlActivity looks a profile up by its
 * UUID to start it.
 *
 * Loading this class also registers the "LocalCertificateStore" KeyStore (see
 * LocalCertificateKeyStoreProvider): the library has no Application of its own here to do it at
 * start, and the app creates the profile store before it stores any server certificate.
 */
package org.strongswan.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.strongswan.android.security.LocalCertificateKeyStoreProvider;

import java.util.UUID;

public class VpnProfileDataSource {
    private static final String DATABASE_NAME = "vpn_profiles.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "profiles";

    private static final String COL_ID = "_id";
    private static final String COL_UUID = "uuid";
    private static final String COL_NAME = "name";
    private static final String COL_GATEWAY = "gateway";
    private static final String COL_VPN_TYPE = "vpn_type";
    private static final String COL_USERNAME = "username";
    private static final String COL_PASSWORD = "password";

    private static final String[] COLUMNS = {
        COL_ID, COL_UUID, COL_NAME, COL_GATEWAY, COL_VPN_TYPE, COL_USERNAME, COL_PASSWORD
    };

    static {
        LocalCertificateKeyStoreProvider.register();
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " ("
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_UUID + " TEXT NOT NULL UNIQUE, "
                + COL_NAME + " TEXT, "
                + COL_GATEWAY + " TEXT NOT NULL, "
                + COL_VPN_TYPE + " TEXT NOT NULL, "
                + COL_USERNAME + " TEXT, "
                + COL_PASSWORD + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private final Context context;
    private Helper helper;
    private SQLiteDatabase db;

    public VpnProfileDataSource(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    /** Opens the database, creating it on first use. */
    public synchronized VpnProfileDataSource open() {
        if (helper == null) {
            helper = new Helper(context);
            db = helper.getWritableDatabase();
        }
        return this;
    }

    public synchronized void close() {
        if (helper != null) {
            helper.close();
            helper = null;
            db = null;
        }
    }

    /** Stores the profile and sets its row id; null if it could not be stored. */
    public synchronized VpnProfile insertProfile(VpnProfile profile) {
        ContentValues values = new ContentValues();
        values.put(COL_UUID, profile.getUUID().toString());
        values.put(COL_NAME, profile.getName());
        values.put(COL_GATEWAY, profile.getGateway());
        values.put(COL_VPN_TYPE, profile.getVpnType().name());
        values.put(COL_USERNAME, profile.getUsername());
        values.put(COL_PASSWORD, profile.getPassword());
        long id = db.insert(TABLE, null, values);
        if (id == -1) {
            return null;
        }
        profile.setId(id);
        return profile;
    }

    /** The stored profile with this UUID, or null. */
    public synchronized VpnProfile getVpnProfile(UUID uuid) {
        try (Cursor c = db.query(TABLE, COLUMNS, COL_UUID + " = ?",
                new String[]{uuid.toString()}, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            VpnProfile profile = new VpnProfile();
            profile.setId(c.getLong(c.getColumnIndexOrThrow(COL_ID)));
            profile.setUUID(UUID.fromString(c.getString(c.getColumnIndexOrThrow(COL_UUID))));
            profile.setName(c.getString(c.getColumnIndexOrThrow(COL_NAME)));
            profile.setGateway(c.getString(c.getColumnIndexOrThrow(COL_GATEWAY)));
            profile.setVpnType(VpnType.valueOf(c.getString(c.getColumnIndexOrThrow(COL_VPN_TYPE))));
            profile.setUsername(c.getString(c.getColumnIndexOrThrow(COL_USERNAME)));
            profile.setPassword(c.getString(c.getColumnIndexOrThrow(COL_PASSWORD)));
            return profile;
        }
    }
}
