#!/usr/bin/env bash
# Starts the program in its host: builds it, boots it under Robolectric from the merged manifest with
# the replacement backend (stubs/), launches the LAUNCHER activity and prints what the first screen shows.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false 2>&1 \
  | sed -n '/^== first screen/,/^== \(picture\|no picture\)/p'
