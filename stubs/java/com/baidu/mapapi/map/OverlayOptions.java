// Stand-in for the Baidu map SDK (com.baidu.mapapi.map), which no registry serves: what to draw on a map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    /** Makes the overlay from the options as they are now. */
    abstract Overlay createOverlay();
}
