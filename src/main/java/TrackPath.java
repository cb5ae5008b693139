// Track geometry in 20.12 fixed point: centre path, boundary planes and floor triangles.
public final class TrackPath {
    /**
     * Cleared by checkCollision and set only by collideSegment on a hit; castRay never touches it.
     */
    boolean found;

    /**
     * Written by loadPathLength: the number of sharp turns counted along the path.
     */
    static int cornerCount;

    /**
     * projX and projY are static outputs shared by every instance; projectOntoSegment overwrites
     * them on each call and snapToPath leaves the closest point in them, so read them right after
     * the call.
     */
    static int projX;

    static int projY;

    /**
     * Set to the path arrays by snapToPath and findNearestPoint, alongside pointCount.
     */
    int[][] cachedPath;

    /**
     * Index of the triangle hitTriangle found, or -1 when no triangle contained the point.
     */
    int hitTri;

    /**
     * Parallel to the columns of sampleData; findSampleIndex maps an id to its column.
     */
    int[] sampleIds;

    /**
     * normalX and normalY hold rows 0 and 1 of the plane last hit by collideSegment or castRay.
     */
    int normalX;

    int normalY;

    int outerCount;

    /**
     * Seven rows by outerCount columns, one column per plane: rows 0 and 1 are the normal's x and
     * y, row 2 is the offset added to the dot product, rows 3 and 4 are a second axis with row 5
     * as its offset, and row 6 is the allowed extent along that axis. Rows 0 to 2 are negated on
     * load.
     */
    int[][] outerBounds;

    int pointCount;

    int pathCount;

    /**
     * Same seven-row layout as outerBounds, stored as read without negation.
     */
    int[][] innerBounds;

    int sampleCount;

    int innerCount;

    /**
     * Six float rows, one column per sample, in file order.
     */
    float[][] sampleData;

    int triCount;

    int[][] path;

    /**
     * Three rows of vertex indices into triVertices, one column per triangle; rows 0 and 2 are
     * swapped on load.
     */
    short[][] triIndices;

    /**
     * Four int rows per triangle; row 1 holds 16777216 divided by the stored value, which is a
     * 20.12 reciprocal, so a stored 8192 (2.0) becomes 2048 (0.5).
     */
    int[][] triAttrs;

    /**
     * Static loop length from loadPathLength in 20.12, including the closing segment back to the
     * first point.
     */
    static int totalLength;

    int nearestIdx;

    /**
     * The negative signed distance from collideSegment or the ray parameter from castRay, for the
     * last plane that passed the first test.
     */
    int lastDist;

    int vertexCount;

    /**
     * Rows 0, 1 and 2 hold vertex x, y and z; hitTriangle tests in the x-z plane using rows 0 and
     * 2.
     */
    int[][] triVertices;

    /**
     * Static start index of the segment snapToPath found closest; it keeps its old value when no
     * segment was within range.
     */
    static int nearestIndex;

