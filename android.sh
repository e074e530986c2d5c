#!/bin/sh
# Run by the build: unpacks the AARs' classes into target/classes and links src/main/res with their
# resources through Debian's aapt, giving target/r (R.java) and target/app.ap_.
set -e
cd target
rm -rf aar r && mkdir -p aar r classes
res="" packages=""
for a in aars/*.aar; do
    d=aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d classes
    [ ! -d "$d/res" ] || res="$res -S $d/res"
    # aapt v1 refuses <id name=.../> and knows no android:lStar (API 31).
    find "$d" -path '*/values*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
        -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/g' {} +
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay --non-constant-id -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${packages#:}" -J r -F app.ap_
