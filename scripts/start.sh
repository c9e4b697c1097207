#!/usr/bin/env bash
# The start: RabbitMQ (if not running), then the app under Robolectric with the backend stand-in
# (AppStart); PNGs under target/start/, the texts on screen printed. START_SECONDS: how long it runs.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/setup.sh
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dstart.seconds="${START_SECONDS:-20}" \
  -DtrimStackTrace=true 2>&1 | grep -E '^== |^\[backend\]|Tests run|FAIL|Exception' || true
ls target/start/*.png
