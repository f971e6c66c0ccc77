package com.ixmeria;

import java.util.LinkedList;

/**
 * Convex polygon tested by separating axes. BuildEdges must run before PolygonCollision, which
 * reads the edge list.
 */
public class Polygon
{
  private LinkedList<Vector> mEdges;
  private LinkedList<Vector> mPoints;

  public Polygon(LinkedList<Vector> points)
  {
    mPoints = points;
  }

  /**
   * Edge i runs from point i to point i+1, and the last one wraps back to point 0. So n points
   * give n edges, and no points give no edges.
   */
  public void BuildEdges()
  {
    Vector p1;
    Vector p2;
    mEdges = new LinkedList<Vector>();
    for (int i = 0; i < mPoints.size(); i++)
    {
      // Get the current point

      p1 = mPoints.get(i);

      // Get the next point

      if (i + 1 >= mPoints.size())
      {
        p2 = mPoints.get(0);
      }
      else
      {
        p2 = mPoints.get(i + 1);
      }

      // Subtract the two to get the edge vector

      mEdges.add(new Vector(p2.getX() - p1.getX(), p2.getY() - p1.getY()));
    }
  }

  public LinkedList<Vector> getEdges()
  {
    return mEdges;
  }

  /**
   * Each edge normal of either polygon is used as an axis. Returns true as soon as one axis shows
   * a positive gap, and false when every axis overlaps or touches.
   */
  public static boolean PolygonCollision(Polygon a, Polygon b)
  {
    Vector edge;
    Vector normal;

    int edgeCountA = a.getEdges().size();
    int edgeCountB = b.getEdges().size();

    // Loop through all the edges of both polygons

    for (int edgeIndex = 0; edgeIndex < edgeCountA + edgeCountB; edgeIndex++)
    {
      if (edgeIndex < edgeCountA)
      {
        edge = a.getEdges().get(edgeIndex);
      }
      else
      {
        edge = b.getEdges().get(edgeIndex - edgeCountA);
      }

      // Get the normal of the edge

      normal = new Vector(-edge.getY(), edge.getX());

      // A zero-length edge has magnitude 0, so this axis is NaN. Every comparison with NaN is
      // false, so such an axis never returns true.
      Vector na = normal.getNormalized();
      // Seeding both ends from point 0 lets the loops use else-if. Each polygon needs at least one
      // point.
      double minA; double maxA = minA = na.DotProduct(a.getPoints().get(0));
      double minB; double maxB = minB = na.DotProduct(b.getPoints().get(0));

      double d;
      // Projects all the points of polygon A onto the normal and finds
      // the min and max values of those scalar projection

      for (int i = 0; i < a.getPoints().size(); i++)
      {
        d = na.DotProduct(a.getPoints().get(i));


        if (d < minA)
          minA = d;
        else if (d > maxA)
          maxA = d;

      }

      // Projects all the points of polygon B onto the normal and finds
      // the min and max values of those scalar projection

      for (int i = 0; i < b.getPoints().size(); i++)
      {
        d = na.DotProduct(b.getPoints().get(i));
        if (d < minB)
          minB = d;
        else if (d > maxB)
          maxB = d;

      }

      // Get the distance between the two polygons by their projections

      double distance = IntervalDistance(minA, maxA, minB, maxB);

      // If this distance is greater than 0 if means there is not a collision

      if (distance > 0)
      {
        return true;
      }

    }

    return false;
  }

  public LinkedList<Vector> getPoints()
  {
    return mPoints;
  }

  /**
   * Positive means the ranges are apart, zero means touching, negative means overlapping. For
   * example, [0,5] against [7,10] gives 2, and [0,5] against [3,8] gives -2.
   */
  private static double IntervalDistance(double minA, double maxA, double minB, double maxB)
  {
    if (minA < minB)
    {
      return minB - maxA;
    }
    else
    {
      return minA - maxB;
    }
  }
}
