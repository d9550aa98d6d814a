#!/usr/bin/env python3
"""Stand-in for the app's REST backend, for tests and the start on this machine only.

Answers every call of common/RestApiService.java from in-memory state, plus the Qiniu upload,
the web pages and /version. Listens on 127.0.0.1 only. Usage: backend.py [port] (or ULALA_API_PORT;
default 8085). Settings (env): ULALA_APP_VERSION (latest app version, default 1.0),
ULALA_XMPP_REGISTER (command run for each new user; {user} and {password} are filled in; empty = none).
The messages of the server side to a room's chat (end of live, mute, room closed, auctions, red packets) go
through the chat server's post endpoint (ULALA_MUC_POST, default http://127.0.0.1:5280/ulala_muc_post).
Test-only control calls live under /test/ (see the TEST table at the end)."""
import base64, hashlib, hmac, html, json, math, os, random, secrets, shlex, struct, subprocess, sys, threading, time, traceback, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, quote, unquote, urlencode, urlsplit
import urllib.request

PORT = int(sys.argv[1] if len(sys.argv) > 1 else os.environ.get('ULALA_API_PORT', 8085))
BASE = 'http://127.0.0.1:%d' % PORT
HERE = os.path.dirname(os.path.abspath(__file__))
REGISTER = os.environ.get('ULALA_XMPP_REGISTER', 'prosodyctl --config %s register {user} localhost {password}'
                          % os.path.join(HERE, '..', 'prosody', 'prosody.cfg.lua'))
QN_AK, QN_SK = 'ulala-local-ak', secrets.token_bytes(20)  # Qiniu-style key pair of this run
MIN_LIVE_S, MUTE_S, GUARD_DAYS, SIGN_REWARD = 60, 3600, 30, 10
RED_GOLD, RED_DIAMONDS = 1000, 5  # a live room drops a red packet per RED_GOLD gold received; each user opens it once
MUC_POST = os.environ.get('ULALA_MUC_POST', 'http://127.0.0.1:5280/ulala_muc_post')  # the chat server's room post (stubs/prosody)
E_PARAM, E_CODE, E_USER, E_DENY, E_FILE, E_ROOM, E_TASK, E_SIGNED, E_PACKET = 10001, 10002, 10003, 10004, 10005, 20001, 30001, 30002, 30003
E_UNPAID, E_PRODUCT, E_USED, E_GOODS, E_AUCTION, E_SHORT, E_KARAOKE, E_DIAMOND = 13001, 13002, 13003, 40001, 40002, 50012, 60001, 12041


def png(r, g, b, n=16):  # a tiny solid-colour PNG
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    raw = b''.join(b'\0' + bytes((r, g, b)) * n for _ in range(n))
    return b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', n, n, 8, 2, 0, 0, 0)) + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b'')


img = lambda key: BASE + '/files/' + quote(key)
GIFTS = [dict(itemId=i, name=n, imageUrl=img('gift/%d.png' % i), value=v, total=0) for i, n, v in
         [(1, 'Rose', 1), (2, 'Heart', 10), (3, 'Cake', 50), (4, 'Car', 500), (5, 'Castle', 2000)]]
GUARDS = [dict(id=1, name='Silver guard', value=3000), dict(id=2, name='Gold guard', value=10000)]
PRODUCTS = [dict(id=i, iabId='diamonds_%d' % d, price=p, diamonds=d, bonus=b) for i, d, p, b in
            [(1, 60, '0.99', 0), (2, 330, '4.99', 30), (3, 700, '9.99', 100)]]
# pay ways besides GOOGLEPLAY (names ChargePayActivity pays with): category (2 SMS, 3 offline, 4 card, 5 bank) and currency
WAYS = [('SMS', 2, 'THB'), ('BANK', 5, 'THB'), ('LINEPAY', 5, 'THB'), ('12CALL', 4, 'THB'), ('TRUEMONEY', 4, 'THB'), ('HAPPY', 4, 'THB'),
        ('COINS', 4, 'THB'), ('ATM', 3, 'IDR'), ('OTC', 3, 'IDR'), ('MOGPLAY', 4, 'IDR'), ('GAMEON', 4, 'IDR'), ('MOBIFONE', 4, 'VND'),
        ('VIETTEL', 4, 'VND'), ('VINAFONE', 4, 'VND'), ('VTC', 4, 'VND'), ('VNBANK', 5, 'VND')]
RATES = {'USD': 1, 'THB': 35, 'IDR': 15000, 'VND': 25000}  # local units per USD
REPORT_MENU = [dict(menuId=1, name='Pornography', type=1), dict(menuId=2, name='Violence', type=1),
               dict(menuId=3, name='Spam or advertising', type=2), dict(menuId=9, name='Other', type=9)]
LANGS = ['en', 'zh', 'th', 'vi', 'id']
SINGLE = [(1, 10, 'Bind your phone', 20), (2, 10, 'Complete your profile', 20), (3, 10, 'Start your first live', 30),
          (4, 10, 'Follow someone', 10), (5, 11, 'Enter a friend\'s invite code', 50)]
DAILY = [(101, 20, 'Daily sign-in', SIGN_REWARD), (102, 20, 'Watch a live', 5), (103, 20, 'Send a gift', 5), (104, 20, 'Share a live', 5)]
WEEK_LIVE_DAYS, WEEK_GOLD, WEEK_REWARD = 3, 100, 50
FILES0 = {'default/head.png': png(200, 200, 200), 'default/cover.png': png(90, 90, 140), 'default/share.png': png(240, 80, 120),
          **{'gift/%d.png' % g['itemId']: png(40 * g['itemId'], 120, 255 - 40 * g['itemId']) for g in GIFTS},
          **{'payway/%s.png' % w: png(15 * i, 200 - 10 * i, 90 + 9 * i) for i, w in enumerate(['GOOGLEPLAY'] + [w[0] for w in WAYS])}}

RADIO = [dict(lang='English', content='Welcome to Ulala! Be kind in the rooms; hosts may mute or remove anyone who is not.')]
LOCK = threading.Lock()
VERSION = {'version': os.environ.get('ULALA_APP_VERSION', '1.0'), 'updateLog': 'Bug fixes and improvements.'}
S = {}


def reset():
    S.clear()
    S.update(users={}, phones={}, oauth={}, codes={}, tokens={}, follows=set(), blacks=set(), admins=set(), rooms={},
             gifts=[], goods={}, files=dict(FILES0), orders=[], paid=set(), used=set(), reports=[], claims=set(),
             days={}, seq=0, igcodes={}, packets={}, radio=list(RADIO), refuse=set())


reset()
now_ms = lambda: int(time.time() * 1000)
today = lambda t=None: time.strftime('%Y-%m-%d', time.localtime(t))


def seq():
    S['seq'] += 1
    return S['seq']


def num(v, d=0, t=int):
    try:
        return t(v)
    except (TypeError, ValueError):
        return d


def ok(**kw):
    return dict(errCode=0, errMsg='', **kw)


def err(code, msg, **kw):
    return dict(errCode=code, errMsg=msg, **kw)


