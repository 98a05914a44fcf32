# Writes androidx.core's R class from the R.txt inside its AAR (the AAR's own build would generate it).
{
    type = $2
    if (!(type in seen)) { seen[type] = 1; order[++n] = type }
    value = $4
    for (i = 5; i <= NF; i++) value = value " " $i
    gsub(/[{}]/, "", value)
    if ($1 == "int[]") value = "{ " value " }"
    body[type] = body[type] "        public static final " $1 " " $3 " = " value ";\n"
}
END {
    print "package androidx.core;\n\npublic final class R {"
    for (i = 1; i <= n; i++) printf "    public static final class %s {\n%s    }\n", order[i], body[order[i]]
    print "}"
}
