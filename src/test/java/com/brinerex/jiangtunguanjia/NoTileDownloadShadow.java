package com.brinerex.jiangtunguanjia;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The map's tiles come from the internet, which a run here does not reach: osmdroid is told that
 * no network is there for its tile downloads, so the maps draw without tiles.
 */
@Implements(className = "org.osmdroid.tileprovider.modules.NetworkAvailabliltyCheck")
public class NoTileDownloadShadow {
    @Implementation
    protected boolean getNetworkAvailable() {
        // Always false, so osmdroid starts no tile downloads and no run waits on the network.
        return false;
    }
}