def paged(items, q, size=20):
    page, size = max(1, num(q.get('page'), 1)), max(1, num(q.get('pageSize'), size))
    return items[(page - 1) * size: page * size], dict(page=page, pageCount=max(1, -(-len(items) // size)))


def mark(uid, what, t=None):  # remembers that a user did something today, or on the day of t (daily tasks)
    S['days'].setdefault((uid, what), set()).add(today(t))


# ---- users
def new_user(**kw):
    uid = 10000 + len(S['users']) + 1
    while uid in S['users']:
        uid += 1
    bno = random.randint(100000000, 999999999)
    u = dict(userId=uid, diamondTotal=0, diamondUseTotal=0, nickName='User%d' % uid, headImgUrl=img('default/head.png'),
             workStr='', addressStr='', sex=0, age=0, marry=0, birthday='', signature='', type=0, isStar=False,
             countryCode=0, isPhoneBind=False, isFacebookBind=False, password=secrets.token_urlsafe(12), bNo=bno,
             phone='', goldTotal=0, isNeedReview=False, reviewStatus=0, role=0, systemMessage=0, _created=now_ms())
    u.update(kw)
    S['users'][uid] = u
    if REGISTER.strip():
        cmd = [a.format(user=uid, password=u['password']) for a in shlex.split(REGISTER)]
        try:
            r = subprocess.run(cmd, capture_output=True, text=True, timeout=30)
            if r.returncode:
                print('XMPP register of %s failed (%d): %s' % (uid, r.returncode, (r.stderr or r.stdout).strip()), flush=True)
        except Exception as e:
            print('XMPP register of %s failed: %s' % (uid, e), flush=True)
    return u


def login_answer(u, is_reg):
    tok = secrets.token_hex(16)
    S['tokens'][tok] = u['userId']
    return ok(accessToken=tok, isReg=is_reg, userInfo=uinfo(u, u))


def user(uid):
    return S['users'].get(num(uid, -1))


def guards_of(uid):
    t = now_ms()
    return [g for g in S['gifts'] if g.get('guard') and g['to'] == uid and g['until'] > t]


def simple(u):
    return dict(userId=u['userId'], nickName=u['nickName'], headImgUrl=u['headImgUrl'], level=level(u), role=u['role'])


def level(u):
    return 1 + int(math.sqrt((u['diamondUseTotal'] + u['goldTotal']) / 100))


def unfilled(u):
    return sum(1 for k in ('sex', 'age', 'signature', 'addressStr', 'workStr') if not u[k]) + (u['headImgUrl'] == img('default/head.png'))


def uinfo(u, viewer=None, room=None):
    d = {k: v for k, v in u.items() if not k.startswith('_')}
    uid, me = u['userId'], viewer and viewer['userId']
    if me != uid:
        d.update(password=None, phone=None, diamondTotal=0)
    seen = {}
    for g in guards_of(uid):
        seen.setdefault(g['from'], g)
    d.update(level=level(u), unfilledTotal=unfilled(u), infoComplete=int(unfilled(u) == 0),
             followerTotal=sum(1 for a, b in S['follows'] if a == uid), befollowerTotal=sum(1 for a, b in S['follows'] if b == uid),
             liveTotal=sum(1 for r in S['rooms'].values() if r['uid'] == uid and r['status'] != 21), giftTotal=sum(g['count'] for g in S['gifts'] if g['to'] == uid and not g.get('guard')),
             guardian=[simple(S['users'][f]) for f in seen], isFollower=(me, uid) in S['follows'], isBlack=(me, uid) in S['blacks'],
             roomPermission=0, roomAdminLevel=0)
    if room:
        owner = room['uid']
        d['roomAdminLevel'] = 30 if (owner, uid) in S['admins'] else 0
        if me and me != uid and uid != owner:
            d['roomPermission'] = 1 | 2 | 4 | 8 if me == owner else 8 if (owner, me) in S['admins'] else 0
    return d


# ---- rooms
def rinfo(r, q=None):
    u = S['users'][r['uid']]
    d = {k: v for k, v in r.items() if not k.startswith('_')}
    d.update(nickName=u['nickName'], headImgUrl=u['headImgUrl'], level=level(u), sex=u['sex'], isStar=u['isStar'], role=u['role'], createdAt=r['createdAt'] // 1000,
             location=u['addressStr'], userTotal=len(r['_viewers']), tourists_total=len(r['_seen']),
             auctionNum=sum(1 for g in S['goods'].values() if g['artistId'] == r['uid'] and g['auctionStatus'] in (1, 11)))
    if q and r['_lat'] is not None and num(q.get('lat'), None, float) is not None:
        d['distance'] = '%.1fkm' % dist(r['_lat'], r['_lng'], float(q['lat']), num(q.get('lng'), 0.0, float))
    return d


def dist(a, b, c, d):
    a, b, c, d = map(math.radians, (a, b, c, d))
    return 6371 * 2 * math.asin(math.sqrt(math.sin((c - a) / 2) ** 2 + math.cos(a) * math.cos(c) * math.sin((d - b) / 2) ** 2))


def lives(pred=lambda r: True):
    return [r for r in S['rooms'].values() if r['status'] == 1 and pred(r)]


def room_list(rooms, q, **kw):
    items, pg = paged(rooms, q, kw.pop('size', 20))
    return ok(roomInfo=[rinfo(r, q) for r in items], **pg, **kw)


def hot(rooms):
    return sorted(rooms, key=lambda r: (-len(r['_viewers']), -r['_gold'], -r['createdAt']))


def newest(rooms):
    return sorted(rooms, key=lambda r: -r['createdAt'])


def stars():
    return sorted([r for r in S['rooms'].values() if r['status'] in (0, 1) and S['users'][r['uid']]['isStar']],
                  key=lambda r: (-r['status'], -r['createdAt']))


def nearby(q):
    lat, lng = num(q.get('lat'), None, float), num(q.get('lng'), None, float)
    rs = [r for r in lives() if r['_lat'] is not None]
    return rs if lat is None or lng is None else sorted(rs, key=lambda r: dist(r['_lat'], r['_lng'], lat, lng))


def by_tag(tag, q):
    return {0: lambda: newest(lives(lambda r: not q.get('lang') or r['lang'] == q['lang'])), 1: lambda: newest(lives()),
            2: lambda: nearby(q), 3: stars}.get(tag, lambda: [])()


def ads(tag=None):  # live stars (type 1: opens the user) on the main lists, and the invite page
    a = [dict(id=r['uid'], type=1, content=str(r['uid']), url='', cover_img=r['coverUrl']) for r in stars() if r['status'] == 1 and tag in (None, 3)]
    return a + [dict(id=1, type=2, content='Invite friends and earn diamonds', url=BASE + '/page/invite-friend', cover_img=img('default/share.png'))]


def room_of(q, u, own=0):  # own: 1 = the host only, 2 = the host or one of the host's admins
    r = S['rooms'].get(q.get('rid') or '')
    if not r or r['status'] == 21 and not own:
        return None, err(E_ROOM, 'Room not found')
    if own and r['uid'] != u['userId'] and (own == 1 or (r['uid'], u['userId']) not in S['admins']):
        return None, err(E_DENY, 'Not your room')
    return r, None


def end_room(r, notice=True):
    r['_viewers'].clear()
    if r['status'] == 1:
        short = now_ms() - r['createdAt'] < MIN_LIVE_S * 1000
        if notice:  # the end of the live, to the room's chat: viewer count, duration in seconds
            post_room(r['rid'], 95, len(r['_seen']), attr1=(now_ms() - r['createdAt']) // 1000)
        r['status'], r['updateAt'] = (21 if short else 0), now_ms()
        return short
    return False


def post_room(rid, kind, content='', by=0, **attrs):  # a message of the server side to everyone in the room's chat
    m = dict(msgType=kind, msgContent=str(content), fromUserId=by, msgTime=now_ms(), msgId=secrets.token_hex(8), **{k: str(v) for k, v in attrs.items()})
    try:
        if rid:
            urllib.request.urlopen(MUC_POST, urlencode(dict(room=rid, body=json.dumps(m))).encode(), timeout=2).close()
    except Exception:  # 404: no one has made the room's chat
        pass


# ---- money
def spend(u, cost):
    if cost > u['diamondTotal']:
        return err(E_DIAMOND, 'Not enough diamonds')
    u['diamondTotal'] -= cost
    u['diamondUseTotal'] += cost


def earn(to, cost, rid=''):
    to['goldTotal'] += cost
    r = S['rooms'].get(rid)
    if r and r['uid'] == to['userId']:
        before = r['_gold'] // RED_GOLD
        r['_gold'] += cost
        if r['status'] == 1:  # red packets: the ones this gift completes, then the progress to the next
            for _ in range(r['_gold'] // RED_GOLD - before):
                S['packets'][seq()] = set()
                post_room(rid, 5, S['seq'])
            post_room(rid, 6, '%.2f' % (r['_gold'] % RED_GOLD / RED_GOLD))


# ---- calls: each handler takes (params, user or None) and returns the JSON answer
API = {}


def api(path, method='GET', auth=True):
    def reg(f):
        for m in method.split():
            API[(m, path)] = (f, auth)
        return f
    return reg


def phone_key(q):
    cc, ph = ''.join(c for c in q.get('countryCode', '') if c.isdigit()), q.get('phone', '').strip()
    return (cc, ph) if ph.isdigit() else None


def check_code(q, field='code'):
    k = phone_key(q)
    if not k:
        return None, err(E_PARAM, 'Invalid phone number')
    if not q.get(field) or S['codes'].get(k) != q[field]:
        return None, err(E_CODE, 'Wrong verification code')
    del S['codes'][k]
    return k, None


@api('/public/send-code', 'POST', auth=False)
def send_code(q, u):
    k = phone_key(q)
    if not k:
        return err(E_PARAM, 'Invalid phone number')
    S['codes'][k] = '%04d' % random.randint(0, 9999)
    print('SMS code for +%s %s: %s' % (k[0], k[1], S['codes'][k]), flush=True)
    return ok()


@api('/login', 'POST', auth=False)
def login(q, u):
    k, e = check_code(q)
    if e:
        return e
    uid = S['phones'].get(k)
    if uid:
        return login_answer(S['users'][uid], False)
    u = new_user(phone=k[1], countryCode=num(k[0]), isPhoneBind=True)
    S['phones'][k] = u['userId']
    return login_answer(u, True)


@api('/login-oauth', 'POST', auth=False)
def login_oauth(q, u):
    k = (q.get('oauthType', ''), q.get('openid') or q.get('accessToken') or '')
    if k[0] == '5':  # Instagram sends the code of its sign-in page: it stands for that page's account, once
        k = ('5', S['igcodes'].pop(k[1], ''))
    if not k[0].isdigit() or not k[1]:
        return err(E_PARAM, 'Missing oauth type or id')
    if k in S['oauth']:
        return login_answer(S['users'][S['oauth'][k]], False)
    u = new_user(isFacebookBind=k[0] == '4')
    S['oauth'][k] = u['userId']
    return login_answer(u, True)


@api('/verify/verify-phone', 'POST')
@api('/bind/phone', 'POST')
def bind_phone(q, u):
    k, e = check_code(q, 'verCode' if 'verCode' in q else 'code')
    if e:
        return e
    if S['phones'].get(k, u['userId']) != u['userId']:
        return err(E_DENY, 'This phone belongs to another account')
    S['phones'] = {p: i for p, i in S['phones'].items() if i != u['userId']}
    S['phones'][k] = u['userId']
    u.update(phone=k[1], countryCode=num(k[0]), isPhoneBind=True)
    return ok()


@api('/bind/oauth', 'POST')
def bind_oauth(q, u):
    k = (q.get('oauthType', ''), q.get('openid') or q.get('accessToken') or '')
    if not k[0].isdigit() or not k[1]:
        return err(E_PARAM, 'Missing oauth type or id')
    if S['oauth'].get(k, u['userId']) != u['userId']:
        return err(E_DENY, 'This account is bound to another user')
    S['oauth'][k] = u['userId']
    u['isFacebookBind'] |= k[0] == '4'
    return ok()


@api('/user-info/index', 'POST')
def user_index(q, u):
    o = user(q.get('otherId')) if q.get('otherId') else u
    if not o:
        return err(E_USER, 'User not found')
    room = next(iter(lives(lambda r: str(r['uid']) == q.get('anchorId'))), None)  # the live of the room's anchor (user id)
    return ok(userInfo=uinfo(o, u, room))


EDITABLE = {'nickName': str, 'sex': int, 'age': int, 'marry': int, 'signature': str, 'addressStr': str, 'workStr': str,
            'birthday': str, 'headImgKey': str, 'lang': str, 'balalaVersion': str}


def update(u, items):
    for k, v in items:
        t = EDITABLE.get(k)
        if not t or v is None or num(v, None, t) is None or k == 'nickName' and not str(v).strip():
            return err(E_PARAM, 'Cannot set %s to %r' % (k, v))
        if k == 'headImgKey':
            if not v:  # no picture chosen
                continue
            if v not in S['files']:
                return err(E_FILE, 'No upload with key %s' % v)
            u['headImgUrl'] = img(v)
        else:
            u[k if k in u else '_' + k] = t(v)
    return ok(userInfo=uinfo(u, u))


@api('/user-info/update', 'POST')
def user_update(q, u):
    return update(u, [(q.get('key'), q.get('value'))])


@api('/user-info/update-multi', 'POST')
def user_update_multi(q, u):
    try:
        d = json.loads(q.get('content', ''))
        assert isinstance(d, dict)
    except Exception:
        return err(E_PARAM, 'content must be a JSON object')
    return update(u, d.items())


@api('/user-info/device-token', 'POST')
@api('/user-info/android-id', 'POST')
def device(q, u):
    u.update({'_' + k: q[k] for k in ('deviceToken', 'androidId', 'clientType') if k in q})
    return ok()


def gift_counts(key, uid):
    c = {}
    for g in S['gifts']:
        if g[key] == uid and not g.get('guard'):
            c[g['giftId']] = c.get(g['giftId'], 0) + g['count']
    return c


@api('/user-info/own-gift-list')
def own_gifts(q, u):
    g = (user(q.get('uid')) or u).get('_gifts', [])
    return ok(giftList=g, list=g)


@api('/user-info/gift-list')
def gift_nums(q, u):
    return ok(list=[dict(giftId=i, total=n) for i, n in gift_counts('to', num(q.get('uid'), u['userId'])).items()])


@api('/user-info/gift-list/')
@api('/user-info/send-list')
def gift_totals(q, u):
    c = gift_counts('from' if q['_path'].endswith('send-list') else 'to', num(q.get('uid'), u['userId']))
    return ok(list=[dict(g, total=c[g['itemId']]) for g in GIFTS if g['itemId'] in c])


@api('/user-info/get-detail')
def gift_detail(q, u):
    uid, sent, gid = num(q.get('uid'), u['userId']), q.get('type') == '1', num(q.get('giftId'))
    me, other = ('from', 'to') if sent else ('to', 'from')
    rec = {}
    for g in S['gifts']:
        if g[me] == uid and g['giftId'] == gid and not g.get('guard'):
            r = rec.setdefault(g[other], dict(uid=g[other], total=0, createdAt=0))
            r['total'] += g['count']
            r['createdAt'] = max(r['createdAt'], g['at'] // 1000)
    items, pg = paged(sorted(rec.values(), key=lambda r: -r['createdAt']), q)
    for r in items:
        o = S['users'][r['uid']]
        r.update(nickName=o['nickName'], headImg=o['headImgUrl'], level=level(o), role=o['role'])
    return ok(list=items, **pg)


@api('/user-info/authentication', 'POST')
def authentication(q, u):
    if not q.get('realName') or not q.get('card'):
        return err(E_PARAM, 'Name and card number are required')
    if q.get('uuid') not in S['files']:
        return err(E_FILE, 'Upload the card photo first')
    u.update(_realName=q['realName'], _card=q['card'], _cardPhoto=q['uuid'], reviewStatus=1)
    return ok(reviewStatus=1)


@api('/user-info/auth-status')
def auth_status(q, u):
    return ok(reviewStatus=u['reviewStatus'])


@api('/follower/create', 'POST')
@api('/follower/destroy', 'POST')
def follow(q, u):
    o = user(q.get('userId'))
    if not o or o is u:
        return err(E_USER, 'Cannot follow this user')
    if q['_path'].endswith('create'):
        S['follows'].add((u['userId'], o['userId']))
    else:
        S['follows'].discard((u['userId'], o['userId']))
    return ok()


@api('/follower/be-follower')
@api('/follower/follower')
def follow_list(q, u):
    uid, fans = num(q.get('uid'), u['userId']), q['_path'].endswith('be-follower')
    ids = sorted(a if fans else b for a, b in S['follows'] if (b if fans else a) == uid)
    items, pg = paged(ids, q)
    return ok(list=[uinfo(S['users'][i], u) for i in items], **pg)


@api('/black/add-blacker', 'POST')
@api('/black/del-blacker', 'POST')
def black(q, u):
    o = user(q.get('blackerId'))
    if not o or o is u:
        return err(E_USER, 'Cannot blacklist this user')
    if q['_path'].endswith('add-blacker'):
        S['blacks'].add((u['userId'], o['userId']))
        S['follows'].discard((u['userId'], o['userId']))
    else:
        S['blacks'].discard((u['userId'], o['userId']))
    return ok()


@api('/black/index')
def black_list(q, u):
    return ok(list=[uinfo(S['users'][b], u) for a, b in sorted(S['blacks']) if a == u['userId']])


@api('/report/add-reporter', 'POST')
def report_user(q, u):
    if not user(q.get('reporterId')):
        return err(E_USER, 'User not found')
    S['reports'].append(dict(by=u['userId'], user=num(q['reporterId']), at=now_ms()))
    return ok()


@api('/report/report-vedio', 'POST')
def report_video(q, u):
    if q.get('rid') not in S['rooms'] or num(q.get('menuId')) not in [m['menuId'] for m in REPORT_MENU]:
        return err(E_PARAM, 'Unknown room or reason')
    S['reports'].append(dict(by=u['userId'], rid=q['rid'], menuId=num(q['menuId']), summary=q.get('summary', ''), at=now_ms()))
    return dict(ok(), errMsg='Thanks, your report was sent')  # the app shows this message


@api('/report/menu')
def report_menu(q, u):
    return ok(menu=REPORT_MENU)


@api('/search/index')
def search(q, u):
    t = q.get('content', '').strip().lower()
    return ok(userInfo=[uinfo(o, u) for o in S['users'].values()
                        if t and (t in o['nickName'].lower() or t in (str(o['userId']), str(o['bNo'])))])


# ---- lives
@api('/living/start-live', 'POST')
def start_live(q, u):
    for r in lives(lambda r: r['uid'] == u['userId']):
        end_room(r)
    rid = str(random.randint(10000000, 99999999))
    while rid in S['rooms']:
        rid = str(random.randint(10000000, 99999999))
    key, cover = secrets.token_hex(8), q.get('coverUuid', '')
    r = dict(rid=rid, uid=u['userId'], title=q.get('title', ''), lang=q.get('lang') or u.get('_lang', ''), status=1,
             push='rtmp://127.0.0.1:1935/live/%s?key=%s' % (rid, key), pull='rtmp://127.0.0.1:1935/live/' + rid,
             replay=BASE + '/replay/%s.m3u8' % rid, coverUrl=img(cover) if cover in S['files'] else u['headImgUrl'],
             pushSdk={'QUPAI': 0, 'QINIU': 10, 'AGORA': 20}.get(q.get('pushSdk'), num(q.get('pushSdk'), 20)), createdAt=now_ms(), updateAt=now_ms(), gamePlayUrl=BASE + '/page/game', barrageId=GIFTS[0]['itemId'],
             barrageValue=GIFTS[0]['value'], isKick=0, _lat=num(q.get('lat'), None, float), _lng=num(q.get('lng'), None, float),  # bullet messages are paid as the cheapest gift
             _viewers=set(), _seen=set(), _gold=0, _muted={})
    if r['_lng'] is None:
        r['_lat'] = None
    S['rooms'][rid] = r
    mark(u['userId'], 'live')
    return dict(errCode=0, errMsg='', isNeedReview=False, roomInfo=rinfo(r))


@api('/living/end-living', 'POST')
def end_live(q, u):
    r, e = room_of(q, u, 1)
    if e:
        return dict(e, tourists_total=0, blala_total=0)
    short = end_room(r)
    out = dict(tourists_total=len(r['_seen']), blala_total=r['_gold'])
    return err(E_SHORT, 'Live too short to keep a replay', **out) if short else ok(**out)


@api('/living/delete-living', 'POST')
def delete_live(q, u):
    r, e = room_of(q, u, 1)
    if e:
        return e
    del S['rooms'][r['rid']]
    return ok()


@api('/living/heart-beat', 'POST')
def heart_beat(q, u):
    r, e = room_of(q, u, 1)
    if e:
        return e
    r['updateAt'] = now_ms()
    return ok()


@api('/living/add-user', 'POST')
def add_user(q, u):
    r, e = room_of(q, u)
    if e:
        return e
    uid, t = u['userId'], now_ms()
    if (r['uid'], uid) in S['blacks']:
        return err(E_DENY, 'The host has blocked you')
    r['_viewers'].add(uid)
    r['_seen'].add(uid)
    mark(uid, 'watch')
    mute = max(0, r['_muted'].get(uid, 0) - t) // 1000
    join = dict(id=uid, uid=uid, rid=r['rid'], created_At=t, updated_At=t, valid_time=mute, over_time=mute and r['_muted'][uid],
                kicked_valid_time=0, kicked_over_time=0, status=r['status'], auctionNum=rinfo(r)['auctionNum'])
    return ok(userInfo=join)


@api('/living/leave-room', 'POST')
def leave_room(q, u):
    r, e = room_of(q, u)
    if e:
        return e
    r['_viewers'].discard(u['userId'])
    return ok()


@api('/living/get-room-info')
def room_info(q, u):
    r, e = room_of(q, u)
    return dict(e, roomInfo=[], page=1, pageCount=1) if e else ok(roomInfo=[rinfo(r, q)], page=1, pageCount=1)


@api('/living/get-living', 'GET POST')
def user_lives(q, u):
    uid = num(q.get('uid'), u['userId'])
    rs = [r for r in S['rooms'].values() if r['uid'] == uid and r['status'] != 21 and (r['status'] != 11 or uid == u['userId'])]
    hottest = lambda r: (-r['_gold'], -len(r['_seen']), -r['createdAt'])  # type 1: what the room drew
    return room_list(sorted(rs, key=hottest if q.get('type') == '1' else lambda r: (r['status'] != 1, -r['createdAt'])), q)


@api('/living/hottest-list')
def hottest(q, u):
    return room_list(hot(lives(lambda r: not q.get('lang') or r['lang'] == q['lang'])), q, adList=ads())


@api('/living/new-list')
def new_list(q, u):
    return room_list(newest(lives()), q)


@api('/living/tag-celebrity')
def celebrity(q, u):
    return room_list(stars(), q, adList=ads(3))


@api('/living/tag-list')
def tag_list(q, u):
    return room_list(by_tag(num(q.get('tag'), -1), q), q)


@api('/living/expore-list')
def explore(q, u):
    names = {1: 'New', 2: 'Nearby', 3: 'Celebrities'}
    langs = sorted({r['lang'] for r in lives() if r['lang']}) or LANGS
    groups = [dict(tag=0, tagName='Languages', dataType='lang', iconSrc='', langList=langs, dataList=[])]
    groups += [dict(tag=t, tagName=n, dataType='room', iconSrc='', langList=[], dataList=[rinfo(r, q) for r in by_tag(t, q)[:10]])
               for t, n in names.items()]
    return ok(exporList=groups)


@api('/living/tag-ads')
def tag_ads(q, u):
    return ok(adList=ads(num(q.get('tag'))))


@api('/living/follow-list')
def follow_lives(q, u):
    mine = {b for a, b in S['follows'] if a == u['userId']}
    return room_list(newest(lives(lambda r: r['uid'] in mine)), q)


@api('/living/get-tourist-list')
def tourists(q, u):
    r, e = room_of(q, u)
    if e:
        return dict(e, list=[], activeTotal=0)
    items, pg = paged(sorted(r['_viewers']), q)
    return ok(activeTotal=len(r['_viewers']), list=[uinfo(S['users'][i], u, r) for i in items])


@api('/living/update', 'POST')
def room_update(q, u):
    r, e = room_of(q, u, 1)
    if e:
        return dict(e, roomInfo=[])
    k, v = q.get('key'), q.get('value', '')
    if k == 'title':
        r['title'] = v
    elif k == 'status' and num(v, -1) in (0, 11, 21) and r['status'] != 1:
        r['status'] = int(v)
    else:
        return err(E_PARAM, 'Cannot set %s to %s now' % (k, v), roomInfo=[rinfo(r)])
    return ok(roomInfo=[rinfo(r)])


@api('/living/song-list')
def songs(q, u):
    return ok(list=[], **paged([], q)[1])


@api('/living/favorite-song')
def favorite_song(q, u):
    fav = u.setdefault('_songs', set())
    if num(q.get('songId'), None) is None or q.get('type') not in ('10', '20'):
        return err(E_PARAM, 'songId and type (10 or 20) needed')
    (fav.add if q['type'] == '10' else fav.discard)(int(q['songId']))
    return ok()


@api('/subscription/check-karaoke')
def check_karaoke(q, u):
    return ok() if u.get('_karaoke') else err(E_KARAOKE, 'Karaoke is not open')


@api('/subscription/open-karaoke')
def open_karaoke(q, u):
    u['_karaoke'] = True
    return ok()


@api('/maps/city-name')
def city_name(q, u):
    p = [num(x, None, float) for x in q.get('latlng', '').split(',')]
    if len(p) != 2 or None in p or abs(p[0]) > 180 or abs(p[1]) > 180:
        return err(E_PARAM, 'latlng must be "lat,lng"')
    return ok(cityName='')


# ---- gifts, guards, rankings
@api('/gift/send-gift', 'POST')
def send_gift(q, u):
    to, n = user(q.get('toUid')), num(q.get('giftTotal'), 1)
    g = next((g for g in GIFTS + (to or {}).get('_gifts', []) if str(g['itemId']) == q.get('giftId')), None)
    if not g or not to or to is u or n < 1:
        return err(E_PARAM, 'Unknown gift or receiver')
    e = spend(u, g['value'] * n)
    if e:
        return e
    earn(to, g['value'] * n, q.get('rid', ''))
    S['gifts'].append(dict(**{'from': u['userId']}, to=to['userId'], giftId=g['itemId'], count=n, value=g['value'] * n, rid=q.get('rid', ''), at=now_ms()))
    mark(u['userId'], 'gift')
    return ok(diaCount=u['diamondTotal'])


@api('/guard/buy-guard', 'POST')
def buy_guard(q, u):
    g, to = next((g for g in GUARDS if str(g['id']) == q.get('sysGuardId')), None), user(q.get('artistId'))
    if not g or not to or to is u:
        return err(E_PARAM, 'Unknown guard or host')
    e = spend(u, g['value'])
    if e:
        return e
    earn(to, g['value'])
    old = max([x['until'] for x in guards_of(to['userId']) if x['from'] == u['userId']] + [now_ms()])
    S['gifts'].append(dict(**{'from': u['userId']}, to=to['userId'], guard=g['id'], giftId=0, count=1, value=g['value'],
                           rid='', at=now_ms(), until=old + GUARD_DAYS * 86400000))
    return ok(diaCount=u['diamondTotal'])


@api('/gift/get-parade')
def parade(q, u):  # createdAt 1: all gifts; otherwise (0, or the time the screen opened) the gifts of the day
    o, all_ = user(q.get('uid')) or u, q.get('createdAt') == '1'
    tot = {}
    for g in S['gifts']:
        if g['to'] == o['userId'] and (all_ or today(g['at'] / 1000) == today()):
            tot[g['from']] = tot.get(g['from'], 0) + g['value']
    items, pg = paged(sorted(tot.items(), key=lambda x: -x[1]), q)
    ranks = [dict(simple(S['users'][i]), blala_total=v, sex=S['users'][i]['sex']) for i, v in items]
    return ok(list=ranks, userInfo=uinfo(o, u), **pg)


# ---- tasks
def mission(t, status, extra='', tok=''):
    tid, typ, name, dia = t
    return dict(taskId=tid, type=typ, taskName=name, diamonds=dia, taskStatus=status, taskStatusName={1: 'Unfinished', 2: 'Finished', 9: 'Claimed'}[status] + extra,
                number=1, sort=tid, taskCd=tid, uid=0, att3=BASE + '/page/invite-friend?access-token=' + quote(tok) if typ == 11 else '', version='1')


def task_status(u, t):
    uid, tid, day = u['userId'], t[0], today()
    if tid < 100:
        if (uid, tid, '') in S['claims']:
            return 9
        done = {1: u['isPhoneBind'], 2: unfilled(u) == 0, 3: any(r['uid'] == uid for r in S['rooms'].values()),
                4: any(a == uid for a, b in S['follows']), 5: False}[tid]
    else:
        if (uid, tid, day) in S['claims']:
            return 9
        done = day in S['days'].get((uid, {102: 'watch', 103: 'gift', 104: 'share'}.get(tid)), ())
    return 2 if done else 1


def missions(u, which, q={}):
    return [mission(t, task_status(u, t), tok=q.get('access-token', '')) for t in which]


@api('/task/list')
def task_list(q, u):
    return ok(dailyTasks=missions(u, DAILY), singleTasks=missions(u, SINGLE, q))


@api('/task/daily-tasks')
def daily_tasks(q, u):
    return ok(dailyTasks=missions(u, DAILY))


@api('/task/single-tasks')
def single_tasks(q, u):
    return ok(singleTasks=missions(u, SINGLE, q))


def reward(u, t, period, msg):
    S['claims'].add((u['userId'], t[0], period))
    u['diamondTotal'] += t[3]
    return ok(diamonds=t[3], taskId=t[0], taskName=t[2], taskMessage=msg, taskFlag=1, sourceId=0)


@api('/task/single-task')
def claim_task(q, u):
    t = next((t for t in SINGLE + DAILY if str(t[0]) == q.get('taskId')), None)
    if not t or t[0] == 101:
        return err(E_PARAM, 'Unknown task')
    if t[0] == 5:
        inviter = next((o for o in S['users'].values() if str(o['bNo']) == q.get('inviteUid', '').strip()), None)
        if not inviter or inviter is u or (u['userId'], 5, '') in S['claims']:
            return err(E_TASK, 'Invalid or already used invite code')
    elif task_status(u, t) != 2:
        return err(E_TASK, 'Task not finished or already claimed')
    return reward(u, t, '' if t[0] < 100 else today(), 'You got %d diamonds' % t[3])


@api('/task/sign')
def sign(q, u):
    if task_status(u, DAILY[0]) == 9:
        return err(E_SIGNED, 'Already signed in today', diamonds=0)
    return reward(u, DAILY[0], today(), 'Signed in: %d diamonds' % SIGN_REWARD)


@api('/task/share-vedio', 'POST')
def share_video(q, u):
    if q.get('rid') not in S['rooms']:
        return err(E_ROOM, 'Room not found')
    mark(u['userId'], 'share')
    return ok()


@api('/task/get-red-packets', 'POST')
def red_packet(q, u):
    opened = S['packets'].get(num(q.get('sourceId')))
    if opened is None or u['userId'] in opened:
        return err(E_PACKET, 'No red packet %s' % q.get('sourceId', ''), diamonds=0)
    opened.add(u['userId'])
    u['diamondTotal'] += RED_DIAMONDS
    return ok(diamonds=RED_DIAMONDS, taskMessage='You got %d diamonds' % RED_DIAMONDS)


def month(u, y, m):
    start = time.mktime((y, m, 1, 0, 0, 0, 0, 0, -1))
    end = time.mktime((y + m // 12, m % 12 + 1, 1, 0, 0, 0, 0, 0, -1))
    ndays, uid, weeks = round((end - start) / 86400), u['userId'], []
    live = S['days'].get((uid, 'live'), set())
    for w, d0 in enumerate(range(1, ndays + 1, 7)):
        ds = ['%04d-%02d-%02d' % (y, m, d) for d in range(d0, min(d0 + 7, ndays + 1))]
        nlive = sum(1 for d in ds if d in live)
        gold = sum(g['value'] for g in S['gifts'] if g['to'] == uid and today(g['at'] / 1000) in ds)
        tl = [mission((900 + 2 * w, 40, 'Live on %d days' % WEEK_LIVE_DAYS, 0), 2 if nlive >= WEEK_LIVE_DAYS else 1, ' %d/%d' % (nlive, WEEK_LIVE_DAYS)),
              mission((901 + 2 * w, 40, 'Receive %d gold' % WEEK_GOLD, 0), 2 if gold >= WEEK_GOLD else 1, ' %d/%d' % (gold, WEEK_GOLD))]
        st = 2 if all(t['taskStatus'] == 2 for t in tl) else 1
        weeks.append(dict(title='Week %d' % (w + 1), summary='%s ~ %s' % (ds[0], ds[-1]), diamonds=WEEK_REWARD, status=st,
                          statusName='Done' if st == 2 else 'Unfinished', taskList=tl))
    no, reward_ = y * 100 + m, WEEK_REWARD * sum(1 for w in weeks if w['status'] == 2)
    st = 9 if (uid, no, 'month') in S['claims'] else 2 if reward_ and time.time() >= end else 1
    return dict(monthNo=no, name='%04d-%02d' % (y, m), period='%04d-%02d-01 ~ %04d-%02d-%02d' % (y, m, y, m, ndays), taskStatus=st,
                summary='%d diamonds earned this month' % reward_, weeklyList=weeks,
                balalaGold=sum(g['value'] for g in S['gifts'] if g['to'] == uid and start <= g['at'] / 1000 < end))


@api('/task/monthly-tasks')
def monthly(q, u):
    t = time.localtime()
    py, pm = (t.tm_year, t.tm_mon - 1) if t.tm_mon > 1 else (t.tm_year - 1, 12)
    return ok(currMonthlyTasks=month(u, t.tm_year, t.tm_mon), preMonthlyTasks=month(u, py, pm))


# ---- payments
@api('/system/pay-way-list')
def pay_ways(q, u):
    prices = [dict(iabId=p['iabId'], price=p['price'], amount=str(p['diamonds']), diamonds=str(p['diamonds'] + p['bonus']),
                   propsName='%d diamonds' % (p['diamonds'] + p['bonus']), selected=False) for p in PRODUCTS]
    local = lambda cur: [dict(iabId=p['iabId'], price=str(a), amount=str(a), diamonds=str(p['diamonds'] + p['bonus']), selected=False)
                         for p in PRODUCTS for a in [round(float(p['price']) * RATES[cur])]]
    return ok(payPromotionAd='', payWayList=[dict(category=1, name='GOOGLEPLAY', currency='USD', describtion='Google Play',
                                                  logoUrl=img('payway/GOOGLEPLAY.png'), selected=False, prices=prices)] +
              [dict(category=c, name=n, currency=cur, describtion='%s (LanreVan, %s)' % (n, cur), logoUrl=img('payway/%s.png' % n),
                    selected=False, prices=local(cur)) for n, c, cur in WAYS])


@api('/system/app-list')
def app_list(q, u):
    return ok(list=[dict(app_buy_id=p['iabId'], dia_count=p['diamonds'], dia_largess=p['bonus'], name='%d diamonds' % p['diamonds'],
                         price=p['price'], price_txt='USD ' + p['price']) for p in PRODUCTS])


@api('/payment/create-order')
def create_order(q, u):
    p = next((p for p in PRODUCTS if str(p['id']) == q.get('prodType')), None)
    if not p or not q.get('payWay'):
        return err(E_PARAM, 'Unknown product or pay way')
    o = dict(name=q['payWay'], no='UL%s%06d' % (time.strftime('%Y%m%d'), seq()), price=int(float(p['price']) * 100), prod_id=p['id'],
             transaction_id='', uid=u['userId'])
    S['orders'].append(dict(o, paid=False, at=now_ms()))
    return ok(order=o)


@api('/verify/in-google', 'POST')
def google_verify(q, u):
    try:
        data = json.loads(q.get('inapp_purchase_data') or '{}')
        assert isinstance(data, dict)
    except Exception:
        data = {}
    p = next((p for p in PRODUCTS if p['iabId'] == data.get('productId')), None)
    tid = q.get('transactionId') or data.get('orderId') or ''
    if not p:
        return err(E_PRODUCT, 'Unknown product')
    if tid not in S['paid']:
        return err(E_UNPAID, 'Purchase not paid')
    if tid in S['used']:
        return err(E_USED, 'Purchase already credited')
    S['used'].add(tid)
    u['diamondTotal'] += p['diamonds'] + p['bonus']
    S['orders'].append(dict(name='GOOGLEPLAY', no=tid, price=int(float(p['price']) * 100), prod_id=p['id'], uid=u['userId'], paid=True, at=now_ms()))
    return ok(userInfo=uinfo(u, u))


# ---- the LanreVan payment server (com.lanrevan.data.Defaults.serverUrl = BASE/lanrevan), a billing service: it answers UNPAID.
# Init hands out the settings of the SIM's country (from the IMSI's country code); every pay call and order query ends 601 (failed).
MCC = {'520': 66, '510': 62, '452': 84, '460': 86}  # IMSI country code -> phone country code


def lanrevan(path, q):
    try:
        data = json.loads(q.get('data') or '{}')
        assert isinstance(data, dict)
    except Exception:
        data = {}
    call, imsi = path[len('/lanrevan/api/'):], str(data.get('imsi', ''))
    if call == 'init':
        cc = MCC.get(imsi[:3], 0)
        # SMS charges (Thai SIMs): one per price of the SMS pay way, in hundredths of a baht
        charges = [dict(price=str(round(float(p['price']) * RATES['THB']) * 100), dest='4541', prefix='LV', count=1) for p in PRODUCTS]
        return J(dict(CountryCode=cc, msisdn='', cfmFlag='1', delimiter='|', operator=str(num(imsi[3:5])), channelType=1, offline=1,
                      bankCharge=1, shortCode='4541', reportCodes=[], chargeList=charges if cc in (66, 86) else []))
    if call == 'log':
        return J(dict(status=200))
    if call == 'pay/vnbank':
        return page('Bank payment', 'Order %s was not paid.' % data.get('transactionid', ''))
    if call in ('query', 'order', 'sms') or call.startswith(('card/', 'pay/')):
        return J(dict(status=601, message='Not paid: this payment server charges nothing'))
    return J(err(404, 'No such call: ' + path), 404)


# ---- room admins
@api('/room-admin/index')
def admins(q, u):
    return ok(activeTotal=0, list=[uinfo(S['users'][b], u) for a, b in sorted(S['admins']) if a == u['userId']])


@api('/room-admin/add', 'POST')
@api('/room-admin/del', 'POST')
def admin_set(q, u):
    o = user(q.get('adminId'))
    if not o or o is u:
        return err(E_USER, 'Cannot make this user an admin')
    (S['admins'].add if q['_path'].endswith('add') else S['admins'].discard)((u['userId'], o['userId']))
    return ok()


@api('/room-admin/mute', 'POST')
def mute(q, u):
    r, e = room_of(q, u, 2)
    o = user(q.get('uid'))
    if e or not o or o['userId'] == r['uid']:
        return e or err(E_USER, 'Cannot mute this user')
    r['_muted'][o['userId']] = now_ms() + MUTE_S * 1000
    post_room(r['rid'], 97, o['userId'])
    t = threading.Timer(MUTE_S, unmute, (r, o['userId']))
    t.daemon = True
    t.start()
    return ok()


def unmute(r, uid):  # a mute has run out: told to the room's chat
    with LOCK:
        if 0 < r['_muted'].get(uid, 0) <= now_ms():
            post_room(r['rid'], 96, uid)


@api('/room-admin/ban', 'POST')
def ban(q, u):
    r, e = room_of(q, u, 2)
    if e:
        return e
    end_room(r, False)
    r['status'] = 21
    post_room(r['rid'], 83)
    return ok()


# ---- auctions
def goods(no):
    g = S['goods'].get(no)
    if g and g['auctionStatus'] == 11 and now_ms() >= g['startTime'] + g['_duration'] * 1000:
        finish(g)
    return g


def finish(g):
    bids = sorted(g['_bids'].items(), key=lambda x: -x[1])
    g['auctionStatus'], g['updatedAt'] = 0, now_ms()
    for uid, amount in bids[1:]:  # losers get their diamonds back
        S['users'][uid]['diamondTotal'] += amount
    if bids:
        g['_buyer'], g['dealPrice'] = bids[0]
        S['users'][g['_buyer']]['diamondUseTotal'] += g['dealPrice']
        earn(S['users'][g['artistId']], g['dealPrice'])
    post_room(g.get('_rid'), 91, g['no'], g.get('_buyer', 0))


def gout(g):
    d = {k: v for k, v in g.items() if not k.startswith('_')}
    d['durationTime'] = max(0, (g['startTime'] + g['_duration'] * 1000 - now_ms()) // 1000) if g['auctionStatus'] == 11 else g['_duration']
    return d


@api('/auction/get-list')
def auction_list(q, u):
    uid = num(q.get('uid'), u['userId'])
    return ok(goodsList=[gout(goods(n)) for n, g in sorted(S['goods'].items()) if g['artistId'] == uid])


@api('/auction/get-goods')
def auction_goods(q, u):
    g = goods(q.get('no'))
    return ok(goodsList=[gout(g)]) if g else err(E_GOODS, 'No such goods', goodsList=[])


@api('/auction/get-history')
def auction_history(q, u):
    uid, out = num(q.get('uid'), u['userId']), []
    for no in list(S['goods']):
        g = goods(no)
        if g['auctionStatus'] or '_buyer' not in g or uid not in (g['artistId'], g['_buyer']):
            continue
        sold = uid == g['artistId']
        o = S['users'][g['_buyer'] if sold else g['artistId']]
        out.append(dict(no=no, buyerId=g['_buyer'], artistId=g['artistId'], isAuctioneer=int(sold), status=int(sold), comment='',
                        createdAt=g['updatedAt'] // 1000, dealPrice=g['dealPrice'], deliveryStatus=0, goodsImg=g['goodsImg'], goodsName=g['goodsName'],
                        headImg=o['headImgUrl'], nickName=o['nickName'], level=level(o), role=o['role'], userInfo=uinfo(o, u)))
    return ok(list=out)


@api('/auction/watch')
def auction_watch(q, u):
    g = goods(q.get('no'))
    if not g:
        return err(E_GOODS, 'No such goods')
    g['_watchers'].add(u['userId'])
    g['watchNum'] = len(g['_watchers'])
    post_room(g.get('_rid'), 88, g['no'], attr1=g['watchNum'])
    return ok()


@api('/auction/start-auction')
@api('/auction/end-auction')
def auction_start_end(q, u):
    g, start = goods(q.get('no')), q['_path'].endswith('start-auction')
    if not g or g['artistId'] != u['userId']:
        return err(E_GOODS, 'No such goods of yours')
    if g['auctionStatus'] != (1 if start else 11):
        return err(E_AUCTION, 'Auction cannot be %s now' % ('started' if start else 'ended'))
    if start:
        g.update(auctionStatus=11, startTime=now_ms(), updatedAt=now_ms(), _rid=q.get('rid', ''))
        post_room(g['_rid'], 89, g['no'])
    else:
        finish(g)
    return ok()


@api('/auction/bidding', 'POST')
def bidding(q, u):
    g, fare = goods(q.get('no')), num(q.get('farePrice'))
    if not g or g['auctionStatus'] != 11 or g['artistId'] == u['userId']:
        return err(E_AUCTION, 'Auction is not running')
    if fare <= 0 or fare > g['hightFarePrice']:
        return err(E_PARAM, 'Raise must be between 1 and %d' % g['hightFarePrice'])
    mine = g['_bids'].get(u['userId'], 0) + fare
    if mine < g['startPrice']:
        return err(E_PARAM, 'A bid must reach the start price %d' % g['startPrice'])
    e = spend(u, fare)
    if e:
        return dict(e, diaCount=u['diamondTotal'], hightPrice=mine - fare, goodsHightPrice=g['hightPrice'])
    u['diamondUseTotal'] -= fare  # held, not spent, until the auction ends
    g['_bids'][u['userId']] = mine
    g['hightPrice'] = max(g['hightPrice'], mine)
    post_room(g.get('_rid'), 90, g['no'], attr1=g['hightPrice'])
    return ok(diaCount=u['diamondTotal'], hightPrice=mine, goodsHightPrice=g['hightPrice'])


# ---- basic data, uploads
@api('/public/basic-info')
def basic_info(q, u):
    return ok(adList=ads(), giftList=GIFTS, guardList=GUARDS, livingLangList=LANGS, radioInform=S['radio'], levelLimit=0,
              instagram=dict(url=img('default/share.png'), versions=1), pullSdkList=dict(android=10, ios=10),
              pushSdkList=dict(android=10, ios=10), pushRateCordon=600, pushRateMin=300, pushRateMax=1200,
              beautyParams='1.0,1.0,0.8', pushProfileParams='', dnsCachDomain='localhost', gameAndroidVer=None)


@api('/oss/token')
def oss_token(q, u):
    return ok()


b64 = lambda b: base64.urlsafe_b64encode(b).decode()


@api('/qiniu/token')
def qiniu_token(q, u):
    policy = b64(json.dumps(dict(scope='ulala-private' if q.get('type') == '1' else 'ulala', deadline=int(time.time()) + 3600)).encode())
    return ok(token='%s:%s:%s' % (QN_AK, b64(hmac.new(QN_SK, policy.encode(), 'sha1').digest()), policy))


def qiniu_policy(token):
    try:
        ak, sign, policy = token.split(':')
        p = json.loads(base64.urlsafe_b64decode(policy))
        good = ak == QN_AK and hmac.compare_digest(sign, b64(hmac.new(QN_SK, policy.encode(), 'sha1').digest()))
        return p if good and p['deadline'] >= time.time() else None
    except Exception:
        return None


def etag(data):  # Qiniu's file hash
    blocks = [hashlib.sha1(data[i:i + 4 << 20]).digest() for i in range(0, max(len(data), 1), 4 << 20)]
    return b64(b'\x16' + blocks[0] if len(blocks) == 1 else b'\x96' + hashlib.sha1(b''.join(blocks)).digest())


def multipart(ctype, body):
    bnd = ctype.split('boundary=', 1)[-1].split(';')[0].strip('"').encode()
    out = {}
    for part in body.split(b'--' + bnd)[1:-1]:
        head, _, data = part[2:].partition(b'\r\n\r\n')
        name = head.decode('latin-1').split('name="', 1)[-1].split('"', 1)[0]
        out[name] = data[:-2]
    return out


def upload(h, body):
    f = multipart(h.headers.get('Content-Type', ''), body)
    p = qiniu_policy(f.get('token', b'').decode())
    if p is None:
        return {'error': 'bad token'}, 401
    if 'file' not in f:
        return {'error': 'file is missing'}, 400
    data, key = f['file'], f['key'].decode() if 'key' in f else None
    if 'crc32' in f and num(f['crc32'].decode()) != zlib.crc32(data):
        return {'error': 'crc32 not match'}, 406
    scope = p['scope'].split(':', 1)
    if len(scope) > 1 and key != scope[1]:
        return {'error': 'key does not match scope'}, 403
    key = key or etag(data)
    S['files'][key] = data
    return {'key': key, 'hash': etag(data)}, 200


# ---- web pages
def page(title, *lines, extra=''):
    body = ''.join('<p>%s</p>' % html.escape(str(l)) for l in lines)
    return 200, 'text/html; charset=utf-8', ('<!DOCTYPE html><html><head><meta charset="utf-8"><title>%s</title>%s</head>'
                                             '<body><h1>%s</h1>%s</body></html>' % (html.escape(title), extra, html.escape(title), body)).encode(), ()


def web(path, q, u):
    who = u and '%s (ID %s)' % (u['nickName'], u['userId'])
    name = path.split('/', 2)[-1]
    if path == '/page/ig-authorize':  # plays Instagram's sign-in page: the account signed in gets a one-time code
        if not q.get('username'):
            form = ''.join('<input type="hidden" name="%s" value="%s">' % (k, html.escape(q.get(k, ''))) for k in ('client_id', 'redirect_uri', 'response_type'))
            return 200, 'text/html; charset=utf-8', ('<!DOCTYPE html><html><body><h1>Instagram login</h1><form>%s<input name="username">'
                                                     '<button>Allow</button></form></body></html>' % form).encode(), ()
        code, r = secrets.token_hex(8), q.get('redirect_uri', '')
        S['igcodes'][code] = q['username']
        return 302, 'text/html', b'', [('Location', r + ('&' if '?' in r else '?') + 'code=' + code)]
    if path == '/page/ig-callback':
        link = 'balalalive://auth?type=instagram&token=' + quote(q.get('code', ''))
        return page('Instagram login', 'Signing in...', extra='<meta http-equiv="refresh" content="0;url=%s">' % html.escape(link)) \
            if q.get('code') else page('Instagram login', 'Login was cancelled: ' + q.get('error_description', 'no code'))
    if path == '/page/game':  # the rooms' mini game: it talks to the app through the JsBridge (app2js: status, js2app: recharge)
        return page('Mini game', 'Waiting for the app', extra=GAME_JS)
    if path in ('/page/type-1', '/page/type-2'):
        return page('Ulala ' + name, 'The page that links of %s open.' % name.replace('-', ' '))
    if path == '/page/auction-explain':
        return page('Auction rules', 'Each bid holds its diamonds until the auction ends; losing bids get them back.')
    if path == '/share/guard-explain':
        return page('Guards', *['%s: %d diamonds for %d days' % (g['name'], g['value'], GUARD_DAYS) for g in GUARDS])
    if path.startswith('/share/'):
        r, g = S['rooms'].get(q.get('rid', '')), S['goods'].get(q.get('no', ''))
        if r and path == '/share/share-living':
            return page(r['title'] or 'Live', '%s %s' % (S['users'][r['uid']]['nickName'], {1: 'is live now', 0: 'replay'}.get(r['status'], 'ended')))
        if g and path in ('/share/auction', '/share/auction-info'):
            return page(g['goodsName'], g['goodsDescribe'], 'Start price %d, now %d' % (g['startPrice'], g['hightPrice']))
        return None
    if not u:
        return page('Please log in', 'This page needs a valid access token.')
    if path == '/page/system-message':
        return page('System messages', 'No system messages for %s.' % who)
    if path == '/page/user-level':
        return page('Level', '%s is at level %d (%d experience).' % (who, level(u), u['diamondUseTotal'] + u['goldTotal']))
    if path == '/page/task-income':
        return page('Income', '%s earned %d gold.' % (who, u['goldTotal']))
    if path == '/page/task-detail':
        return page('Daily tasks', *['%s: %s' % (m['taskName'], m['taskStatusName']) for m in missions(u, DAILY)])
    if path == '/page/recharge-history':
        return page('Recharge history', *['%s %s %s' % (o['no'], o['name'], 'paid' if o['paid'] else 'unpaid') for o in S['orders'] if o['uid'] == u['userId']] or ['No recharges.'])
    if path == '/page/rank-list':
        return page('Ranking', *['%d. %s: %d gold' % (i + 1, o['nickName'], o['goldTotal']) for i, o in
                                 enumerate(sorted(S['users'].values(), key=lambda o: -o['goldTotal'])[:20])])
    if path == '/page/invite-friend':
        return page('Invite friends', 'Your invite code is %d.' % u['bNo'])
    if path == '/feedback/index':
        return page('Feedback', 'Feedback from %s, %s, Android %s, app %s, %s' % (who, q.get('phoneModel', ''), q.get('sdkVersion', ''), q.get('balalaVersion', ''), q.get('lang', '')))
    if path == '/task/get-monthly-rewards':
        t = time.localtime()
        for y, m in ((t.tm_year, t.tm_mon), (t.tm_year - (t.tm_mon == 1), (t.tm_mon - 2) % 12 + 1)):
            mo = month(u, y, m)
            if str(mo['monthNo']) == q.get('monthNo'):
                if mo['taskStatus'] != 2:
                    return page('Monthly reward', 'Nothing to claim for %s.' % mo['name'])
                n = WEEK_REWARD * sum(1 for w in mo['weeklyList'] if w['status'] == 2)
                S['claims'].add((u['userId'], mo['monthNo'], 'month'))
                u['diamondTotal'] += n
                return page('Monthly reward', 'You got %d diamonds for %s.' % (n, mo['name']))
        return page('Monthly reward', 'Unknown month.')
    return None


GAME_JS = ('<script>document.addEventListener("WebViewJavascriptBridgeReady", function () { var b = window.WebViewJavascriptBridge;'
           ' b.registerHandler("app2js", function (d, reply) { document.querySelector("p").textContent = "Game status " + JSON.parse(d).status; reply("ok"); });'
           ' document.body.insertAdjacentHTML("beforeend", "<button>Recharge</button>");'
           ' document.querySelector("button").onclick = function () { b.callHandler("js2app", JSON.stringify({cmd: "charge"})); }; });</script>')
WEB = ('/page/', '/share/', '/feedback/index', '/task/get-monthly-rewards')


# ---- test-only control calls
def t_user(q):
    u = user(q.get('uid')) or new_user()
    yes = lambda v: v in ('1', 'true')
    for k, t in (('nickName', str), ('diamondTotal', int), ('goldTotal', int), ('isStar', yes), ('isNeedReview', yes)):
        if k in q:
            u[k] = t(q[k])
    for g in filter(None, q.get('ownGifts', '').split(',')):  # the user's own custom gifts, as name:value
        name, _, value = g.partition(':')
        u.setdefault('_gifts', []).append(dict(itemId=1000 + seq(), name=name, imageUrl=img('default/share.png'), value=num(value, 1), total=0))
    tok = secrets.token_hex(16)
    S['tokens'][tok] = u['userId']
    return ok(accessToken=tok, userInfo=uinfo(u, u))


def t_goods(q):
    u = user(q.get('uid'))
    if not u:
        return err(E_USER, 'uid needed')
    no = 'G%06d' % seq()
    S['goods'][no] = dict(no=no, id=len(S['goods']) + 1, artistId=u['userId'], goodsName=q.get('name', 'Goods ' + no), goodsDescribe=q.get('describe', ''),
                          goodsImg=img('default/cover.png'), startPrice=num(q.get('startPrice'), 100), farePrice=num(q.get('farePrice'), 100),
                          hightFarePrice=num(q.get('hightFarePrice'), 10000), hightPrice=0, dealPrice=0, auctionStatus=1, approvedState=1,
                          startTime=0, createdAt=now_ms(), updatedAt=now_ms(), updateBy=0, watchNum=0, _duration=num(q.get('duration'), 300),
                          _bids={}, _watchers=set())
    return ok(no=no)


def t_live(q):
    u = user(q.get('uid'))
    if not u:
        return err(E_USER, 'uid needed')
    r = S['rooms'][start_live(q, u)['roomInfo']['rid']]
    r['createdAt'] -= 3600 * 1000
    end_room(r)
    return ok(roomInfo=rinfo(r))


def t_date(q):  # dates the user's newest live (and its day) to liveAt, the newest gift the user received to giftAt (ms)
    u = user(q.get('uid'))
    if not u:
        return err(E_USER, 'uid needed')
    uid, live_at, gift_at = u['userId'], num(q.get('liveAt'), None), num(q.get('giftAt'), None)
    rooms, gifts = [r for r in S['rooms'].values() if r['uid'] == uid], [g for g in S['gifts'] if g['to'] == uid]
    if live_at is not None and rooms:
        max(rooms, key=lambda r: r['createdAt'])['createdAt'] = live_at
        mark(uid, 'live', live_at / 1000)
    if gift_at is not None and gifts:
        max(gifts, key=lambda g: g['at'])['at'] = gift_at
    return ok()


def t_version(q):
    if num(q.get('version'), None, float) is None:
        return err(E_PARAM, 'version must be a number like 1.1')
    VERSION.update(version=q['version'], updateLog=q.get('updateLog', VERSION['updateLog']))
    return ok(**VERSION)


TEST = {'/test/reset': lambda q: reset() or ok(),  # forget all state
        '/test/sms-code': lambda q: ok(code=S['codes'].get(phone_key(q))),  # ?countryCode=&phone= : last code sent
        '/test/google-paid': lambda q: S['paid'].add(q['transactionId']) or ok() if q.get('transactionId') else err(E_PARAM, 'transactionId needed'),  # mark a Google order paid
        '/test/version': t_version,  # ?version=1.1&updateLog= : latest app version
        '/test/user': t_user,  # ?uid= (else a new user) &nickName=&diamondTotal=&goldTotal=&isStar=&isNeedReview=&ownGifts=Name:value,... : returns a token
        '/test/radio': lambda q: S.update(radio=[dict(lang=q.get('lang', ''), content=q.get('content', ''))]) or ok(),  # ?lang=English&content= : the one announcement
        '/test/goods': t_goods,  # ?uid=&name=&startPrice=&farePrice=&duration= : auction goods of a user
        '/test/live': t_live,  # ?uid=&title= : a live of that user that ran for an hour and has ended
        '/test/date': t_date,  # ?uid=&liveAt=&giftAt= : moves the user's newest live / newest gift received to that time (ms)
        '/test/reports': lambda q: ok(list=[r for r in S['reports'] if r['by'] == num(q.get('uid'))]),  # ?uid= : reports the user sent
        '/test/refuse': lambda q: S['refuse'].add(q.get('path')) or ok(),  # ?path=/api/call : the next call there answers an error
        '/test/device-token': lambda q: ok(deviceToken=(user(q.get('uid')) or {}).get('_deviceToken'))}  # ?uid= : push token the app saved


def J(obj, status=200, extra=()):
    return status, 'application/json; charset=utf-8', json.dumps(obj, ensure_ascii=False).encode(), extra


def route(method, path, q, h, body):
    if path == '/qiniu/upload' and method == 'POST':
        return J(*upload(h, body), [('X-Reqid', secrets.token_hex(8))])
    u = user(S['tokens'].get(q.get('access-token') or q.get('accessToken') or ''))
    d = S['files'].get(path[7:]) if path.startswith('/files/') else None
    if d:
        return 200, 'image/png' if d[:4] == b'\x89PNG' else 'image/jpeg' if d[:2] == b'\xff\xd8' else 'application/octet-stream', d, ()
    if path == '/version':
        return J(dict(version=float(VERSION['version']), updateLog=VERSION['updateLog'],
                      download='%s/download/ulala-%s.apk' % (BASE, VERSION['version'])))
    if path.startswith('/download/ulala-') and path.endswith('.apk'):
        return 200, 'application/vnd.android.package-archive', ('Stand-in update package %s\n' % path[16:-4]).encode(), ()
    r = S['rooms'].get(path[8:-5]) if path.startswith('/replay/') else None
    if r and r['status'] in (0, 11):  # a replay's HLS playlist (no video is kept)
        return 200, 'application/vnd.apple.mpegurl', b'#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXT-X-ENDLIST\n', ()
    if path in TEST:
        return J(TEST[path](q))
    if path.startswith(WEB):
        return web(path, q, u) or J(err(404, 'Not found'), 404)
    if path.startswith('/lanrevan/api/'):
        return lanrevan(path, q)
    f, auth = API.get((method, path), (None, False))
    if not f:
        return J(err(404, 'No such call: %s %s' % (method, path)), 404)
    if auth and not u:
        return J(err(401, 'Unknown or missing access-token'), 401)
    if path in S['refuse']:
        S['refuse'].discard(path)
        return J(err(E_DENY, 'Busy, try again later'))
    return J(f(q, u))


class H(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def handle_any(self):
        url = urlsplit(self.path)
        path, q = unquote(url.path), dict(parse_qsl(url.query, keep_blank_values=True))
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        if 'x-www-form-urlencoded' in self.headers.get('Content-Type', ''):
            q.update(parse_qsl(body.decode(), keep_blank_values=True))
        q['_path'] = path
        with LOCK:
            try:
                status, ctype, data, extra = route(self.command, path, q, self, body)
            except Exception as e:
                traceback.print_exc()
                status, ctype, data, extra = J(err(500, 'Stand-in error: %r' % e), 500)
        self.send_response(status)
        for k, v in (('Content-Type', ctype), ('Content-Length', str(len(data))), *extra):
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = handle_any

    def log_request(self, code='-', size='-'):  # without the query string: it carries tokens
        sys.stderr.write('%s %s %s\n' % (self.command, self.path.split('?')[0], code))


if __name__ == '__main__':
    srv = ThreadingHTTPServer(('127.0.0.1', PORT), H)
    print('backend stand-in listening on ' + BASE, flush=True)
    srv.serve_forever()
