#!/usr/bin/env bash
# Maven puts no AAR on a class path: unpack each AAR that the build copied to target/aars, its classes
# into target/classes and its resources into target/aar/<name>/ for aapt; then relocate the
# kotlin-android-extensions compiler plugin so that kotlin-maven-plugin's unshaded compiler loads it.
set -euo pipefail
cd "$(dirname "$0")/../target"
mkdir -p classes aar
for a in aars/*.aar; do
  d=aar/$(basename "$a" .aar)
  [ -d "$d" ] && continue
  mkdir -p "$d" && unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d classes -x 'META-INF/MANIFEST.MF'
  done
done
if [ ! -f kotlin-android-extensions.jar ]; then
  echo 'rule org.jetbrains.kotlin.com.intellij.** com.intellij.@1' > tools/jarjar.rules
  java -cp "tools/*" org.pantsbuild.jarjar.Main process tools/jarjar.rules \
    tools/kotlin-android-extensions-orig.jar kotlin-android-extensions.jar
fi