    /**
     * Scans count planes from start2, wrapping past the end, and stops at the first plane the
     * point (x, y) lies behind within that plane's extent, recording its normal and setting found.
     */
    private boolean collideSegment(final int[][] planes, final int start2, final int count, final int x, final int y) {
        final int[] col0 = planes[0];
        final int[] col1 = planes[1];
        final int[] col2 = planes[2];
        final int[] col3 = planes[3];
        final int[] col4 = planes[4];
        final int[] col5 = planes[5];
        final int[] col6 = planes[6];
        final int length = col0.length;
        // start2 is wrapped once into [0, length), so with 50 planes -3 becomes 47 and 52 becomes
        // 2; a negative count overrides this and scans every plane from 0.
        int index = start2;
        if (start2 < 0) {
            index = index + length;
        }
        if (index >= length) {
            index = index - length;
        }
        int span = count;

        if (count < 0) {
            index = 0;
            span = length;
        }

        int cum = 0;
        while (cum < span) {
            if (index >= length) {
                index = index - length;
            }
            final int planeNx = col0[index];
            int planeNy;
            final int planeNz = col2[index];
            final int planeQx = col3[index];
            final int planeQy = col4[index];
            final int planeQz = col5[index];
            final int planeD = col6[index];
            planeNy = col1[index];
            // Signed distance n·p + d in 20.12: each product is widened to long and shifted down
            // 12 so that 4096 stays 1.0. Only negative results are candidates.
            long dst = (((long) planeNx * x) >> 12) + (((long) planeNy * y) >> 12) + planeNz;
            if (dst < 0L) {
                lastDist = (int) dst;
                // hx and hy move the point along the plane's normal by dst.
                final int hx = (int) (x + ((planeNx * dst) >> 12));
                final int hy = (int) (y + ((planeNy * dst) >> 12));
                // Position along the second axis minus its offset, which must fall in [0, row 6]
                // for the hit to count.
                final long dot1 = (((long) planeQx * hx) >> 12) + (((long) planeQy * hy) >> 12) - planeQz;
                if (dot1 >= 0L && dot1 <= planeD) {
                    final long dot2 = (((long) planeNx * hx) >> 12) + (((long) planeNy * hy) >> 12) + planeNz;
                    // The foot point must sit on the plane or at most 8.0 (32768 raw) behind it.
                    if (dot2 <= 0L && dot2 >= -32768L) {
                        normalX = planeNx;
                        normalY = planeNy;
                        found = true;
                        return true;
                    }
                }
            }
            ++cum;
            ++index;
        }
        return false;
    }

    /**
     * Tests the inner planes first and the outer ones only when no inner plane was hit; the result
     * and normalX/normalY come from whichever set hit first.
     */
    public final boolean checkCollision(final int x, final int y, final int start2, final int count) {
        found = false;
        if (!collideSegment(innerBounds, start2, count, x, y)) {
            collideSegment(outerBounds, start2, count, x, y);
        }
        return found;
    }

    /**
     * Reads only the point list of the "_p" resource (a count, then x and y ints per point) to set
     * the static totalLength and cornerCount.
     */
    public static final void loadPathLength(final String name) {
        int length = 0;
        try {
            byte[] data = ResourceUtil.instance.readResource(name + "_p");
            int pos = 0;
            int n = ResourceUtil.readUnsignedShort(data, 0);
            pos += 2;
            final int[][] p = new int[2][n];

            long lastDirX = 0L;
            long lastDirY = 0L;
            int runLength = 0;
            int corners = 0;
            int i = 0;
            while (i < n) {
                p[0][i] = ResourceUtil.readInt(data, pos);
                pos += 4;
                p[1][i] = ResourceUtil.readInt(data, pos);
                pos += 4;
                if (i > 0) {
                    long dx = p[0][i] - p[0][i - 1];
                    long dy = p[1][i] - p[1][i - 1];
                    long len2 = ((dx * dx) >> 12) + ((dy * dy) >> 12);
                    // The squared length is in 20.12, so scaling by 1/4096, taking a float square
                    // root and scaling back gives the length in 20.12. For dx 3.0 (12288) and dy
                    // 4.0 (16384), len2 is 102400 (25.0) and 20480 (5.0) is added.
                    length += (int) (Math.sqrt(len2 * (1.0F / 4096.0F)) * 4096.0D);
                    final long inv = FixedMath.invSqrtFixedLong(len2);
                    // The deltas are scaled by FixedMath.invSqrtFixedLong(len2) and shifted down
                    // 12 before being compared as directions.
                    dx *= inv;
                    dy *= inv;
                    final long dnx = dx >> 12;
                    final long dny = dy >> 12;
                    if (i > 1) {
                        // A dot product of consecutive directions below 4000 (about 0.977 in
                        // 20.12) counts a corner only after a nonzero run since the last corner,
                        // so two sharp turns in a row count once.
                        if (((dnx * lastDirX) >> 12) + ((dny * lastDirY) >> 12) < 4000L && runLength != 0) {
                            ++corners;
                            runLength = 0;
                        } else {
                            // The run adds up squared segment lengths; only whether it is zero is
                            // tested.
                            runLength = (int) (runLength + len2);
                        }
                    }
                    lastDirY = dny;
                    lastDirX = dnx;
                }
                ++i;
            }
            cornerCount = corners;
            // Adds the closing segment from the last point back to the first. With zero points,
            // p[0][-1] throws, which leaves totalLength and cornerCount at 0.
            long dist = p[0][n - 1] - p[0][0];
            long distY = p[1][n - 1] - p[1][0];
            dist = (int) (((dist * dist) >> 12) + ((distY * distY) >> 12));
            length += (int) (Math.sqrt(dist * (1.0F / 4096.0F)) * 4096.0D);
        } catch (Exception e) {
        }
        // This is outside the try, so a read that fails partway still stores whatever length was
        // summed before the failure.
        totalLength = length;
    }

