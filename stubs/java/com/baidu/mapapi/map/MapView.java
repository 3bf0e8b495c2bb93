// Stand-in for the Baidu map SDK (com.baidu.mapapi.map), which no registry serves: the map view.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Draws no tiles. Each marker is an ImageView child placed at its position (Web Mercator, centred
 * on the map status target) with the icon's bottom centre on the point; tapping it reaches the
 * map's OnMarkerClickListener.
 */
public class MapView extends FrameLayout {

    private final BaiduMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** The stand-in draws no zoom controls, so there is nothing to show or hide. */
    public void showZoomControls(boolean show) {
    }

    /** Nothing is rendered in the background, so there is nothing to resume. */
    public void onResume() {
    }

    /** Nothing is rendered in the background, so there is nothing to pause. */
    public void onPause() {
    }

    public void onDestroy() {
        removeAllViews();
        map.clear();
    }

    void addMarkerView(final Marker marker) {
        ImageView view = new ImageView(getContext());
        view.setImageBitmap(marker.getIcon().getBitmap());
        view.setTag(marker);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.onMarkerClick(marker);
            }
        });
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        MapStatus status = map.getMapStatus();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child.getTag() instanceof Marker)) {
                continue;
            }
            Marker marker = (Marker) child.getTag();
            double dx = 0;
            double dy = 0;
            if (status != null && status.target != null) {
                double world = 256 * getResources().getDisplayMetrics().density * Math.pow(2, status.zoom);
                dx = (marker.getPosition().longitude - status.target.longitude) / 360 * world;
                dy = (mercatorY(marker.getPosition().latitude) - mercatorY(status.target.latitude)) * world;
            }
            int x = (int) Math.round((right - left) / 2.0 + dx) - child.getMeasuredWidth() / 2;
            int y = (int) Math.round((bottom - top) / 2.0 + dy) - child.getMeasuredHeight();
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }

    /** Web Mercator y of a latitude, as a fraction of the world height (0 at the top). */
    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
