#!/bin/bash
# Starts the program: the stand-ins from stubs/ (the stand-in server on a loopback port, and RabbitMQ
# when it is installed), then MainActivity under Robolectric from the launcher, with the server
# settings pointing at the stand-ins. What the screen shows is written to target/start/:
# splash.png / splash.txt (the visible texts) and login.png / login.txt.
# usage: build/start.sh [port]   (0 or none: any free port)
cd "$(dirname "$0")/.."
if command -v rabbitmq-server >/dev/null && ! (echo > /dev/tcp/127.0.0.1/5672) 2>/dev/null; then
  rabbitmq-server -detached; sleep 5
fi
mvn -B -q test -Dtest=StartProgramTest -Dsurefire.failIfNoSpecifiedTests=false -Dstubs.port="${1:-0}" || exit 1
for f in target/start/*.txt; do echo "== $f (${f%.txt}.png)"; cat "$f"; done
