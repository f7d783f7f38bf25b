/*
 * Serializable value object for one top-rated song entry: artist, song title, average rating, vote
 * count and station id. Each value can be replaced through its setter.
 */
package usa.radio.fpcradio.Stations.TopRated;

import java.io.Serializable;

public class TopRatedItem implements Serializable {

    /**
     * All five values are kept as the strings given, so a rating such as "4.5" is not parsed. No
     * null checks are made.
     */
    private String artist, song, avg, votes, stationId;

    public TopRatedItem(String artist, String song, String avg, String votes, String stationId) {
        this.artist = artist;
        this.song = song;
        this.avg = avg;
        this.votes = votes;
        this.stationId = stationId;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setSong(String song) {
        this.song = song;
    }

    public void setAvg(String avg) {
        this.avg = avg;
    }

    public void setVotes(String votes) {
        this.votes = votes;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getArtist() {
        return artist;
    }

    public String getSong() {
        return song;
    }

    public String getAvg() {
        return avg;
    }

    public String getVotes() {
        return votes;
    }

    public String getStationId() {
        return stationId;
    }
}
