/*
 * Translates path drawing commands, each given as a vector of integer arguments, into calls on an
 * android Path. The PointF passed alongside tracks the pen position after each command. The
 * absolute and arc commands overwrite it, the relative ones add to it, and the quarter-ellipse
 * commands read it as the start of their first arc, so every command must be applied in order with
 * the same PointF. Each method consumes its arguments in fixed-size groups of 2, 4, 6 or 8.
 * Vector.elementAt throws if the size is not a multiple of the group, or if a method that reads
 * the final pair gets an empty vector.
 */
package org.apache.poi.hslf.android;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.Vector;

public class PathHelper {

    /**
     * Starts a new contour at the first pair only; any further arguments are ignored.
     */
    public static void addPathM(Path path, PointF pathLatest, Vector<Integer> args) {
        final float x = args.elementAt(0);
        final float y = args.elementAt(1);
        path.moveTo(x, y);
        pathLatest.x = x;
        pathLatest.y = y;
    }

    /**
     * Draws a straight line to each absolute x,y pair in turn. The pen ends at the last pair, e.g.
     * args 0,0,5,5 leaves pathLatest at (5,5).
     */
    public static void addPathL(Path path, PointF pathLatest, Vector<Integer> args) {
        final int points = args.size();
        for (int i = 0; i < points; i += 2) {
            path.lineTo(args.elementAt(i), args.elementAt(i + 1));
        }
        // Reads the last pair after the loop, so an empty vector fails here with index -2.
        pathLatest.x = args.elementAt(args.size() - 2);
        pathLatest.y = args.elementAt(args.size() - 1);
    }

    /**
     * Each group of six is first control point, second control point and end point for one cubic
     * curve; the pen ends at the end point of the last curve.
     */
    public static void addPathC(Path path, PointF pathLatest, Vector<Integer> args) {
        final int points = args.size();
        for (int i = 0; i < points; i += 6) {
            path.cubicTo(args.elementAt(i), args.elementAt(i + 1), args.elementAt(i + 2), args.elementAt(i + 3),
                    args.elementAt(i + 4), args.elementAt(i + 5));
        }
        pathLatest.x = args.elementAt(args.size() - 2);
        pathLatest.y = args.elementAt(args.size() - 1);
    }

    /**
     * Relative moves: each pair shifts the current point without drawing. pathLatest sums the same
     * offsets, so it stays correct only if it already matched the path's current point.
     */
    public static void addPathT(Path path, PointF pathLatest, Vector<Integer> args) {
        final int points = args.size();
        for (int i = 0; i < points; i += 2) {
            final float x = args.elementAt(i);
            final float y = args.elementAt(i + 1);
            path.rMoveTo(x, y);
            pathLatest.x += x;
            pathLatest.y += y;
        }
    }

    /**
     * Relative lines; from (10,10), args 5,0,0,5 draw to (15,10) then (15,15) and leave pathLatest
     * at (15,15).
     */
    public static void addPathR(Path path, PointF pathLatest, Vector<Integer> args) {
        final int points = args.size();
        for (int i = 0; i < points; i += 2) {
            final float x = args.elementAt(i);
            final float y = args.elementAt(i + 1);
            path.rLineTo(x, y);
            pathLatest.x += x;
            pathLatest.y += y;
        }
    }

    /**
     * Relative cubics, each offset from the end of the previous segment; the pen moves by each
     * segment's final offset pair, the fifth and sixth values of its group.
     */
    public static void addPathV(Path path, PointF pathLatest, Vector<Integer> args) {
        final int points = args.size();
        for (int i = 0; i < points; i += 6) {
            path.rCubicTo(args.elementAt(i), args.elementAt(i + 1), args.elementAt(i + 2), args.elementAt(i + 3),
                    args.elementAt(i + 4), args.elementAt(i + 5));
            pathLatest.x += args.elementAt(i + 4);
            pathLatest.y += args.elementAt(i + 5);
        }
    }

