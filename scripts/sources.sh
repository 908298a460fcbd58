#!/usr/bin/env bash
# Called by exec-maven-plugin in initialize:  sources.sh "<excludes>" "<kotlin resolves>"
# Builds target/build-src: a tree of hard links to the files of src/main/java (and stubs/) that are in
# the build, i.e. all but those matching the pom's <build.excludes> globs (relative to src/main/java;
# ** = any path, * = any name part). Kotlin, kapt and javac all read that tree, so an excluded file is
# neither compiled nor implicitly pulled in through javac's source path. The excluded .java files that
# match <build.kotlinResolves> go to target/kotlin-resolves, which only Kotlin reads (to resolve names).
set -euo pipefail
ROOT=$PWD
OUT=$ROOT/target/build-src
RES=$ROOT/target/kotlin-resolves
rm -rf "$OUT" "$RES"; mkdir -p "$OUT" "$RES"
regex() {
  local re="" g r
  for g in $1; do
    r=$(printf '%s' "$g" | sed -e 's/[.+^$()|]/\\&/g' -e 's/\*\*/@@/g' -e 's/\*/[^\/]*/g' -e 's/@@/.*/g')
    re+="${re:+|}^$r\$"
  done
  printf '%s' "$re"
}
# An entry @FILE names a file (relative to the project root) of more globs, one a line.
expand() { local g; for g in $1; do case $g in @*) cat "$ROOT/${g#@}";; *) printf '%s\n' "$g";; esac; done; }
RE=$(regex "$(expand "$1")"); KRE=$(regex "${2:-}")
cd "$ROOT/src/main/java"
find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | { if [ -n "$RE" ]; then grep -Ev "$RE"; else cat; fi; } > "$ROOT/target/build-src.txt"
xargs -a "$ROOT/target/build-src.txt" -d '\n' cp -l --parents -t "$OUT"
if [ -n "$KRE" ]; then
  find . -type f -name '*.java' | sed 's|^\./||' | grep -E "$RE" | grep -E "$KRE" | xargs -r -d '\n' cp -l --parents -t "$RES" || true
fi
# stand-ins (stubs/) are always in the build
if [ -d "$ROOT/stubs" ]; then
  (cd "$ROOT/stubs" && find . -type f \( -name '*.java' -o -name '*.kt' \) -print0 | xargs -0 -r cp -l --parents -t "$OUT")
fi
echo "build-src: $(wc -l < "$ROOT/target/build-src.txt") files of src/main/java in the build"
