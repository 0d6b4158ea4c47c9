-- Stands in for the user-name check of the product's IM server, which can't be had here (asked by
-- com.dalsavel.data.ConnectionManager.checkUserName): a jabber:iq:register get carrying
-- <registname>NAME</registname> is answered with error not-allowed when NAME has an account;
-- otherwise mod_register answers as usual.
local st = require "util.stanza";
local user_exists = require "core.usermanager".user_exists;
local nodeprep = require "util.encodings".stringprep.nodeprep;

module:hook("stanza/iq/jabber:iq:register:query", function(event)
	local stanza = event.stanza;
	local name = stanza.attr.type == "get" and stanza.tags[1]:get_child_text("registname");
	name = name and nodeprep(name);
	if name and user_exists(name, module.host) then
		event.origin.send(st.error_reply(stanza, "cancel", "not-allowed"));
		return true;
	end
end, 10);