    /**
     * Each group of six is centre x,y, half width, half height and two angles in degrees. An oval
     * is built from the centre and half sizes, and the arc is appended with a connecting line from
     * the current point since forceMoveTo is false.
     */
    public static void addPathAE(Path path, PointF pathLatest, Vector<Integer> args) {
        final int points = args.size();
        for (int i = 0; i < points; i += 6) {
            final float cx = args.elementAt(i);
            final float cy = args.elementAt(i + 1);
            final float hw = args.elementAt(i + 2);
            final float hh = args.elementAt(i + 3);
            // Both angles are negated before use, and the second goes into arcTo's sweep
            // parameter, so 0,90 becomes a start of 0 and a sweep of -90.
            final float startAngle = -args.elementAt(i + 4);
            final float endAngle = -args.elementAt(i + 5);
            final RectF oval = new RectF(cx - hw, cy - hh, cx + hw, cy + hh);
            path.arcTo(oval, startAngle, endAngle, false);
            // The pen is left at the ellipse centre, not at the end of the drawn arc.
            pathLatest.x = args.elementAt(i);
            pathLatest.y = args.elementAt(i + 1);
        }
    }

    /**
     * Same decoding as addPathAE, but the first arc (i == 0) starts a new contour instead of being
     * joined by a line; later arcs in the same call are joined.
     */
    public static void addPathAL(Path path, PointF pathLatest, Vector<Integer> args) {
        final int points = args.size();
        for (int i = 0; i < points; i += 6) {
            final float cx = args.elementAt(i);
            final float cy = args.elementAt(i + 1);
            final float hw = args.elementAt(i + 2);
            final float hh = args.elementAt(i + 3);
            final RectF oval = new RectF(cx - hw, cy - hh, cx + hw, cy + hh);
            final float startAngle = -args.elementAt(i + 4);
            final float endAngle = -args.elementAt(i + 5);
            final boolean forceMoveTo = (i == 0);
            path.arcTo(oval, startAngle, endAngle, forceMoveTo);
            pathLatest.x = args.elementAt(i);
            pathLatest.y = args.elementAt(i + 1);
        }
    }

    /**
     * Each group of eight is a bounding rectangle (left, top, right, bottom) followed by a start
     * point and an end point. The arc runs between the angles those points make with the
     * rectangle's centre, always with a sweep of zero or less.
     */
    public static void addPathAT(Path path, PointF pathLatest, Vector<Integer> args) {
        final int points = args.size();
        for (int i = 0; i < points; i += 8) {
            final float left, top, right, bottom, ellipseStartX, ellipseStartY, ellipseEndX, ellipseEndY;
            // Find the left, top (x1,y1) and bottom, right coordinated (x2,y2) of the rectangle
            left = args.elementAt(i);
            top = args.elementAt(i + 1);
            right = args.elementAt(i + 2);
            bottom = args.elementAt(i + 3);
            // Find the ellipse start point (x3,y3) and end point (x4,y4).
            ellipseStartX = args.elementAt(i + 4);
            ellipseStartY = args.elementAt(i + 5);
            ellipseEndX = args.elementAt(i + 6);
            ellipseEndY = args.elementAt(i + 7);

            final RectF oval = new RectF(left, top, right, bottom);
            // Scaling each offset from the centre by the half width and half height turns the
            // ellipse into a unit circle, so atan2 yields the ellipse angle; the points need only
            // lie on the right ray, not on the ellipse.
            float startAngle = (float) Math.toDegrees(Math.atan2((ellipseStartY - (top + bottom) / (float) 2) / ((bottom - top) / (float) 2),
                    (ellipseStartX - (left + right) / (float) 2) / ((right - left) / (float) 2)));
            float endAngle = (float) Math.toDegrees(Math.atan2((ellipseEndY - (top + bottom) / (float) 2) / ((bottom - top) / (float) 2),
                    (ellipseEndX - (left + right) / (float) 2) / ((right - left) / (float) 2)));
            if (startAngle < 0) {
                startAngle += 360;
            }
            if (endAngle < 0) {
                endAngle += 360;
            }
            // Both angles were first moved into 0 to 360, then the sweep is forced to be zero or
            // negative. In a 0,0,100,100 box, start (100,50) gives 0 and end (50,0) gives 270, so
            // the sweep 270 becomes -90; equal points give a sweep of 0.
            endAngle = endAngle - startAngle;
            if (endAngle > 0) {
                endAngle -= 360;
            }
            path.arcTo(oval, startAngle, endAngle, false);
            pathLatest.x = ellipseEndX;
            pathLatest.y = ellipseEndY;
        }
    }

