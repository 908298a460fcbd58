#!/usr/bin/env bash
# Called by exec-maven-plugin in initialize:  sources.sh "<excludes>"
# Builds target/build-src: a tree of hard links to the files of src/main/java (and stubs/) that are in
# the build, i.e. all but those matching the pom's <build.excludes> globs (relative to src/main/java;
# ** = any path, * = any name part). Kotlin, kapt and javac all read that tree, so an excluded file is
# neither compiled nor implicitly pulled in through javac's source path.
set -euo pipefail
ROOT=$PWD
OUT=$ROOT/target/build-src
rm -rf "$OUT"; mkdir -p "$OUT"
RE=""
for g in $1; do
  r=$(printf '%s' "$g" | sed -e 's/[.+^$()|]/\\&/g' -e 's/\*\*/@@/g' -e 's/\*/[^\/]*/g' -e 's/@@/.*/g')
  RE+="${RE:+|}^$r\$"
done
cd "$ROOT/src/main/java"
find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | { if [ -n "$RE" ]; then grep -Ev "$RE"; else cat; fi; } > "$ROOT/target/build-src.txt"
xargs -a "$ROOT/target/build-src.txt" -d '\n' cp -l --parents -t "$OUT"
# stand-ins (stubs/) are always in the build
if [ -d "$ROOT/stubs" ]; then
  (cd "$ROOT/stubs" && find . -type f \( -name '*.java' -o -name '*.kt' \) -print0 | xargs -0 -r cp -l --parents -t "$OUT")
fi
echo "build-src: $(wc -l < "$ROOT/target/build-src.txt") files of src/main/java in the build"
