package com.brinerex.jiangtunguanjia.map;

import android.util.Log;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.IStyledTileSource;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

public class GoogleMapsTileSource extends OnlineTileSourceBase implements
        IStyledTileSource<Integer> {
    boolean isStandard = false;

    public GoogleMapsTileSource(String aName, int aZoomMinLevel,
                                int aZoomMaxLevel, int aTileSizePixels, String aImageFilenameEnding,
                                String[] aBaseUrl) {
        super(aName, aZoomMinLevel, aZoomMaxLevel, aTileSizePixels,
                aImageFilenameEnding, aBaseUrl);
    }

    public GoogleMapsTileSource(String aName, int aZoomMinLevel,
                                int aZoomMaxLevel, int aTileSizePixels, String aImageFilenameEnding,
                                String[] aBaseUrl, boolean isStandard) {
        this(aName, aZoomMinLevel, aZoomMaxLevel, aTileSizePixels,
                aImageFilenameEnding, aBaseUrl);
        this.isStandard = isStandard;
    }

    @Override
    public String getTileURLString(MapTile aTile) {
        String tileUrl = getUrl(aTile.getX(), aTile.getY(), aTile.getZoomLevel());
        Log.i("baseUrl", tileUrl);
        return tileUrl;
    }

    int mtIndex = 0;

    /**
     * mtIndex advances before it is used and goes back to 0 after 3. The hosts therefore cycle
     * mt1, mt2, mt3, mt0, and so on. This shared counter is also changed on every tile request, from
     * several download threads, so it is advanced under the lock.
     */
    private synchronized String getUrl(int x, int y, int z) {
        // rotate through the mt0..mt3 tile hosts
        if (mtIndex == 3) {
            mtIndex = 0;
        } else {
            mtIndex++;
        }
        // The standard flag picks the lyrs=m layer at scale 2. Without it, tiles use the lyrs=y
        // layer.
        if (isStandard) {
            return "http://mt" + mtIndex + ".google.cn/vt/lyrs=m&hl=zh-CN&gl=cn&scale=2&x=" + x + "&y=" + y + "&z=" + z;
        }
        // From zoom 20 upward the lyrs=y layer is requested at scale 1 instead of 2.
        if (z >= 20) {
            return "http://mt" + mtIndex + ".google.cn/vt/lyrs=y&hl=zh-CN&gl=cn&scale=1&x=" + x + "&y=" + y + "&z="
                    + z;
        }
        return "http://mt" + mtIndex + ".google.cn/vt/lyrs=y&hl=zh-CN&gl=cn&scale=2&x=" + x + "&y=" + y + "&z=" + z;

    }

    @Override
    public Integer getStyle() {
        return null;
    }

    @Override
    public void setStyle(Integer style) {
    }

    public void setStyle(String style) {

    }

}