    /**
     * Same as addPathAT except that the first arc starts a new contour.
     */
    public static void addPathAR(Path path, PointF pathLatest, Vector<Integer> args) {
        final int points = args.size();
        for (int i = 0; i < points; i += 8) {
            final float left, top, right, bottom, ellipseStartX, ellipseStartY, ellipseEndX, ellipseEndY;
            // Find the left, top (x1,y1) and bottom, right coordinated (x2,y2) of the rectangle
            left = args.elementAt(i);
            top = args.elementAt(i + 1);
            right = args.elementAt(i + 2);
            bottom = args.elementAt(i + 3);
            // Find the ellipse start point (x3,y3) and end point (x4,y4).
            ellipseStartX = args.elementAt(i + 4);
            ellipseStartY = args.elementAt(i + 5);
            ellipseEndX = args.elementAt(i + 6);
            ellipseEndY = args.elementAt(i + 7);

            final RectF oval = new RectF(left, top, right, bottom);
            float startAngle = (float) Math.toDegrees(Math.atan2((ellipseStartY - (top + bottom) / (float) 2) / ((bottom - top) / (float) 2),
                    (ellipseStartX - (left + right) / (float) 2) / ((right - left) / (float) 2)));
            float endAngle = (float) Math.toDegrees(Math.atan2((ellipseEndY - (top + bottom) / (float) 2) / ((bottom - top) / (float) 2),
                    (ellipseEndX - (left + right) / (float) 2) / ((right - left) / (float) 2)));
            if (startAngle < 0) {
                startAngle += 360;
            }
            if (endAngle < 0) {
                endAngle += 360;
            }
            endAngle = endAngle - startAngle;
            if (endAngle > 0) {
                endAngle -= 360;
            }
            path.arcTo(oval, startAngle, endAngle, (i == 0));
            pathLatest.x = ellipseEndX;
            pathLatest.y = ellipseEndY;
        }
    }

    /**
     * Same decoding as addPathAT, but the sweep is kept between 0 and 360, so the arc runs the
     * other way round.
     */
    public static void addPathWA(Path path, PointF pathLatest, Vector<Integer> args) {
        final int points = args.size();
        for (int i = 0; i < points; i += 8) {
            final float left, top, right, bottom, ellipseStartX, ellipseStartY, ellipseEndX, ellipseEndY;
            // Find the left, top (x1,y1) and bottom, right coordinated (x2,y2) of the rectangle
            left = args.elementAt(i);
            top = args.elementAt(i + 1);
            right = args.elementAt(i + 2);
            bottom = args.elementAt(i + 3);
            // Find the ellipse start point (x3,y3) and end point (x4,y4).
            ellipseStartX = args.elementAt(i + 4);
            ellipseStartY = args.elementAt(i + 5);
            ellipseEndX = args.elementAt(i + 6);
            ellipseEndY = args.elementAt(i + 7);

            final RectF oval = new RectF(left, top, right, bottom);
            float startAngle = (float) Math.toDegrees(Math.atan2((ellipseStartY - (top + bottom) / (float) 2) / ((bottom - top) / (float) 2),
                    (ellipseStartX - (left + right) / (float) 2) / ((right - left) / (float) 2)));
            float endAngle = (float) Math.toDegrees(Math.atan2((ellipseEndY - (top + bottom) / (float) 2) / ((bottom - top) / (float) 2),
                    (ellipseEndX - (left + right) / (float) 2) / ((right - left) / (float) 2)));
            if (startAngle < 0) {
                startAngle += 360;
            }
            if (endAngle < 0) {
                endAngle += 360;
            }
            endAngle = endAngle - startAngle;
            // In the 0,0,100,100 box with start (100,50) and end (50,0), the sweep stays 270; with
            // the points swapped it is -270 and becomes 90.
            if (endAngle < 0) {
                endAngle += 360;
            }
            path.arcTo(oval, startAngle, endAngle, false);
            pathLatest.x = ellipseEndX;
            pathLatest.y = ellipseEndY;
        }
    }

