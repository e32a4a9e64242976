/*
 * Holds what one message XML file declares: its structs and messages, imports, struct ids and
 * subclass maps. _processXmlFile fills it through the setters, _doImportClass later sets
 * importExtendCon, and each generator passes the getters' live objects to its template.
 */
package core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class NamespaceMeta {
    private String name;
    private String explain;
    /**
     * Null until setStructMetas is called; the getter returns the live list.
     */
    private ArrayList<StructMeta> structMetas;
    /**
     * Struct id string to struct name, for example "1" to the file's first struct.
     */
    private HashMap<String,String> enumMap = new HashMap<>();
    /**
     * Super name to every direct and indirect subclass declared in this file.
     */
    private HashMap<String,Set<String>> extendCon = new HashMap<>();
    /**
     * Field class to subclasses from an imported namespace; stays empty unless _doImportClass
     * finds a match.
     */
    private HashMap<String,Set<String>> importExtendCon = new HashMap<>();

    private List<String> importList = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public ArrayList<StructMeta> getStructMetas() {
        return structMetas;
    }

    public void setStructMetas(ArrayList<StructMeta> structMetas) {
        this.structMetas = structMetas;
    }

    public void setEnumMap(HashMap<String, String> enumMap) {
        this.enumMap = enumMap;
    }

    public HashMap<String, String> getEnumMap() {
        return enumMap;
    }

    public HashMap<String, Set<String>> getExtendCon() {
        return extendCon;
    }

    public void setExtendCon(HashMap<String, Set<String>> extendCon) {
        this.extendCon = extendCon;
    }

    public List<String> getImportList() {
        return importList;
    }

    public void setImportList(List<String> importList) {
        this.importList = importList;
    }

    public HashMap<String, Set<String>> getImportExtendCon() {
        return importExtendCon;
    }

    public void setImportExtendCon(HashMap<String, Set<String>> importExtendCon) {
        this.importExtendCon = importExtendCon;
    }
}
