/*
 * Plays one of several MIDI tracks, or AMR files when no MIDI is packaged, through a static array
 * of media Players with one slot per track and the last slot, menuMusicIndex, for menu music. When
 * threaded is set, requestTrack stores the index in pendingIndex, and a minimum-priority
 * background thread picks it up about every 20 ms and passes it through playTrack to startTrack;
 * otherwise requestTrack calls playTrack directly. startTrack stops the current player, brings the
 * new one to the prefetched state, sets loops and volume and records it in currentIndex, which
 * isPlaying, applyVolume and stopCurrent read. init must come first, because loading uses owner
 * and the thread runs instance.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer implements Runnable {
	static GameCanvas owner;
	public static final void init(GameCanvas g) {
		// With useThread set, menuMusicIndex is fixed at 6, which gives a players array of 7
		// slots, 0 to 6.
		instance = new MusicPlayer(g);
		if(useThread)
			GameCanvas.menuMusicIndex=6;
	}
	static MusicPlayer instance;
	private MusicPlayer(GameCanvas g){
		owner = g;
		if(useThread)
			GameCanvas.menuMusicIndex=6;
	}
	static boolean paused=false;
	static int volume = 60;

	static boolean prefetch = false;

	public static final void applyVolume() {
		// Only a started player gets the new level; other players receive volume when startTrack
		// next handles them.
		if(isPlaying()){
			try {
				((VolumeControl)players[currentIndex].getControl("VolumeControl")).setLevel(volume);
			} catch (Exception e) {
			}
		}
	}
	static boolean interruptible = true;

	public static final void requestTrack(int s) {
		// The first request builds the players and starts the thread lazily, and it does so again
		// after stopAll has set players to null.
		if(players==null){
			startThread();
		}
		if(threaded){
			pendingIndex = s;
		}else{
			playTrack(s);
		}
	}

	static Player[] players;
	static boolean useThread = true;
	private static void playTrack(int s) {
		if(players==null){
			startThread();
		}
		startTrack(s,true);
	}

	/**
	 * Clearing running ends the thread's loop; joining the thread lets it leave before the
	 * players are closed under it.
	 */
	public static void stopAll(){

		// Clearing both indices first keeps the thread from starting another track while it is
		// being stopped.
		pendingIndex = -1;
		requestedIndex = -1;
		if(threaded){
			running = false;
			try {
				playerThread.join();
			} catch (Exception e2) {
			}
			playerThread = null;
		}

		if(players != null){
			try{
				for(int i=0;i<players.length;i++)
					closePlayer(i);
			}catch(Exception e){
			}
		}
		// Nulling the array lets the next requestTrack rebuild the players and restart the thread
		// through startThread.
		players = null;

	}
	static boolean started = false;
	private static void initPlayers() {
		if(players==null){
			players = new Player[GameCanvas.menuMusicIndex+1];
		}
		for(int i=0;i<players.length;i++){
			if(players[i]==null){
				preparePlayer(i);
			}
		}
	}

	private static void preparePlayer(int i) {

		if(useThread){
			GameCanvas.menuMusicIndex=6;
		}

		if(players==null){
			players = new Player[GameCanvas.menuMusicIndex+1];
		}
		// A slot that still holds a player which is not closed is kept; closePlayer nulls slots so
		// that they reload here.
		if(players[i]!=null && players[i].getState() != Player.CLOSED){
			//already on
			return;
		}
		// Slot 2 loads "/2.mid" (or "/2.amr" as a fallback), while slot 6 loads "/mm.mid".
		String midiPath = "/" + i + ".mid";
		// the last slot holds the menu music
		if(i==GameCanvas.menuMusicIndex){
			midiPath= "/mm.mid";
		}

		loadPlayer(midiPath, i);
	}
	private static void loadPlayer(String midiPath, int i){
		players[i] = null;

		InputStream in = null;
		try {
			in = owner.getClass().getResourceAsStream(midiPath);
		} catch (Exception e) {
		}

		try {
			// fall back to an AMR file when no MIDI is packaged
			if(in==null && midiPath.endsWith(".mid")){
				midiPath = midiPath.substring(0, midiPath.length()-4) + ".amr";
				in = owner.getClass().getResourceAsStream(midiPath);
			}
		} catch (Exception e) {
		}
		try {
			String contentType = "audio/midi";
			// The content type follows the final extension; with prefetch false the player is
			// prefetched at once, so a later start needs less work.
			if(midiPath.endsWith(".amr"))contentType="audio/amr";
			players[i] = Manager.createPlayer(in,contentType);
			players[i].realize();
			if(!prefetch)
				players[i].prefetch();
		} catch (Exception e) {
			// a stream that no player took is closed here
			try {
				if(players[i]==null)
					in.close();
			} catch (Exception e2) {
			}
		}
	}
	public static void stopAllPlayers(){
		if(players!=null){
			try{
				for(int i=0;i<players.length;i++)
					stopPlayer(i);
			}catch(Exception e){
			}
		}
	}

	static int loopedTrack=-1;
	private static void startThread() {
		if(players==null){
			initPlayers();
		}
		if(threaded){
			running = true;
			// Only one thread is created, and running is set true again so that a thread which is
			// still alive keeps looping.
			if(playerThread == null){
				playerThread = new Thread(instance);
				playerThread.start();
			}
			// The thread is lowered only when it is not already there.
			if(playerThread.getPriority()!=Thread.MIN_PRIORITY){
				playerThread.setPriority(Thread.MIN_PRIORITY);
			}
		}
	}
	static boolean threaded = true;
	static int pendingIndex;
	static int requestedIndex = -1;
	static int currentIndex = -1;	//of currently playing player
	static Thread playerThread;
	static boolean running = true;
	public final void run() {


		if(players==null){
			initPlayers();
		}
		int lastStartedIndex = -1;
			// Each pass sleeps about 3 ms plus 17 ms, so a pending request waits roughly 20 ms at
			// most before playTrack handles it.
			while(running){
				if(requestedIndex >= 0){
					if(lastStartedIndex >= 0){
						if(lastStartedIndex!=requestedIndex){
							if(!isPlaying()){
								startTrack(requestedIndex,false);
	currentIndex = lastStartedIndex = requestedIndex;
							}
						}
					}
				}

				if(prefetch && started && requestedIndex < 0){
					if(lastStartedIndex >= 0){
						if(!isPlaying()){
							deallocatePlayer(lastStartedIndex);
	lastStartedIndex = -1;
						}
					}
				}

				try {
					Thread.sleep(3);
				} catch (Exception e) {
				}
				// pendingIndex is reset only if no other request came during playTrack, so that
				// one is kept for the next pass.
				int s = pendingIndex;
				if(s >= 0){
					playTrack(s);
	lastStartedIndex = s;
					if(pendingIndex == s)
						pendingIndex = -1;
				}
			try {
				Thread.sleep(17);
			} catch (Exception e) {
			}
			}
	}

	static long lastVibrateTime = 0 ;
	private static void vibrate(int millis) {
		// lastVibrateTime holds the earliest time the next vibration is allowed, now + millis + 7;
		// a vibrateShort at 1000 ms lasts 110 ms and drops further calls until 1117 ms.
		long now = System.currentTimeMillis();
		if(now<lastVibrateTime){
			return;
		}
		try{
			Display.getDisplay(NET_Lizard.instance).vibrate(millis);
		}catch(Exception e2){}
		lastVibrateTime = now + millis + 7;
	}
	public static void vibrateShort() {
		vibrate(20+90);
	}
	private static boolean isPlaying() {
		try{
			// Any exception, such as one from a null players array, counts as not playing.
			if(currentIndex>=0 && players[currentIndex]!=null && players[currentIndex].getState() == Player.STARTED)
				return true;
			return false;
		}catch(Exception e){
			return false;
		}
	}
	private static void startTrack(int s, boolean initial) {
		if(paused && isPlaying()){
			if(s==currentIndex){
				return;
			}
		}
		// While a track plays, a request with a lower index is ignored unless the current slot is
		// the menu slot, 3 or 4; with 5 playing a request for 2 is dropped, and with 6 playing a
		// request for 0 goes ahead.
		if(interruptible){
			if(isPlaying()){
				if(s<currentIndex){
					if(currentIndex!=GameCanvas.menuMusicIndex)
						if(currentIndex!=3 && currentIndex!=4)
						return;
				}
			}
		}

			stopCurrent();

			if(prefetch){
				if(s!=currentIndex){
					deallocatePlayer(currentIndex);
				}
			}
			// Brings the new player up to the prefetched state, reloading it if it was missing or
			// closed.
			prepareIndex(s);

			try{
				players[s].setMediaTime(-1);
			}catch(Exception e){
			}

			// Loop counts and start() apply only to initial calls; a non-initial call prepares the
			// player and records it as current without starting it.
			if(initial){
				try{
					int loops = 1;
					if(s==GameCanvas.menuMusicIndex){
						loops = 3;
					}
					// loopedTrack picks one track index that repeats 100 times; -1 matches no track.
					if(s==loopedTrack){
						loops = 100;
					}
					players[s].setLoopCount(loops);
				}catch(Exception e){
				}
			}
			try {
				((VolumeControl)players[s].getControl("VolumeControl")).setLevel(volume);
			} catch (Exception e) {
			}
			try {
				if(initial){
					players[s].start();
				}

				// currentIndex moves only if start() did not throw, so a failed start leaves the
				// old index in place.
				currentIndex = s;
			} catch (Exception e1) {
			}



	}

	private static void prepareIndex(int s) {

			try{
				// The checks run in this order so that one call can advance a player through
				// several states: reload it if missing or closed, realize it if unrealized,
				// prefetch it if realized.
				if(players[s]==null){
					preparePlayer(s);
				}
				if(players[s]!=null){
					if(players[s].getState()==Player.CLOSED){
						preparePlayer(s);
					}
					if(players[s].getState()==Player.UNREALIZED){
						players[s].realize();
					}
					if(players[s].getState()==Player.REALIZED){
						players[s].prefetch();
					}
				}
			}catch(Exception e){
			}
	}
	private static void closePlayer(int i) {
		try {
			if(players[i].getState() == Player.STARTED){
				players[i].stop();
			}
			players[i].close();
		} catch (Exception e) {

		}
		// Nulling the slot makes preparePlayer load a fresh player the next time this track is
		// needed.
		players[i] = null;

	}
	private static void deallocatePlayer(int i) {
		try{
			if(players[i]!=null){
				// Only a prefetched player is deallocated, which returns it to the realized state
				// while keeping it in its slot for a quicker restart.
				if(players[i].getState()==Player.PREFETCHED){
					players[i].deallocate();
				}
			}
		}catch(Exception e){

		}
	}
	private static void stopCurrent() {
		if(currentIndex>=0)
			stopPlayer(currentIndex);
	}
	private static void stopPlayer(int i) {
		if(i>=0){
			// Stops only a started player; empty slots and failures to stop are passed over.
			if(players[i]!=null){
				try {
					if(players[i].getState()==Player.STARTED){
						players[i].stop();
					}
				} catch (Exception e) {
				}
			}
		}
	}
}
