#!/usr/bin/env bash
# Runs inside the Maven build (exec-maven-plugin, phase generate-sources), after
# maven-dependency-plugin:build-classpath listed the AAR files: target/aars.txt (main)
# and target/aars-test.txt (test scope), paths in the local repository, ':'-separated.
#   $1 = project basedir   $2 = project build directory (target)   $3 = files kept out of the build
# 0. copies src/main/java to target/java-src without the files (or folders) named in $3, paths under src/main/java;
# 1. unpacks each AAR into target/aars/<name>/ and puts its classes.jar + libs/*.jar
#    into target/classes (test AARs: target/test-classes), so kotlinc, javac and surefire see them;
# 2. links the app's res/ and every AAR's res/ with Debian's aapt (v1) against the API-29
#    framework-res.apk: target/aapt/resources.ap_ (for Robolectric) and
#    target/generated-sources/aapt/**/R.java (the app's R and a small R per library package).
# Needs: bash, unzip, sed, perl, find, aapt, android-framework-res (apt-get install unzip aapt android-framework-res).
set -euo pipefail
BASE=$(cd "$1" && pwd); mkdir -p "$2"; OUT=$(cd "$2" && pwd)
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
for tool in unzip "$AAPT"; do
  command -v "$tool" >/dev/null || { echo "android-prepare: '$tool' not found (apt-get install unzip aapt android-framework-res)" >&2; exit 1; }
done
[ -f "$FRAMEWORK" ] || { echo "android-prepare: $FRAMEWORK missing (apt-get install android-framework-res)" >&2; exit 1; }

# ---- 0. the sources that are compiled: src/main/java less the files kept out of the build
rm -rf "$OUT/java-src"; cp -rp "$BASE/src/main/java" "$OUT/java-src"
for kept_out in ${3:-}; do rm -rf "${OUT:?}/java-src/$kept_out"; done

aars_in() { [ -s "$1" ] && tr ':' '\n' < "$1" | grep '\.aar$' || true; }
# .../repository/androidx/core/core/1.6.0/core-1.6.0.aar -> core.core-1.6.0 (unique enough)
aar_name() { echo "$(basename "$(dirname "$(dirname "$(dirname "$1")")")").$(basename "$1" .aar)"; }

# ---- 1. AARs: unpack once per version, classes onto the class path
unpack() { # $1 = list file, $2 = classes dir
  local aar name dir jar
  mkdir -p "$2" "$OUT/aars"
  while read -r aar; do
    name=$(aar_name "$aar"); dir=$OUT/aars/$name
    [ -f "$dir/.unpacked" ] && continue
    rm -rf "$dir"; mkdir -p "$dir"
    # exit code 11 = some of the named entries are not in this AAR (e.g. no res/, no libs/)
    unzip -qq -o "$aar" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$dir" 2>/dev/null || [ $? -eq 11 ]
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qq -o "$jar" -d "$2"
    done
    touch "$dir/.unpacked"
  done < <(aars_in "$1")
}
unpack "$OUT/aars.txt" "$OUT/classes"
unpack "$OUT/aars-test.txt" "$OUT/test-classes"

# ---- 2. resources
WORK=$OUT/aapt; GEN=$OUT/generated-sources/aapt
rm -rf "$WORK" "$GEN"; mkdir -p "$WORK/res" "$GEN"

