#!/usr/bin/env bash
# Starts the app as README says: the back-office stub on this machine with a data file (by default
# stubs/sample-data.json), then the app under Robolectric pointed at it; leaves target/start.png,
# prints the screen's texts and stops the stub.
set -euo pipefail
cd "$(dirname "$0")"
data="${1:-stubs/sample-data.json}"
port="${PORT:-8765}"
mkdir -p target
rm -f target/start.png
python3 stubs/backoffice_server.py "$data" "$port" 2> target/backoffice-stub.log &
stub=$!
trap 'kill $stub 2>/dev/null || true' EXIT
for _ in $(seq 50); do
  grep -q "back-office stub on" target/backoffice-stub.log && break
  kill -0 $stub 2>/dev/null || { cat target/backoffice-stub.log; exit 1; }
  sleep 0.1
done
mvn -B -q test -Dtest=StartApp -Dbackoffice.url="http://127.0.0.1:$port/api/" -Dsurefire.failIfNoSpecifiedTests=false \
  > target/start.log 2>&1 || { cat target/start.log target/backoffice-stub.log; exit 1; }
sed 's/\x1b\[[0-9;]*m//g' target/start.log | grep -v '^\[\|^$'
echo "Stub log (target/backoffice-stub.log):"
cat target/backoffice-stub.log
