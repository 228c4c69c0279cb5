/*
 * Builds a drawing path as two parallel growable arrays: one holds a command code per step, the
 * other a flat run of x,y coordinates that those commands consume in order. Move and line use one
 * pair, curve uses three pairs and close uses none. Each append method doubles whichever array is
 * full, writes its data and updates the current point (lastX/lastY). moveTo also records the
 * subpath start (firstX/firstY), which getBBox uses as its starting box. Readers must walk
 * getPathCmds and getPathPts together and stop at the size getters, because the arrays are usually
 * longer than the data.
 */
package com.qo.android.am.pdflib.pdf;

//------------------------------------------------------------------------
//
// GfxPath
//
//------------------------------------------------------------------------

/*
 * The subpaths are represented in array "pathCmds", with one element for
 * each path command. The coordinates used by the commands are stored
 * consecutively in array "pathPts".
 */
class GfxPath implements Cloneable
{
	/**
	 * Command codes stored in pathCmds; a reader advances through pathPts by 2, 2, 6 and 0 floats
	 * for move, line, curve and close respectively.
	 */
	static final int PATHMOVETO = 1;
	static final int PATHLINETO = 2;
	static final int PATHCURVETO = 3;
	static final int PATHCLOSE = 4;

	/**
	 * Only the first pathCmdsSize entries are valid; the getter returns this array itself, so
	 * callers must bound reads with getPathCmdsSize.
	 */
	private int[] pathCmds;
	/**
	 * Only the first pathPtsSize floats are valid, and they are handed out directly by getPathPts.
	 */
	private float[] pathPts;

	/**
	 * Capacities kept equal to the array lengths; every grow step doubles them.
	 */
	private int pathPtsBufSize, pathCmdsBufSize;
	private int pathPtsSize, pathCmdsSize;
	/**
	 * Start of the most recent subpath, set only by moveTo and used by getBBox as its starting
	 * box.
	 */
	private float firstX, firstY;
	/**
	 * Current point, updated by every command that appends coordinates; close leaves it unchanged.
	 */
	private float lastX = 0, lastY = 0;

	// create
	GfxPath()
	{
		firstY = 0;
		firstX = 0;
		lastX = lastY = 0;
		pathCmdsBufSize = 30; // initial command buffer size
		pathPtsBufSize = 100; // initial point buffer size
		pathCmds = new int[pathCmdsBufSize];
		pathPts = new float[pathPtsBufSize];
		pathPtsSize = 0;
		pathCmdsSize = 0;
	}

	// clear
	void clear()
	{
		// Only the counts are reset and the arrays are kept, so a reused path keeps its grown
		// capacity and the old data is overwritten as new commands arrive.
		firstX = firstY = 0;
		lastX = lastY = 0;
		pathCmdsSize = 0;
		pathPtsSize = 0;
	}

	public Object clone()
	{
		// The new path starts with capacities of 30 and 100; it reallocates only when the source
		// has grown past these, then copies just the valid prefix, so the clone never shares
		// arrays with this path.
		GfxPath newPath = new GfxPath();
		newPath.firstX = firstX;
		newPath.firstY = firstY;
		newPath.lastX = lastX;
		newPath.lastY = lastY;
		newPath.pathCmdsBufSize = pathCmdsBufSize;
		if (newPath.pathCmds.length < pathCmdsBufSize)
			newPath.pathCmds = new int[pathCmdsBufSize];
		System.arraycopy(pathCmds, 0, newPath.pathCmds, 0, pathCmdsSize);
		newPath.pathCmdsSize = pathCmdsSize;
		newPath.pathPtsBufSize = pathPtsBufSize;
		if (newPath.pathPts.length < pathPtsBufSize)
			newPath.pathPts = new float[pathPtsBufSize];
		System.arraycopy(pathPts, 0, newPath.pathPts, 0, pathPtsSize);
		newPath.pathPtsSize = pathPtsSize;
		return newPath;
	}

	// primitives
	void close()
	{
		int[] pcPtr;

		// A single slot is needed and doubling always frees at least one.
		if (pathCmdsBufSize < pathCmdsSize + 1)
		{
			pcPtr = new int[2 * pathCmdsBufSize];
			pathCmdsBufSize *= 2;
			System.arraycopy(pathCmds, 0, pcPtr, 0, pathCmdsSize);
			pathCmds = pcPtr;
		}
		pathCmds[pathCmdsSize++] = PATHCLOSE;
	}

