#!/usr/bin/env python3
# Stand-in for the app's servers: one backend answering every host the app's code names (the
# catalogue and account API, the sign-in provider on the idp hosts, play positions, playback info,
# SMIL, media, captions, concurrency, opt-in, logging, text pages and images) over http on
# 127.0.0.1:80 and https on 127.0.0.1:443, from the JSON files in data/, with its state in memory.
"""Usage: python3 stubs/server/server.py --truststore PATH [--workdir DIR]

Makes, when missing, a self-signed certificate for every name in the hosts file beside this script
and a PKCS12 truststore (password 'changeit') holding it, prints READY once both ports listen, and
stops cleanly on SIGTERM. Tests drive it only through /__control/authorize, /__control/restrict
(?exception=GeoLocationBlocked|...: every SMIL then answers with that exception), /__control/province
(?id=on&authority=CHVRS: the user's province from the next sign-in), /__control/reset and
/__control/state, and through its API as another device of the account would."""

import argparse
import base64
import copy
import errno
import json
import os
import re
import secrets
import signal
import ssl
import struct
import subprocess
import sys
import threading
import time
import traceback
import unicodedata
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DAY = 86400
MEDIA = "https://www.videosite.example"
LOGOS = "http://www.media-cdn.example/logos/"
RESOURCES = ("SE", "CP")
WEEKDAYS = ("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")
MONTHS = ("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")


def load(name):
    with open(os.path.join(HERE, "data", name), encoding="utf-8") as f:
        return json.load(f)


def rfc822(ts):
    """Date in the app's format, e.g. 'Sat, 20 Oct 2001 00:00:00 +0000' (English names)."""
    t = time.gmtime(ts)
    return "%s, %02d %s %04d %02d:%02d:%02d +0000" % (
        WEEKDAYS[t.tm_wday], t.tm_mday, MONTHS[t.tm_mon - 1], t.tm_year, t.tm_hour, t.tm_min, t.tm_sec)


def fold(text):
    """Lower case without accents, for searching and sorting."""
    text = unicodedata.normalize("NFKD", text or "")
    return "".join(c for c in text if not unicodedata.combining(c)).lower()


def slugify(text):
    return re.sub(r"[^a-z0-9]+", "-", fold(text)).strip("-")


def alpha(title):
    """Title without its leading French article, as the A-Z list sorts it."""
    return re.sub(r"^(le |la |les |l'|un |une )", "", title, flags=re.I)


def png():
    """One small plain grey PNG, served for every image URL."""
    w = h = 16
    raw = b"".join(b"\x00" + b"\x90\x90\x90" * w for _ in range(h))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


PNG = png()
# A few MPEG-TS null packets: the media segment of every stand-in HLS playlist.
TS = (b"\x47\x1f\xff\x10" + b"\xff" * 184) * 8


