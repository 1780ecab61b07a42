#!/usr/bin/env bash
# Builds the app and starts it from its launcher under Robolectric, with the stand-in server
# in-process on a free loopback port (or the server given as the first argument, e.g.
# http://127.0.0.1:8080/api24/). Commands are read from standard input; see README.md.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B -o test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2 \
  || mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.logging=stderr \
  -cp "target/test-classes:target/classes:target/monitor/classes.jar:$(cat target/classpath.txt)" \
  com.jalvirel.injuries.AppConsole "$@"
