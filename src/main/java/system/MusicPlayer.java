/*
 * Plays looping MIDI tracks from /music/ through an MMAPI Player and keeps at most one player open
 * at a time. A track is named directly or resolved through /music.ini. The names CONTINUE and STOP
 * either leave the current music running or stop it. A mute flag blocks new tracks but still
 * records the chosen name, so playTrack can start it later.
 */
package system;

import app.util.ConfigReader;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MusicPlayer
{
    private ConfigReader iniReader;
    private Player player;
    /**
     * mute clears this flag and playTrack sets it; while it is false, changeTrack records the name
     * but plays nothing.
     */
    private boolean enabled;
    private String trackName;

    public MusicPlayer() {
        this.iniReader = new ConfigReader();
        this.enabled = true;
    }

    public final void mute() {
        this.enabled = false;
        this.stopPlayer();
    }

    /**
     * Replays the last recorded trackName after unmuting, always closing the old player first.
     */
    public final void playTrack() {
        this.stopPlayer();
        this.enabled = true;
        try {
            final InputStream is = this.getClass().getResourceAsStream(new StringBuffer().append("/music/").append(this.trackName).toString());
            if (is == null) {
                return;
            }
            try {
                this.player = Manager.createPlayer(is, "audio/midi");
                this.player.prefetch();
                // A loop count of -1 repeats the track indefinitely.
                this.player.setLoopCount(-1);
                this.player.start();
            }
            finally {
                // The stream is closed whether creating and starting the player succeeds or
                // throws.
                is.close();
            }
        }
        catch (MediaException ex) {}
        catch (IOException ex) {}
    }

    // mode 0 looks the track up in /music.ini by key; otherwise value is the file name
    public final void changeTrack(final int mode, final String value) {
        if (mode == 0) {
            this.trackName = null;
            try {
                this.trackName = this.iniReader.lookupValue("/music.ini", value, "Music");
            }
            catch (IOException ex) {}
        }
        else {
            this.trackName = value;
        }
        // A failed or empty lookup leaves trackName null, and the current music keeps playing.
        if (this.trackName == null) {
            return;
        }
        if (!this.enabled) {
            return;
        }
        // CONTINUE keeps the current track running across a scene change.
        if (this.trackName.equals("CONTINUE")) {
            return;
        }
        if (this.trackName.equals("STOP")) {
            this.stopPlayer();
            return;
        }
        this.stopPlayer();
        try {
            final InputStream is = this.getClass().getResourceAsStream(new StringBuffer().append("/music/").append(this.trackName).toString());
            if (is == null) {
                return;
            }
            try {
                this.player = Manager.createPlayer(is, "audio/midi");
                this.player.prefetch();
                this.player.setLoopCount(-1);
                this.player.start();
            }
            finally {
                is.close();
            }
        }
        catch (MediaException ex) {}
        catch (IOException ex) {}
    }

    /**
     * Stops and closes the current player, if any, and forgets it so the next track starts on a
     * fresh player.
     */
    private void stopPlayer() {
        try {
            if (this.player == null) {
                return;
            }
            this.player.stop();
            this.player.close();
            this.player = null;
        }
        catch (MediaException ex) {}
    }
}
