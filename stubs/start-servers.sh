#!/bin/bash
# Stand-ins for the app's servers, for tests and the start on this machine only. Starts in the
# background, unless already running, the chat server (prosody via prosody/setup.sh) and the REST
# backend stand-in (server/backend.py, port $ULALA_API_PORT or 8085), then waits for both ports.
# "start-servers.sh stop" stops both.
set -e
HERE=$(cd "$(dirname "$0")" && pwd); T=$(cd "$HERE/.." && pwd)/target; PORT=${ULALA_API_PORT:-8085}
up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
if [ "$1" = stop ]; then
  kill "$(cat "$T/backend.pid" 2>/dev/null)" 2>/dev/null || true; rm -f "$T/backend.pid"
  exec "$HERE/prosody/setup.sh" stop
fi
mkdir -p "$T"
"$HERE/prosody/setup.sh"
if ! up "$PORT"; then
  PY=$(python3 -c 'import sys; print(sys.executable)')  # the interpreter itself, so that $! is its pid
  nohup "$PY" "$HERE/server/backend.py" "$PORT" >> "$T/backend.log" 2>&1 &
  echo $! > "$T/backend.pid"
fi
for i in $(seq 100); do up 5222 && up "$PORT" && break; sleep 0.1; done
up 5222 && up "$PORT" || { echo "servers did not start; see $T/backend.log and $T/prosody/prosody.log" >&2; exit 1; }
echo "REST backend stand-in: http://127.0.0.1:$PORT (log: $T/backend.log)"
echo "XMPP server: 127.0.0.1:5222, domain localhost, rooms <rid>@conference.localhost;" \
  "trust store $T/xmpp-truststore.jks (password changeit)"
