<#-- One namespace as a class holding a nested class per struct and message, in the README's wire format. -->
<#assign box = {"boolean":"Boolean", "short":"Short", "int":"Integer", "long":"Long", "float":"Float", "double":"Double"}>
<#assign io = {"boolean":"Boolean", "Boolean":"Boolean", "short":"Short", "Short":"Short", "int":"Int", "Integer":"Int", "long":"Long", "Long":"Long", "float":"Float", "Float":"Float", "double":"Double", "Double":"Double"}>
<#function rd f>
<#if io[f.cls]??><#return "in.read" + io[f.cls] + "()"><#elseif f.cls == "String"><#return "readString(in)"></#if>
<#return f.owner + f.cls + ".readFrom(in)">
</#function>
<#function wr f v>
<#if io[f.cls]??><#return "out.write" + io[f.cls] + "(" + v + ");"><#elseif f.cls == "String"><#return "writeString(out, " + v + ");"></#if>
<#return f.owner + f.cls + ".writeTo(out, " + v + ");">
</#function>
package ${package};

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** ${explain} */
public class ${name} {
    static void writeString(DataOutputStream out, String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(b.length);
        out.write(b);
    }

    static String readString(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }
<#list structs as s>

<#if s.explain != "">
    /** ${s.explain} */
</#if>
    public static class ${s.name}<#if s.superName != ""> extends ${s.superName}</#if> {
<#if s.isMessage>
        public static final int MSG_ID = ${s.msgId?c};
<#else>
        public int structType() {
            return ${s.type};
        }
</#if>
<#list s.fields as f>

<#if f.explain != "">
        /** ${f.explain} */
</#if>
        public <#if f.isList>List<${f.owner}${f.cls}> ${f.name} = new ArrayList<>()<#elseif f.optional>${box[f.cls]!(f.owner + f.cls)} ${f.name}<#else>${f.owner}${f.cls} ${f.name}<#if f.cls == "String"> = ""</#if></#if>;
</#list>

        /** Reads a ${s.name}, first its type number if it has subclasses. */
        public static ${s.name} readFrom(DataInputStream in) throws IOException {
<#if extendCon[s.name]??>
            ${s.name} v;
            int type = in.readInt();
            switch (type) {
<#list enumMap?keys as t><#if enumMap[t] == s.name || extendCon[s.name]?seq_contains(enumMap[t])>
                case ${t}: v = new ${enumMap[t]}(); break;
</#if></#list>
                default: throw new IOException("not a ${s.name}: type " + type);
            }
<#else>
            ${s.name} v = new ${s.name}();
</#if>
            v.read(in);
            return v;
        }

        /** Writes a ${s.name}, first its type number if it has subclasses. */
        public static void writeTo(DataOutputStream out, ${s.name} v) throws IOException {
<#if extendCon[s.name]??>
            out.writeInt(v.structType());
</#if>
            v.write(out);
        }

        public void write(DataOutputStream out) throws IOException {
<#if s.superName != "">
            super.write(out);
</#if>
<#list s.fields as f>
<#if f.isList>
            out.writeInt(${f.name}.size());
            for (${f.owner}${f.cls} e : ${f.name}) ${wr(f, "e")}
<#elseif f.optional>
            out.writeBoolean(${f.name} != null);
            if (${f.name} != null) ${wr(f, f.name)}
<#else>
            ${wr(f, f.name)}
</#if>
</#list>
        }

        public void read(DataInputStream in) throws IOException {
<#if s.superName != "">
            super.read(in);
</#if>
<#list s.fields as f>
<#if f.isList>
            ${f.name} = new ArrayList<>();
            for (int n = in.readInt(); n > 0; n--) ${f.name}.add(${rd(f)});
<#elseif f.optional>
            ${f.name} = in.readBoolean() ? ${rd(f)} : null;
<#else>
            ${f.name} = ${rd(f)};
</#if>
</#list>
        }
    }
</#list>
}
