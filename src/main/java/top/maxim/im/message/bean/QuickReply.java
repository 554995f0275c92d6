/*
 * Holds one quick reply, with its id, group id, content and optional server id, and converts it to
 * and from a JSON object.
 */
package top.maxim.im.message.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickReply {
    private String id;
    private String groupId;
    private String content;
    private Long serverId;


    public static QuickReply fromJson(JSONObject json) {
        QuickReply reply = new QuickReply();
        // A null JSON object yields a reply whose fields are all null.
        if (json == null) {
            return reply;
        }

        // optString returns an empty string for a missing key, so absent id, groupId or content
        // become "" rather than null.
        reply.setId(json.optString("id"));
        reply.setGroupId(json.optString("groupId"));
        reply.setContent(json.optString("content"));
        // serverId stays null unless the key is present with a non-null value; optLong gives 0 if
        // that value is not numeric.
        if (json.has("serverId") && !json.isNull("serverId")) {
            reply.setServerId(json.optLong("serverId"));
        }

        return reply;
    }

    public String getContent() {
        return content;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getId() {
        return id;
    }

    public Long getServerId() {
        return serverId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setServerId(Long serverId) {
        this.serverId = serverId;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // JSONObject.put with a null value adds no mapping, so null string fields are left out of
        // the output, as a null serverId is.
        json.put("id", id);
        json.put("groupId", groupId);
        json.put("content", content);
        if (serverId != null) {
            json.put("serverId", serverId);
        }
        return json;
    }
}
