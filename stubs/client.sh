#!/usr/bin/env bash
# Builds the mod with its stand-ins and starts the stand-in NeoForge client:
#   stubs/client.sh [--gameDir DIR] [--pack DIR]... [COMMAND_FILE]   (commands from the file or standard input)
set -euo pipefail
root="$(cd "$(dirname "$0")/.." && pwd)"
mvn -q -B -f "$root/pom.xml" compile dependency:build-classpath -Dmdep.includeScope=runtime \
    -Dmdep.outputFile="$root/target/classpath.txt" >&2
# The event bus logs through Log4j's API: its simple logger, without the missing-implementation warning.
exec java -Dlog4j2.loggerContextFactory=org.apache.logging.log4j.simple.SimpleLoggerContextFactory -cp "$root/target/classes:$(cat "$root/target/classpath.txt")" stubhost.boot.Main "$@"
