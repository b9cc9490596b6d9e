#!/bin/sh
# Compiles and starts the licence server stand-in (always refuses). Usage: run.sh [port], default 8089.
# Compiles against the project's target/classes (`mvn compile`) and the Maven runtime classpath.
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
ROOT=$(cd "$HERE/../.." && pwd)
# Build output goes outside the source tree.
OUT="${TMPDIR:-/tmp}/licence-server-stand-in"
rm -rf "$OUT/classes"
mkdir -p "$OUT/classes"
(cd "$ROOT" && mvn -q -B dependency:build-classpath -Dmdep.outputFile="$OUT/classpath.txt")
CP="$ROOT/target/classes:$(cat "$OUT/classpath.txt")"
javac -nowarn -d "$OUT/classes" -cp "$CP" \
    "$HERE/src/main/java/com/torbetix/products/datamasker/stubs/LicenceServerStandIn.java"
exec java -cp "$OUT/classes:$CP" com.torbetix.products.datamasker.stubs.LicenceServerStandIn "$@"
