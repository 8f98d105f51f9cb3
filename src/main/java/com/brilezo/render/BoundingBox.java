/*
 * Axis-aligned box kept as min and max corners, grown one point at a time by extend and tested
 * against rays by intersectRay. reset sets min to positive infinity and max to negative infinity,
 * so the first extended point becomes both corners.
 */
package com.brilezo.render;

import com.brilezo.c.render.Vector3;

public final class BoundingBox
{
	Vector3 min = new Vector3();
	Vector3 max = new Vector3();

	public BoundingBox()
	{
		reset();
	}

	/**
	 * Reads vertices as x,y,z triples; a length that is not a multiple of 3 throws on the last
	 * partial triple.
	 */
	public BoundingBox(float[] vertices)
	{
		this();
		for (int i = 0; i < vertices.length; i += 3)
		{
			extend(vertices[i], vertices[i + 1], vertices[i + 2]);
		}
	}

	/**
	 * Returns 0 when origin is inside the box, Float.POSITIVE_INFINITY on a miss, and otherwise
	 * the ray parameter of the entry point. Example: box (0,0,0) to (1,1,1), origin (-1,0.5,0.5),
	 * dir (2,0,0): x gives t=1 and lowest=0.5; y and z are in range and stay -1; plane 0 wins, and
	 * the hit point (0,0.5,0.5) lies within y and z, so 0.5 is returned.
	 */
	public final float intersectRay(Vector3 origin, Vector3 dir)
	{
		float tz = -1.0f;
		float lowest;
		float t;
		boolean inside;

		if (origin.x < min.x)
		{
			if ((t = min.x - origin.x) > dir.x)
			{
				return Float.POSITIVE_INFINITY;
			}
			lowest = t / dir.x;
			inside = false;
		}
		else if (origin.x > max.x)
		{
			if ((t = max.x - origin.x) < dir.x)
			{
				return Float.POSITIVE_INFINITY;
			}
			lowest = t / dir.x;
			inside = false;
		}
		else
		{
			lowest = -1.0f;
			inside = true;
		}

		float ty;
		if (origin.y < min.y)
		{
			if ((t = min.y - origin.y) > dir.y)
			{
				return Float.POSITIVE_INFINITY;
			}
			ty = t / dir.y;
			inside = false;
		}
		else if (origin.y > max.y)
		{
			if ((t = max.y - origin.y) < dir.y)
			{
				return Float.POSITIVE_INFINITY;
			}
			ty = t / dir.y;
			inside = false;
		}
		else
		{
			ty = -1.0f;
		}

		if (origin.z < min.z)
		{
			if ((t = min.z - origin.z) > dir.z)
			{
				return Float.POSITIVE_INFINITY;
			}
			tz = t / dir.z;
			inside = false;
		}
		else if (origin.z > max.z)
		{
			if ((t = max.z - origin.z) < dir.z)
			{
				return Float.POSITIVE_INFINITY;
			}
			tz = t / dir.z;
			inside = false;
		}

		if (inside)
		{
			return 0;
		}
		else
		{
			// pick the plane with the largest entry distance
			int whichPlane;
			if (ty > lowest)
			{
				lowest = ty;
				whichPlane = 1;
			}
			else
			{
				whichPlane = 0;
			}

			if (tz > lowest)
			{
				whichPlane = 2;
				lowest = tz;
			}

			// The entry point on the chosen plane must also lie inside the box on the other two
			// axes, or the ray passes beside the box.
			switch (whichPlane)
			{
				case 0:
				{
					if (((origin.z + lowest * dir.z) < min.z)
							|| ((origin.z + lowest * dir.z) > max.z))
					{
						return Float.POSITIVE_INFINITY;
					}
					else if (((origin.y + lowest * dir.y) < min.y)
							|| ((origin.y + lowest * dir.y) > max.y))
					{
						return Float.POSITIVE_INFINITY;
					}
					break;
				}
				case 1:
				{
					if (((origin.z + lowest * dir.z) < min.z)
							|| ((origin.z + lowest * dir.z) > max.z))
					{
						return Float.POSITIVE_INFINITY;
					}
					else if (((origin.x + lowest * dir.x) < min.x)
							|| ((origin.x + lowest * dir.x) > max.x))
					{
						return Float.POSITIVE_INFINITY;
					}
					break;
				}
				case 2:
				{
					if (((origin.y + lowest * dir.y) < min.y)
							|| ((origin.y + lowest * dir.y) > max.y))
					{
						return Float.POSITIVE_INFINITY;
					}
					else if (((origin.x + lowest * dir.x) < min.x)
							|| ((origin.x + lowest * dir.x) > max.x))
					{
						return Float.POSITIVE_INFINITY;
					}
					break;
				}
			}

			return lowest;
		}
	}

	public final void reset()
	{
		min.x = min.y = min.z = Float.POSITIVE_INFINITY;
		max.x = max.y = max.z = Float.NEGATIVE_INFINITY;
	}

	/**
	 * Each axis is tested on both sides, so after reset the first point sets min and max alike.
	 */
	public final void extend(float x, float y, float z)
	{
		if (x < min.x)
		{
			min.x = x;
		}
		if (x > max.x)
		{
			max.x = x;
		}

		if (y < min.y)
		{
			min.y = y;
		}
		if (y > max.y)
		{
			max.y = y;
		}

		if (z < min.z)
		{
			min.z = z;
		}
		if (z > max.z)
		{
			max.z = z;
		}
	}
}
