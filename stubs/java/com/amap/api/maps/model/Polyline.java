// Stand-in for AMap's Polyline (AMap's native map renderer cannot run here): a line kept in its map's memory.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> owner;
    private final List<LatLng> points;
    private final int color;
    private final float width;

    /** The owner is the map's line list; the line adds itself and leaves it on remove. */
    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.owner = owner;
        this.points = new ArrayList<>(options.getPoints());
        this.color = options.getColor();
        this.width = options.getWidth();
        synchronized (owner) {
            owner.add(this);
        }
    }

    public void remove() {
        synchronized (owner) {
            owner.remove(this);
        }
    }

    @Override
    public String toString() {
        return "Polyline{" + points.size() + " points, color " + Integer.toHexString(color) + ", width " + width + "}";
    }
}