class Catalogue:
    """The catalogue of data/catalogue.json, shaped as the app's gson models read it."""

    def __init__(self, data, t0):
        self.d, self.t0 = data, t0
        self.genres = {g["slug"]: g for g in data["genres"]}
        self.kind, self.obj, self.parent = {}, {}, {}
        self.persons = {}
        for m in data["movies"]:
            self._add(m, "movie")
            for t in m.get("trailers", []):
                self._add(t, "trailer", m)
        for s in data["series"]:
            self._add(s, "series")
            for se in s["seasons"]:
                self._add(se, "season", s)
                for e in se["episodes"]:
                    self._add(e, "episode", se)
                for x in se.get("extras", []):
                    self._add(x, "extra", se)
                for t in se.get("trailers", []):
                    self._add(t, "trailer", se)
        for c in data["collections"]:
            self._add(c, "collection")

    def _add(self, o, kind, parent=None):
        self.kind[o["id"]], self.obj[o["id"]], self.parent[o["id"]] = kind, o, parent

    # -- small parts -----------------------------------------------------------------------
    def series_of(self, oid):
        o = self.obj[oid]
        while self.kind[o["id"]] not in ("series", "movie"):
            o = self.parent[o["id"]]
        return o

    def window(self, o):
        start = self.t0 + o.get("available_from_days", -30) * DAY
        return start, self.t0 + o.get("available_until_days", 400) * DAY

    def available(self, oid):
        start, end = self.window(self.obj[oid])
        return start <= time.time() <= end

    def image(self, uuid, kind, w, h):
        return {"id": abs(zlib.crc32(uuid.encode())) % 100000, "uuid": uuid,
                "created_at": rfc822(self.t0 - 60 * DAY), "updated_at": rfc822(self.t0 - 60 * DAY),
                "image_type": kind, "service_id": 1, "height": h, "width": w}

    def images(self, oid):
        return {"poster_image": self.image("affiche-%d" % oid, "PO", 380, 568),
                "key_art_image": self.image("art-%d" % oid, "LA", 544, 408)}

    def rating(self, rid):
        r = self.d["ratings"][rid]
        return {"id": rid, "name": r["name"], "description": r["description"],
                "rating_authority": {"id": rid.split("_")[0]}, "order_index": r["order_index"],
                "is_mature": r["is_mature"], "modifier": ""}

    def person(self, name):
        return {"id": self.persons.setdefault(name, 7000 + len(self.persons)), "name": name}

    def credits(self, o):
        top = self.series_of(o["id"]) if self.kind[o["id"]] != "collection" else o
        return {"director_credits": [{"id": 100 + i, "person": self.person(n)}
                                     for i, n in enumerate(top.get("directors", []))],
                "cast_credits": [{"id": 200 + i, "person": self.person(n), "character_name": c}
                                 for i, (n, c) in enumerate(top.get("cast", []))]}

    def base(self, o, typ, title=None, runtime=0):
        """The fields every content item carries (ContentModel)."""
        top = self.series_of(o["id"]) if self.kind[o["id"]] != "collection" else o
        title = title or o["title"]
        start, end = self.window(o)
        up = start > time.time()
        net = top.get("network") or self.series_of(o["programs"][0])["network"]
        return {"id": o["id"],
                "workflow_state": {"id": "UP" if up else "AV", "name": "À venir" if up else "Disponible"},
                "title": title, "original_title": o.get("original_title", title),
                "alpha_title": alpha(title), "first_letter": fold(alpha(title))[:1].upper(),
                "short_description": o.get("short_description", top.get("short_description", "")),
                "copyright": "© %d Productions du Fleuve" % top.get("year", 2024),
                "genres": [self.genres[g] for g in top.get("genres", [])],
                "runtime": runtime, "network": copy.deepcopy(self.d["networks"][net]),
                "availability_window": {"window_start": rfc822(start), "window_end": rfc822(end)},
                "ratings": [self.rating(r) for r in [top["rating"]] + top.get("other_ratings", [])] if "rating" in top else [],
                "slug": slugify(title), "is_free_preview": bool(o.get("is_free_preview")),
                "priority": "1", "type": typ, "guid": "guid-%d" % o["id"]}

    def schedules(self, o):
        start, end = self.window(o)
        return [{"is_linear": False, "start_date": rfc822(start), "end_date": rfc822(end)}]

    # -- items -------------------------------------------------------------------------------
    def trailer(self, t):
        owner = self.parent[t["id"]]
        name = owner.get("title") or self.series_of(owner["id"])["title"]
        d = self.base(t, "Trailer", "Bande-annonce : " + name, t["runtime"])
        d.update(**self.images(owner["id"]))
        return d

    def movie(self, m):
        d = self.base(m, "Movie", runtime=m["runtime"])
        d.update(**self.images(m["id"]), **self.credits(m), description=m["description"],
                 trailers=[self.trailer(t) for t in m.get("trailers", [])], schedules=self.schedules(m))
        return d

    def series_model(self, s):
        return dict(self.images(s["id"]), id=s["id"], title=s["title"], alpha_title=alpha(s["title"]),
                    genres=[self.genres[g] for g in s["genres"]], slug=slugify(s["title"]),
                    type="series", priority="1")

    def season(self, se, full=True):
        s = self.parent[se["id"]]
        title = "Saison %d" % se["season_number"]
        d = self.base(se, "season", title)
        d.update(**self.images(se["id"]), original_title=s["title"], season_number=se["season_number"],
                 series=self.series_model(s), description=s["description"])
        if full:
            d.update(episode_count=len(se["episodes"]),
                     episodes=[self.episode(e) for e in se["episodes"]], upcoming_episodes=[],
                     extras=[self.extra(x) for x in se.get("extras", [])],
                     trailers=[self.trailer(t) for t in se.get("trailers", [])])
        return d

    def episode(self, e, details=False):
        se = self.parent[e["id"]]
        d = self.base(e, "Episode", runtime=e["runtime"])
        d.update(**self.images(e["id"]), **self.credits(e), episode_number=e["episode_number"],
                 season=self.season(se, full=False), description=e["short_description"])
        if details:
            d.update(trailers=[self.trailer(t) for t in se.get("trailers", [])], schedules=self.schedules(e))
        return d

    def extra(self, x):
        d = self.base(x, "Extra", runtime=x["runtime"])
        d.update(**self.images(x["id"]), **self.credits(x), description=x["short_description"],
                 trailers=[], schedules=self.schedules(x))
        return d

    def upcoming_episodes(self, s):
        return [e for se in s["seasons"] for e in se["episodes"] if not self.available(e["id"])]

    def series(self, s):
        d = self.base(s, "series")
        d.update(**self.images(s["id"]), description=s["description"],
                 seasons=[self.season(se) for se in s["seasons"]],
                 episode_count=sum(len(se["episodes"]) for se in s["seasons"]),
                 upcoming_episodes=[self.episode(e) for e in self.upcoming_episodes(s)])
        return d

    def collection(self, c, details=False):
        d = self.base(c, "Collection", c["name"])
        d.update(**self.images(c["id"]), description=c["description"], collection_type=c["collection_type"],
                 publish_date_start=rfc822(self.t0 - 30 * DAY), publish_date_end=rfc822(self.t0 + 400 * DAY),
                 programs=[self.featured(p) for p in c["programs"]])
        if details:
            d["featured_contents"] = [{"id": p, "order_index": i, "feature_type": {"id": "MO", "name": "Film"}}
                                      for i, p in enumerate(c["programs"])]
        return d

    def featured(self, oid):
        o, kind = self.obj[oid], self.kind[oid]
        return {"movie": self.movie, "series": self.series, "season": self.season,
                "episode": self.episode, "collection": self.collection, "extra": self.extra,
                "trailer": self.trailer}[kind](o)

    def standard(self, oid, section, i, hero=False):
        d = {"id": "%s-%s%d" % (section, "H" if hero else "S", i + 1), "order_index": i, "priority": "1", "featured_item": self.featured(oid)}
        if hero:
            d["image"] = self.image("vedette-%d" % oid, "DE", 1660, 668)
        return d

    def collection_entry(self, c):
        return {"id": c["id"], "name": c["name"], "title": c["name"], "slug": slugify(c["name"]),
                "collection_type": c["collection_type"]}

    # -- lists -------------------------------------------------------------------------------
    def movies(self, network=None, genre=None, upcoming=False):
        out = [m for m in self.d["movies"] if (network is None or m["network"] == network)
               and (genre is None or genre in m["genres"]) and self.available(m["id"]) != upcoming]
        return sorted(out, key=lambda m: fold(alpha(m["title"])))

    def next_episode(self, oid):
        if self.kind.get(oid) != "episode":
            return None
        episodes = [e for se in self.series_of(oid)["seasons"] for e in se["episodes"]]
        ids = [e["id"] for e in episodes]
        i = ids.index(oid) + 1
        return episodes[i] if i < len(episodes) and self.available(episodes[i]["id"]) else None

    def search_items(self, term):
        key = fold(term).strip()
        out = []
        for m in self.d["movies"]:
            words = [m["title"], m.get("original_title", "")] + m.get("directors", []) + [n for n, _ in m.get("cast", [])]
            if key and any(key in fold(w) for w in words):
                out.append(self.search_movie(m))
        for s in self.d["series"]:
            words = [s["title"]] + s.get("directors", []) + [n for n, _ in s.get("cast", [])]
            words += [e["title"] for se in s["seasons"] for e in se["episodes"]]
            if key and any(key in fold(w) for w in words):
                out += [self.search_season(s, se) for se in s["seasons"]]
        return sorted(out, key=lambda i: (fold(alpha(i["title"])), i.get("season_number", 0)))

    def search_common(self, o, top, runtime, trailers):
        net = self.d["networks"][top["network"]]
        rating = self.d["ratings"][top["rating"]]
        start, end = self.window(o)
        return {"id": o["id"], "title": top["title"], "original_title": top.get("original_title", top["title"]),
                "network": net["name"], "network_display": net["display_name"],
                "actors": [n for n, _ in top.get("cast", [])], "directors": top.get("directors", []),
                "genres": [self.genres[g]["name"] for g in top["genres"]], "runtime": runtime,
                "ratings": dict({"rcq": rating["name"]}, **{r.split("_")[0].lower(): self.d["ratings"][r]["name"]
                                                           for r in top.get("other_ratings", [])}),
                "rating_ids": [top["rating"]] + top.get("other_ratings", []),
                "poster_image_uuid": "affiche-%d" % o["id"], "key_art_image_uuid": "art-%d" % o["id"],
                "url": "http://www.streaming.example/%s" % slugify(top["title"]),
                "trailer_id": trailers[0]["id"] if trailers else 0, "display_upsell": False,
                "guid": "guid-%d" % o["id"], "workflow_state_id": "AV" if start <= time.time() else "UP",
                "availability_end": rfc822(end)}

    def search_movie(self, m):
        return dict(self.search_common(m, m, m["runtime"], m.get("trailers", [])), item_type="MO")

    def search_season(self, s, se):
        d = self.search_common(se, s, sum(e["runtime"] for e in se["episodes"]), se.get("trailers", []))
        d.update(item_type="SE", series_id=s["id"], season_number=se["season_number"],
                 series_slug=slugify(s["title"]), episode_ids=[e["id"] for e in se["episodes"]],
                 series_title=s["title"])
        return d

    def resource(self, oid):
        """Which entitlement an item needs: CP for Cinépop items, SE for the others."""
        return "CP" if self.series_of(oid)["network"] == "CP" else "SE"


