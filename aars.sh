#!/bin/sh
# Unpacks each AAR that Maven copied into target/aar: its classes (and any libs/*.jar) join the class path,
# its res/ is linked by aapt, and its package is listed for aapt's --extra-packages.
set -e
jetify="$(pwd)/jetify.py"
cd "${1:-target}/aar"
for a in *.aar; do
  d=${a%.aar}; mkdir -p "$d"; (cd "$d" && jar xf "../$a")
  case $a in monitor*) o=../test-classes ;; *) o=../classes ;; esac
  mkdir -p $o
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ ! -f "$j" ] || (cd $o && jar xf "../aar/$j")
  done
done
# classes that call the support library by name get the androidx names (jetify.py)
grep -rl --include=*.class 'android/support/' ../classes | xargs -r python3 "$jetify"
sed -n 's/.*package="\([^"]*\)".*/\1/p' */AndroidManifest.xml | paste -sd: - > packages.txt
