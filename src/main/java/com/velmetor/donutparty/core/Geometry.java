/*
 * Static math helpers and shared easing curves for animation. lerp blends two points.
 * BezierInterpolate builds a cubic Bezier point through three rounds of lerp over static scratch
 * vectors. Distance gives the straight-line gap between two points. Because the scratch vectors
 * are shared, BezierInterpolate must not run on two threads at once.
 */
package com.velmetor.donutparty.core;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;

public class Geometry
{
    public static final float PI_2 = (float) Math.PI / 2;

    /**
     * Scratch vectors reused by every BezierInterpolate call, so no allocation happens per call.
     */
    private static Vector2 sAb = new Vector2();
    private static Vector2 sBc = new Vector2();
    private static Vector2 sCd = new Vector2();
    private static Vector2 sAbbc = new Vector2();
    private static Vector2 sBccd = new Vector2();

    public static final Interpolation.Elastic bouncyElasticOut = new Interpolation.ElasticOut(2, 7.5f, 6, 1.0955f);
    public static final Interpolation.Elastic gentleElastic = new Interpolation.Elastic(3, 8, 6, 1.0955f);
    public static final Interpolation.Elastic gentleElasticIn = new Interpolation.ElasticIn(3.25f, 11, 6, 1.0955f);
    public static final Interpolation.Elastic gentleElasticOut = new Interpolation.ElasticOut(3.25f, 11, 6, 1.0955f);
    public static final Interpolation.Elastic gentlerElasticIn = new Interpolation.ElasticIn(5, 9.5f, 6, 1.0955f);
    public static final Interpolation.Elastic gentlerElasticOut = new Interpolation.ElasticOut(5, 7.5f, 6, 1.0955f);
    public static final Interpolation.Elastic gentlestElasticOut = new Interpolation.ElasticOut(7.5f, 7.5f, 6, 1.0955f);

    public static final Interpolation.SwingIn gentleSwingIn = new Interpolation.SwingIn(0.5f);
    public static final Interpolation gentleSwingOut = new Interpolation.SwingOut(1.25f);

    /**
     * t is not clamped: 0 gives a, 1 gives b, and values outside 0 to 1 extrapolate along the
     * line.
     */
    public static void lerp(Vector2 dest, Vector2 a, Vector2 b, float t)
    {
        dest.x = a.x + ((b.x-a.x) * t);
        dest.y = a.y + ((b.y-a.y) * t);
    }

    /**
     * dest is written only in the last step, after a to d have been read, so dest may be the same
     * object as one of them.
     */
    public static void BezierInterpolate(Vector2 dest, Vector2 a, Vector2 b, Vector2 c, Vector2 d, float t)
    {
        lerp(sAb, a, b, t);
        lerp(sBc, b, c, t);
        lerp(sCd, c, d, t);

        lerp(sAbbc, sAb, sBc, t);
        lerp(sBccd, sBc, sCd, t);

        lerp(dest, sAbbc, sBccd, t);
    }

    /**
     * Example: from 0,0 to 3,4 gives sqrt(9 + 16) = 5.
     */
    public static float Distance(float x1, float y1, float x2, float y2)
    {
        return (float)Math.sqrt(Math.pow(x1-x2, 2) + Math.pow(y1-y2, 2));
    }
}
