/*
 * Serializable id and name record with optional type, content and choice fields. It is filled by
 * several constructors or from a JSON object. Constructors that take a numeric id turn it into
 * text, so id is always held as a String.
 */
package cn.mivorio.house.user.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class TextInfo implements Serializable {

    private static final long serialVersionUID = 7813319637185556604L;
    public String id;
    public String name, type;
    public String content;
    public int isChoiced;

    public TextInfo() {
    }

    public TextInfo(int id, String name) {
        this.id = id + "";
        this.name = name;
    }

    /**
     * The text argument becomes name and route becomes the string id, so the argument order
     * differs from the other constructors.
     */
    public TextInfo(String text, int route, String content) {
        this.id = route + "";
        this.name = text;
        this.content = content;
    }


    public TextInfo(int id, String name, String type) {
        this.id = id + "";
        this.name = name;
        this.type = type;
    }

    public TextInfo(String id, String name) {
        this.id = id;
        this.name = name;

    }

    public TextInfo(String id, String name, int isChoiced) {
        this.id = id;
        this.name = name;
        this.isChoiced = isChoiced;
    }


    public static TextInfo fromJson(JSONObject jsonObject) {
        TextInfo info = new TextInfo();
        // optString gives an empty string for a missing key, not null; type, content and isChoiced
        // keep their defaults.
        info.id = jsonObject.optString("id");
        info.name = jsonObject.optString("name");
        return info;
    }

}
