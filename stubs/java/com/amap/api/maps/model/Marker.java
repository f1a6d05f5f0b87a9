// Stand-in for AMap's Marker (AMap's native map renderer cannot run here): a marker kept in its map's memory with position, icon, rotation, visibility and z order.
package com.amap.api.maps.model;

import java.util.List;

public final class Marker {
    private final String id;
    private final List<Marker> owner;
    private LatLng position;
    private BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private boolean visible;
    private float rotateAngle;
    private float zIndex;

    /** The owner is the map's marker list; the marker adds itself and leaves it on destroy. */
    public Marker(String id, MarkerOptions options, List<Marker> owner) {
        this.id = id;
        this.owner = owner;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
        this.visible = options.isVisible();
        synchronized (owner) {
            owner.add(this);
        }
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Degrees, counter-clockwise, as the map draws the icon. */
    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    /** Raises this marker above every other marker of its map. */
    public void setToTop() {
        float top = zIndex;
        synchronized (owner) {
            for (Marker other : owner) {
                if (other != this && other.zIndex >= top) {
                    top = other.zIndex + 1;
                }
            }
        }
        zIndex = top;
    }

    /** Takes the marker off its map. */
    public void destroy() {
        synchronized (owner) {
            owner.remove(this);
        }
    }

    @Override
    public String toString() {
        return "Marker{" + id + " at " + position + (visible ? "" : ", hidden") + ", rotate " + rotateAngle
                + ", anchor " + anchorU + "/" + anchorV + ", icon " + (icon != null) + "}";
    }
}
