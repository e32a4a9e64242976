<#-- One namespace as a Lua 5.3 module, in the README's wire format. -->
<#assign prim = ["bool", "short", "int", "long", "float", "double", "string"]>
<#function ref f>
<#if prim?seq_contains(f.cls)><#return ""></#if>
<#return (f.owner == "")?string(name + ".", f.owner) + f.cls>
</#function>
<#function wf f><#return (ref(f) == "")?string("W." + f.cls, ref(f) + ".writeTo")></#function>
<#function rf f><#return (ref(f) == "")?string("R." + f.cls, ref(f) + ".readFrom")></#function>
-- ${explain}
<#list imports as i>
local ${i} = require("${i}")
</#list>
local ${name} = {}

-- W[cls](buf, v) appends v's bytes to the table buf; R[cls](src) reads a value from src.data at
-- src.pos and moves src.pos past it.
local W, R = {}, {}
for cls, fmt in pairs({bool = "B", short = ">i2", int = ">i4", long = ">i8", float = ">f", double = ">d", string = ">s4"}) do
    W[cls] = function(buf, v) buf[#buf + 1] = string.pack(fmt, v) end
    R[cls] = function(src)
        local v
        v, src.pos = string.unpack(fmt, src.data, src.pos)
        return v
    end
end
local writeByte, readByte = W.bool, R.bool
function W.bool(buf, v) writeByte(buf, v and 1 or 0) end
function R.bool(src) return readByte(src) ~= 0 end

-- A struct or message class. new(o) makes an instance of o's fields. writeTo and readFrom put the
-- type number first where the class has subclasses: its _sub maps type numbers to classes.
local function class(typeNumber)
    local c = {_type = typeNumber}
    c.__index = c
    function c.new(o) return setmetatable(o or {}, c) end
    function c.writeTo(buf, v)
        if rawget(c, "_sub") then W.int(buf, v._type) end
        v:write(buf)
    end
    function c.readFrom(src)
        local v = c
        if rawget(c, "_sub") then
            local t = R.int(src)
            v = assert(c._sub[t], "not a subclass: type " .. t)
        end
        v = v.new()
        v:read(src)
        return v
    end
    return c
end
<#list structs as s>

<#if s.explain != "">
-- ${s.explain}
</#if>
<#list s.fields as f><#if f.explain != "">
-- ${f.name}: ${f.explain}
</#if></#list>
${name}.${s.name} = class(<#if !s.isMessage>${s.type}</#if>)
<#if s.isMessage>
${name}.${s.name}.MSG_ID = ${s.msgId?c}
</#if>
</#list>
<#list structs as s>
<#assign c = name + "." + s.name>

<#if s.superName != "">
setmetatable(${c}, {__index = ${name}.${s.superName}})
</#if>
<#if extendCon[s.name]??>
${c}._sub = {<#list enumMap?keys as t><#if enumMap[t] == s.name || extendCon[s.name]?seq_contains(enumMap[t])>[${t}] = ${name}.${enumMap[t]}, </#if></#list>}
</#if>
function ${c}:write(buf)
<#if s.superName != "">
    ${name}.${s.superName}.write(self, buf)
</#if>
<#list s.fields as f>
<#if f.isList>
    W.int(buf, #self.${f.name})
    for _, e in ipairs(self.${f.name}) do ${wf(f)}(buf, e) end
<#elseif f.optional>
    W.bool(buf, self.${f.name} ~= nil)
    if self.${f.name} ~= nil then ${wf(f)}(buf, self.${f.name}) end
<#else>
    ${wf(f)}(buf, self.${f.name})
</#if>
</#list>
end

function ${c}:read(src)
<#if s.superName != "">
    ${name}.${s.superName}.read(self, src)
</#if>
<#list s.fields as f>
<#if f.isList>
    self.${f.name} = {}
    for i = 1, R.int(src) do self.${f.name}[i] = ${rf(f)}(src) end
<#elseif f.optional>
    if R.bool(src) then self.${f.name} = ${rf(f)}(src) else self.${f.name} = nil end
<#else>
    self.${f.name} = ${rf(f)}(src)
</#if>
</#list>
end
</#list>

return ${name}