    /**
     * Same as addPathWA except that the first arc starts a new contour.
     */
    public static void addPathWR(Path path, PointF pathLatest, Vector<Integer> args) {
        final int points = args.size();
        for (int i = 0; i < points; i += 8) {
            final float left, top, right, bottom, ellipseStartX, ellipseStartY, ellipseEndX, ellipseEndY;
            // Find the left, top (x1,y1) and bottom, right coordinated (x2,y2) of the rectangle
            left = args.elementAt(i);
            top = args.elementAt(i + 1);
            right = args.elementAt(i + 2);
            bottom = args.elementAt(i + 3);
            // Find the ellipse start point (x3,y3) and end point (x4,y4).
            ellipseStartX = args.elementAt(i + 4);
            ellipseStartY = args.elementAt(i + 5);
            ellipseEndX = args.elementAt(i + 6);
            ellipseEndY = args.elementAt(i + 7);

            final RectF oval = new RectF(left, top, right, bottom);
            float startAngle = (float) Math.toDegrees(Math.atan2((ellipseStartY - (top + bottom) / (float) 2) / ((bottom - top) / (float) 2),
                    (ellipseStartX - (left + right) / (float) 2) / ((right - left) / (float) 2)));
            float endAngle = (float) Math.toDegrees(Math.atan2((ellipseEndY - (top + bottom) / (float) 2) / ((bottom - top) / (float) 2),
                    (ellipseEndX - (left + right) / (float) 2) / ((right - left) / (float) 2)));
            if (startAngle < 0) {
                startAngle += 360;
            }
            if (endAngle < 0) {
                endAngle += 360;
            }
            endAngle = endAngle - startAngle;
            if (endAngle < 0) {
                endAngle += 360;
            }
            path.arcTo(oval, startAngle, endAngle, i == 0);
            pathLatest.x = ellipseEndX;
            pathLatest.y = ellipseEndY;
        }
    }

    /**
     * Draws a quarter-ellipse arc from the current pen position to each x,y pair, with radii equal
     * to the horizontal and vertical distances between the two points. For each of the four
     * diagonal directions there are two oval placements. The else placement puts the start at the
     * top or bottom of the oval, so the arc leaves along x; the other puts it at the left or
     * right, so it leaves along y. The first pair always takes the else placement.
     */
    public static void addPathQX(Path path, PointF pathLatest, Vector<Integer> args) {
        float endX, endY, startX, startY, xr, yr;
        boolean firstArc = true;
        final int points = args.size();
        for (int i = 0; i < points; i += 2) {
            startX = pathLatest.x;
            endX = args.elementAt(i);
            startY = pathLatest.y;
            endY = args.elementAt(i + 1);
            xr = Math.abs(endX - startX);
            yr = Math.abs(endY - startY);
            // From (10,0) to (0,10) on the first pair, the else oval spans 0,0 to 20,20 and the
            // arc runs from 270 (top, the start) by -90 to 180 (left, the end).
            if ((startX > endX) && (startY < endY)) {
                if ((i > 0) && firstArc) {
                    final RectF oval = new RectF(endX - xr, startY - yr, startX, endY);
                    path.arcTo(oval, 0, 90);
                } else {
                    final RectF oval = new RectF(endX, startY, startX + xr, endY + yr);
                    path.arcTo(oval, 270, -90);
                }
                // firstArc is cleared only by the first pair, and only in this direction and its
                // mirror (x rising while y falls). Later pairs read it to pick their placement, so
                // the first segment's direction shapes the rest.
                if (i == 0) {
                    firstArc = false;
                }
            }
            if ((startX < endX) && (startY < endY)) {
                if ((i > 0) && !firstArc) {
                    final RectF oval = new RectF(startX, startY - yr, endX + xr, endY);
                    path.arcTo(oval, 180, -90);
                } else {
                    final RectF oval = new RectF(startX - xr, startY, endX, endY + yr);
                    path.arcTo(oval, 270, 90);
                }
            }
            if ((startX > endX) && (startY > endY)) {
                if ((i > 0) && !firstArc) {
                    final RectF oval = new RectF(endX - xr, endY, startX, startY + yr);
                    path.arcTo(oval, 0, -90);
                } else {
                    final RectF oval = new RectF(endX, endY - yr, startX + xr, startY);
                    path.arcTo(oval, 90, 90);
                }
            }
            if ((startX < endX) && (startY > endY)) {
                if ((i > 0) && firstArc) {
                    final RectF oval = new RectF(startX, endY, endX + xr, startY + yr);
                    path.arcTo(oval, 180, 90);
                } else {
                    final RectF oval = new RectF(startX - xr, endY - yr, endX, startY);
                    path.arcTo(oval, 90, -90);
                }
                if (i == 0) {
                    firstArc = false;
                }
            }
            // A pair sharing x or y with the current point matches no case and draws nothing, yet
            // the pen still moves there.
            pathLatest.x = endX;
            pathLatest.y = endY;
        }
    }

