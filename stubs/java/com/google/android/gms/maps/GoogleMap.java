// Stand-in for Google Play services' map (the served library runs only inside Google Play services, a host program these machines lack): only the members this app calls.
package com.google.android.gms.maps;

import android.os.Handler;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * The map behind a MapView: it keeps the camera position. A camera move takes effect at once, and
 * the camera-idle listener hears of it on the next turn of the main loop, so a listener set right
 * after animateCamera still hears of that move; several moves in one turn give one idle call.
 */
public final class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final MapView mapView;
    private final Handler handler;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private OnCameraIdleListener onCameraIdleListener;
    private boolean idlePending;

    private final Runnable idle = new Runnable() {
        @Override
        public void run() {
            idlePending = false;
            if (onCameraIdleListener != null)
                onCameraIdleListener.onCameraIdle();
        }
    };

    GoogleMap(MapView mapView, Handler handler) {
        this.mapView = mapView;
        this.handler = handler;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The stand-in map has no location layer to show; the camera is moved by the caller.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void animateCamera(CameraUpdate update) {
        cameraPosition = new CameraPosition(update.target, update.zoom);
        mapView.invalidate();
        if (!idlePending) {
            idlePending = true;
            handler.post(idle);
        }
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }
}
