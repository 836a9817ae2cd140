// Stand-in for Google Play services (maps): the callback a map fragment hands its map to.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap map);
}