    /**
     * Projects (px, py) onto the segment's direction and writes the point to the static projX and
     * projY. The position along the segment is clamped to [0, segment length], so a point beyond
     * (x2, y2) is clamped to that end.
     */
    private static void projectOntoSegment(final int x1, final int y1, final int x2, final int y2, final int px, final int py) {
        final int dx = px - x1;
        final int dy = py - y1;
        final int ex = x2 - x1;
        final int ey = y2 - y1;
        final int inv = FixedMath.invSqrtFixed((int) ((((long) ex * ex) >> 12) + (((long) ey * ey) >> 12)));
        final int dnx = (ex * inv) >> 12;
        final int dny = (ey * inv) >> 12;
        final int relx = x1 - x2;
        final int rely = y1 - y2;
        // Segment length in 20.12, using the same float square root as loadPathLength.
        final long segLen = (long) (Math.sqrt(((((long) relx * relx) >> 12) + (((long) rely * rely) >> 12)) * (1.0F / 4096.0F)) * 4096.0D);
        long proj = (int) ((((long) dnx * dx) >> 12) + (((long) dny * dy) >> 12));
        if (proj < 0L) {
            proj = 0L;
        }
        if (proj > segLen) {
            proj = segLen;
        }
        projX = (int) (x1 + ((dnx * proj) >> 12));
        projY = (int) (y1 + ((dny * proj) >> 12));
    }

    /**
     * Projects (x, y) onto each segment from point i to point i+1 and keeps the nearest
     * projection; the segment from the last point back to the first is not tried.
     */
    public final void snapToPath(final int x, final int y) {
        final int[][] pathData = path;
        final int n = pathCount;
        // 40960000 is a squared distance of 10000.0 in 20.12, that is 100.0 units; if no
        // projection is closer, projX/projY end up as (x, y) and nearestIndex keeps its old value.
        long bestDist = 40960000L;
        int bestPx = x;
        int bestPy = y;
        final int[] xs = pathData[0];
        final int[] ys = pathData[1];
        int i = 0;
        while (i < n - 1) {
            projectOntoSegment(xs[i], ys[i], xs[i + 1], ys[i + 1], x, y);
            final long dx = projX - x;
            final long dy = projY - y;
            final long d = ((dx * dx) >> 12) + ((dy * dy) >> 12);
            if (d < bestDist) {
                bestDist = d;
                bestPx = projX;
                bestPy = projY;
                nearestIndex = i;
            }
            ++i;
        }
        pointCount = n;
        cachedPath = pathData;
        // Needed because each projectOntoSegment call in the loop overwrote projX and projY.
        projX = bestPx;
        projY = bestPy;
    }

    /**
     * Linear scan that returns the first column with this id, so duplicates resolve to the
     * earliest one; returns -1 when the id is absent.
     */
    public final int findSampleIndex(final int id) {
        int i = 0;
        while (i < sampleCount) {
            if (sampleIds[i] == id) {
                return i;
            }
            ++i;
        }
        return -1;
    }

