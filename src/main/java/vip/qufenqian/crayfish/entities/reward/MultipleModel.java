/*
 * Plain holder whose two public fields are set by its constructor and can be changed afterwards.
 */
package vip.qufenqian.crayfish.entities.reward;

import com.google.gson.JsonObject;

/** A settled multiple award: the money it gave and its extra data. */
public class MultipleModel {
    public int money;
    public JsonObject ext;

    public MultipleModel(int money, JsonObject ext) {
        this.money = money;
        this.ext = ext;
    }
}
