/*
 * Payload of the award/time answer, filled by Gson from JSON; ext keeps loose JSON of the kind
 * that ExtUtil.handle takes.
 */
package vip.qufenqian.crayfish.entities.index;

import com.google.gson.JsonObject;

/** A time award: granted or not, its coin, its multiple offer and code, and the seconds to the next. */
public class TimeAwardInfo {
    public boolean result;
    public int coin;
    public int multiple;
    public int code;
    public long second;
    public JsonObject ext;
}