	void curveTo(float x1, float y1, float x2, float y2, float x3, float y3)
	{

		int[] pcPtr;
		float[] ppPtr;

		if (pathCmdsBufSize < pathCmdsSize + 1)
		{
			pcPtr = new int[2 * pathCmdsBufSize];
			pathCmdsBufSize *= 2;
			System.arraycopy(pathCmds, 0, pcPtr, 0, pathCmdsSize);
			pathCmds = pcPtr;
		}
		pathCmds[pathCmdsSize++] = PATHCURVETO;

		// Doubling from a capacity of at least 100 always leaves room for the six floats: two
		// control points followed by the end point, which becomes the current point.
		if (pathPtsBufSize < pathPtsSize + 6)
		{
			ppPtr = new float[2 * pathPtsBufSize];
			pathPtsBufSize *= 2;
			System.arraycopy(pathPts, 0, ppPtr, 0, pathPtsSize);
			pathPts = ppPtr;
		}
		pathPts[pathPtsSize++] = x1;
		pathPts[pathPtsSize++] = y1;
		pathPts[pathPtsSize++] = x2;
		pathPts[pathPtsSize++] = y2;
		pathPts[pathPtsSize++] = x3;
		pathPts[pathPtsSize++] = y3;

		lastX = x3;
		lastY = y3;
	}

	/**
	 * Integer overload; the same steps, with coordinates widened to float when stored.
	 */
	void curveTo(int x1, int y1, int x2, int y2, int x3, int y3)
	{

		int[] pcPtr;
		float[] ppPtr;

		if (pathCmdsBufSize < pathCmdsSize + 1)
		{
			pcPtr = new int[2 * pathCmdsBufSize];
			pathCmdsBufSize *= 2;
			System.arraycopy(pathCmds, 0, pcPtr, 0, pathCmdsSize);
			pathCmds = pcPtr;
		}
		pathCmds[pathCmdsSize++] = PATHCURVETO;

		if (pathPtsBufSize < pathPtsSize + 6)
		{
			ppPtr = new float[2 * pathPtsBufSize];
			pathPtsBufSize *= 2;
			System.arraycopy(pathPts, 0, ppPtr, 0, pathPtsSize);
			pathPts = ppPtr;
		}
		pathPts[pathPtsSize++] = x1;
		pathPts[pathPtsSize++] = y1;
		pathPts[pathPtsSize++] = x2;
		pathPts[pathPtsSize++] = y2;
		pathPts[pathPtsSize++] = x3;
		pathPts[pathPtsSize++] = y3;

		lastX = x3;
		lastY = y3;
	}

	GfxBBox getBBox()
	{
		float maxX, minX, maxY, minY;
		float curX, curY;
		int curNum, curPt;
		curNum = 0;
		curPt = 0;
		// The box grows from the latest subpath start over each stored point; e.g. moveTo(10,5)
		// then lineTo(-2,8) gives (-2,5)-(10,8). The final int casts truncate toward zero, so -2.7
		// becomes -2.
		minX = maxX = firstX;
		minY = maxY = firstY;
		while (curNum < pathCmdsSize)
		{
			int partSize = 0;
			switch (pathCmds[curNum++])
			{
			case PATHCLOSE:
				partSize = 0;
				break;
			case PATHMOVETO:
				partSize = 1;
				break;
			case PATHLINETO:
				partSize = 1;
				break;
			case PATHCURVETO:
				// only the end point of a curve is taken into account
				partSize = 1;
				// Skips the two control points (four floats), so the loop below reads only the
				// curve's end pair.
				curPt += 4;
			}
			for (int j = 0; j < partSize; j++)
			{
				curX = pathPts[curPt++];
				curY = pathPts[curPt++];
				if (curX < minX)
					minX = curX;
				if (curX > maxX)
					maxX = curX;
				if (curY < minY)
					minY = curY;
				if (curY > maxY)
					maxY = curY;
			}
		}
		return new GfxBBox((int) minX, (int) minY, (int) maxX, (int) maxY);
	}

	// get info
	int getLastX()
	{
		// Truncated toward zero.
		return (int) lastX;
	}

	int getLastY()
	{
		return (int) lastY;

	}

	int[] getPathCmds()
	{
		return pathCmds;
	}

	int getPathCmdsSize()
	{
		return pathCmdsSize;
	}

