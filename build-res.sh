#!/bin/bash
# Unpacks the AARs given as arguments, puts their classes into target/classes, and makes R
# (for the app and each library package) and target/app.ap_ with Debian's aapt.
set -e
rm -rf target/aar target/generated-sources/r
mkdir -p target/aar target/classes target/generated-sources/r
res=() pkgs=()
for aar in "$@"; do
  d=target/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d target/classes; done
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"/AndroidManifest.xml))
  if [ -d "$d"/res ]; then
    # aapt v1 takes ids in values only as <item type="id"/>.
    find "$d"/res -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$d"/res)
  fi
done
# android:lStar (API 31), which androidx.core uses, in a package of its own beside the API-29 framework.
mkdir -p target/lstar/res/values
cat > target/lstar/AndroidManifest.xml <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
cat > target/lstar/res/values/attrs.xml <<'XML'
<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>
XML
framework=/usr/share/android-framework-res/framework-res.apk
aapt package -f -x -M target/lstar/AndroidManifest.xml -S target/lstar/res -I $framework -F target/lstar.apk
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I $framework -I target/lstar.apk -J target/generated-sources/r -F target/app.ap_
