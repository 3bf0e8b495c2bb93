// Stand-in for the Baidu map SDK (com.baidu.mapapi.map), which no registry serves: something drawn on a map.
package com.baidu.mapapi.map;

public abstract class Overlay {

    private final int zIndex;

    Overlay(int zIndex) {
        this.zIndex = zIndex;
    }

    public int getZIndex() {
        return zIndex;
    }
}