class State:
    """Everything the server keeps while it runs; reset() brings back the data files' state."""

    def __init__(self):
        self.lock = threading.RLock()
        self.reset()

    def reset(self):
        self.t0 = time.time()
        self.cat = Catalogue(load("catalogue.json"), self.t0)
        acc = self.acc = load("account.json")
        self.user = acc["user"]
        self.roles = acc["roles"]
        self.devices = [dict(d, added=self.t0 + d.pop("added_days") * DAY) for d in acc["devices"]]
        self.authorized = set()
        self.sessions = {}      # TMNGOUSER / TMNGOROLE token -> session
        self.session = None     # the one current session: {"role_id", "device_id", "provider", ...}
        self.idp = None         # the sign-in provider's session: {"token", "idp", "querytoken", "signed_out"}
        self.next_id = 1
        admin = self.roles[0]["id"]
        self.watchlists = {r["id"]: [] for r in self.roles}
        for pid in acc["watchlist"]:
            self.watchlists[admin].append(self.wl_item(pid))
        self.last_watched = {admin: acc.get("last_watched")}
        self.positions = {"%d_%s" % (admin, k): {"ph_pos": v, "beacon_ts": int(self.t0)}
                          for k, v in acc["positions"].items()}
        self.optin = {"decisions": {}, "last_post": None}
        self.logs = []
        self.plain_session_paths = []  # paths asked over plain http with the provider's session cookie
        self.locks = {}
        self.restriction = None  # an exception every SMIL answers with, once a test has set one

    # -- account shapes ----------------------------------------------------------------------
    def role(self, rid):
        return next((r for r in self.roles if r["id"] == rid), None)

    def role_json(self, r):
        return {"id": r["id"], "role_type": {"id": r["role_type"], "name": self.acc["role_types"][r["role_type"]]},
                "name": r["name"], "max_rating": self.cat.rating(r["max_rating"]),
                "last_watched_update_time": rfc822(self.t0), "upnext_enabled": r["upnext_enabled"],
                "upnext_nag_enabled": r["upnext_nag_enabled"], "mature_content_enabled": r["mature_content_enabled"]}

    def provider(self):
        key = (self.session or {}).get("provider") or next(iter(self.acc["providers"]))
        p = self.acc["providers"][key]
        return {"id": p["id"], "identity_service_id": key, "name": p["name"],
                "contact_info": p["contact_info"], "sort_order": p["sort_order"]}

    def user_json(self):
        u = copy.deepcopy(self.user)
        u["playback_quality"] = next(q for q in self.acc["qualities"] if q["id"] == u["playback_quality"])
        u["user_roles"] = [self.role_json(r) for r in self.roles]
        u["provider"] = self.provider()
        u["device_count"] = len(self.devices)
        u["update_time"] = rfc822(self.t0)
        s = self.session or {}
        u["auth_token"] = s.get("auth_token", "")
        u["auth_token_expires"] = rfc822(s.get("auth_token_expires", self.t0))
        return u

    def device_json(self, d):
        return {"id": d["id"], "name": d["name"], "added": rfc822(d["added"]), "disabled": d["disabled"],
                "registered": d["registered"], "added_by_id": self.user["id"], "owner_id": self.user["id"],
                "user_id": self.user["id"]}

    def device(self, did):
        return next((d for d in self.devices if d["id"] == did), None)

    def account_data(self, s, device=None):
        d = device or self.device(s["device_id"])
        out = {"user": self.user_json(), "role": self.role_json(self.role(s["role_id"]))}
        if d:
            out["device"] = self.device_json(d)
        return out

    # -- sessions ----------------------------------------------------------------------------
    def find_session(self, cookies):
        """The session a request belongs to: its TMNGO* cookie, or the one current session."""
        for name in ("TMNGOUSER", "TMNGOROLE"):
            if name in cookies:
                return self.sessions.get(cookies[name])
        return self.session

    def find_idp(self, cookies, sp):
        """The provider's session for this service provider, unless it signed out of it (slo)."""
        s = self.idp if self.idp and sp not in self.idp["signed_out"] else None
        if s and "ais_session" in cookies:
            return s if s["token"] == cookies["ais_session"] else None
        return s

    def cookies_for(self, s):
        user, role = secrets.token_hex(12), "%d.%s" % (s["role_id"], secrets.token_hex(8))
        self.sessions[user] = self.sessions[role] = s
        return ["TMNGOUSER=%s; Path=/" % user, "TMNGOROLE=%s; Path=/" % role]

    def entitled(self, payloads):
        """True when a posted authz payload grants a resource the provider has authorised."""
        try:
            items = json.loads(payloads or "[]")
        except ValueError:
            return False
        return any(isinstance(p, dict) and p.get("authorization") is True and p.get("resource") in self.authorized
                   for p in (items if isinstance(items, list) else []))

    def refresh_token(self):
        self.session["auth_token"] = "jeton-" + secrets.token_hex(10)
        self.session["auth_token_expires"] = time.time() + DAY

    # -- watch list ----------------------------------------------------------------------------
    def wl_item(self, pid):
        self.next_id += 1
        return {"id": 8000 + self.next_id, "program_id": pid, "available_when_added": self.cat.available(pid)}

    def wl_program(self, pid):
        c = self.cat
        o, kind = c.obj[pid], c.kind[pid]
        d = c.base(o, {"movie": "Movie", "episode": "Episode"}.get(kind, "Extra"), runtime=o.get("runtime", 0))
        top = c.series_of(pid)
        subscribed = c.resource(pid) in self.authorized
        flags = {"is_subscribed": subscribed, "display_upsell": not subscribed,
                 "display_unavailable": not c.available(pid)}
        season = {"id": 0, "season_number": 0, "type": "",
                  "series": dict(id=0, title="", slug="", type="", **flags)}
        if kind != "movie":
            se = c.parent[pid]
            season = dict(id=se["id"], season_number=se["season_number"], type="season",
                          series=dict(id=top["id"], title=top["title"], slug=slugify(top["title"]), type="series",
                                      **flags), **flags)
        out = {k: d[k] for k in ("id", "workflow_state", "title", "genres", "runtime", "network",
                                 "availability_window", "ratings", "slug", "type", "guid")}
        out.update(flags, description=o.get("description", o.get("short_description", "")),
                   poster_image=c.images(pid)["poster_image"], season=season,
                   episode_number=o.get("episode_number", 0))
        return out

    def wl_ids(self, rid):
        return {str(i["program_id"]): i["id"] for i in self.watchlists.setdefault(rid, [])}

    # -- what a test reads -------------------------------------------------------------------------
    def snapshot(self):
        s = self.session
        return {"authorized": sorted(self.authorized),
                "session": s and {"role_id": s["role_id"], "device_id": s["device_id"], "provider": s["provider"]},
                "signed_in_with_provider": self.idp is not None and not self.idp["signed_out"],
                "settings": self.user_json(),
                "profiles": [dict(self.role_json(r), pin=r["pin"]) for r in self.roles],
                "devices": [self.device_json(d) for d in self.devices],
                "watchlist": {str(rid): [{"id": i["id"], "program_id": i["program_id"], "order_index": n}
                                         for n, i in enumerate(items)] for rid, items in self.watchlists.items()},
                "last_watched": {str(k): v for k, v in self.last_watched.items()},
                "positions": {k: v["ph_pos"] for k, v in self.positions.items()},
                "optin": self.optin, "logs": self.logs, "concurrency_locks": sorted(self.locks),
                "session_cookie_over_http": self.plain_session_paths}


STATE = State()
ROUTES = []


def route(methods, pattern):
    def add(f):
        ROUTES.append((methods.split(), re.compile(r"(?:%s)\Z" % pattern), f))
        return f
    return add


class Reply:
    def __init__(self, body=b"", status=200, ctype="application/json; charset=utf-8", cookies=()):
        if not isinstance(body, bytes):
            body = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.body, self.status, self.ctype, self.cookies = body, status, ctype, list(cookies)