	float[] getPathPts()
	{
		return pathPts;
	}

	int getPathPtsSize()
	{
		return pathPtsSize;
	}

	boolean isCurPt()
	{
		// Any stored command, even a lone moveTo, means a current point exists.
		return pathCmdsSize > 0;
	}

	boolean isPath()
	{
		// A lone moveTo does not count; at least one more command must follow it.
		return pathCmdsSize > 1;
	}

	void lineTo(float x, float y)
	{

		int[] pcPtr;
		float[] ppPtr;

		if (pathCmdsBufSize < pathCmdsSize + 3)
		{
			pcPtr = new int[2 * pathCmdsBufSize];
			pathCmdsBufSize *= 2;
			System.arraycopy(pathCmds, 0, pcPtr, 0, pathCmdsSize);
			pathCmds = pcPtr;
		}
		pathCmds[pathCmdsSize++] = PATHLINETO;

		// Two floats for the end point, which becomes the current point.
		if (pathPtsBufSize < pathPtsSize + 2)
		{
			ppPtr = new float[2 * pathPtsBufSize];
			pathPtsBufSize *= 2;
			System.arraycopy(pathPts, 0, ppPtr, 0, pathPtsSize);
			pathPts = ppPtr;
		}
		pathPts[pathPtsSize++] = x;
		pathPts[pathPtsSize++] = y;

		lastX = x;
		lastY = y;
	}

	void lineTo(int x, int y)
	{

		int[] pcPtr;
		float[] ppPtr;

		if (pathCmdsBufSize < pathCmdsSize + 3)
		{
			pcPtr = new int[2 * pathCmdsBufSize];
			pathCmdsBufSize *= 2;
			System.arraycopy(pathCmds, 0, pcPtr, 0, pathCmdsSize);
			pathCmds = pcPtr;
		}
		pathCmds[pathCmdsSize++] = PATHLINETO;

		if (pathPtsBufSize < pathPtsSize + 2)
		{
			ppPtr = new float[2 * pathPtsBufSize];
			pathPtsBufSize *= 2;
			System.arraycopy(pathPts, 0, ppPtr, 0, pathPtsSize);
			pathPts = ppPtr;
		}
		pathPts[pathPtsSize++] = x;
		pathPts[pathPtsSize++] = y;

		lastX = x;
		lastY = y;
	}

	void moveTo(float x, float y)
	{

		int[] pcPtr;
		float[] ppPtr;

		// Starts a new subpath: the point becomes both the subpath origin and the current point.
		lastX = x;
		firstX = x;
		lastY = y;
		firstY = y;
		if (pathCmdsBufSize < pathCmdsSize + 1)
		{
			pcPtr = new int[2 * pathCmdsBufSize];
			pathCmdsBufSize *= 2;
			System.arraycopy(pathCmds, 0, pcPtr, 0, pathCmdsSize);
			pathCmds = pcPtr;
		}
		pathCmds[pathCmdsSize++] = PATHMOVETO;
		if (pathPtsBufSize < pathPtsSize + 2)
		{
			ppPtr = new float[2 * pathPtsBufSize];
			pathPtsBufSize *= 2;
			System.arraycopy(pathPts, 0, ppPtr, 0, pathPtsSize);
			pathPts = ppPtr;
		}
		pathPts[pathPtsSize++] = x;
		pathPts[pathPtsSize++] = y;
	}

	/**
	 * Integer overload with the same steps; values are widened to float.
	 */
	void moveTo(int x, int y)
	{

		int[] pcPtr;
		float[] ppPtr;

		firstX = lastX = x;
		firstY = lastY = y;
		if (pathCmdsBufSize < pathCmdsSize + 1)
		{
			pcPtr = new int[2 * pathCmdsBufSize];
			pathCmdsBufSize *= 2;
			System.arraycopy(pathCmds, 0, pcPtr, 0, pathCmdsSize);
			pathCmds = pcPtr;
		}
		pathCmds[pathCmdsSize++] = PATHMOVETO;

		if (pathPtsBufSize < pathPtsSize + 2)
		{
			ppPtr = new float[2 * pathPtsBufSize];
			pathPtsBufSize *= 2;
			System.arraycopy(pathPts, 0, ppPtr, 0, pathPtsSize);
			pathPts = ppPtr;
		}
		pathPts[pathPtsSize++] = x;
		pathPts[pathPtsSize++] = y;
	}
}
