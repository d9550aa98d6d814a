#!/bin/sh
# Stand-in chat server (Debian prosody) for the app's tests and the start on this machine only.
# "setup.sh [start]": makes a self-signed certificate for localhost (first run), a Java trust store
# holding it, then starts prosody on 127.0.0.1:5222 if it is not running. "setup.sh stop" stops it.
set -e
HERE=$(cd "$(dirname "$0")" && pwd); ROOT=$(cd "$HERE/../.." && pwd)
export ULALA_XMPP_DIR="${ULALA_XMPP_DIR:-$ROOT/target/prosody}"
RUN=$ULALA_XMPP_DIR CFG=$HERE/prosody.cfg.lua
STORE=${ULALA_TRUSTSTORE:-$ROOT/target/xmpp-truststore.jks}
running() { [ -f "$RUN/prosody.pid" ] && kill -0 "$(cat "$RUN/prosody.pid")" 2>/dev/null; }
if [ "$1" = stop ]; then
  running && kill "$(cat "$RUN/prosody.pid")"; rm -f "$RUN/prosody.pid"; exit 0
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
prosody --config "$CFG" -D
for i in $(seq 50); do running && exit 0; sleep 0.2; done
echo "prosody did not start; see $RUN/prosody.log" >&2; exit 1
