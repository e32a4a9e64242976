package core;

/**
 * One field of a struct or message: its class, name and explain text, and the owner prefix
 * ("ns.", or "" for none) naming the namespace its class comes from. A field is plain, a list or
 * an optional.
 */
public class Meta {
    private String cls;
    private String name;
    private String explain;
    private String owner;
    private boolean isList;
    private boolean optional;

    public Meta(String cls, String name, String explain, String owner) {
        this.cls = cls;
        this.name = name;
        this.explain = explain;
        this.owner = owner;
    }

    public String getCls() {
        return cls;
    }

    public void setCls(String cls) {
        this.cls = cls;
    }

    public String getName() {
        return name;
    }

    public String getExplain() {
        return explain;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public boolean isIsList() {
        return isList;
    }

    public void setIsList(boolean isList) {
        this.isList = isList;
    }

    public boolean isOptional() {
        return optional;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }
}
