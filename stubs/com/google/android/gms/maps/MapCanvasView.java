// Stand-in for the Google Maps SDK (com.google.android.gms.maps): the plain view of a
// SupportMapFragment. It draws a blank ground and the markers where the Projection puts them, and
// turns touches into map gestures: a finger moved beyond the touch slop pans the camera (when scroll
// gestures are enabled; the camera idles after the finger lifts); a press held for the long-press
// timeout on a draggable marker drags it until the finger lifts.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Unlike the real map view, it draws no tiles, labels or info windows and follows only one finger,
 * so pinch zoom, rotation, tilt and marker or map taps do nothing.
 */
final class MapCanvasView extends View {
    private final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downX, downY, lastX, lastY;
    private boolean moved;
    private Marker pressed, dragging;
    private Point pressedAt;
    private final Runnable startDrag = this::startDrag;

    MapCanvasView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setBackgroundColor(Color.rgb(236, 234, 228));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Projection projection = map.getProjection();
        for (Map.Entry<Marker, MarkerOptions> e : map.markers.entrySet()) {
            Rect r = bounds(projection, e.getKey(), e.getValue());
            Drawable icon = icon(e.getValue());
            int alpha = Math.round(e.getKey().getAlpha() * 255);
            if (icon != null) {
                icon.setBounds(r);
                icon.setAlpha(alpha);
                icon.draw(canvas);
            } else {
                // A marker without an icon shows as a red 24 dp circle (see bounds), not the real
                // SDK's default pin.
                paint.setColor(Color.RED);
                paint.setAlpha(alpha);
                canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), r.width() / 2f, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                pressed = draggableMarkerAt(x, y);
                if (pressed != null) {
                    pressedAt = map.getProjection().toScreenLocation(pressed.getPosition());
                    postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging != null) {
                    Point to = new Point(Math.round(pressedAt.x + x - downX), Math.round(pressedAt.y + y - downY));
                    map.markerDragged(dragging, map.getProjection().fromScreenLocation(to));
                    return true;
                }
                if (!moved && Math.hypot(x - downX, y - downY) > touchSlop) {
                    moved = true;
                    removeCallbacks(startDrag);
                }
                if (moved && map.getUiSettings().isScrollGesturesEnabled()) map.panBy(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(startDrag);
                if (dragging != null) map.markerDragEnded(dragging);
                else map.gestureEnded();
                dragging = pressed = null;
                return true;
            default:
                return true;
        }
    }

    private void startDrag() {
        dragging = pressed;
        map.markerDragStarted(dragging);
    }

    /** The topmost draggable marker whose image covers (x, y). */
    private Marker draggableMarkerAt(float x, float y) {
        Projection projection = map.getProjection();
        List<Map.Entry<Marker, MarkerOptions>> entries = new ArrayList<>(map.markers.entrySet());
        for (int i = entries.size() - 1; i >= 0; i--) {
            Marker m = entries.get(i).getKey();
            if (m.isDraggable() && bounds(projection, m, entries.get(i).getValue()).contains(Math.round(x), Math.round(y))) return m;
        }
        return null;
    }

    private Rect bounds(Projection projection, Marker marker, MarkerOptions options) {
        Point p = projection.toScreenLocation(marker.getPosition());
        Drawable icon = icon(options);
        float dp = getResources().getDisplayMetrics().density;
        int w = icon != null && icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : Math.round(24 * dp);
        int h = icon != null && icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : Math.round(24 * dp);
        int left = Math.round(p.x - options.getAnchorU() * w), top = Math.round(p.y - options.getAnchorV() * h);
        return new Rect(left, top, left + w, top + h);
    }

    private Drawable icon(MarkerOptions options) {
        return options.getIcon() == null ? null : getContext().getDrawable(options.getIcon().getResourceId()).mutate();
    }
}
