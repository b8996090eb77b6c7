/*
 * A plain holder of player and stream settings whose public fields are read and written directly;
 * numeric fields start at zero and strings at null until set.
 */
package tv.danmaku.ijk.media.player;

public class PlayerConfig {
    public String cdn;
    public String src;
    public long uid=0;
    public String sid;
    public int eid=0;
    public int ccid=0;
    public int anchorCCid=0;
    public int templateType=0;
    public String strGameUid;
    public String videoUrl;
    public int roomId=0;
    public int subId=0;
    public int context=0;
    public int gametype=0;
    public String identity;
    public int panorama=0;
    public String version;
    public String urs;
    public String strLogExtraInfo;
}
