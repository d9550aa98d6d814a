#!/bin/bash
# Stand-in chat server (Debian prosody) for the app's tests and the start on this machine only.
# "setup.sh [start]": makes a self-signed certificate for localhost (first run) and a Java trust store
# holding it, then starts prosody on 127.0.0.1:5222 unless it runs already. "setup.sh stop" stops it.
set -e
HERE=$(cd "$(dirname "$0")" && pwd); ROOT=$(cd "$HERE/../.." && pwd)
export ULALA_XMPP_DIR="${ULALA_XMPP_DIR:-$ROOT/target/prosody}"
RUN=$ULALA_XMPP_DIR CFG=$HERE/prosody.cfg.lua
STORE=${ULALA_TRUSTSTORE:-$ROOT/target/xmpp-truststore.jks}
running() { kill -0 "$(cat "$RUN/prosody.pid" 2>/dev/null)" 2>/dev/null; }
if [ "$1" = stop ]; then
  running && kill "$(cat "$RUN/prosody.pid")" && while running; do sleep 0.1; done
  rm -f "$RUN/prosody.pid"; exit 0
fi
mkdir -p "$RUN/data" "$(dirname "$STORE")"
if [ ! -s "$RUN/localhost.crt" ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=localhost \
    -addext subjectAltName=DNS:localhost -keyout "$RUN/localhost.key" -out "$RUN/localhost.crt" 2>/dev/null
  chmod 600 "$RUN/localhost.key"; rm -f "$STORE"
fi
[ -s "$STORE" ] || keytool -importcert -noprompt -alias localhost -file "$RUN/localhost.crt" \
  -keystore "$STORE" -storetype JKS -storepass changeit >/dev/null 2>&1
running && exit 0
busy() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; }
SYS=/run/prosody/prosody.pid  # the Debian package's own service, which its install may have started
if busy && kill -0 "$(cat $SYS 2>/dev/null)" 2>/dev/null; then
  echo "stopping the system's prosody service: it holds port 5222" >&2
  kill "$(cat $SYS)"; for i in $(seq 50); do busy || break; sleep 0.2; done
fi
if busy; then echo "port 5222 is taken by another program" >&2; exit 1; fi
prosody --config "$CFG" -D
for i in $(seq 50); do running && exit 0; sleep 0.2; done
echo "prosody did not start; see $RUN/prosody.log" >&2; exit 1
