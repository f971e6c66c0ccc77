/*
 * Checks Polygon.PolygonCollision on axis-aligned squares made by square, whose edges BuildEdges
 * fills before any check. The expected answer is true only for a real gap: squares that overlap,
 * or touch along the edge x = 10, give false.
 */
package com.ixmeria;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Test;

/** PolygonCollision answers true when one separating axis shows a gap. */
public class PolygonTest {

	private static Polygon square(double x, double y, double side) {
		Polygon p = new Polygon(new LinkedList<Vector>(Arrays.asList(new Vector(x, y), new Vector(x + side, y),
				new Vector(x + side, y + side), new Vector(x, y + side))));
		p.BuildEdges();
		return p;
	}

	@Test
	public void separatingAxisFoundOnlyForAGap() {
		Polygon a = square(0, 0, 10);
		assertTrue(Polygon.PolygonCollision(a, square(15, 0, 10)));
		assertFalse(Polygon.PolygonCollision(a, square(5, 5, 10)));
		assertFalse(Polygon.PolygonCollision(a, square(10, 0, 10)));
	}
}
