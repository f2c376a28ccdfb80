/*
 * One Xtream live channel (get_live_streams): JsonResponseParser kind 6 fills it, IptvProvider
 * stamps the IPTV list it came from, and Database stores it in xtream_live and iptv_channels.
 */
package iptv;

public final class LiveStream {
    public Integer num;
    public String name;
    public String streamType;
    public Integer streamId;
    public String streamIcon;
    public String added;
    public String isAdult;
    public String customSid;
    public Integer tvArchive;
    public Integer tvArchiveDuration;
    public String epgChannelId;
    public Integer listId;
}
