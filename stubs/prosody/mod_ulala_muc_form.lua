-- Stand-in chat server module: adds to the MUC room-config form the fields that the app
-- (xmpp/ConnectionManager, Smack 4.1.9) sets and prosody 0.12 does not offer, and keeps their values.
local flags = { "muc#roomconfig_allowinvites", "muc#roomconfig_enablelogging", "x-muc#roomconfig_reservednick",
	"x-muc#roomconfig_canchangenick", "x-muc#roomconfig_registration" };

module:hook("muc-config-form", function(event)
	local room, owners = event.room, {};
	for jid in room:each_affiliation("owner") do owners[#owners + 1] = jid; end
	table.insert(event.form, { name = "muc#roomconfig_roomowners", type = "jid-multi", label = "Room owners", value = owners });
	for _, name in ipairs(flags) do
		table.insert(event.form, { name = name, type = "boolean", label = name, value = room._data[name] == true });
	end
end, -100);

module:hook("muc-config-submitted", function(event)
	local room, fields = event.room, event.fields;
	for _, name in ipairs(flags) do
		if fields[name] ~= nil then room._data[name] = fields[name]; end
	end
	for _, jid in ipairs(fields["muc#roomconfig_roomowners"] or {}) do
		if room:get_affiliation(jid) ~= "owner" then room:set_affiliation(true, jid, "owner"); end
	end
end);
