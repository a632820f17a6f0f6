/*
 * One-shot worker that switches GameView's active Player to the track recorded by playMusicTrack
 * and then asks for playback. It reads and writes the view's private track fields through
 * GameView's static accessors and loads the background MIDI only when it is first needed.
 */
package mtime.game;

import javax.microedition.media.Manager;

final class MusicThread extends Thread {
    private final GameView canvas;

    MusicThread(GameView gv) {
        this.canvas = gv;
    }

    public final void run() {
        // The switch is skipped only when both the current and the requested track are 5, so the
        // looping background player keeps going instead of being stopped and restarted.
        if (GameView.getCurrentTrack(this.canvas) != 5
                || GameView.getCurrentTrack(this.canvas)
                        != GameView.getRequestedTrack(this.canvas)) {
            this.canvas.setMusicPlaying(false);
            // Tracks 0 to 5 map to trackPlayer3, trackPlayer1, trackPlayer2, trackPlayer4,
            // trackPlayer5 and bgMusicPlayer; any other value clears activePlayer but leaves
            // currentTrack unchanged.
            if (GameView.getRequestedTrack(this.canvas) == 0) {
                GameView.setCurrentTrack(this.canvas, (byte) 0);
                this.canvas.activePlayer = this.canvas.trackPlayer3;
            } else if (GameView.getRequestedTrack(this.canvas) == 1) {
                GameView.setCurrentTrack(this.canvas, (byte) 1);
                this.canvas.activePlayer = this.canvas.trackPlayer1;
            } else if (GameView.getRequestedTrack(this.canvas) == 2) {
                GameView.setCurrentTrack(this.canvas, (byte) 2);
                this.canvas.activePlayer = this.canvas.trackPlayer2;
            } else if (GameView.getRequestedTrack(this.canvas) == 3) {
                GameView.setCurrentTrack(this.canvas, (byte) 3);
                this.canvas.activePlayer = this.canvas.trackPlayer4;
            } else if (GameView.getRequestedTrack(this.canvas) == 4) {
                GameView.setCurrentTrack(this.canvas, (byte) 4);
                this.canvas.activePlayer = this.canvas.trackPlayer5;
            } else if (GameView.getRequestedTrack(this.canvas) == 5) {
                GameView.setCurrentTrack(this.canvas, (byte) 5);
                this.canvas.activePlayer = this.canvas.bgMusicPlayer;
            } else {
                this.canvas.activePlayer = null;
            }
        }

        try {
            // bgMusicPlayer is created on first use from /picture/bg.mid, set to loop without end
            // (-1), realized and prefetched before it becomes active.
            if (GameView.getCurrentTrack(this.canvas) == 5
                    && this.canvas.activePlayer == null) {
                this.canvas.bgMusicPlayer = Manager.createPlayer(
                        this.getClass().getResourceAsStream("/picture/bg.mid"),
                        "audio/midi");
                this.canvas.bgMusicPlayer.setLoopCount(-1);
                this.canvas.bgMusicPlayer.realize();
                this.canvas.bgMusicPlayer.prefetch();
                this.canvas.activePlayer = this.canvas.bgMusicPlayer;
            }

            // Playback starts only if musicReady is set; errors are printed.
            this.canvas.setMusicPlaying(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