def ok(data=None, **extra):
    body = {"status": "success", "status_code": 200}
    if data is not None:
        body["data"] = data
    body.update(extra)
    return Reply(body)


def fail(code, message, http=None):
    return Reply({"status": "error", "status_code": code, "error": message, "message": message}, http or code)


def html(title, body):
    page = ("<!DOCTYPE html><html lang=\"fr\"><head><meta charset=\"utf-8\"><title>%s</title></head>"
            "<body><h1>%s</h1>%s</body></html>" % (title, title, body))
    return Reply(page.encode("utf-8"), ctype="text/html; charset=utf-8")


def need_session(req):
    s = STATE.find_session(req.cookies)
    if s is None:
        raise Refused()
    return s


class Refused(Exception):
    """Answered with HTTP 401, which the app treats as 'no longer signed in'."""


def akamai(kind, **fields):
    now = int(time.time())
    body = {"_type": kind, "platform_id": "valdetro-android", "expires": str(now + 3600), "servertime": now * 1000,
            "jsig_block": {"nonce": secrets.token_hex(6), "timestamp": str(now), "version": "1.0",
                           "signature": secrets.token_hex(16)}}
    body.update(fields)
    return body


# -- control (tests only) -------------------------------------------------------------------------
@route("POST", r"/__control/authorize")
def control_authorize(req):
    wanted = {r.strip().upper() for r in req.arg("resources", "").split(",") if r.strip()}
    STATE.authorized = wanted & set(RESOURCES)
    return Reply({"authorized": sorted(STATE.authorized)})


@route("POST", r"/__control/restrict")
def control_restrict(req):
    STATE.restriction = req.arg("exception") or None
    return Reply({"restriction": STATE.restriction})


@route("POST", r"/__control/province")
def control_province(req):
    pid, authority = req.arg("id", "qc"), req.arg("authority", "RCQ")
    STATE.user["province"] = {"id": pid, "identity_service_id": pid, "name": pid.upper(),
                              "rating_authority": {"id": authority}}
    return Reply({"province": STATE.user["province"]})


@route("POST", r"/__control/reset")
def control_reset(req):
    STATE.reset()
    return Reply({"reset": True})


@route("GET", r"/__control/state")
def control_state(req):
    return Reply(STATE.snapshot())


# -- start-up, opt-in, logging --------------------------------------------------------------------
@route("GET", r"/prod/ca-valdetro-status/ca-valdetro-status-android\.json")
def app_status(req):
    return Reply(load("app_status.json"))


@route("GET", r"/prod/optin/optin-android\.json|/prod/ca-valdetro-optin/ca-valdetro-optin-android\.json")
def optin_config(req):
    conf = load("optin.json")
    terms = conf["ui"]["htmlBase64"]
    conf["ui"]["htmlBase64"] = {k: base64.b64encode(v.encode("utf-8")).decode() for k, v in terms.items()}
    return Reply(conf)


@route("GET POST", r"/prod/optin/decision")
def optin_decision(req):
    if not req.headers.get("Authorization", "").startswith("Bearer "):
        return fail(401, "Jeton manquant")
    if req.method == "GET":
        state = STATE.optin["decisions"].get(req.arg("userUUID"), "UNDECIDED")
        return Reply({"decisionState": state})
    try:
        body = json.loads(req.body.decode("utf-8"))
    except ValueError:
        return fail(400, "Requête invalide")
    if body.get("decisionState") not in ("OPTED_IN", "OPTED_OUT") or not body.get("userUUID"):
        return fail(400, "Décision invalide")
    STATE.optin["decisions"][body["userUUID"]] = body["decisionState"]
    STATE.optin["last_post"] = body
    return Reply(b"", ctype="text/plain")


@route("GET", r"/prod/optin/bisp")
def optin_bisp(req):
    xml = '<?xml version="1.0" encoding="UTF-8"?><bisp><subId2>%s</subId2></bisp>' % STATE.acc["bisp_sub_id"]
    return Reply(xml.encode(), ctype="text/xml; charset=utf-8")


@route("GET", r"/api/config/[^/]+/[^/]+/\.json")
def logging_config(req):
    return ok(**load("logging.json"))


@route("POST", r"/api/eslog/?")
def log_upload(req):
    try:
        entries = json.loads(req.body.decode("utf-8"))
    except ValueError:
        entries = [json.loads(v) if v[:1] in "[{" else v for _, v in req.form_pairs]
    STATE.logs.extend(entries if isinstance(entries, list) else [entries])
    return ok()


# -- sign-in provider (idp hosts) -----------------------------------------------------------------
def idp_entry(key):
    p = STATE.acc["providers"][key]
    return {"url": "https://idp.securetve.com/rest/1.0/SERVICE_PROVIDER_ID/init/" + key,
            "display_name": p["display_name"], "name": p["name"],
            "logos": {"full": LOGOS + "idp_%s.png" % key}}


@route("GET POST", r"/rest/1\.0/([^/]+)/init/?")
def idp_init(req, sp):
    if req.method == "GET":
        return Reply(akamai("chooser", authenticated=False,
                            # in the provider's own order; the app orders them by affiliate/order.json
                            possible_idps={k: idp_entry(k) for k in reversed(list(STATE.acc["providers"]))}))
    s = STATE.find_idp(req.cookies, sp)
    if s is None:
        return Reply(akamai("init", authenticated=False))
    return Reply(akamai("init", authenticated=True, aisuid=STATE.acc["identity"]["aisuid"],
                        querytoken=s["querytoken"], idps={s["idp"]: idp_entry(s["idp"])}))


@route("GET POST", r"/rest/1\.0/[^/]+/init/([^/?]+)")
def idp_login(req, key):
    """The provider's login page, signed in at once: its result is the init JSON."""
    if key not in STATE.acc["providers"]:
        return Reply(akamai("logout_result", message="Ce fournisseur n'est pas reconnu. Veuillez en choisir un autre."))
    STATE.idp = {"token": secrets.token_hex(16), "idp": key, "querytoken": secrets.token_hex(10), "signed_out": set()}
    body = akamai("init", authenticated=True, aisuid=STATE.acc["identity"]["aisuid"],
                  querytoken=STATE.idp["querytoken"], idps={key: idp_entry(key)})
    return Reply(body, cookies=["ais_session=%s; Path=/" % STATE.idp["token"]])


@route("GET POST", r"/rest/1\.0/([^/]+)/identity/?")
def idp_identity(req, sp):
    s = STATE.find_idp(req.cookies, sp)
    if s is None:
        return Reply(akamai("logout_result", message="Votre session a expiré. Veuillez vous reconnecter."))
    i = STATE.acc["identity"]
    return Reply(akamai("identity", identity={
        "aisuid": i["aisuid"], "authn_info": s["idp"], "name_id": i["name_id"],
        "attributes": {"uid": i["uid"], "province": i["province"], "person": i["person"]}}))


@route("GET POST", r"/rest/1\.0/([^/]+)/identity/resourceAccess/([A-Za-z]+)")
def idp_resource(req, sp, res):
    """The subscription check: a resource is authorised only once a test has said so."""
    s = STATE.find_idp(req.cookies, sp)
    res = res.upper()
    body = akamai("authz_query", resource=res, authorization=s is not None and res in STATE.authorized)
    if s is not None:
        body["security_token"] = "st-%s-%s" % (res.lower(), secrets.token_hex(8))
    return Reply(body, cookies=["ais_session=%s; Path=/" % s["token"]] if s else [])


