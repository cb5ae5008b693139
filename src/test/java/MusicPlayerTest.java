/*
 * Drives MusicPlayer through its static fields: requestTrack leaves an index in pendingIndex, and
 * the player thread takes it and resets the field to -1. The tests cover which request may replace
 * the playing track, stopping versus closing the players, setting the volume on the playing track,
 * and how close together two short vibrations may come.
 */
import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.Test;

/** Tracks 1 to 3 are blank MIDI files in the test resources; slot 6 is the menu music. */
public class MusicPlayerTest extends GameTest {
    /** Asks for the track and waits until the player thread has taken the request. */
    private static void request(int track) throws InterruptedException {
        MusicPlayer.requestTrack(track);
        // Polls up to 100 times 10 ms, about one second, before treating the request as lost.
        for (int i = 0; i < 100 && MusicPlayer.pendingIndex >= 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(-1, MusicPlayer.pendingIndex);
    }

    private static void assertPlaying(int track) {
        assertEquals(track, MusicPlayer.currentIndex);
        // players is indexed by track number, so slot n holds track n.
        assertEquals(Player.STARTED, MusicPlayer.players[track].getState());
    }

    @Test
    public void requestTrackFollowsTheRulesOfStartTrack() throws Exception {
        request(2);
        assertPlaying(2);
        // a lower track does not replace a playing one
        request(1);
        assertPlaying(2);
        request(3);
        assertPlaying(3);
        // A replaced track is stopped back to PREFETCHED, not closed.
        assertEquals(Player.PREFETCHED, MusicPlayer.players[2].getState());
        // but it does when track 3 or 4 or the menu music plays
        request(1);
        assertPlaying(1);
        request(6);
        assertPlaying(6);
        request(2);
        assertPlaying(2);
    }

    @Test
    public void stopAllPlayersThenStopAll() throws Exception {
        request(3);
        Player player = MusicPlayer.players[3];
        Thread thread = MusicPlayer.playerThread;
        // stopAllPlayers only stops; stopAll then closes each player, drops the array and ends the
        // player thread.
        MusicPlayer.stopAllPlayers();
        assertEquals(Player.PREFETCHED, player.getState());
        MusicPlayer.stopAll();
        assertEquals(Player.CLOSED, player.getState());
        assertNull(MusicPlayer.players);
        // Waits up to one second for the player thread to end.
        thread.join(1000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void applyVolumeSetsThePlayingTracksLevel() throws Exception {
        request(1);
        Player track = MusicPlayer.players[1];
        // MicroEmulator's VolumeControl keeps no level, so the playing slot gets one that does
        final int[] level = {-1};
        // Records the first argument of any call on it as the level that was set.
        final VolumeControl volume = (VolumeControl) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {VolumeControl.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        level[0] = ((Integer) args[0]).intValue();
                        return args[0];
                    }
                });
        // Reports STARTED for getState and returns the recording control for every other call, so
        // applyVolume reaches it as the playing track's control.
        MusicPlayer.players[1] = (Player) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {Player.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return method.getName().equals("getState") ? (Object) Integer.valueOf(Player.STARTED) : volume;
                    }
                });
        MusicPlayer.volume = 30;
        MusicPlayer.applyVolume();
        // Puts the real player and a volume of 60 back before asserting, so a failed assertion
        // still leaves a real player for the shutdown after the test.
        MusicPlayer.players[1] = track;
        MusicPlayer.volume = 60;
        assertEquals(30, level[0]);
    }

    @Test
    public void vibrateShortDropsASecondPulseWithin117Ms() throws Exception {
        long before = System.currentTimeMillis();
        MusicPlayer.vibrateShort();
        // Holds the end of the blocking window, at least 117 ms after the first pulse.
        long blockedUntil = MusicPlayer.lastVibrateTime;
        assertTrue(blockedUntil >= before + 117);
        MusicPlayer.vibrateShort();
        // The second pulse inside the window leaves the time unchanged, so it was dropped.
        assertEquals(blockedUntil, MusicPlayer.lastVibrateTime);
        // Sleeps until 5 ms past the window; Math.max keeps the sleep from going negative.
        Thread.sleep(Math.max(0, blockedUntil - System.currentTimeMillis() + 5));
        MusicPlayer.vibrateShort();
        assertTrue(MusicPlayer.lastVibrateTime > blockedUntil);
    }
}
