#!/bin/bash
# Starts the app as its host would (README, "Start"): builds it, then runs StartApp under Robolectric,
# which starts the stub server, opens WelcomeActivity and reads commands from standard input.
set -e
cd "$(dirname "$0")"
mvn -B -q -o test-compile -Dbuild.dir=target >&2 || mvn -B -q test-compile -Dbuild.dir=target >&2
mvn -B -q -o dependency:build-classpath -Dmdep.outputFile=target/test.cp >&2
exec java -Drobolectric.usePreinstrumentedJars=false -cp "target/test-classes:target/classes:$(cat target/test.cp)" \
  org.junit.runner.JUnitCore com.belrerel.yanwenzi.start.StartApp