@route("GET POST", r"/rest/1\.0/([^/]+)/slo/?")
def idp_logout(req, sp):
    """Single log-out from the service provider named in the path; the others keep the session."""
    if STATE.idp:
        STATE.idp["signed_out"].add(sp)
    return Reply(akamai("logout_result", message="Vous êtes déconnecté."))


# -- play positions (VCS) ---------------------------------------------------------------------------
def vcs_doc(key, op):
    p = STATE.positions[key]
    return {"operation": op, "_type": "vcs", "platform_id": "valdetro-android", "content_id": key,
            "beacon_ts": p["beacon_ts"], "aisuid": STATE.acc["identity"]["aisuid"], "ph_pos": str(p["ph_pos"]),
            "namespace": "valdetro"}


@route("GET POST", r"/rest/1\.0/[^/]+/vcs/([^/]*)")
def vcs(req, key):
    if req.method == "POST" and key:
        try:
            pos = max(0, int(req.arg("ph_pos", "0")))
        except ValueError:
            return fail(400, "Position invalide")
        STATE.positions[key] = {"ph_pos": pos, "beacon_ts": int(time.time())}
        return Reply(vcs_doc(key, "post"))
    keys = [key] if key else [v for k, v in req.query if k == "content_id"]
    docs = [vcs_doc(k, "get") for k in keys if k in STATE.positions]
    if key and docs:
        return Reply(docs[0])
    return Reply(akamai("vcs_list", documents=docs))


# -- identity, user, profiles, devices ---------------------------------------------------------------
@route("POST", r"/api/user/authenticate")
def authenticate(req):
    if not STATE.entitled(req.arg("ais_authz_payloads")):
        raise Refused()
    provider = req.arg("ais_idps_id")
    if provider not in STATE.acc["providers"]:
        return fail(400, "Fournisseur inconnu")
    dev = STATE.device(req.arg("device_id"))
    if dev is None or dev["disabled"]:
        if len(STATE.devices) >= STATE.acc["device_limit"]:
            return Reply({"status": "error", "status_code": 403, "device_errors": [
                {"code": "device_limit", "message": "Vous avez atteint le nombre maximal d'appareils. "
                                                    "Retirez un appareil pour continuer."}]})
        STATE.next_id += 1
        dev = {"id": "dev-%04d" % (100 + STATE.next_id), "name": STATE.acc["new_device_name"], "added": time.time(),
               "disabled": False, "registered": True}
        STATE.devices.append(dev)
    STATE.session = {"role_id": STATE.roles[0]["id"], "device_id": dev["id"], "provider": provider}
    STATE.refresh_token()
    reply = ok(STATE.account_data(STATE.session, dev))
    reply.cookies = STATE.cookies_for(STATE.session)
    return reply


@route("GET", r"/api/device/validate/([^/]+)\.json")
def validate_device(req, did):
    d = STATE.device(did)
    if d is None or d["disabled"]:
        return Reply({"status": "error", "status_code": 404, "data": False})
    return ok(True)


@route("GET", r"/api/affiliate/whitelist\.json")
def whitelist(req):
    return ok({"affiliates": STATE.acc["affiliate_whitelist"]})


@route("GET", r"/api/affiliate/order\.json")
def affiliate_order(req):
    return ok(sorted(STATE.acc["providers"], key=lambda k: STATE.acc["providers"][k]["sort_order"]))


@route("GET", r"/api/user/current\.json")
def current_user(req):
    s = STATE.find_session(req.cookies)
    if s is None:
        return Reply({"status": "error", "status_code": 401, "message": "Non connecté"})
    return ok(STATE.account_data(s))


FLAGS = ("parental_controls_enabled", "watchlist_auto_add", "playback_connection_warning", "notify_email",
         "playback_closed_captions", "prompt_to_add_to_watchlist")


@route("POST", r"/api/user/multiple\.json")
def user_settings(req):
    s = need_session(req)
    u = STATE.user
    # The full settings form leaves a switch that is off out (the mobile-data warning), as a web form does.
    full = "parental_controls_enabled" in req.form and "playback_quality" in req.form
    for k in FLAGS:
        if k in req.form or full:
            u[k] = req.arg(k) == "1"
    if req.arg("playback_quality") in [q["id"] for q in STATE.acc["qualities"]]:
        u["playback_quality"] = req.arg("playback_quality")
    if req.arg("playback_connection") in ("WIFI", "3G_WIFI"):
        u["playback_connection"] = req.arg("playback_connection")
    if "mature_content_enabled" in req.form:
        STATE.role(s["role_id"])["mature_content_enabled"] = req.arg("mature_content_enabled") == "1"
    return ok(STATE.user_json())


@route("POST", r"/api/user/initial_setup/\.json")
def initial_setup(req):
    need_session(req)
    u = STATE.user
    if "tandc" in req.form:
        u["has_tand_c"] = req.arg("tandc") == "on"
    if req.arg("emailConfigured") == "1":
        if req.arg("email") != req.arg("email-confirm"):
            return fail(400, "Les adresses courriel ne correspondent pas.", 200)
        u["email_configured"] = True
        u["name"], u["email"] = req.arg("name", u["name"]), req.arg("email", u["email"])
        u["has_email"] = bool(u["email"])
    if "notify_email" in req.form:
        u["notify_email"] = req.arg("notify_email") == "on"
    if "newsletter" in req.form:
        u["newsletter_enabled"] = req.arg("newsletter") == "on"
    if "parental_config" in req.form:
        u["parental_controls_configured"] = req.arg("parental_config") == "1"
    return ok(STATE.user_json())


@route("POST", r"/api/role/authenticate")
def role_authenticate(req):
    s = need_session(req)
    try:
        r = STATE.role(int(req.arg("role_id", "0")))
    except ValueError:
        r = None
    if r is None or r["pin"] != req.arg("pin"):
        return Reply({"status": "error", "status_code": 401, "message": "NIP invalide."})
    s["role_id"] = r["id"]
    reply = ok(STATE.account_data(s))
    reply.cookies = STATE.cookies_for(s)
    return reply


@route("POST", r"/api/role/keepalive")
def keepalive(req):
    s = need_session(req)
    if not STATE.entitled(req.arg("ais_authz_payloads")):
        raise Refused()
    STATE.refresh_token()
    return ok(STATE.account_data(s))


@route("POST", r"/api/user/roles/settings\.json")
def role_settings(req):
    r = STATE.role(need_session(req)["role_id"])
    for k in ("upnext_enabled", "upnext_nag_enabled"):
        if k in req.form:
            r[k] = req.arg(k) == "1"
    return ok(STATE.role_json(r))


def role_fields(req, r):
    """The posted name, ceiling and PIN over the role's own, or None when one is not valid."""
    name, rating = req.arg("name", r["name"]).strip(), req.arg("max_rating_id", r["max_rating"])
    pin = req.arg("pin", r["pin"])
    if not name or rating not in STATE.cat.d["ratings"] or not re.fullmatch(r"\d{4}", pin or ""):
        return None
    return {"name": name, "max_rating": rating, "pin": pin}


