/*
 * Nested Gson model walked through getters: getDistance().getRows(), then a row's getElements(),
 * then an element's getDistance() or getDuration() followed by getValue(). The path side runs
 * getDirection().getRoutes(), then a route's getOverviewPolyline().getPoints(). Each level is a
 * plain getter over a private field with no default, so any level absent from the JSON comes back
 * null and needs a check before the next step.
 */
package com.talmeto.models.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One leg: a distance matrix (rows of elements with distance and duration values) and the
 * directions (routes with an encoded overview polyline).
 */
public class DistanceAndPath {

    @SerializedName("distance")
    private Matrix distance;

    @SerializedName("direction")
    private Direction direction;

    public Matrix getDistance() {
        return distance;
    }

    public Direction getDirection() {
        return direction;
    }

    public static class Matrix {

        @SerializedName("rows")
        private List<Row> rows;

        public List<Row> getRows() {
            return rows;
        }
    }

    public static class Row {

        @SerializedName("elements")
        private List<Element> elements;

        public List<Element> getElements() {
            return elements;
        }
    }

    public static class Element {

        @SerializedName("distance")
        private Value distance;

        @SerializedName("duration")
        private Value duration;

        public Value getDistance() {
            return distance;
        }

        public Value getDuration() {
            return duration;
        }
    }

    /**
     * Metres for a distance, seconds for a duration.
     */
    public static class Value {

        /**
         * Boxed Integer, so a missing value is null and unboxing it throws.
         */
        @SerializedName("value")
        private Integer value;

        public Integer getValue() {
            return value;
        }
    }

    public static class Direction {

        @SerializedName("routes")
        private List<Route> routes;

        public List<Route> getRoutes() {
            return routes;
        }
    }

    public static class Route {

        @SerializedName("overview_polyline")
        private Polyline overviewPolyline;

        public Polyline getOverviewPolyline() {
            return overviewPolyline;
        }
    }

    public static class Polyline {

        /**
         * Still encoded, so it must be decoded into coordinates before it can be drawn.
         */
        @SerializedName("points")
        private String points;

        public String getPoints() {
            return points;
        }
    }
}
