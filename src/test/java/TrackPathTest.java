/*
 * Loads the shipped track into a fresh TrackPath before each test and checks path loading,
 * triangle loading, the loop's length, wall collisions, rays, projection onto the path, the
 * nearest-point search, samples and triangle hits. Coordinates are fixed point at 4096 per unit,
 * made by fixed().
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Runs on the shipped track: a square loop of side 20.0 with walls 4.0 to each side. */
public class TrackPathTest extends GameTest {
    private TrackPath track;

    /**
     * Rounds rather than truncates, so fixed(20) is exactly 81920.
     */
    private static int fixed(double v) {
        return (int) Math.round(v * 4096);
    }

    @Before
    public void load() {
        track = new TrackPath();
        assertTrue(track.loadPath(GameCanvas.TRACK));
        assertTrue(track.loadTriangles(GameCanvas.TRACK));
    }

    @Test
    public void loadPathReadsPathPlanesAndSamples() {
        assertEquals(8, track.pathCount);
        // path[0] and path[1] hold the two coordinates of each point; point 3 is (20, 10).
        assertEquals(fixed(20), track.path[0][3]);
        assertEquals(fixed(10), track.path[1][3]);
        // the outer bottom wall is stored facing out and turned in
        assertEquals(4, track.outerCount);
        assertEquals(fixed(1), track.outerBounds[1][0]);
        assertEquals(fixed(4), track.outerBounds[2][0]);
        assertEquals(fixed(-4), track.outerBounds[5][0]);
        assertEquals(4, track.innerCount);
        assertEquals(fixed(-1), track.innerBounds[1][0]);
        assertEquals(fixed(12), track.innerBounds[6][0]);
        assertEquals(2, track.sampleCount);
        assertEquals(2, track.sampleIds[1]);
        // Sample data is kept as floats, not fixed point.
        assertEquals(20.0f, track.sampleData[0][1], 0.0f);
        assertEquals(-1.0f, track.sampleData[3][1], 0.0f);
    }

    @Test
    public void loadTrianglesSwapsCornersAndInvertsTheSecondAttribute() {
        assertEquals(4, track.vertexCount);
        assertEquals(2, track.triCount);
        assertEquals(fixed(24), track.triVertices[0][2]);
        assertEquals(fixed(24), track.triVertices[2][2]);
        // stored as 2, 1, 0
        assertEquals(0, track.triIndices[0][0]);
        assertEquals(1, track.triIndices[1][0]);
        assertEquals(2, track.triIndices[2][0]);
        // stored 8192 (2.0)
        assertEquals(2048, track.triAttrs[1][0]);
    }

    @Test
    public void loadPathLengthCoversTheClosedLoop() {
        // loadPathLength fills static fields; a square of side 20 closed back to its start is 80
        // long.
        TrackPath.loadPathLength(GameCanvas.TRACK);
        assertEquals(fixed(80), TrackPath.totalLength);
        assertEquals(3, TrackPath.cornerCount);
    }

    @Test
    public void aMissingTrackFailsToLoad() {
        // A missing resource reports false instead of throwing.
        assertFalse(new TrackPath().loadPath("none"));
        assertFalse(new TrackPath().loadTriangles("none"));
    }

    @Test
    public void checkCollisionHitsWallsAndMissesInTheOpen() {
        // in the infield, past the inner bottom wall
        assertTrue(track.checkCollision(fixed(10), fixed(5), 0, -1));
        // The normal points back toward the track: down from y = 5 in the infield, up from y = -5
        // outside, and the centreline at y = 0 hits nothing.
        assertEquals(0, track.normalX);
        assertEquals(fixed(-1), track.normalY);
        // outside the outer bottom wall
        assertTrue(track.checkCollision(fixed(10), fixed(-5), 0, -1));
        assertEquals(fixed(1), track.normalY);
        assertFalse(track.checkCollision(fixed(10), fixed(0), 0, -1));
        // a point behind an inner and an outer plane takes the inner one's normal
        track.outerBounds = new int[][] {{0}, {-4000}, {fixed(4)}, {fixed(1)}, {0}, {fixed(4)}, {fixed(12)}};
        assertTrue(track.checkCollision(fixed(10), fixed(5), 0, -1));
        assertEquals(fixed(-1), track.normalY);
    }

    @Test
    public void checkRayHitsAFacingWallWithinTen() {
        assertTrue(track.checkRay(0, fixed(-1), fixed(10), 0, 0, -1));
        assertEquals(fixed(1), track.normalY);
        // The hit lies 4.0 along the ray, inside the range of ten the test name gives, while the
        // wall 14.0 away is past it.
        assertEquals(fixed(4), track.lastDist);
        // the outer bottom wall is 14.0 away from the right straight
        assertFalse(track.checkRay(0, fixed(-1), fixed(20), fixed(10), 0, -1));
    }

    @Test
    public void snapToPathClampsOntoTheNearestSegment() {
        // Results land in static fields; (5, 2) drops onto the first segment at (5, 0), within
        // 256, a sixteenth of a unit.
        track.snapToPath(fixed(5), fixed(2));
        assertEquals(fixed(5), TrackPath.projX, 256);
        assertEquals(0, TrackPath.projY, 256);
        assertEquals(0, TrackPath.nearestIndex);
        // before the first point: clamped to its start
        track.snapToPath(fixed(-3), fixed(-2));
        assertEquals(0, TrackPath.projX);
        assertEquals(0, TrackPath.projY);
    }

    @Test
    public void findNearestPointOverThePathAndAWrappedWindow() {
        // Over the whole path, (9, 1) is nearest point 1.
        assertTrue(track.findNearestPoint(fixed(9), fixed(1), 0, -1));
        assertEquals(1, track.nearestIdx);
        // the window -2..0 wraps to points 6, 7, 0
        track.findNearestPoint(fixed(9), fixed(1), -2, 2);
        // A window of 2 from -2 holds points 6 and 7 only, so 7 wins for (9, 1); a count of 3 adds
        // point 0, which wins for (1, 1).
        assertEquals(7, track.nearestIdx);
        track.findNearestPoint(fixed(1), fixed(1), -2, 3);
        assertEquals(0, track.nearestIdx);
    }

    @Test
    public void findSampleIndexAndHitTriangle() {
        // Returns the position of the id in sampleIds, where id 2 sits at 1, and -1 for an id not
        // there.
        assertEquals(1, track.findSampleIndex(2));
        assertEquals(-1, track.findSampleIndex(9));
        assertTrue(track.hitTriangle(fixed(5), fixed(15), 0, -1));
        // hitTri records which triangle held the point.
        assertEquals(1, track.hitTri);
        assertFalse(track.hitTriangle(fixed(30), fixed(5), 0, -1));
        // Releasing drops the path and triangle arrays.
        track.release();
        assertNull(track.path);
        assertNull(track.triVertices);
    }
}
