#!/usr/bin/env bash
# Build step, run by Maven before compiling: unpacks the AARs' classes and gives each AAR the R
# class that its code reads, packages the app's resources with aapt for Robolectric, and builds
# the engine stand-in's native libraries (stubs/engine_settings.c).
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
classes=$target/classes
rm -rf "$target/aar-unpacked" "$target/aar-r"
mkdir -p "$classes" "$target/aar-r" "$target/native" "$target/test-classes/com/android/tools"

# The AARs hold no R classes: each int in an R.txt gets a distinct id above 0x02000000, as view
# tags need.
id=$((0x7e000001))
for aar in "$target"/aars/*.aar; do
  dir=$target/aar-unpacked/$(basename "$aar" .aar)
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
  [ -s "$dir/R.txt" ] || continue
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  file=$target/aar-r/${package//.//}/R.java
  mkdir -p "$(dirname "$file")"
  id=$(awk -v package="$package" -v id="$id" -v out="$file" '
    $1 == "int" && $2 != "styleable" { types[$2] = types[$2] sprintf("    public static int %s = 0x%08x;\n", $3, id++) }
    END {
      printf "package %s;\npublic final class R {\n", package > out
      for (type in types) printf "  public static final class %s {\n%s  }\n", type, types[type] > out
      print "}" > out
      print id
    }' "$dir/R.txt")
done
javac -nowarn -d "$classes" $(find "$target/aar-r" -name R.java)

aapt package -f -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.apk"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_custom_package=dev.net64.paperboat
PROPERTIES

jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -x c /dev/null -o "$target/native/lib.so"
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" "$root/stubs/engine_settings.c" \
  -o "$target/native/libmain.so"
