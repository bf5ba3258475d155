#!/bin/bash
# Unpacks the AARs, puts their classes on the class path and links every res/ into one
# resource table with Debian's aapt; R is generated for each package in $2 and each AAR.
# R fields are not constants (--non-constant-id), so no class keeps an old id once resources change.
set -e
cd "$1"
T=target
mkdir -p $T/classes $T/generated-sources/r
S=''; P="$2"
for a in $T/aar/*.aar; do
  d=${a%.aar}
  if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"; fi
  [ -f "$d/classes.jar" ] && (cd $T/classes && unzip -q -o "../../$d/classes.jar" -x 'META-INF/*' || [ $? -eq 11 ])
  if [ -d "$d/res" ]; then
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --non-constant-id --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$P" -F $T/resources.ap_
