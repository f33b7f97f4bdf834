/*
 * Stand-in for LeanCloud IM's AVIMTextMessage: a text message. Its content is the JSON the
 * real service uses for text, {"_lctext":text,"_lctype":-1}.
 */
package com.avos.avoscloud.im.v2.messages;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

public class AVIMTextMessage extends AVIMTypedMessage {

    private static final int TEXT_MESSAGE_TYPE = -1;

    private String text;

    public AVIMTextMessage() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String getContent() {
        JSONObject json = new JSONObject(true);
        json.put("_lctext", text);
        json.put("_lctype", TEXT_MESSAGE_TYPE);
        return json.toJSONString();
    }

    /**
     * Takes the text from the content's "_lctext"; content that is not such JSON leaves the text as
     * it is.
     */
    @Override
    public void setContent(String content) {
        super.setContent(content);
        if (content == null) {
            return;
        }
        try {
            Object parsed = JSON.parse(content);
            if (parsed instanceof JSONObject && ((JSONObject) parsed).containsKey("_lctext")) {
                text = ((JSONObject) parsed).getString("_lctext");
            }
        } catch (Exception e) {
            // not JSON: the text stays
        }
    }
}