@route("POST", r"/api/user/roles\.json")
def add_role(req):
    s = need_session(req)
    if STATE.role(s["role_id"])["role_type"] != "MA":
        return fail(403, "Seul l'administrateur peut ajouter un profil.", 200)
    STATE.next_id += 1
    r = {"id": 20 + STATE.next_id, "role_type": "SU", "name": "", "pin": None, "max_rating": "RCQ_G",
         "upnext_enabled": True, "upnext_nag_enabled": True, "mature_content_enabled": False}
    fields = role_fields(req, r)
    if fields is None:
        return fail(400, "Profil invalide", 200)
    r.update(fields)
    STATE.roles.append(r)
    STATE.watchlists[r["id"]] = []
    return ok(STATE.role_json(r))


@route("POST", r"/api/user/roles/(\d+)\.json")
def update_role(req, rid):
    s = need_session(req)
    r = STATE.role(int(rid))
    if r is None:
        return fail(404, "Profil introuvable", 200)
    if STATE.role(s["role_id"])["role_type"] != "MA" and r["id"] != s["role_id"]:
        return fail(403, "Seul l'administrateur peut modifier ce profil.", 200)
    fields = role_fields(req, r)
    if fields is None:
        return fail(400, "Profil invalide", 200)
    r.update(fields)
    return ok(STATE.role_json(r))


@route("POST", r"/api/user/roles/(\d+)/delete\.json")
def delete_role(req, rid):
    s = need_session(req)
    r = STATE.role(int(rid))
    if r is None:
        return fail(404, "Profil introuvable", 200)
    if r["role_type"] == "MA" or STATE.role(s["role_id"])["role_type"] != "MA":
        return fail(403, "Ce profil ne peut pas être supprimé.", 200)
    STATE.roles.remove(r)
    STATE.watchlists.pop(r["id"], None)
    for sess in list(STATE.sessions.values()) + ([STATE.session] if STATE.session else []):
        if sess["role_id"] == r["id"]:
            sess["role_id"] = STATE.roles[0]["id"]
    return ok()


@route("GET", r"/api/device/\.json")
def devices(req):
    need_session(req)
    return ok([STATE.device_json(d) for d in STATE.devices])


@route("POST", r"/api/device/remove\.json")
def remove_device(req):
    need_session(req)
    d = STATE.device(req.arg("device_id"))
    if d is None:
        return fail(404, "Appareil introuvable", 200)
    STATE.devices.remove(d)
    return ok()


@route("POST", r"/api/device/update\.json")
def rename_device(req):
    need_session(req)
    d, name = STATE.device(req.arg("device_id")), req.arg("name", "").strip()
    if d is None:
        return fail(404, "Appareil introuvable", 200)
    if len(name) < 3:
        return fail(400, "Le nom doit compter au moins trois caractères.", 200)
    d["name"] = name
    return ok(STATE.device_json(d))


# -- catalogue -----------------------------------------------------------------------------------------
def find(oid, *kinds):
    try:
        oid = int(oid)
    except ValueError:
        return None
    return STATE.cat.obj[oid] if STATE.cat.kind.get(oid) in kinds else None


def network_arg(net):
    return {"CP": "CP", "SE": "SE", "HBO": "HBO", "HB": "HBO"}.get((net or "").upper())


@route("GET", r"/api/content/([A-Za-z]+)/featured\.json")
def featured(req, section):
    f = STATE.cat.d["featured"].get(section.upper())
    if f is None:
        return fail(404, "Section introuvable")
    c = STATE.cat
    return ok({"hero": [c.standard(i, section, n, hero=True) for n, i in enumerate(f["hero"])],
               "standard": [c.standard(i, section, n) for n, i in enumerate(f["standard"])]})


@route("GET", r"/api/content/movies/atoz/all(?:/([A-Za-z]+))?\.json")
def atoz(req, net=None):
    return ok([STATE.cat.movie(m) for m in STATE.cat.movies(network_arg(net))])


@route("GET", r"/api/content/movies/genres(?:/([A-Za-z]+))?\.json")
def genres(req, net=None):
    c = STATE.cat
    net = network_arg(net)
    used = {g for m in c.movies(net) for g in m["genres"]}
    cols = [x for x in c.d["collections"]
            if net is None or any(c.series_of(p)["network"] == net for p in x["programs"])]
    return ok({"collections": [c.collection_entry(x) for x in cols],
               "genres": [g for g in c.d["genres"] if g["slug"] in used]})


@route("GET", r"/api/content/movies/genre/([^/]+?)(?:/([A-Za-z]+))?\.json")
def movies_in_genre(req, slug, net=None):
    if slug not in STATE.cat.genres:
        return fail(404, "Genre introuvable")
    return ok([STATE.cat.movie(m) for m in STATE.cat.movies(network_arg(net), slug)])


def upcoming_standards(movies=True, seasons=True):
    c, out = STATE.cat, []
    if movies:
        out += [(c.window(m)[0], m["id"]) for m in c.movies(upcoming=True)]
    if seasons:
        for s in c.d["series"]:
            for se in s["seasons"]:
                dates = [c.window(e)[0] for e in se["episodes"] if not c.available(e["id"])]
                if dates:
                    out.append((min(dates), se["id"]))
    out.sort()
    return [dict(c.standard(oid, "UP", n), upcoming_date=rfc822(when)) for n, (when, oid) in enumerate(out)]


@route("GET", r"/api/content/upcomingcontent/movies\.json")
def upcoming_movies(req):
    return ok({"standard": upcoming_standards(seasons=False)})


@route("GET", r"/api/content/upcomingcontent/episodes\.json")
def upcoming_episodes(req):
    return ok({"standard": upcoming_standards(movies=False)})


@route("GET", r"/api/content/upcoming\.json")
def upcoming_all(req):
    return ok({"standard": upcoming_standards()})


@route("GET", r"/api/content/collection/(\d+)\.json")
def collection(req, cid):
    c = find(cid, "collection")
    return ok(STATE.cat.collection(c, details=True)) if c else fail(404, "Collection introuvable")


@route("GET", r"/api/content/series/(\d+)(?:/(\d+))?\.json")
def series(req, sid, number=None):
    s = find(sid, "series")
    if s is None:
        return fail(404, "Série introuvable")
    d = STATE.cat.series(s)
    if number is not None:
        d["seasons"] = [x for x in d["seasons"] if x["season_number"] == int(number)]
        if not d["seasons"]:
            return fail(404, "Saison introuvable")
    return ok(d)


@route("GET", r"/api/content/(movie|extra|episode)/(\d+)\.json")
def details(req, kind, oid):
    o = find(oid, kind)
    if o is None:
        return fail(404, "Contenu introuvable")
    c = STATE.cat
    return ok(c.episode(o, details=True) if kind == "episode" else c.movie(o) if kind == "movie" else c.extra(o))


@route("GET", r"/api/upnext/(\d+)\.json")
def upnext(req, oid):
    nxt = STATE.cat.next_episode(int(oid))
    return ok({"upnext": STATE.cat.episode(nxt, details=True)}) if nxt else fail(404, "Aucun épisode suivant")


@route("GET", r"/api/search/predictive\.json")
def search(req):
    items = STATE.cat.search_items(req.arg("search_term", ""))
    try:
        size, page = max(1, int(req.arg("max_results", "20"))), max(0, int(req.arg("offset", "0")))
    except ValueError:
        return fail(400, "Paramètres invalides")
    return ok({"resultSet": {"result_count": len(items), "search_items": items[page * size:(page + 1) * size]}})