    /**
     * Finds the first triangle whose x-z footprint contains (px, py), with py compared against z.
     * It scans count triangles from start2 with wrap-around; a negative count scans all of them
     * from 0.
     */
    public final boolean hitTriangle(final int px, final int py, final int start2, final int count) {
        final int[][] verts = triVertices;
        final short[][] idx = triIndices;
        hitTri = -1;
        final int[] xs = verts[0];
        final int[] zs = verts[2];
        final short[] ia = idx[0];
        final short[] ib = idx[1];
        final short[] ic = idx[2];
        int index = start2;
        int n = count;
        // A negative start2 is raised by triCount once, and indices that reach triCount wrap to 0
        // inside the loop.
        if (start2 < 0) {
            index = index + triCount;
        }
        if (count < 0) {
            index = 0;
            n = triCount;
        }
        int cum = 0;
        while (cum < n) {
            if (index >= triCount) {
                index = 0;
            }
            final short vA = ia[index];
            final short vB = ib[index];
            final int ax = xs[vA];
            final int az = zs[vA];
            final int bx = xs[vB];
            final int bz = zs[vB];
            // 2D cross product of edge A→B with A→P in 20.12. All three edge tests must reach at
            // least 8 raw (about 0.002), so points on or just inside an edge miss, and only
            // triangles of one winding can report a hit.
            final int s1 = (int) ((((long) -(bz - az) * (px - ax)) >> 12) + (((long) (bx - ax) * (py - az)) >> 12));
            if (s1 >= 8) {
                final short vC = ic[index];
                final int cx = xs[vC];
                final int cz = zs[vC];
                final int s2 = (int) ((((long) -(cz - bz) * (px - bx)) >> 12) + (((long) (cx - bx) * (py - bz)) >> 12));
                if (s2 >= 8) {
                    final int s3 = (int) ((((long) -(az - cz) * (px - cx)) >> 12) + (((long) (ax - cx) * (py - cz)) >> 12));
                    if (s3 >= 8) {
                        hitTri = index;
                        break;
                    }
                }
            }
            ++cum;
            ++index;
        }
        return hitTri >= 0;
    }

    /**
     * Drops the loaded arrays; later calls that reach one of them throw NullPointerException until
     * the loaders run again.
     */
    public final void release() {
        path = null;
        outerBounds = null;
        sampleData = null;
        sampleIds = null;
        triVertices = null;
        triAttrs = null;
        triIndices = null;
    }

