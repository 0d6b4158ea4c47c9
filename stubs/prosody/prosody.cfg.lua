-- Configuration of Debian's prosody as the IM library's XMPP server (com.dalsavel.data.ConnectionManager,
-- reached through com.v2.method.IMInvokeMethods), which can't be had here as the product's own.
-- Localhost only; in-band registration on; plain authentication without TLS; offline messages;
-- the client's user-name check (mod_registname.lua, beside this file).
-- The XMPP domain is the address the client is given (its service name): 127.0.0.1 or localhost.
--
-- Alone, from the project root:
--   prosody --config stubs/prosody/prosody.cfg.lua -F
-- Environment (all optional): PROSODY_PORT client port (default 5444, ConnectionManager's default),
-- PROSODY_DATA data folder (default /tmp/prosody-im; the pidfile and log go there too).

local data = ENV_PROSODY_DATA or "/tmp/prosody-im"

data_path = data
pidfile = data .. "/prosody.pid"
log = { { levels = { min = "info" }, to = "file", filename = data .. "/prosody.log" } }
certificates = data -- none: no TLS is offered
-- this folder, made absolute (prosody does not find modules by a relative path)
plugin_paths = { CFG_CONFIGDIR:sub(1, 1) == "/" and CFG_CONFIGDIR or ENV_PWD .. "/" .. CFG_CONFIGDIR }
run_as_root = true -- prosody refuses root otherwise (CI machines run as root)

interfaces = { "127.0.0.1" }
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(ENV_PROSODY_PORT) or 5444 }
modules_disabled = { "s2s" }

modules_enabled = { "roster", "saslauth", "disco", "register", "offline", "posix", "ping", "registname" }

authentication = "internal_hashed"
storage = "internal"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
min_seconds_between_registrations = 0

VirtualHost "127.0.0.1"
VirtualHost "localhost"