@route("GET", r"/api/textcopy/(.+)|/api/(contact-us)/?")
def text_page(req, name, contact=None):
    p = load("pages.json").get(name or contact)
    if p is None:
        return Reply(b"Page introuvable", 404, "text/plain; charset=utf-8")
    body = p["body"]
    if contact and req.arg("deviceModel"):
        body += "<p>Appareil : %s<br>Version de l'application : %s</p>" % (req.arg("deviceModel"), req.arg("appVersion"))
    return html(p["title"], body)


# -- watch list -------------------------------------------------------------------------------------------
def wl_role(req):
    return need_session(req)["role_id"]


@route("GET", r"/api/watchlist/\.json")
def watchlist(req):
    rid = wl_role(req)
    items = [{"id": i["id"], "program": STATE.wl_program(i["program_id"]), "order_index": n,
              "available_when_added": i["available_when_added"]} for n, i in enumerate(STATE.watchlists[rid])]
    last = STATE.last_watched.get(rid)
    return ok({"watchlist_items": items, "last_watched": STATE.wl_program(last) if last else None})


@route("POST", r"/api/watchlist/\.json")
def watchlist_add(req):
    rid = wl_role(req)
    items = STATE.watchlists[rid]
    present = {i["program_id"] for i in items}
    try:
        index = int(req.arg("index", str(len(items))))
    except ValueError:
        index = len(items)
    for p in req.arg("program_ids", "").split(","):
        pid = int(p) if p.strip().isdigit() else None
        if STATE.cat.kind.get(pid) in ("movie", "episode", "extra") and pid not in present:
            items.insert(min(max(index, 0), len(items)), STATE.wl_item(pid))
            present.add(pid)
            index += 1
    return ok({"ids": STATE.wl_ids(rid), "orderIndex": str(len(items))})


@route("POST", r"/api/watchlist/reorder\.json")
def watchlist_reorder(req):
    rid = wl_role(req)
    items = {i["id"]: i for i in STATE.watchlists[rid]}
    order = [int(v) for k, v in req.form_pairs if k == "items[]" and v.isdigit() and int(v) in items]
    STATE.watchlists[rid] = [items[i] for i in order] + [i for k, i in items.items() if k not in order]
    return ok({"ids": STATE.wl_ids(rid)})


@route("DELETE", r"/api/watchlist/last_watched/\.json")
def watchlist_last_clear(req):
    STATE.last_watched[wl_role(req)] = None
    return ok()


@route("DELETE", r"/api/watchlist/([\d,]+)\.json")
def watchlist_delete(req, ids):
    rid = wl_role(req)
    gone = {int(i) for i in ids.split(",") if i}
    STATE.watchlists[rid] = [i for i in STATE.watchlists[rid] if i["id"] not in gone]
    return ok({"ids": STATE.wl_ids(rid)})


@route("POST", r"/api/watchlist/progress\.json")
def watchlist_progress(req):
    rid = wl_role(req)
    pid = int(req.arg("program_id", "0")) if req.arg("program_id", "").isdigit() else 0
    if STATE.cat.kind.get(pid) not in ("movie", "episode", "extra"):
        return fail(404, "Contenu introuvable", 200)
    mode, items = req.arg("mode"), STATE.watchlists[rid]
    if mode == "last":
        STATE.last_watched[rid] = pid
    elif mode == "add" and pid not in [i["program_id"] for i in items]:
        items.append(STATE.wl_item(pid))
    elif mode == "remove":
        STATE.watchlists[rid] = [i for i in items if i["program_id"] != pid]
    return ok({"ids": STATE.wl_ids(rid)})


# -- playback -----------------------------------------------------------------------------------------------
@route("GET", r"/api/playback/(\d+)/(ANPH|ANTA)/(LW|MD|HI|UL)\.json")
def playback_info(req, oid, platform, quality):
    c, oid = STATE.cat, int(oid)
    kind = c.kind.get(oid)
    if kind not in ("movie", "episode", "extra", "trailer"):
        return fail(404, "Contenu introuvable")
    trailer = kind == "trailer"
    if not trailer and not c.available(oid):
        return fail(404, "Contenu non disponible")
    free = bool(c.obj[oid].get("is_free_preview"))
    data = {"is_free_preview": free, "is_trailer": trailer, "is_auth_token_provided": free,
            "streams": {q: "%s/smil/%s/vt%d?mbr=true" % (MEDIA, q, oid) for q in ("LW", "MD", "HI", "UL")},
            "req_login": not (trailer or free), "req_auth_token": not trailer,
            "save_progress_threshold": 60, "save_completed_offset": 120,
            "perform_upnext": c.next_episode(oid) is not None, "upnext_offset": 180}
    if free:
        data["auth_token"] = "apercu-%d" % oid
    return ok(data)


@route("GET POST", r"/smil/(LW|MD|HI|UL)/vt(\d+)")
def smil(req, quality, oid):
    c, oid = STATE.cat, int(oid)
    if c.kind.get(oid) is None:
        return Reply(b"<smil><body/></smil>", 404, "application/smil+xml")
    o = c.obj[oid]
    trailer = c.kind[oid] == "trailer"
    if STATE.restriction:
        xml = ('<?xml version="1.0" encoding="UTF-8"?><smil><head/><body><seq>'
               '<ref src="%s/media/indisponible.m3u8" title="Contenu indisponible" abstract="Ce contenu ne peut '
               'pas être lu." tags=""><param name="exception" value="%s"/></ref></seq></body></smil>'
               % (MEDIA, xml_escape(STATE.restriction)))
        return Reply(xml.encode("utf-8"), ctype="application/smil+xml; charset=utf-8")
    title = c.trailer(o)["title"] if trailer else o.get("title", "")
    metas = ""
    if not trailer and not o.get("is_free_preview"):
        lock = "verrou-" + secrets.token_hex(6)
        STATE.locks[lock] = {"sequence": 1, "client": req.arg("clientId"), "program": oid}
        metas = "".join('<meta name="%s" content="%s"/>' % kv for kv in (
            ("concurrencyServiceUrl", MEDIA + "/concurrency"), ("lockId", lock),
            ("lockSequenceToken", "seq-1"), ("lock", "enc-" + secrets.token_hex(12)), ("updateLockInterval", "20")))
    xml = ('<?xml version="1.0" encoding="UTF-8"?><smil><head>%s</head><body><seq><par>'
           '<video src="%s/media/%d/%s/index.m3u8" title="%s" dur="%dms" guid="guid-%d" provider="Valdetro"/>'
           '<textstream src="%s/captions/%d.srt" type="text/srt" lang="fr"/>'
           '</par></seq></body></smil>') % (metas, MEDIA, oid, quality, xml_escape(title),
                                            o.get("runtime", 0) * 1000, oid, MEDIA, oid)
    return Reply(xml.encode("utf-8"), ctype="application/smil+xml; charset=utf-8")


def xml_escape(text):
    return text.replace("&", "&amp;").replace("<", "&lt;").replace('"', "&quot;")


@route("GET", r"/media/.+\.m3u8")
def playlist(req):
    text = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:10.0,\nseg0.ts\n#EXT-X-ENDLIST\n"
    return Reply(text.encode(), ctype="application/vnd.apple.mpegurl")


@route("GET", r"/media/.+\.ts")
def segment(req):
    return Reply(TS, ctype="video/mp2t")


