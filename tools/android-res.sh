#!/usr/bin/env bash
# Build step that Maven runs before compiling (exec-maven-plugin, generate-resources): puts the
# AARs' classes on the class path, compiles src/main/res and the AARs' res with Debian's aapt 1
# into the resource table that Robolectric loads, and writes each library's R class with the ids
# of that table. The app's own R is the committed R.java, its ids pinned in res/values/public.xml.
set -euo pipefail
T=target; W=$T/aar-work; GEN=$T/gen-r; FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$W" "$GEN"; mkdir -p "$W" "$GEN/app" "$T/classes" "$T/test-classes/com/android/tools" "$T/assets"
RES=()
for aar in "$T"/aars/*.aar; do
  d=$W/$(basename "$aar" .aar); mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  [ -d "$d/res" ] || continue
  # aapt 1 knows the framework of API 29: folders for later APIs go, and so do aapt 2's forms.
  find "$d/res" -maxdepth 1 -type d -regextype egrep -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
  find "$d/res" -path '*/values*/*.xml' -exec sed -i -e '/<attr name="android:lStar"/d' -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
    -e 's#<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#' {} +
  find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  if grep -q '<macro ' "$d/res/values/values.xml" 2>/dev/null; then
    sed -n 's#.*<macro name="\([^"]*\)">\([^<]*\)</macro>.*#s|@macro/\1"|\2"|g;s|@macro/\1<|\2<|g#p' \
      "$d/res/values/values.xml" > "$d/macros.sed"
    sed -i '/<macro /d' "$d/res/values/values.xml"
    grep -rl '@macro/' "$d/res" | xargs -r sed -i -f "$d/macros.sed"
  fi
  RES+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$FW" \
  -S src/main/res "${RES[@]}" -J "$GEN/app" -F "$T/app.ap_" --output-text-symbols "$T"
# Each library's R: the names of its own R.txt, with the ids of the table just built.
for d in "$W"/*; do
  [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  out=$GEN/${pkg//.//}/R.java; [ -f "$out" ] && continue; mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" 'NR==FNR { v=$4; for (i=5;i<=NF;i++) v=v" "$i; id[$2" "$3]=v; next }
    { k=$2" "$3; v=id[k]
      if (v=="" && $3=="ColorStateListItem_android_lStar") v=id[$2" ColorStateListItem_lStar"]
      if (v=="") next
      if (!($2 in seen)) { seen[$2]=1; order[++n]=$2 }
      body[$2]=body[$2] "    public static " ($1=="int[]" ? "int[] " : "int ") $3 " = " v ";\n" }
    END { print "package " pkg ";\npublic final class R {"
      for (i=1;i<=n;i++) print "  public static final class " order[i] " {\n" body[order[i]] "  }"
      print "}" }' "$T/R.txt" "$d/R.txt" > "$out"
done
find "$GEN" -path "$GEN/app" -prune -o -name R.java -print > "$W/r-sources"
javac -nowarn -d "$T/classes" @"$W/r-sources"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_custom_package=com.elrino.quickcapture
PROPS
