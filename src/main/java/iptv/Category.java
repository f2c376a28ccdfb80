/*
 * One Xtream category (live, VOD or series) as player_api.php lists it: JsonResponseParser
 * kind 5 fills it and Database.insertXtreamCategories stores it.
 */
package iptv;

public final class Category {
    public String categoryId;
    public String categoryName;
    public Integer parentId;
}
