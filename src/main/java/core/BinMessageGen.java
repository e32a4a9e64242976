/*
 * Reads every .xml message file under a configured directory into NamespaceMeta objects, links
 * field types across imported namespaces, and renders one source file per namespace through a
 * FreeMarker template for Java, C# or Lua. run sets the order: collect files, parse each into
 * structs, messages, imports and a transitive subclass map, resolve imports, rewrite type names
 * for Java only, then render and write. The parsed Meta objects are shared between the namespace
 * data and these passes, so each pass changes them in place and later passes see those changes.
 * Output directories come from OptionConfigure and are prepared in the constructor for all three
 * targets.
 */
package core;

import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class BinMessageGen {
    /**
     * Template directories are relative to the working directory; each generator loads one fixed
     * template file from its own directory.
     */
    private final static String DEFAULT_JAVA_FTL_DIR    = ".//config//ftls//java//";
    private final static String DEFAULT_CSHARP_FTL_DIR = ".//config//ftls//csharp//";
    private final static String DEFAULT_LUA_FTL_DIR     = ".//config//ftls//lua//";
    /**
     * Passed unchanged to every template as the package value.
     */
    private         static final String DEFAULT_PACKAGE_NAME      = "message";
    /**
     * Type names that _doImportClass treats as built-in: fields of these types never get an owner
     * prefix or an import lookup, and List.contains matches them case-sensitively.
     */
    private         static final List<String> TYPEDEF             = new ArrayList<>();

    static {
        TYPEDEF.add("bool");
        TYPEDEF.add("short");
        TYPEDEF.add("int");
        TYPEDEF.add("float");
        TYPEDEF.add("long");
        TYPEDEF.add("double");
        TYPEDEF.add("string");
    }

    /**
     * Root directory that is scanned recursively for message .xml files.
     */
    private String filepath;
    private String javaOutputPath;
    private String csharpOutPath;
    private String luaOutPath;

    /**
     * All four paths come from the OptionConfigure singleton; output directories for every target
     * are prepared here, whichever target run later selects.
     */
    public BinMessageGen() {
        filepath        = OptionConfigure.getInstance().getMessagePath();
        javaOutputPath  = OptionConfigure.getInstance().getJavaCodePath();
        luaOutPath      = OptionConfigure.getInstance().getLuaCodePath();
        csharpOutPath   = OptionConfigure.getInstance().getCSharpCodePath();
        _prepareDir(javaOutputPath);
        _prepareDir(luaOutPath);
        _prepareDir(csharpOutPath);
    }

    /**
     * Creates the directory with its parents when it is missing; a path that exists but is not a
     * directory only prints a message and is left untouched.
     */
    private void _prepareDir(String filepath){
        File file = new File(filepath);
        if(file.exists()) {
            if (!file.isDirectory()) {
                System.out.println("输出路径不合法:" + filepath);
                return;
            }
        }else{
            file.mkdirs();
        }
    }

    /**
     * The steps must run in this order: every file is parsed first so each namespace is in the map
     * before imports are resolved, and Java type rewriting comes before Java rendering. A type
     * other than exactly csharp, java or lua, case-sensitive, does nothing after parsing. An
     * unresolvable or conflicting import prints the exception message and stops before any file is
     * written.
     */
    public void run(String type) throws IOException, TemplateException {
        ArrayList<String> files = _getAllFiles(filepath);
        // Null means the path is not a directory or holds no .xml file, so nothing is generated.
        if (files == null) {
            return;
        }
        // Keyed by each file's namespace attribute, not its file name, so two files declaring the
        // same namespace leave only the one parsed later.
        Map<String, NamespaceMeta> namespaceMetas = new HashMap<>(files.size());
        _processXmlFile(files,namespaceMetas);
        try {
            _doImportClass(namespaceMetas);
        }catch (Exception e){
            System.out.println(e.getMessage());
            return;
        }
        // Values come in HashMap order, so the order in which namespaces are generated is not
        // fixed.
        ArrayList<NamespaceMeta> metaArrayList = new ArrayList<>(namespaceMetas.values());
        if(type.equals("csharp")){
            _GenCSharpNameSpace(metaArrayList);
        }else if(type.equals("java")) {
            _processMetaForJava(metaArrayList);
            _GenJavaNameSpace(metaArrayList);
        }else if(type.equals("lua")){
            _GenLuaNameSpace(metaArrayList);
        }
    }

    /**
     * For each namespace that has imports, works out which field types belong to another
     * namespace. Fields typed with this namespace's own structs get the namespace name plus a dot
     * as owner. The remaining non-built-in fields are matched against each imported namespace's
     * super-class map; a match sets the owner to that import name plus a dot and records the
     * subclasses in importExtendCon for the templates. All changes go straight into the shared
     * Meta objects.
     */
    private void _doImportClass(Map<String,NamespaceMeta> namespaceMetas) throws Exception {
        Iterator<Map.Entry<String, NamespaceMeta>> iterator = namespaceMetas.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<String, NamespaceMeta> next = iterator.next();
            NamespaceMeta meta = next.getValue();
            List<String> importList = meta.getImportList();
            // Namespaces without imports keep their empty owners and their default empty
            // importExtendCon.
            if(importList.isEmpty()){
                continue;
            }
            List<Meta> fields = new ArrayList<>();
            // enumMap values are this namespace's struct names, with messages not included, so
            // this list tells whether a field type is declared locally.
            List<String> enumMap = new ArrayList<>(meta.getEnumMap().values());
            ArrayList<StructMeta> structMetas = meta.getStructMetas();
            //all field
            for(int i = 0;i < structMetas.size();i++){
                List<Meta> field = structMetas.get(i).getFields();
                for(int j = 0;j < field.size();j++){
                    Meta _meta = field.get(j);
                    //基本类型不处理
                    if(TYPEDEF.contains(_meta.getCls())){
                        continue;
                    }
                    // Example: in namespace game, a field of class Item with no dotted prefix and
                    // a local struct Item gets owner "game.". A field written as base.Item already
                    // has an owner, so it goes on to the import check instead.
                    if(_meta.getOwner().isEmpty()&& enumMap.contains(_meta.getCls())){
                        _meta.setOwner(next.getKey()+".");
                    }else{
                        fields.add(_meta);
                    }
                }
            }
            // With no candidate fields the imports are never looked up, so a missing imported
            // namespace does not throw in this case.
            if(fields.isEmpty()){
                continue;
            }
            HashMap<String, Set<String>> importExtendCon = new HashMap<>();
            for(int i = 0;i < importList.size();i++){
                String importCls = importList.get(i);
                // Import names are matched against namespace attributes, which are the keys of
                // namespaceMetas.
                NamespaceMeta importMeta = namespaceMetas.get(importCls);
                if(importMeta==null){
                    throw new FileNotFoundException(next.getKey()+".xml import file:"+importCls+" not found.");
                }
                HashMap<String, Set<String>> extendCon = importMeta.getExtendCon();
                for(int j = 0;j<fields.size();j++) {
                    Meta _meta = fields.get(j);
                    // Only types that are super classes in the imported namespace match; an
                    // imported struct with no subclasses leaves the field's owner unchanged.
                    Set<String> childCls = extendCon.get(_meta.getCls());
                    if (childCls == null) {
                        continue;
                    }
                    // Example: game imports a and b, and both have Item as a super class. Import a
                    // sets the owner to "a."; at import b the owner "a." differs from "b.", so a
                    // duplicate-type exception is thrown. An explicit prefix naming another
                    // namespace also throws here.
                    if(_meta.getOwner().equals("")||_meta.getOwner().equals(importCls+".")) {
                        _meta.setOwner(importCls + ".");
                        importExtendCon.put(_meta.getCls(), childCls);
                    }else{
                            throw new Exception("重复定义的类型:" + _meta.getOwner() + "xml " +importCls+".xml type:"+_meta.getCls());
                    }
                }
            }
            // Replaces the namespace's map even when no field matched, which leaves it empty.
            meta.setImportExtendCon(importExtendCon);
        }
    }

    /**
     * Renders lua.ftl once per namespace into <namespace>.lua under luaOutPath. The root keys are
     * the variable names the template reads; the Java and C# generators pass the same keys and
     * differ only in template directory, template file and extension.
     */
    private void _GenLuaNameSpace(ArrayList<NamespaceMeta> namespaceMetas) throws IOException, TemplateException {
        Configuration cfg = new Configuration();

        cfg.setDirectoryForTemplateLoading(new File(DEFAULT_LUA_FTL_DIR));
        cfg.setObjectWrapper(new DefaultObjectWrapper());

        for (int i = 0;i < namespaceMetas.size();i++) {
            NamespaceMeta namespaceMeta = namespaceMetas.get(i);

            Template template = cfg.getTemplate("lua.ftl");
            HashMap<String, Object> root = new HashMap<String, Object>();

            root.put("package", DEFAULT_PACKAGE_NAME);
            root.put("explain", namespaceMeta.getExplain());
            root.put("name", namespaceMeta.getName());
            root.put("structs", namespaceMeta.getStructMetas());
            root.put("enumMap", namespaceMeta.getEnumMap());
            root.put("extendCon", namespaceMeta.getExtendCon());
            root.put("importExtendCon", namespaceMeta.getImportExtendCon());
            root.put("imports", namespaceMeta.getImportList());

            // The whole file is rendered into memory first, so a template error throws before the
            // output file is touched.
            Writer out = new StringWriter();
            template.process(root, out);

            writeToFile(namespaceMeta.getName() + ".lua", out.toString(), luaOutPath);
            out.close();
        }
    }

    /**
     * Rewrites field types into Java spellings in place. List element types become boxed class
     * names because Java generic collections cannot hold primitives, and scalar bool and string
     * become boolean and String. It must run before _GenJavaNameSpace, and run calls it only for
     * the java target, so C# and Lua output keep the XML spellings.
     */
    private void _processMetaForJava(ArrayList<NamespaceMeta> namespaceMetas) {
        for (NamespaceMeta namespaceMeta : namespaceMetas) {
            for (StructMeta structMeta : namespaceMeta.getStructMetas()) {
                for(Meta meta : structMeta.getFields()){
                    if(meta.isIsList()) {
                        meta.setCls(processClsToRef(meta.getCls()));
                    }else{
                        doDataType(meta);
                    }
                }
            }
        }
    }

    /**
     * Compares after trimming and ignoring case, so " Bool " becomes boolean; int, float and other
     * names are left for the template as written.
     */
    private void doDataType(Meta meta) {
        if(meta.getCls().trim().equalsIgnoreCase("bool")){
            meta.setCls("boolean");
        }else if(meta.getCls().trim().equalsIgnoreCase("string")){
            meta.setCls("String");
        }
    }

    /**
     * Builds the same model as the Lua generator and renders it with Message.ftl into
     * <namespace>.cs under csharpOutPath.
     */
    private void _GenCSharpNameSpace(ArrayList<NamespaceMeta> namespaceMetas) throws IOException, TemplateException {
        Configuration cfg = new Configuration();

        cfg.setDirectoryForTemplateLoading(new File(DEFAULT_CSHARP_FTL_DIR));
        cfg.setObjectWrapper(new DefaultObjectWrapper());

        for (int i = 0;i < namespaceMetas.size();i++) {
            NamespaceMeta namespaceMeta = namespaceMetas.get(i);

            Template template = cfg.getTemplate("Message.ftl");
            HashMap<String, Object> root = new HashMap<String, Object>();

            root.put("package", DEFAULT_PACKAGE_NAME);
            root.put("explain", namespaceMeta.getExplain());
            root.put("name", namespaceMeta.getName());
            root.put("structs", namespaceMeta.getStructMetas());
            root.put("enumMap", namespaceMeta.getEnumMap());
            root.put("extendCon", namespaceMeta.getExtendCon());
            root.put("importExtendCon", namespaceMeta.getImportExtendCon());
            root.put("imports", namespaceMeta.getImportList());

            Writer out = new StringWriter();
            template.process(root, out);

            writeToFile(namespaceMeta.getName() + ".cs", out.toString(), csharpOutPath);
            out.close();
        }
    }

    /**
     * Builds the same model as the Lua generator and renders it with JavaNameSpace.ftl into
     * <namespace>.java under javaOutputPath; it expects the types already rewritten by
     * _processMetaForJava.
     */
    private void _GenJavaNameSpace(ArrayList<NamespaceMeta> namespaceMetas) throws IOException, TemplateException {
        Configuration cfg = new Configuration();

        cfg.setDirectoryForTemplateLoading(new File(DEFAULT_JAVA_FTL_DIR));
        cfg.setObjectWrapper(new DefaultObjectWrapper());

        for (int i = 0;i < namespaceMetas.size();i++) {
            NamespaceMeta namespaceMeta = namespaceMetas.get(i);

            Template template = cfg.getTemplate("JavaNameSpace.ftl");
            HashMap<String, Object> root = new HashMap<String, Object>();

            root.put("package", DEFAULT_PACKAGE_NAME);
            root.put("explain", namespaceMeta.getExplain());
            root.put("name", namespaceMeta.getName());
            root.put("structs", namespaceMeta.getStructMetas());
            root.put("enumMap", namespaceMeta.getEnumMap());
            root.put("extendCon", namespaceMeta.getExtendCon());
            root.put("importExtendCon", namespaceMeta.getImportExtendCon());
            root.put("imports", namespaceMeta.getImportList());

            Writer out = new StringWriter();
            template.process(root, out);

            writeToFile(namespaceMeta.getName() + ".java", out.toString(), javaOutputPath);
            out.close();
        }
    }

    /**
     * Joins directory and name with a slash, replaces any existing file and writes the text as
     * UTF-8 bytes; try-with-resources closes the stream even if the write throws.
     */
    private void writeToFile(String filename, String s, String filepath) throws IOException {
        filename = filepath + "/" + filename;
        File file1 = new File(filename);
        if (file1.exists()) {
            file1.delete();
        }
        file1.createNewFile();
        try (FileOutputStream fos = new FileOutputStream(file1)) {
            System.out.println("生成文件: " + filename);
            byte[] bytes = s.getBytes(Charset.forName("utf-8"));
            fos.write(bytes);
        }
    }

    /**
     * A file that cannot be read or parsed ends the run with an IOException. A struct
     * or message name starting with "_", or a non-numeric msgid, throws an unchecked exception
     * that is not caught here and ends the run.
     */
    private void _processXmlFile(ArrayList<String> files,Map<String, NamespaceMeta> namespaceMetas) throws IOException {
        Iterator<String> it = files.iterator();
        while (it.hasNext()) {
            String next = it.next();
            NamespaceMeta namespaceMeta = new NamespaceMeta();
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // do not resolve external entities or load external DTDs
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                DocumentBuilder builder = factory.newDocumentBuilder();

                Element element = builder.parse(new File(next)).getDocumentElement();
                ArrayList<StructMeta> structMetas = new ArrayList<>();
                List<String> importList = new ArrayList<>();

                NodeList children = element.getChildNodes();
                HashMap<String, String> enumMap = new HashMap<>();
                HashMap<String, Set<String>> extendCon = new HashMap<>();

                // Struct type ids are counted per file, over structs only, starting at 1 in
                // document order; messages get no id. Example: struct A, message M, struct B give
                // A id "1" and B id "2", and enumMap {"1"->A, "2"->B}.
                int structIndex = 1;
                // Only the root element's direct children are read; text, comment and other
                // non-element nodes fail the instanceof check and are skipped.
                for (int i = 0; i < children.getLength(); i++) {
                    Node child = children.item(i);

                    if (child instanceof Element) {
                        // Tag names match in any case, so Struct and STRUCT are both handled as
                        // struct.
                        switch (child.getNodeName().toLowerCase()) {
                            case "struct": {
                                StructMeta meta = _processStruct(child);
                                meta.setType(structIndex + "");
                                structIndex++;
                                enumMap.put(meta.getType(), meta.getName());
                                structMetas.add(meta);
                                if(meta.getName().startsWith("_")){
                                    throw new UnsupportedCharsetException("结构体名不支持'_'开始.");
                                }
                                //继承关系处理
                                if (!meta.getSuperName().equalsIgnoreCase("")) {
                                    if (!extendCon.containsKey(meta.getSuperName())) {
                                        extendCon.put(meta.getSuperName(), new HashSet<>());
                                    }
                                    extendCon.get(meta.getSuperName()).add(meta.getName());
                                }
                                break;
                            }
                            case "message": {
                                StructMeta meta = _processMessage(child);
                                structMetas.add(meta);
                                if(meta.getName().startsWith("_")){
                                    throw new UnsupportedCharsetException("结构体名不支持'_'开始.");
                                }
                                break;
                            }
                            case "import": {
                                // getAttribute yields an empty string when the name attribute is
                                // missing.
                                String importStr = ((Element) child).getAttribute("name");
                                importList.add(importStr);
                                break;
                            }
                            default:
                                System.out.println("未处理的节点类型: " + child.getNodeName());
                                break;
                        }
                    }
                }
                // Must come after the whole child loop, since a super class can be declared after
                // its subclasses.
                _mergeExtend(extendCon);
                // A missing namespace attribute gives an empty string, which still becomes the map
                // key and the output file name.
                String namespace = element.getAttribute("namespace");
                String explain = element.getAttribute("explain");

                namespaceMeta.setName(namespace);
                namespaceMeta.setExplain(explain);
                namespaceMeta.setStructMetas(structMetas);
                namespaceMeta.setEnumMap(enumMap);
                namespaceMeta.setExtendCon(extendCon);
                namespaceMeta.setImportList(importList);

            } catch (ParserConfigurationException e) {
                throw new IOException(e);
            } catch (SAXException e) {
                throw new IOException(e);
            }
            namespaceMetas.put(namespaceMeta.getName(),namespaceMeta);
        }
        System.out.println();
    }

    /**
     * Folds each child's own subclass set into its super's set until no set grows, so A->{B},
     * B->{C}, C->{D} becomes A->{B,C,D}. The loop walks a copy of each set because addAll grows
     * the set itself. Changing set contents does not alter the map's structure, so iterating its
     * entries stays valid.
     */
    private void _mergeExtend(HashMap<String, Set<String>> extendCon) {
        Iterator<Map.Entry<String, Set<String>>> iterator = extendCon.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<String, Set<String>> next = iterator.next();
            Set<String> value = next.getValue();
            int size;
            do {
                size = value.size();
                Iterator<String> valueIte = new ArrayList<>(value).iterator();
                while (valueIte.hasNext()){
                    String str = valueIte.next();
                    // Leaf classes have no key in the map, so only names that are themselves super
                    // classes add anything.
                    if (extendCon.containsKey(str)){
                       value.addAll(extendCon.get(str));
                    }
                }
            } while (value.size() != size);
        }
    }

    /**
     * Builds a message: like a struct but with no super and no type id. It carries a msgId that
     * stays -1 when the attribute is missing, and cache defaults to the string "true". Attributes
     * and child tags match in any case; unknown ones are printed and skipped.
     */
    private StructMeta _processMessage(Node child) {
        String name  = "";
        String exp   = "";
        String cache = "true";
        int msgId = -1;
        NamedNodeMap attributes = child.getAttributes();

        for (int i = 0; i < attributes.getLength(); i++) {
            Node node = attributes.item(i);

            switch (node.getNodeName().toLowerCase()) {
                case "name":
                    name = node.getNodeValue();
                    break;
                case "explain":
                    exp = node.getNodeValue();
                    break;
                case "msgid":
                    msgId = Integer.parseInt(node.getNodeValue());
                    break;
                case "cache":
                    cache = node.getNodeValue();
                    break;
                default:
                    System.out.println("未处理的属性3： " + node.getNodeName());
                    break;
            }
        }

        ArrayList<Meta> metas = new ArrayList<>();
        NodeList nodes = child.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node item = nodes.item(i);

            if (item instanceof Element) {
                switch (item.getNodeName().toLowerCase()) {
                    // Field, list and optional children all read the same attributes; list and
                    // optional only set a flag on the resulting Meta, and the XML order of fields
                    // is kept.
                    case "field":{
                        metas.add(_processMeta(item));
                        break;
                    }
                    case "list": {
                        Meta meta = _processMeta(item);
                        meta.setIsList(true);
                        metas.add(meta);
                        break;
                    }
                    case "optional":{
                        Meta parse = _processMeta(item);
                        parse.setOptional(true);
                        metas.add(parse);
                    }
                    break;
                    default:
                        System.out.println("未处理的属性4： " + item.getNodeName());
                        break;
                }
            }
        }

        StructMeta meta = new StructMeta(name, exp, "", cache, "", metas);
        meta.setMsgId(msgId);
        meta.setIsMessage(true);

        return meta;
    }

    /**
     * The type is set to "0" here; _processXmlFile replaces it with the struct's position in the
     * file.
     */
    private StructMeta _processStruct(Node child) {
        String name = "";
        String exp = "";
        String superName = "";
        String cache = "true";
        String type = "0";
        ArrayList<Meta> metas = new ArrayList<>();
        NamedNodeMap attributes = child.getAttributes();

        for (int i = 0; i < attributes.getLength(); i++) {
            Node node = attributes.item(i);

            switch (node.getNodeName().toLowerCase()) {
                case "name":
                    name = node.getNodeValue();
                    break;
                case "explain":
                    exp = node.getNodeValue();
                    break;
                case "super":
                    superName = node.getNodeValue();
                    break;
                case "cache":
                    cache = node.getNodeValue();
                    break;
                default:
                    System.out.println("未处理的属性1： " + node.getNodeName());
                    break;
            }
        }

        NodeList nodes = child.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node item = nodes.item(i);

            if (item instanceof Element) {
                switch (item.getNodeName().toLowerCase()) {
                    case "field":{
                        metas.add(_processMeta(item));
                        break;
                    }
                    case "list": {
                        Meta meta = _processMeta(item);
                        meta.setIsList(true);
                        metas.add(meta);
                        break;
                    }
                    case "optional":{
                        Meta parse = _processMeta(item);
                        parse.setOptional(true);
                        metas.add(parse);
                    }break;
                    default:
                        System.out.println("未处理的属性3： " + item.getNodeName());
                        break;
                }
            }
        }

        return new StructMeta(name, exp, superName, cache, type, metas);
    }

    /**
     * Builds a ListMeta from the class, name and explain attributes, printing and skipping any
     * other attribute; list children of structs and messages go through _processMeta instead.
     */
    private ListMeta _processList(Node item) {
        String cls = "";
        String name = "";
        String exp = "";
        NamedNodeMap attributes = item.getAttributes();

        for (int i = 0; i < attributes.getLength(); i++) {
            Node attr = attributes.item(i);

            switch (attr.getNodeName().toLowerCase()) {
                case "class":
                    cls = attr.getNodeValue();
                    break;
                case "name":
                    name = attr.getNodeValue();
                    break;
                case "explain":
                    exp = attr.getNodeValue();
                    break;
                default:
                    System.out.println("未处理的节点属性5: " + attr.getNodeName());
                    break;
            }
        }

        return new ListMeta(cls,name,exp);
    }

    /**
     * Maps the XML primitive names, in any case, to Java boxed class names for use as list element
     * types, and byte is recognised here. Any other name, such as a struct name, comes back
     * unchanged, and no trimming is done.
     */
    private String processClsToRef(String cls){
        switch (cls.toLowerCase()){
            case "int":
                return "Integer";
            case "bool":
                return "Boolean";
            case "byte":
                return "Byte";
            case "short":
                return "Short";
            case "float":
                return "Float";
            case "double":
                return "Double";
            case "long":
                return "Long";
            case "string":
                return "String";
            default:return cls;
        }
    }

    /**
     * Reads one field-like element. A dotted class splits at the last dot: "base.Item" gives owner
     * "base." and class Item, and "a.b.Item" gives owner "a.b.". The trailing dot matches the
     * owner form that _doImportClass compares and sets. Without a dot the owner stays empty.
     */
    private Meta _processMeta(Node node) {
        String cls = "";
        String name = "";
        String exp = "";
        String owner = "";
        NamedNodeMap attributes = node.getAttributes();

        for (int i = 0; i < attributes.getLength(); i++) {
            Node attr = attributes.item(i);

            switch (attr.getNodeName().toLowerCase()) {
                case "class":
                    cls = attr.getNodeValue();
                    if(cls.contains(".")){
                        int index = cls.lastIndexOf(".");
                        owner = cls.substring(0,index+1);
                        cls = cls.substring(index+1,cls.length());
                    }else{
                        cls = attr.getNodeValue();
                    }
                    break;
                case "name":
                    name = attr.getNodeValue();
                    break;
                case "explain":
                    exp = attr.getNodeValue();
                    break;
                default:
                    System.out.println("未处理的节点属性6: " + attr.getNodeName());
                    break;
            }
        }

        return new Meta(cls, name, exp,owner);
    }

    /**
     * Returns the .xml paths under the directory, or null when the path is missing, is not a
     * directory, or holds no .xml file at any depth.
     */
    private ArrayList<String> _getAllFiles(String filepath) {
        File file = new File(filepath);
        if (file.exists() && file.isDirectory()) {
            ArrayList<String> list = new ArrayList<>();
            _recursion(file, list);
            if (list.isEmpty()) {
                return null;
            }
            return list;
        } else {
            System.out.println("给定的路径不是有效的: " + filepath);
        }
        return null;
    }

    /**
     * Walks the tree depth first; the suffix test is case-sensitive, so .XML files are skipped. A
     * null listFiles result is handled like an empty directory and only printed.
     */
    private void _recursion(File file, ArrayList<String> list) {
        File[] files = file.listFiles();
        if (files == null || files.length <= 0) {
            System.out.println("file.listFiles 找不到文件：" + file.getAbsolutePath());
            return;
        }
        for (int i = 0; i < files.length; i++) {
            String filename = files[i].getName();

            if (files[i].isFile() && filename.endsWith(".xml")) {
                list.add(files[i].getPath());
            } else if (files[i].isDirectory()) {
                _recursion(files[i], list);
            }
        }
    }

}
