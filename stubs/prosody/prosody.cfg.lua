-- Stand-in chat server config (Debian prosody 0.12), for the app's tests and the start on this machine only.
-- Loopback only; run files under target/prosody (or $ULALA_XMPP_DIR). setup.sh makes the certificate and starts it.
local run = ENV_ULALA_XMPP_DIR or (CFG_CONFIGDIR .. "/../../target/prosody")
plugin_paths = { CFG_CONFIGDIR }
data_path = run .. "/data"
pidfile = run .. "/prosody.pid"
log = { info = run .. "/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "disco", "roster", "saslauth", "tls", "ping", "posix" }
modules_disabled = { "s2s", "s2s_auth_certs" }
http_interfaces = { "127.0.0.1" } -- mod_ulala_muc_post, for the backend stand-in only
http_ports = { 5280 }
https_ports = {}
http_default_host = "conference.localhost"
c2s_require_encryption = true
allow_registration = false
authentication = "internal_hashed"
storage = "internal"
certificates = run -- localhost.crt/.key made by setup.sh
run_as_root = true -- stand-in on loopback: runs as whoever starts it (root in CI), so any checkout path works

VirtualHost "localhost"

Component "conference.localhost" "muc"
	modules_enabled = { "ulala_muc_form", "ulala_muc_post" }
