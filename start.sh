#!/usr/bin/env bash
# Starts the terminal app under Robolectric with the replacement backend, reading commands
# from standard input (see README): bash start.sh [--model MODEL] < commands
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target
if ! { mvn -B -q test-compile && mvn -B -q dependency:build-classpath -Dmdep.includeScope=test \
      -Dmdep.outputFile=target/launcher.classpath; } </dev/null >target/start-build.log 2>&1; then
  cat target/start-build.log >&2; exit 1
fi
exec java -Xmx2g -cp "target/test-classes:target/classes:$(cat target/launcher.classpath)" "${START_MAIN:-launcher.TerminalLauncher}" "$@"
