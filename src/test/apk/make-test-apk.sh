#!/bin/sh
# Rebuilds src/test/resources/test.apk from these sources. Needs Debian's aapt and
# android-framework-res, zip, and Maven (the smali assembler comes from Maven Central).
set -e
cd "$(dirname "$0")"
out=$(cd ../resources && pwd)/test.apk
tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT
cat > "$tmp/pom.xml" <<'POM'
<project><modelVersion>4.0.0</modelVersion><groupId>t</groupId><artifactId>t</artifactId><version>1</version>
<dependencies><dependency><groupId>com.android.tools.smali</groupId><artifactId>smali</artifactId>
<version>3.0.3</version></dependency></dependencies></project>
POM
mvn -q -B -f "$tmp/pom.xml" dependency:build-classpath -Dmdep.outputFile="$tmp/cp.txt"
for d in classes classes2; do
    java -cp "$(cat "$tmp/cp.txt")" com.android.tools.smali.smali.Main assemble -o "$tmp/$d.dex" smali/$d
done
aapt package -f -M AndroidManifest.xml -S res -A assets \
    -I /usr/share/android-framework-res/framework-res.apk -F "$tmp/test.apk"
cp -r lib "$tmp/"
(cd "$tmp" && zip -q -X test.apk classes.dex classes2.dex lib/armeabi-v7a/libdemo.so)
cp "$tmp/test.apk" "$out"