# Copies of the res/ dirs, made aapt-v1 clean:
#  - drop *-v30 and newer qualifier dirs: they use platform attrs unknown to the API-29
#    framework-res (core-splashscreen's values-v31: android:windowSplashScreen*)
#  - <id name="x"/> (aapt2-only shorthand)        -> <item type="id" name="x"/>
#  - <attr format=".." name="android:x"/>         -> <attr name="android:x"/>  (aapt1: "already defined")
#  - "@id/x" forward references in layouts/menus  -> "@+id/x"                  (aapt1: "No resource found")
#  - <string> with several non-positional %s      -> formatted="false"         (aapt1: "Multiple substitutions")
normalize() {
  local r=$1
  find "$r" -regextype posix-extended -type d -regex '.*-v(3[0-9]|[4-9][0-9]|[1-9][0-9]{2,})(-.*)?' -prune -exec rm -rf {} +
  find "$r" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g'
  find "$r" \( -path '*/layout*/*.xml' -o -path '*/menu*/*.xml' -o -path '*/xml*/*.xml' \) -print0 \
    | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
  # <string> with 2+ non-positional %s/%d: aapt1 error "Multiple substitutions specified in
  # non-positional format" (aapt2 only warns) -> add formatted="false" (getString(id, args) still formats)
  find "$r" -path '*/values*/*.xml' -print0 | xargs -0 -r perl -0pi -e '
    s{<string\b([^>]*?)(?<!/)>(.*?)</string>}{ my ($a, $b) = ($1, $2);
      my $n = () = $b =~ /(?<!%)%(?!\d+\$)[-#+ 0,(]*\d*(?:\.\d+)?[sdfxXoeEgGc]/g;
      ($n > 1 && $a !~ /\bformatted=/) ? "<string$a formatted=\"false\">$b</string>" : "<string$a>$b</string>" }gse'
}
RES_ARGS=(); declare -A PKG_RTXT=()
if [ -d "$BASE/src/main/res" ]; then   # the app first: on a conflict the first -S wins
  cp -r "$BASE/src/main/res" "$WORK/res/0-app"; normalize "$WORK/res/0-app"; RES_ARGS+=(-S "$WORK/res/0-app")
fi
while read -r aar; do                   # then the libraries in Maven's dependency order
  name=$(aar_name "$aar"); dir=$OUT/aars/$name
  if [ -d "$dir/res" ]; then
    cp -r "$dir/res" "$WORK/res/$name"; normalize "$WORK/res/$name"; RES_ARGS+=(-S "$WORK/res/$name")
  fi
  # a library with a non-empty R.txt has code that reads its own R class: generate it
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    PKG_RTXT[$pkg]="${PKG_RTXT[$pkg]:-} $dir/R.txt"
  fi
done < <(aars_in "$OUT/aars.txt")
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")

# the app's R.java and R.txt (every resource, final ids)
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -J "$GEN" --output-text-symbols "$WORK" -F "$WORK/resources.ap_"

# One small R.java per library package: the symbols of that library's R.txt with the app's final
# values (what Gradle does; aapt's --extra-packages would write the full 2 MB R into every package).
gen_lib_r() { # $1 = package, $2... = the R.txt of the libraries with that package
  local pkg=$1 out=$GEN/${1//.//}/R.java; shift
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" '
    FNR == NR { v = $4; for (i = 5; i <= NF; i++) v = v " " $i; val[$2 " " $3] = v; jt[$2 " " $3] = $1; next }
    { k = $2 " " $3
      if (!(k in val) || seen[k]++) next
      if (!($2 in body)) { types[++n] = $2; body[$2] = "" }
      body[$2] = body[$2] "    public static final " jt[k] " " $3 " = " (jt[k] == "int[]" ? "{ " substr(val[k], 3, length(val[k]) - 4) " }" : val[k]) ";\n" }
    END {
      printf "/* generated by tools/android-prepare.sh from the library R.txt and the app R.txt */\npackage %s;\n\npublic final class R {\n  private R() {}\n", pkg
      for (i = 1; i <= n; i++) printf "  public static final class %s {\n    private %s() {}\n%s  }\n", types[i], types[i], body[types[i]]
      print "}"
    }' "$WORK/R.txt" "$@" > "$out"
}
for pkg in "${!PKG_RTXT[@]}"; do gen_lib_r "$pkg" ${PKG_RTXT[$pkg]}; done
echo "android-prepare: $(aars_in "$OUT/aars.txt" | wc -l)+$(aars_in "$OUT/aars-test.txt" | wc -l) AARs, $(find "$GEN" -name R.java | wc -l) R.java ($(du -sh "$GEN" | cut -f1)), resources.ap_ $(du -h "$WORK/resources.ap_" | cut -f1)"
