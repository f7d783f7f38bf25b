/*
 * Serializable holder for one chart entry's artist, song and video link, read by ChartsAdapter
 * when it binds rows.
 */
package usa.radio.fpcradio.Stations.Charts;

import java.io.Serializable;

public class ChartsItem implements Serializable {
	private String stationId;
	private String artist;
	private String song;
	private String videolink;

	/**
	 * Values are stored as given; any may be null, and the adapter handles null text and links.
	 */
	public ChartsItem(String artist, String song, String videolink) {
		super();
		this.artist = artist;
		this.song = song;
		this.videolink = videolink;
	}
	public void setArtist(String text) {
		this.artist = text;
	}
	public void setSong(String text) {
		this.song = text;
	}
	public void setVideolink(String text) {
		this.videolink = text;
	}
	public String getArtist() {
		return artist;
	}
	public String getSong() {
		return song;
	}
	public String getVideolink() {
		return videolink;
	}
}