    /**
     * Mirror of addPathQX: the else placements put the start at the left or right of the oval, so
     * the first arc leaves along y. firstArc is cleared on the first pair by the two same-sign
     * directions instead. From (0,0) to (10,10) the first oval spans 0,-10 to 20,10 and runs from
     * 180 by -90 to 90.
     */
    public static void addPathQY(Path path, PointF pathLatest, Vector<Integer> args) {
        float endX, endY, startX, startY, xr, yr;
        boolean firstArc = true;
        final int points = args.size();
        for (int i = 0; i < points; i += 2) {
            startX = pathLatest.x;
            endX = args.elementAt(i);
            startY = pathLatest.y;
            endY = args.elementAt(i + 1);
            xr = Math.abs(endX - startX);
            yr = Math.abs(endY - startY);
            if ((startX > endX) && (startY < endY)) {
                if ((i > 0) && !firstArc) {
                    final RectF oval = new RectF(endX, startY, startX + xr, endY + yr);
                    path.arcTo(oval, 270, -90);
                } else {
                    final RectF oval = new RectF(endX - xr, startY - yr, startX, endY);
                    path.arcTo(oval, 0, 90);
                }
            }
            if ((startX < endX) && (startY < endY)) {
                if ((i > 0) && firstArc) {
                    final RectF oval = new RectF(startX - xr, startY, endX, endY + yr);
                    path.arcTo(oval, 270, 90);
                } else {
                    final RectF oval = new RectF(startX, startY - yr, endX + xr, endY);
                    path.arcTo(oval, 180, -90);
                }
                if (i == 0) {
                    firstArc = false;
                }
            }
            if ((startX > endX) && (startY > endY)) {
                if ((i > 0) && firstArc) {
                    final RectF oval = new RectF(endX, endY - yr, startX + xr, startY);
                    path.arcTo(oval, 90, 90);
                } else {
                    final RectF oval = new RectF(endX - xr, endY, startX, startY + yr);
                    path.arcTo(oval, 0, -90);
                }
                if (i == 0) {
                    firstArc = false;
                }
            }
            if ((startX < endX) && (startY > endY)) {
                if ((i > 0) && !firstArc) {
                    final RectF oval = new RectF(startX - xr, endY - yr, endX, startY);
                    path.arcTo(oval, 90, -90);
                } else {
                    final RectF oval = new RectF(startX, endY, endX + xr, startY + yr);
                    path.arcTo(oval, 180, 90);
                }
            }
            pathLatest.x = endX;
            pathLatest.y = endY;
        }
    }

    /**
     * Each group of four is a control point and an end point for one quadratic curve; the pen ends
     * at the last end point.
     */
    public static void addPathQB(Path path, PointF pathLatest, Vector<Integer> args) {
        final int points = args.size();
        for (int i = 0; i < points; i += 4) {
            final float x1 = args.elementAt(i);
            final float y1 = args.elementAt(i + 1);
            final float x2 = args.elementAt(i + 2);
            final float y2 = args.elementAt(i + 3);
            path.quadTo(x1, y1, x2, y2);
        }
        pathLatest.x = args.elementAt(args.size() - 2);
        pathLatest.y = args.elementAt(args.size() - 1);
    }
}
