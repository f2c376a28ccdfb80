/*
 * One Xtream series (get_series): JsonResponseParser kind 7 fills it and
 * Database.insertXtreamSeries stores it with its episodes and seasons.
 */
package iptv;

import java.util.ArrayList;

public final class Series {
    public Integer num;
    public String name;
    public Integer seriesId;
    public String cover;
    public String plot;
    public String cast;
    public String director;
    public String genre;
    public String releaseDate;
    public String lastModified;
    public String rating;
    public String rating5based;
    public String youtubeTrailer;
    public String episodeRunTime;
    public String categoryId;
    public ArrayList episodes = new ArrayList();
    public ArrayList seasons = new ArrayList();
}
