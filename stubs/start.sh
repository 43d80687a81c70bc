#!/usr/bin/env bash
# Starts the app here: builds it, starts the server replacement (stubs/server) on port 80, then
# launches LoginActivity on the Robolectric device stand-in (stubs/host) and prints the path of each
# screenshot. Steps: stubs/start.sh [view ids to tap, or id=text to type, comma separated];
# GPS=lat,lon before it has the device report that fix.
set -eu
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
java -Djdk.net.hosts.file=stubs/hosts -cp "target/test-classes:$(cat target/cp.txt)" wtwserver.Server &
servidor=$!
trap 'kill $servidor' EXIT
sleep 2
mvn -B surefire:test -Dtest=Start -Dtoques="${1:-}" -Dgps="${GPS:-}" -DtrimStackTrace=false
