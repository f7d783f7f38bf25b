/*
 * Immutable record of one played track: artist, song, date, time and station strings, set in the
 * constructor and read through getters. It is Serializable so it can be put in a Bundle or Intent
 * extra.
 */
package usa.radio.fpcradio.RecentlyPlayed;

import java.io.Serializable;

public class RecentlyPlayedItem implements Serializable {
	private String artist;
	private String song;
	private String date;
	private String time;
	private String station;

	public RecentlyPlayedItem(String artist, String song, String date, String time, String station) {
		super();
		this.artist = artist;
		this.song = song;
		this.date = date;
		this.time = time;
		this.station = station;
	}
	public String getArtist() {
		return artist;
	}
	public String getSong() {
		return song;
	}
	public String getDate() {
		return date;
	}
	public String getTime() {
		return time;
	}
	public String getStation() {
		return station;
	}
}
