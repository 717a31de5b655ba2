#!/usr/bin/env bash
# Builds the app, starts the backend stand-in and runs the app in Robolectric from its launcher.
# Usage: ./start.sh [mobile password]   (with a seed user's mobile and password it also logs in)
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/host-classpath.txt -Dmdep.includeScope=test
java -cp "target/test-classes:target/classes:$(cat target/host-classpath.txt)" host.AppHost "$@"
