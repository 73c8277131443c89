/*
 * Stand-in for the Google Maps renderer, which cannot run here: only the members the app calls.
 * The map's view: a plain field coloured by map type, the polylines and marker icons drawn at
 * their projected places, the open info window above its marker, and a tap on a marker passed to
 * the map.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

class PlainMapView extends FrameLayout {
    private static final int[] TYPE_COLOURS = {0xFFFFFFFF, 0xFFF2EFE6, 0xFF2F4F3A, 0xFFD9E8C8, 0xFF45604D};

    GoogleMap map;
    private View infoWindow;
    private Marker infoWindowMarker;

    PlainMapView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    void refresh() {
        requestLayout();
        invalidate();
    }

    void showInfoWindow(View window, Marker marker) {
        if (infoWindow != null) {
            removeView(infoWindow);
        }
        infoWindow = window;
        infoWindowMarker = marker;
        if (window != null) {
            if (window.getParent() != null) {
                ((ViewGroup) window.getParent()).removeView(window);
            }
            addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        refresh();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (infoWindow != null) {
            Point p = map.getProjection().toScreenLocation(infoWindowMarker.getPosition());
            int w = infoWindow.getMeasuredWidth();
            int bottomEdge = p.y - (int) (16 * getResources().getDisplayMetrics().density);
            infoWindow.layout(p.x - w / 2, bottomEdge - infoWindow.getMeasuredHeight(), p.x + w / 2, bottomEdge);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int type = map.getMapType();
        canvas.drawColor(TYPE_COLOURS[type >= 0 && type < TYPE_COLOURS.length ? type : 1]);
        Projection projection = map.getProjection();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline line : map.polylines) {
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            Point last = null;
            for (LatLng p : line.getPoints()) {
                Point next = projection.toScreenLocation(p);
                if (last != null) {
                    canvas.drawLine(last.x, last.y, next.x, next.y, paint);
                }
                last = next;
            }
        }
        for (Marker marker : map.markers) {
            Point p = projection.toScreenLocation(marker.getPosition());
            Bitmap icon = marker.getIcon();
            if (icon != null) {
                // Icons are centred on their position here, while the real map anchors a marker's
                // icon at its bottom centre by default.
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight() / 2f, null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a release within 24 dp of a marker acts, and the last-added marker is tested first;
        // drags do not pan or zoom the map as they do in the real one.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Projection projection = map.getProjection();
            float reach = 24 * getResources().getDisplayMetrics().density;
            for (int i = map.markers.size() - 1; i >= 0; i--) {
                Marker marker = map.markers.get(i);
                Point p = projection.toScreenLocation(marker.getPosition());
                if (Math.hypot(p.x - event.getX(), p.y - event.getY()) <= reach) {
                    map.tap(marker);
                    break;
                }
            }
        }
        return true;
    }
}
