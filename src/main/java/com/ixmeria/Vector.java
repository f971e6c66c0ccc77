/*
 * Two-dimensional vector of doubles whose magnitude is computed once in the two-argument
 * constructor; the no-argument constructor leaves every field zero.
 */
package com.ixmeria;

public class Vector
{
  private double mX;
  private double mY;
  private double mMagnitude;

  public Vector(double x, double y)
  {
    mX = x;
    mY = y;
    mMagnitude = Math.sqrt((x * x) + (y * y));
  }
  
  public Vector()
  {
  }

  public double getX()
  {
    return mX;
  }

  public double getY()
  {
    return mY;
  }

  public double getMagnitude()
  {
    return mMagnitude;
  }

  public Vector getNormalized()
  {
    // A zero magnitude yields NaN components.
    return new Vector(mX / mMagnitude, mY / mMagnitude);
  }

  public double DotProduct(Vector vector)
  {
    return (mX * vector.getX()) + (mY * vector.getY());
  }
}