@route("GET", r"/captions/(\d+)\.srt")
def captions(req, oid):
    o = STATE.cat.obj.get(int(oid))
    if o is None:
        return Reply(b"", 404, "text/plain")
    title = o.get("title") or "Bande-annonce"
    srt = ("1\n00:00:01,000 --> 00:00:04,000\n%s\n\n2\n00:00:05,000 --> 00:00:09,000\n"
           "Sous-titres en français.\n\n3\n00:00:10,000 --> 00:00:14,000\nBon visionnement!\n" % title)
    return Reply(srt.encode("utf-8"), ctype="application/x-subrip; charset=utf-8")


@route("GET", r"/concurrency/web/Concurrency/(update|unlock)")
def concurrency(req, action):
    lock = STATE.locks.get(req.arg("_id"))
    if lock is None:
        return Reply({"isException": True, "exception": "InvalidLock", "title": "Verrou inconnu"})
    if action == "unlock":
        del STATE.locks[req.arg("_id")]
        return Reply({"unlockResponse": {"success": True}})
    lock["sequence"] += 1
    return Reply({"updateResponse": {"id": req.arg("_id"), "sequenceToken": "seq-%d" % lock["sequence"],
                                     "encryptedLock": "enc-" + secrets.token_hex(12)}})


@route("GET", r"/.+\.(?:jpe?g|png|gif)")
def image(req):
    return Reply(PNG, ctype="image/png")


# -- HTTP ----------------------------------------------------------------------------------------------------
class Request:
    def __init__(self, handler, method):
        parts = urlsplit(handler.path)
        self.method, self.path, self.headers = method, parts.path, handler.headers
        self.query = parse_qsl(parts.query, keep_blank_values=True)
        self.body = read_body(handler)
        self.form_pairs = []
        if self.body and "json" not in (self.headers.get("Content-Type") or ""):
            self.form_pairs = parse_qsl(self.body.decode("utf-8", "replace"), keep_blank_values=True)
        self.form = {}
        for k, v in self.query + self.form_pairs:
            self.form.setdefault(k, v)
        self.cookies = {}
        for part in (self.headers.get("Cookie") or "").split(";"):
            if "=" in part:
                k, v = part.split("=", 1)
                self.cookies.setdefault(k.strip(), v.strip().strip('"'))

    def arg(self, name, default=None):
        return self.form.get(name, default)


def read_body(handler):
    if "chunked" in (handler.headers.get("Transfer-Encoding") or "").lower():
        out = b""
        while True:
            size = int(handler.rfile.readline().split(b";")[0].strip() or b"0", 16)
            if size == 0:
                handler.rfile.readline()
                return out
            out += handler.rfile.read(size)
            handler.rfile.readline()
    length = int(handler.headers.get("Content-Length") or 0)
    return handler.rfile.read(length) if length > 0 else b""


class Handler(BaseHTTPRequestHandler):
    server_version = "StandIn/1.0"
    timeout = 60

    def setup(self):
        if isinstance(self.request, ssl.SSLSocket):
            self.request.settimeout(self.timeout)
            self.request.do_handshake()
        super().setup()

    def log_message(self, fmt, *args):
        pass

    def do_GET(self):
        self.dispatch("GET")

    def do_POST(self):
        self.dispatch("POST")

    def do_DELETE(self):
        self.dispatch("DELETE")

    def do_PUT(self):
        self.dispatch("PUT")

    def dispatch(self, method):
        req = Request(self, method)
        reply = None
        with STATE.lock:
            if "ais_session" in req.cookies and not isinstance(self.request, ssl.SSLSocket):
                STATE.plain_session_paths.append(req.path)
            try:
                for methods, pattern, handler in ROUTES:
                    m = pattern.match(req.path)
                    if m and method in methods:
                        reply = handler(req, *m.groups())
                        break
                    if m and reply is None:
                        reply = fail(405, "Méthode non permise")
                if reply is None:
                    reply = fail(404, "Introuvable")
            except Refused:
                reply = Reply({"status": "error", "status_code": 401, "message": "Non autorisé"}, 401)
            except Exception:
                traceback.print_exc()
                reply = fail(500, "Erreur du serveur de remplacement")
        self.send_response(reply.status)
        self.send_header("Content-Type", reply.ctype)
        self.send_header("Content-Length", str(len(reply.body)))
        self.send_header("Cache-Control", "no-store")
        for c in reply.cookies:
            self.send_header("Set-Cookie", c)
        self.end_headers()
        self.wfile.write(reply.body)


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def handle_error(self, request, client_address):
        err = sys.exc_info()[1]
        if not isinstance(err, (ConnectionError, ssl.SSLError, TimeoutError, OSError)):
            super().handle_error(request, client_address)


# -- certificate, truststore, start ----------------------------------------------------------------------------
def host_names():
    with open(os.path.join(HERE, "hosts"), encoding="utf-8") as f:
        return [n for line in f if line.strip() and not line.startswith("#") for n in line.split()[1:]]


def ensure_certificate(workdir, truststore):
    cert, key = os.path.join(workdir, "stub-server-cert.pem"), os.path.join(workdir, "stub-server-key.pem")
    made = False
    if not (os.path.exists(cert) and os.path.exists(key)):
        san = ",".join(["DNS:" + n for n in host_names()] + ["IP:127.0.0.1"])
        subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", key, "-out", cert,
                        "-days", "3650", "-subj", "/CN=Stand-in des serveurs de l'application",
                        "-addext", "subjectAltName=" + san], check=True, capture_output=True)
        made = True
    if made or not os.path.exists(truststore):
        if os.path.exists(truststore):
            os.remove(truststore)
        subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "stand-in-server", "-file", cert,
                        "-keystore", truststore, "-storetype", "PKCS12", "-storepass", "changeit"],
                       check=True, capture_output=True)
    return cert, key


def bind(address, port, context=None):
    try:
        server = Server((address, port), Handler)
    except OSError as e:
        why = "is already in use" if e.errno == errno.EADDRINUSE else "cannot be opened (%s)" % e.strerror
        sys.exit("stand-in server: port %d on %s %s" % (port, address, why))
    if context is not None:
        server.socket = context.wrap_socket(server.socket, server_side=True, do_handshake_on_connect=False)
    return server


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the app's servers.")
    parser.add_argument("--truststore", required=True, help="Java truststore to make (PKCS12, password changeit)")
    parser.add_argument("--workdir", help="where the certificate and key go (default: the truststore's folder)")
    parser.add_argument("--bind", default="127.0.0.1", help="loopback address to listen on (default 127.0.0.1)")
    args = parser.parse_args()
    truststore = os.path.abspath(args.truststore)
    workdir = os.path.abspath(args.workdir or os.path.dirname(truststore))
    os.makedirs(workdir, exist_ok=True)
    os.makedirs(os.path.dirname(truststore), exist_ok=True)
    try:
        cert, key = ensure_certificate(workdir, truststore)
    except (OSError, subprocess.CalledProcessError) as e:
        sys.exit("stand-in server: cannot make the certificate or truststore: %s %s"
                 % (e, getattr(e, "stderr", b"") or b""))
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    servers = [bind(args.bind, 80), bind(args.bind, 443, context)]
    for s in servers:
        threading.Thread(target=s.serve_forever, kwargs={"poll_interval": 0.1}, daemon=True).start()
    stop = threading.Event()
    signal.signal(signal.SIGTERM, lambda *_: stop.set())
    signal.signal(signal.SIGINT, lambda *_: stop.set())
    print("READY", flush=True)
    while not stop.wait(0.2):
        pass
    for s in servers:
        s.shutdown()
        s.server_close()


if __name__ == "__main__":
    main()
