package core;

/**
 * A list field as _processList reads it: element class, name and explain, with no owner.
 */
public class ListMeta extends Meta {
    public ListMeta(String cls, String name, String explain) {
        super(cls, name, explain, "");
        setIsList(true);
    }
}
