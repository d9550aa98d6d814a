-- Stand-in chat server module: lets the backend stand-in post a message into a room, from the room itself
-- (the room messages the server side sends: end of live, gag, room closed, auctions, red packets).
-- Loopback HTTP (see http_interfaces): POST /ulala_muc_post with the form fields room (the room's name,
-- i.e. the live's rid) and body. 204 when posted, 404 when the room does not exist. Not kept in the history.
local st = require "util.stanza";
local formdecode = require "util.http".formdecode;
local muc = module:depends("muc");

module:depends("http");
module:provides("http", {
	route = {
		["POST"] = function(event)
			local form = formdecode(event.request.body or "") or {};
			local room = form.room and form.body and muc.get_room_from_jid(form.room .. "@" .. module.host);
			if not room then return 404; end
			room:broadcast(st.message({ type = "groupchat", from = room.jid }):tag("body"):text(form.body):up());
			return 204;
		end;
	};
});
