/*
 * Stand-in for strongSwan's org.strongswan.android.ui.VpnProfileControlActivity (the strongSwan
 * Android library is not served): the activity that starts a stored profile. For the action
 * START_PROFILE with the extra VPN_PROFILE_ID (the profile's UUID) it finds the profile in
 * VpnProfileDataSource and has VpnStateService bring it up; it shows nothing and finishes at once.
 */
package org.strongswan.android.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.logic.VpnStateService;

import java.util.UUID;

public class VpnProfileControlActivity extends Activity {
    public static final String START_PROFILE = "org.strongswan.android.action.START_PROFILE";
    public static final String EXTRA_VPN_PROFILE_ID = "org.strongswan.android.VPN_PROFILE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent == null || !START_PROFILE.equals(intent.getAction())) {
            return;
        }
        String id = intent.getStringExtra(EXTRA_VPN_PROFILE_ID);
        if (id == null) {
            return;
        }
        UUID uuid;
        try {
            uuid = UUID.fromString(id);
        } catch (IllegalArgumentException e) {
            return;
        }
        VpnProfileDataSource dataSource = new VpnProfileDataSource(this);
        dataSource.open();
        VpnProfile profile = dataSource.getVpnProfile(uuid);
        dataSource.close();
        if (profile != null) {
            startProfile(profile);
        }
    }

    /** Binds the state service from the application, as this activity finishes right away. */
    private void startProfile(VpnProfile profile) {
        Context app = getApplicationContext();
        app.bindService(new Intent(app, VpnStateService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service instanceof VpnStateService.LocalBinder) {
                    ((VpnStateService.LocalBinder) service).getService().connect(profile);
                }
                app.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }
}
