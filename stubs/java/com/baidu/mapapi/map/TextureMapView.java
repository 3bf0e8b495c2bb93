// Stand-in for the Baidu map SDK (com.baidu.mapapi.map), which no registry serves: the map view drawn on a texture.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;

/** Behaves as MapView; the stand-in draws no tiles on either. */
public class TextureMapView extends MapView {

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
