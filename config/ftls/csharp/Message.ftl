<#-- One namespace as a class holding a nested class per struct and message, in the README's wire format. -->
<#assign rdn = {"short":"Int16(Get(r, 2)", "int":"Int32(Get(r, 4)", "long":"Int64(Get(r, 8)", "float":"Single(Get(r, 4)", "double":"Double(Get(r, 8)"}>
<#function rd f>
<#if rdn[f.cls]??><#return "BitConverter.To" + rdn[f.cls] + ", 0)"><#elseif f.cls == "bool"><#return "r.ReadBoolean()"><#elseif f.cls == "string"><#return "ReadString(r)"></#if>
<#return f.owner + f.cls + ".ReadFrom(r)">
</#function>
<#-- an optional of a value type is declared nullable (T?) and written through .Value -->
<#function nullable f><#return f.optional && (rdn[f.cls]?? || f.cls == "bool")></#function>
<#function wr f v>
<#if rdn[f.cls]??><#return "Put(w, BitConverter.GetBytes(" + v + "));"><#elseif f.cls == "bool"><#return "w.Write(" + v + ");"><#elseif f.cls == "string"><#return "WriteString(w, " + v + ");"></#if>
<#return f.owner + f.cls + ".WriteTo(w, " + v + ");">
</#function>
using System;
using System.Collections.Generic;
using System.IO;
using System.Text;

namespace ${package}
{
    /// <summary>${explain}</summary>
    public class ${name}
    {
        static void Put(BinaryWriter w, byte[] b)
        {
            if (BitConverter.IsLittleEndian) Array.Reverse(b);
            w.Write(b);
        }

        static byte[] Get(BinaryReader r, int n)
        {
            byte[] b = r.ReadBytes(n);
            if (b.Length < n) throw new EndOfStreamException();
            if (BitConverter.IsLittleEndian) Array.Reverse(b);
            return b;
        }

        static void WriteString(BinaryWriter w, string s)
        {
            byte[] b = Encoding.UTF8.GetBytes(s);
            Put(w, BitConverter.GetBytes(b.Length));
            w.Write(b);
        }

        static string ReadString(BinaryReader r)
        {
            int n = BitConverter.ToInt32(Get(r, 4), 0);
            byte[] b = r.ReadBytes(n);
            if (b.Length < n) throw new EndOfStreamException();
            return Encoding.UTF8.GetString(b);
        }
<#list structs as s>
<#assign sub = s.superName != "">

<#if s.explain != "">
        /// <summary>${s.explain}</summary>
</#if>
        public class ${s.name}<#if sub> : ${s.superName}</#if>
        {
<#if s.isMessage>
            public const int MSG_ID = ${s.msgId?c};
<#else>
            public <#if sub>override<#else>virtual</#if> int StructType()
            {
                return ${s.type};
            }
</#if>
<#list s.fields as f>

<#if f.explain != "">
            /// <summary>${f.explain}</summary>
</#if>
            public <#if f.isList>List<${f.owner}${f.cls}> ${f.name} = new List<${f.owner}${f.cls}>()<#elseif nullable(f)>${f.cls}? ${f.name}<#else>${f.owner}${f.cls} ${f.name}<#if f.cls == "string" && !f.optional> = ""</#if></#if>;
</#list>

            /// <summary>Reads a ${s.name}, first its type number if it has subclasses.</summary>
            public <#if sub>new </#if>static ${s.name} ReadFrom(BinaryReader r)
            {
<#if extendCon[s.name]??>
                ${s.name} v;
                int type = BitConverter.ToInt32(Get(r, 4), 0);
                switch (type)
                {
<#list enumMap?keys as t><#if enumMap[t] == s.name || extendCon[s.name]?seq_contains(enumMap[t])>
                    case ${t}: v = new ${enumMap[t]}(); break;
</#if></#list>
                    default: throw new IOException("not a ${s.name}: type " + type);
                }
<#else>
                ${s.name} v = new ${s.name}();
</#if>
                v.Read(r);
                return v;
            }

            /// <summary>Writes a ${s.name}, first its type number if it has subclasses.</summary>
            public static void WriteTo(BinaryWriter w, ${s.name} v)
            {
<#if extendCon[s.name]??>
                Put(w, BitConverter.GetBytes(v.StructType()));
</#if>
                v.Write(w);
            }

            public <#if sub>override<#else>virtual</#if> void Write(BinaryWriter w)
            {
<#if sub>
                base.Write(w);
</#if>
<#list s.fields as f>
<#if f.isList>
                Put(w, BitConverter.GetBytes(${f.name}.Count));
                foreach (${f.owner}${f.cls} e in ${f.name}) ${wr(f, "e")}
<#elseif f.optional>
                w.Write(${f.name} != null);
                if (${f.name} != null) ${wr(f, f.name + nullable(f)?string(".Value", ""))}
<#else>
                ${wr(f, f.name)}
</#if>
</#list>
            }

            public <#if sub>override<#else>virtual</#if> void Read(BinaryReader r)
            {
<#if sub>
                base.Read(r);
</#if>
<#list s.fields as f>
<#if f.isList>
                ${f.name} = new List<${f.owner}${f.cls}>();
                for (int n = BitConverter.ToInt32(Get(r, 4), 0); n > 0; n--) ${f.name}.Add(${rd(f)});
<#elseif f.optional>
                ${f.name} = null;
                if (r.ReadBoolean()) ${f.name} = ${rd(f)};
<#else>
                ${f.name} = ${rd(f)};
</#if>
</#list>
            }
        }
</#list>
    }
}
