/*
 * One Xtream VOD entry (get_vod_streams): JsonResponseParser kind 8 fills it and
 * Database.insertXtreamVod stores it in xtream_vod and iptv_channels.
 */
package iptv;

public final class VodStream {
    public Integer num;
    public String name;
    public String streamType;
    public Integer streamId;
    public String streamIcon;
    public String added;
    public String isAdult;
    public String categoryId;
    public String customSid;
    public String containerExtension;
    public String rating;
    public String rating5based;
}
