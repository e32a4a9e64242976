package core;

import java.util.ArrayList;

/**
 * One struct or message of a namespace. A struct has a type number and may name a super struct;
 * a message has neither, and carries a msgid instead (-1 when absent).
 */
public class StructMeta {
    private String name;
    private String explain;
    private String superName;
    private String cache;
    private String type;
    private ArrayList<Meta> fields;
    private int msgId = -1;
    private boolean isMessage;

    public StructMeta(String name, String explain, String superName, String cache, String type, ArrayList<Meta> fields) {
        this.name = name;
        this.explain = explain;
        this.superName = superName;
        this.cache = cache;
        this.type = type;
        this.fields = fields;
    }

    public String getName() {
        return name;
    }

    public String getExplain() {
        return explain;
    }

    public String getSuperName() {
        return superName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<Meta> getFields() {
        return fields;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public boolean isIsMessage() {
        return isMessage;
    }

    public void setIsMessage(boolean isMessage) {
        this.isMessage = isMessage;
    }
}
