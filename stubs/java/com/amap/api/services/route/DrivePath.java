// Stand-in for AMap's DrivePath (AMap's route servers cannot be reached here): the steps of one planned drive and their total length.
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

public class DrivePath {
    private final List<DriveStep> steps;
    private final float distance;

    DrivePath(List<DriveStep> steps) {
        this.steps = new ArrayList<>(steps);
        float total = 0;
        for (DriveStep step : steps) {
            total += step.getDistance();
        }
        this.distance = total;
    }

    public List<DriveStep> getSteps() {
        return steps;
    }

    /** Metres. */
    public float getDistance() {
        return distance;
    }
}
