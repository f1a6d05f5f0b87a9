// Stand-in for AMap's RideRouteResult (AMap's route servers cannot be reached here): a type only, as only drive routes are planned.
package com.amap.api.services.route;

public class RideRouteResult {
}
