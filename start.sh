#!/bin/bash
# Starts the app as its host would (README, "Start"): builds it, then runs StartApp under Robolectric,
# which starts the stub server, opens WelcomeActivity and reads commands from standard input.
# BUILD_DIR (default target) is where it builds.
set -e
cd "$(dirname "$0")"
B=${BUILD_DIR:-target}
mvn -B -q -o test-compile -Dbuild.dir="$B" >&2 || mvn -B -q test-compile -Dbuild.dir="$B" >&2
mvn -B -q -o dependency:build-classpath -Dmdep.outputFile="$B/test.cp" >&2
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED -cp "$B/test-classes:$B/classes:$(cat "$B/test.cp")" \
  org.junit.runner.JUnitCore com.belrerel.yanwenzi.start.StartApp
