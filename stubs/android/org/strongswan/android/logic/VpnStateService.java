/*
 * Stand-in for strongSwan's org.strongswan.android.logic.VpnStateService (the strongSwan Android
 * library is not served): the bound service that holds the state of the IKEv2 VPN and tells its
 * listeners of every change. A VPN engine is a device, so this stand-in does no tunnelling: it
 * takes the profile VpnProfileControlActivity starts, checks it, and goes DISABLED -> CONNECTING
 * -> CONNECTED (or reports an error), and DISCONNECTING -> DISABLED on disconnect().
 * Listeners are called on the main thread, reading getState()/getErrorState() at that time.
 */
package org.strongswan.android.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.utils.traffic.ITrafficSpeedListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStateService extends Service {
    public enum State {
        DISABLED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
    }

    public enum ErrorState {
        NO_ERROR,
        AUTH_FAILED,
        LOOKUP_FAILED,
    }

    /** Told of every change of state or error state. */
    public interface VpnStateListener {
        void stateChanged();
    }

    public class LocalBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<VpnStateListener> listeners = new CopyOnWriteArrayList<>();
    private final List<ITrafficSpeedListener> trafficListeners = new CopyOnWriteArrayList<>();

    private volatile State state = State.DISABLED;
    private volatile ErrorState errorState = ErrorState.NO_ERROR;
    private volatile VpnProfile profile;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void registerListener(VpnStateListener listener, ITrafficSpeedListener trafficListener) {
        listeners.add(listener);
        if (trafficListener != null) {
            trafficListeners.add(trafficListener);
        }
    }

    public State getState() {
        return state;
    }

    public ErrorState getErrorState() {
        return errorState;
    }

    /**
     * Brings the profile up: CONNECTING at once, then CONNECTED; a profile without a gateway
     * reports LOOKUP_FAILED, one without EAP credentials AUTH_FAILED (the state stays CONNECTING
     * until the error is answered with disconnect()).
     */
    public void connect(VpnProfile newProfile) {
        handler.post(() -> {
            profile = newProfile;
            errorState = ErrorState.NO_ERROR;
            setState(State.CONNECTING);
            if (isBlank(newProfile.getGateway())) {
                setError(ErrorState.LOOKUP_FAILED);
            } else if (isBlank(newProfile.getUsername()) || newProfile.getPassword() == null) {
                setError(ErrorState.AUTH_FAILED);
            } else {
                handler.post(() -> {
                    // a disconnect() or another connect() in between wins
                    if (state == State.CONNECTING && profile == newProfile) {
                        setState(State.CONNECTED);
                    }
                });
            }
        });
    }

    /** Takes the VPN down; nothing happens when it is already down. */
    public void disconnect() {
        handler.post(() -> {
            if (state == State.CONNECTING || state == State.CONNECTED) {
                setState(State.DISCONNECTING);
                setState(State.DISABLED);
            }
        });
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void setState(State newState) {
        if (state != newState) {
            state = newState;
            notifyListeners();
        }
    }

    private void setError(ErrorState newError) {
        if (errorState != newError) {
            errorState = newError;
            notifyListeners();
        }
    }

    private void notifyListeners() {
        for (VpnStateListener listener : listeners) {
            listener.stateChanged();
        }
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
