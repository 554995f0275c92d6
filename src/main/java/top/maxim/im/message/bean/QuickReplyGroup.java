/*
 * Maps a quick-reply group to and from a JSON object with the keys "id", "name" and "isDefault".
 */
package top.maxim.im.message.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickReplyGroup {
    private String id;
    private String name;
    private boolean isDefault;


    /**
     * A null json gives a group with null id and name and isDefault false. Missing keys read as ""
     * for the strings and false for the flag, so {"id":"7"} gives id "7", name "" and isDefault
     * false.
     */
    public static QuickReplyGroup fromJson(JSONObject json) {
        QuickReplyGroup group = new QuickReplyGroup();
        if (json == null) {
            return group;
        }

        group.setId(json.optString("id"));
        group.setName(json.optString("name"));
        group.setDefault(json.optBoolean("isDefault"));
        return group;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * org.json drops a key whose value is null, so a group built from fromJson(null) serializes to
     * just {"isDefault":false}.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("name", name);
        json.put("isDefault", isDefault);
        return json;
    }
}
