#!/bin/bash
# Unpacks the AAR dependencies copied to target/aar (classes into target/classes, res for aapt),
# then runs Debian's aapt: R for the app's packages (com.peltaren.lib.allinone keeps its own R.java) and every AAR package with resources, and the resource apk.
set -e
cd "$(dirname "$0")"
rm -rf target/aar-x target/aar-classes && mkdir -p target/aar-x target/aar-classes target/classes target/generated-sources/r
pkgs="com.galrero.pbmobile:com.galrero.pbkit"; resargs=""
for a in target/aar/*.aar; do
  n=$(basename "$a" .aar); [ "$n" = monitor ] && continue
  d=target/aar-x/$n; mkdir -p $d
  unzip -qo "$a" -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d target/aar-classes
  [ -d $d/libs ] && for j in $d/libs/*.jar; do [ -f "$j" ] || continue; unzip -qo $j -d target/aar-classes; done
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then
    # the com.android.support 28.0.0 res repeat androidx's under the same names: their R comes from androidx's res
    case $n in *-28.0.0) ;; *) resargs="$resargs -S $d/res" ;; esac
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
    pkgs="$pkgs:$p"
  fi
done
cp -r target/aar-classes/. target/classes/
mkdir -p src/main/assets
# the app's assets, with the H5 pages (pbres/web0, pbres/web1) packed into pbres.zip, the resource pack the app unpacks at start
rm -rf target/assets && mkdir -p target/assets && cp -r src/main/assets/. target/assets/ && rm -rf target/assets/pbres/web0 target/assets/pbres/web1
jar cfM target/assets/pbres.zip -C src/main/assets pbres/web0 -C src/main/assets pbres/web1
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $resargs \
  -A target/assets -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" -F target/app.ap_
