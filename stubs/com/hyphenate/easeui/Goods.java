// Stand-in for EaseUI's Goods (not served): the goods a message carries in its "goods" attribute.
package com.hyphenate.easeui;

import com.hyphenate.chat.EMMessage;

import org.json.JSONObject;

public class Goods {

    public final String name;

    private Goods(String name) {
        this.name = name;
    }

    public static Goods goods(EMMessage message) {
        Object goods = message.ext().get("goods");
        return goods instanceof JSONObject ? new Goods(((JSONObject) goods).optString("name")) : null;
    }
}
