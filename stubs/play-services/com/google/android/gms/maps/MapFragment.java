// Stand-in for Google Play services, written for this project from what the app and
// android-maps-extensions call; it draws nothing.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

// A plain view; tests reach the stand-in map through getMap().
public class MapFragment extends Fragment {

    private GoogleMap mapa;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    public GoogleMap getMap() {
        if (mapa == null) {
            mapa = new GoogleMap();
        }
        return mapa;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(getMap());
    }
}