    /**
     * Casts the ray (ox, oy) + t·(dirX, dirY) against count planes from start2 and reports the
     * first plane it crosses with t from 0 to 10.0 that lies inside the plane's extent.
     */
    private boolean castRay(final int[][] planes, final int start2, final int count, final int dirX, final int dirY, final int ox, final int oy) {
        final int[] col0 = planes[0];
        final int[] col1 = planes[1];
        final int[] col2 = planes[2];
        final int[] col3 = planes[3];
        final int[] col4 = planes[4];
        final int[] col5 = planes[5];
        final int[] col6 = planes[6];
        final int length = col0.length;
        int start3 = start2;
        int span = count;
        if (count < 0) {
            start3 = 0;
            span = length;
        }
        int index = start3;
        if (start3 < 0) {
            index = index + length;
        }
        if (index >= length) {
            index = index - length;
        }
        int cum = 0;
        while (cum < span) {
            try {
                if (index >= length) {
                    index = 0;
                }
                final int planeNx = col0[index];
                int planeNy;
                final int planeNz = col2[index];
                final int planeQx = col3[index];
                final int planeQy = col4[index];
                final int planeQz = col5[index];
                final int planeD = col6[index];
                // Positive only when the ray heads against the plane's normal, so planes
                // approached from behind are skipped.
                final int denom = ((planeNx * -dirX) >> 12) + ((planeNy = col1[index]) * -dirY >> 12);
                if (denom > 0) {
                    // t = -(n·o + d) / (n·dir), scaled by 4096 to stay in 20.12. For n (4096, 0),
                    // d 0, o (2.0, 0) and dir (-1.0, 0), -(8192 << 12) / -4096 gives 8192, so t =
                    // 2.0 and the hit is at x = 0.
                    final long frac = -(int) ((((((long) planeNx * ox) >> 12) + (((long) planeNy * oy) >> 12) + planeNz) << 12) / ((planeNx * dirX >> 12) + (planeNy * dirY >> 12)));
                    if (frac >= 0L && frac <= 40960L) {
                        lastDist = (int) frac;
                        final int rx = (int) (ox + ((dirX * frac) >> 12));
                        final int ry = (int) (oy + ((dirY * frac) >> 12));
                        final long dot1 = (((long) planeQx * rx) >> 12) + (((long) planeQy * ry) >> 12) - planeQz;
                        if (dot1 >= 0L && dot1 <= planeD) {
                            normalX = planeNx;
                            normalY = planeNy;
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
            }
            ++cum;
            ++index;
        }
        return false;
    }

    /**
     * Inner planes are tried first; the outer set is tried only when no inner plane was hit.
     */
    final boolean checkRay(final int dirX, final int dirY, final int ox, final int oy, final int start2, final int count) {
        if (!castRay(innerBounds, start2, count, dirX, dirY, ox, oy)) {
            return castRay(outerBounds, start2, count, dirX, dirY, ox, oy);
        }
        return true;
    }

    /**
     * Reads "_t": vertex and triangle counts as unsigned shorts, then vertexCount x, y, z int
     * triples, then for each triangle three unsigned-short corner indices and four ints.
     */
    public final boolean loadTriangles(final String name) {
        try {
            byte[] data = ResourceUtil.instance.readResource(name + "_t");
            int pos = 0;
            vertexCount = ResourceUtil.readUnsignedShort(data, 0);
            pos += 2;
            triCount = ResourceUtil.readUnsignedShort(data, 2);
            pos += 2;
            triVertices = new int[3][vertexCount];
            triIndices = new short[3][triCount];
            triAttrs = new int[4][triCount];
            int vIdx = 0;
            int tIdx = 0;
            int vOffset = 0;
            // The inner loops consume every vertex and triangle in one pass, so the body runs once
            // when triCount is above 0 and vOffset is 0 for its indices; with no triangles, no
            // vertices are read.
            while (tIdx < triCount) {
                final int vc = vertexCount;
                final int nt = triCount;
                int v = 0;
                while (v < vc) {
                    triVertices[0][vIdx] = ResourceUtil.readInt(data, pos);
                    pos += 4;
                    triVertices[1][vIdx] = ResourceUtil.readInt(data, pos);
                    pos += 4;
                    triVertices[2][vIdx] = ResourceUtil.readInt(data, pos);
                    pos += 4;
                    ++vIdx;
                    ++v;
                }
                int c = 0;
                while (c < nt) {
                    int corner = 0;
                    int k = 0;
                    while (k < 3) {
                        triIndices[corner++][tIdx] = (short) (ResourceUtil.readUnsignedShort(data, pos) + vOffset);
                        pos += 2;
                        ++k;
                    }
                    // Swapping corners 0 and 2 reverses each triangle's winding, and hitTriangle's
                    // sign tests depend on that order.
                    final short tmp = triIndices[0][tIdx];
                    triIndices[0][tIdx] = triIndices[2][tIdx];
                    triIndices[2][tIdx] = tmp;
                    triAttrs[0][tIdx] = ResourceUtil.readInt(data, pos);
                    pos += 4;
                    // A stored zero makes this division throw into the handler, and the whole load
                    // then fails.
                    triAttrs[1][tIdx] = (int) (16777216L / ResourceUtil.readInt(data, pos));
                    pos += 4;
                    triAttrs[2][tIdx] = ResourceUtil.readInt(data, pos);
                    pos += 4;
                    triAttrs[3][tIdx] = ResourceUtil.readInt(data, pos);
                    pos += 4;
                    ++tIdx;
                    ++c;
                }
                vOffset += vc;
            }
            return true;
        } catch (Exception ex) {
            System.out.println("ERROR: can't load tris of " + name);
            return false;
        }
    }

    /**
     * Reads "_p": the point list, then the outer and the inner plane sets (a count, then seven
     * ints per plane), then the samples (a count, then an int id and six floats each). A failed
     * read returns false and keeps the fields read so far.
     */
    public final boolean loadPath(final String name) {
        try {
            byte[] data = ResourceUtil.instance.readResource(name + "_p");
            int pos = 0;
            pathCount = ResourceUtil.readUnsignedShort(data, 0);
            pos += 2;
            path = new int[2][pathCount];
            int i = 0;
            while (i < pathCount) {
                path[0][i] = ResourceUtil.readInt(data, pos);
                pos += 4;
                path[1][i] = ResourceUtil.readInt(data, pos);
                pos += 4;
                if (i > 0) {
                    final int dx = path[0][i] - path[0][i - 1];
                    final int dy = path[0][i] - path[0][i - 1];
                    final int len2 = (int) ((((long) dx * dx) >> 12) + (((long) dy * dy) >> 12));
                    Math.sqrt(len2 * (1.0F / 4096.0F));
                }
                ++i;
            }
            final int dist = path[0][pathCount - 1] - path[0][0];
            final int distY = path[0][pathCount - 1] - path[0][0];
            final int dlen2 = (int) ((((long) dist * dist) >> 12) + (((long) distY * distY) >> 12));
            Math.sqrt(dlen2 * (1.0F / 4096.0F));
            outerCount = ResourceUtil.readUnsignedShort(data, pos);
            pos += 2;
            outerBounds = new int[7][outerCount];
            int j = 0;
            while (j < outerCount) {
                int k = 0;
                while (k < 7) {
                    outerBounds[k][j] = ResourceUtil.readInt(data, pos);
                    pos += 4;
                    ++k;
                }
                // Negating the normal and offset of each outer plane flips which side counts as
                // behind in collideSegment and which ray direction passes castRay's sign test.
                outerBounds[0][j] = -outerBounds[0][j];
                outerBounds[1][j] = -outerBounds[1][j];
                outerBounds[2][j] = -outerBounds[2][j];
                ++j;
            }
            innerCount = ResourceUtil.readUnsignedShort(data, pos);
            pos += 2;
            innerBounds = new int[7][innerCount];
            int l = 0;
            while (l < innerCount) {
                int k = 0;
                while (k < 7) {
                    innerBounds[k][l] = ResourceUtil.readInt(data, pos);
                    pos += 4;
                    ++k;
                }
                ++l;
            }
            sampleCount = ResourceUtil.readUnsignedShort(data, pos);
            pos += 2;
            sampleData = new float[6][sampleCount];
            sampleIds = new int[sampleCount];
            int m = 0;
            while (m < sampleCount) {
                sampleIds[m] = ResourceUtil.readInt(data, pos);
                pos += 4;
                int k = 0;
                while (k < 6) {
                    sampleData[k][m] = ResourceUtil.readFloat(data, pos);
                    pos += 4;
                    ++k;
                }
                ++m;
            }
            return true;
        } catch (Exception ex) {
            System.out.println("ERROR: can't load path of " + name);
            return false;
        }
    }

    /**
     * Finds the nearest path vertex by squared distance, wrapping around the path. A negative
     * count scans the whole path.
     */
    public final boolean findNearestPoint(final int x, final int y, final int start2, final int count) {
        long bestDist = 0L;
        int bestIdx = 0;
        final int[][] pathData = path;
        final int[] xs = pathData[0];
        final int[] ys = pathData[1];
        final int n = xs.length;
        int index = start2;
        int span = count;
        if (count < 0) {
            index = 0;
            span = n;
        } else {
            // start2 is wrapped once, so with 40 points 45 becomes 5 and -2 becomes 38; an empty
            // path throws on the first xs read.
            if (index >= n) {
                index = index - n;
            }
            if (index < 0) {
                index = index + n;
            }
        }
        // Seeding with the start point and replacing it only on a strictly smaller distance keeps
        // the earliest point on ties.
        final int dx0 = xs[index] - x;
        final int dy0 = ys[index] - y;
        bestDist = (((long) dx0 * dx0) >> 12) + (((long) dy0 * dy0) >> 12);
        bestIdx = index;
        int cum = 0;
        while (cum < span) {
            final int dx = xs[index] - x;
            final int dy = ys[index] - y;
            final long d = (((long) dx * dx) >> 12) + (((long) dy * dy) >> 12);
            if (bestDist > d) {
                bestDist = d;
                bestIdx = index;
            }
            ++index;
            if (index >= n) {
                index = 0;
            }
            ++cum;
        }
        if (bestIdx >= 0) {
            // Results go to nearestIdx, with pointCount and cachedPath set as in snapToPath.
            nearestIdx = bestIdx;
            pointCount = n;
            cachedPath = pathData;
            return true;
        }
        return false;
    }
}
