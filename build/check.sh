#!/bin/bash
# Developer helper: compiles the given source files (or folders) against the build's class path,
# with the rest of the tree as source path, into a scratch folder; prints javac's errors.
# Run build/aapt.sh (or mvn generate-sources) after adding resources so that R holds them.
# usage: build/check.sh [--all] path...   (--all: report errors in every file, not only the given ones)
cd "$(dirname "$0")/.."
[ -f target/cp.txt ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
if [ ! -d target/aarclasses ]; then mkdir -p target/aarclasses; (cd target/aarclasses && for j in ../aar/*/classes.jar; do unzip -qq -o $j -x 'META-INF/*' 2>/dev/null || true; done); fi
ALL=0; [ "$1" = --all ] && { ALL=1; shift; }
OUT=$(mktemp -d /tmp/chk.XXXX)
FILES=$(find "$@" -name '*.java' | grep -v -E '/R(\.[0-9]+)?\.java$')
javac -nowarn -encoding UTF-8 -source 8 -target 8 -Xmaxerrs 100000 -d $OUT -implicit:none \
  -cp "$(cat target/cp.txt):target/aarclasses" \
  -sourcepath target/generated-sources/r:src/main/java:stubs/java $FILES 2>&1 | grep -v '^warning\|^Note:\|bootstrap class path' > $OUT.log
rm -rf $OUT
if [ $ALL = 1 ]; then cat $OUT.log; else
  P=$(echo "$@" | tr ' ' '\n' | sed 's|^\./||' | paste -sd'|')
  awk -v p="$P" 'BEGIN{split(p,a,"|")} /^[^ ].*\.java:[0-9]+: /{keep=0; for(i in a) if(index($0,a[i])) keep=1} keep' $OUT.log
fi
grep -c 'error:' $OUT.log | sed 's/^/errors in all compiled files: /'
rm -f $OUT.log
