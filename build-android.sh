#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the androidx AARs onto the class path, packs the app's
# data (R.raw.sscore, assets/pala.db) from their plain sources and compiles the resources with aapt.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar-x $t/gen-res $t/assets $t/sscore
mkdir -p $t/classes $t/aar-x $t/gen-res/raw $t/assets $t/sscore $t/generated-sources/r

res=(-S src/main/res -S $t/gen-res)
pkgs=()
for aar in $t/aar/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d $t/classes -x 'META-INF/*'
  done
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done

# R.raw.sscore: the data files and the sound patch archive, zipped
jar cfM $t/sscore/ss_layakari.zip -C src/main/sscore/layakari .
jar cfM $t/gen-res/raw/sscore.zip -C src/main/sscore ss_bols.txt -C src/main/sscore ss_teka.txt \
  -C $t/sscore ss_layakari.zip

# assets: the bundled files and the pala database built from its SQL
cp -r src/main/assets/. $t/assets/
sqlite3 $t/assets/pala.db < src/main/db/pala.sql

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A $t/assets \
  -J $t/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
