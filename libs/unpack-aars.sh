#!/bin/bash
# Unpacks each AAR that Maven copied into target/aar: its classes (classes.jar and libs/*.jar) into
# target/classes, which the app then has on its class path, and the rest into target/aar-res/NAME,
# where app/aapt.sh finds each one's res/, R.txt and AndroidManifest.xml.
set -eu
cd "$(dirname "$0")/target"
rm -rf aar-res
mkdir -p classes aar-res
for aar in aar/*.aar; do
  dir=aar-res/$(basename "$aar" .aar)
  mkdir -p "$dir"
  (cd "$dir" && jar xf "../../$aar")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd classes && jar xf "../$jar")
  done
done
rm -rf classes/META-INF
